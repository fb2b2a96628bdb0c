package se.norlefen.epicbrain;

/**
 * Game settings and totals, shared by every screen. The persisted fields are read by
 * EpicBrainClient.onPrepare and written by saveSettings in one record, in the order listed here.
 */
public final class GameConfig {

	/** Record store of the settings record. */
	public static String settingsStore = "EpicBrainSettings";

	/**
	 * Prefix of the score table stores (one per group); no other store name contains it.
	 */
	public static String entriesStore = "EpicBrainEntries";

	/** Prefix of the level stores (one per group), one record per level. */
	public static String levelStore = "EpicBrainLevel";

	/** Bundled levels file read on the first start. */
	public static String levelsFile = "/levels.txt";

	/** Leaves the per-permutation answer statistics untouched when set. */
	public static boolean trackingDisabled = false;

	/** Guest play: nothing is saved and a restart returns to normal. */
	public static boolean guestMode = false;

	// Persisted: the flags
	public static boolean epicBrainReached = false;
	/**
	 * Passed to the game's configure call when a round is ended from Home, and offered as the
	 * third toggle on page 13.
	 */
	public static boolean reversedScrolling = false;

	// Persisted: the title and its points
	public static int level = 0;
	/**
	 * The awards page shows points modulo 100 on its bar, e.g. 250 shows 50.
	 */
	public static int points = 0;

	// Persisted: Time Challenge
	public static int timePoints = 0;
	/**
	 * Hiscore belongs to variant 1 and HiscoreHard to variant 2, as SplashScreen.hiscore picks
	 * them; the other two challenges pair the same way.
	 */
	public static int timeHiscore = 0;
	public static int timeHiscoreHard = 0;
	/**
	 * Medal counts shown on the awards page.
	 */
	public static int timeGold = 0;
	public static int timeSilver = 0;
	public static int timeBronze = 0;

	// Persisted: Points Challenge
	public static int pointsChallengePoints = 0;
	public static int pointsHiscore = 0;
	public static int pointsHiscoreHard = 0;
	public static int pointsGold = 0;
	public static int pointsSilver = 0;
	public static int pointsBronze = 0;

	// Persisted: Memory Challenge
	public static int memoryPoints = 0;
	public static int memoryHiscore = 0;
	public static int memoryHiscoreHard = 0;
	public static int memoryGold = 0;
	public static int memorySilver = 0;
	public static int memoryBronze = 0;

	/** Persisted last: shows every enigma once automatically before it can be answered. */
	public static boolean showOnce = false;
}
