package app.tuner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralvalor.musicpad.MainActivity;

/**
 * Draws the tuner board onto this SurfaceView from a loop run on its own thread. Geometry, paints
 * and animation state all live on MainActivity. This class both reads that state and advances it,
 * so spark and streak motion depends on frame timing.
 */
public final class InstrumentRenderer
extends SurfaceView implements Runnable {
	public final SurfaceHolder holder;
	public Thread renderThread;
	public boolean running;
	public final MainActivity activity;

	/**
	 * running starts false, so run() returns at once unless running is set first.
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
		while (running) {
			if (holder.getSurface().isValid()) {
				// resumeTime is set to the previous frame's start at the end of that frame, so
				// sinceLast is the time since the last frame began.
				long now = System.currentTimeMillis();
				activity.lastDrawTime = now;
				float sinceLast = now - activity.resumeTime;
				// Throttle the frame rate when the previous frame was drawn very recently
				if (sinceLast < 20.0f)
					try {
						Thread.sleep(10);
					} catch (InterruptedException interruptedexception) {
						// An interrupt is only logged and the loop carries on. The loop ends only
						// when running is cleared.
						interruptedexception.printStackTrace();
					}
				// Time is re-read after the optional sleep so that elapsed includes it. With the
				// single 10 ms sleep, consecutive frames start at least about 10 ms apart, not 20.
				long frameTime = System.currentTimeMillis();
				activity.lastDrawTime = frameTime;
				float elapsed = frameTime - activity.resumeTime;
				// lockCanvas can return null. The whole frame, including the animation updates, is
				// then skipped.
				activity.canvas = holder.lockCanvas();
				Canvas frame = activity.canvas;
				if (frame != null) {
					frame.getWidth();
					float height = activity.canvas.getHeight();
					activity.canvas.drawRGB(0, 0, 0);
					int notes = activity.notesPerOctave;
					float centerY = activity.boardTop + activity.boardHeight * 0.5F;
					// Each line is drawn twice: first a full-width outer paint, then an inner
					// paint inset 1 px on top. The grid and the columns use the same layering.
					activity.canvas.drawLine(activity.boardLeft, centerY, activity.boardLeft + activity.boardWidth, centerY, activity.purplePaint);
					activity.canvas.drawLine(activity.boardLeft + 1.0F, centerY, activity.boardLeft + activity.boardWidth - 1.0F, centerY, activity.tonePaint);
					float gridLevel = 1.0F;
					while (gridLevel < 0.5F * activity.levelScale) {
						activity.canvas.drawLine(activity.boardLeft, activity.boardTop + (0.5F - gridLevel / activity.levelScale) * activity.boardHeight, activity.boardLeft + activity.boardWidth, activity.boardTop + (0.5F - gridLevel / activity.levelScale) * activity.boardHeight, activity.blueGridPaint);
						Canvas upperCanvas = activity.canvas;
						float innerLeft = activity.boardLeft + 1.0F;
						float upperY = activity.boardTop + (0.5F - gridLevel / activity.levelScale) * activity.boardHeight;
						float innerRight = activity.boardLeft + activity.boardWidth - 1.0F;
						upperCanvas.drawLine(innerLeft, upperY, innerRight, activity.boardTop + (0.5F - gridLevel / activity.levelScale) * activity.boardHeight, activity.gridLinePaint);
						activity.canvas.drawLine(activity.boardLeft, activity.boardTop + (0.5F + gridLevel / activity.levelScale) * activity.boardHeight, activity.boardLeft + activity.boardWidth, activity.boardTop + (0.5F + gridLevel / activity.levelScale) * activity.boardHeight, activity.blueGridPaint);
						Canvas lowerCanvas = activity.canvas;
						float lowerInnerLeft = activity.boardLeft + 1.0F;
						float lowerY = activity.boardTop + (0.5F + gridLevel / activity.levelScale) * activity.boardHeight;
						float lowerInnerRight = activity.boardLeft + activity.boardWidth - 1.0F;
						Paint gridPaint = activity.gridLinePaint;
						lowerCanvas.drawLine(lowerInnerLeft, lowerY, lowerInnerRight, lowerY, gridPaint);
						gridLevel += 1.0F;
					}
					Canvas topCanvas = activity.canvas;
					Bitmap topBar = activity.barBitmap;
					float topBarX = activity.boardLeft;
					float topBarY = activity.boardTop - activity.headerHeight / 8.0F;
					topCanvas.drawBitmap(topBar, topBarX, topBarY, null);
					Canvas bottomCanvas = activity.canvas;
					Bitmap bottomBar = activity.bar2Bitmap;
					float bottomBarX = activity.boardLeft;
					float bottomBarY = activity.boardTop + activity.boardHeight - 3.0F * activity.headerHeight / 8.0F;
					bottomCanvas.drawBitmap(bottomBar, bottomBarX, bottomBarY, null);
					int column = 0;
					int columns;
					for (columns = notes + 1; column < columns; column++) {
						// The notes + 1 columns are spaced boardWidth / (notes + 2), starting one
						// space in from boardLeft, which leaves a margin on each side. Example:
						// notes 12 and boardWidth 700 give a spacing of 50, with columns from
						// boardLeft + 50 to boardLeft + 650.
						float columnX = activity.boardLeft + activity.boardWidth / (2.0F + (float)notes) * (1.0F + (float)column);
						activity.canvas.drawLine(columnX, activity.boardTop + activity.headerHeight / 4.0F, columnX, activity.boardTop + activity.boardHeight - activity.headerHeight / 4.0F, activity.grayPaint);
						activity.canvas.drawLine(columnX, activity.boardTop + activity.headerHeight / 4.0F + 1.0F, columnX, activity.boardTop + activity.boardHeight - activity.headerHeight / 4.0F - 1.0F, activity.whitePaint);
					}

					// Background streaks that run up or down the note columns
					int key = 0;
					// There are 25 streak slots, so keyDown, keyPressure, keyVelocity, keyLocked
					// and keyReleaseLevels need at least 25 entries. Here keyPressure holds the
					// streak's x, keyVelocity its top y, keyReleaseLevels its speed in px per ms,
					// and keyLocked its direction (true moves down).
					for (int keyCount = 25; key < keyCount; key++)
						if (activity.keyDown[key]) {
							// Each streak is a 7 px vertical line starting at its y.
							activity.canvas.drawLine(activity.keyPressure[key], activity.keyVelocity[key], activity.keyPressure[key], 7.0F + activity.keyVelocity[key], activity.creamPaint);
							if (activity.keyLocked[key]) {
								activity.keyVelocity[key] = activity.keyVelocity[key] + elapsed * activity.keyReleaseLevels[key];
								// A downward streak stops once its bottom reaches the lower end of
								// the column lines. An upward streak stops at the point where
								// downward streaks start, so each one crosses the full column
								// span.
								if (activity.keyVelocity[key] >= activity.boardTop + activity.boardHeight - 7.0F - activity.headerHeight / 4.0F)
									activity.keyDown[key] = false;
							} else {
								activity.keyVelocity[key] = activity.keyVelocity[key] - elapsed * activity.keyReleaseLevels[key];
								if (activity.keyVelocity[key] <= 2.0F + activity.boardTop + activity.headerHeight / 4.0F)
									activity.keyDown[key] = false;
							}
						} else if (activity.random.nextInt(20) == 0) {
							// An idle slot starts a streak with a 1 in 20 chance per frame.
							// nextInt(1 + notes) gives 0..notes, which matches the notes + 1
							// column lines. The speed is uniform in [minReleaseRate, releaseRate).
							activity.keyPressure[key] = activity.boardLeft + activity.boardWidth / (2.0F + (float)notes) * (1.0F + (float)activity.random.nextInt(1 + notes));
							activity.keyReleaseLevels[key] = activity.minReleaseRate + (activity.releaseRate - activity.minReleaseRate) * activity.random.nextFloat();
							// Half the streaks start at the top and move down, and half start at
							// the bottom and move up. Each starts where the opposite direction
							// stops.
							if (activity.random.nextInt(2) == 0) {
								activity.keyLocked[key] = true;
								activity.keyVelocity[key] = 2.0F + activity.boardTop + activity.headerHeight / 4.0F;
							} else {
								activity.keyLocked[key] = false;
								activity.keyVelocity[key] = activity.boardTop + activity.boardHeight - 7.0F - activity.headerHeight / 4.0F;
							}
							activity.keyDown[key] = true;
						}
					// Left labels sit in the margin left of the board, and right labels sit just
					// past its right edge.
					float leftLabelX = 0.0f + activity.cellSize * 0.3F;
					float rightLabelX = activity.boardLeft + activity.boardWidth + activity.cellSize * 0.2F;
					float boardTop = activity.boardTop;
					float boardHeight = activity.boardHeight;
					float fontSize = activity.fontSize;
					float labelLevel = 1.0F;
					while (labelLevel < 0.5F * activity.levelScale) {
						// Adding fontSize × 0.3 lowers the baseline so the label sits roughly
						// centered on its grid line. Each label is drawn 1 px down and right in
						// the shadow paint first, then in color on top.
						float upperTextY = activity.boardTop + activity.fontSize * 0.3F + (0.5F - labelLevel / activity.levelScale) * activity.boardHeight;
						activity.canvas.drawText("+" + String.valueOf((int)labelLevel), leftLabelX + 1.0F, upperTextY + 1.0F, activity.shadowTextPaint);
						activity.canvas.drawText("+" + String.valueOf((int)labelLevel), leftLabelX, upperTextY, activity.labelBluePaint);
						activity.canvas.drawText("+" + String.valueOf((int)labelLevel), rightLabelX + 1.0F, upperTextY + 1.0F, activity.shadowTextPaint);
						activity.canvas.drawText("+" + String.valueOf((int)labelLevel), rightLabelX, upperTextY, activity.labelBluePaint);
						float lowerTextY = activity.boardTop + activity.fontSize * 0.3F + (0.5F + labelLevel / activity.levelScale) * activity.boardHeight;
						activity.canvas.drawText("-" + String.valueOf((int)labelLevel), leftLabelX + 1.0F, lowerTextY + 1.0F, activity.shadowTextPaint);
						activity.canvas.drawText("-" + String.valueOf((int)labelLevel), leftLabelX, lowerTextY, activity.labelBluePaint);
						activity.canvas.drawText("-" + String.valueOf((int)labelLevel), rightLabelX + 1.0F, lowerTextY + 1.0F, activity.shadowTextPaint);
						activity.canvas.drawText("-" + String.valueOf((int)labelLevel), rightLabelX, lowerTextY, activity.labelBluePaint);
						labelLevel += 1.0F;
					}

					// Spark trails behind active notes, kept in a ring buffer of 50 entries per note
					for (int note = 0; note < 18; ++note) {
						if (activity.noteActive[note]) {
							// This uses the same mapping as the grid: x steps by noteSpacing per
							// semitone, and y comes from the note's level relative to levelOffset.
							// A note whose level equals levelOffset lands on the center line.
							float noteX = activity.boardLeft + (1.0F + activity.noteSemitone[note]) * activity.noteSpacing;
							float noteY = activity.boardTop
									+ (0.5F - (activity.noteLevel[note] - activity.levelOffset) / activity.levelScale)
											* activity.boardHeight;
							// While the note is held, the slot at the write index gets a new spark
							// at the note's position. Its horizontal rate is in [-0.08, 0.08) and
							// its vertical rate in [-0.1, 0.1) per ms. Once the note is released,
							// each frame clears one slot instead, so the trail empties over 50
							// frames as long as noteActive stays set.
							if (activity.noteHeld[note]) {
								activity.harmonicPhases[note][activity.noteHarmonicCount[note]] = noteX;
								activity.harmonicLevels[note][activity.noteHarmonicCount[note]] = noteY;
								activity.harmonicTargets[note][activity.noteHarmonicCount[note]] =
										-0.08F + 0.16F * activity.random.nextFloat();
								activity.harmonicAmplitudes[note][activity.noteHarmonicCount[note]] =
										-0.1F + 0.2F * activity.random.nextFloat();
								activity.harmonicMuted[note][activity.noteHarmonicCount[note]] = true;
							} else
								activity.harmonicMuted[note][activity.noteHarmonicCount[note]] = false;

							for (int trail = 0; trail < 50; ++trail) {
								// Visits slot (trail + noteHarmonicCount) mod 50. This stays
								// within 0..49 only while noteHarmonicCount is kept in 0..49 by
								// the reset below. Trail 0 is the slot written this frame, trail 1
								// is the oldest slot (written 49 frames ago), and trail 49 is the
								// slot from the previous frame.
								int slot =
										trail + activity.noteHarmonicCount[note] >= 50
												? trail - 50 + activity.noteHarmonicCount[note]
												: trail + activity.noteHarmonicCount[note];
								if (activity.harmonicMuted[note][slot]) {
									// Position moves by each spark's own rates times elapsed
									// milliseconds, so this drift keeps the same speed at any
									// frame rate.
									activity.harmonicPhases[note][slot] +=
											elapsed * activity.harmonicTargets[note][slot];
									activity.harmonicLevels[note][slot] +=
											elapsed * activity.harmonicAmplitudes[note][slot];
									// The vertical rate gains 0.008 every frame, and this is not
									// scaled by elapsed, so sparks bend downward sooner at higher
									// frame rates.
									activity.harmonicAmplitudes[note][slot] += 0.008F;
									Paint dotPaint = activity.noteDotPaint;
									// Color and radius grow with trail, not with true age. So
									// older sparks are dimmer and smaller, while the slot written
									// this frame (trail 0) gets the darkest color and the smallest
									// radius. At trail 25 the color is (127, 110, 27) with alpha
									// 240. On a 1000 px tall canvas the radius runs from about 2.9
									// px at trail 0 to 9.9 px at trail 49.
									float age = trail;
									dotPaint.setColor(
											Color.argb(
													240,
													(int)(255.0F * (age / 50.0F)),
													(int)(220.0F * (age / 50.0F)),
													(int)(55.0F * (age / 50.0F))));
									activity.canvas.drawCircle(
											activity.harmonicPhases[note][slot],
											activity.harmonicLevels[note][slot],
											height
													* ((20.0F + age) / 70.0F)
													* 0.01F,
											activity.noteDotPaint);
								}
							}
							// The write index advances after drawing, so the spark written this
							// frame is always trail 0. Wrapping at 50 keeps the slot arithmetic
							// above in range.
							++activity.noteHarmonicCount[note];
							if (activity.noteHarmonicCount[note] >= 50) {
								activity.noteHarmonicCount[note] = 0;
							}
						}
					}

					// Markers for the selected note ratios relative to the active note
					if (activity.activeNoteFlag) {
						// This is the same y a note at activeNote's level would get, so markers
						// line up with the active note's row. activeNote must index noteLevel and
						// noteSemitone whenever activeNoteFlag is set.
						float baseY = activity.boardTop
								+ (0.5F + (activity.levelOffset - activity.noteLevel[activity.activeNote]) / activity.levelScale)
										* activity.boardHeight;
						float keyPos;
						float dotX;
						float dotY;
						if (activity.nr23On) {
							// The active note's frequency is 32.703203 × 2^(semitone / notes),
							// scaled by the ratio's larger term over its smaller one (here 3/2),
							// then turned back into a key position. Example: with semitone 0,
							// 32.703203 × 1.5 ≈ 49.05.
							keyPos = MainActivity.frequencyToKey(
									activity,
									(float)(Math.pow(
											2.0,
											activity.noteSemitone[activity.activeNote]
													/ (float)notes)
											* 32.703203)
											/ 2.0F
											* 3.0F);
							dotX = activity.boardLeft + (1.0F + keyPos) * activity.noteSpacing;
							dotY = baseY;
							// A marker that would land within half a column of the right edge, or
							// beyond it, moves left by notes × noteSpacing and up by one level
							// (boardHeight / levelScale). Example: levelScale 6 and boardHeight
							// 600 move it up 100 px.
							if (dotX > activity.boardLeft + activity.boardWidth - 0.5F * activity.noteSpacing) {
								dotX -= notes * activity.noteSpacing;
								dotY -= 1.0F / activity.levelScale * activity.boardHeight;
							}
							// A marker whose y is at or above the board top is not drawn.
							if (dotY > activity.boardTop)
								activity.canvas.drawCircle(dotX, dotY, activity.cellSize * 0.2F, activity.redLabelPaint);
						}
						// The following blocks repeat the same steps with the ratios 4/3, 5/3,
						// 5/4, 6/5, 7/5, 7/6 and 9/8. Each marker's paint matches its toggle on
						// the options screen, so change them together.
						if (activity.nr34On) {
							keyPos = MainActivity.frequencyToKey(
									activity,
									(float)(Math.pow(
											2.0,
											activity.noteSemitone[activity.activeNote]
													/ (float)notes)
											* 32.703203)
											/ 3.0F
											* 4.0F);
							dotX = activity.boardLeft + (1.0F + keyPos) * activity.noteSpacing;
							dotY = baseY;
							if (dotX > activity.boardLeft + activity.boardWidth - 0.5F * activity.noteSpacing) {
								dotX -= notes * activity.noteSpacing;
								dotY -= 1.0F / activity.levelScale * activity.boardHeight;
							}
							if (dotY > activity.boardTop)
								activity.canvas.drawCircle(dotX, dotY, activity.cellSize * 0.2F, activity.orangeLabelPaint);
						}
						if (activity.nr35On) {
							keyPos = MainActivity.frequencyToKey(
									activity,
									(float)(Math.pow(
											2.0,
											activity.noteSemitone[activity.activeNote]
													/ (float)notes)
											* 32.703203)
											/ 3.0F
											* 5.0F);
							dotX = activity.boardLeft + (1.0F + keyPos) * activity.noteSpacing;
							dotY = baseY;
							if (dotX > activity.boardLeft + activity.boardWidth - 0.5F * activity.noteSpacing) {
								dotX -= notes * activity.noteSpacing;
								dotY -= 1.0F / activity.levelScale * activity.boardHeight;
							}
							if (dotY > activity.boardTop)
								activity.canvas.drawCircle(dotX, dotY, activity.cellSize * 0.2F, activity.limeLabelPaint);
						}
						if (activity.nr45On) {
							keyPos = MainActivity.frequencyToKey(
									activity,
									(float)(Math.pow(
											2.0,
											activity.noteSemitone[activity.activeNote]
													/ (float)notes)
											* 32.703203)
											/ 4.0F
											* 5.0F);
							dotX = activity.boardLeft + (1.0F + keyPos) * activity.noteSpacing;
							dotY = baseY;
							if (dotX > activity.boardLeft + activity.boardWidth - 0.5F * activity.noteSpacing) {
								dotX -= notes * activity.noteSpacing;
								dotY -= 1.0F / activity.levelScale * activity.boardHeight;
							}
							if (dotY > activity.boardTop)
								activity.canvas.drawCircle(dotX, dotY, activity.cellSize * 0.2F, activity.yellowLabelPaint);
						}
						if (activity.nr56On) {
							keyPos = MainActivity.frequencyToKey(
									activity,
									(float)(Math.pow(
											2.0,
											activity.noteSemitone[activity.activeNote]
													/ (float)notes)
											* 32.703203)
											/ 5.0F
											* 6.0F);
							dotX = activity.boardLeft + (1.0F + keyPos) * activity.noteSpacing;
							dotY = baseY;
							if (dotX > activity.boardLeft + activity.boardWidth - 0.5F * activity.noteSpacing) {
								dotX -= notes * activity.noteSpacing;
								dotY -= 1.0F / activity.levelScale * activity.boardHeight;
							}
							if (dotY > activity.boardTop)
								activity.canvas.drawCircle(dotX, dotY, activity.cellSize * 0.2F, activity.lightBlueLabelPaint);
						}
						if (activity.nr57On) {
							keyPos = MainActivity.frequencyToKey(
									activity,
									(float)(Math.pow(
											2.0,
											activity.noteSemitone[activity.activeNote]
													/ (float)notes)
											* 32.703203)
											/ 5.0F
											* 7.0F);
							dotX = activity.boardLeft + (1.0F + keyPos) * activity.noteSpacing;
							dotY = baseY;
							if (dotX > activity.boardLeft + activity.boardWidth - 0.5F * activity.noteSpacing) {
								dotX -= notes * activity.noteSpacing;
								dotY -= 1.0F / activity.levelScale * activity.boardHeight;
							}
							if (dotY > activity.boardTop)
								activity.canvas.drawCircle(dotX, dotY, activity.cellSize * 0.2F, activity.pinkLabelPaint);
						}
						if (activity.nr67On) {
							keyPos = MainActivity.frequencyToKey(
									activity,
									(float)(Math.pow(
											2.0,
											activity.noteSemitone[activity.activeNote]
													/ (float)notes)
											* 32.703203)
											/ 6.0F
											* 7.0F);
							dotX = activity.boardLeft + (1.0F + keyPos) * activity.noteSpacing;
							dotY = baseY;
							if (dotX > activity.boardLeft + activity.boardWidth - 0.5F * activity.noteSpacing) {
								dotX -= notes * activity.noteSpacing;
								dotY -= 1.0F / activity.levelScale * activity.boardHeight;
							}
							if (dotY > activity.boardTop)
								activity.canvas.drawCircle(dotX, dotY, activity.cellSize * 0.2F, activity.tealLabelPaint);
						}
						if (activity.nr89On) {
							keyPos = MainActivity.frequencyToKey(
									activity,
									(float)(Math.pow(
											2.0,
											activity.noteSemitone[activity.activeNote]
													/ (float)notes)
											* 32.703203)
											/ 8.0F
											* 9.0F);
							dotX = activity.boardLeft + (1.0F + keyPos) * activity.noteSpacing;
							dotY = baseY;
							if (dotX > activity.boardLeft + activity.boardWidth - 0.5F * activity.noteSpacing) {
								dotX -= notes * activity.noteSpacing;
								dotY -= 1.0F / activity.levelScale * activity.boardHeight;
							}
							if (dotY > activity.boardTop)
								activity.canvas.drawCircle(dotX, dotY, activity.cellSize * 0.2F, activity.deepBluePaint);
						}
					}

					// Six nested outlines, each inset 1 px from the one before, run from dark to
					// light and back. They are drawn after the board so they sit over its edges.
					// The icons below start at 6 px, just inside the innermost outline.
					activity.canvas.drawRect(
							0.0F, 0.0F, (0.0F + activity.screenWidth) - 1.0F, (0.0F + activity.screenHeight) - 1.0F, activity.darkestPaint);
					activity.canvas.drawRect(
							1.0F, 1.0F,
							(0.0F + activity.screenWidth) - 2.0F, (0.0F + activity.screenHeight) - 2.0F, activity.darkGrayPaint);
					activity.canvas.drawRect(
							2.0F, 2.0F,
							(0.0F + activity.screenWidth) - 3.0F, (0.0F + activity.screenHeight) - 3.0F, activity.midGrayPaint);
					activity.canvas.drawRect(
							3.0F, 3.0F,
							(0.0F + activity.screenWidth) - 4.0F, (0.0F + activity.screenHeight) - 4.0F, activity.lightGrayPaint);
					activity.canvas.drawRect(
							4.0F, 4.0F,
							(0.0F + activity.screenWidth) - 5.0F, (0.0F + activity.screenHeight) - 5.0F, activity.midGrayPaint);
					activity.canvas.drawRect(
							5.0F, 5.0F,
							(0.0F + activity.screenWidth) - 6.0F, (0.0F + activity.screenHeight) - 6.0F, activity.darkGrayPaint);
					if (!activity.inOptions) {
						activity.canvas.drawBitmap(
								activity.optionsBitmap, 6.0F, 6.0F, null);
					} else
						activity.canvas.drawBitmap(
								activity.optionsBitmap, 6.0F, 6.0F, activity.iconFilterPaint);
					// infoShown highlights the info icon for 900 ms after infoOpenTime. This loop
					// clears the flag once that time has passed, so the highlight ends without any
					// further input.
					if (!activity.infoShown) {
						activity.canvas.drawBitmap(
								activity.infoBitmap, activity.infoButtonX, activity.infoButtonY, null);
					} else {
						activity.canvas.drawBitmap(
								activity.infoBitmap, activity.infoButtonX, activity.infoButtonY, activity.iconFilterPaint);
						if (System.currentTimeMillis() - activity.infoOpenTime > 900L)
							activity.infoShown = false;
					}
					// Column numbers sit at 9.7 header heights, the same y as the Done text, so
					// the options overlay covers them when open. Each tick is 5 px long and ends
					// one text height above the baseline.
					float numberY = 0.0F + activity.headerHeight * 9.7F;
					int tick = 0;
					columns = notes + 1;
					for (; tick < columns; tick++) {
						float tickX = activity.boardLeft + activity.boardWidth / (2.0F + (float)notes) * (1.0F + (float)tick);
						float tickY = numberY - activity.periwinkleLabelPaint.getTextSize();
						activity.canvas.drawLine(tickX, tickY, tickX, tickY - 5.0F, activity.periwinkleLabelPaint);
					}

					float labelX;
					// Columns are numbered 1..notes, and the last column is labeled 1 again. The
					// end columns use softBluePaint. Centering always uses periwinkleLabelPaint's
					// width.
					if (notes < 25) {
						int index = 0;
						String label;
						while (index < columns) {
							labelX = activity.boardLeft + activity.boardWidth / (2.0F + (float)notes) * (1.0F + (float)index);
							label = String.valueOf(1 + index);
							if (index == notes)
								label = "1";
							float halfWidth = activity.periwinkleLabelPaint.measureText(label) * 0.5F;
							if (index == notes || index == 0)
								activity.canvas.drawText(label, labelX - halfWidth, numberY, activity.softBluePaint);
							else
								activity.canvas.drawText(label, labelX - halfWidth, numberY, activity.periwinkleLabelPaint);
							index++;
						}
					} else {
						// Too many notes to label every column, so only every second one is numbered
						for (int index = 0; index < columns; index += 2) {
							labelX = activity.boardLeft + activity.boardWidth / (2.0F + (float)notes) * (1.0F + (float)index);
							String label = String.valueOf(1 + index);
							if (index == notes)
								label = "1";
							float halfWidth = activity.periwinkleLabelPaint.measureText(label) * 0.5F;
							if (index == notes || index == 0)
								activity.canvas.drawText(label, labelX - halfWidth, numberY, activity.softBluePaint);
							else
								activity.canvas.drawText(label, labelX - halfWidth, numberY, activity.periwinkleLabelPaint);
						}
					}

					tick = 0;
					float nameY = 0.0F + activity.headerHeight * 0.7F;
					// The name tables are indexed 0..notes, so sharpNoteNames needs 13 entries,
					// chromaticNoteNames 20 and doubleAccidentalNames 32. Each name gets a tick 5
					// to 10 px below its baseline.
					if (notes == 12)
						while (tick < columns) {
							labelX = activity.boardLeft + activity.boardWidth / (2.0F + (float)notes) * (1.0F + (float)tick);
							activity.canvas.drawLine(labelX, nameY + 5.0F, labelX, nameY + 10.0F, activity.periwinkleLabelPaint);
							String name = String.valueOf(MainActivity.sharpNoteNames[tick]);
							float nameHalfWidth = activity.orangeScaledPaint.measureText(name) * 0.5F;
							if (tick == notes || tick == 0)
								activity.canvas.drawText(name, labelX - nameHalfWidth, nameY, activity.lightLabelPaint);
							else
								activity.canvas.drawText(name, labelX - nameHalfWidth, nameY, activity.orangeScaledPaint);
							tick++;
						}
					else if (notes == 19)
						while (tick < columns) {
							labelX = activity.boardLeft + activity.boardWidth / (2.0F + (float)notes) * (1.0F + (float)tick);
							activity.canvas.drawLine(labelX, nameY + 5.0F, labelX, nameY + 10.0F, activity.periwinkleLabelPaint);
							String name = String.valueOf(MainActivity.chromaticNoteNames[tick]);
							float nameHalfWidth = activity.orangeScaledPaint.measureText(name) * 0.5F;
							if (tick == notes || tick == 0)
								activity.canvas.drawText(name, labelX - nameHalfWidth, nameY, activity.lightLabelPaint);
							else
								activity.canvas.drawText(name, labelX - nameHalfWidth, nameY, activity.orangeScaledPaint);
							tick++;
						}
					else if (notes == 31)
						while (tick < columns) {
							labelX = activity.boardLeft + activity.boardWidth / (2.0F + (float)notes) * (1.0F + (float)tick);
							activity.canvas.drawLine(labelX, nameY + 5.0F, labelX, nameY + 10.0F, activity.periwinkleLabelPaint);
							String name = String.valueOf(MainActivity.doubleAccidentalNames[tick]);
							float nameHalfWidth = activity.orangeScaledPaint.measureText(name) * 0.5F;
							if (tick == notes || tick == 0)
								activity.canvas.drawText(name, labelX - nameHalfWidth, nameY, activity.lightLabelPaint);
							else if ((1 + tick) % 2 == 0)
								activity.canvas.drawText(name, labelX - nameHalfWidth, nameY, activity.mintLabelPaint);
							else
								activity.canvas.drawText(name, labelX - nameHalfWidth, nameY, activity.orangeScaledPaint);
							tick++;
						}
					else
						for (tick = 0; tick < columns; tick += notes) {
							labelX = activity.boardLeft
									+ activity.boardWidth / (2.0F + (float)notes) * (1.0F + (float)tick);
							float halfC = 0.5F * activity.periwinkleLabelPaint.measureText("C");
							if (tick == notes || tick == 0)
								activity.canvas.drawText("C", labelX - halfC, nameY, activity.softBluePaint);
						}
					// Once playback has started, a band over the middle third of the board holds a
					// progress bar from 10% to 90% of the screen width, filled by sliderValue /
					// sliderMax. Example: screenWidthPx 1000 and a ratio of 0.25 fill from 100 to
					// 300. sliderMax must be non-zero.
					if (activity.playbackStarted) {
						activity.canvas.drawRect(
								0.0F, activity.boardTop + activity.boardHeight / 3.0F,
								(float)activity.screenWidthPx,
								activity.boardTop + 2.0F * activity.boardHeight / 3.0F, activity.keyPaint);
						float barLeft = (float)activity.screenWidthPx * 0.1F;
						float barRight = 0.9F * (float)activity.screenWidthPx;
						activity.canvas.drawRect(
								barLeft, activity.boardTop + 19.0F * activity.boardHeight / 40.0F, barRight,
								activity.boardTop + 21.0F * activity.boardHeight / 40.0F, activity.darkPaint);
						activity.canvas.drawRect(
								barLeft, activity.boardTop + 19.0F * activity.boardHeight / 40.0F, barLeft
										+ (barRight - barLeft) * (activity.sliderValue / activity.sliderMax),
								activity.boardTop + 21.0F * activity.boardHeight / 40.0F, activity.highlightPaint);
						// The outline is drawn after the fill so it stays visible on top of it.
						activity.canvas.drawRect(
								barLeft, activity.boardTop + 19.0F * activity.boardHeight / 40.0F,
								0.9F * (float)activity.screenWidthPx,
								activity.boardTop + 21.0F * activity.boardHeight / 40.0F, activity.outlinePaint);
						activity.canvas.drawText("Tuning Instrument...", barLeft + 1.0F, 2.0F + (activity.boardTop + 17.0F * activity.boardHeight / 40.0F), activity.blackTextPaint);
						activity.canvas.drawText("Tuning Instrument...", barLeft, activity.boardTop + 17.0F * activity.boardHeight / 40.0F, activity.orangeTextPaint);
					}
					// The overlay is drawn last so it covers the whole board. Its controls read
					// the pending* values, not the live ones the board uses (for example
					// pendingNr23 rather than nr23On).
					if (activity.inOptions) {
						activity.canvas.drawRect(
								0.0F, 0.0F, activity.screenWidthPx, (0.0F + activity.screenHeight) - 1.0F, activity.keyboardPaint);
						float textX = activity.boardLeft;
						// Section headings are 2 header heights apart, at 1.6, 3.6, 5.6 and 7.6
						// header heights.
						float instrumentY = 0.0F + activity.headerHeight * 1.6F;
						activity.canvas.drawText("Instrument", textX + 1.0F, instrumentY + 1.0F, activity.blackLabelPaint);
						activity.canvas.drawText("Instrument", textX, instrumentY, activity.whiteLabelPaint);
						float notesY = 0.0F + activity.headerHeight * 3.6F;
						activity.canvas.drawText("Notes per Octave", textX + 1.0F, notesY + 1.0F, activity.blackLabelPaint);
						activity.canvas.drawText("Notes per Octave", textX, notesY, activity.whiteLabelPaint);
						float ratiosY = 0.0F + activity.headerHeight * 5.6F;
						activity.canvas.drawText("Show Note Ratios:", textX + 1.0F, ratiosY + 1.0F, activity.blackLabelPaint);
						activity.canvas.drawText("Show Note Ratios:", textX, ratiosY, activity.whiteLabelPaint);
						float snapY = 0.0F + activity.headerHeight * 7.6F;
						activity.canvas.drawText("Snap to Octave", textX + 1.0F, snapY + 1.0F, activity.blackLabelPaint);
						activity.canvas.drawText("Snap to Octave", textX, snapY, activity.whiteLabelPaint);
						float doneY = 0.0F + activity.headerHeight * 9.7F;
						activity.canvas.drawRect(
								activity.buttonCenterX - activity.buttonHalfWidth, activity.buttonTopY,
								activity.buttonCenterX + activity.buttonHalfWidth,
								activity.buttonTopY + activity.buttonHeight,
								activity.fillPaint);
						activity.canvas.drawRect(
								activity.buttonCenterX - activity.buttonHalfWidth, activity.buttonTopY,
								activity.buttonCenterX + activity.buttonHalfWidth,
								activity.buttonTopY + activity.buttonHeight,
								activity.midGrayStrokePaint);
						activity.canvas.drawText(
								"Done", activity.buttonCenterX, doneY, activity.shadowedTextPaint);
						activity.canvas.drawCircle(
								activity.firstInstrumentX,
								activity.instrumentRowY,
								activity.buttonPadding,
								activity.lightStrokePaint);
						// Each instrument button is a ring of radius buttonPadding, with a dot 0.6
						// that size when selected and the name 1.8 × buttonPadding to its right.
						// pendingInstrument picks one of 0..3, and instrumentNames needs at least
						// 4 entries.
						if (activity.pendingInstrument == 0)
							activity.canvas.drawCircle(
									activity.firstInstrumentX,
									activity.instrumentRowY,
									activity.buttonPadding * 0.6F, activity.paleBluePaint);
						float nameX = activity.firstInstrumentX + activity.buttonPadding * 1.8F;
						float instrumentTextY = activity.instrumentRowY + activity.headerHeight * 0.2F;
						activity.canvas.drawText(activity.instrumentNames[0], nameX + 1.0F, instrumentTextY + 1.0F, activity.blackSmallLabelPaint);
						activity.canvas.drawText(activity.instrumentNames[0], nameX, instrumentTextY, activity.lightGrayLabelPaint);
						activity.canvas.drawCircle(
								activity.secondInstrumentX,
								activity.instrumentRowY,
								activity.buttonPadding,
								activity.lightStrokePaint);
						if (activity.pendingInstrument == 1)
							activity.canvas.drawCircle(
									activity.secondInstrumentX,
									activity.instrumentRowY,
									activity.buttonPadding * 0.6F, activity.paleBluePaint);
						nameX = activity.secondInstrumentX + activity.buttonPadding * 1.8F;
						activity.canvas.drawText(activity.instrumentNames[1], nameX + 1.0F, instrumentTextY + 1.0F, activity.blackSmallLabelPaint);
						activity.canvas.drawText(activity.instrumentNames[1], nameX, instrumentTextY, activity.lightGrayLabelPaint);
						activity.canvas.drawCircle(
								activity.thirdInstrumentX,
								activity.instrumentRowY,
								activity.buttonPadding,
								activity.lightStrokePaint);
						if (activity.pendingInstrument == 2)
							activity.canvas.drawCircle(
									activity.thirdInstrumentX,
									activity.instrumentRowY,
									activity.buttonPadding * 0.6F, activity.paleBluePaint);
						nameX = activity.thirdInstrumentX + activity.buttonPadding * 1.8F;
						activity.canvas.drawText(activity.instrumentNames[2], nameX + 1.0F, instrumentTextY + 1.0F, activity.blackSmallLabelPaint);
						activity.canvas.drawText(activity.instrumentNames[2], nameX, instrumentTextY, activity.lightGrayLabelPaint);
						activity.canvas.drawCircle(
								activity.fourthInstrumentX,
								activity.instrumentRowY,
								activity.buttonPadding,
								activity.lightStrokePaint);
						if (activity.pendingInstrument == 3)
							activity.canvas.drawCircle(
									activity.fourthInstrumentX,
									activity.instrumentRowY,
									activity.buttonPadding * 0.6F, activity.paleBluePaint);
						nameX = activity.fourthInstrumentX + activity.buttonPadding * 1.8F;
						activity.canvas.drawText(activity.instrumentNames[3], nameX + 1.0F, instrumentTextY + 1.0F, activity.blackSmallLabelPaint);
						activity.canvas.drawText(activity.instrumentNames[3], nameX, instrumentTextY, activity.lightGrayLabelPaint);
						// Notes-per-octave slider; the lowest selectable value is 2
						float knobX = activity.sliderStartX + (activity.pendingNotesPerOctave - 2) * activity.sliderStepX;
						// While dragging, the knob is a filled circle on the active line.
						// Otherwise it is a ring with a smaller filled dot.
						if (activity.sliderDragging) {
							activity.canvas.drawLine(
									activity.sliderStartX, activity.modeRowY, activity.sliderEndX, activity.modeRowY, activity.sliderActiveLinePaint);
							activity.canvas.drawCircle(knobX, activity.modeRowY, activity.buttonPadding, activity.amberLabelPaint);
						} else {
							activity.canvas.drawLine(
									activity.sliderStartX, activity.modeRowY, activity.sliderEndX, activity.modeRowY, activity.sliderLinePaint);
							activity.canvas.drawCircle(knobX, activity.modeRowY, activity.buttonPadding, activity.lightGrayStrokePaint);
							activity.canvas.drawCircle(knobX, activity.modeRowY, activity.buttonPadding * 0.6F, activity.amberLabelPaint);
						}
						activity.canvas.drawText(
								String.valueOf(activity.pendingNotesPerOctave),
								activity.rightEdgeX + 1.0F,
								0.4F * activity.headerHeight + activity.modeRowY + 1.0F, activity.blackPaint);
						activity.canvas.drawText(
								String.valueOf(activity.pendingNotesPerOctave),
								activity.rightEdgeX,
								activity.modeRowY + activity.headerHeight * 0.4F, activity.sliderValueTextPaint);
						// Each ratio toggle is a 2 × dotSize box centered on its x. The shadow
						// label comes first, then, when the toggle is on, a 1.2 × dotSize square
						// inset 0.4 dotSize and a label in the marker's color. The label starts 3
						// dotSize from the box's left edge.
						activity.canvas.drawRect(
								activity.firstToggleX - activity.dotSize,
								activity.bottomRowY - activity.dotSize,
								(activity.firstToggleX - activity.dotSize) + activity.dotSize + activity.dotSize,
								(activity.bottomRowY - activity.dotSize) + activity.dotSize + activity.dotSize,
								activity.lightStrokePaint);
						activity.canvas.drawText(
								"2:3", (activity.firstToggleX - activity.dotSize)
										+ 3.0F * activity.dotSize + 1.0F,
								activity.bottomRowY + 0.2F * activity.headerHeight + 1.0F, activity.blackSmallLabelPaint);
						if (activity.pendingNr23)
							activity.canvas.drawRect(
									0.4F * activity.dotSize
											+ (activity.firstToggleX - activity.dotSize),
									0.4F * activity.dotSize + (activity.bottomRowY - activity.dotSize),
									1.6F * activity.dotSize + (activity.firstToggleX - activity.dotSize),
									1.6F * activity.dotSize + (activity.bottomRowY - activity.dotSize),
									activity.redLabelPaint);
						if (activity.pendingNr23)
							activity.canvas.drawText(
									"2:3",
									(activity.firstToggleX - activity.dotSize)
											+ 3.0F * activity.dotSize,
									activity.bottomRowY + 0.2F * activity.headerHeight,
									activity.redLabelPaint);
						else
							activity.canvas.drawText(
									"2:3",
									(activity.firstToggleX - activity.dotSize)
											+ 3.0F * activity.dotSize,
									activity.bottomRowY + 0.2F * activity.headerHeight,
									activity.lightGrayLabelPaint);
						activity.canvas.drawRect(
								activity.secondToggleX - activity.dotSize,
								activity.bottomRowY - activity.dotSize,
								(activity.secondToggleX - activity.dotSize) + activity.dotSize + activity.dotSize,
								(activity.bottomRowY - activity.dotSize) + activity.dotSize + activity.dotSize,
								activity.lightStrokePaint);
						activity.canvas.drawText(
								"3:4", (activity.secondToggleX - activity.dotSize)
										+ 3.0F * activity.dotSize + 1.0F,
								activity.bottomRowY + 0.2F * activity.headerHeight + 1.0F, activity.blackSmallLabelPaint);
						if (activity.pendingNr34)
							activity.canvas.drawRect(
									0.4F * activity.dotSize
											+ (activity.secondToggleX - activity.dotSize),
									0.4F * activity.dotSize + (activity.bottomRowY - activity.dotSize),
									1.6F * activity.dotSize + (activity.secondToggleX - activity.dotSize),
									1.6F * activity.dotSize + (activity.bottomRowY - activity.dotSize),
									activity.orangeLabelPaint);
						if (activity.pendingNr34)
							activity.canvas.drawText(
									"3:4",
									(activity.secondToggleX - activity.dotSize)
											+ 3.0F * activity.dotSize,
									activity.bottomRowY + 0.2F * activity.headerHeight,
									activity.orangeLabelPaint);
						else
							activity.canvas.drawText(
									"3:4",
									(activity.secondToggleX - activity.dotSize)
											+ 3.0F * activity.dotSize,
									activity.bottomRowY + 0.2F * activity.headerHeight,
									activity.lightGrayLabelPaint);
						activity.canvas.drawRect(
								activity.thirdToggleX - activity.dotSize, activity.bottomRowY - activity.dotSize,
								(activity.thirdToggleX - activity.dotSize) + activity.dotSize + activity.dotSize,
								(activity.bottomRowY - activity.dotSize) + activity.dotSize + activity.dotSize, activity.lightStrokePaint);
						activity.canvas.drawText(
								"3:5", (activity.thirdToggleX - activity.dotSize)
										+ 3.0F * activity.dotSize + 1.0F,
								activity.bottomRowY + 0.2F * activity.headerHeight + 1.0F, activity.blackSmallLabelPaint);
						if (activity.pendingNr35)
							activity.canvas.drawRect(
									0.4F * activity.dotSize
											+ (activity.thirdToggleX - activity.dotSize),
									0.4F * activity.dotSize + (activity.bottomRowY - activity.dotSize),
									1.6F * activity.dotSize + (activity.thirdToggleX - activity.dotSize),
									1.6F * activity.dotSize + (activity.bottomRowY - activity.dotSize),
									activity.limeLabelPaint);
						if (activity.pendingNr35)
							activity.canvas.drawText(
									"3:5",
									(activity.thirdToggleX - activity.dotSize)
											+ 3.0F * activity.dotSize,
									activity.bottomRowY + 0.2F * activity.headerHeight,
									activity.limeLabelPaint);
						else
							activity.canvas.drawText(
									"3:5",
									(activity.thirdToggleX - activity.dotSize)
											+ 3.0F * activity.dotSize,
									activity.bottomRowY + 0.2F * activity.headerHeight,
									activity.lightGrayLabelPaint);
						activity.canvas.drawRect(
								activity.fourthToggleX - activity.dotSize, activity.bottomRowY - activity.dotSize,
								(activity.fourthToggleX - activity.dotSize) + activity.dotSize + activity.dotSize,
								(activity.bottomRowY - activity.dotSize) + activity.dotSize + activity.dotSize, activity.lightStrokePaint);
						activity.canvas.drawText(
								"4:5", (activity.fourthToggleX - activity.dotSize)
										+ 3.0F * activity.dotSize + 1.0F,
								activity.bottomRowY + 0.2F * activity.headerHeight + 1.0F, activity.blackSmallLabelPaint);
						if (activity.pendingNr45)
							activity.canvas.drawRect(
									0.4F * activity.dotSize
											+ (activity.fourthToggleX - activity.dotSize),
									0.4F * activity.dotSize + (activity.bottomRowY - activity.dotSize),
									1.6F * activity.dotSize + (activity.fourthToggleX - activity.dotSize),
									1.6F * activity.dotSize + (activity.bottomRowY - activity.dotSize),
									activity.yellowLabelPaint);
						if (activity.pendingNr45)
							activity.canvas.drawText(
									"4:5",
									(activity.fourthToggleX - activity.dotSize)
											+ 3.0F * activity.dotSize,
									activity.bottomRowY + 0.2F * activity.headerHeight,
									activity.yellowLabelPaint);
						else
							activity.canvas.drawText(
									"4:5",
									(activity.fourthToggleX - activity.dotSize)
											+ 3.0F * activity.dotSize,
									activity.bottomRowY + 0.2F * activity.headerHeight,
									activity.lightGrayLabelPaint);
						activity.canvas.drawRect(
								activity.fifthToggleX - activity.dotSize, activity.bottomRowY - activity.dotSize,
								(activity.fifthToggleX - activity.dotSize) + activity.dotSize + activity.dotSize,
								(activity.bottomRowY - activity.dotSize) + activity.dotSize + activity.dotSize, activity.lightStrokePaint);
						activity.canvas.drawText(
								"5:6", (activity.fifthToggleX - activity.dotSize)
										+ 3.0F * activity.dotSize + 1.0F,
								activity.bottomRowY + 0.2F * activity.headerHeight + 1.0F, activity.blackSmallLabelPaint);
						if (activity.pendingNr56)
							activity.canvas.drawRect(
									0.4F * activity.dotSize
											+ (activity.fifthToggleX - activity.dotSize),
									0.4F * activity.dotSize + (activity.bottomRowY - activity.dotSize),
									1.6F * activity.dotSize + (activity.fifthToggleX - activity.dotSize),
									1.6F * activity.dotSize + (activity.bottomRowY - activity.dotSize),
									activity.lightBlueLabelPaint);
						if (activity.pendingNr56)
							activity.canvas.drawText(
									"5:6",
									(activity.fifthToggleX - activity.dotSize)
											+ 3.0F * activity.dotSize,
									activity.bottomRowY + 0.2F * activity.headerHeight,
									activity.lightBlueLabelPaint);
						else
							activity.canvas.drawText(
									"5:6",
									(activity.fifthToggleX - activity.dotSize)
											+ 3.0F * activity.dotSize,
									activity.bottomRowY + 0.2F * activity.headerHeight,
									activity.lightGrayLabelPaint);
						activity.canvas.drawRect(
								activity.sixthToggleX - activity.dotSize, activity.bottomRowY - activity.dotSize,
								(activity.sixthToggleX - activity.dotSize) + activity.dotSize + activity.dotSize,
								(activity.bottomRowY - activity.dotSize) + activity.dotSize + activity.dotSize, activity.lightStrokePaint);
						activity.canvas.drawText(
								"8:9", (activity.sixthToggleX - activity.dotSize)
										+ 3.0F * activity.dotSize + 1.0F,
								activity.bottomRowY + 0.2F * activity.headerHeight + 1.0F, activity.blackSmallLabelPaint);
						if (activity.pendingNr89)
							activity.canvas.drawRect(
									0.4F * activity.dotSize
											+ (activity.sixthToggleX - activity.dotSize),
									0.4F * activity.dotSize + (activity.bottomRowY - activity.dotSize),
									1.6F * activity.dotSize + (activity.sixthToggleX - activity.dotSize),
									1.6F * activity.dotSize + (activity.bottomRowY - activity.dotSize),
									activity.deepBluePaint);
						if (activity.pendingNr89)
							activity.canvas.drawText(
									"8:9",
									(activity.sixthToggleX - activity.dotSize)
											+ 3.0F * activity.dotSize,
									activity.bottomRowY + 0.2F * activity.headerHeight,
									activity.deepBluePaint);
						else
							activity.canvas.drawText(
									"8:9",
									(activity.sixthToggleX - activity.dotSize)
											+ 3.0F * activity.dotSize,
									activity.bottomRowY + 0.2F * activity.headerHeight,
									activity.lightGrayLabelPaint);
						activity.canvas.drawRect(
								activity.seventhToggleX - activity.dotSize,
								activity.bottomRowY - activity.dotSize,
								(activity.seventhToggleX - activity.dotSize) + activity.dotSize + activity.dotSize,
								(activity.bottomRowY - activity.dotSize) + activity.dotSize + activity.dotSize,
								activity.lightStrokePaint);
						activity.canvas.drawText(
								"5:7", (activity.seventhToggleX - activity.dotSize)
										+ 3.0F * activity.dotSize + 1.0F,
								activity.bottomRowY + 0.2F * activity.headerHeight + 1.0F, activity.blackSmallLabelPaint);
						if (activity.pendingNr57)
							activity.canvas.drawRect(
									0.4F * activity.dotSize
											+ (activity.seventhToggleX - activity.dotSize),
									0.4F * activity.dotSize + (activity.bottomRowY - activity.dotSize),
									1.6F * activity.dotSize + (activity.seventhToggleX - activity.dotSize),
									1.6F * activity.dotSize + (activity.bottomRowY - activity.dotSize),
									activity.pinkLabelPaint);
						if (activity.pendingNr57)
							activity.canvas.drawText(
									"5:7",
									(activity.seventhToggleX - activity.dotSize)
											+ 3.0F * activity.dotSize,
									activity.bottomRowY + 0.2F * activity.headerHeight,
									activity.pinkLabelPaint);
						else
							activity.canvas.drawText(
									"5:7",
									(activity.seventhToggleX - activity.dotSize)
											+ 3.0F * activity.dotSize,
									activity.bottomRowY + 0.2F * activity.headerHeight,
									activity.lightGrayLabelPaint);
						activity.canvas.drawRect(
								activity.eighthToggleX - activity.dotSize, activity.bottomRowY - activity.dotSize,
								(activity.eighthToggleX - activity.dotSize) + activity.dotSize + activity.dotSize,
								(activity.bottomRowY - activity.dotSize) + activity.dotSize + activity.dotSize, activity.lightStrokePaint);
						activity.canvas.drawText(
								"6:7", (activity.eighthToggleX - activity.dotSize)
										+ 3.0F * activity.dotSize + 1.0F,
								activity.bottomRowY + 0.2F * activity.headerHeight + 1.0F, activity.blackSmallLabelPaint);
						if (activity.pendingNr67)
							activity.canvas.drawRect(
									0.4F * activity.dotSize
											+ (activity.eighthToggleX - activity.dotSize),
									0.4F * activity.dotSize + (activity.bottomRowY - activity.dotSize),
									1.6F * activity.dotSize + (activity.eighthToggleX - activity.dotSize),
									1.6F * activity.dotSize + (activity.bottomRowY - activity.dotSize),
									activity.tealLabelPaint);
						if (activity.pendingNr67)
							activity.canvas.drawText(
									"6:7",
									(activity.eighthToggleX - activity.dotSize)
											+ 3.0F * activity.dotSize,
									activity.bottomRowY + 0.2F * activity.headerHeight,
									activity.tealLabelPaint);
						else
							activity.canvas.drawText(
									"6:7",
									(activity.eighthToggleX - activity.dotSize)
											+ 3.0F * activity.dotSize,
									activity.bottomRowY + 0.2F * activity.headerHeight,
									activity.lightGrayLabelPaint);
						activity.canvas.drawCircle(
								activity.buttonLeftX,
								activity.secondRowY,
								activity.buttonPadding,
								activity.lightStrokePaint);
						// Exactly one of On and Off is filled, since both read pendingSnap.
						if (activity.pendingSnap)
							activity.canvas.drawCircle(
									activity.buttonLeftX,
									activity.secondRowY,
									activity.buttonPadding * 0.6F, activity.paleBluePaint);
						activity.canvas.drawText(
								"On", activity.buttonLeftX + activity.buttonPadding * 1.8F + 1.0F,
								1.0F + (activity.secondRowY + activity.headerHeight * 0.2F), activity.blackSmallLabelPaint);
						activity.canvas.drawText(
								"On", activity.buttonLeftX + activity.buttonPadding * 1.8F,
								activity.secondRowY + activity.headerHeight * 0.2F, activity.lightGrayLabelPaint);
						activity.canvas.drawCircle(
								activity.buttonRowX,
								activity.secondRowY,
								activity.buttonPadding,
								activity.lightStrokePaint);
						if (!activity.pendingSnap)
							activity.canvas.drawCircle(
									activity.buttonRowX,
									activity.secondRowY,
									activity.buttonPadding * 0.6F, activity.paleBluePaint);
						activity.canvas.drawText(
								"Off", 1.0F + (activity.buttonRowX
										+ activity.buttonPadding * 1.8F),
								1.0F + (activity.secondRowY + activity.headerHeight * 0.2F), activity.blackSmallLabelPaint);
						activity.canvas.drawText(
								"Off", activity.buttonRowX + activity.buttonPadding * 1.8F,
								activity.secondRowY + activity.headerHeight * 0.2F, activity.lightGrayLabelPaint);
					}
					// Storing this frame's start time makes the next elapsed run start to start,
					// including drawing time. When lockCanvas returns null, this line is skipped,
					// so the next elapsed also covers the skipped interval.
					activity.resumeTime = activity.lastDrawTime;
					// This is reached only with a non-null canvas, so every successful lockCanvas
					// is paired with exactly one unlock.
					holder.unlockCanvasAndPost(activity.canvas);
				}
			}
		}

	}
}
