/*
 * Checks the game's RecordStore persistence through EpicBrainClient: the score table and level
 * records created on first start, their round trip through save and load, and the settings record.
 * It also checks sendSms writing to the file named by the sms.outbox system property. Each test
 * starts through GameScreenTest.startGame, which zeroes GameConfig's static int and boolean
 * fields. MidpHost.start then gives it fresh in-memory record stores, so every test begins from
 * the first-start state.
 */
package se.norlefen.epicbrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Record stores (score table, levels, settings) and the tip-a-friend SMS. */
public class EpicBrainClientTest {

	@Test
	public void firstStartImportsTheLevelsFileAndLaterStartsReadTheStores() throws Exception {
		EpicBrainClient app = GameScreenTest.startGame();
		// The score table: group 0, 8 levels, in file order (number, type, size code, times solved).
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(
				EpicBrainClient.readRecord(GameConfig.entriesStore + 0, 1)));
		assertEquals(0, in.readInt());
		assertEquals(8, in.readInt());
		// Entries are 10 bytes each, so skipping 30 lands on the fourth, which has number 4 and
		// type 2.
		in.skipBytes(3 * 10);
		assertEquals(4, in.readInt());
		assertEquals(2, in.readUnsignedByte());
		// One record per level: set, title, hint, then the statistics.
		RecordStore rs = RecordStore.openRecordStore(GameConfig.levelStore + 0, false);
		assertEquals(8, rs.getNumRecords());
		in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(3)));
		rs.closeRecordStore();
		assertEquals("c", in.readUTF());
		assertEquals("Dots", in.readUTF());
		assertEquals("Count the dots.\nOne picture has another number.", in.readUTF());
		// After the three strings, 720 bytes of statistics remain: 120 + 120 + 4 * 120.
		assertEquals(120 + 120 + 4 * 120, in.available());
		// A later start reads the stores, not the file: what the game saved comes back.
		SlotTable table = app.loadEntries();
		// Changes made through the load and save methods must come back on the next load. This
		// shows a later start reads the stores rather than the file.
		table.solvedCounts[1] = 7;
		app.saveEntries(table, 0);
		Enigma enigma = new Enigma(0);
		// recordId 3 selects the same level record read above.
		enigma.recordId = 3;
		app.loadLevel(enigma);
		enigma.title = "Saved";
		enigma.times[5] = 42;
		app.saveLevel(enigma);
		table = app.loadEntries();
		assertEquals(8, table.size);
		assertEquals(7, table.solvedCounts[1]);
		enigma = new Enigma(0);
		enigma.recordId = 3;
		app.loadLevel(enigma);
		assertEquals("Saved", enigma.title);
		assertEquals(42, enigma.times[5]);
	}

	@Test
	public void settingsSurviveARestart() throws Exception {
		EpicBrainClient app = GameScreenTest.startGame();
		GameConfig.epicBrainReached = GameConfig.reversedScrolling = GameConfig.showOnce = true;
		GameConfig.level = 4;
		GameConfig.points = 420;
		GameConfig.timeHiscoreHard = 9;
		GameConfig.memoryBronze = 2;
		app.saveSettings();
		// Two flags, 20 ints, a flag.
		assertEquals(83, EpicBrainClient.readRecord(GameConfig.settingsStore, 1).length);
		GameConfig.epicBrainReached = GameConfig.reversedScrolling = GameConfig.showOnce = false;
		GameConfig.level = GameConfig.points = GameConfig.timeHiscoreHard = GameConfig.memoryBronze = 0;
		// The fields were cleared above, so onPrepare must restore every value from the settings
		// store.
		app.onPrepare();
		assertTrue(GameConfig.epicBrainReached && GameConfig.reversedScrolling && GameConfig.showOnce);
		assertEquals(4, GameConfig.level);
		assertEquals(420, GameConfig.points);
		assertEquals(9, GameConfig.timeHiscoreHard);
		assertEquals(2, GameConfig.memoryBronze);
	}

	@Test
	public void sendSmsHandsNumberAndTextToTheMessagingStandIn() throws Exception {
		File outbox = File.createTempFile("outbox", ".txt");
		// The file is removed so that any content found later was written by sendSms.
		outbox.delete();
		System.setProperty("sms.outbox", outbox.getPath());
		try {
			assertTrue(EpicBrainClient.sendSms("5550123", "Try Epic Brain!"));
			// The expected content is a "To:" line with the number, the text, then a blank line.
			assertEquals("To: 5550123\nTry Epic Brain!\n\n", new String(Files.readAllBytes(outbox.toPath()), "UTF-8"));
			// Like a phone, no number, no message.
			assertFalse(EpicBrainClient.sendSms("", "Try Epic Brain!"));
		} finally {
			outbox.delete();
			// The property is cleared so later tests never write to this file.
			System.clearProperty("sms.outbox");
		}
	}
}
