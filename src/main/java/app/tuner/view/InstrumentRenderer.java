/*
 * Renders one complete frame per pass of a loop, locking the surface canvas, painting from fields
 * of the shared activity and posting the result. Each frame paints in a fixed order. First come
 * the level grid, note columns and moving streaks, then the level labels, spark trails for held
 * notes and ratio markers for the first held note. After those come the border, icons, column
 * numbers and note names, then an optional table-building progress bar, and last the options
 * overlay. Later steps paint over earlier ones. Streak and spark motion is scaled by the
 * milliseconds since the previous frame began, and that start time is written back only when a
 * frame is posted.
 */
package app.tuner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralvalor.musicpad.MainActivity;

/**
 * Draws the pad onto this SurfaceView from a loop run on its own thread. Geometry, paints
 * and animation state all live on MainActivity. This class both reads that state and advances it,
 * so spark and streak motion depends on frame timing.
 */
public final class InstrumentRenderer
extends SurfaceView implements Runnable {
	/**
	 * Fetched once in the constructor. Each pass of run checks its surface, locks its canvas and
	 * posts through it.
	 */
	public final SurfaceHolder holder;
	public Thread renderThread;
	/**
	 * Checked at the top of each loop pass, so clearing it ends run only after any frame in
	 * progress is posted. It starts false, so run returns at once unless it is set before the
	 * thread runs.
	 */
	public boolean running;
	public final MainActivity activity;

	/**
	 * Only keeps the activity whose fields supply every coordinate, paint, bitmap and flag a frame
	 * uses. No drawing or thread setup happens here.
	 */
	public InstrumentRenderer(MainActivity main, Context context) {
		super(context);
		holder = getHolder();
		renderThread = null;
		running = false;
		this.activity = main;
	}

	@Override
	public final void run() {
		MainActivity activity = this.activity;
		// A pass draws nothing when the surface is invalid or its canvas can't be locked. The loop
		// then tests running again.
		while (running) {
			if (holder.getSurface().isValid()) {
				// previousFrameStart is set to each frame's start at the end of that frame, so
				// sinceLast is the time since the last frame began.
				long now = System.currentTimeMillis();
				activity.lastTime = now;
				float sinceLast = now - activity.previousFrameStart;
				// Throttle the frame rate when the previous frame was drawn very recently
				if (sinceLast < 20.0f)
					try {
						// Example: if the previous frame began 8 ms ago, 8 < 20, so the thread
						// sleeps about 10 ms and elapsed comes out near 18. A gap of 20 ms or more
						// skips the sleep entirely.
						Thread.sleep(10);
					} catch (InterruptedException e) {
						// An interrupt only prints a stack trace. The frame is still drawn, with a
						// shorter elapsed.
						e.printStackTrace();
					}
				// Time is read again after the possible sleep, so elapsed includes the sleep. This
				// value is what gets stored as previousFrameStart when the frame is posted, and
				// every streak and spark movement in this frame is multiplied by elapsed.
				long frameTime = System.currentTimeMillis();
				activity.lastTime = frameTime;
				float elapsed = frameTime - activity.previousFrameStart;
				// SurfaceHolder.lockCanvas returns null when the surface can't be locked. In that
				// case nothing is drawn, posted or timed, and the next frame's elapsed also spans
				// this skipped pass.
				activity.canvas = holder.lockCanvas();
				Canvas frame = activity.canvas;
				if (frame != null) {
					// Canvas height is used below only to scale spark radii.
					float height = activity.canvas.getHeight();
					// The canvas is cleared to black first, so every layer below is redrawn from
					// state each frame and nothing carries over on screen.
					activity.canvas.drawRGB(0, 0, 0);
					// noteCount is read once, so the columns, streak spawns, marker wrap and
					// labels of this frame all use the same value.
					int notes = activity.noteCount;
					// The center line marks the level equal to octaveLevel. It is drawn twice:
					// once full width, then inset 1 px at each end in a second paint over the
					// first.
					float centerY = activity.ky + activity.kh * 0.5F;
					activity.canvas.drawLine(activity.kx, centerY, activity.kx + activity.kw, centerY, activity.purpleLinePaint);
					activity.canvas.drawLine(activity.kx + 1.0F, centerY, activity.kx + activity.kw - 1.0F, centerY, activity.violetLinePaint);
					// Grid lines sit one level step above and below center while the step is under
					// half of noteLevelRange. Example: range 6 and kh 600 give steps 1 and 2 at
					// ky+200, ky+400, ky+100 and ky+500. Step 3 stops the loop because 3 < 3 is
					// false.
					float gridLevel = 1.0F;
					while (gridLevel < 0.5F * activity.noteLevelRange) {
						activity.canvas.drawLine(activity.kx, activity.ky + (0.5F - gridLevel / activity.noteLevelRange) * activity.kh, activity.kx + activity.kw, activity.ky + (0.5F - gridLevel / activity.noteLevelRange) * activity.kh, activity.lavenderLinePaint);
						activity.canvas.drawLine(activity.kx + 1.0F, activity.ky + (0.5F - gridLevel / activity.noteLevelRange) * activity.kh, activity.kx + activity.kw - 1.0F, activity.ky + (0.5F - gridLevel / activity.noteLevelRange) * activity.kh, activity.lavenderThinPaint);
						activity.canvas.drawLine(activity.kx, activity.ky + (0.5F + gridLevel / activity.noteLevelRange) * activity.kh, activity.kx + activity.kw, activity.ky + (0.5F + gridLevel / activity.noteLevelRange) * activity.kh, activity.lavenderLinePaint);
						activity.canvas.drawLine(activity.kx + 1.0F, activity.ky + (0.5F + gridLevel / activity.noteLevelRange) * activity.kh, activity.kx + activity.kw - 1.0F, activity.ky + (0.5F + gridLevel / activity.noteLevelRange) * activity.kh, activity.lavenderThinPaint);
						gridLevel += 1.0F;
					}
					// The two bitmaps frame the board. The top one starts headerHeight/8 above ky,
					// and the bottom one starts 3/8 headerHeight above the board's bottom edge
					// ky+kh.
					activity.canvas.drawBitmap(activity.barImage, activity.kx, activity.ky - activity.headerHeight / 8.0F, null);
					activity.canvas.drawBitmap(activity.bar2Image, activity.kx, activity.ky + activity.kh - 3.0F * activity.headerHeight / 8.0F, null);
					int column = 0;
					int columns;
					for (columns = notes + 1; column < columns; column++) {
						// The notes + 1 columns are spaced kw / (notes + 2), starting one
						// space in from kx, which leaves a margin on each side. Example:
						// notes 12 and kw 700 give a spacing of 50, with columns from
						// kx + 50 to kx + 650.
						float columnX = activity.kx + activity.kw / (2.0F + notes) * (1.0F + column);
						// Column lines stop headerHeight/4 short of the board's top and bottom.
						// The white pass is 1 px shorter at each end, so the grey shows only at
						// the tips.
						activity.canvas.drawLine(columnX, activity.ky + activity.headerHeight / 4.0F, columnX, activity.ky + activity.kh - activity.headerHeight / 4.0F, activity.greyLinePaint);
						activity.canvas.drawLine(columnX, activity.ky + activity.headerHeight / 4.0F + 1.0F, columnX, activity.ky + activity.kh - activity.headerHeight / 4.0F - 1.0F, activity.whiteLinePaint);
					}

					// Background streaks that run up or down the note columns
					int streak = 0;
					// There are 25 streak slots, so the streak arrays need at least 25
					// entries. streakY is the streak's top, streakSpeed is in px per ms,
					// and streakDown true moves it down.
					for (int streakCount = 25; streak < streakCount; streak++)
						if (activity.streakActive[streak]) {
							// The segment runs 7 px down from streakY. It is drawn before it
							// moves, so the frame shows the position reached on the previous step.
							activity.canvas.drawLine(activity.streakX[streak], activity.streakY[streak], activity.streakX[streak], 7.0F + activity.streakY[streak], activity.creamLinePaint);
							if (activity.streakDown[streak]) {
								// Movement is speed times elapsed. Example: a speed of 0.2 px/ms
								// and elapsed 20 ms move the streak 4 px.
								activity.streakY[streak] = activity.streakY[streak] + elapsed * activity.streakSpeed[streak];
								// The lower limit is 7 px above the column line's lower end, so
								// the segment's bottom has just reached that end when it is
								// switched off. The upper limit is 2 px below the column's top
								// end.
								if (activity.streakY[streak] >= activity.ky + activity.kh - 7.0F - activity.headerHeight / 4.0F)
									activity.streakActive[streak] = false;
							} else {
								activity.streakY[streak] = activity.streakY[streak] - elapsed * activity.streakSpeed[streak];
								if (activity.streakY[streak] <= 2.0F + activity.ky + activity.headerHeight / 4.0F)
									activity.streakActive[streak] = false;
							}
						} else if (activity.rand.nextInt(20) == 0) {
							// An idle slot starts a streak with a 1 in 20 chance per frame.
							// nextInt(1 + notes) gives 0..notes, which matches the notes + 1
							// column lines. The speed is uniform in [streakMinSpeed, streakMaxSpeed).
							activity.streakX[streak] = activity.kx + activity.kw / (2.0F + notes) * (1.0F + activity.rand.nextInt(1 + notes));
							// Example: streakMinSpeed 0.1, streakMaxSpeed 0.3 and nextFloat 0.5
							// give 0.2 px/ms.
							activity.streakSpeed[streak] = activity.streakMinSpeed + (activity.streakMaxSpeed - activity.streakMinSpeed) * activity.rand.nextFloat();
							if (activity.rand.nextInt(2) == 0) {
								activity.streakDown[streak] = true;
								// A downward streak starts at the upper limit and an upward one at
								// the lower limit, so each crosses the full column before its
								// limit check switches it off.
								activity.streakY[streak] = 2.0F + activity.ky + activity.headerHeight / 4.0F;
							} else {
								activity.streakDown[streak] = false;
								activity.streakY[streak] = activity.ky + activity.kh - 7.0F - activity.headerHeight / 4.0F;
							}
							// A streak started here is first drawn on the next frame, because
							// drawing happens only in the active branch.
							activity.streakActive[streak] = true;
						}
					// Left labels sit 0.3 cellSize from the screen's left edge, and right labels
					// sit 0.2 cellSize past the board's right edge.
					float leftLabelX = activity.cellSize * 0.3F;
					float rightLabelX = activity.kx + activity.kw + activity.cellSize * 0.2F;
					float labelLevel = 1.0F;
					// This uses the same stop rule as the grid loop, so there is one "+n" and one
					// "-n" label per grid line. Example: range 6 draws +1, +2, -1 and -2.
					while (labelLevel < 0.5F * activity.noteLevelRange) {
						// Adding labelTextSize × 0.3 lowers the baseline so the label sits roughly
						// centered on its grid line. Each label is drawn 1 px down and right in
						// the shadow paint first, then in color on top.
						float upperTextY = activity.ky + activity.labelTextSize * 0.3F + (0.5F - labelLevel / activity.noteLevelRange) * activity.kh;
						activity.canvas.drawText("+" + String.valueOf((int)labelLevel), leftLabelX + 1.0F, upperTextY + 1.0F, activity.orangeTextShadow);
						activity.canvas.drawText("+" + String.valueOf((int)labelLevel), leftLabelX, upperTextY, activity.blueTextPaint);
						activity.canvas.drawText("+" + String.valueOf((int)labelLevel), rightLabelX + 1.0F, upperTextY + 1.0F, activity.orangeTextShadow);
						activity.canvas.drawText("+" + String.valueOf((int)labelLevel), rightLabelX, upperTextY, activity.blueTextPaint);
						float lowerTextY = activity.ky + activity.labelTextSize * 0.3F + (0.5F + labelLevel / activity.noteLevelRange) * activity.kh;
						activity.canvas.drawText("-" + String.valueOf((int)labelLevel), leftLabelX + 1.0F, lowerTextY + 1.0F, activity.orangeTextShadow);
						activity.canvas.drawText("-" + String.valueOf((int)labelLevel), leftLabelX, lowerTextY, activity.blueTextPaint);
						activity.canvas.drawText("-" + String.valueOf((int)labelLevel), rightLabelX + 1.0F, lowerTextY + 1.0F, activity.orangeTextShadow);
						activity.canvas.drawText("-" + String.valueOf((int)labelLevel), rightLabelX, lowerTextY, activity.blueTextPaint);
						labelLevel += 1.0F;
					}

					// Spark trails behind active notes, kept in a ring buffer of 50 entries per note
					for (int note = 0; note < 18; ++note) {
						// A slot that isn't set is skipped completely. Its trail is neither
						// advanced nor drawn, and its write index stays where it was.
						if (activity.pad_touch_state[note]) {
							// This uses the same mapping as the grid: x steps by cellSize per
							// semitone, and y comes from the note's level relative to octaveLevel.
							// A note whose level equals octaveLevel lands on the center line.
							float noteX = activity.kx + (1.0F + activity.touch_note[note]) * activity.cellSize;
							float noteY = activity.ky
									+ (0.5F - (activity.touchLevel[note] - activity.octaveLevel) / activity.noteLevelRange)
											* activity.kh;
							// While the note is held, the slot at the write index gets a new spark
							// at the note's position. Its horizontal rate is in [-0.08, 0.08) and
							// its vertical rate in [-0.1, 0.1) per ms. Once the note is released,
							// each frame clears one slot instead, so the trail empties over 50
							// frames as long as pad_touch_state stays set.
							if (activity.pad_touch_lock[note]) {
								activity.sparkX[note][activity.sparkIndex[note]] = noteX;
								activity.sparkY[note][activity.sparkIndex[note]] = noteY;
								activity.sparkSpeedX[note][activity.sparkIndex[note]] =
										-0.08F + 0.16F * activity.rand.nextFloat();
								activity.sparkSpeedY[note][activity.sparkIndex[note]] =
										-0.1F + 0.2F * activity.rand.nextFloat();
								activity.sparkActive[note][activity.sparkIndex[note]] = true;
							} else
								activity.sparkActive[note][activity.sparkIndex[note]] = false;

							// The loop runs over all 50 slots in age order, so later, newer slots
							// are drawn on top of older ones.
							for (int trail = 0; trail < 50; ++trail) {
								// Visits slot (trail + sparkIndex) mod 50. This stays
								// within 0..49 only while sparkIndex is kept in 0..49 by
								// the reset below. Trail 0 is the slot written this frame, trail 1
								// is the oldest slot (written 49 frames ago), and trail 49 is the
								// slot from the previous frame.
								int slot =
										trail + activity.sparkIndex[note] >= 50
												? trail - 50 + activity.sparkIndex[note]
												: trail + activity.sparkIndex[note];
								// Slots that were never written or have been cleared are skipped
								// without being moved or drawn.
								if (activity.sparkActive[note][slot]) {
									// Both coordinates move by speed times elapsed. Example: a
									// speed of 0.05 px/ms over 20 ms is 1 px.
									activity.sparkX[note][slot] +=
											elapsed * activity.sparkSpeedX[note][slot];
									activity.sparkY[note][slot] +=
											elapsed * activity.sparkSpeedY[note][slot];
									// The downward pull adds 0.008 per frame and isn't scaled by
									// elapsed, so the curve of a trail depends on the frame rate.
									activity.sparkSpeedY[note][slot] += 0.008F;
									// Color scales with trail position, with alpha held at 240.
									// Example: trail 25 gives RGB (127, 110, 27), trail 0 gives
									// black, and trail 49 comes close to (249, 215, 53).
									activity.redLinePaint.setColor(
											Color.argb(
													240,
													(int)(255.0F * (trail / 50.0F)),
													(int)(220.0F * (trail / 50.0F)),
													(int)(55.0F * (trail / 50.0F))));
									// The radius grows with trail position. Example: a canvas
									// height of 1000 gives about 2.9 px at trail 0 and about 9.9
									// px at trail 49.
									activity.canvas.drawCircle(
											activity.sparkX[note][slot],
											activity.sparkY[note][slot],
											height
													* ((20.0F + trail) / 70.0F)
													* 0.01F,
											activity.redLinePaint);
								}
							}
							// The index advances after drawing. Next frame therefore writes the
							// slot visited this frame at trail 1, the oldest, so each slot is
							// overwritten or cleared every 50 frames.
							++activity.sparkIndex[note];
							if (activity.sparkIndex[note] >= 50) {
								activity.sparkIndex[note] = 0;
							}
						}
					}

					// Markers for the selected note ratios relative to the active note
					if (activity.firstTouchHeld) {
						// This is the same y a note at firstTouchSlot's level would get, so markers
						// line up with the active note's row. firstTouchSlot must index touchLevel and
						// touch_note whenever firstTouchHeld is set.
						float baseY = activity.ky
								+ (0.5F + (activity.octaveLevel - activity.touchLevel[activity.firstTouchSlot]) / activity.noteLevelRange)
										* activity.kh;
						// The three locals are reused by every ratio block below. Each block
						// assigns them afresh before using them.
						float keyPos;
						float dotX;
						float dotY;
						// Each ratio block repeats the same steps with its own ratio and paint.
						// The ratio a:b multiplies the note's frequency by b/a.
						if (activity.nr2_3) {
							// The frequency is 32.703203 × 2^(touch_note/notes), scaled by 3/2.
							// Example: touch_note 0 gives 32.703203 × 1.5 ≈ 49.05.
							keyPos = MainActivity.FreqToKey(
									activity,
									(float)(Math.pow(
											2.0,
											activity.touch_note[activity.firstTouchSlot]
													/ (float)notes)
											* 32.703203)
											/ 2.0F
											* 3.0F);
							// The FreqToKey result is placed with the same formula as noteX, so it
							// is treated as a key position in touch_note units.
							dotX = activity.kx + (1.0F + keyPos) * activity.cellSize;
							dotY = baseY;
							// A marker that would land within half a column of the right edge, or
							// beyond it, moves left by notes × cellSize and up by one level
							// (kh / noteLevelRange). Example: noteLevelRange 6 and kh
							// 600 move it up 100 px.
							if (dotX > activity.kx + activity.kw - 0.5F * activity.cellSize) {
								// Example: notes 12 and cellSize 50 shift the marker 600 px to the
								// left.
								dotX -= notes * activity.cellSize;
								dotY -= 1.0F / activity.noteLevelRange * activity.kh;
							}
							// A marker that ends up at or above the board's top edge ky, for
							// example after moving up a level, is not drawn.
							if (dotY > activity.ky)
								activity.canvas.drawCircle(dotX, dotY, activity.cellSize * 0.2F, activity.redLabelPaint);
						}
						if (activity.nr3_4) {
							// Same steps with a factor of 4/3. Example: touch_note 0 gives about
							// 43.60.
							keyPos = MainActivity.FreqToKey(
									activity,
									(float)(Math.pow(
											2.0,
											activity.touch_note[activity.firstTouchSlot]
													/ (float)notes)
											* 32.703203)
											/ 3.0F
											* 4.0F);
							dotX = activity.kx + (1.0F + keyPos) * activity.cellSize;
							dotY = baseY;
							if (dotX > activity.kx + activity.kw - 0.5F * activity.cellSize) {
								dotX -= notes * activity.cellSize;
								dotY -= 1.0F / activity.noteLevelRange * activity.kh;
							}
							if (dotY > activity.ky)
								activity.canvas.drawCircle(dotX, dotY, activity.cellSize * 0.2F, activity.orangeLabelPaint);
						}
						if (activity.nr3_5) {
							// Same steps with a factor of 5/3. Example: touch_note 0 gives about
							// 54.51.
							keyPos = MainActivity.FreqToKey(
									activity,
									(float)(Math.pow(
											2.0,
											activity.touch_note[activity.firstTouchSlot]
													/ (float)notes)
											* 32.703203)
											/ 3.0F
											* 5.0F);
							dotX = activity.kx + (1.0F + keyPos) * activity.cellSize;
							dotY = baseY;
							if (dotX > activity.kx + activity.kw - 0.5F * activity.cellSize) {
								dotX -= notes * activity.cellSize;
								dotY -= 1.0F / activity.noteLevelRange * activity.kh;
							}
							if (dotY > activity.ky)
								activity.canvas.drawCircle(dotX, dotY, activity.cellSize * 0.2F, activity.greenLabelPaint);
						}
						if (activity.nr4_5) {
							// Same steps with a factor of 5/4. Example: touch_note 0 gives about
							// 40.88.
							keyPos = MainActivity.FreqToKey(
									activity,
									(float)(Math.pow(
											2.0,
											activity.touch_note[activity.firstTouchSlot]
													/ (float)notes)
											* 32.703203)
											/ 4.0F
											* 5.0F);
							dotX = activity.kx + (1.0F + keyPos) * activity.cellSize;
							dotY = baseY;
							if (dotX > activity.kx + activity.kw - 0.5F * activity.cellSize) {
								dotX -= notes * activity.cellSize;
								dotY -= 1.0F / activity.noteLevelRange * activity.kh;
							}
							if (dotY > activity.ky)
								activity.canvas.drawCircle(dotX, dotY, activity.cellSize * 0.2F, activity.yellowLabelPaint);
						}
						if (activity.nr5_6) {
							// Same steps with a factor of 6/5. Example: touch_note 0 gives about
							// 39.24.
							keyPos = MainActivity.FreqToKey(
									activity,
									(float)(Math.pow(
											2.0,
											activity.touch_note[activity.firstTouchSlot]
													/ (float)notes)
											* 32.703203)
											/ 5.0F
											* 6.0F);
							dotX = activity.kx + (1.0F + keyPos) * activity.cellSize;
							dotY = baseY;
							if (dotX > activity.kx + activity.kw - 0.5F * activity.cellSize) {
								dotX -= notes * activity.cellSize;
								dotY -= 1.0F / activity.noteLevelRange * activity.kh;
							}
							if (dotY > activity.ky)
								activity.canvas.drawCircle(dotX, dotY, activity.cellSize * 0.2F, activity.lightBlueLabelPaint);
						}
						if (activity.nr5_7) {
							// Same steps with a factor of 7/5. Example: touch_note 0 gives about
							// 45.78.
							keyPos = MainActivity.FreqToKey(
									activity,
									(float)(Math.pow(
											2.0,
											activity.touch_note[activity.firstTouchSlot]
													/ (float)notes)
											* 32.703203)
											/ 5.0F
											* 7.0F);
							dotX = activity.kx + (1.0F + keyPos) * activity.cellSize;
							dotY = baseY;
							if (dotX > activity.kx + activity.kw - 0.5F * activity.cellSize) {
								dotX -= notes * activity.cellSize;
								dotY -= 1.0F / activity.noteLevelRange * activity.kh;
							}
							if (dotY > activity.ky)
								activity.canvas.drawCircle(dotX, dotY, activity.cellSize * 0.2F, activity.pinkLabelPaint);
						}
						if (activity.nr6_7) {
							// Same steps with a factor of 7/6. Example: touch_note 0 gives about
							// 38.15.
							keyPos = MainActivity.FreqToKey(
									activity,
									(float)(Math.pow(
											2.0,
											activity.touch_note[activity.firstTouchSlot]
													/ (float)notes)
											* 32.703203)
											/ 6.0F
											* 7.0F);
							dotX = activity.kx + (1.0F + keyPos) * activity.cellSize;
							dotY = baseY;
							if (dotX > activity.kx + activity.kw - 0.5F * activity.cellSize) {
								dotX -= notes * activity.cellSize;
								dotY -= 1.0F / activity.noteLevelRange * activity.kh;
							}
							if (dotY > activity.ky)
								activity.canvas.drawCircle(dotX, dotY, activity.cellSize * 0.2F, activity.tealLabelPaint);
						}
						if (activity.nr8_9) {
							// Same steps with a factor of 9/8. Example: touch_note 0 gives about
							// 36.79.
							keyPos = MainActivity.FreqToKey(
									activity,
									(float)(Math.pow(
											2.0,
											activity.touch_note[activity.firstTouchSlot]
													/ (float)notes)
											* 32.703203)
											/ 8.0F
											* 9.0F);
							dotX = activity.kx + (1.0F + keyPos) * activity.cellSize;
							dotY = baseY;
							if (dotX > activity.kx + activity.kw - 0.5F * activity.cellSize) {
								dotX -= notes * activity.cellSize;
								dotY -= 1.0F / activity.noteLevelRange * activity.kh;
							}
							if (dotY > activity.ky)
								activity.canvas.drawCircle(dotX, dotY, activity.cellSize * 0.2F, activity.blueLabelPaint);
						}
					}

					// Six nested rectangles, inset 0 to 5 px, frame the screen. The paints run
					// dark, dim, mid, light, mid, dim from the outside in.
					activity.canvas.drawRect(
							0.0F, 0.0F, activity.screenWidth - 1.0F, activity.screenHeight - 1.0F, activity.gridDarkPaint);
					activity.canvas.drawRect(
							1.0F, 1.0F,
							activity.screenWidth - 2.0F, activity.screenHeight - 2.0F, activity.gridDimPaint);
					activity.canvas.drawRect(
							2.0F, 2.0F,
							activity.screenWidth - 3.0F, activity.screenHeight - 3.0F, activity.gridMidPaint);
					activity.canvas.drawRect(
							3.0F, 3.0F,
							activity.screenWidth - 4.0F, activity.screenHeight - 4.0F, activity.gridLightPaint);
					activity.canvas.drawRect(
							4.0F, 4.0F,
							activity.screenWidth - 5.0F, activity.screenHeight - 5.0F, activity.gridMidPaint);
					activity.canvas.drawRect(
							5.0F, 5.0F,
							activity.screenWidth - 6.0F, activity.screenHeight - 6.0F, activity.gridDimPaint);
					// The options icon sits at (6, 6), just inside the six border rectangles.
					// While the options overlay is open, it is drawn through hueRotatePaint.
					if (!activity.inOptions) {
						activity.canvas.drawBitmap(
								activity.optionsImage, 6.0F, 6.0F, null);
					} else
						activity.canvas.drawBitmap(
								activity.optionsImage, 6.0F, 6.0F, activity.hueRotatePaint);
					// infoDialog highlights the info icon for 900 ms after infoTime. This loop
					// clears the flag once that time has passed, so the highlight ends without any
					// further input.
					if (!activity.infoDialog) {
						activity.canvas.drawBitmap(
								activity.infoImage, activity.infoX, activity.infoY, null);
					} else {
						activity.canvas.drawBitmap(
								activity.infoImage, activity.infoX, activity.infoY, activity.hueRotatePaint);
						// Example: 950 ms after infoTime, 950 > 900 clears the flag, and from the
						// next frame on the icon is drawn plainly.
						if (System.currentTimeMillis() - activity.infoTime > 900L)
							activity.infoDialog = false;
					}
					// Column numbers sit at 9.7 headerHeight, which is the same row the options
					// overlay later uses for its Done text.
					float numberY = activity.headerHeight * 9.7F;
					int tick = 0;
					columns = notes + 1;
					for (; tick < columns; tick++) {
						float tickX = activity.kx + activity.kw / (2.0F + notes) * (1.0F + tick);
						// Each tick rises 5 px from one text size above the number baseline, so it
						// sits above the digits.
						float tickY = numberY - activity.numberText.getTextSize();
						activity.canvas.drawLine(tickX, tickY, tickX, tickY - 5.0F, activity.numberText);
					}

					float labelX;
					// Columns are numbered 1..notes, and the last column is labeled 1 again. The
					// end columns use endNumberText. Centering always uses numberText's
					// width.
					if (notes < 25) {
						// Example: notes 12 gives 13 columns labeled 1 to 12 and then "1". Columns
						// 0 and 12 use endNumberText.
						int index = 0;
						String label;
						while (index < columns) {
							labelX = activity.kx + activity.kw / (2.0F + notes) * (1.0F + index);
							label = String.valueOf(1 + index);
							if (index == notes)
								label = "1";
							float halfWidth = activity.numberText.measureText(label) * 0.5F;
							if (index == notes || index == 0)
								activity.canvas.drawText(label, labelX - halfWidth, numberY, activity.endNumberText);
							else
								activity.canvas.drawText(label, labelX - halfWidth, numberY, activity.numberText);
							index++;
						}
					} else {
						// Too many notes to label every column, so only every second one is numbered
						for (int index = 0; index < columns; index += 2) {
							// Example: notes 30 labels indices 0, 2, …, 30 as 1, 3, …, 29 and then
							// "1".
							labelX = activity.kx + activity.kw / (2.0F + notes) * (1.0F + index);
							String label = String.valueOf(1 + index);
							if (index == notes)
								label = "1";
							float halfWidth = activity.numberText.measureText(label) * 0.5F;
							if (index == notes || index == 0)
								activity.canvas.drawText(label, labelX - halfWidth, numberY, activity.endNumberText);
							else
								activity.canvas.drawText(label, labelX - halfWidth, numberY, activity.numberText);
						}
					}

					tick = 0;
					// Note names sit at 0.7 headerHeight near the top of the screen, with their
					// ticks just below them.
					float nameY = activity.headerHeight * 0.7F;
					// The name tables are indexed 0..notes, so noteNames needs 13 entries,
					// chromaticNoteNames 20 and keyNoteNames 32. Each name gets a tick 5
					// to 10 px below its baseline.
					if (notes == 12)
						while (tick < columns) {
							// Names use the same column x as the grid lines. They are centered by
							// orangeText's width even when drawn in endNameText.
							labelX = activity.kx + activity.kw / (2.0F + notes) * (1.0F + tick);
							activity.canvas.drawLine(labelX, nameY + 5.0F, labelX, nameY + 10.0F, activity.numberText);
							// Example: with 12 notes, tick 0 and tick 12 both take their names
							// from noteNames and are drawn in endNameText.
							String name = MainActivity.noteNames[tick];
							float nameHalfWidth = activity.orangeText.measureText(name) * 0.5F;
							if (tick == notes || tick == 0)
								activity.canvas.drawText(name, labelX - nameHalfWidth, nameY, activity.endNameText);
							else
								activity.canvas.drawText(name, labelX - nameHalfWidth, nameY, activity.orangeText);
							tick++;
						}
					else if (notes == 19)
						while (tick < columns) {
							labelX = activity.kx + activity.kw / (2.0F + notes) * (1.0F + tick);
							activity.canvas.drawLine(labelX, nameY + 5.0F, labelX, nameY + 10.0F, activity.numberText);
							// A 19-note octave gives 20 columns, indexed into chromaticNoteNames.
							String name = MainActivity.chromaticNoteNames[tick];
							float nameHalfWidth = activity.orangeText.measureText(name) * 0.5F;
							if (tick == notes || tick == 0)
								activity.canvas.drawText(name, labelX - nameHalfWidth, nameY, activity.endNameText);
							else
								activity.canvas.drawText(name, labelX - nameHalfWidth, nameY, activity.orangeText);
							tick++;
						}
					else if (notes == 31)
						while (tick < columns) {
							labelX = activity.kx + activity.kw / (2.0F + notes) * (1.0F + tick);
							activity.canvas.drawLine(labelX, nameY + 5.0F, labelX, nameY + 10.0F, activity.numberText);
							// A 31-note octave gives 32 columns, indexed into keyNoteNames.
							String name = MainActivity.keyNoteNames[tick];
							float nameHalfWidth = activity.orangeText.measureText(name) * 0.5F;
							// Between the ends, names alternate colors. Odd ticks, where 1 + tick
							// is even, use mintText, and even ticks use orangeText. Example: tick
							// 1 is mint and tick 2 is orange.
							if (tick == notes || tick == 0)
								activity.canvas.drawText(name, labelX - nameHalfWidth, nameY, activity.endNameText);
							else if ((1 + tick) % 2 == 0)
								activity.canvas.drawText(name, labelX - nameHalfWidth, nameY, activity.mintText);
							else
								activity.canvas.drawText(name, labelX - nameHalfWidth, nameY, activity.orangeText);
							tick++;
						}
					else
						for (tick = 0; tick < columns; tick += notes) {
							// For any other note count, stepping by notes visits only tick 0 and
							// tick notes. Both are labeled "C" in endNumberText, and no name ticks
							// are drawn.
							labelX = activity.kx
									+ activity.kw / (2.0F + notes) * (1.0F + tick);
							float halfC = 0.5F * activity.numberText.measureText("C");
							if (tick == notes || tick == 0)
								activity.canvas.drawText("C", labelX - halfC, nameY, activity.endNumberText);
						}
					// While the tables are built, a band over the middle third of the board holds a
					// progress bar from 10% to 90% of the screen width, filled by tablesBuilt /
					// tablesToBuild. Example: screenWidthPx 1000 and a ratio of 0.25 fill from 100 to
					// 300. tablesToBuild must be non-zero.
					if (activity.tablesBuilding) {
						// The band covers the middle third of the board height, across the full
						// screenWidthPx.
						activity.canvas.drawRect(
								0.0F, activity.ky + activity.kh / 3.0F,
								activity.screenWidthPx,
								activity.ky + 2.0F * activity.kh / 3.0F, activity.panelPaint);
						// Example: kh 800 places the band from ky+266.7 to ky+533.3, the bar from
						// ky+380 to ky+420, and the caption baseline at ky+340.
						float barLeft = activity.screenWidthPx * 0.1F;
						float barRight = 0.9F * activity.screenWidthPx;
						activity.canvas.drawRect(
								barLeft, activity.ky + 19.0F * activity.kh / 40.0F, barRight,
								activity.ky + 21.0F * activity.kh / 40.0F, activity.darkPaint);
						// The yellow fill is drawn over the dark track, and the grey outline is
						// drawn last so it stays visible over both.
						activity.canvas.drawRect(
								barLeft, activity.ky + 19.0F * activity.kh / 40.0F, barLeft
										+ (barRight - barLeft) * (activity.tablesBuilt / activity.tablesToBuild),
								activity.ky + 21.0F * activity.kh / 40.0F, activity.yellowPaint);
						activity.canvas.drawRect(
								barLeft, activity.ky + 19.0F * activity.kh / 40.0F,
								0.9F * activity.screenWidthPx,
								activity.ky + 21.0F * activity.kh / 40.0F, activity.greyOutlinePaint);
						// The caption's shadow sits 1 px right and 2 px down from the orange text.
						activity.canvas.drawText("Tuning Instrument...", barLeft + 1.0F, 2.0F + (activity.ky + 17.0F * activity.kh / 40.0F), activity.blackTextPaint);
						activity.canvas.drawText("Tuning Instrument...", barLeft, activity.ky + 17.0F * activity.kh / 40.0F, activity.orangeTextPaint);
					}
					// The overlay is drawn last so it covers the whole board. Its controls read
					// the pending* values, not the live ones the board uses (for example
					// pending_nr23 rather than nr2_3).
					if (activity.inOptions) {
						// The overlay is drawn over the board, icons and progress bar, so
						// everything drawn earlier shows through only as overlayPaint allows.
						activity.canvas.drawRect(
								0.0F, 0.0F, activity.screenWidthPx, activity.screenHeight - 1.0F, activity.overlayPaint);
						// Section headings share the board's left edge and sit 2 headerHeight
						// apart, at 1.6, 3.6, 5.6 and 7.6. Each has a 1 px shadow.
						float textX = activity.kx;
						float instrumentY = activity.headerHeight * 1.6F;
						activity.canvas.drawText("Instrument", textX + 1.0F, instrumentY + 1.0F, activity.blackText);
						activity.canvas.drawText("Instrument", textX, instrumentY, activity.whiteText);
						float notesY = activity.headerHeight * 3.6F;
						activity.canvas.drawText("Notes per Octave", textX + 1.0F, notesY + 1.0F, activity.blackText);
						activity.canvas.drawText("Notes per Octave", textX, notesY, activity.whiteText);
						float ratiosY = activity.headerHeight * 5.6F;
						activity.canvas.drawText("Show Note Ratios:", textX + 1.0F, ratiosY + 1.0F, activity.blackText);
						activity.canvas.drawText("Show Note Ratios:", textX, ratiosY, activity.whiteText);
						float snapY = activity.headerHeight * 7.6F;
						activity.canvas.drawText("Snap to Octave", textX + 1.0F, snapY + 1.0F, activity.blackText);
						activity.canvas.drawText("Snap to Octave", textX, snapY, activity.whiteText);
						float doneY = activity.headerHeight * 9.7F;
						// The OK button spans okButtonX ± okButtonHalfWidth and is okButtonHeight
						// tall from okButtonY. It is filled first and then outlined.
						activity.canvas.drawRect(
								activity.okButtonX - activity.okButtonHalfWidth, activity.okButtonY,
								activity.okButtonX + activity.okButtonHalfWidth,
								activity.okButtonY + activity.okButtonHeight,
								activity.buttonFillPaint);
						activity.canvas.drawRect(
								activity.okButtonX - activity.okButtonHalfWidth, activity.okButtonY,
								activity.okButtonX + activity.okButtonHalfWidth,
								activity.okButtonY + activity.okButtonHeight,
								activity.buttonOutlinePaint);
						activity.canvas.drawText(
								"Done", activity.okButtonX, doneY, activity.titleTextPaint);
						// The four instrument rings all sit on instrumentRowY. Only the ring whose
						// index equals pendingInstrument gets the inner dot.
						activity.canvas.drawCircle(
								activity.firstInstrument,
								activity.instrumentRowY,
								activity.iconSeparation,
								activity.toggleOutlinePaint);
						// Each instrument button is a ring of radius iconSeparation, with a dot 0.6
						// that size when selected and the name 1.8 × iconSeparation to its right.
						// pendingInstrument picks one of 0..3, and instrumentNames needs at least
						// 4 entries.
						if (activity.pendingInstrument == 0)
							activity.canvas.drawCircle(
									activity.firstInstrument,
									activity.instrumentRowY,
									activity.iconSeparation * 0.6F, activity.paleBlueLinePaint);
						// Names are drawn 0.2 headerHeight below the row so they sit roughly
						// centered on the ring. Example: iconSeparation 20 puts the text 36 px
						// right of the ring's center.
						float nameX = activity.firstInstrument + activity.iconSeparation * 1.8F;
						float instrumentTextY = activity.instrumentRowY + activity.headerHeight * 0.2F;
						activity.canvas.drawText(activity.instrumentNames[0], nameX + 1.0F, instrumentTextY + 1.0F, activity.blackText2);
						activity.canvas.drawText(activity.instrumentNames[0], nameX, instrumentTextY, activity.lightGreyText);
						activity.canvas.drawCircle(
								activity.secondInstrument,
								activity.instrumentRowY,
								activity.iconSeparation,
								activity.toggleOutlinePaint);
						if (activity.pendingInstrument == 1)
							activity.canvas.drawCircle(
									activity.secondInstrument,
									activity.instrumentRowY,
									activity.iconSeparation * 0.6F, activity.paleBlueLinePaint);
						nameX = activity.secondInstrument + activity.iconSeparation * 1.8F;
						activity.canvas.drawText(activity.instrumentNames[1], nameX + 1.0F, instrumentTextY + 1.0F, activity.blackText2);
						activity.canvas.drawText(activity.instrumentNames[1], nameX, instrumentTextY, activity.lightGreyText);
						activity.canvas.drawCircle(
								activity.thirdInstrument,
								activity.instrumentRowY,
								activity.iconSeparation,
								activity.toggleOutlinePaint);
						if (activity.pendingInstrument == 2)
							activity.canvas.drawCircle(
									activity.thirdInstrument,
									activity.instrumentRowY,
									activity.iconSeparation * 0.6F, activity.paleBlueLinePaint);
						nameX = activity.thirdInstrument + activity.iconSeparation * 1.8F;
						activity.canvas.drawText(activity.instrumentNames[2], nameX + 1.0F, instrumentTextY + 1.0F, activity.blackText2);
						activity.canvas.drawText(activity.instrumentNames[2], nameX, instrumentTextY, activity.lightGreyText);
						activity.canvas.drawCircle(
								activity.fourthInstrument,
								activity.instrumentRowY,
								activity.iconSeparation,
								activity.toggleOutlinePaint);
						if (activity.pendingInstrument == 3)
							activity.canvas.drawCircle(
									activity.fourthInstrument,
									activity.instrumentRowY,
									activity.iconSeparation * 0.6F, activity.paleBlueLinePaint);
						nameX = activity.fourthInstrument + activity.iconSeparation * 1.8F;
						activity.canvas.drawText(activity.instrumentNames[3], nameX + 1.0F, instrumentTextY + 1.0F, activity.blackText2);
						activity.canvas.drawText(activity.instrumentNames[3], nameX, instrumentTextY, activity.lightGreyText);
						// Notes-per-octave slider; the lowest selectable value is 2
						float knobX = activity.sliderStart + (activity.pendingNoteCount - 2) * activity.sliderStep;
						// Example: sliderStart 100, sliderStep 10 and pendingNoteCount 12 put the
						// knob at 200. While dragging, the knob is a full-size sliderControl
						// circle on the active line; otherwise it is a grey ring with a smaller
						// knob on the gutter.
						if (activity.sliderDragging) {
							activity.canvas.drawLine(
									activity.sliderStart, activity.sliderRowY, activity.sliderEnd, activity.sliderRowY, activity.sliderActivePaint);
							activity.canvas.drawCircle(knobX, activity.sliderRowY, activity.iconSeparation, activity.sliderControl);
						} else {
							activity.canvas.drawLine(
									activity.sliderStart, activity.sliderRowY, activity.sliderEnd, activity.sliderRowY, activity.sliderGutter);
							activity.canvas.drawCircle(knobX, activity.sliderRowY, activity.iconSeparation, activity.greyFramePaint);
							activity.canvas.drawCircle(knobX, activity.sliderRowY, activity.iconSeparation * 0.6F, activity.sliderControl);
						}
						// The pending count is drawn 0.4 headerHeight below the slider row, with a
						// 1 px shadow.
						activity.canvas.drawText(
								String.valueOf(activity.pendingNoteCount),
								activity.sliderLabelX + 1.0F,
								0.4F * activity.headerHeight + activity.sliderRowY + 1.0F, activity.iconBlack);
						activity.canvas.drawText(
								String.valueOf(activity.pendingNoteCount),
								activity.sliderLabelX,
								activity.sliderRowY + activity.headerHeight * 0.4F, activity.iconOrange);
						// Each ratio toggle is a 2 × ratioBoxSize box centered on its x. The shadow
						// label comes first, then, when the toggle is on, a 1.2 × ratioBoxSize square
						// inset 0.4 ratioBoxSize and a label in the marker's color. The label starts 3
						// ratioBoxSize from the box's left edge.
						activity.canvas.drawRect(
								activity.nr2_3X - activity.ratioBoxSize,
								activity.ratioRowY - activity.ratioBoxSize,
								(activity.nr2_3X - activity.ratioBoxSize) + activity.ratioBoxSize + activity.ratioBoxSize,
								(activity.ratioRowY - activity.ratioBoxSize) + activity.ratioBoxSize + activity.ratioBoxSize,
								activity.toggleOutlinePaint);
						// Example: ratioBoxSize 10 and nr2_3X 300 give a box from 290 to 310, a
						// label starting at 320, and, when on, an inner square from 294 to 306.
						activity.canvas.drawText(
								"2:3", (activity.nr2_3X - activity.ratioBoxSize)
										+ 3.0F * activity.ratioBoxSize + 1.0F,
								activity.ratioRowY + 0.2F * activity.headerHeight + 1.0F, activity.blackText2);
						// The box and label colors match the paint of the board marker for the
						// same ratio. Here, 2:3 uses redLabelPaint, as the board marker does.
						if (activity.pending_nr23)
							activity.canvas.drawRect(
									0.4F * activity.ratioBoxSize
											+ (activity.nr2_3X - activity.ratioBoxSize),
									0.4F * activity.ratioBoxSize + (activity.ratioRowY - activity.ratioBoxSize),
									1.6F * activity.ratioBoxSize + (activity.nr2_3X - activity.ratioBoxSize),
									1.6F * activity.ratioBoxSize + (activity.ratioRowY - activity.ratioBoxSize),
									activity.redLabelPaint);
						if (activity.pending_nr23)
							activity.canvas.drawText(
									"2:3",
									(activity.nr2_3X - activity.ratioBoxSize)
											+ 3.0F * activity.ratioBoxSize,
									activity.ratioRowY + 0.2F * activity.headerHeight,
									activity.redLabelPaint);
						else
							activity.canvas.drawText(
									"2:3",
									(activity.nr2_3X - activity.ratioBoxSize)
											+ 3.0F * activity.ratioBoxSize,
									activity.ratioRowY + 0.2F * activity.headerHeight,
									activity.lightGreyText);
						// Same layout for 3:4 at nr3_4X, shown in orangeLabelPaint when
						// pending_nr34 is set.
						activity.canvas.drawRect(
								activity.nr3_4X - activity.ratioBoxSize,
								activity.ratioRowY - activity.ratioBoxSize,
								(activity.nr3_4X - activity.ratioBoxSize) + activity.ratioBoxSize + activity.ratioBoxSize,
								(activity.ratioRowY - activity.ratioBoxSize) + activity.ratioBoxSize + activity.ratioBoxSize,
								activity.toggleOutlinePaint);
						activity.canvas.drawText(
								"3:4", (activity.nr3_4X - activity.ratioBoxSize)
										+ 3.0F * activity.ratioBoxSize + 1.0F,
								activity.ratioRowY + 0.2F * activity.headerHeight + 1.0F, activity.blackText2);
						if (activity.pending_nr34)
							activity.canvas.drawRect(
									0.4F * activity.ratioBoxSize
											+ (activity.nr3_4X - activity.ratioBoxSize),
									0.4F * activity.ratioBoxSize + (activity.ratioRowY - activity.ratioBoxSize),
									1.6F * activity.ratioBoxSize + (activity.nr3_4X - activity.ratioBoxSize),
									1.6F * activity.ratioBoxSize + (activity.ratioRowY - activity.ratioBoxSize),
									activity.orangeLabelPaint);
						if (activity.pending_nr34)
							activity.canvas.drawText(
									"3:4",
									(activity.nr3_4X - activity.ratioBoxSize)
											+ 3.0F * activity.ratioBoxSize,
									activity.ratioRowY + 0.2F * activity.headerHeight,
									activity.orangeLabelPaint);
						else
							activity.canvas.drawText(
									"3:4",
									(activity.nr3_4X - activity.ratioBoxSize)
											+ 3.0F * activity.ratioBoxSize,
									activity.ratioRowY + 0.2F * activity.headerHeight,
									activity.lightGreyText);
						// Same layout for 3:5 at nr3_5X, shown in greenLabelPaint when
						// pending_nr35 is set.
						activity.canvas.drawRect(
								activity.nr3_5X - activity.ratioBoxSize, activity.ratioRowY - activity.ratioBoxSize,
								(activity.nr3_5X - activity.ratioBoxSize) + activity.ratioBoxSize + activity.ratioBoxSize,
								(activity.ratioRowY - activity.ratioBoxSize) + activity.ratioBoxSize + activity.ratioBoxSize, activity.toggleOutlinePaint);
						activity.canvas.drawText(
								"3:5", (activity.nr3_5X - activity.ratioBoxSize)
										+ 3.0F * activity.ratioBoxSize + 1.0F,
								activity.ratioRowY + 0.2F * activity.headerHeight + 1.0F, activity.blackText2);
						if (activity.pending_nr35)
							activity.canvas.drawRect(
									0.4F * activity.ratioBoxSize
											+ (activity.nr3_5X - activity.ratioBoxSize),
									0.4F * activity.ratioBoxSize + (activity.ratioRowY - activity.ratioBoxSize),
									1.6F * activity.ratioBoxSize + (activity.nr3_5X - activity.ratioBoxSize),
									1.6F * activity.ratioBoxSize + (activity.ratioRowY - activity.ratioBoxSize),
									activity.greenLabelPaint);
						if (activity.pending_nr35)
							activity.canvas.drawText(
									"3:5",
									(activity.nr3_5X - activity.ratioBoxSize)
											+ 3.0F * activity.ratioBoxSize,
									activity.ratioRowY + 0.2F * activity.headerHeight,
									activity.greenLabelPaint);
						else
							activity.canvas.drawText(
									"3:5",
									(activity.nr3_5X - activity.ratioBoxSize)
											+ 3.0F * activity.ratioBoxSize,
									activity.ratioRowY + 0.2F * activity.headerHeight,
									activity.lightGreyText);
						// Same layout for 4:5 at nr4_5X, shown in yellowLabelPaint when
						// pending_nr45 is set.
						activity.canvas.drawRect(
								activity.nr4_5X - activity.ratioBoxSize, activity.ratioRowY - activity.ratioBoxSize,
								(activity.nr4_5X - activity.ratioBoxSize) + activity.ratioBoxSize + activity.ratioBoxSize,
								(activity.ratioRowY - activity.ratioBoxSize) + activity.ratioBoxSize + activity.ratioBoxSize, activity.toggleOutlinePaint);
						activity.canvas.drawText(
								"4:5", (activity.nr4_5X - activity.ratioBoxSize)
										+ 3.0F * activity.ratioBoxSize + 1.0F,
								activity.ratioRowY + 0.2F * activity.headerHeight + 1.0F, activity.blackText2);
						if (activity.pending_nr45)
							activity.canvas.drawRect(
									0.4F * activity.ratioBoxSize
											+ (activity.nr4_5X - activity.ratioBoxSize),
									0.4F * activity.ratioBoxSize + (activity.ratioRowY - activity.ratioBoxSize),
									1.6F * activity.ratioBoxSize + (activity.nr4_5X - activity.ratioBoxSize),
									1.6F * activity.ratioBoxSize + (activity.ratioRowY - activity.ratioBoxSize),
									activity.yellowLabelPaint);
						if (activity.pending_nr45)
							activity.canvas.drawText(
									"4:5",
									(activity.nr4_5X - activity.ratioBoxSize)
											+ 3.0F * activity.ratioBoxSize,
									activity.ratioRowY + 0.2F * activity.headerHeight,
									activity.yellowLabelPaint);
						else
							activity.canvas.drawText(
									"4:5",
									(activity.nr4_5X - activity.ratioBoxSize)
											+ 3.0F * activity.ratioBoxSize,
									activity.ratioRowY + 0.2F * activity.headerHeight,
									activity.lightGreyText);
						// Same layout for 5:6 at nr5_6X, shown in lightBlueLabelPaint when
						// pending_nr56 is set.
						activity.canvas.drawRect(
								activity.nr5_6X - activity.ratioBoxSize, activity.ratioRowY - activity.ratioBoxSize,
								(activity.nr5_6X - activity.ratioBoxSize) + activity.ratioBoxSize + activity.ratioBoxSize,
								(activity.ratioRowY - activity.ratioBoxSize) + activity.ratioBoxSize + activity.ratioBoxSize, activity.toggleOutlinePaint);
						activity.canvas.drawText(
								"5:6", (activity.nr5_6X - activity.ratioBoxSize)
										+ 3.0F * activity.ratioBoxSize + 1.0F,
								activity.ratioRowY + 0.2F * activity.headerHeight + 1.0F, activity.blackText2);
						if (activity.pending_nr56)
							activity.canvas.drawRect(
									0.4F * activity.ratioBoxSize
											+ (activity.nr5_6X - activity.ratioBoxSize),
									0.4F * activity.ratioBoxSize + (activity.ratioRowY - activity.ratioBoxSize),
									1.6F * activity.ratioBoxSize + (activity.nr5_6X - activity.ratioBoxSize),
									1.6F * activity.ratioBoxSize + (activity.ratioRowY - activity.ratioBoxSize),
									activity.lightBlueLabelPaint);
						if (activity.pending_nr56)
							activity.canvas.drawText(
									"5:6",
									(activity.nr5_6X - activity.ratioBoxSize)
											+ 3.0F * activity.ratioBoxSize,
									activity.ratioRowY + 0.2F * activity.headerHeight,
									activity.lightBlueLabelPaint);
						else
							activity.canvas.drawText(
									"5:6",
									(activity.nr5_6X - activity.ratioBoxSize)
											+ 3.0F * activity.ratioBoxSize,
									activity.ratioRowY + 0.2F * activity.headerHeight,
									activity.lightGreyText);
						// Same layout for 8:9 at nr8_9X, shown in blueLabelPaint when pending_nr89
						// is set.
						activity.canvas.drawRect(
								activity.nr8_9X - activity.ratioBoxSize, activity.ratioRowY - activity.ratioBoxSize,
								(activity.nr8_9X - activity.ratioBoxSize) + activity.ratioBoxSize + activity.ratioBoxSize,
								(activity.ratioRowY - activity.ratioBoxSize) + activity.ratioBoxSize + activity.ratioBoxSize, activity.toggleOutlinePaint);
						activity.canvas.drawText(
								"8:9", (activity.nr8_9X - activity.ratioBoxSize)
										+ 3.0F * activity.ratioBoxSize + 1.0F,
								activity.ratioRowY + 0.2F * activity.headerHeight + 1.0F, activity.blackText2);
						if (activity.pending_nr89)
							activity.canvas.drawRect(
									0.4F * activity.ratioBoxSize
											+ (activity.nr8_9X - activity.ratioBoxSize),
									0.4F * activity.ratioBoxSize + (activity.ratioRowY - activity.ratioBoxSize),
									1.6F * activity.ratioBoxSize + (activity.nr8_9X - activity.ratioBoxSize),
									1.6F * activity.ratioBoxSize + (activity.ratioRowY - activity.ratioBoxSize),
									activity.blueLabelPaint);
						if (activity.pending_nr89)
							activity.canvas.drawText(
									"8:9",
									(activity.nr8_9X - activity.ratioBoxSize)
											+ 3.0F * activity.ratioBoxSize,
									activity.ratioRowY + 0.2F * activity.headerHeight,
									activity.blueLabelPaint);
						else
							activity.canvas.drawText(
									"8:9",
									(activity.nr8_9X - activity.ratioBoxSize)
											+ 3.0F * activity.ratioBoxSize,
									activity.ratioRowY + 0.2F * activity.headerHeight,
									activity.lightGreyText);
						// Same layout for 5:7 at nr5_7X, shown in pinkLabelPaint when pending_nr57
						// is set.
						activity.canvas.drawRect(
								activity.nr5_7X - activity.ratioBoxSize,
								activity.ratioRowY - activity.ratioBoxSize,
								(activity.nr5_7X - activity.ratioBoxSize) + activity.ratioBoxSize + activity.ratioBoxSize,
								(activity.ratioRowY - activity.ratioBoxSize) + activity.ratioBoxSize + activity.ratioBoxSize,
								activity.toggleOutlinePaint);
						activity.canvas.drawText(
								"5:7", (activity.nr5_7X - activity.ratioBoxSize)
										+ 3.0F * activity.ratioBoxSize + 1.0F,
								activity.ratioRowY + 0.2F * activity.headerHeight + 1.0F, activity.blackText2);
						if (activity.pending_nr57)
							activity.canvas.drawRect(
									0.4F * activity.ratioBoxSize
											+ (activity.nr5_7X - activity.ratioBoxSize),
									0.4F * activity.ratioBoxSize + (activity.ratioRowY - activity.ratioBoxSize),
									1.6F * activity.ratioBoxSize + (activity.nr5_7X - activity.ratioBoxSize),
									1.6F * activity.ratioBoxSize + (activity.ratioRowY - activity.ratioBoxSize),
									activity.pinkLabelPaint);
						if (activity.pending_nr57)
							activity.canvas.drawText(
									"5:7",
									(activity.nr5_7X - activity.ratioBoxSize)
											+ 3.0F * activity.ratioBoxSize,
									activity.ratioRowY + 0.2F * activity.headerHeight,
									activity.pinkLabelPaint);
						else
							activity.canvas.drawText(
									"5:7",
									(activity.nr5_7X - activity.ratioBoxSize)
											+ 3.0F * activity.ratioBoxSize,
									activity.ratioRowY + 0.2F * activity.headerHeight,
									activity.lightGreyText);
						// Same layout for 6:7 at nr6_7X, shown in tealLabelPaint when pending_nr67
						// is set.
						activity.canvas.drawRect(
								activity.nr6_7X - activity.ratioBoxSize, activity.ratioRowY - activity.ratioBoxSize,
								(activity.nr6_7X - activity.ratioBoxSize) + activity.ratioBoxSize + activity.ratioBoxSize,
								(activity.ratioRowY - activity.ratioBoxSize) + activity.ratioBoxSize + activity.ratioBoxSize, activity.toggleOutlinePaint);
						activity.canvas.drawText(
								"6:7", (activity.nr6_7X - activity.ratioBoxSize)
										+ 3.0F * activity.ratioBoxSize + 1.0F,
								activity.ratioRowY + 0.2F * activity.headerHeight + 1.0F, activity.blackText2);
						if (activity.pending_nr67)
							activity.canvas.drawRect(
									0.4F * activity.ratioBoxSize
											+ (activity.nr6_7X - activity.ratioBoxSize),
									0.4F * activity.ratioBoxSize + (activity.ratioRowY - activity.ratioBoxSize),
									1.6F * activity.ratioBoxSize + (activity.nr6_7X - activity.ratioBoxSize),
									1.6F * activity.ratioBoxSize + (activity.ratioRowY - activity.ratioBoxSize),
									activity.tealLabelPaint);
						if (activity.pending_nr67)
							activity.canvas.drawText(
									"6:7",
									(activity.nr6_7X - activity.ratioBoxSize)
											+ 3.0F * activity.ratioBoxSize,
									activity.ratioRowY + 0.2F * activity.headerHeight,
									activity.tealLabelPaint);
						else
							activity.canvas.drawText(
									"6:7",
									(activity.nr6_7X - activity.ratioBoxSize)
											+ 3.0F * activity.ratioBoxSize,
									activity.ratioRowY + 0.2F * activity.headerHeight,
									activity.lightGreyText);
						// The On and Off rings share snapRowY and use the same ring, dot and label
						// sizes as the instrument buttons.
						activity.canvas.drawCircle(
								activity.snapOnX,
								activity.snapRowY,
								activity.iconSeparation,
								activity.toggleOutlinePaint);
						// Exactly one of On and Off is filled, since both read pendingLockToOctave.
						if (activity.pendingLockToOctave)
							activity.canvas.drawCircle(
									activity.snapOnX,
									activity.snapRowY,
									activity.iconSeparation * 0.6F, activity.paleBlueLinePaint);
						activity.canvas.drawText(
								"On", activity.snapOnX + activity.iconSeparation * 1.8F + 1.0F,
								1.0F + (activity.snapRowY + activity.headerHeight * 0.2F), activity.blackText2);
						activity.canvas.drawText(
								"On", activity.snapOnX + activity.iconSeparation * 1.8F,
								activity.snapRowY + activity.headerHeight * 0.2F, activity.lightGreyText);
						activity.canvas.drawCircle(
								activity.snapOffX,
								activity.snapRowY,
								activity.iconSeparation,
								activity.toggleOutlinePaint);
						if (!activity.pendingLockToOctave)
							activity.canvas.drawCircle(
									activity.snapOffX,
									activity.snapRowY,
									activity.iconSeparation * 0.6F, activity.paleBlueLinePaint);
						activity.canvas.drawText(
								"Off", 1.0F + (activity.snapOffX
										+ activity.iconSeparation * 1.8F),
								1.0F + (activity.snapRowY + activity.headerHeight * 0.2F), activity.blackText2);
						activity.canvas.drawText(
								"Off", activity.snapOffX + activity.iconSeparation * 1.8F,
								activity.snapRowY + activity.headerHeight * 0.2F, activity.lightGreyText);
					}
					// lastTime holds frameTime from after the sleep, so the next frame measures
					// its elapsed from this frame's start.
					activity.previousFrameStart = activity.lastTime;
					// Posting pairs with the lockCanvas above and happens only when that lock
					// returned a canvas.
					holder.unlockCanvasAndPost(activity.canvas);
				}
			}
		}

	}
}
