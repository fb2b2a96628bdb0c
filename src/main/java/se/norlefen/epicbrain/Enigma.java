/*
 * Holds one enigma's metadata, loads its five images and keeps answer statistics per permutation.
 * load stores the entry fields, hands the object to the midlet's loadLevel, then reads five image
 * resources into a static array shared by every instance, so each load replaces the images of any
 * earlier enigma. recordAnswer tallies tries, failures and time under the permutation index the
 * caller passes.
 */
package se.norlefen.epicbrain;

import se.norlefen.aclient.MainMidlet;

public final class Enigma {

	// indexed by the 120 permutations of the five images, in order
	// of recursive index (see GameState)
	public byte[] tryCounts = new byte[120];
	public byte[] failCounts = new byte[120];
	public int[] times = new int[120];
	/**
	 * Static, so GameState.getImage reads the images of whichever enigma loaded last.
	 */
	public static byte[][] images = new byte[5][];
	public String title;
	public String description;
	public int number;
	public int group;
	public int recordId;
	public int type;
	public int sizeCode;
	public String set;

	public Enigma() {
	}

	public Enigma(final int aGroup) {
		group = aGroup;
	}

	public final void load(final int aNumber, final int aGroup, final int aRecordId, final int aType,
			final int aSizeCode) {
		final EpicBrainClient mid = (EpicBrainClient) MainMidlet.getInstance();
		number = aNumber;
		group = aGroup;

		recordId = aRecordId;
		type = aType;
		sizeCode = aSizeCode;

		mid.loadLevel(this);

		final String extension;
		switch (type) {
			case 2:
				extension = ".jpg";
				break;

			default:
				extension = ".svg";
				break;
		}
		for (int i = 0; i < 5; i++) {
			// set is read only after loadLevel has run; for number 7, type 2 and sizeCode 1 the
			// name is /enigmas/007_<set>_e1_m.jpg.
			images[i] = mid.readResource("/enigmas/" + paddedNumber() + "_" +
					set + "_e" +
					(i + 1) + "_" +
					sizeSuffix() + extension);
		}
	}

	public final boolean recordAnswer(final int pattern, final int choice, final int time) {
		// Image 0 is the correct one; the counters stop at 127, the largest byte value.
		final boolean correct = (choice == 0);
		if (!GameConfig.trackingDisabled) {
			if (tryCounts[pattern] < 127) {
				tryCounts[pattern]++;
			}
			times[pattern] += time;
			if (!correct) {
				if (failCounts[pattern] < 127) {
					failCounts[pattern]++;
				}
			}
		}

		return correct;
	}

	private String sizeSuffix() {
		final String post;
		switch (sizeCode) {
			default:
				post = "x";
				break;
			case 0:
				post = "s";
				break;
			case 1:
				post = "m";
				break;
		}
		return post;
	}

	private String paddedNumber() {
		final String pre;
		if (number < 10) {
			pre = "00" + number;
		} else if (number < 100) {
			pre = "0" + number;
		} else {
			pre = number + "";
		}
		return pre;
	}

	public static byte[] getImage(final int index) {
		return images[index];
	}
}
