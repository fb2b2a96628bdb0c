package se.norlefen.epicbrain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import se.norlefen.aclient.Menu;
import se.norlefen.aclient.MidpHost;
import se.norlefen.aclient.ScreenCanvas;
import se.norlefen.aclient.items.IconItem;

/** The game through GameScreen's requests and keys, on the bundled levels file and pictures. */
public class GameScreenTest {

	static final int GREY = 0xFF7B7B72; // the engine's unlicensed colour: a drawn shape

	static GameScreen screen;

	/** Starts the MIDlet on empty stores and default settings, past the splash to page 1. */
	static EpicBrainClient startGame() throws Exception {
		// The statics keep the values of an earlier test in the same JVM: every public int goes to
		// 0 and every boolean to false; other types are left as they are.
		for (Field f : GameConfig.class.getFields()) {
			if (f.getType() == int.class)
				f.setInt(null, 0);
			else if (f.getType() == boolean.class)
				f.setBoolean(null, false);
		}
		EpicBrainClient app = (EpicBrainClient) MidpHost.start(EpicBrainClient.class);
		MidpHost.key('1');
		MidpHost.key('1');
		screen = (GameScreen) MidpHost.waitFor(GameScreen.class, 10000);
		waitPage(1);
		return app;
	}

	/**
	 * currentPage is not public on ScreenCanvas, so it is read by reflection; renaming the field
	 * breaks every helper built on this.
	 */
	static Menu currentPage() throws Exception {
		Field f = ScreenCanvas.class.getDeclaredField("currentPage");
		f.setAccessible(true);
		return (Menu) f.get(screen);
	}

	static int page() throws Exception {
		Menu m = currentPage();
		// 0 while no page is shown yet, so waitPage keeps polling during start.
		return m == null ? 0 : m.id;
	}

	static void waitPage(int id) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (page() != id) {
			// Fails with the page on screen once 10 s pass, instead of hanging.
			assertTrue("page " + id + " expected, showing " + page(), System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		MidpHost.sync();
	}

	/**
	 * Numeric arguments go as decimal Strings, e.g. args(3) holds "3"; request 95 takes Integers
	 * instead.
	 */
	static Vector args(int value) {
		Vector v = new Vector();
		v.addElement(String.valueOf(value));
		return v;
	}

	/**
	 * Mode intro (2), then request 21 with the variant, then page 8 (through the hint, 7); the
	 * Special Challenge (mode 5) by its key '7' on page 1, straight to page 8.
	 */
	static void round(int mode, int variant) throws Exception {
		// Mode 5 has no intro or hint page, so its key leads straight to page 8 and the variant is
		// not used.
		if (mode == 5) {
			MidpHost.key('7');
		} else {
			screen.dispatch(2, args(mode));
			waitPage(2);
			screen.dispatch(21, args(variant));
			waitPage(7);
			screen.dispatch(8, null);
		}
		waitPage(8);
	}

	/** The numbers of the enigmas of the run, in the order played (moves the state to the last). */
	static int[] order() {
		GameState s = screen.m_state;
		// Mode 1 plays the whole table of 8 enigmas, the other modes 5.
		int[] n = new int[s.getMode() == 1 ? 8 : 5];
		for (int i = 0; i < n.length; i++) {
			n[i] = s.getEnigma().number;
			// nextEnigma must return false on the last enigma only, so a run of any other length
			// fails here.
			assertEquals(i < n.length - 1, s.nextEnigma());
		}
		return n;
	}

	static int grey(int[] pixels) {
		int n = 0;
		for (int i = 0; i < pixels.length; i++)
			if (pixels[i] == GREY)
				n++;
		return n;
	}

	static void waitFor(String what, Condition c, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!c.holds()) {
			assertTrue(what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	interface Condition {
		boolean holds();
	}

	static void waitSelected(final int slot) throws Exception {
		waitFor("picture " + (slot + 1), new Condition() {
			public boolean holds() {
				// Needs both, so the next step runs only once the game accepts a selection again.
				return screen.m_game.canSelect() && screen.m_game.getSelected() == slot;
			}
		}, 5000);
	}

	@After
	public void stopClock() {
		// A running Time Challenge clock would send 14 to the next test's screen.
		if (screen != null)
			screen.m_game.configure(0, false, true, false, false, false, 500);
	}

	@Test
	public void roundInEachModeSortsTheTableAndLoadsItsPictures() throws Exception {
		startGame();
		// Mode 5: the special enigmas (above 900) only; the game page at once, SVG drawn.
		round(5, 0);
		assertEquals(901, screen.m_state.getEnigma().number);
		assertEquals(1, screen.m_game.getMode());
		// More than 100 grey pixels shows the SVG was drawn into the current picture.
		assertTrue(grey(screen.m_game.current.pixels) > 100);
		// Mode 4 at level 0: fewest size code first (1 and 5 have 0), specials last.
		round(4, 1);
		int[] n = order();
		// Only the sum is fixed: 1 and 5 tie at size code 0, so either may come first; 1 + 5 = 6.
		assertEquals(6, n[0] + n[1]);
		// Mode 1, variant 1: the same order over the whole table, 901 last.
		round(1, 1);
		n = order();
		assertEquals(6, n[0] + n[1]);
		assertEquals(901, n[7]);
		// Variant 2 (mode 3; mode 6 alike): size code 0 goes last, so 2, 3, 4, 6, 7 are played.
		round(3, 2);
		n = order();
		// Sorted because the order within the run is not fixed; only the set of five is checked.
		java.util.Arrays.sort(n);
		assertArrayEquals(new int[] {2, 3, 4, 6, 7}, n);
	}

	@Test
	public void photoEnigmaIsDecodedAndItsWellDonePageShowsThePhoto() throws Exception {
		startGame();
		// Each request 17 loads the next enigma; the JPEG one (4, type 2) is decoded, mode 2.
		round(3, 2);
		// At most five skips, one per enigma of the run.
		for (int i = 0; i < 5 && screen.m_state.getEnigma().number != 4; i++) {
			screen.dispatch(17, null);
			waitPage(7);
			screen.dispatch(8, null);
			waitPage(8);
		}
		assertEquals(2, screen.m_game.getMode());
		assertNotNull(screen.m_game.currentImage);
		assertEquals(0, screen.m_game.getSelected());
		int right = 0;
		// pattern[i] == 0 marks the slot showing image 0, the right picture.
		while (screen.m_state.pattern[right] != 0)
			right++;
		// The first press selects the picture, a second press on the selected one answers.
		MidpHost.key('1' + right);
		waitSelected(right);
		MidpHost.key('1' + right);
		waitPage(15);
		// The figure answered is that photo, not the last SVG picture.
		Field icon = IconItem.class.getDeclaredField("icon");
		icon.setAccessible(true);
		Object shown = null;
		for (Object item : currentPage().elements)
			if (item instanceof IconItem)
				shown = icon.get(item);
		// The same object, not just equal pixels: the page holds the decoded photo itself.
		assertSame(screen.m_game.currentImage, shown);
	}

	@Test
	public void keysBrowseThePicturesAndTheShownPicturesKeyAnswers() throws Exception {
		startGame();
		round(3, 1);
		// Cloned so a later change in the buffer cannot make the comparisons pass.
		int[] first = screen.m_game.current.pixels.clone();
		MidpHost.key('3');
		waitSelected(2);
		assertFalse(java.util.Arrays.equals(first, screen.m_game.current.pixels));
		MidpHost.key(MidpHost.RIGHT);
		waitSelected(3);
		MidpHost.key(MidpHost.LEFT);
		waitSelected(2);
		MidpHost.key('1');
		waitSelected(0);
		assertArrayEquals(first, screen.m_game.current.pixels);
		// Picture 1 of the enigma (image 0) is the right one, wherever the pattern put it.
		int right = 0, wrong = 0;
		// right ends as the last slot with pattern 0, wrong as the last other slot.
		for (int i = 0; i < 5; i++) {
			if (screen.m_state.pattern[i] == 0)
				right = i;
			else
				wrong = i;
		}
		MidpHost.key('1' + wrong);
		waitSelected(wrong);
		// FIRE answers with the selected, wrong picture, so page 11 follows.
		MidpHost.key(MidpHost.FIRE);
		waitPage(11);
		assertEquals(0, screen.m_state.getSolved(true));
		// Try again: FIRE stopped the clock, the retry starts it again, so the pictures slide.
		screen.dispatch(8, null);
		waitPage(8);
		MidpHost.key('1' + right);
		waitSelected(right);
		MidpHost.key('1' + right);
		waitPage(15);
		assertEquals(1, screen.m_state.getSolved(true));
		// 17: the next enigma, through its hint page.
		int number = screen.m_state.getEnigma().number;
		screen.dispatch(17, null);
		waitPage(7);
		assertEquals(1, screen.m_state.getIndex());
		assertTrue(number != screen.m_state.getEnigma().number);
	}

	@Test
	public void memoryChallengeCoversThePicturesAfterTheAutomaticRunEveryEnigma() throws Exception {
		startGame();
		round(6, 1);
		for (int enigma = 0; enigma < 2; enigma++) {
			// Right after page 8 nothing is selectable: the automatic run comes first.
			assertFalse(screen.m_game.canSelect());
			waitFor("cover after the run", new Condition() {
				public boolean holds() {
					// Both bits of 0x18 set and selection allowed end the wait; it allows 15 s
					// because the run plays out in real time.
					return (screen.m_game.getFlags() & 0x18) == 0x18 && screen.m_game.canSelect();
				}
			}, 15000);
			assertEquals(0, screen.m_game.getSelected());
			screen.dispatch(17, null);
			waitPage(7);
			screen.dispatch(8, null);
			waitPage(8);
		}
	}

	@Test
	public void zoomOutAndInRenderThePictureAgain() throws Exception {
		startGame();
		round(5, 0);
		// Measured on next, the picture that zoomOut and zoomIn redraw.
		int shown = grey(screen.m_game.next.pixels);
		screen.m_game.zoomOut();
		int out = grey(screen.m_game.next.pixels);
		assertTrue(out + " < " + shown, out < shown);
		screen.m_game.zoomIn();
		assertTrue(grey(screen.m_game.next.pixels) > out);
	}

	@Test
	public void timeChallengeClockCountsDownAndEndsWithTheResult() throws Exception {
		startGame();
		round(1, 2);
		assertEquals(120, screen.m_game.getTimeValue());
		// The same clock, on 2 seconds instead of 120.
		screen.m_game.configure(2, true, true, false, false, false, 500);
		// With a 2-second clock, jumpTo(0) lets it run out well within waitPage's 10 s.
		screen.m_game.jumpTo(0);
		waitPage(14);
		assertTrue(screen.m_game.getTimeValue() <= 0);
		assertFalse(screen.m_state.hasNext());
		// Nothing solved: bronze, saved.
		assertEquals(1, GameConfig.timeBronze);
		// Cleared so only onPrepare reading the store can give 1 back.
		GameConfig.timeBronze = 0;
		((EpicBrainClient) MidpHost.midlet).onPrepare();
		assertEquals(1, GameConfig.timeBronze);
	}

	@Test
	public void resultPageRecordsHiscoresAndMedalsByTheThresholds() throws Exception {
		startGame();
		// Points Challenge, very hard: an answer within the first second scores 650 * 10.
		round(3, 2);
		// Only the current enigma is answered, at 0 s: 6500, plus four unplayed enigmas at 1000 *
		// 10 each, 46500.
		for (int i = 0; i < 5; i++)
			if (screen.m_state.pattern[i] == 0)
				assertTrue(screen.m_state.answer(i, 0));
		screen.dispatch(14, null);
		waitPage(14);
		int points = screen.m_state.computeScore();
		assertTrue(points >= 5000);
		assertEquals(points, GameConfig.pointsHiscoreHard);
		// Gold from 5000 points.
		assertEquals(1, GameConfig.pointsGold);
		// The same score in variant 1 (memory) is silver, never gold.
		round(6, 1);
		screen.dispatch(14, null);
		waitPage(14);
		assertEquals(0, GameConfig.memoryGold);
		assertEquals(1, GameConfig.memorySilver);
		assertEquals(screen.m_state.computeScore(), GameConfig.memoryHiscore);
		// Page 14 counts a round once only.
		screen.dispatch(14, null);
		waitPage(14);
		assertEquals(1, GameConfig.memorySilver);
		// Saved with the settings.
		GameConfig.pointsGold = GameConfig.memorySilver = 0;
		((EpicBrainClient) MidpHost.midlet).onPrepare();
		assertEquals(1, GameConfig.pointsGold);
		assertEquals(1, GameConfig.memorySilver);
	}

	@Test
	public void request95AppliesGuestModeResetTitleAndReversedScrolling() throws Exception {
		EpicBrainClient app = startGame();
		GameConfig.level = 3;
		GameConfig.points = 340;
		screen.m_state.setLevel(3);
		// Guest mode: the run starts from zero, the saved title stays and nothing is written.
		Vector v = new Vector();
		// Positional Integers: guest mode, reset title, reversed scrolling, 1 for on.
		v.addElement(new Integer(1));
		v.addElement(new Integer(0));
		v.addElement(new Integer(0));
		screen.dispatch(95, v);
		waitPage(1);
		assertTrue(GameConfig.guestMode);
		assertEquals(0, screen.m_state.getLevel());
		assertEquals(3, GameConfig.level);
		// startGame began on empty stores, so null shows guest mode wrote no settings record.
		assertNull(EpicBrainClient.readRecord(GameConfig.settingsStore, 1));
		// Back to normal with reset title and reversed scrolling: both saved.
		v.setElementAt(new Integer(0), 0);
		v.setElementAt(new Integer(1), 1);
		v.setElementAt(new Integer(1), 2);
		screen.dispatch(95, v);
		waitPage(1);
		assertFalse(GameConfig.guestMode);
		assertEquals(0, GameConfig.level);
		assertEquals(0, GameConfig.points);
		assertEquals(0, screen.m_state.getPoints());
		// Changed in memory so only the saved record can bring the values back.
		GameConfig.reversedScrolling = false;
		GameConfig.level = 5;
		app.onPrepare();
		assertTrue(GameConfig.reversedScrolling);
		assertEquals(0, GameConfig.level);
	}
}
