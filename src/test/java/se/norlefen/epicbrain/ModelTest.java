/*
 * Boots EpicBrainClient inside MidpHost, drives it with key presses, and checks which page is
 * showing by reading the private page fields of ScreenCanvas through reflection. Each test starts
 * with start(), which clears the saved GameConfig values, launches the midlet, skips the splash
 * and waits for home page 1. After that, choose(), answer() and page() move through numbered pages
 * by label and by page id. reload() overwrites GameConfig and lets the client read its stored
 * values back, so a value that survives it was persisted. Statics hold the host and the game
 * screen between steps, so tearDown destroys the host after every test.
 */
package se.norlefen.epicbrain;

import static org.junit.Assert.*;

import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import se.norlefen.aclient.MainMidlet;
import se.norlefen.aclient.Menu;
import se.norlefen.aclient.MidpHost;
import se.norlefen.aclient.ScreenCanvas;
import se.norlefen.aclient.ScreenRequest;
import se.norlefen.aclient.ScrollPanel;
import se.norlefen.aclient.items.Item;
import se.norlefen.aclient.items.ItemParent;
import se.norlefen.aclient.items.imagefont.WrappedTextItem;

/** The game's pages, driven by keys through EpicBrainClient in the MIDP host. */
public class ModelTest {

    /**
     * MidpHost keeps the running midlet in statics, so each test must shut it down for the next
     * start() to begin from nothing.
     */
    @After
    public void tearDown() {
        MidpHost.destroy();
    }

    // ---- helpers

    static GameScreen gs;

    /** Starts the game and leaves the splash with two key presses; waits for the home page. */
    static void start(String... props) throws Exception {
        // A fresh phone: the saved values of an earlier test stay behind in the statics.
        Field[] fields = GameConfig.class.getFields();
        // Each public non-String field is set as a static: ints get 0 and every other type gets
        // Boolean.FALSE, while String fields keep their values.
        for (int i = 0; i < fields.length; i++)
            if (fields[i].getType() != String.class)
                fields[i].set(null, fields[i].getType() == int.class ? (Object)new Integer(0) : Boolean.FALSE);
        // The props are passed as key/value pairs, such as "MIDlet-Version" followed by "1.2.3",
        // which later shows up in the version text.
        MidpHost.start(EpicBrainClient.class, props);
        // The view has to exist before it can be cast and kept in gs, which all the other helpers
        // read.
        until(() -> MainMidlet.getInstance().view != null, "view");
        gs = (GameScreen)MainMidlet.getInstance().view;
        MidpHost.key('5');
        MidpHost.key('5');
        // The game screen must be displayed before page(1) can find the home page on it.
        MidpHost.waitFor(GameScreen.class, 10000);
        page(1);
    }

    /**
     * A condition that may throw, so the lambdas can call reflective helpers such as cur()
     * directly.
     */
    interface Cond { boolean ok() throws Exception; }

    /**
     * Polls every 20 ms for up to 15 s. On timeout the failure message names the current page id
     * and its texts, or "-" when there is no screen or page yet.
     */
    static void until(Cond c, String what) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!c.ok()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what + "; page " + (gs == null || cur() == null ? "-" : cur().id + ": " + texts()));
            Thread.sleep(20);
        }
    }

    /**
     * Looks the field up on class c rather than on o's runtime class, so private fields declared
     * in ScreenCanvas can be read from a GameScreen.
     */
    static Object get(Object o, Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static Menu cur() throws Exception {
        return (Menu)get(gs, ScreenCanvas.class, "currentPage");
    }

    /** Waits until page id is on screen. */
    static void page(int id) throws Exception {
        page(id, null);
    }

    /** Waits until page id is on screen, built after page old. */
    static void page(int id, Menu old) throws Exception {
        // A page counts as shown only when it is current, is not old, has the id, and is the same
        // object as pendingPage, so no other page is still queued behind it. Passing old lets a
        // caller wait for a rebuilt page with the same id.
        until(() -> cur() != null && cur() != old && cur().id == id && get(gs, ScreenCanvas.class, "pendingPage") == cur(), "page " + id);
        MidpHost.sync();
    }

    static String text(Item item) {
        try {
            // The text field is searched only on the item's own class, so items without one give
            // null and are skipped by texts() and choose().
            return (String)get(item, item.getClass(), "text");
        } catch (Exception e) {
            return null;
        }
    }

    /** The texts of the page on screen, '|' between items. */
    static String texts() throws Exception {
        return texts(cur());
    }

    static String texts(Menu page) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < page.elements.size(); i++) {
            Item item = (Item)page.elements.elementAt(i);
            // ItemParent children are flattened, so nested texts are listed as well. Any other
            // item stands alone.
            Item[] items = item instanceof ItemParent ? ((ItemParent)item).flatten(true) : new Item[] { item };
            for (int j = 0; j < items.length; j++)
                if (text(items[j]) != null)
                    b.append(text(items[j])).append('|');
        }
        return b.toString();
    }

    static Item focused() throws Exception {
        // The selected leaf of the root scroll panel is what choose() compares with its label.
        return ((ScrollPanel)get(gs, ScreenCanvas.class, "root")).getSelectedLeaf(true);
    }

    /** Moves the focus down to the entry and fires it with Select (9). */
    static void choose(String label) throws Exception {
        // At most 40 DOWN presses. If the label is never reached, the assertEquals below fails and
        // shows the label that is actually focused, instead of looping forever.
        for (int i = 0; i < 40 && !label.equals(text(focused())); i++)
            MidpHost.key(MidpHost.DOWN);
        assertEquals(label, text(focused()));
        MidpHost.key('9');
    }

    /** Answers the enigma on page 8 with the digit keys: the odd figure (right) or another. */
    static void answer(boolean right) throws Exception {
        page(8);
        MidpHost.paint();
        int target = 0;
        // A pattern entry of 0 marks the odd figure. The scan stops at the first index whose
        // zero-ness matches right. For example, with pattern {3,0,…}, right=true gives 1 and
        // right=false gives 0.
        while ((gs.m_state.pattern[target] == 0) != right)
            target++;
        MemoryGame game = gs.m_game;
        // Waits for canSelect before each check and presses the figure's digit until getSelected
        // reports target. The extra press after the loop submits the answer.
        while (true) {
            until(() -> game.canSelect(), "selectable");
            if (game.getSelected() == target)
                break;
            MidpHost.key('1' + target);
        }
        MidpHost.key('1' + target);
        // Leaving page 8 shows the answer was taken.
        until(() -> cur().id != 8, "answer");
    }

    /** Plays a round from the mode intro (page 2) with the given variant entry to its result. */
    static void playRound(String variant) throws Exception {
        if (variant != null) {
            page(2);
            choose(variant);
        }
        while (true) {
            // Mode 5 opens straight on the enigma with no intro page, so Show Enigma is chosen
            // only in the other modes.
            if (gs.m_state.getMode() != 5) {
                page(7);
                choose(Texts.showEnigmaLabel);
            }
            answer(true);
            page(15);
            // Page 15 offers Result after the last enigma and Next Enigma otherwise.
            if (!gs.m_state.hasNext()) {
                choose(Texts.resultLabel);
                break;
            }
            choose(Texts.nextEnigmaLabel);
        }
        page(14);
    }

    static boolean has(String s) throws Exception {
        return texts().indexOf(s) >= 0;
    }

    static void reload() throws Exception {
        // Every field is set to -1 and scrolling to false, so equal values after onPrepare can
        // only come from what was stored.
        GameConfig.level = GameConfig.points = GameConfig.timeGold = GameConfig.pointsSilver = GameConfig.memoryBronze = -1;
        GameConfig.reversedScrolling = false;
        ((EpicBrainClient)MidpHost.midlet).onPrepare();
    }

    // ---- jobs

    @Test
    public void homeEntriesTheirPagesAndBack() throws Exception {
        start("MIDlet-Version", "1.2.3");
        assertEquals(Texts.exitLabel, text(GameScreen.m_leftItem));
        assertEquals(Texts.playLabel, text(focused()));
        choose(Texts.epicChallengesLabel);
        page(3);
        assertTrue(has(Texts.timeChallengeTitle) && has(Texts.pointsChallengeTitle) && has(Texts.memoryChallengeTitle));
        // On these pages '0' is the back key.
        MidpHost.key('0');
        page(1);
        choose(Texts.instructionsLabel);
        page(4);
        choose(Texts.welcomeLabel);
        String[] headings = { Texts.welcomeHeading, Texts.howToPlayHeading, Texts.hintsHeading, Texts.controlsHeading };
        for (int i = 0; i < 4; i++) {
            page(18);
            assertTrue(has(headings[i]));
            // The fourth instruction page offers Play Now instead of Continue, which leads to the
            // Epic Brain mode intro.
            choose(i < 3 ? Texts.continueLabel : Texts.playNowLabel);
        }
        page(2);
        assertEquals(Texts.epicBrainTitle, gs.m_state.getName());
        MidpHost.key('0');
        page(1);
        choose(Texts.settingsAccountLabel);
        page(5);
        // The about and support texts wrap on the 176-pixel screen.
        assertEquals(176, ScreenCanvas.screenWidth);
        assertTrue(has(Texts.versionLabel + "1.2.3") && has(Texts.supportText));
        choose(Texts.myAwardsLabel);
        page(12);
        assertTrue(has(Texts.myTitleLabel + "\nOPEN MIND"));
        // SOFT1 leaves My Awards.
        MidpHost.key(MidpHost.SOFT1);
        page(5);
        choose(Texts.gameSettingsTitle);
        page(13);
        MidpHost.key('0');
        page(5);
        MidpHost.key('0');
        page(1);
        choose(Texts.tipFriendLabel);
        page(23);
        MidpHost.key('0');
        page(1);
        // Exit (0) quits.
        MidpHost.key('0');
        // Quitting clears the midlet's model, which is what ends the wait.
        until(() -> MainMidlet.getInstance().model == null, "quit");
    }

    @Test
    public void epicBrainJourneyChargesTheTitleAndKeepsIt() throws Exception {
        start();
        choose(Texts.playLabel);
        page(2);
        assertTrue(has(Texts.brainLifesText));
        choose(Texts.playNowLabel);
        // One Epic Brain journey is five enigmas.
        for (int n = 0; n < 5; n++) {
            page(7);
            assertTrue(has(gs.m_state.getEnigmaTitle()) && has(gs.m_state.getEnigmaDescription()));
            assertEquals(Texts.optionsLabel, text(GameScreen.m_leftItem));
            choose(Texts.showEnigmaLabel);
            if (n == 0) {
                // The first enigma is answered wrong once to reach the bonus-tries page, then
                // answered right through Try Again.
                answer(false);
                page(11);
                assertTrue(has(Texts.twoBonusTriesText));
                choose(Texts.tryAgainLabel);
            }
            answer(true);
            page(15);
            choose(Texts.continueLabel);
            page(27);
            // The level animation moves on by itself the first time; later FIRE skips it.
            if (n > 0)
                MidpHost.key(MidpHost.FIRE);
        }
        page(14);
        // Whether the title jumped decides which of the two result texts must appear.
        boolean jumped = gs.m_state.isJumped();
        assertTrue(has(jumped ? Texts.congratulationsNewTitle : Texts.titleNotChargedText));
        assertTrue(has(Texts.yourTitleLabel + "\n" + gs.m_state.getCurrentTitle()));
        // The title level and points are read before the reload, so the checks after it prove they
        // were saved.
        int level = GameConfig.level, points = GameConfig.points;
        assertTrue(points > 0);
        reload();
        assertEquals(level, GameConfig.level);
        assertEquals(points, GameConfig.points);
        // A run that reaches no new title: not charged.
        gs.m_state.advance();
        // The result page is built by calling the model's process directly, with no keys, and is
        // read from the request's page instead of the screen.
        ScreenRequest result = new ScreenRequest(14);
        ((SplashScreen)MainMidlet.getInstance().model).process(result);
        assertTrue(texts(result.page).indexOf(Texts.titleNotChargedText) >= 0);
        choose(Texts.playAgainLabel);
        page(7);
        // Play Again starts mode 4 again and opens at the enigma intro.
        assertEquals(4, gs.m_state.getMode());
    }

    @Test
    public void challengesGiveMedalsAndHiscores() throws Exception {
        start();
        // Time Challenge, Very Hard: the clock runs out to the result.
        choose(Texts.epicChallengesLabel);
        page(3);
        choose(Texts.timeChallengeTitle);
        page(2);
        assertTrue(has(Texts.twoMinuteChallengeText + "\n" + Texts.scoringRulesText));
        choose(Texts.veryHardLabel);
        page(7);
        choose(Texts.showEnigmaLabel);
        answer(true);
        page(15);
        // startTime is private, so it is opened by reflection to move the clock.
        Field start = MemoryGame.class.getDeclaredField("startTime");
        start.setAccessible(true);
        choose(Texts.nextEnigmaLabel);
        page(7);
        choose(Texts.showEnigmaLabel);
        page(8);
        // 0 means the clock has not started, so the test waits before shifting it.
        until(() -> start.getLong(gs.m_game) > 0, "clock");
        // Moving startTime back by 121 s makes the two-minute limit look used up, so the game goes
        // to the result page on its own.
        start.setLong(gs.m_game, start.getLong(gs.m_game) - 121000);
        page(14);
        // One enigma was solved out of the two shown, which earns bronze. Very Hard counts toward
        // the hard hiscore.
        assertTrue(has(Texts.youDidPrefix + "1 " + Texts.enigmasInPrefix + "2" + Texts.bronzeTimeSuffix));
        assertTrue(has(Texts.hardHiscoreLabel + "1"));
        assertEquals(1, GameConfig.timeHiscoreHard);
        assertEquals(1, GameConfig.timeBronze);
        // Points Challenge, Normal, and Memory Challenge, Very Hard: five enigmas each.
        MidpHost.key('0');
        page(1);
        choose(Texts.epicChallengesLabel);
        page(3);
        choose(Texts.pointsChallengeTitle);
        playRound(Texts.normalLabel);
        int points = gs.m_state.computeScore();
        // The expected medal mirrors the Points Challenge thresholds: 4000 or more for silver,
        // otherwise bronze.
        assertTrue(has(Texts.youGotPrefix + points + (points >= 4000 ? Texts.silverPointsSuffix : Texts.bronzePointsSuffix)));
        assertTrue(has(Texts.normalHiscoreLabel + points));
        assertEquals(1, points >= 4000 ? GameConfig.pointsSilver : GameConfig.pointsBronze);
        choose(Texts.returnToStartLabel);
        page(1);
        choose(Texts.epicChallengesLabel);
        page(3);
        choose(Texts.memoryChallengeTitle);
        playRound(Texts.veryHardLabel);
        points = gs.m_state.computeScore();
        // The Memory Challenge also gives gold at 5000 or more.
        assertTrue(has(Texts.youGotPrefix + points + (points >= 5000 ? Texts.goldPointsSuffix
                : points >= 4000 ? Texts.silverPointsSuffix : Texts.bronzePointsSuffix)));
        assertEquals(points, GameConfig.memoryHiscoreHard);
        // My Awards shows the medals and hiscores, kept across a restart.
        int medals = GameConfig.memoryGold + GameConfig.memorySilver + GameConfig.memoryBronze;
        // Exactly one Memory medal, of any kind, is counted for the single round.
        assertEquals(1, medals);
        MidpHost.key('0');
        page(1);
        choose(Texts.settingsAccountLabel);
        page(5);
        choose(Texts.myAwardsLabel);
        page(12);
        assertTrue(has(Texts.hardHiscoreLabel + points));
        assertTrue(has(Texts.normalHiscoreLabel + GameConfig.pointsHiscore));
        reload();
        assertEquals(1, GameConfig.timeBronze);
        assertEquals(points, GameConfig.memoryHiscoreHard);
        // The special challenge from the '7' key: no intro and no hints, zoomed in.
        MidpHost.key('0');
        page(5);
        MidpHost.key('0');
        page(1);
        // On the home page, '7' opens the special challenge directly at the enigma page.
        MidpHost.key('7');
        page(8);
        assertEquals(5, gs.m_state.getMode());
        assertEquals(Texts.specialChallengeTitle, gs.m_state.getName());
    }

    @Test
    public void endGameFromOptionsEndsTheRound() throws Exception {
        start();
        choose(Texts.epicChallengesLabel);
        page(3);
        choose(Texts.timeChallengeTitle);
        page(2);
        choose(Texts.normalLabel);
        page(7);
        choose(Texts.showEnigmaLabel);
        page(8);
        Field start = MemoryGame.class.getDeclaredField("startTime");
        start.setAccessible(true);
        // The clock must be running before '0' on page 8 can open the options page.
        until(() -> start.getLong(gs.m_game) > 0, "clock");
        MidpHost.key('0');
        page(10);
        assertEquals(Texts.returnToGameLabel, text(GameScreen.m_leftItem));
        // The hint shows the intro page. '0' returns to options, and '0' again returns to the
        // enigma.
        choose(Texts.drEpicHintLabel);
        page(7);
        MidpHost.key('0');
        page(10);
        MidpHost.key('0');
        page(8);
        MidpHost.key('0');
        page(10);
        choose(Texts.endGameLabel);
        page(16);
        // No on the confirmation page returns to the enigma; Yes returns home.
        choose(Texts.noLabel);
        page(8);
        MidpHost.key('0');
        page(10);
        choose(Texts.endGameLabel);
        page(16);
        choose(Texts.yesLabel);
        page(1);
        // The clock is stopped: two minutes later no result page comes up.
        start.setLong(gs.m_game, System.currentTimeMillis() - 121000);
        Thread.sleep(1000);
        assertEquals(1, cur().id);
        assertEquals(0, GameConfig.timeBronze);
    }

    @Test
    public void gameSettings() throws Exception {
        start();
        // Set directly so the later checks can show that guest play leaves these saved values
        // alone.
        GameConfig.level = 3;
        GameConfig.points = 350;
        choose(Texts.settingsAccountLabel);
        page(5);
        choose(Texts.gameSettingsTitle);
        page(13);
        // Reversed scrolling on, then apply: saved, and kept across a restart.
        choose(Texts.reversedScrollingLabel);
        choose(Texts.applySettingsLabel);
        page(1);
        assertTrue(GameConfig.reversedScrolling);
        reload();
        assertTrue(GameConfig.reversedScrolling);
        assertEquals(3, GameConfig.level);
        // Guest mode: the live state starts from zero, the saved totals stay.
        choose(Texts.settingsAccountLabel);
        page(5);
        choose(Texts.gameSettingsTitle);
        page(13);
        // Guest mode starts the live state from zero but keeps the saved totals.
        choose(Texts.activateGuestLabel);
        choose(Texts.applySettingsLabel);
        page(1);
        assertTrue(GameConfig.guestMode);
        assertEquals(0, gs.m_state.getLevel());
        choose(Texts.playLabel);
        page(2);
        choose(Texts.playNowLabel);
        page(7);
        choose(Texts.showEnigmaLabel);
        answer(true);
        page(15);
        choose(Texts.continueLabel);
        page(27);
        MidpHost.key(MidpHost.FIRE);
        page(7);
        // A guest round must leave the saved level and points as they were.
        assertEquals(3, GameConfig.level);
        assertEquals(350, GameConfig.points);
        // Reset title: level and points to zero.
        MidpHost.key('0');
        page(10);
        choose(Texts.endGameLabel);
        page(16);
        choose(Texts.yesLabel);
        page(1);
        choose(Texts.settingsAccountLabel);
        page(5);
        choose(Texts.gameSettingsTitle);
        page(13);
        // Choosing the guest entry again toggles guest mode off, as the assertion after Apply
        // confirms.
        choose(Texts.activateGuestLabel);
        choose(Texts.resetTitleLabel);
        choose(Texts.applySettingsLabel);
        page(1);
        assertFalse(GameConfig.guestMode);
        reload();
        // The reset clears level and points but keeps the reversed scrolling set earlier.
        assertEquals(0, GameConfig.level);
        assertEquals(0, GameConfig.points);
        assertTrue(GameConfig.reversedScrolling);
    }

    @Test
    public void tipAFriendSendsTheMessage() throws Exception {
        // The sms.outbox property names a temp file, which is read at the end to see the message
        // that was sent.
        File outbox = File.createTempFile("outbox", ".txt");
        System.setProperty("sms.outbox", outbox.getPath());
        // The '|' in TipAFriendMsg comes out as a newline in the sent text, and TipAFriendTxt is
        // the text on the page.
        start("TipAFriendMsg", "Try Epic|Brain", "TipAFriendTxt", "Tell a friend");
        choose(Texts.tipFriendLabel);
        page(23);
        assertTrue(has("Tell a friend"));
        // Three tries: a valid number, an empty one that brings up the error text, and null, which
        // cancels the box instead of confirming it.
        String[] numbers = { "0701234567", "", null };
        for (int i = 0; i < 3; i++) {
            // The current page is kept so page(23, old) waits for the rebuilt copy of page 23.
            Menu old = cur();
            choose(Texts.enterNumberLabel);
            until(() -> MidpHost.current() instanceof TextBox, "text box");
            TextBox box = (TextBox)MidpHost.current();
            if (numbers[i] != null)
                box.setString(numbers[i]);
            // Fires the command on the TextBox the way a key press on the phone would.
            gs.commandAction(numbers[i] != null ? gs.m_commandOk : gs.m_commandCancel, box);
            MidpHost.waitFor(GameScreen.class, 5000);
            page(23, old);
            assertEquals(i == 1, has(Texts.errorLabel + "\n" + Texts.generalErrorText));
        }
        String sent = new String(Files.readAllBytes(outbox.toPath()), "UTF-8");
        assertTrue(sent, sent.indexOf("0701234567") >= 0 && sent.indexOf("Try Epic\nBrain") >= 0);
    }

    @Test
    public void clientIdFetchedAtStartOrQuitOnHttpError() throws Exception {
        // Port 0 lets the system pick a free port, and it is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        final int[] status = { 200 };
        server.createContext("/cid", x -> {
            // A response length of 0 makes the body chunked. writeUTF puts a two-byte length
            // before "client-42".
            x.sendResponseHeaders(status[0], 0);
            new DataOutputStream(x.getResponseBody()).writeUTF("client-42");
            x.close();
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/cid";
            start("CCID-URL", url);
            // The fetched id is stored as record 1 of LOCALCID.
            RecordStore rs = RecordStore.openRecordStore("LOCALCID", false);
            assertEquals("client-42", new String(rs.getRecord(1)));
            rs.closeRecordStore();
            // With HTTP 500, a fresh start must quit, which shows up as a null display.
            status[0] = 500;
            MidpHost.start(EpicBrainClient.class, "CCID-URL", url);
            until(() -> MainMidlet.getInstance().display == null, "quit");
        } finally {
            // The server is stopped in a finally block, so it also stops when an assertion fails.
            server.stop(0);
        }
    }

    // ---- rules

    @Test
    public void settingsPageValuesArePositionalIntegers() throws Exception {
        start();
        choose(Texts.settingsAccountLabel);
        page(5);
        choose(Texts.gameSettingsTitle);
        page(13);
        choose(Texts.resetTitleLabel);
        // The values of the DataItems are collected in panel order, each followed by a comma.
        Item[] items = ((ScrollPanel)get(gs, ScreenCanvas.class, "root")).flatten(true);
        StringBuffer values = new StringBuffer();
        for (int i = 0; i < items.length; i++)
            if (items[i] instanceof se.norlefen.aclient.items.DataItem)
                values.append(((se.norlefen.aclient.items.DataItem)items[i]).getData()).append(',');
        // With only Reset Title chosen, the expected values are 0, 1, 0, with a trailing comma
        // from the append.
        assertEquals("0,1,0,", values.toString());
    }

    @Test
    public void wrapTextCutsOnlyAtASpaceOfTheLine() throws Exception {
        start();
        // At 60 pixels, "ab cd" stays on one line up to the newline. The long run with no space is
        // not cut, so the result is exactly two lines.
        String[] lines = WrappedTextItem.wrapText("ab cd\nefghijklmnopqrstuvwxyzefghijklmnopqrstuvwxyz", 60, EpicBrainClient.regularFont);
        assertEquals(2, lines.length);
        assertEquals("efghijklmnopqrstuvwxyzefghijklmnopqrstuvwxyz", lines[1]);
    }
}
