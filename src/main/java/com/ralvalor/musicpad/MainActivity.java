/*
 * Runs a full-screen multitouch pad that plays pitched notes: each finger on the pad picks a note
 * column from its horizontal position and a level from its vertical position, and these choices
 * are written into public per-slot arrays. onCreate loads the saved settings, lays out the pad and
 * the options screen in proportions of the screen height, and builds every paint and bitmap.
 * onResume starts a table-building thread, a delayed preset task, the renderer thread and a
 * streaming mono 16-bit AudioTrack with its own writer thread, and onPause stops and joins them in
 * that order. The options screen edits pending copies of the settings, which applySettings copies
 * into the live fields and saves.
 */
package com.ralvalor.musicpad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Random;

import app.tuner.view.AudioRenderTask;
import app.tuner.view.InstrumentRenderer;
import app.tuner.view.LinkClickListener;

/**
 * Implements OnTouchListener so that the full-screen renderer view installed in onCreate sends its
 * touches to onTouch.
 */
public class MainActivity extends Activity implements View.OnTouchListener
{
  /**
   * Twelve names from C upward, spelled with sharps, with C repeated as a thirteenth entry at
   * index 12.
   */
  final public static String[] noteNames = {"C","C\u266f","D","D\u266f","E","F","F\u266f","G","G\u266f","A",
      "A\u266f","B","C"};
  /**
   * Chromatic names that include both sharp and flat spellings, twenty entries from C to C.
   */
  final public static String[] chromaticNoteNames = {"C","C\u266f","D\u266d","D","D\u266f","E\u266d","E","E\u266f","F",
      "F\u266f","G\u266d","G","G\u266f","A\u266d","A","A\u266f","B\u266d","B","B\u266f","C"};
  /**
   * Thirty-two names that include double sharps and double flats, running from C to C.
   */
  final public static String[] keyNoteNames = {"C","D\u266d\u266d","C\u266f","D\u266d","C\u266f\u266f","D",
      "E\u266d\u266d","D\u266f","E\u266d","D\u266f\u266f","E","F\u266d","E\u266f","F","G\u266d\u266d",
      "F\u266f","G\u266d","F\u266f\u266f","G","A\u266d\u266d","G\u266f","A\u266d","G\u266f\u266f","A",
      "B\u266d\u266d","A\u266f","B\u266d","A\u266f\u266f","B","C\u266d","B\u266f","C"};

  /**
   * Final and always true.
   */
  public final boolean       enabled                    = true;
  public Canvas              canvas;
  public InstrumentRenderer  paintScreen;
  public int                 screenWidthPx, screenHeightPx;
  /**
   * Cleared at the start of onCreate and of onPause and set only as the last step of onResume.
   * onTouch ignores every event while it is false.
   */
  public boolean             ready                      = false;
  /**
   * Tells onPause whether the AudioTrack and its writer thread exist and need stopping, and tells
   * onResume whether to create them.
   */
  public boolean             trackPlaying               = false;
  /**
   * onPause clears this before it joins tableBuilderThread.
   */
  public boolean             tableBuilderRunning        = false;
  /**
   * While this is true onTouch sleeps in 1 ms steps before it reads or writes any touch state.
   */
  public boolean             busy                       = false;
  public Random              rand;
  public Handler             handler;
  public AudioTrack          track;
  public Thread              trackThread;
  public Thread              tableBuilderThread;
  /**
   * Starts at 8192 and is raised to AudioTrack's minimum when that is larger. The same number is
   * the track's buffer size in bytes and the length of trackBuffer in 16-bit samples.
   */
  public int                 bufferSize;
  public final float[]       mixBuffer                  = new float[1024];
  public short[]             trackBuffer;
  public boolean             inOptions                  = false;
  /**
   * Set by applySettings when the instrument or the note count changed. While it is set the
   * options button does not open the options screen.
   */
  public boolean             rebuildPending             = false;
  /**
   * Index 0..3 into the four-entry instrument arrays below, chosen by the four icons on the
   * options screen.
   */
  public int                 instrument                 = 2;
  public final String[]      instrumentNames            = new String[4];
  public final float[]       instrumentAttack           = new float[4];
  public final float[]       instrumentRelease          = new float[4];
  public final int[]         harmonicCount              = new int[4];
  /**
   * One row per instrument with room for 17 harmonics each. harmonicCount holds how many entries
   * of a row are in use.
   */
  public final float[][]     harmonicAmplitude          = new float[4][17];
  public final float[][]     harmonicMultiple           = new float[4][17];
  /**
   * Notes per octave. The options slider limits it to 2..53, which keeps touch_note within the 54
   * entries of loopLength.
   */
  public int                 noteCount                  = 5;
  /**
   * The pad's height spans seven levels centred on octaveLevel: the top edge maps to 7.5 and the
   * bottom edge to 0.5, and both are then clamped into 1..7.
   */
  public final float         noteLevelRange             = 7f;
  public final int           octaveLevel                = 4;
  /**
   * When set, onTouch rounds each level to a whole number, so touchLevelA and touchLevelB
   * coincide.
   */
  public boolean             lockToOctave               = false;

  /**
   * Indexed by note (0..53, as loopLength), then level (0..6, as touchLevelA and touchLevelB).
   */
  public final float         sampleTable[][][]          = new float[54][7][3350];
  /**
   * Per note index. At press time it is copied into touchLoopLength for the slot.
   */
  public final int           loopLength[]               = new int[54];
  /**
   * Same note-by-level shape as the first two dimensions of sampleTable.
   */
  public final int           loopCycles[][]             = new int[54][7];

  /**
   * onTouch returns at once while this is false.
   */
  public boolean             touchEnabled               = false;
  public boolean             tablesBuilding             = false;
  public float               tablesBuilt                = 0.0f;
  public float               tablesToBuild              = 100.0f;
  /**
   * Width of one note column, kw / (noteCount + 2), recomputed by resetKeys. Example: kw 1704 and
   * noteCount 12 give about 121.7.
   */
  public float               cellSize;

  /**
   * Background streaks on the note columns, one entry per streak for up to 25 streaks.
   */
  public final float[]       streakX              = new float[25];
  public final float[]       streakY              = new float[25];
  public final float[]       streakSpeed          = new float[25];
  public final boolean[]     streakActive         = new boolean[25];
  public final boolean[]     streakDown           = new boolean[25];
  /**
   * Bounds for streakSpeed.
   */
  public final float         streakMinSpeed       = 0.15f;
  public final float         streakMaxSpeed       = 0.3f;

  /**
   * Indexed by pointer id, which onTouch limits to 0..11. Each entry holds the last position of
   * that pointer seen inside the pad rectangle.
   */
  public final float[]       touchX               = new float[12];
  public final float[]       touchY               = new float[12];
  /**
   * Per pointer id, true from a press inside the pad until that pointer lifts or the gesture is
   * cancelled.
   */
  public final boolean[]     master_touches       = new boolean[12];

  /**
   * The remaining arrays up to touchLevelPrevB are per sound slot, 18 in all. pad_touch_state
   * marks a slot as taken, and pad_touch_lock marks that a finger still holds it.
   */
  public final boolean[]     pad_touch_state      = new boolean[18];
  public final boolean[]     pad_touch_lock       = new boolean[18];
  /**
   * Pointer id that owns the slot. It is matched on move, lift and pointer-up.
   */
  public final int[]         touchButtonID        = new int[18];
  /**
   * Follows the finger while the slot is locked. touchLastNote keeps the note chosen at press
   * time.
   */
  public final int[]         touch_playing        = new int[18];
  public final int[]         touchLastNote        = new int[18];
  public final int[]         touch_note           = new int[18];
  /**
   * Continuous level in 1..7, or a whole number when lockToOctave is set. touchLevelPrev is set
   * equal to it when the slot is taken.
   */
  public final float[]       touchLevel           = new float[18];
  public final float[]       touchLevelPrev       = new float[18];
  /**
   * Wall-clock milliseconds from System.currentTimeMillis, stamped when the slot is taken and when
   * it is released or cancelled.
   */
  public final long[]        touchPressTime       = new long[18];
  public final long[]        touchReleaseTime     = new long[18];
  public final float[]       touchReleaseAmplitude = new float[18];
  public final float[]       touchLastAmplitude   = new float[18];
  public final float[]       touchAmplitude       = new float[18];
  /**
   * Reset to 0 for a new slot unless another active slot is already on the same note, in which
   * case it copies that slot's position.
   */
  public final int[]         touchSamplePosition  = new int[18];
  public final int[]         touchLoopLength      = new int[18];
  public final int[]         touchLevelA          = new int[18];
  public final int[]         touchLevelB          = new int[18];
  public final int[]         touchLevelPrevA      = new int[18];
  public final int[]         touchLevelPrevB      = new int[18];
  /**
   * Slot taken by the pointer that began the gesture with ACTION_DOWN. It is reset to 0 and
   * firstTouchHeld is cleared when that slot is released.
   */
  public int                 firstTouchSlot;
  public boolean             firstTouchHeld       = false;
  /**
   * Up to 50 sparks per sound slot, trailing behind its note on the pad.
   */
  public final float[][]     sparkSpeedX          = new float[18][50];
  public final float[][]     sparkSpeedY          = new float[18][50];
  public final float[][]     sparkX               = new float[18][50];
  public final float[][]     sparkY               = new float[18][50];
  public final boolean[][]   sparkActive          = new boolean[18][50];
  /**
   * Reset to 0, with all sparkActive flags for the slot cleared, whenever the slot is taken or
   * resetKeys runs.
   */
  public final int[]         sparkIndex           = new int[18];

  /**
   * All paints are created once in onCreate. Their text sizes scale with headerHeight or kh, and
   * TextSizes later resizes the note label paints to fit cellSize.
   */
  public Paint redLinePaint, whiteLinePaint, greyLinePaint, creamLinePaint;
  public Paint purpleLinePaint, violetLinePaint, lavenderLinePaint, lavenderThinPaint, redThickPaint;
  public Paint blueTextPaint, blackTextPaint;
  public Paint panelPaint, darkPaint, greyOutlinePaint, yellowPaint;
  public Paint orangeTextPaint, orangeTextShadow;
  public Paint overlayPaint, whiteText, blackText, lightGreyText, blackText2;
  public Paint titleTextPaint, buttonFillPaint, buttonOutlinePaint;
  public Paint numberText, endNumberText, orangeText, endNameText, mintText, measurePaint;
  public Paint greyFramePaint, paleBlueLinePaint;
  public Paint redLabelPaint, orangeLabelPaint, greenLabelPaint, yellowLabelPaint;
  public Paint lightBlueLabelPaint, blueLabelPaint, pinkLabelPaint, tealLabelPaint;
  public Paint toggleOutlinePaint, sliderActivePaint, sliderGutter, sliderControl;
  public Paint iconOrange, iconBlack;
  public Paint gridDarkPaint, gridDimPaint, gridMidPaint, gridLightPaint, redOutlinePaint;
  public Paint hueRotatePaint;

  public float               labelTextSize;
  /**
   * Both are set to a tenth of the screen height. They size the top-left options button and set
   * the margin around the pad.
   */
  public float               headerButtonWidth, headerHeight;
  public float               iconSize;
  /**
   * The OK button is centred on okButtonX, reaches okButtonHalfWidth to each side and runs
   * downward from okButtonY for okButtonHeight.
   */
  public float               okButtonX, okButtonHalfWidth, okButtonY, okButtonHeight;
  public float               infoX, infoY, infoWidth, infoHeight;
  /**
   * Stamped when the info dialog is opened.
   */
  public long                infoTime;
  /**
   * Set when the info dialog opens. While it is set, taps on the info icon do not open another
   * dialog.
   */
  public boolean             infoDialog       = false;

  /**
   * Eight on/off options saved under the NR keys. This class only toggles, copies and saves them.
   */
  public boolean             nr2_3, nr3_4, nr3_5, nr4_5, nr5_6, nr8_9, nr5_7, nr6_7;
  /**
   * Copies edited on the options screen. They reach the live flags only through applySettings,
   * which runs from OK or from Back.
   */
  public boolean             pending_nr23, pending_nr34, pending_nr35, pending_nr45, pending_nr56, pending_nr89,
                             pending_nr57, pending_nr67;
  public boolean             pendingLockToOctave;
  public int                 pendingInstrument;
  public int                 pendingNoteCount;

  /**
   * x centres of the two snap choices and the y of their row. The off choice sits two header
   * heights to the right of the on choice.
   */
  public float               snapOnX, snapOffX, snapRowY;
  public float               iconSeparation;
  public float               ratioBoxSize, ratioRowY;
  /**
   * x centres at ninths of the pad width, ordered 2:3, 3:4, 3:5, 4:5, 5:6, 5:7, 6:7, then 8:9 at
   * eight ninths.
   */
  public float               nr2_3X, nr3_4X, nr3_5X, nr4_5X, nr5_6X, nr8_9X, nr5_7X, nr6_7X;
  public float               instrumentRowY;
  /**
   * x positions at quarters of the pad width, starting two header heights from the left edge.
   */
  public float               firstInstrument, secondInstrument, thirdInstrument, fourthInstrument;
  public float               sliderRowY;
  /**
   * The slider maps sliderStart..sliderEnd onto note counts 2..53. sliderStep is that span divided
   * into 51 steps.
   */
  public float               sliderStart, sliderEnd, sliderLabelX, sliderStep;
  public boolean             sliderDragging   = false;
  /**
   * Pad rectangle: its origin is at (headerHeight, headerHeight) and it is inset by one header
   * height on every side.
   */
  public float               kx, ky, kw, kh;
  public float               screenWidth, screenHeight;

  public Bitmap              optionsImage, infoImage, barImage, bar2Image;
  public SharedPreferences   preferences;

  public long                lastTime         = 0;
  /**
   * Set to the current time by onResume just before the render thread starts.
   */
  public long                previousFrameStart = 0;

  /**
   * A single instance, posted to the handler 50 ms after each resume and removed from it in
   * onPause.
   */
  public final AudioRenderTask presetLoader = new AudioRenderTask (this, 0);

  /**
   * Converts freq to a position on a scale of noteCount steps per doubling, measured from the
   * fixed reference 32.70320129394531, so the result is log2(freq / reference) * noteCount clamped
   * to 0..88. Example with noteCount 12: four times the reference gives log2 of 4 = 2, hence key
   * 24. Any frequency below the reference gives a negative value, which is returned as 0.
   */
  public static float FreqToKey (MainActivity activity, double freq)
    {
    double n;
    float  k;

    n = activity.noteCount;
    k = (float) ((Math.log (freq / 32.70320129394531) / Math.log (2.0)) * n);

    if (k > 88.0f) k = 88.0f;
    return k < 0.0f ? 0.0f : k;
    }

  // Fit the note label paints to the current cell width
  public final void TextSizes ()
    {
    // size starts at 60 percent of headerHeight and is the starting point of both searches below.
    // Example: headerHeight 108 gives 64.
    int size = (int) (headerHeight * 0.6f);
    float maxWidth;
    float width;
    int numberSize;

    // From 25 notes upward the number labels may be up to 1.6 cells wide instead of 0.8.
    if (noteCount < 25)
      maxWidth = cellSize * 0.8f;
    else
      maxWidth = cellSize * 1.6f;
    // Starts above the limit so the loop runs at least once.
    width = maxWidth * 2.0f;
    numberSize = size;
    // The loop steps the size down one unit at a time until "88" fits maxWidth. numberSize ends
    // one below the last size tried, so the increment after the loop restores the fitting size.
    // measurePaint only measures, and keeps the last probed size afterwards.
    while (width > maxWidth)
      {
      measurePaint.setTextSize (numberSize);
      width = measurePaint.measureText ("88");
      numberSize--;
      }
    numberSize++;
    numberText.setTextSize (numberSize);
    endNumberText.setTextSize (numberSize);

    // Second search, again starting from size: the three name paints get the largest size at which
    // "888" fits 1.1 cells. The increment after this loop restores the fitting size in the same
    // way as the first.
    maxWidth = cellSize * 1.1f;
    width = 2.0f * maxWidth;
    while (width > maxWidth)
      {
      measurePaint.setTextSize (size);
      width = measurePaint.measureText ("888");
      size--;
      }
    size++;
    orangeText.setTextSize (size);
    endNameText.setTextSize (size);
    mintText.setTextSize (size);
    }

  /**
   * Clears pointer, streak and slot-active state plus the sparks. pad_touch_lock and the per-slot
   * timing arrays are left as they are.
   */
  public final void resetKeys ()
    {
    int i;
    // Recomputed on every reset, so the call applySettings makes after it changes noteCount picks
    // up the new column width.
    cellSize = kw / (noteCount + 2.0f);
    for (i = 0; i < 12; i++)
      {
      touchX [i] = 0.0f;
      touchY [i] = 0.0f;
      master_touches [i] = false;
      }
    for (i = 0; i < 25; i++)
      {
      streakActive [i] = false;
      }
    for (i = 0; i < 18; i++)
      {
      pad_touch_state [i] = false;
      for (int j = 0; j < 50; j++)
        sparkActive [i] [j] = false;

      sparkIndex [i] = 0;
      }
    }

  /**
   * Copies every pending option into its live field, saves all of them, and leaves options mode.
   * The first resetKeys clears touch state under the old note count. The second recomputes
   * cellSize for the new count before TextSizes measures against it.
   */
  public final void applySettings ()
    {
    resetKeys ();

    // Computed before the live fields are overwritten, because afterwards they always equal the
    // pending values.
    boolean changed = instrument != pendingInstrument || noteCount != pendingNoteCount;

    lockToOctave = pendingLockToOctave;
    nr2_3 = pending_nr23;
    nr3_4 = pending_nr34;
    nr3_5 = pending_nr35;
    nr4_5 = pending_nr45;
    nr5_6 = pending_nr56;
    nr8_9 = pending_nr89;
    nr5_7 = pending_nr57;
    nr6_7 = pending_nr67;

    noteCount = pendingNoteCount;
    instrument = pendingInstrument;

    resetKeys ();

    SharedPreferences.Editor pref = preferences.edit();

    pref.putBoolean ("SnapToOctave", lockToOctave);
    pref.putInt ("Instrument", instrument);
    pref.putBoolean ("NR2_3", nr2_3);
    pref.putBoolean ("NR3_4", nr3_4);
    pref.putBoolean ("NR3_5", nr3_5);
    pref.putBoolean ("NR4_5", nr4_5);
    pref.putBoolean ("NR5_6", nr5_6);
    pref.putBoolean ("NR8_9", nr8_9);
    pref.putBoolean ("NR5_7", nr5_7);
    pref.putBoolean ("NR6_7", nr6_7);
    pref.putInt ("NotesPerOctave", noteCount);

    // commit writes synchronously, so the values are stored before this method returns.
    pref.commit ();

    inOptions = false;

    if (changed)
      {
      TextSizes ();
      // Text sizes and the table rebuild only follow instrument and note-count changes. The ratio
      // and snap toggles take effect without them.
      rebuildPending = true;
      }
    }

  /**
   * Builds a scrolling dialog holding a title row with a link, a second link row, a short caption
   * and a WebView that loads a page bundled in the app's assets. After the dialog is shown it is
   * resized to 95 percent of the screen in both directions and centred.
   */
  public final void showInfo ()
    {
    AlertDialog.Builder builder = new AlertDialog.Builder (this);
    ScrollView scrollView = new ScrollView (this);
    LinearLayout layout = new LinearLayout (this);
    TextView title = new TextView (this);
    TextView guide = new TextView (this);
    layout.setOrientation (LinearLayout.VERTICAL);
    LinearLayout header = new LinearLayout (this);
    header.setOrientation (LinearLayout.HORIZONTAL);
    title.setText ("Info");
    title.setTextSize (20.0f);
    title.setPadding (4, 12, 4, 14);
    header.addView (title);
    TextView moreApps = new TextView (this);
    moreApps.setText ("    Tap here for more apps from Bluefinch Apps");
    moreApps.setTextColor (Color.rgb (30, 170, 250));
    moreApps.setTextSize (12.0f);
    moreApps.setPadding (4, 12, 4, 20);
    header.addView (moreApps);
    // The last argument tells the two link rows apart: 0 for the row beside the title and 1 for
    // the privacy row.
    moreApps.setOnClickListener (new LinkClickListener (this, moreApps, 0));
    layout.addView (header);
    TextView privacy = new TextView (this);
    privacy.setText ("Tap here for Privacy Policy");
    privacy.setTextColor (Color.rgb (30, 170, 250));
    privacy.setTextSize (12.0f);
    privacy.setPadding (4, 20, 4, 26);
    privacy.setOnClickListener (new LinkClickListener (this, privacy, 1));
    layout.addView (privacy);
    guide.setText ("A brief guide to this app follows:");
    guide.setTextSize (12.0f);
    guide.setPadding (4, 8, 4, 8);
    WebView webView = new WebView (this);
    layout.addView (guide);
    layout.addView (webView);
    scrollView.addView (layout);
    webView.loadUrl ("file:///android_asset/index_music_pad.html");
    builder.setView (scrollView);
    Dialog dialog = builder.create ();
    dialog.show ();
    // Starts from a copy of the dialog window's current attributes, so only size, position and
    // gravity change.
    WindowManager.LayoutParams params = new WindowManager.LayoutParams ();
    params.copyFrom (dialog.getWindow ().getAttributes ());
    params.width = (int) (screenWidthPx * 0.95f);
    params.height = (int) (screenHeightPx * 0.95f);
    params.x = 0;
    params.y = 0;
    params.gravity = Gravity.CENTER;
    dialog.getWindow ().setAttributes (params);
    }

  /**
   * In options mode Back behaves like OK: the pending options are applied and saved, not
   * discarded.
   */
  @Override
  public final void onBackPressed ()
    {
    if (inOptions)
      applySettings ();
    else
      finish ();
    }

  @Override
  public final void onCreate (Bundle savedInstanceState)
    {
    // Window features must be requested before setContentView, which runs at the end of this
    // method.
    requestWindowFeature (Window.FEATURE_NO_TITLE);
    getWindow().getDecorView();

    super.onCreate (savedInstanceState);
    ready = false;

    screenWidthPx = getResources().getDisplayMetrics().widthPixels;
    screenHeightPx = getResources().getDisplayMetrics().heightPixels;

    rand = new Random();

    preferences = getSharedPreferences("prefs", MODE_PRIVATE);
    // Writes a default only for each key that is missing, so settings already saved are never
    // overwritten.
    SharedPreferences.Editor pref = preferences.edit();

    // Save defaults if there is no SharedPreferences

    if (!preferences.contains ("SnapToOctave"))
      pref.putBoolean ("SnapToOctave", lockToOctave);

    if (!preferences.contains ("Instrument"))
      pref.putInt ("Instrument", instrument);

    if (!preferences.contains ("NR2_3"))
      pref.putBoolean ("NR2_3", false);

    if (!preferences.contains ("NR3_4"))
      pref.putBoolean ("NR3_4", false);

    if (!preferences.contains ("NR3_5"))
      pref.putBoolean ("NR3_5", false);

    if (!preferences.contains ("NR4_5"))
      pref.putBoolean ("NR4_5", false);

    if (!preferences.contains ("NR5_6"))
      pref.putBoolean ("NR5_6", false);

    if (!preferences.contains ("NR8_9"))
      pref.putBoolean ("NR8_9", false);

    if (!preferences.contains ("NR5_7"))
      pref.putBoolean ("NR5_7", false);

    if (!preferences.contains ("NR6_7"))
      pref.putBoolean ("NR6_7", false);

    if (!preferences.contains ("NotesPerOctave"))
      pref.putInt ("NotesPerOctave", noteCount);

    pref.commit ();

    // LOAD SETTINGS

    lockToOctave = preferences.getBoolean("SnapToOctave", false);

    instrument = preferences.getInt("Instrument", 2);

    nr2_3 = preferences.getBoolean("NR2_3", false);
    nr3_4 = preferences.getBoolean("NR3_4", false);
    nr3_5 = preferences.getBoolean("NR3_5", false);
    nr4_5 = preferences.getBoolean("NR4_5", false);
    nr5_6 = preferences.getBoolean("NR5_6", false);
    nr8_9 = preferences.getBoolean("NR8_9", false);
    nr5_7 = preferences.getBoolean("NR5_7", false);
    nr6_7 = preferences.getBoolean("NR6_7", false);

    noteCount = preferences.getInt("NotesPerOctave", 12);

    // LAYOUT

    screenWidth = screenWidthPx;
    screenHeight = screenHeightPx;

    // Example on a 1920x1080 screen: headerHeight 108, kw 1704, kh 864, and kx = ky = 108.
    headerButtonWidth = headerHeight = screenHeight / 10f;
    kw = screenWidth - headerHeight * 2f;
    kh = screenHeight - headerHeight * 2f;
    kx = ky = headerHeight;

    resetKeys ();

    snapOnX = 0.25f * screenWidth;
    snapOffX = headerHeight * 2f + snapOnX;
    // The option rows sit at 2.2, 4.2, 6.2 and 8.2 header heights, each within one of the y bands
    // that onTouch tests (below 3, 5, 7 and 9 header heights). The OK button starts at 9.05.
    iconSeparation = 0.3f * headerHeight;
    snapRowY = 7.6f * headerHeight + iconSeparation * 2f;
    ratioBoxSize = iconSeparation * 0.8f;
    ratioRowY = 5.6f * headerHeight + iconSeparation * 2f;
    // Example with kx 108 and kw 1704: nr2_3X is about 297 and nr8_9X is about 1623.
    nr2_3X = kw * 1f / 9f + kx;
    nr3_4X = kw * 2f / 9f + kx;
    nr3_5X = kw * 3f / 9f + kx;
    nr4_5X = kw * 4f / 9f + kx;
    nr5_6X = kw * 5f / 9f + kx;
    nr5_7X = kw * 6f / 9f + kx;
    nr6_7X = kw * 7f / 9f + kx;
    nr8_9X = 8f * kw / 9f + kx;
    instrumentRowY = 1.6f * headerHeight + iconSeparation * 2f;
    // Two header heights from the screen edge. The slider also starts here.
    firstInstrument = headerHeight + kx;
    secondInstrument = kw / 4f + firstInstrument;
    thirdInstrument = kw / 2f + firstInstrument;
    fourthInstrument = kw * 3f / 4f + firstInstrument;
    sliderRowY = headerHeight * 3.6f + iconSeparation * 2f;
    sliderStart = firstInstrument;
    // sliderEnd sits at 5.8/7 of the pad width. The value label is drawn further right, at 6.2/7.
    sliderEnd = 5.8f * kw / 7f + kx;
    sliderLabelX = kw * 6.2f / 7f + kx;
    // Example: with sliderStart 216 and sliderEnd about 1519, each of the 51 steps is about 25.5
    // px.
    sliderStep = (sliderEnd - sliderStart) / 51f;
    // Half the screen wide and centred horizontally. Its top is at 90.5 percent of the screen
    // height.
    okButtonHalfWidth = 0.25f * screenWidth;
    okButtonX = screenWidth * 0.5f;
    okButtonY = 0.905f * screenHeight;
    okButtonHeight = screenHeight * 0.082f;

    // PAINTS

    redLinePaint = new Paint();
    redLinePaint.setColor(Color.argb(150, 255, 0, 0));
    redLinePaint.setStrokeWidth(1f);
    whiteLinePaint = new Paint();
    whiteLinePaint.setColor(Color.argb(150, 255, 255, 255));
    whiteLinePaint.setStrokeWidth(2f);
    greyLinePaint = new Paint();
    greyLinePaint.setColor(Color.argb(150, 170, 170, 170));
    greyLinePaint.setStrokeWidth(4f);
    creamLinePaint = new Paint();
    creamLinePaint.setColor(Color.rgb(255, 255, 210));
    creamLinePaint.setStrokeWidth(4f);
    purpleLinePaint = new Paint();
    purpleLinePaint.setColor(Color.argb(150, 130, 60, 240));
    purpleLinePaint.setStrokeWidth(3f);
    violetLinePaint = new Paint();
    violetLinePaint.setColor(Color.argb(220, 200, 70, 240));
    violetLinePaint.setStrokeWidth(1f);
    lavenderLinePaint = new Paint();
    lavenderLinePaint.setColor(Color.argb(150, 120, 100, 220));
    lavenderLinePaint.setStrokeWidth(3f);
    lavenderThinPaint = new Paint();
    lavenderThinPaint.setColor(Color.argb(200, 120, 100, 220));
    lavenderThinPaint.setStrokeWidth(1f);
    redThickPaint = new Paint();
    redThickPaint.setColor(Color.argb(150, 255, 0, 0));
    redThickPaint.setStrokeWidth(5f);
    blueTextPaint = new Paint();
    blueTextPaint.setColor(Color.argb(200, 100, 100, 255));
    // One sixteenth of the pad height. It is shared by the blue and black label paints.
    labelTextSize = kh / 16f;
    blueTextPaint.setTextSize(labelTextSize);
    blueTextPaint.setStrokeWidth(3f);
    blackTextPaint = new Paint();
    blackTextPaint.setColor(Color.argb(200, 0, 0, 0));
    blackTextPaint.setTextSize(labelTextSize);
    blackTextPaint.setStrokeWidth(3f);
    panelPaint = new Paint();
    panelPaint.setColor(Color.argb(170, 80, 90, 80));
    darkPaint = new Paint();
    darkPaint.setColor(Color.argb(200, 20, 20, 20));
    darkPaint.setStrokeWidth(3f);
    greyOutlinePaint = new Paint();
    greyOutlinePaint.setColor(Color.argb(100, 120, 120, 120));
    greyOutlinePaint.setStyle(Paint.Style.STROKE);
    greyOutlinePaint.setStrokeWidth(3f);
    yellowPaint = new Paint();
    yellowPaint.setColor(Color.argb(220, 250, 240, 40));
    orangeTextPaint = new Paint();
    orangeTextPaint.setColor(Color.argb(200, 255, 200, 50));
    orangeTextPaint.setTextSize(kh / 16f);
    orangeTextPaint.setStrokeWidth(3f);
    orangeTextShadow = new Paint();
    orangeTextShadow.setColor(Color.argb(200, 0, 0, 0));
    orangeTextShadow.setTextSize(kh / 16f);
    orangeTextShadow.setStrokeWidth(3f);
    overlayPaint = new Paint();
    overlayPaint.setColor(Color.argb(215, 80, 90, 80));
    whiteText = new Paint();
    whiteText.setColor(Color.argb(200, 250, 250, 250));
    whiteText.setTextSize((int) (headerHeight * 0.6f));
    whiteText.setStrokeWidth(3f);
    blackText = new Paint();
    blackText.setColor(Color.argb(200, 0, 0, 0));
    blackText.setTextSize((int) (headerHeight * 0.6f));
    blackText.setStrokeWidth(3f);
    lightGreyText = new Paint();
    lightGreyText.setColor(Color.argb(200, 200, 200, 200));
    lightGreyText.setTextSize((int) (headerHeight * 0.5f));
    lightGreyText.setStrokeWidth(3f);
    blackText2 = new Paint();
    blackText2.setColor(Color.argb(200, 0, 0, 0));
    blackText2.setTextSize((int) (headerHeight * 0.5f));
    blackText2.setStrokeWidth(3f);
    titleTextPaint = new Paint();
    titleTextPaint.setColor(Color.argb(255, 230, 235, 230));
    titleTextPaint.setShadowLayer(3f, 2f, 1f, Color.rgb(0, 0, 0));
    titleTextPaint.setTextSize((int) (headerHeight * 0.6f));
    titleTextPaint.setStrokeWidth(3f);
    titleTextPaint.setTextAlign(Paint.Align.CENTER);
    buttonFillPaint = new Paint();
    buttonFillPaint.setColor(Color.argb(200, 110, 110, 110));
    buttonFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    buttonOutlinePaint = new Paint();
    buttonOutlinePaint.setColor(Color.argb(200, 180, 180, 180));
    buttonOutlinePaint.setStrokeWidth(3f);
    buttonOutlinePaint.setStyle(Paint.Style.STROKE);
    numberText = new Paint();
    numberText.setColor(Color.argb(255, 150, 160, 255));
    numberText.setStrokeWidth(3f);
    endNumberText = new Paint();
    endNumberText.setColor(Color.argb(255, 210, 210, 255));
    endNumberText.setStrokeWidth(3f);
    orangeText = new Paint();
    orangeText.setColor(Color.argb(255, 255, 150, 60));
    orangeText.setStrokeWidth(3f);
    orangeText.setTextScaleX(0.9f);
    endNameText = new Paint();
    endNameText.setColor(Color.argb(255, 230, 230, 230));
    endNameText.setStrokeWidth(3f);
    mintText = new Paint();
    mintText.setColor(Color.argb(255, 120, 200, 155));
    mintText.setStrokeWidth(3f);
    mintText.setTextScaleX(0.9f);
    measurePaint = new Paint();
    measurePaint.setColor(Color.argb(255, 130, 255, 130));
    measurePaint.setStrokeWidth(3f);
    greyFramePaint = new Paint();
    greyFramePaint.setColor(Color.argb(200, 200, 200, 200));
    greyFramePaint.setStyle(Paint.Style.STROKE);
    greyFramePaint.setStrokeWidth(2f);
    paleBlueLinePaint = new Paint();
    paleBlueLinePaint.setColor(Color.rgb(200, 200, 250));
    paleBlueLinePaint.setStrokeWidth(1f);
    redLabelPaint = new Paint();
    redLabelPaint.setColor(Color.argb(200, 255, 100, 100));
    redLabelPaint.setTextSize((int) (headerHeight * 0.5f));
    orangeLabelPaint = new Paint();
    orangeLabelPaint.setColor(Color.argb(200, 255, 150, 50));
    orangeLabelPaint.setTextSize((int) (headerHeight * 0.5f));
    greenLabelPaint = new Paint();
    greenLabelPaint.setColor(Color.argb(200, 120, 255, 80));
    greenLabelPaint.setTextSize((int) (headerHeight * 0.5f));
    yellowLabelPaint = new Paint();
    yellowLabelPaint.setColor(Color.argb(200, 255, 255, 0));
    yellowLabelPaint.setTextSize((int) (headerHeight * 0.5f));
    lightBlueLabelPaint = new Paint();
    lightBlueLabelPaint.setColor(Color.argb(200, 170, 200, 255));
    lightBlueLabelPaint.setTextSize((int) (headerHeight * 0.5f));
    blueLabelPaint = new Paint();
    blueLabelPaint.setColor(Color.argb(200, 40, 40, 250));
    blueLabelPaint.setTextSize((int) (headerHeight * 0.5f));
    pinkLabelPaint = new Paint();
    pinkLabelPaint.setColor(Color.argb(200, 255, 100, 250));
    pinkLabelPaint.setTextSize((int) (headerHeight * 0.5f));
    tealLabelPaint = new Paint();
    tealLabelPaint.setColor(Color.argb(200, 50, 250, 200));
    tealLabelPaint.setTextSize((int) (headerHeight * 0.5f));
    toggleOutlinePaint = new Paint();
    toggleOutlinePaint.setColor(Color.argb(200, 200, 200, 200));
    toggleOutlinePaint.setStyle(Paint.Style.STROKE);
    toggleOutlinePaint.setStrokeWidth(3f);
    sliderActivePaint = new Paint();
    sliderActivePaint.setColor(Color.argb(225, 250, 250, 180));
    sliderActivePaint.setStyle(Paint.Style.STROKE);
    sliderActivePaint.setStrokeWidth(3f);
    sliderGutter = new Paint();
    sliderGutter.setColor(Color.argb(200, 200, 200, 200));
    sliderGutter.setStrokeWidth(3f);
    sliderControl = new Paint();
    sliderControl.setColor(Color.argb(250, 255, 255, 80));
    sliderControl.setStrokeWidth(3f);
    iconOrange = new Paint();
    iconOrange.setColor(Color.argb(250, 250, 150, 50));
    iconOrange.setTextSize((int) headerHeight);
    iconOrange.setStrokeWidth(3f);
    iconBlack = new Paint();
    iconBlack.setColor(Color.argb(255, 0, 0, 0));
    iconBlack.setTextSize((int) headerHeight);
    iconBlack.setStrokeWidth(3f);
    gridDarkPaint = new Paint();
    gridDarkPaint.setColor(Color.rgb(20, 20, 20));
    gridDarkPaint.setStyle(Paint.Style.STROKE);
    gridDarkPaint.setStrokeWidth(1f);
    gridDimPaint = new Paint();
    gridDimPaint.setColor(Color.rgb(40, 40, 40));
    gridDimPaint.setStyle(Paint.Style.STROKE);
    gridDimPaint.setStrokeWidth(1f);
    gridMidPaint = new Paint();
    gridMidPaint.setColor(Color.rgb(60, 60, 60));
    gridMidPaint.setStyle(Paint.Style.STROKE);
    gridMidPaint.setStrokeWidth(1f);
    gridLightPaint = new Paint();
    gridLightPaint.setColor(Color.rgb(90, 90, 90));
    gridLightPaint.setStyle(Paint.Style.STROKE);
    gridLightPaint.setStrokeWidth(1f);
    redOutlinePaint = new Paint();
    redOutlinePaint.setColor(Color.RED);
    redOutlinePaint.setStyle(Paint.Style.STROKE);
    redOutlinePaint.setStrokeWidth(1f);

    // Paint that rotates the hue of drawn bitmaps
    ColorMatrix matrix = new ColorMatrix();
    matrix.reset();
    matrix.setRotate(1, 90f);
    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
    hueRotatePaint = new Paint();
    hueRotatePaint.setColorFilter(filter);

    // Needs cellSize from the resetKeys call above and measurePaint from the paint setup, so it
    // must come after both.
    TextSizes ();

    // The smaller of the button width and height. Both are set from the same value above, so here
    // the two are equal.
    iconSize = headerButtonWidth;
    if (headerHeight < iconSize)
      iconSize = headerHeight;
    // The info icon is square, 6 px smaller than an icon cell, and sits 6 px in from the top-right
    // corner.
    infoWidth = infoHeight = iconSize - 6f;
    infoX = screenWidth - 6f - infoWidth;
    infoY = 6f;

    // IMAGES

    BitmapFactory.Options opts = new BitmapFactory.Options();
    // inScaled false decodes the bitmaps without density scaling. Each one is then scaled
    // explicitly to its on-screen size.
    opts.inScaled = false;
    opts.inSampleSize = 1;
    opts.inTargetDensity = 320;

    Bitmap bitmap = BitmapFactory.decodeResource (getResources(), R.drawable.options, opts);
    int i = (int) iconSize - 6;
    optionsImage = Bitmap.createScaledBitmap (bitmap, i, i, true);
    // Both bar images span the pad width and are half a header height tall.
    barImage = Bitmap.createScaledBitmap (BitmapFactory.decodeResource (getResources(), R.drawable.bar, opts),
        (int) kw, (int) (headerHeight / 2f), true);
    bar2Image = Bitmap.createScaledBitmap (BitmapFactory.decodeResource (getResources(), R.drawable.bar2, opts),
        (int) kw, (int) (headerHeight / 2f), true);
    infoImage = Bitmap.createScaledBitmap (BitmapFactory.decodeResource (getResources(), R.drawable.info1, opts),
        (int) infoWidth, (int) infoHeight, true);

    // The renderer receives this activity twice, as its context and as its activity. It becomes
    // the whole content view and sends its touches to onTouch.
    paintScreen = new InstrumentRenderer (this, this);
    paintScreen.setOnTouchListener (this);
    setContentView (paintScreen);
    }

  /**
   * Shutdown order: stop and join the render thread, drop any pending preset post, stop and
   * release the audio track, then stop and join the table builder. ready is cleared first so
   * onTouch ignores input while this runs.
   */
  @Override
  public final void onPause ()
    {
    super.onPause();
    ready = false;

    // Cleared before the join. onResume sets it true again and starts a new render thread.
    paintScreen.running = false;
    try
      {
      paintScreen.renderThread.join();
      }
    catch (InterruptedException e)
      {
      e.printStackTrace();
      }

    if (handler != null) handler.removeCallbacks (presetLoader);

    if (trackPlaying)
      {
      trackPlaying = false;
      // Pausing and flushing come before the join. release runs only after the writer thread has
      // ended.
      track.pause();
      track.flush();

      try
        {
        trackThread.join();
        }
      catch (InterruptedException e)
        {
        e.printStackTrace();
        }

      track.release();
      }

    // The join is skipped when no builder thread was ever created.
    if (tableBuilderRunning)
      {
      tableBuilderRunning = false;
      if (tableBuilderThread != null)
        try
          {
          tableBuilderThread.join();
          }
        catch (InterruptedException e)
          {
          e.printStackTrace();
          }
      }
    }

  /**
   * Each resume clears touch state, then starts a new table builder thread, posts the preset task,
   * starts a new render thread and, if it is not already playing, creates the AudioTrack and its
   * writer. ready is set last, so touches are accepted only once all of these are running.
   */
  @Override
  public final void onResume ()
    {
    super.onResume();

    inOptions = false;
    firstTouchSlot = 0;
    firstTouchHeld = false;

    resetKeys ();

    // A new Thread is needed on every resume, because a finished Java Thread cannot be started
    // again.
    tableBuilderThread = new Thread (new AudioRenderTask (this, 1));
    tableBuilderThread.start();

    // Created on the main thread, so presetLoader runs there 50 ms later.
    handler = new Handler ();
    handler.postDelayed (presetLoader, 50);

    // Seeds the frame clock just before the render loop begins.
    paintScreen.activity.previousFrameStart = System.currentTimeMillis();
    paintScreen.running = true;
    paintScreen.renderThread = new Thread (paintScreen);
    paintScreen.renderThread.start();

    if (!trackPlaying)
      {
      trackPlaying = true;

      bufferSize = 8192;
      // Mono 16-bit PCM at 44100 Hz. The minimum buffer size is in bytes, and bufferSize is raised
      // to it if 8192 is smaller.
      int minBufferSize = AudioTrack.getMinBufferSize (44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
      if (bufferSize < minBufferSize) bufferSize = minBufferSize;
      track = new AudioTrack (AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);

      // One short per byte of bufferSize, so this array holds twice as many bytes as the track
      // buffer.
      trackBuffer = new short [bufferSize];

      trackThread = new Thread (new AudioRenderTask (this, 2));

      // The track is playing before its writer thread starts.
      track.play();

      trackThread.setPriority (Thread.MAX_PRIORITY);
      trackThread.start();
      }

    ready = true;
    }

  /**
   * Entry point for every touch on the renderer. Pad positions of all pointers are refreshed
   * first. Then the acting pointer's event either edits the pending options, takes or releases a
   * sound slot, or opens the options screen or the info dialog. Events always return true, so the
   * view keeps receiving the rest of the gesture.
   */
  @Override
  public final boolean onTouch (View v, MotionEvent motion)
    {
    int pc;
    float x, y, z;

    pc = motion.getPointerCount ();

    if (!ready || !touchEnabled)
      return true;

    // Wait until the audio thread is done with the touch data

    while (busy)
      {
      try
        {
        Thread.sleep (1);
        }
      catch (InterruptedException e)
        {
        e.printStackTrace();
        }
      }

    // Track every pointer that is on the pad

    if (!inOptions)
      for (int pi = 0; pi < pc; pi ++)
        {
        int id = motion.getPointerId (pi);
        // Pointer ids of 12 and above have no entries in the 12-entry per-pointer arrays, so they
        // are skipped.
        if (id >= 12)
          continue;

        x = motion.getX (pi);
        y = motion.getY (pi);

        // Outside the pad the stored position is left unchanged, so a locked slot keeps the last
        // note and level it had inside.
        if (x >= kx && x < kx + kw && y >= ky && y < ky + kh)
          {
          touchX [id] = x;
          touchY [id] = y;

          // Only slots still held by this pointer follow it. Released slots keep the note they had
          // when lifted.
          for (int j = 0; j < 18; j ++)
            if (pad_touch_state [j] && pad_touch_lock [j] && touchButtonID [j] == id)
              {
              // Example: a finger at the pad's vertical middle gives (0.5 - 0.5) * 7 + 4 = 4. At
              // the very top it gives 7.5, clamped to 7.
              touchLevel [j] = (0.5f - (touchY [id] - ky) / kh) * noteLevelRange + octaveLevel;
              if (touchLevel [j] < 1f) touchLevel [j] = 1f;
              if (touchLevel [j] > 7f) touchLevel [j] = 7f;
              if (lockToOctave)
                touchLevel [j] = Math.round (touchLevel [j]);
              // A and B are the two whole levels either side of touchLevel, moved to 0..6 to match
              // the 7-wide middle dimension of sampleTable and loopCycles. On a whole level,
              // including every level when lockToOctave is set, A equals B. Example: 5.75 gives A
              // 4 and B 5.
              touchLevelA [j] = (int) (Math.floor (touchLevel [j]) - 1.0);
              touchLevelB [j] = (int) (Math.ceil (touchLevel [j]) - 1.0);
              if (touchLevelA [j] < 0) touchLevelA [j] = 0;
              if (touchLevelA [j] > 6) touchLevelA [j] = 6;
              if (touchLevelB [j] < 0) touchLevelB [j] = 0;
              if (touchLevelB [j] > 6) touchLevelB [j] = 6;

              // The pad is split into noteCount + 2 columns. Rounding and subtracting 1 gives
              // notes 0..noteCount. Example with noteCount 12 and z 0.5: round(7) - 1 = 6. At the
              // left edge the result is -1, clamped to 0. Near the right edge it is 13, clamped to
              // 12.
              z = (touchX [id] - kx) / kw;
              touch_note [j] = Math.round ((noteCount + 2f) * z) - 1;
              if (touch_note [j] < 0) touch_note [j] = 0;
              if (touch_note [j] > noteCount) touch_note [j] = noteCount;
              touch_playing [j] = touch_note [j];
              }
          }
        }

    // The switch below handles only the pointer that caused this event. Moves of every pointer
    // were already handled by the loop above.
    int action = motion.getActionMasked ();
    int index = motion.getActionIndex ();
    int i = motion.getPointerId (index);

    if (i >= 12)
      return true;

    switch (action)
      {
      case MotionEvent.ACTION_DOWN:
        x = motion.getX (index);
        y = motion.getY (index);

        if (inOptions)
          {
          // Bands of header heights split the options screen: instruments below 3, slider below 5,
          // ratio toggles below 7, snap below 9, and the OK button below that.
          if (y < 3f * headerHeight)
            {
            // Each instrument hit box runs from two separations left to five separations right of
            // its x position, and two separations above and below the row.
            if (x > firstInstrument - iconSeparation * 2f && x < 5f * iconSeparation + firstInstrument)
              if (y > instrumentRowY - iconSeparation * 2f && y < iconSeparation * 2f + instrumentRowY)
                pendingInstrument = 0;

            if (x > secondInstrument - iconSeparation * 2f && x < 5f * iconSeparation + secondInstrument)
              if (y > instrumentRowY - iconSeparation * 2f && y < iconSeparation * 2f + instrumentRowY)
                pendingInstrument = 1;

            if (x > thirdInstrument - iconSeparation * 2f && x < 5f * iconSeparation + thirdInstrument)
              if (y > instrumentRowY - iconSeparation * 2f && y < iconSeparation * 2f + instrumentRowY)
                pendingInstrument = 2;

            if (x > fourthInstrument - iconSeparation * 2f && x < 5f * iconSeparation + fourthInstrument)
              if (y > instrumentRowY - iconSeparation * 2f && y < iconSeparation * 2f + instrumentRowY)
                pendingInstrument = 3;
            }
          else if (y < 5f * headerHeight)
            {
            if (x > sliderStart - iconSeparation * 2f && x < iconSeparation * 2f + sliderEnd)
              if (y > sliderRowY - iconSeparation * 2f && y < iconSeparation * 2f + sliderRowY)
                {
                sliderDragging = true;

                // Linear map from the slider track to 2..53, clamped at both ends and rounded.
                // Example: a touch halfway along gives 27.5, which rounds to 28.
                float value = (x - sliderStart) / (sliderEnd - sliderStart) * 51f + 2f;
                if (value < 2f) value = 2f;
                pendingNoteCount = Math.round (value > 53f ? 53f : value);
                }
            }
          else if (y < headerHeight * 7f)
            {
            // Each ratio hit box runs from 2 box sizes left to 6 box sizes right of its x
            // position, and 3.5 box sizes above and below the row. XOR with true flips the pending
            // flag on each tap.
            if (x > nr2_3X - ratioBoxSize * 2f && x < ratioBoxSize * 6f + nr2_3X)
              if (y > ratioRowY - ratioBoxSize * 3.5 && y < ratioBoxSize * 3.5 + ratioRowY)
                pending_nr23 ^= true;

            if (x > nr3_4X - ratioBoxSize * 2f && x < ratioBoxSize * 6f + nr3_4X)
              if (y > ratioRowY - ratioBoxSize * 3.5 && y < ratioBoxSize * 3.5 + ratioRowY)
                pending_nr34 ^= true;

            if (x > nr3_5X - ratioBoxSize * 2f && x < ratioBoxSize * 6f + nr3_5X)
              if (y > ratioRowY - ratioBoxSize * 3.5 && y < ratioBoxSize * 3.5 + ratioRowY)
                pending_nr35 ^= true;

            if (x > nr4_5X - ratioBoxSize * 2f && x < ratioBoxSize * 6f + nr4_5X)
              if (y > ratioRowY - ratioBoxSize * 3.5 && y < ratioBoxSize * 3.5 + ratioRowY)
                pending_nr45 ^= true;

            if (x > nr5_6X - ratioBoxSize * 2f && x < ratioBoxSize * 6f + nr5_6X)
              if (y > ratioRowY - ratioBoxSize * 3.5 && y < ratioBoxSize * 3.5 + ratioRowY)
                pending_nr56 ^= true;

            if (x > nr8_9X - ratioBoxSize * 2f && x < ratioBoxSize * 6f + nr8_9X)
              if (y > ratioRowY - ratioBoxSize * 3.5 && y < ratioBoxSize * 3.5 + ratioRowY)
                pending_nr89 ^= true;

            if (x > nr5_7X - ratioBoxSize * 2f && x < ratioBoxSize * 6f + nr5_7X)
              if (y > ratioRowY - ratioBoxSize * 3.5 && y < ratioBoxSize * 3.5 + ratioRowY)
                pending_nr57 ^= true;

            if (x > nr6_7X - 2f * ratioBoxSize && x < 6f * ratioBoxSize + nr6_7X)
              if (y > ratioRowY - ratioBoxSize * 3.5 && y < ratioBoxSize * 3.5 + ratioRowY)
                pending_nr67 ^= true;
            }
          else if (y < headerHeight * 9f)
            {
            if (x > snapOnX - iconSeparation * 2f && x < iconSeparation * 2f + snapOnX)
              if (y > snapRowY - iconSeparation * 2f && y < iconSeparation * 2f + snapRowY)
                pendingLockToOctave = true;

            if (x > snapOffX - iconSeparation * 2f && x < iconSeparation * 2f + snapOffX)
              if (y > snapRowY - iconSeparation * 2f && y < iconSeparation * 2f + snapRowY)
                pendingLockToOctave = false;
            }
          else
            {
            // Unlike the other option hit tests, both edges here are inclusive.
            if (x >= okButtonX - okButtonHalfWidth && x <= okButtonX + okButtonHalfWidth)
              if (y >= okButtonY && y <= okButtonY + okButtonHeight)
                applySettings ();
            }
          }
        else
          {
          // A press inside the pad takes the first free slot of 18. If every slot is taken, only
          // master_touches changes and no sound slot is started.
          if (x >= kx && x < kx + kw && y >= ky && y < ky + kh)
            {
            master_touches [i] = true;

            for (int ii = 0; ii < 18; ii ++)
              {
              if (!pad_touch_state [ii])
                {
                firstTouchSlot = ii;
                firstTouchHeld = true;

                pad_touch_lock [ii] = true;
                touchButtonID [ii] = i;
                // touchX and touchY for this pointer were filled in by the tracking loop above
                // during this same event, so they already hold the press position.
                touchLevel [ii] = (0.5f - (touchY [i] - ky) / kh) * noteLevelRange + octaveLevel;
                if (touchLevel [ii] < 1f) touchLevel [ii] = 1f;
                if (touchLevel [ii] > 7f) touchLevel [ii] = 7f;
                if (lockToOctave)
                  touchLevel [ii] = Math.round (touchLevel [ii]);
                touchLevelA [ii] = (int) (Math.floor (touchLevel [ii]) - 1.0);
                touchLevelB [ii] = (int) (Math.ceil (touchLevel [ii]) - 1.0);
                if (touchLevelA [ii] < 0) touchLevelA [ii] = 0;
                if (touchLevelA [ii] > 6) touchLevelA [ii] = 6;
                if (touchLevelB [ii] < 0) touchLevelB [ii] = 0;
                if (touchLevelB [ii] > 6) touchLevelB [ii] = 6;
                // Previous values start equal to the current ones, so a new slot begins without
                // any change in level.
                touchLevelPrevA [ii] = touchLevelA [ii];
                touchLevelPrevB [ii] = touchLevelB [ii];
                touchLevelPrev [ii] = touchLevel [ii];

                z = (touchX [i] - kx) / kw;
                touch_note [ii] = Math.round ((noteCount + 2f) * z) - 1;
                if (touch_note [ii] < 0) touch_note [ii] = 0;
                if (touch_note [ii] > noteCount) touch_note [ii] = noteCount;
                touchLastNote [ii] = touch_note [ii];
                touch_playing [ii] = touch_note [ii];

                for (int j = 0; j < 50; j++)
                  sparkActive [ii] [j] = false;
                sparkIndex [ii] = 0;

                touchPressTime [ii] = System.currentTimeMillis();
                touchReleaseAmplitude [ii] = 0f;
                touchAmplitude [ii] = 0f;
                touchLastAmplitude [ii] = 0f;
                // Read through the clamped note index, as in the pointer-down case.
                touchLoopLength [ii] = loopLength [touch_playing [ii]];
                touchSamplePosition [ii] = 0;

                // Share the state of a touch already playing the same note
                for (int j = 0; j < 18; j++)
                  if (j != ii && pad_touch_state [j] && touch_note [j] == touch_note [ii])
                    {
                    touchSamplePosition [ii] = touchSamplePosition [j];
                    break;
                    }

                // The slot is marked as taken only after all of its fields are filled.
                pad_touch_state [ii] = true;
                break;
                }
              }
            // A press on the pad returns here and never reaches the header button checks.
            return true;
            }

          // Options button
          if (x >= 0f && x < headerButtonWidth && y >= 0f && y < headerHeight && !rebuildPending)
            {
            pendingLockToOctave = lockToOctave;
            pending_nr23 = nr2_3;
            pending_nr34 = nr3_4;
            pending_nr35 = nr3_5;
            pending_nr45 = nr4_5;
            pending_nr56 = nr5_6;
            pending_nr89 = nr8_9;
            pending_nr57 = nr5_7;
            pending_nr67 = nr6_7;
            pendingNoteCount = noteCount;
            pendingInstrument = instrument;
            sliderDragging = false;
            inOptions = true;
            }

          // Info button
          if (y >= infoY && y < infoY + infoHeight)
            if (x >= infoX && x < infoX + infoWidth && !infoDialog)
              {
              infoDialog = true;
              infoTime = System.currentTimeMillis();
              showInfo ();
              }
          }
        break;

      case MotionEvent.ACTION_UP:
        // Lifting the last finger in options mode can commit a final slider value but never
        // toggles anything.
        if (inOptions)
          {
          x = motion.getX (index);
          y = motion.getY (index);
          // On lift and drag the slider accepts a taller band (three separations rather than two).
          // A drag leaving that band ends sliding without changing the value, and so does a lift
          // when the slider was never grabbed.
          if (sliderDragging && y > sliderRowY - iconSeparation * 3f && y < iconSeparation * 3f + sliderRowY)
            {
            float value = (x - sliderStart) / (sliderEnd - sliderStart) * 51f + 2f;
            if (value < 2f) value = 2f;
            pendingNoteCount = Math.round (value > 53f ? 53f : value);
            }
          sliderDragging = false;
          }
        else
          {
          // Release only clears the lock and stamps touchReleaseTime. pad_touch_state stays set, so
          // this slot is not handed to a new touch until that flag is cleared. ACTION_CANCEL below
          // clears it at once instead.
          master_touches [i] = false;
          // Only the first matching slot is released, because each pointer takes at most one slot
          // per press.
          for (int j = 0; j < 18; j++)
            if (pad_touch_state [j] && pad_touch_lock [j] && touchButtonID [j] == i)
              {
              // Only the slot that started the gesture with ACTION_DOWN is ever in
              // firstTouchSlot. Secondary pointers never set it.
              if (firstTouchSlot == j)
                {
                firstTouchSlot = 0;
                firstTouchHeld = false;
                }
              pad_touch_lock [j] = false;
              touchReleaseTime [j] = System.currentTimeMillis();
              break;
              }
          }
        break;

      case MotionEvent.ACTION_MOVE:
        // For a move event the action index is 0, so the slider follows the first pointer in the
        // event.
        if (inOptions && sliderDragging)
          {
          x = motion.getX (index);
          y = motion.getY (index);
          if (y > sliderRowY - iconSeparation * 3f && y < iconSeparation * 3f + sliderRowY)
            {
            float value = (x - sliderStart) / (sliderEnd - sliderStart) * 51f + 2f;
            if (value < 2f) value = 2f;
            pendingNoteCount = Math.round (value > 53f ? 53f : value);
            }
          else
            sliderDragging = false;
          }
        break;

      // In options mode a cancel only ends slider dragging, leaving all pending choices as they
      // are.
      case MotionEvent.ACTION_CANCEL:
        if (inOptions)
          sliderDragging = false;
        else
          {
          master_touches [i] = false;
          // A cancel ends the whole gesture, so the slot of every finger still down is freed.
          for (int j = 0; j < 18; j++)
            if (pad_touch_state [j] && pad_touch_lock [j])
              {
              // Clears the pointer flag of each slot's own pointer, not just the one reported in
              // this event.
              master_touches [touchButtonID [j]] = false;
              if (firstTouchSlot == j)
                {
                firstTouchSlot = 0;
                firstTouchHeld = false;
                }
              touchReleaseTime [j] = System.currentTimeMillis();
              pad_touch_state [j] = false;
              }
          }
        break;

      // Same slot setup as ACTION_DOWN, except that firstTouchSlot is left alone and touches
      // outside the pad or in options mode are ignored.
      case MotionEvent.ACTION_POINTER_DOWN:
        x = motion.getX (index);
        y = motion.getY (index);

        if (!inOptions && x >= kx && x < kx + kw && y >= ky && y < ky + kh)
          {
          master_touches [i] = true;

          for (int ii = 0; ii < 18; ii ++)
            {
            if (!pad_touch_state [ii])
              {
              pad_touch_lock [ii] = true;
              touchButtonID [ii] = i;
              touchLevel [ii] = (0.5f - (touchY [i] - ky) / kh) * noteLevelRange + octaveLevel;
              if (touchLevel [ii] < 1f) touchLevel [ii] = 1f;
              if (touchLevel [ii] > 7f) touchLevel [ii] = 7f;
              if (lockToOctave)
                touchLevel [ii] = Math.round (touchLevel [ii]);
              touchLevelA [ii] = (int) (Math.floor (touchLevel [ii]) - 1.0);
              touchLevelB [ii] = (int) (Math.ceil (touchLevel [ii]) - 1.0);
              if (touchLevelA [ii] < 0) touchLevelA [ii] = 0;
              if (touchLevelA [ii] > 6) touchLevelA [ii] = 6;
              if (touchLevelB [ii] < 0) touchLevelB [ii] = 0;
              if (touchLevelB [ii] > 6) touchLevelB [ii] = 6;
              touchLevelPrevA [ii] = touchLevelA [ii];
              touchLevelPrevB [ii] = touchLevelB [ii];
              touchLevelPrev [ii] = touchLevel [ii];

              z = (touchX [i] - kx) / kw;
              touch_note [ii] = Math.round ((noteCount + 2f) * z) - 1;
              if (touch_note [ii] < 0) touch_note [ii] = 0;
              if (touch_note [ii] > noteCount) touch_note [ii] = noteCount;
              touchLastNote [ii] = touch_note [ii];
              touch_playing [ii] = touch_note [ii];

              for (int j = 0; j < 50; j++)
                sparkActive [ii] [j] = false;
              sparkIndex [ii] = 0;

              touchPressTime [ii] = System.currentTimeMillis();
              touchReleaseAmplitude [ii] = 0f;
              touchAmplitude [ii] = 0f;
              touchLastAmplitude [ii] = 0f;
              // Indexing is in range because touch_playing is clamped to 0..noteCount and the
              // slider caps noteCount at 53, the last index of the 54-entry loopLength.
              touchLoopLength [ii] = loopLength [touch_playing [ii]];
              touchSamplePosition [ii] = 0;

              // Share the state of a touch already playing the same note
              for (int j = 0; j < 18; j++)
                if (j != ii && pad_touch_state [j] && touch_note [j] == touch_note [ii])
                  {
                  touchSamplePosition [ii] = touchSamplePosition [j];
                  break;
                  }

              pad_touch_state [ii] = true;
              break;
              }
            }
          }
        break;

      // In options mode any second finger lifting ends slider dragging, even if the dragging
      // finger is still down.
      case MotionEvent.ACTION_POINTER_UP:
        if (inOptions)
          sliderDragging = false;
        else
          {
          master_touches [i] = false;
          for (int j = 0; j < 18; j++)
            if (pad_touch_state [j] && pad_touch_lock [j] && touchButtonID [j] == i)
              {
              if (firstTouchSlot == j)
                {
                firstTouchSlot = 0;
                firstTouchHeld = false;
                }
              pad_touch_lock [j] = false;
              touchReleaseTime [j] = System.currentTimeMillis();
              break;
              }
          }
        break;
      }

    return true;
    }
}
