/*
 * Runs MainActivity on a simulated display and speaker: ShadowScreen records drawn frames and
 * pixels, and ShadowSpeaker records the audio samples. A MusicPad harness launches the activity
 * and plays scripts of pointer events ("down id x y", "move", "up", "wait", "back", "tap text").
 * Sound and table state are written on the activity's own threads, so checks on them poll through
 * within() instead of reading once. start() launches a fresh activity in each test, and stop()
 * ends it afterwards unless the test has already destroyed it.
 */
package com.ralvalor.musicpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import device.MusicPad;
import device.ShadowScreen;
import device.ShadowSpeaker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app's jobs on a 960 x 540 display: the pad spans x 54..906 and y 54..486, levels run from 7
 * at the top to 1 at the bottom (4 at y 270), and with 5 notes per octave note k's column is at
 * x 54 + 121.7 * (k + 1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowScreen.class, ShadowSpeaker.class}, qualifiers = "w960dp-h540dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    // (20, 20) is the top-left corner, where the options icon is drawn (pixel 30, 15 is checked in
    // the first test); y 505 lies below the pad's lower edge at 486, where the options overlay
    // shows its Done button.
    private static final String OPEN_OPTIONS = "down 0 20 20; up 0; ";
    private static final String DONE = "down 0 480 505; up 0; ";
    // JUnit makes a new test instance for each method, so every test gets its own harness and
    // activity.
    private final MusicPad pad = new MusicPad();

    private MainActivity start() {
        pad.launch();
        return pad.activity;
    }

    @After
    public void stop() {
        // theMixIsSoftLimitedBefore16Bit stops and destroys the activity itself, and this check
        // keeps it from being stopped a second time.
        if (pad.activity != null && !pad.activity.isDestroyed()) {
            pad.stop();
        }
    }

    // One down and one up of pointer 0 at the same point.
    private static String tap(float x, float y) {
        return "down 0 " + x + " " + y + "; up 0; ";
    }

    /** Waits up to 5 s for the audio thread, polling every 5 ms. */
    private static boolean within(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 polls of 5 ms each; the final check runs even after the last poll, so a
        // condition that turns true late still passes.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void startBuildsTheTablesAndDraws() throws Exception {
        MainActivity activity = start();
        assertTrue(activity.touchEnabled);
        assertEquals(activity.tablesToBuild, activity.tablesBuilt, 0f);
        // Builds 6 * 7 = 42 tables, and tablesBuilt has caught up with the count once start
        // returns.
        assertEquals(6 * 7, activity.tablesToBuild, 0f);
        // The loop holds whole cycles, so its mean square is the sum of the harmonics' squares over
        // 2: Sound 3 (the default) has 1700 / m at multiples m = 1, 4, ..., 16, doubled at level 1.
        double expected = 0;
        // m takes the values 1, 4, 7, 10, 13, 16: six harmonics, each contributing its amplitude
        // squared over 2.
        for (int m = 1; m <= 16; m += 3) {
            expected += Math.pow(2 * 1700.0 / m, 2) / 2;
        }
        double sum = 0;
        // Mean square of the first loop, table [0][0], over its loopLength samples; the ratio to
        // the expected value must be within 0.5% of 1.
        for (int u = 0; u < activity.loopLength[0]; u++) {
            sum += Math.pow(activity.sampleTable[0][0][u], 2);
        }
        assertEquals(1, sum / activity.loopLength[0] / expected, 0.005);
        // Compares the frame count before and after awaitFrame to show that the render thread
        // keeps drawing.
        int frames = ShadowScreen.frames();
        pad.awaitFrame();
        assertTrue(ShadowScreen.frames() > frames);
        // The options icon's placeholder, top left.
        assertEquals(Color.rgb(30, 90, 220), ShadowScreen.pixel(30, 15));
    }

    @Test
    public void fingersSoundTheirNotesAndFadeAfterLifting() throws Exception {
        MainActivity activity = start();
        // With no finger down, every sample produced in 100 ms is zero.
        int silentFrom = ShadowSpeaker.count();
        pad.run("wait 100");
        assertEquals(0, ShadowSpeaker.peak(silentFrom));

        int from = ShadowSpeaker.count();
        // x 419 is note 2's column (54 + 121.7 * 3 = 419.1) and y 270 is level 4; a peak above 500
        // shows the note is heard.
        pad.run("down 0 419 270; wait 300");
        assertTrue(activity.pad_touch_state[0] && activity.pad_touch_lock[0]);
        assertEquals(2, activity.touch_note[0]);
        assertEquals(4f, activity.touchLevel[0], 0f);
        assertTrue(ShadowSpeaker.peak(from) > 500);

        // The asserted levels put one level every 432 / 7 = 61.7 px, so y 162 is (270 - 162) /
        // 61.7 = 1.75 above 4, giving 5.75; x 784 is note 5 (54 + 121.7 * 6) and x 662 is note 4
        // (54 + 121.7 * 5).
        pad.run("down 1 784 162; move 0 662 270; wait 100");
        assertTrue(activity.pad_touch_state[1]);
        assertEquals(1, activity.touchButtonID[1]);
        assertEquals(5, activity.touch_note[1]);
        assertEquals(5.75f, activity.touchLevel[1], 0.01f);
        assertEquals(4, activity.touch_note[0]);
        // touch_playing changes together with the move, while touchLastNote is set by the audio
        // thread and must be polled.
        assertEquals(4, activity.touch_playing[0]);
        assertTrue(within(() -> activity.touchLastNote[0] == 4));

        // Locks clear as soon as the fingers lift, but the touch states clear only when the
        // release fade ends, so they are polled, and after a further 100 ms the output is silent.
        pad.run("up 1; up 0");
        assertFalse(activity.pad_touch_lock[0] || activity.pad_touch_lock[1]);
        assertTrue(within(() -> !activity.pad_touch_state[0] && !activity.pad_touch_state[1]));
        pad.run("wait 100");
        int after = ShadowSpeaker.count();
        pad.run("wait 100");
        assertEquals(0, ShadowSpeaker.peak(after));

        // A cancel ends the gesture: every finger's slot is freed at once, not only the first's.
        pad.run("down 0 419 270; down 1 662 162");
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The cancel goes straight to the content view's first child rather than through the
        // script.
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 419, 270, 0));
        assertFalse(activity.pad_touch_state[0] || activity.pad_touch_state[1]);
    }

    @Test
    public void touchMappingClampsAtTheEdgesAndDropsHighIds() throws Exception {
        MainActivity activity = start();
        // x 60 is left of note 0's column (175.7), so it clamps to note 0, and x 900 is right of
        // note 5's (784.2), so it clamps to 5. Likewise y 60 clamps to level 7 and y 480 to level
        // 1.
        pad.run("down 0 60 60; down 1 900 480; down 2 419 162; down 12 419 270; move 12 500 300");
        assertEquals(0, activity.touch_note[0]);
        assertEquals(7f, activity.touchLevel[0], 0f);
        // touchLevelA and touchLevelB are the zero-based levels on either side of touchLevel: 7
        // gives A 6, 1 gives B 0, and 5.75 (y 162) gives A 4 and B 5.
        assertEquals(6, activity.touchLevelA[0]);
        assertEquals(5, activity.touch_note[1]);
        assertEquals(1f, activity.touchLevel[1], 0f);
        assertEquals(0, activity.touchLevelB[1]);
        assertEquals(2, activity.touch_note[2]);
        assertEquals(4, activity.touchLevelA[2]);
        assertEquals(5, activity.touchLevelB[2]);
        // Pointer id 12 takes no slot: slot 3, the next one after the three fingers, stays off.
        assertFalse(activity.pad_touch_state[3]);
        pad.run("up 12; up 2; up 1; up 0");
    }

    @Test
    public void levelsBlendAndCrossfadeWhileSounding() throws Exception {
        MainActivity activity = start();
        // Level 4, then 4.5 (levels change), 4.75 (same two levels) and the top (7).
        pad.run("down 0 419 270");
        // For each y, the audio thread must copy the new level and both of its bracketing levels
        // into the Prev fields while producing sound.
        for (String y : new String[] {"270", "239.14", "223.71", "60"}) {
            int from = ShadowSpeaker.count();
            pad.run("move 0 419 " + y);
            float level = activity.touchLevel[0];
            assertTrue(within(() -> activity.touchLevelPrev[0] == level && ShadowSpeaker.peak(from) > 0));
            assertEquals(activity.touchLevelA[0], activity.touchLevelPrevA[0]);
            assertEquals(activity.touchLevelB[0], activity.touchLevelPrevB[0]);
        }
        // The tap at (240, 443) is the only option changed here, and it turns on snapping: the
        // move to y 162 (5.75) lands on 6, while PrevA keeps the 3 from the touch-down at level 4.
        pad.run("up 0; " + OPEN_OPTIONS + tap(240, 443) + DONE + "down 0 419 270; wait 100");
        int from = ShadowSpeaker.count();
        pad.run("move 0 419 162");
        assertTrue(within(() -> activity.touchLevelPrev[0] == 6f && ShadowSpeaker.peak(from) > 0));
        // Snapped levels leave the blend's lower and upper levels alone.
        assertEquals(3, activity.touchLevelPrevA[0]);
        assertTrue(activity.trackThread.isAlive());
        pad.run("up 0");
    }

    @Test
    public void theMixIsSoftLimitedBefore16Bit() throws Exception {
        MainActivity activity = start();
        StringBuilder fingers = new StringBuilder();
        // Twelve fingers on note 2 at level 1 make the mix exceed both thresholds checked below.
        for (int id = 0; id < 12; id++) {
            fingers.append("down ").append(id).append(" 419 480; ");
        }
        pad.run(fingers + "wait 500");
        // Pausing stops the audio thread, so the two buffers stay in step while they are compared.
        pad.controller.pause();
        boolean loud = false;
        boolean beyondShort = false;
        for (int i = 0; i < 1024; i++) {
            float mix = activity.mixBuffer[i];
            loud |= Math.abs(mix) >= 29000f;
            beyondShort |= Math.abs(mix) > 47835f;
            // Above 29000 in size, only a fifth of the excess passes: a mix of 30000 becomes
            // 29200. From (47835 - 29000) * 0.2 + 29000 = 32767 onward the result no longer fits a
            // short.
            int limited = Math.abs(mix) < 29000f ? (int) mix
                    : (int) (mix > 0 ? (mix - 29000f) * 0.2 + 29000.0 : (mix + 29000f) * 0.2 - 29000.0);
            // Past the short's range the sample is held there, not wrapped to the other sign.
            assertEquals((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, limited)), activity.trackBuffer[i]);
        }
        assertTrue(loud && beyondShort);
        // Destroys the activity here, which is why stop() checks isDestroyed.
        pad.controller.stop().destroy();
    }

    @Test
    public void freqToKeyCountsNoteStepsAboveC1() {
        // Constructed without launching, so noteCount still has its default of 5.
        MainActivity activity = new MainActivity();
        assertEquals(5, activity.noteCount);
        // 4 * 32.7032 Hz is two octaves above C1, and two octaves of 5 notes give key 10.
        assertEquals(10f, MainActivity.FreqToKey(activity, 4 * 32.70320129394531), 1e-4f);
        // Frequencies at or below C1, 0 and 16 Hz, give 0, and a huge one is capped at 88.
        assertEquals(0f, MainActivity.FreqToKey(activity, 0), 0f);
        assertEquals(0f, MainActivity.FreqToKey(activity, 16), 0f);
        assertEquals(88f, MainActivity.FreqToKey(activity, 1e9), 0f);
    }

    @Test
    public void attackRisesAndReleaseFallsOverTheInstrumentsTimes() throws Exception {
        MainActivity activity = start();
        pad.run("down 0 419 270");
        List<Float> rise = new ArrayList<>();
        // Records the amplitude on every 5 ms poll until it reaches 1; more than 40 polls means
        // the attack took longer than 200 ms.
        assertTrue(within(() -> rise.add(activity.touchAmplitude[0]) && activity.touchAmplitude[0] == 1f));
        assertTrue(rise.stream().anyMatch(f -> f > 0f && f < 1f));
        assertTrue(rise.size() > 200 / 5);

        pad.run("up 0");
        List<Float> fall = new ArrayList<>();
        // The release is sampled the same way until the slot frees: it takes more than 80 polls
        // (400 ms) and ends at exactly 0.
        assertTrue(within(() -> fall.add(activity.touchAmplitude[0]) && !activity.pad_touch_state[0]));
        assertTrue(fall.stream().anyMatch(f -> f > 0f && f < 1f));
        assertEquals(0f, activity.touchAmplitude[0], 0f);
        assertTrue(fall.size() > 400 / 5);
    }

    @Test
    public void optionsApplyStoreAndRebuild() throws Exception {
        MainActivity activity = start();
        // The 12-note tables do not exist yet, since only the stored note count is built at start.
        assertEquals(0, activity.loopLength[12]);
        pad.awaitFrame();
        assertEquals(Color.BLACK, ShadowScreen.pixel(700, 505));
        pad.run(OPEN_OPTIONS);
        assertTrue(activity.inOptions);
        // Taps an instrument, a point on the slider at y 227, a ratio at y 335 and snapping at y
        // 443; noteCount stays 5 while the overlay is open, so the choices take effect only on
        // Done.
        pad.run(tap(341, 118) + tap(236, 227) + tap(159, 335) + tap(240, 443));
        pad.awaitFrame();
        assertEquals(5, activity.noteCount);
        // The overlay's Done button covers the pad's black.
        assertNotEquals(Color.BLACK, ShadowScreen.pixel(700, 505));
        pad.run(DONE);
        assertFalse(activity.inOptions);
        assertEquals(1, activity.instrument);
        assertEquals(12, activity.noteCount);
        assertTrue(activity.nr2_3 && activity.lockToOctave);
        // Done writes every setting to the "prefs" file under its own key.
        SharedPreferences prefs = activity.getSharedPreferences("prefs", 0);
        assertEquals(1, prefs.getInt("Instrument", -1));
        assertEquals(12, prefs.getInt("NotesPerOctave", -1));
        assertTrue(prefs.getBoolean("NR2_3", false) && prefs.getBoolean("SnapToOctave", false));
        // The rebuild runs on another thread; once rebuildPending clears, the 12-note tables
        // exist.
        assertTrue(within(() -> !activity.rebuildPending));
        assertNotEquals(0, activity.loopLength[12]);

        // Snap rounds a quarter of the way down (5.75) to 6.
        pad.run("down 0 300 162; up 0");
        // With snapping on, 5.75 becomes 6, and A and B are both 5, its zero-based index.
        assertEquals(6f, activity.touchLevel[0], 0f);
        assertEquals(5, activity.touchLevelA[0]);
        assertEquals(5, activity.touchLevelB[0]);

        // Back applies as Done does.
        pad.run(OPEN_OPTIONS + tap(254, 335) + "back");
        assertFalse(activity.inOptions);
        assertTrue(activity.nr3_4 && prefs.getBoolean("NR3_4", false));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theSliderSpansTwoToFiftyThree() throws Exception {
        MainActivity activity = start();
        // x 80 is the slider's minimum, 2, and x 790 its maximum, 53.
        pad.run(OPEN_OPTIONS + "down 0 80 227");
        assertTrue(activity.sliderDragging);
        assertEquals(2, activity.pendingNoteCount);
        pad.run("move 0 790 227");
        assertEquals(53, activity.pendingNoteCount);
        // A drag out of the slider's band ends sliding and keeps the value.
        pad.run("move 0 400 330; move 0 400 227");
        assertFalse(activity.sliderDragging);
        assertEquals(53, activity.pendingNoteCount);
        pad.run("move 0 400 330; up 0; " + DONE);
        assertEquals(53, activity.noteCount);
        assertTrue(within(() -> !activity.rebuildPending));
        assertNotEquals(0, activity.loopLength[53]);
    }

    @Test
    public void aRatioOnDrawsItsMarker() throws Exception {
        MainActivity activity = start();
        // The tap at (159, 335) turns on the ratio whose marker hasRed looks for; no red shows
        // until a note is held.
        pad.run(OPEN_OPTIONS + tap(159, 335) + DONE);
        pad.awaitFrame();
        assertFalse(hasRed());
        // 3/2 above note 0 lands 5 * log2(1.5) = 2.92 notes up: x 54 + 121.7 * 3.92 = 531.
        pad.run("down 0 176 270");
        pad.awaitFrame();
        assertTrue(activity.firstTouchHeld);
        assertTrue(hasRed());
        pad.run("up 0");
    }

    private static boolean hasRed() {
        // Scans a 32 by 30 box around x 531, y 270 for a strongly red pixel.
        for (int x = 515; x < 547; x++) {
            for (int y = 255; y < 285; y++) {
                int pixel = ShadowScreen.pixel(x, y);
                if (Color.red(pixel) > 150 && Color.green(pixel) < 120 && Color.blue(pixel) < 120) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aNewActivityReadsTheStoredSettings() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0);
        // commit writes synchronously, so the values are stored before the activity launches and
        // reads them.
        prefs.edit().putInt("Instrument", 3).putInt("NotesPerOctave", 19).putBoolean("SnapToOctave", true)
                .putBoolean("NR5_7", true).commit();
        MainActivity activity = start();
        assertEquals(3, activity.instrument);
        assertEquals(19, activity.noteCount);
        assertTrue(activity.lockToOctave && activity.nr5_7);
        assertFalse(activity.nr2_3);
        // The activity writes back every setting, including ones it only took as defaults, such as
        // NR2_3.
        assertTrue(prefs.contains("NR2_3"));
        // Tables for the stored 19 notes are built at start without opening the options.
        assertNotEquals(0, activity.loopLength[19]);
    }

    @Test
    public void firstStartStoresTheDefaults() throws Exception {
        MainActivity activity = start();
        assertEquals(5, activity.noteCount);
        // Defaults when nothing is stored: 5 notes per octave and instrument 2, with the note
        // count written back.
        assertEquals(2, activity.instrument);
        assertEquals(5, activity.getSharedPreferences("prefs", 0).getInt("NotesPerOctave", -1));
    }

    @Test
    public void infoOpensTheGuideAndItsLinksWork() throws Exception {
        MainActivity activity = start();
        // (930, 25) is the top-right corner, which opens the info dialog.
        pad.run("down 0 930 25; up 0");
        List<String> texts = new ArrayList<>();
        String page = null;
        for (View view : MusicPad.views(MusicPad.showing().get(0).getWindow().getDecorView())) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            } else if (view instanceof WebView) {
                page = shadowOf((WebView) view).getLastLoadedUrl();
            }
        }
        assertEquals("file:///android_asset/index_music_pad.html", page);
        // open throws when the asset is missing, so this proves the page the WebView loads is
        // shipped.
        activity.getAssets().open("index_music_pad.html").close();
        assertTrue(texts.contains("Tap here for Privacy Policy"));

        pad.run("tap more apps");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The link's text after "from " becomes the pub: query, URL-encoded, with the space as
        // %20.
        assertEquals("market://search?q=pub:Bluefinch%20Apps", intent.getDataString());

        pad.run("tap Privacy Policy");
        // The policy dialog opens on top of the info dialog; the first dialog listed is the one
        // holding the policy's WebView.
        assertEquals(2, MusicPad.showing().size());
        WebView policy = (WebView) MusicPad.views(MusicPad.showing().get(0).getWindow().getDecorView()).stream()
                .filter(view -> view instanceof WebView).findFirst().get();
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(policy).getLastLoadedUrl());
        activity.getAssets().open("privacy_policy.html").close();
    }

    @Test
    public void backFinishesAndPauseJoinsTheThreads() throws Exception {
        MainActivity activity = start();
        // Pausing joins all three threads: render, audio and table builder.
        pad.controller.pause();
        assertFalse(activity.paintScreen.renderThread.isAlive());
        assertFalse(activity.trackThread.isAlive());
        assertFalse(activity.tableBuilderThread.isAlive());
        pad.controller.resume();
        // Resuming restarts rendering and audio only, and both frames and samples grow again
        // within 200 ms.
        assertTrue(activity.paintScreen.renderThread.isAlive() && activity.trackThread.isAlive());
        int frames = ShadowScreen.frames();
        int samples = ShadowSpeaker.count();
        pad.run("wait 200");
        assertTrue(ShadowScreen.frames() > frames && ShadowSpeaker.count() > samples);
        // Outside the options, Back finishes the activity.
        pad.run("back");
        assertTrue(activity.isFinishing());
    }
}
