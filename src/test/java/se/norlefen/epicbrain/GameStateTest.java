package se.norlefen.epicbrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules of a run: score, titles, the Time Challenge count. */
public class GameStateTest {

	static int right(GameState s) {
		// No bound: with no 0 in pattern this ends in ArrayIndexOutOfBoundsException.
		for (int i = 0; ; i++)
			if (s.pattern[i] == 0)
				return i;
	}

	@Test
	public void scoreFallsWithTriesAndTime() throws Exception {
		EpicBrainClient app = GameScreenTest.startGame();
		GameState s = new GameState(app.loadEntries(), 0, 0);
		s.start(3, 1);
		// Enigma 1: a wrong try, then right after 5 s: (1000 - 2 * 350) * 10 / 5.
		assertFalse(s.answer((right(s) + 1) % 5, 2));
		assertTrue(s.answer(right(s), 5));
		s.nextEnigma();
		// Enigma 2: right at 7 s on the running clock, 2 s for this one: 650 * 10 / 2.
		assertTrue(s.answer(right(s), 7));
		// Three enigmas not played yet count 1000 * 10 each.
		assertEquals(600 + 3250 + 30000, s.computeScore());
		// Memory Challenge: 2 s off each time.
		s.start(6, 1);
		assertTrue(s.answer(right(s), 5));
		// Right at 5 s less 2 gives 3 s: 6500 / 3 = 2166, plus 4 * 10000 unplayed.
		assertEquals(650 * 10 / 3 + 40000, s.computeScore());
	}

	@Test
	public void titlesRiseOneAtATimeWithEveryHundredPoints() throws Exception {
		EpicBrainClient app = GameScreenTest.startGame();
		GameState s = new GameState(app.loadEntries(), 250, 0);
		s.start(4, 1);
		// 250 points are worth title 2, but each advance rises one title only.
		assertEquals(1, s.advance());
		assertTrue(s.isJumped());
		assertEquals(2, s.advance());
		assertEquals(2, s.advance());
		assertFalse(s.isJumped());
		assertEquals("HECTO BRAIN", s.getCurrentTitle());
		// Lives left: 100 points more on charging.
		s.setBonus(1);
		// 250 + 100 for the one bonus = 350.
		assertEquals(350, s.getScoreWithBonus());
		// Levels out of range clamp to the first and last title.
		assertEquals("OPEN MIND", GameState.getTitleFor(-1));
		assertEquals("EPIC BRAIN", GameState.getTitleFor(99));
	}

	@Test
	public void timeChallengeCountsSolvedLessFailedTries() throws Exception {
		EpicBrainClient app = GameScreenTest.startGame();
		GameState s = new GameState(app.loadEntries(), 0, 0);
		s.start(1, 1);
		assertTrue(s.answer(right(s), 3));
		s.nextEnigma();
		assertFalse(s.answer((right(s) + 1) % 5, 4));
		assertTrue(s.answer(right(s), 6));
		s.nextEnigma();
		assertFalse(s.answer((right(s) + 1) % 5, 8));
		// 2 solved, 2 failed tries (one on the enigma still open).
		assertEquals(0, s.getSolved(false));
		assertEquals(2, s.getSolved(true));
		assertEquals(2, s.getFailedTries());
		s.endRound();
		assertFalse(s.hasNext());
		// Every enigma of the table solved at the first try.
		s.start(1, 1);
		// Times 1 to 8 rise, as the clock runs on over the whole run.
		for (int i = 1; i <= 8; i++) {
			assertTrue(s.answer(right(s), i));
			s.nextEnigma();
		}
		assertEquals(8, s.getSolved(false));
		assertEquals(0, s.getFailedTries());
	}

	@Test
	public void sortMovesEachEntryWhole() {
		// Entries of two score tables (groups 0 and 1): the sort by number puts the second's first.
		SlotTable t = new SlotTable(2);
		t.numbers[0] = 7;
		t.numbers[1] = 3;
		t.groups[1] = 1;
		// Only the sort matters here; the board returned is not used.
		new GameState(t, 0, 0).sortAndGetBoard();
		assertEquals(3, t.numbers[0]);
		// The group moved with its number, so the entry stayed whole.
		assertEquals(1, t.groups[0]);
		assertEquals(0, t.groups[1]);
	}
}
