package se.norlefen.epicbrain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import se.norlefen.aclient.BitmapFont;
import se.norlefen.aclient.MainMidlet;
import se.norlefen.aclient.ResourceLoader;

/**
 * MIDlet entry point that loads settings, fonts and levels from bundled resources and persists
 * progress in RMS record stores.
 */
public class EpicBrainClient extends MainMidlet {
	
    /** The regular font */
    public static BitmapFont regularFont = null;
    
    /** The bold font */
    public static BitmapFont boldFont = null;
    
    /** The title font */
    public static BitmapFont titleFont = null;
    
    /** The awards font */
    public static BitmapFont awardsFont = null;    
    
    /** The number of calls to dismissSplash */
    private int dismissCount;
	
	@Override
	protected void startApp() {
		// Display is only null on the first start; a resume after pauseApp just shows the current
		// view again.
		if (display == null) {
			initApp();
			try {
				String value;
				// Optional JAD/manifest properties override the built-in texts; '|' marks a line
				// break because a property value is a single line.
				if ((value = getAppProperty("TipAFriendMsg")) != null) {
					Texts.tipFriendMessage = value.replace('|', '\n');
				}
				if ((value = getAppProperty("TipAFriendTxt")) != null) {
					Texts.tipFriendText = value.replace('|', '\n');
				}
			} catch (Exception e) {}
			// Set display
			display = Display.getDisplay(this);
			// Create fonts
            regularFont = new BitmapFont(loadImage("/gfx-font-regular.png"), "/gfx-font-regular.txt");
            boldFont = new BitmapFont(loadImage("/gfx-font-bold.png"), "/gfx-font-bold.txt");
            titleFont = new BitmapFont(loadImage("/gfx-font-title.png"), "/gfx-font-title.txt");
            awardsFont = new BitmapFont(loadImage("/gfx-font-awards.png"), "/gfx-font-awards.txt");
			// Settings are read before the splash starts, so GameConfig already holds the stored
			// values while loading.
			onPrepare();
			// The splash stays up until dismissSplash has been called twice.
			startWithSplash(display, new SplashCanvas(boldFont, 1, boldFont, 2), 0);
		} else {
			display.setCurrent(view);
		}
	}
	
	@Override
	protected final void onFinished(boolean isStarting) {
		// On starting, the model (the pages) and the game screen are built; otherwise the
		// current view gets event 99 with no arguments.
		if (isStarting) {
			setModel(new SplashScreen());
			setView(new GameScreen());
		} else {
			view.dispatch(99, new Vector());
		}
	}
	
	@Override
	public final synchronized void dismissSplash() {
		dismissCount++;
		// The splash is dropped only on the second call and only once, since canvas is cleared
		// afterwards.
		if ((dismissCount >= 2) && (canvas != null)) {
	    	Display.getDisplay(this).setCurrent(view);
	    	canvas.stop();
	    	canvas = null;
	    	System.gc();
		}
	}
	
	protected final void loadLevel(Enigma enigma) {
		byte[] data;
		// A missing or short record leaves the enigma unchanged; a read failure part way leaves
		// the fields read so far set.
		if ((data = readRecord(GameConfig.levelStore + enigma.group, enigma.recordId)) != null) {
			ByteArrayInputStream bais = null;
			DataInputStream dais = null;
			try {
				bais = new ByteArrayInputStream(data);
				dais = new DataInputStream(bais);
				// 1
				enigma.set = dais.readUTF();
				// 2
				enigma.title = dais.readUTF();
				// 3
				enigma.description = dais.readUTF();
				// 4
				for (int i = 0; i < enigma.tryCounts.length; i++) {
					enigma.tryCounts[i] = dais.readByte();
				}
				// 5
				for (int i = 0; i < enigma.failCounts.length; i++) {
					enigma.failCounts[i] = dais.readByte();
				}
				// 6
				for (int i = 0; i < enigma.times.length; i++) {
					enigma.times[i] = dais.readInt();
				}
			} catch (Exception e) {
			} finally {
				try {
					dais.close();
				} catch (Exception e) {}
				try {
					bais.close();
				} catch (Exception e) {}
			}
		}
	}
	
    protected final SlotTable loadEntries() {
		int entryCount = 0;
		Vector numbersV = new Vector();
		Vector groupsV = new Vector();
		Vector recordIdsV = new Vector();
		Vector kindsV = new Vector();
		Vector sizeCodesV = new Vector();
		Vector solvedCountsV = new Vector();
		String[] stores;
		// Every store whose name contains entriesStore holds one record: an int group, an int
		// count, then per entry an int number, two unsigned bytes and an int solved count.
		if ((stores = RecordStore.listRecordStores()) != null) {
			for (int i = 0; i < stores.length; i++) {
				if ((stores[i] != null) && (stores[i].indexOf(GameConfig.entriesStore) != -1)) {
					byte[] data;
					if ((data = readRecord(stores[i], 1)) != null) {
						ByteArrayInputStream bais = null;
						DataInputStream dais = null;
						try {
							bais = new ByteArrayInputStream(data);
							dais = new DataInputStream(bais);
							Integer group = new Integer(dais.readInt());
							int entries = dais.readInt();
							// The count is added before its entries are read, so a truncated
							// record leaves entryCount larger than the vectors and the copy loop
							// below would fail.
							entryCount += entries;
							for (int j = 0; j < entries; j++) {
								numbersV.addElement(new Integer(dais.readInt()));
								groupsV.addElement(group);
								// The record id is the 1-based position of the entry within its own
								// store, so it restarts at 1 for each store.
								recordIdsV.addElement(new Integer(j + 1));
								kindsV.addElement(new Integer(dais.readUnsignedByte()));
								sizeCodesV.addElement(new Integer(dais.readUnsignedByte()));
								solvedCountsV.addElement(new Integer(dais.readInt()));
							}
						} catch (Exception e) {
						} finally {
							try {
								dais.close();
							} catch (Exception e) {}
							try {
								bais.close();
							} catch (Exception e) {}
						}
					}
				}
			}
		}
		SlotTable table;
		// With no saved entries, the table is built from the bundled levels file and saved under
		// group 0.
		if (entryCount == 0) {
			// Read entries from file
			table = importLevels();
			saveEntries(table, 0);
		} else {
			// Create table
			table = new SlotTable(entryCount);
			for (int i = 0; i < entryCount; i++) {
				table.numbers[i] = ((Integer)numbersV.elementAt(i)).intValue();
				table.groups[i] = ((Integer)groupsV.elementAt(i)).byteValue();
				table.recordIds[i] = ((Integer)recordIdsV.elementAt(i)).byteValue();
				table.kinds[i] = ((Integer)kindsV.elementAt(i)).byteValue();
				// Unsigned bytes above 127 become negative here, since byteValue keeps only the
				// low 8 bits.
				table.sizeCodes[i] = ((Integer)sizeCodesV.elementAt(i)).byteValue();
				table.solvedCounts[i] = ((Integer)solvedCountsV.elementAt(i)).intValue();
			}
		}
    	return table;
    }
	
	/**
	 * Builds a table from the bundled resource, saving each parsed level.
	 * <br>
	 * @return the table
	 */
    private SlotTable importLevels() {
		StringBuffer resource = ResourceLoader.getInstance()
			.readResource(GameConfig.levelsFile);
		String conf = resource.toString();
		int field = 0;
		int lastPos = 0;
		int number = 0;
		int kind = 0;
		int sizeCode = 0;
		String set = null;
		String title = null;
		String description = null;
		// One 120-byte array is shared by tryCounts and failCounts for every level, so each saved
		// level stores 120 zero bytes twice and 120 zero ints.
		byte[] zeroCounts = new byte[120];
		int[] zeroTimes = new int[120];
		SlotTable table = new SlotTable();
		Enigma enigma = new Enigma(0);
		Vector numbersV = new Vector();
		Vector kindsV = new Vector();
		Vector sizeCodesV = new Vector();
		for (int i = 0; i < conf.length(); i++) {
			char c = resource.charAt(i);
			switch (c) {
				case '}':
					String value = conf.substring(lastPos, i);
					switch (field) {
						case 0:
							number = Integer.parseInt(value);
							break;
						case 1:
							kind = Integer.parseInt(value);
							break;
						case 2:
							set = value;
							break;
						case 3:
							sizeCode = Integer.parseInt(value);
							break;
						case 4:
							title = value.replace('|', '\n');
							break;
						case 5:
							description = value.replace('|', '\n');
							break;
					}
					field++;
					lastPos = i + 1;
					break;
				case '\n':
					// A line is saved only when exactly six fields came before its newline;
					// shorter lines are skipped and field is reset. A last line without a newline
					// is not saved.
					if (field == 6) {
						numbersV.addElement(new Integer(number));
						kindsV.addElement(new Integer(kind));
						sizeCodesV.addElement(new Integer(sizeCode));
						// The record id is the 1-based line position among saved lines, matching
						// the records added in order by writeRecord.
						enigma.recordId = numbersV.size();
						enigma.set = set;
						enigma.title = title;
						enigma.description = description;
						enigma.tryCounts = zeroCounts;
						enigma.failCounts = zeroCounts;
						enigma.times = zeroTimes;
						saveLevel(enigma);
					}
					field = 0;
					lastPos = i + 1;
					break;
			}
		}
		// Capture entries
		// 1
		table.size = numbersV.size();
		table.numbers = new int[table.size];
		for (int i = 0; i < table.size; i++) {
			table.numbers[i] = ((Integer)numbersV.elementAt(i)).intValue();
		}
		// 2
		table.groups = new byte[table.size];
		table.recordIds = new byte[table.size];
		for (int i = 0; i < table.size; i++) {
			table.groups[i] = 0;
			// The record ids are 1-based here as in loadEntries, so a reload gives the same values.
			table.recordIds[i] = (byte)(i + 1);
		}
		// 3
		table.kinds = new byte[table.size];
		for (int i = 0; i < table.size; i++) {
			table.kinds[i] = (byte)((Integer)kindsV.elementAt(i)).intValue();
		}
		// 4
		table.sizeCodes = new byte[table.size];
		for (int i = 0; i < table.size; i++) {
			table.sizeCodes[i] = (byte)((Integer)sizeCodesV.elementAt(i)).intValue();
		}
		// 5 - 7
		table.solvedCounts = new int[table.size];
		// Solved counts, offsets, tries and durations stay zero; only solved counts are persisted
		// by saveEntries.
		table.offsets = new int[table.size];
		table.tries = new byte[table.size];
		// 8
		table.durations = new int[table.size];
		return table;
    }
	
	protected final void saveLevel(Enigma enigma) {
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			// 1
			dos.writeUTF(enigma.set);
			// 2
			dos.writeUTF(enigma.title);
			// 3
			dos.writeUTF(enigma.description);
			// 4
			for (int i = 0; i < enigma.tryCounts.length; i++) {
				dos.writeByte(enigma.tryCounts[i]);
			}
			// 5
			for (int i = 0; i < enigma.failCounts.length; i++) {
				dos.writeByte(enigma.failCounts[i]);
			}
			// 6
			for (int i = 0; i < enigma.times.length; i++) {
				dos.writeInt(enigma.times[i]);
			}
			// Write to file
			byte[] data = baos.toByteArray();
			writeRecord(GameConfig.levelStore + enigma.group, enigma.recordId, data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				dos.close();
			} catch (Exception e) {}
			try {
				baos.close();
			} catch (Exception e) {}
		}
	}
    
    /**
     * Saves the table entries whose group equals the given value.
     * <br>
  	 * @param table the table
     * @param group the group of the entries to save
     */
	protected final void saveEntries(SlotTable table, int group) {
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			// Determine amount
			int amount = 0;
			for (int i = 0; i < table.size; i++) {
				// Only entries of that group are written, so each group gets its
				// own store named entriesStore plus that value.
				if (table.groups[i] == group) {
					amount++;
				}
			}
			// Write header
			dos.writeInt(group);
			dos.writeInt(amount);
			// Write entries
			for (int i = 0; i < table.size; i++) {
				if (table.groups[i] == group) {
					// Numbers
					dos.writeInt(table.numbers[i]);
					// Kinds
					dos.write(table.kinds[i]);
					// Size codes
					dos.write(table.sizeCodes[i]);
					// Solved counts
					dos.writeInt(table.solvedCounts[i]);
				}
			}
			// Write to file
			byte[] data = baos.toByteArray();
			writeRecord(GameConfig.entriesStore + group, 1, data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				dos.close();
			} catch (Exception e) {}
			try {
				baos.close();
			} catch (Exception e) {}
		}
    }
	
	/**
	 * Reads a record.
	 * <br>
	 * @param store the record store name
	 * @param recordId the record identifier
	 * @return the record data 
	 */
	protected static byte[] readRecord(String store, int recordId) {
		RecordStore recordStore = null;
		byte[] data = null;
		try {
			// Open the channel for reading from a record store.
			recordStore = RecordStore.openRecordStore(store, false);
			// Reading the data
			if (recordStore.getNumRecords() >= recordId) {
				data = recordStore.getRecord(recordId);
			}
		} catch (Exception e) {
		} finally {
			try {
				recordStore.closeRecordStore();
			} catch (Exception e) {}
		}
		return data;
	}
	
	@Override
	protected final void onPrepare() {
		ByteArrayInputStream bais = null;
		DataInputStream dais = null;
		try {
			// Read settings
			byte[] buf = readRecord(GameConfig.settingsStore, 1);
			if (buf != null) {
				bais = new ByteArrayInputStream(buf);
				dais = new DataInputStream(bais);
				// The field order must match saveSettings; a short record keeps the values read so
				// far and defaults for the rest.
				GameConfig.epicBrainReached = dais.readBoolean();
				GameConfig.reversedScrolling = dais.readBoolean();
				GameConfig.level = dais.readInt();
				GameConfig.points = dais.readInt();
				GameConfig.timePoints = dais.readInt();
				GameConfig.timeHiscore = dais.readInt();
				GameConfig.timeHiscoreHard = dais.readInt();
				GameConfig.timeGold = dais.readInt();
				GameConfig.timeSilver = dais.readInt();
				GameConfig.timeBronze = dais.readInt();
				GameConfig.pointsChallengePoints = dais.readInt();
				GameConfig.pointsHiscore = dais.readInt();
				GameConfig.pointsHiscoreHard = dais.readInt();
				GameConfig.pointsGold = dais.readInt();
				GameConfig.pointsSilver = dais.readInt();
				GameConfig.pointsBronze = dais.readInt();
				GameConfig.memoryPoints = dais.readInt();
				GameConfig.memoryHiscore = dais.readInt();
				GameConfig.memoryHiscoreHard = dais.readInt();
				GameConfig.memoryGold = dais.readInt();
				GameConfig.memorySilver = dais.readInt();
				GameConfig.memoryBronze = dais.readInt();
				// Flag
				GameConfig.showOnce = dais.readBoolean();
			}
		} catch (Exception e) {
		} finally {
			try {
				dais.close();
			} catch (Exception e) {}
			try {
				bais.close();
			} catch (Exception e) {}
		}		
	}
	
	/**
	 * Writes a record.
	 * <br>
	 * @param store the record store name
	 * @param recordId record identifier
	 * @param data the record data 
	 */
	protected static void writeRecord(String store, int recordId, byte[] data) {
		RecordStore recordStore = null;
		try {
			// Open the channel for writing to record store
			recordStore = RecordStore.openRecordStore(store, true);
			
			// Writing the data
			if (recordStore.getNumRecords() >= recordId) {
				recordStore.setRecord(recordId, data, 0, data.length);
			} else {
				recordStore.addRecord(data, 0, data.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				recordStore.closeRecordStore();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Saves the settings.
	 */
	protected final void saveSettings() {
		RecordStore recordStore = null;
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try {
			// Open the channel for writing to record store
			recordStore = RecordStore.openRecordStore(GameConfig.settingsStore, true);
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			dos.writeBoolean(GameConfig.epicBrainReached);
			dos.writeBoolean(GameConfig.reversedScrolling);
			dos.writeInt(GameConfig.level);
			dos.writeInt(GameConfig.points);
			dos.writeInt(GameConfig.timePoints);
			dos.writeInt(GameConfig.timeHiscore);
			dos.writeInt(GameConfig.timeHiscoreHard);
			dos.writeInt(GameConfig.timeGold);
			dos.writeInt(GameConfig.timeSilver);
			dos.writeInt(GameConfig.timeBronze);
			dos.writeInt(GameConfig.pointsChallengePoints);
			dos.writeInt(GameConfig.pointsHiscore);
			dos.writeInt(GameConfig.pointsHiscoreHard);
			dos.writeInt(GameConfig.pointsGold);
			dos.writeInt(GameConfig.pointsSilver);
			dos.writeInt(GameConfig.pointsBronze);
			dos.writeInt(GameConfig.memoryPoints);
			dos.writeInt(GameConfig.memoryHiscore);
			dos.writeInt(GameConfig.memoryHiscoreHard);
			dos.writeInt(GameConfig.memoryGold);
			dos.writeInt(GameConfig.memorySilver);
			dos.writeInt(GameConfig.memoryBronze);
			// Flag
			dos.writeBoolean(GameConfig.showOnce);
			byte[] data = baos.toByteArray();
			writeRecord(GameConfig.settingsStore, 1, data);
		} catch (Exception e) {
		} finally {
			try {
				dos.close();
			} catch (Exception e) {}
			try {
				baos.close();
			} catch (Exception e) {}
			try {
				recordStore.closeRecordStore();
			} catch (Exception e) {}
		}
	}

	/**
	 * Reads an internal resource into memory.
	 * <br>
	 * @param name the internal resource name
	 * @return the internal resource as byte array
	 */
	public final byte[] readResource(String name) {
		DataInputStream dis = null;
		byte[] data = null;
		try {
			dis = new DataInputStream(getClass().getResourceAsStream(name));
			// available() is taken as the full resource size; a stream that reports less yields a
			// truncated array.
			data = new byte[dis.available()];
			dis.readFully(data);
		} catch (Exception e) {
		} finally {
			try {
				dis.close();
			} catch (Exception e) {}
		}
		return data;
	}
	
	@Override
	protected void pauseApp() {
		super.pauseApp();
	}

	@Override
	protected void destroyApp(boolean unconditional) {
		// Cleanup
		super.destroyApp(unconditional);
	}
	
	/**
	 * Sends an SMS message.
	 * <br>
	 * @param recipient the SMS recipient
	 * @param msg the SMS message
	 * @return <code>true</code> if the message was sent
	 */
	public static boolean sendSms(String recipient, String msg) {
		MessageConnection conn = null;
		String addr = "sms://" + recipient;
		try {
			conn = (MessageConnection)Connector.open(addr);
			TextMessage sms = (TextMessage)conn.newMessage(
				MessageConnection.TEXT_MESSAGE);
			sms.setPayloadText(msg);
			conn.send(sms);
			conn.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

    public void initApp() {
    	super.initApp();
    	// Set state
    	dismissCount = 0;
    }
}
