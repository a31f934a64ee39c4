package device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the device's screen under Robolectric, whose SurfaceView holder has no surface.
 * This holder hands out a valid Surface and, from lockCanvas, a Canvas over one ARGB_8888 bitmap
 * the size of the display. unlockCanvasAndPost copies that bitmap into the last frame and counts
 * frames. Run with Robolectric's NATIVE graphics mode, so that frames hold real pixels.
 */
@Implements(SurfaceView.class)
public class ShadowScreen extends ShadowSurfaceView {
    private static Bitmap lastFrame;
    private static Canvas lastFrameCanvas;
    private static int frames;

    @RealObject
    private SurfaceView realView;
    private Screen screen;

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        if (screen == null) {
            DisplayMetrics metrics = realView.getResources().getDisplayMetrics();
            screen = new Screen(metrics.widthPixels, metrics.heightPixels);
        }
        return screen;
    }

    public static synchronized int frames() {
        return frames;
    }

    /** The pixel at (x, y) of the last frame, 0 before the first. */
    public static synchronized int pixel(int x, int y) {
        return lastFrame == null ? 0 : lastFrame.getPixel(x, y);
    }

    public static synchronized void save(String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            lastFrame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static final class Screen extends FakeSurfaceHolder {
        private final Bitmap bitmap;
        private final Canvas canvas;
        private final Surface surface = new Surface() {
            @Override
            public boolean isValid() {
                return true;
            }
        };

        Screen(int width, int height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Canvas lockCanvas() {
            return canvas;
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            synchronized (ShadowScreen.class) {
                if (lastFrame == null) {
                    lastFrame = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    lastFrameCanvas = new Canvas(lastFrame);
                }
                lastFrameCanvas.drawBitmap(bitmap, 0, 0, null);
                frames++;
            }
        }
    }
}
