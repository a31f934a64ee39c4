package device;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Stand-in for the device's speaker under Robolectric, whose AudioTrack write goes nowhere and
 * returns at once. write(short[], int, int) appends the samples here and takes as long as they
 * play at 44100 Hz, returning their count, as a blocking stream track does.
 */
@Implements(AudioTrack.class)
public class ShadowSpeaker extends ShadowAudioTrack {
    private static short[] samples = new short[44100];
    private static int count;

    @Implementation
    protected int write(short[] data, int offset, int size) throws InterruptedException {
        synchronized (ShadowSpeaker.class) {
            if (count + size > samples.length) {
                samples = Arrays.copyOf(samples, Math.max(2 * samples.length, count + size));
            }
            System.arraycopy(data, offset, samples, count, size);
            count += size;
        }
        Thread.sleep(size * 1000L / 44100);
        return size;
    }

    public static synchronized int count() {
        return count;
    }

    /** The largest magnitude among the samples written from index from on. */
    public static synchronized int peak(int from) {
        int peak = 0;
        for (int i = from; i < count; i++) {
            peak = Math.max(peak, Math.abs(samples[i]));
        }
        return peak;
    }

    /** Writes the samples as a 44100 Hz mono 16 bit WAV file. */
    public static synchronized void save(String path) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + 2 * count));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(44100));
            out.writeInt(Integer.reverseBytes(2 * 44100));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(2 * count));
            for (int i = 0; i < count; i++) {
                out.writeShort(Short.reverseBytes(samples[i]));
            }
        }
    }
}
