/*
 * Replays a text script against MainActivity as a JUnit test: each step becomes MotionEvents, back
 * presses, dialog clicks, frame captures or a relaunch, and after each step the looper is advanced
 * and only newly seen dialogs, the activity's finishing and the next started intent are printed.
 * The pointers map, sorted by id, gives each pointer's index for the POINTER_DOWN and POINTER_UP
 * actions through headMap.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralvalor.musicpad.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The host's part in starting Music Pad under Robolectric, and no more: it starts MainActivity on
 * a landscape display with the screen and speaker stand-ins, waits for its tables, then runs the
 * steps of the steps property (separated by ';') as a device would: touches through the content
 * view, back, dialog taps, shots of the screen and restarts. It prints what the device shows.
 * Run it with: mvn -q test -Dtest=MusicPad -Dsteps="..."
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowScreen.class, ShadowSpeaker.class}, qualifiers = "w960dp-h540dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicPad {
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    private final TreeMap<Integer, float[]> pointers = new TreeMap<>();
    private long downTime;
    private final List<Object> reported = new ArrayList<>();

    @Test
    public void start() throws Exception {
        launch();
        run(System.getProperty("steps", ""));
        stop();
        ShadowSpeaker.save("target/sound.wav");
        System.out.println("frames drawn: " + ShadowScreen.frames());
        System.out.println("samples written: " + ShadowSpeaker.count() + ", peak " + ShadowSpeaker.peak(0) + " (target/sound.wav)");
        System.out.println("stored preferences: " + new TreeMap<>(activity.getSharedPreferences("prefs", 0).getAll()));
    }

    /** Starts MainActivity through create, start and resume, and waits for its tables. */
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        long start = System.currentTimeMillis();
        while (!activity.touchEnabled && System.currentTimeMillis() - start < 60000) {
            pass(10);
        }
        System.out.println("waited " + (System.currentTimeMillis() - start) + " ms for the tables");
    }

    /** Pauses, stops and destroys the activity; onPause joins its threads. */
    public void stop() {
        controller.pause().stop().destroy();
    }

    public void run(String steps) throws Exception {
        for (String step : steps.split(";")) {
            if (!step.isBlank()) {
                System.out.println("> " + step.trim());
                step(step.trim().split("\\s+"));
                report();
            }
        }
    }

    private void step(String[] words) throws Exception {
        switch (words[0]) {
            case "down":
            case "move": {
                int id = Integer.parseInt(words[1]);
                boolean first = pointers.isEmpty();
                pointers.put(id, new float[] {Float.parseFloat(words[2]), Float.parseFloat(words[3])});
                if (words[0].equals("move")) {
                    touch(MotionEvent.ACTION_MOVE);
                } else if (first) {
                    downTime = SystemClock.uptimeMillis();
                    touch(MotionEvent.ACTION_DOWN);
                } else {
                    touch(MotionEvent.ACTION_POINTER_DOWN | pointers.headMap(id).size() << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                }
                break;
            }
            case "up": {
                int id = Integer.parseInt(words[1]);
                touch(pointers.size() == 1 ? MotionEvent.ACTION_UP
                        : MotionEvent.ACTION_POINTER_UP | pointers.headMap(id).size() << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                pointers.remove(id);
                break;
            }
            case "wait":
                for (long end = System.currentTimeMillis() + Long.parseLong(words[1]); System.currentTimeMillis() < end; ) {
                    pass(10);
                }
                break;
            case "back":
                if (showing().isEmpty()) {
                    activity.onBackPressed();
                } else {
                    showing().get(0).onBackPressed();
                }
                break;
            case "shot":
                awaitFrame();
                ShadowScreen.save("target/" + words[1] + ".png");
                System.out.println("  saved target/" + words[1] + ".png");
                break;
            case "tap": {
                String text = String.join(" ", words).substring(4);
                tap:
                for (Dialog dialog : showing()) {
                    for (View view : views(dialog.getWindow().getDecorView())) {
                        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
                            view.performClick();
                            break tap;
                        }
                    }
                }
                break;
            }
            case "restart":
                stop();
                pointers.clear();
                reported.clear();
                launch();
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + words[0]);
        }
        pass(0);
    }

    /** Waits up to 10 s for the frame after next, the first drawn wholly after the steps before. */
    public void awaitFrame() {
        long end = System.currentTimeMillis() + 10000;
        for (int frame = ShadowScreen.frames() + 2; ShadowScreen.frames() < frame && System.currentTimeMillis() < end; ) {
            pass(5);
        }
    }

    /** Lets the main looper run for ms of its time and as much real time. */
    private void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private void touch(int action) {
        int n = pointers.size();
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        int i = 0;
        for (Map.Entry<Integer, float[]> pointer : pointers.entrySet()) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = pointer.getKey();
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = pointer.getValue()[0];
            coords[i].y = pointer.getValue()[1];
            coords[i].pressure = 1f;
            coords[i].size = 1f;
            i++;
        }
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, n, properties, coords,
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).dispatchTouchEvent(event);
        event.recycle();
    }

    private void report() {
        for (Dialog dialog : showing()) {
            if (reported.contains(dialog)) {
                continue;
            }
            reported.add(dialog);
            System.out.println("  dialog opened:");
            for (View view : views(dialog.getWindow().getDecorView())) {
                if (view instanceof TextView && ((TextView) view).length() > 0) {
                    System.out.println("    text: " + ((TextView) view).getText());
                } else if (view instanceof WebView) {
                    System.out.println("    page: " + shadowOf((WebView) view).getLastLoadedUrl());
                }
            }
        }
        if (activity.isFinishing() && !reported.contains(activity)) {
            reported.add(activity);
            System.out.println("  activity finished");
        }
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        if (intent != null && !reported.contains(intent)) {
            reported.add(intent);
            System.out.println("  intent started: " + intent.getAction() + " " + intent.getData());
        }
    }

    /** The dialogs showing, the latest first. */
    public static List<Dialog> showing() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                showing.add(0, dialog);
            }
        }
        return showing;
    }

    /** The view and all views below it. */
    public static List<View> views(View view) {
        List<View> found = new ArrayList<>();
        found.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }
}
