package app.tuner.view;

import com.ralvalor.musicpad.MainActivity;

/**
 * Mode 0 fills instrument presets and mode 1 rebuilds wave tables in a polling loop. Any other
 * mode renders audio while trackPlaying is true. Threads coordinate only through MainActivity
 * flags.
 */
public final class AudioRenderTask implements Runnable {

	private static final int MODE_PRESETS = 0;
	private static final int MODE_TABLES = 1;

	public final int mode;
	public final MainActivity activity;

	public AudioRenderTask(MainActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public void run() {
		switch (mode) {
		case MODE_PRESETS:
			loadPresets();
			break;
		case MODE_TABLES:
			buildTables();
			break;
		default:
			renderAudio();
			break;
		}
	}

	private void loadPresets() {
		int i;

		// Presets: the attack and release times divide the elapsed ms. harmonicCount is how many
		// harmonics are read (one past the last index used), harmonicAmplitude holds their
		// amplitudes and harmonicMultiple their frequency multiples.
		if (!activity.touchEnabled) {
			activity.instrumentNames[0] = "Wood";
			activity.instrumentAttack[0] = 250;
			activity.instrumentRelease[0] = 400;
			activity.harmonicCount[0] = 11;
			// Writes indices 0,2,...,10 with multiple i+1 and amplitude 1500/(i+1); index 2 gives
			// multiple 3 at 500. The count of 11 reads up to index 10; the odd indices stay 0.
			for (i=0; i<12; i+=2) {
				activity.harmonicAmplitude[0][i] = 1500.0F/(i+1);
				activity.harmonicMultiple[0][i] = i+1;
			}
			activity.instrumentNames[1] = "Sound 2";
			activity.instrumentAttack[1] = 450;
			activity.instrumentRelease[1] = 1750;
			activity.harmonicCount[1] = 8;
			for (i=0; i<8; i++) {
				activity.harmonicAmplitude[1][i] = 1050.0F/(i+1);
				activity.harmonicMultiple[1][i] = i+1;
			}
			activity.instrumentNames[2] = "Sound 3";
			activity.instrumentAttack[2] = 250;
			activity.instrumentRelease[2] = 500;
			activity.harmonicCount[2] = 16;
			// Writes indices 0,3,...,15, read by the count of 16. Index 3 gives multiple 4 at
			// 1700/4 = 425.
			for (i=0; i<18; i+=3) {
				activity.harmonicAmplitude[2][i] = 1700.0F/(i+1);
				activity.harmonicMultiple[2][i] = i+1;
			}
			activity.instrumentNames[3] = "Piano";
			// An attack time of 1 reaches full amplitude after 1 ms.
			activity.instrumentAttack[3] = 1;
			activity.instrumentRelease[3] = 350;
			activity.harmonicCount[3] = 9;
			activity.harmonicAmplitude[3][0  ] = 2000;		activity.harmonicMultiple[3][0  ] = 1;
			activity.harmonicAmplitude[3][1  ] = 300;		activity.harmonicMultiple[3][1  ] = 2;
			activity.harmonicAmplitude[3][2  ] = 50;		activity.harmonicMultiple[3][2  ] = 3;
			activity.harmonicAmplitude[3][3  ] = 50;		activity.harmonicMultiple[3][3  ] = 4;
			activity.harmonicAmplitude[3][4  ] = 40;		activity.harmonicMultiple[3][4  ] = 5;
			activity.harmonicAmplitude[3][5  ] = 50;		activity.harmonicMultiple[3][5  ] = 6;
			activity.harmonicAmplitude[3][6  ] = 30;		activity.harmonicMultiple[3][6  ] = 7;
			activity.harmonicAmplitude[3][7  ] = 20;		activity.harmonicMultiple[3][7  ] = 8;
			activity.harmonicAmplitude[3][8  ] = 10;		activity.harmonicMultiple[3][8  ] = 9;
			// Tells the buildTables loop to rebuild the tables.
			activity.rebuildPending = true;
		}
	}

	/**
	 * Polls every 10 ms until tableBuilderRunning is cleared, and rebuilds whenever rebuildPending is
	 * true.
	 */
	private void buildTables() {
		activity.tableBuilderRunning = true;
		while(activity.tableBuilderRunning){
				if (activity.rebuildPending) {
					activity.tablesBuilt = 0;
					// Equals the number of inner iterations, so tablesBuilt reaches it when the
					// build ends.
					activity.tablesToBuild = (activity.noteCount + 1) * activity.noteLevelRange;
					activity.tablesBuilding = true;

					float samplesPerCycle, samplesPerLoop, retunedFrequency, sample, angularFrequency, weight;
					int cyclesPerLoop;

					// Build a looped wave table for every note and level from the instrument's harmonics
					for (int i=0; i<activity.noteCount+1; i++) {
						// Samples per cycle at 44100 Hz for note i, starting from 32.703203 Hz.
						// For i=0 that is about 1348.5.
						samplesPerCycle = 44100.0F / (float) (Math.pow(2.0, (float) i/activity.noteCount) * 32.703203);
						// Whole cycles needed for a loop of at least 2000 samples:
						// ceil(2000/1348.5) = 2.
						cyclesPerLoop = (int) Math.ceil(2000.0F/samplesPerCycle);
						// Integer loop length: round(2696.99) = 2697.
						samplesPerLoop = Math.round(samplesPerCycle*cyclesPerLoop);
						// Frequency retuned so the loop holds exactly whole cycles: 44100*2/2697 ≈
						// 32.70 Hz.
						retunedFrequency = 44100.0F*cyclesPerLoop/samplesPerLoop;
						activity.loopLength[i] = (int) samplesPerLoop;

						for (int o=0; o<activity.noteLevelRange; o++) {
							activity.tablesBuilt ++;
							// Cycles in the loop for level o. Renderer uses level 0 to carry phase
							// between notes.
							activity.loopCycles[i][o] = (int) (cyclesPerLoop*Math.pow(2, o));
							angularFrequency = (float) (retunedFrequency*Math.PI*2*Math.pow(2, o));
							// Weight falls linearly with level: 2*(noteLevelRange-o)/noteLevelRange. With
							// noteLevelRange 7, o=0 gives 2.0 and o=6 gives about 0.29.
							weight = (activity.noteLevelRange-o)*4.0F/activity.noteLevelRange*0.5F;
							for (int u=0; u<samplesPerLoop; u++) {
								sample = 0;
								for (int p=0; p<activity.harmonicCount[activity.instrument]; p++) {
									// 2.2675737e-05 is 1/44100. Every harmonic completes whole
									// cycles over the loop, so it wraps without a jump.
									sample = (float) (Math.sin(activity.harmonicMultiple[activity.instrument][p]*angularFrequency*u*2.2675737e-05F)*(activity.harmonicAmplitude[activity.instrument][p]*weight) + sample);
								}
								activity.sampleTable[i][o][u] = sample;
							}
						}
					}
					activity.tablesBuilding = false;
					// Touch is enabled only after every table is complete.
					activity.touchEnabled = true;
					activity.rebuildPending = false;
				}

				try {
					// An interrupt is only logged. Only clearing tableBuilderRunning ends the loop.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

		}
	}

	private void renderAudio() {
		while (activity.trackPlaying) {

			// Start timer for the envelopes of this block
			long msecs = System.currentTimeMillis();

			// Reset mixer...
			for (int i=0; i<1024; i++) {
				// Voices add into this buffer, so it must start at zero.
				activity.mixBuffer[i] = 0;}

			float[] level = new float[18];
			float[] lastLevel = new float[18];
			int[] lowerIndex = new int[18];
			int[] upperIndex = new int[18];
			boolean[] active = new boolean[18];
			boolean[] held = new boolean[18];
			int[] note = new int[18];
			int[] lastNote = new int[18];
			float[] amplitude = new float[18];
			float[] lastAmplitude = new float[18];
			float[] releaseAmplitude = new float[18];
			int[] samplePosition = new int[18];
			int[] sampleLength = new int[18];
			int[] lastLowerIndex = new int[18];
			int[] lastUpperIndex = new int[18];

			activity.busy = true;

			// Take a snapshot of the active notes
			for (int i=0; i<18; i++) {
				// Assignment inside the test. Inactive voices stay zeroed and are skipped below.
				if (active[i] = activity.pad_touch_state[i]) {
					held[i] = activity.pad_touch_lock[i];
					level[i] = activity.touchLevel[i];
					lastLevel[i] = activity.touchLevelPrev[i];
					lowerIndex[i] = activity.touchLevelA[i];
					upperIndex[i] = activity.touchLevelB[i];
					amplitude[i] = activity.touchAmplitude[i];
					lastAmplitude[i] = activity.touchLastAmplitude[i];
					releaseAmplitude[i] = activity.touchReleaseAmplitude[i];
					lastNote[i] = activity.touchLastNote[i];
					note[i] = activity.touch_playing[i];
					samplePosition[i] = activity.touchSamplePosition[i];
					sampleLength[i] = activity.touchLoopLength[i];
					lastLowerIndex[i] = activity.touchLevelPrevA[i];
					lastUpperIndex[i] = activity.touchLevelPrevB[i];
				}
			}

			for (int i=0; i<18; i++) {
				if (active[i]) {
					boolean finished;
					if (held[i]) {
						// Attack
						if (amplitude[i] < 1.0F) {
							// Attack: elapsed ms over the attack time, capped at 1. releaseAmplitude
							// follows it so the release starts from the level reached.
							if ((amplitude[i] = (msecs - activity.touchPressTime[i]) / activity.instrumentAttack[activity.instrument]) > 1.0F) {
								amplitude[i] = 1.0F;
							}
							releaseAmplitude[i] = amplitude[i];
						}
						finished = false;
					} else if ((amplitude[i] = releaseAmplitude[i] - (msecs - activity.touchReleaseTime[i]) / activity.instrumentRelease[activity.instrument]) < 0.0F) {
						// Release has faded out
						amplitude[i] = 0.0F;
						// The voice is marked inactive only after this block is mixed, so the fade
						// to zero still plays.
						finished = true;
					} else {
						finished = false;
					}

					float gain = lastAmplitude[i];
					float noteLevel = level[i];
					// Gain ramps linearly from the last block's amplitude across the 1024 samples,
					// avoiding a step at block edges.
					float gainStep = (amplitude[i] - gain) / 1024.0F;
					int previousNote = lastNote[i];
					int currentNote = note[i];
					if (previousNote != currentNote) {
						// Carry the loop phase over to the new note
						int[][] cycles = activity.loopCycles;
						// Cycle length is loop length over level-0 cycles. For 2697 and 2 cycles
						// that is 1348.5, so position 2000 gives phase ≈ 0.483.
						float previousCycles = cycles[previousNote][0];
						float cycleLength = sampleLength[i] / previousCycles;
						float phase = samplePosition[i] % cycleLength / cycleLength;
						sampleLength[i] = activity.loopLength[currentNote];
						// Places the new note at the same phase within its first cycle.
						samplePosition[i] = Math.round((float) sampleLength[i] / cycles[note[i]][0] * phase);
					}

					float[][][] tables = activity.sampleTable;
					if (activity.lockToOctave) {
						// Levels are 1-based, so level 3.4 maps to index 2.
						int levelIndex = Math.round(noteLevel - 1.0F);
						float previousLevel = lastLevel[i];
						if (previousLevel == level[i]) {
							for (int s=0; s<1024; s++) {
								float[] table = tables[note[i]][levelIndex];
								int position = samplePosition[i];
								activity.mixBuffer[s] = table[position] * gain + activity.mixBuffer[s];
								gain += gainStep;
								if ((samplePosition[i] = position + 1) >= sampleLength[i]) {
									samplePosition[i] = 0;
								}
							}
						} else {
							// Crossfade from the previous level over the block, rounded as levelIndex is
							int previousIndex = Math.round(previousLevel - 1.0F);
							// Linear crossfade: weight (1024-s)/1024 on the previous level and
							// s/1024 on the new one.
							for (int s=0; s<1024; s++) {
								float[][] noteTables = tables[note[i]];
								int position = samplePosition[i];
								float current = noteTables[levelIndex][position];
								activity.mixBuffer[s] = (noteTables[previousIndex][position] * (1024 - s) + current * s) / 1024.0F * gain + activity.mixBuffer[s];
								gain += gainStep;
								if ((samplePosition[i] = position + 1) >= sampleLength[i]) {
									samplePosition[i] = 0;
								}
							}
						}
					} else {
						if (lastLowerIndex[i] == lowerIndex[i] && lastUpperIndex[i] == upperIndex[i] && lowerIndex[i] == upperIndex[i]) {
							// A single level
							for (int s=0; s<1024; s++) {
								float[] table = tables[note[i]][lowerIndex[i]];
								int position = samplePosition[i];
								activity.mixBuffer[s] = table[position] * gain + activity.mixBuffer[s];
								gain += gainStep;
								if ((samplePosition[i] = position + 1) >= sampleLength[i]) {
									samplePosition[i] = 0;
								}
							}
						} else if (lastLowerIndex[i] == lowerIndex[i] && lastUpperIndex[i] == upperIndex[i]) {
							// Same two levels, move their weights from the previous level to the new one
							float previousLevel = lastLevel[i];
							// For lower 2, upper 3 and level 3.25, the weights are 0.75 and 0.25.
							float lowerTarget = Math.abs(1.0F - (noteLevel - (lowerIndex[i] + 1)));
							float upperTarget = Math.abs(1.0F - (upperIndex[i] + 1 - noteLevel));
							float lowerWeight = Math.abs(1.0F - (previousLevel - (lowerIndex[i] + 1)));
							float upperWeight = Math.abs(1.0F - (upperIndex[i] + 1 - previousLevel));
							float lowerStep = (lowerTarget - lowerWeight) / 1024.0F;
							float upperStep = (upperTarget - upperWeight) / 1024.0F;
							for (int s=0; s<1024; s++) {
								float[][] noteTables = tables[note[i]];
								int position = samplePosition[i];
								float lowerSample = noteTables[lowerIndex[i]][position];
								activity.mixBuffer[s] = (noteTables[upperIndex[i]][position] * upperWeight + lowerSample * lowerWeight) * gain + activity.mixBuffer[s];
								gain += gainStep;
								lowerWeight += lowerStep;
								samplePosition[i] = position + 1;
								upperWeight += upperStep;
								if (samplePosition[i] >= sampleLength[i]) {
									samplePosition[i] = 0;
								}
							}
						} else {
							// Levels changed, interpolate the level sample by sample
							float previousLevel = lastLevel[i];
							for (int s=0; s<1024; s++) {
								// The level is interpolated per sample and reaches noteLevel at
								// s=1023.
								float current = (noteLevel - previousLevel) / 1024.0F * (s + 1) + previousLevel;
								double index = current - 1.0F;
								int lower = (int) Math.floor(index);
								int upper = (int) Math.ceil(index);
								if (lower < 0) {
									lower = 0;
								}
								// Indices are clamped to 0..6.
								if (lower > 6) {
									lower = 6;
								}
								if (upper < 0) {
									upper = 0;
								}
								if (upper > 6) {
									upper = 6;
								}
								float lowerWeight = Math.abs(1.0F - (current - (lower + 1)));
								float upperWeight = Math.abs(1.0F - (upper + 1 - current));
								// When lower equals upper both formulas give 1, which would double
								// the sample.
								if (lower == upper) {
									lowerWeight = 1.0F;
									upperWeight = 0.0F;
								}
								float[][] noteTables = tables[note[i]];
								int position = samplePosition[i];
								float lowerSample = noteTables[lower][position];
								activity.mixBuffer[s] = (upperWeight * noteTables[upper][position] + lowerWeight * lowerSample) * gain + activity.mixBuffer[s];
								gain += gainStep;
								if ((samplePosition[i] = position + 1) >= sampleLength[i]) {
									samplePosition[i] = 0;
								}
							}
						}
						// Updated only when levels are not snapped.
						activity.touchLevelPrevA[i] = lowerIndex[i];
						activity.touchLevelPrevB[i] = upperIndex[i];
					}

					// Store the note state for the next block
					activity.touchLoopLength[i] = sampleLength[i];
					activity.touchReleaseAmplitude[i] = releaseAmplitude[i];
					activity.touchAmplitude[i] = amplitude[i];
					activity.touchSamplePosition[i] = samplePosition[i];
					// The next block's ramp starts from the amplitude reached here.
					activity.touchLastAmplitude[i] = amplitude[i];
					activity.touchLastNote[i] = note[i];
					activity.touchLevelPrev[i] = level[i];
					if (finished) {
						activity.pad_touch_state[i] = false;
					}
				}
			}

			activity.busy = false;

			// Soft limit peaks beyond 29000 before converting to 16 bit
			for (int i=0; i<1024; i++) {
				// Below ±29000 samples pass unchanged. Beyond it the excess is scaled by 0.2, so
				// 34000 becomes 30000. Past ±47835 the result is held at the short's range.
				if (Math.abs(activity.mixBuffer[i]) < 29000.0F) {
					activity.trackBuffer[i] = (short) activity.mixBuffer[i];
				} else {
					float sample = activity.mixBuffer[i];
					if (sample >= 29000.0F) {
						activity.trackBuffer[i] = (short) Math.min((int) ((sample - 29000.0F) * 0.2 + 29000.0), Short.MAX_VALUE);
					} else if (sample <= -29000.0F) {
						activity.trackBuffer[i] = (short) Math.max((int) ((sample + 29000.0F) * 0.2 - 29000.0), Short.MIN_VALUE);
					}
				}
			}
			// Each pass writes exactly one 1024-sample block.
			activity.track.write(activity.trackBuffer, 0, 1024);
		}
	}

}
