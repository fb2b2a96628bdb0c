/*
 * Runs one round of enigmas over a shared SlotTable whose parallel arrays each describe one entry.
 * start stores mode and variant, gives each row a random offset, sorts the rows for that mode,
 * chooses how many entries the round has, clears per-round tries and durations and loads the first
 * enigma. answer then records each attempt in the table row at the current index, and nextEnigma
 * moves on until count entries are done or endRound cuts the round short. Score, net solved and
 * failed tries are computed lazily and cached until start or endRound sets the caches to -1.
 */
package se.norlefen.epicbrain;

import java.util.Random;

public final class GameState {

	private int mode;
	private int variant;
	private SlotTable board;
	private int count;
	private Enigma enigma;
	private int index;
	private int pick;
	private int level;
	private int solved;
	private int score;
	private int cachedScore;
	private int cachedNetSolved;
	private int cachedFailedTries;
	private int bonus;
	private boolean jumped = false;
	private String name;
	private Random random;

	// the chosen order of the five images
	public int[] pattern;

	public GameState(final SlotTable aTable, final int aScore, final int aLevel) {

		board = aTable;
		score = aScore;
		level = aLevel;

		enigma = new Enigma();
		pattern = new int[5];
		random = new Random();
	}

	/**
	 * Cached until start resets it to -1. Example: tries 1, durations 5, penalty 0 gives
	 * 650*10/5 = 1300; three or more tries give 0.
	 */
	public final int computeScore() {
		// Mode 6 subtracts 2 from each duration before dividing, floored at 1; for example tries 2
		// and duration 12 give (1000-700)*10/10 = 300.
		final int penalty = (mode == 6) ? 2 : 0;
		if (cachedScore < 0) {
			int newScore = 0;
			for (int i = 0; i < count; i++) {
				newScore += Math.max(0, 1000 - 350 * board.tries[i]) * 10 /
						(Math.max(1, board.durations[i] - penalty));
			}
			cachedScore = newScore;
		}
		return cachedScore;
	}

	public final int getScoreWithBonus() {
		// The computed score is not added here; only the stored points are returned. Each call
		// while bonus is positive adds another 100 to the stored points, so two calls add 200.
		computeScore();
		//Add 100 points while the bonus is positive
		if (bonus > 0) {
			score += 100;
		}
		return score;
	}

	public final int advance() {
		jumped = false;
		// Only mode 4 promotes, and by at most one level per call even when the points are far
		// ahead: 350 points at level 2 give realLevel 3, so level becomes 3 and jumped is set.
		if (mode == 4) {
			if (level < TITLES.length) {
				// 100 points per level
				final int realLevel = score / 100;
				if (realLevel > level) {
					jumped = true;
					level++;
				}
			}
		}
		return level;
	}

	public final int getLevel() {
		return level;
	}

	public final void setLevel(final int aLevel) {
		level = aLevel;
	}

	public final int getPoints() {
		return score;
	}

	public final void setPoints(final int points) {
		score = points;
	}

	public final boolean isJumped() {
		return jumped;
	}

	public final String getCurrentTitle() {
		return getTitleFor(level);
	}

	public final byte[] getImage(final int idx) {
		return Enigma.getImage(pattern[idx]);
	}

	private static String[] TITLES = {
		"OPEN MIND",
		"DECA BRAIN",
		"HECTO BRAIN",
		"KILO BRAIN",
		"MEGA BRAIN",
		"GIGA BRAIN",
		"TERA BRAIN",
		"PETA BRAIN",
		"EXA BRAIN",
		"ZETTA BRAIN",
		"YOTTA BRAIN",
		"EPIC BRAIN"
	};

	public static String getTitleFor(final int level) {
		// Clamps out-of-range levels, so -1 maps to OPEN MIND and 20 to EPIC BRAIN.
		return TITLES[Math.max(0, Math.min(TITLES.length - 1, level))];
	}

	public final String getPreviousTitle() {
		if (level > 0) {
			return getTitleFor(level - 1);
		}
		return null;
	}

	public final String getNextTitle() {
		if (level + 1 < TITLES.length) {
			return getTitleFor(level + 1);
		}
		return null;
	}

	/**
	 * Returns true when the entry at lhs should come after the one at rhs: order 0 sorts ascending
	 * by number; 1 and 2 keep numbers below 900 ahead of those above and rank them further; 3
	 * moves numbers above 900 to the front. Remaining ties fall to the random offsets.
	 */
	private boolean shouldSwap(final int lhs, final int rhs, final int order) {
		boolean swap = false;
		switch (order) {
			case 0: {
				if (board.numbers[lhs] > board.numbers[rhs]) {
					swap = true;
				}
			}
			break;
			case 1: {
				if (board.numbers[lhs] > 900 && board.numbers[rhs] < 900) {
					swap = true;
				} else if (board.numbers[rhs] < 900) {

					if (board.sizeCodes[lhs] > board.sizeCodes[rhs]) {
						swap = true;
					} else if (board.sizeCodes[lhs] == board.sizeCodes[rhs]) {

						if (board.solvedCounts[lhs] > board.solvedCounts[rhs]) {
							swap = true;
						} else if (board.solvedCounts[lhs] == board.solvedCounts[rhs]) {

							if (board.offsets[lhs] > board.offsets[rhs]) {
								//Random tie-breaker
								swap = true;
							}
						}
					}
				}
			}
			break;
			case 2: {
				if (board.numbers[lhs] > 900 && board.numbers[rhs] < 900) {
					swap = true;
				} else if (board.numbers[rhs] < 900) {

					// Order 2 only separates size code zero from non-zero: zero goes after any
					// non-zero code, non-zero codes are ranked by solved count and offset but not
					// by size, and two zero codes are never swapped.
					if (board.sizeCodes[lhs] == 0 && board.sizeCodes[rhs] > 0) {
						swap = true;
					} else if (board.sizeCodes[rhs] > 0) {

						if (board.solvedCounts[lhs] > board.solvedCounts[rhs]) {
							swap = true;
						} else if (board.solvedCounts[lhs] == board.solvedCounts[rhs]) {

							if (board.offsets[lhs] > board.offsets[rhs]) {
								//Random tie-breaker
								swap = true;
							}
						}
					}
				}
			}
			break;
			case 3: {
				if (board.numbers[lhs] < 900 && board.numbers[rhs] > 900) {
					swap = true;
				} else if (board.numbers[rhs] > 900) {
					if (board.offsets[lhs] > board.offsets[rhs]) {
						//Randomize!
						swap = true;
					}
				}
			}
			break;
			default:
				break;
		}
		return swap;
	}

	//Exchange sort
	private void sortBoard(final int order) {
		// Each swap exchanges every parallel array of the two rows so a row's fields stay
		// together; an array added to SlotTable has to be swapped here too or rows would mix. The
		// pairwise loop makes size*(size-1)/2 comparisons.
		for (int left = 0; left < board.size - 1; left++) {
			for (int right = left + 1; right < board.size; right++) {

				if (shouldSwap(left, right, order)) {
					final int prevNumber = board.numbers[left];
					final int nextNumber = board.numbers[right];
					final byte prevGroup = board.groups[left];
					final byte nextGroup = board.groups[right];
					final byte prevRecordId = board.recordIds[left];
					final byte nextRecordId = board.recordIds[right];
					final byte prevKind = board.kinds[left];
					final byte nextKind = board.kinds[right];
					final byte prevSizeCode = board.sizeCodes[left];
					final byte nextSizeCode = board.sizeCodes[right];
					final int prevSolved = board.solvedCounts[left];
					final int nextSolved = board.solvedCounts[right];
					final int prevOffs = board.offsets[left];
					final int nextOffs = board.offsets[right];
					final byte prevTries = board.tries[left];
					final byte nextTries = board.tries[right];
					final int prevDura = board.durations[left];
					final int nextDura = board.durations[right];

					board.numbers[left] = nextNumber;
					board.numbers[right] = prevNumber;
					board.groups[left] = nextGroup;
					board.groups[right] = prevGroup;
					board.recordIds[left] = nextRecordId;
					board.recordIds[right] = prevRecordId;
					board.kinds[left] = nextKind;
					board.kinds[right] = prevKind;
					board.sizeCodes[left] = nextSizeCode;
					board.sizeCodes[right] = prevSizeCode;
					board.solvedCounts[left] = nextSolved;
					board.solvedCounts[right] = prevSolved;
					board.offsets[left] = nextOffs;
					board.offsets[right] = prevOffs;
					board.tries[left] = nextTries;
					board.tries[right] = prevTries;
					board.durations[left] = nextDura;
					board.durations[right] = prevDura;
				}
			}
		}
	}

	public final void start(final int mode, final int variant) {
		this.mode = mode;
		this.variant = variant;

		//Add random offset to each board entry
		for (int i = 0; i < board.size; i++) {
			// The remainder lies in -1000..1000, so the offset is 0..1000; it serves as the
			// tie-breaker in shouldSwap.
			board.offsets[i] = Math.abs(random.nextInt() % 1001);
		}

		if (mode == 5) {
			sortBoard(3);
		} else if (mode == 4) {
			// Below level 8 the order favours lower size codes; from 8 on, entries with a size
			// code of zero go last.
			if (level < 8) {
				sortBoard(1);
			} else {
				sortBoard(2);
			}
		} else {
			if (variant == 1) {
				sortBoard(1);
			} else {
				sortBoard(2);
			}
		}

		// Modes 1, 3, 4, 5 and 6 set count; any other mode keeps the count from before.
		switch (mode) {
			case 1: {
				count = board.size;
			}
			break;
			case 3:
			case 4:
			case 5:
			case 6:
				count = Math.min(5, board.size);

				break;
			default:
				break;
		}
		// Clears the per-round tries and durations after sorting so the sort does not use old
		// values.
		for (int i = 0; i < board.size; i++) {
			board.tries[i] = 0;
			board.durations[i] = 0;
		}

		index = 0;
		solved = 0;
		// The caches are reset before loading so results are recomputed from the cleared rows.
		cachedScore = -1;
		cachedNetSolved = -1;
		cachedFailedTries = -1;

		loadEnigma();
	}

	public final int getMode() {
		return mode;
	}

	public final void setBoardMode(final int aMode) {
		mode = aMode;
	}

	public final int getVariant() {
		return variant;
	}

	public final String getName() {
		return name;
	}

	public final void setName(final String newName) {
		name = newName;
	}

	public final int getIndex() {
		return index;
	}

	/**
	 * Closes the run: no further enigma follows, and the cached results are worked out afresh.
	 */
	public final void endRound() {
		// Setting count to index+1 makes hasNext false at the current entry; for example, index 2
		// gives count 3.
		count = index + 1;
		cachedScore = -1;
		cachedNetSolved = -1;
		cachedFailedTries = -1;
	}

	public final int getBonus() {
		return bonus;
	}

	public final void setBonus(final int bonusTries) {
		bonus = bonusTries;
	}

	public final int getSolved(final boolean solvedOnly) {
		if (solvedOnly) {
			return solved;
		}
		if (cachedNetSolved < 0) {
			int netSolved = solved;
			// Each solved row costs its extra attempts: three solved rows with tries 1, 2 and 1
			// give 3 - 1 = 2, and the result is floored at 0.
			for (int i = 0; i < solved; i++) {
				netSolved -= (board.tries[i] - 1);
			}

			if (mode == 1 && solved < board.size) {
				// In mode 1 the current entry's attempts count too, while one is left; tries holds
				// the number of answers given to each entry.
				netSolved -= board.tries[solved];
			}
            
			cachedNetSolved = Math.max(0, netSolved);
		}
		return cachedNetSolved;
	}

	public final int getFailedTries() {
		if (cachedFailedTries < 0) {
			int failedTries = 0;
			for (int i = 0; i < solved; i++) {
				failedTries += board.tries[i] - 1;
			}

			if (mode == 1 && solved < board.size) {
				failedTries += board.tries[solved];
			}
			cachedFailedTries = failedTries;
		}
		return cachedFailedTries;
	}

	public final String getEnigmaTitle() {
		return enigma.title;
	}

	public final String getEnigmaDescription() {
		return enigma.description;
	}

	private void loadEnigma() {
		//Using the current table entry's values:
		enigma.load(board.numbers[index], board.groups[index],
				board.recordIds[index], board.kinds[index],
				board.sizeCodes[index]);

		// load random pattern, but store in recursive index type
		pick = Math.abs(random.nextInt() % 120);
		// pick lies in 0..119. The loops walk the 120 orders of images 0..4 in lexicographic
		// order, counting them in recIndex; on reaching pick each level breaks out and writes its
		// digit, filling pattern from position 4 back to 0. Example: pick 0 gives 0,1,2,3,4, pick
		// 1 gives 0,1,2,4,3 and pick 119 gives 4,3,2,1,0.
		int recIndex = -1;
		for (int first = 0; first < 5; ++first) {
			// recursive choice for pattern
			for (int second = 0; second < 5; ++second) {
				if (second == first) {
					continue;
				}
				for (int third = 0; third < 5; ++third) {
					if (third == first) {
						continue;
					}
					if (third == second) {
						continue;
					}
					for (int fourth = 0; fourth < 5; ++fourth) {
						if (fourth == first) {
							continue;
						}
						if (fourth == second) {
							continue;
						}
						if (fourth == third) {
							continue;
						}
						for (int fifth = 0; fifth < 5; ++fifth) {
							if (fifth == first) {
								continue;
							}
							if (fifth == second) {
								continue;
							}
							if (fifth == third) {
								continue;
							}
							if (fifth == fourth) {
								continue;
							}
							++recIndex;
							if (recIndex == pick) {
								pattern[4] = fifth;
								break;
							}
						}
						if (recIndex == pick) {
							pattern[3] = fourth;
							break;
						}
					}
					if (recIndex == pick) {
						pattern[2] = third;
						break;
					}
				}
				if (recIndex == pick) {
					pattern[1] = second;
					break;
				}
			}
			if (recIndex == pick) {
				pattern[0] = first;
				break;
			}
		}
	}

	public final SlotTable sortAndGetBoard() {
		// Rearranges the shared table rows in place before returning the table.
		sortBoard(0);
		return board;
	}

	public final Enigma getEnigma() {
		return enigma;
	}

	public final int getEnigmaType() {
		return enigma.type;
	}

	public final boolean hasNext() {
		if (index < count - 1) {
			return true;
		}
		return false;
	}

	public final boolean nextEnigma() {
		final boolean hasNext;
		// The assignment sits inside the test: the index advances and the next enigma loads only
		// when a further entry remains.
		if (hasNext = hasNext()) {
			++index;

			loadEnigma();
		}
		return hasNext;
	}

	public final boolean answer(final int choice, final int time) {
		board.tries[index]++;
		// Example: earlier durations 4 and 6 with a running total of 15 give this entry 5. A
		// repeated answer to the same entry overwrites its duration with the new share, since the
		// loop stops before index.
		int duration = time;
		// durations hold per-entry time; subtracting earlier ones turns the running total time
		// into this entry's share.
		for (int i = 0; i < index; i++) {
			duration -= board.durations[i];
		}
		board.durations[index] = duration;

		// The choice is a screen position; pattern maps it to the image shown there, which counts
		// as correct only for image 0. pick names the permutation whose statistics are updated.
		final boolean correct = enigma.recordAnswer(pick, pattern[choice], duration);
		if (correct) {
			board.solvedCounts[solved]++;
			solved++;
		} else {
			// A wrong answer lowers bonus, which can go below zero; getScoreWithBonus only awards
			// points while it stays positive.
			--bonus;
		}

		return correct;
	}
}
