package se.norlefen.epicbrain;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import se.norlefen.aclient.MainMidlet;
import se.norlefen.aclient.Menu;
import se.norlefen.aclient.ResourceLoader;
import se.norlefen.aclient.ScreenCanvas;
import se.norlefen.aclient.ScreenRequest;
import se.norlefen.aclient.ScrollPanel;
import se.norlefen.aclient.items.Item;

/**
 * Main screen canvas for the game.
 * 
 * This screen embeds the memory game and handles the menu requests.
 *
 */
public final class GameScreen extends ScreenCanvas implements CommandListener {
    // The memory game instance
    protected MemoryGame m_game = null;
    
    // Level-select panel used between levels
    protected LevelSelectItem m_select = null;

    /**
     * Progress of the current run (mode, variant, level, points, enigma index, failed tries);
     * created in relayout() from the stored score table and GameConfig totals.
     */
    protected GameState m_state;

    /**
     * Set when a round starts (request 21) and cleared once page 14 has recorded hiscores and
     * medals, so one round is counted at most once.
     */
    public boolean m_awaitingResult = false;
    /**
     * Set when requests 17 and 21 load a new enigma; its pictures go to the game when page 8 opens.
     */
    private boolean m_newEnigma = false;
    /**
     * Static and shared by every instance; keyPressed and pointerPressed only act on these when
     * they are non-null.
     */
    public static Item m_leftItem = null;
    public static Item m_rightItem = null;

    // Text box for phone number entry (challenge invites).
    public TextBox m_phoneBox = null;
    public Command m_commandOk = null;
    public Command m_commandCancel = null;

    /**
     * Builds the screen content and loads the graphical assets.
     */
    public final void relayout() {
        // The root panel is rebuilt on every relayout, so anything attached to the old root is
        // dropped.
        root = new ScrollPanel(0, getScrollBarWidth(), getScrollThumbMinHeight(), 0xAAAAAA, 0x12310);
        root.setFitHeight(true);
        root.setFlags(1);
        root.setSize(getWidth(), getHeight());

        // Create commands used for the phone entry text box
        m_commandOk = new Command("Ok", Command.OK, 1);
        m_commandCancel = new Command("Cancel", Command.CANCEL,  2);

        // Load graphical assets
        ResourceLoader.getInstance().loadSheet("/gfx-button.png",
                "/gfx-button.txt");
        ResourceLoader.getInstance().loadSheet("/gfx-bubbles.png",
                "/gfx-bubbles.txt");
        ResourceLoader.getInstance().loadSheet("/gfx-awards.png",
                "/gfx-awards.txt");

        // Create the games and menus
        int height = Math.min(getWidth(), getHeight());
        // Screens under 176 pixels on their short side use 80, which still selects the smaller 110
        // unit below.
        if (height < 176)
            height = 80;
        int unit = height < 240 ? 110 : 160;
        // MemoryGame reports back through ScreenRequest 9, which dispatch turns into the next-step
        // decision.
        m_game = new MemoryGame(unit, unit, EpicBrainClient.boldFont);
        m_game.setWrapping(true);
        m_game.setListener(new ScreenRequest(9));
        SlotTable table = ((EpicBrainClient)MainMidlet.getInstance()).loadEntries();
        // Guest mode does not affect these starting values; the reset in request 95 swaps them out
        // afterwards.
        m_state = new GameState(table, GameConfig.points, GameConfig.level); 
        m_select = new LevelSelectItem(m_state, EpicBrainClient.boldFont, 1);
        m_select.setWrapping(true);
    }

    public final int getScrollBarWidth() {
        return 0;
    }

    /**
     * Determines the next navigation step in the game flow.
     * 
     * @return 15 when the shown picture is the right answer, otherwise 11.
     */
    private int getNextStep() {
        // 11 means a wrong answer and 15 a right one; dispatch treats both as request ids after
        // this returns.
        int id = 11;
        if (m_state.answer(m_game.getSelected(), m_game.getTimeValue()))
            id = 15;
        return id;
    }

    /**
     * Hands the current enigma's five pictures to the game, JPEG pictures (type 2) as images and
     * the others as SVG, and shows the first.
     */
    private void loadEnigmaPictures() {
        m_game.setMode(m_state.getEnigmaType() == 2 ? 2 : 1);
        for (int i = 0; i < 5; i++)
            m_game.setSlotData(m_state.getImage(i), i);
        m_game.jumpTo(0);
    }

    /**
     * Handles the commands of the phone entry text box.
     */
    public final void commandAction(Command command, Displayable display) {
        // Commands are ignored unless a phone box is open, so a late command after the box is
        // closed does nothing.
        if (m_phoneBox != null) {
            if (command == m_commandOk) {
                Vector args = new Vector(); 
                args.addElement(m_phoneBox.getString());
                // The OK command sends the entered number with request 26; any other command
                // cancels with request 23.
                dispatch(26, args);
            } else {
                dispatch(23, null);
            }

            // Restore the initial content and show this screen again.
            showForm(root);
            Display.getDisplay(MainMidlet.getInstance()).setCurrent(this);
            // Cleared last so the dispatch calls above still see an open box.
            m_phoneBox = null;
        }
    }

    /**
     * Dispatches a request to perform an action.
     * 
     * The action may cause switching to a different menu and result in
     * more requests.
     * 
     * @param id The action ID.
     * 
     * @param arguments The action arguments.
     * 
     * @return Whether additional actions can be performed.
     */
    public final boolean dispatch(int id, Vector arguments) {
        // Only request 22 clears this, because it hands control to the text box instead of a menu.
        boolean wantsAction = true;
        switch (id) {
            case 2:
            case 6:
                // Request 2 may carry a new mode as its first argument; request 6 reuses the mode
                // already stored.
                if (id == 2 && arguments.size() > 0) {
                    int mode = Integer.parseInt(arguments.elementAt(0).toString());
                    m_state.setBoardMode(mode);
                }
                // Modes other than those listed keep their previous name.
                switch (m_state.getMode()) {
                    case 1:
                        m_state.setName(Texts.timeChallengeTitle);
                        break;
                    case 3:
                        m_state.setName(Texts.pointsChallengeTitle);
                        break;
                    case 4:
                        // The bonus is set only for mode 4; other modes leave any earlier bonus in
                        // place.
                        m_state.setBonus(3);
                        m_state.setName(Texts.epicBrainTitle);
                        break;
                    case 5:
                        m_state.setName(Texts.specialChallengeTitle);
                        break;
                    case 6:
                        m_state.setName(Texts.memoryChallengeTitle);
                        break;
                }
                break;
            case 9:
                // The request id is replaced by 11 or 15, so handleRequest receives the next step,
                // not 9.
                switch (id = getNextStep()) {
                    case 11:
                        m_game.zoomOut();
                        break;
                    case 15:
                        // The level is saved only outside guest mode, so guest play never
                        // overwrites stored progress.
                        if (!GameConfig.guestMode) {
                            ((EpicBrainClient)MainMidlet.getInstance()).saveLevel(m_state.getEnigma());
                        }
                        m_game.zoomOut();
                        break;
                }
                break;
            case 17:
                // Mode 5 goes to page 8, which also zooms the game in at the end of dispatch;
                // other modes go to page 7.
                if (m_state.getMode() != 5)
                    id = 7;
                else
                    id = 8;
                m_state.nextEnigma();
                // Clears flag 0x10 and sets 1; 4 is added when show-once is on or the mode is 6.
                // The & binds before |, so only 0x10 is cleared.
                m_game.setFlags(m_game.getFlags() & ~0x10 |
                        1 | (GameConfig.showOnce ||
                        m_state.getMode() == 6 ? 4 : 0));
                m_newEnigma = true;
                break;
            case 21:
                if (m_state.getMode() != 5)
                    id = 7;
                else
                    id = 8;
                int mode = m_state.getMode();
                int variant = 1;
                // The variant defaults to 1 when no argument is given; the first argument is
                // parsed as an int and may throw on non-numeric text.
                if (arguments != null && arguments.size() > 0)
                    variant = Integer.parseInt(arguments.elementAt(0).toString());
                // Guest mode keeps whatever level and points the state already holds.
                if (!GameConfig.guestMode) {
                    switch (mode) {
                        case 1:
                            m_state.setPoints(GameConfig.timePoints);
                            break;
                        case 3:
                            m_state.setPoints(GameConfig.pointsChallengePoints);
                            break;
                        case 6:
                            m_state.setPoints(GameConfig.memoryPoints);
                            break;
                        // Any mode not listed, 4 and 5 included, restores the saved level as well
                        // as points.
                        default:
                            m_state.setLevel(GameConfig.level);
                            m_state.setPoints(GameConfig.points);
                            break;
                    }
                }
                m_state.start(mode, variant);
                boolean showTime = mode == 1 || mode == 3;
                // Mode 1 gets 120 as its first setting and others 0; the last setting is 1000 for
                // mode 6 and 500 otherwise.
                m_game.configure(mode == 1 ? 120 : 0,
                        showTime, true, GameConfig.showOnce || mode == 6, mode == 6,
                        GameConfig.reversedScrolling, mode == 6 ? 1000 : 500);
                m_awaitingResult = true;
                m_newEnigma = true;
                break;
            case 22:
                arguments = new Vector();
                // Accepts at most 20 characters in phone-number mode.
                m_phoneBox = new TextBox("Enter phone number", "", 20, TextField.PHONENUMBER);
                m_phoneBox.addCommand(m_commandOk);
                m_phoneBox.addCommand(m_commandCancel);
                m_phoneBox.setCommandListener(this);
                arguments.addElement(m_phoneBox);
                // The box is handed on with command -16; commandAction takes the reply.
                onCommand(-16, arguments);
                wantsAction = false;
                break;
            case 27:
                // The level advances only at the fifth enigma (index 4) or while no try has failed.
                if (m_state.getIndex() == 4 || m_state.getFailedTries() == 0) {
                    if (!GameConfig.guestMode) {
                        GameConfig.points = m_state.getScoreWithBonus();
                        GameConfig.level = m_state.advance();
                    } else {
                        // In guest mode the same calls run for their effect on the state, but
                        // GameConfig keeps its values.
                        m_state.getScoreWithBonus();
                        m_state.advance();
                    }
                }
                break;
            case 95:
                boolean resetTitle = false, guestModeChanged = false, saveConfig = false;
                // Arguments are read by position: 0 is guest mode, 1 is reset title, 2 is reversed
                // scrolling; each must be an Integer, with 1 meaning on.
                for (int i = 0; i < arguments.size(); ++i) {
                    boolean value = ((Integer)arguments.elementAt(i)).intValue() == 1;
                    switch (i) {
                        case 0:
                            if (GameConfig.guestMode != value) {
                                GameConfig.guestMode = value;
                                guestModeChanged = true;
                            }
                            break;
                        case 1:
                            if (value) {
                                resetTitle = true;
                                saveConfig = true;
                            }
                            break;
                        case 2:
                            if (GameConfig.reversedScrolling != value) {
                                GameConfig.reversedScrolling = value;
                                saveConfig = true;
                            }
                            break;
                    }
                }
                // Resetting the title zeroes the saved totals and the live state together, before
                // the config is saved below.
                if (resetTitle) {
                    GameConfig.level = 0;
                    GameConfig.points = 0;
                    m_state.setLevel(0);
                    m_state.setPoints(0);
                }
                if (saveConfig)
                    ((EpicBrainClient)MainMidlet.getInstance()).saveSettings();
                // On a guest mode change the live state starts from zero in guest mode, or reloads
                // the saved totals otherwise.
                if (guestModeChanged) {
                    if (GameConfig.guestMode) {
                        m_state.setLevel(0);
                        m_state.setPoints(0);
                    } else {
                        m_state.setLevel(GameConfig.level);
                        m_state.setPoints(GameConfig.points);
                    }
                }
                // After applying settings the flow always returns to request 1.
                id = 1;
                break;
        }
        // Runs after the switch, so requests 17 and 21 in mode 5 zoom in as well; a new enigma's
        // pictures are handed to the game here, so the automatic run starts with page 8. Try again
        // (from page 11) shows the picture again, which restarts the clock stopped by FIRE.
        if (id == 8) {
            m_game.zoomIn();
            if (m_newEnigma) {
                m_newEnigma = false;
                loadEnigmaPictures();
            } else if (currentPage.id == 11) {
                m_game.jumpTo(m_game.getSelected());
            }
        }
        // Returns false without handling when the text box took over.
        return wantsAction ? handleRequest(new ScreenRequest(id, arguments)) : false;
    }

    /**
     * Handles a menu page.
     * 
     * @param page The menu that needs to be handled.
     * 
     * @return Whether to continue to show the menu.
     */
    protected final boolean showPage(Menu page) {
        boolean handleMenu = true;
        switch (page.id) {
            // Falls through to case 2 after leaving the splash.
            case 99:
                MainMidlet.getInstance().dismissSplash();
                dispatch(1, null);
            case 2:
                // Mode 5 skips this page and starts straight away through request 6.
                if (m_state.getMode() == 5) {
                    dispatch(6, null);
                    handleMenu = false;
                }
                break;
            case 6: {
                Vector startArgs = new Vector();
                // Restarts with the same variant as the last round.
                startArgs.addElement(new Integer(m_state.getVariant()));
                dispatch(21, startArgs);
                handleMenu = false;
                break;
            }
            case 14:
                // Guest rounds and pages reached without a pending round record nothing.
                if (!GameConfig.guestMode && m_awaitingResult) {
                    switch (m_state.getMode()) {
                        case 1:
                            // Read before endRound(), which may change the solved count.
                            int solved = m_state.getSolved(false);
                            m_state.endRound();
                            if (m_state.getVariant() == 1) {
                                if (solved > GameConfig.timeHiscore)
                                    GameConfig.timeHiscore = solved;
                            } else if (solved > GameConfig.timeHiscoreHard) {
                                GameConfig.timeHiscoreHard = solved;
                            }
                            // Gold needs variant 2 and at least 15 solved. At 20 solved in
                            // variant 1 the first test fails and silver is counted, since 20 is at
                            // least 8.
                            if (m_state.getVariant() == 2 && solved >= 15)
                                ++GameConfig.timeGold;
                            else if (solved >= 8)
                                ++GameConfig.timeSilver;
                            else
                                ++GameConfig.timeBronze;
                            break;
                        case 6:
                        case 3:
                            int points = m_state.computeScore();
                            if (m_state.getVariant() == 1) {
                                if (m_state.getMode() == 3) {
                                    if (points > GameConfig.pointsHiscore)
                                        GameConfig.pointsHiscore = points;
                                } else {
                                    if (points > GameConfig.memoryHiscore)
                                        GameConfig.memoryHiscore = points;
                                }
                            } else {
                                if (m_state.getMode() == 3) {
                                    if (points > GameConfig.pointsHiscoreHard)
                                        GameConfig.pointsHiscoreHard = points;
                                } else {
                                    if (points > GameConfig.memoryHiscoreHard)
                                        GameConfig.memoryHiscoreHard = points;
                                }
                            }
                            // Gold needs variant 2 and at least 5000 points. 4500 points in either
                            // variant gives silver; under 4000 gives bronze.
                            if (m_state.getVariant() == 2 && points >= 5000) {
                                if (m_state.getMode() == 3) {
                                    ++GameConfig.pointsGold;
                                } else {
                                    ++GameConfig.memoryGold;
                                }
                            } else if (points >= 4000) {
                                if (m_state.getMode() == 3) {
                                    ++GameConfig.pointsSilver;
                                } else {
                                    ++GameConfig.memorySilver;
                                }
                            } else {
                                if (m_state.getMode() == 3) {
                                    ++GameConfig.pointsBronze;
                                } else {
                                    ++GameConfig.memoryBronze;
                                }
                            }
                            break;
                        case 4:
                            // Past level 10 the Epic Brain title is granted and the saved level
                            // and points start over.
                            if (m_state.getLevel() > 10) {
                                GameConfig.epicBrainReached = true;
                                GameConfig.level = 0;
                                GameConfig.points = 0;
                            }
                            break;
                    }
                    ((EpicBrainClient)MainMidlet.getInstance()).saveSettings();
                    ((EpicBrainClient)MainMidlet.getInstance()).saveEntries(
                            m_state.sortAndGetBoard(), 0);
                    m_awaitingResult = false;
                }
                break;
            case 26:
                dispatch(23, null);
                handleMenu = false;
                break;
            case 27:
                if (m_state.getFailedTries() > 0) {
                    // Flag 1 is set only when no try has failed; the enigma index is passed in both
                    // cases.
                    m_select.setFlags(0);
                    m_select.begin(m_state.getIndex());
                } else {
                    m_select.setFlags(1);
                    m_select.begin(m_state.getIndex());
                }
                break;
            case 96:
                Vector args = new Vector();
                args.addElement(new Integer(95));
                // The flattened root content is sent with id 95, which dispatch reads as
                // positional settings values.
                args.addElement(root.flatten(true));
                onCommand(-14, args);
                handleMenu = false;
                break;
        }
        return handleMenu;
    }

    protected final Item[] buildItems(Menu menu) {
        return toItemArray(menu.elements);
    }

    protected final boolean acceptsAction(int action) {
        return action == 0;
    }

    protected final void goBack() {
        MainMidlet.getInstance().quit();
    }

    /**
     * Handles key presses, either by menu commands, navigation (start menu)
     * or game (navigate figures).
     */
    protected final void keyPressed(int keyCode) {
        boolean result = false;
        try {
            // Key '0' works like the left soft key and '9' like the right one, matching the "(0)"
            // and "(9)" labels.
            if (keyCode == leftSoftKey || keyCode == '0') {
                // On page 8 the soft keys work only while the game allows a selection.
                if (m_leftItem != null && (currentPage.id != 8 || m_game.canSelect())) {
                    handleRequest(m_leftItem.getListener()); 
                    result = true;
                }
            } else if (keyCode == rightSoftKey || keyCode == '9') {
                if (m_rightItem != null && (currentPage.id != 8 || m_game.canSelect())) {
                    handleRequest(m_rightItem.getListener());
                    result = true;
                }
            } else if (currentPage != null && currentPage.id == 1 &&
                    keyCode == '7') {
                Vector args = new Vector();
                args.addElement(new Integer(5));
                dispatch(2, args);
                result = true;
            }
            if (result) {
                // There was an item attached to the key that handled it
                refreshScreen();
            } else {
                super.keyPressed(keyCode);
            }
        } catch (Exception ex) {
        }
    }

    protected final void keyRepeated(int keyCode) {
        boolean result = false;
        try {
            if (currentPage != null && currentPage.id == 8) {
                // Repeated keys go to the game only on page 8.
                result = m_game.handleKeyRepeat(keyCode, getGameAction(keyCode), this);
            }
            if (result) {
                // The game handled the key
                refreshScreen();
            } else {
                super.keyRepeated(keyCode);
            }
        } catch (Exception ex) {
        }
    }

    protected final void pointerPressed(int x, int y) {
        boolean result = false;
        try {
            if (m_leftItem != null || m_rightItem != null) {
                // Figure out where on the screen the current action items are located.
                // Both items, or possibly only one of them, will have the same vertical
                // screen coordinates.
                Item itemCursor = m_leftItem != null ? m_leftItem : m_rightItem;
                // Hit testing uses the row of the first non-null soft item; the screen halves then
                // pick left or right.
                if (y >= itemCursor.getY() && y <= itemCursor.getY() + itemCursor.getHeight()) {
                    // The top coordinates match - either the left item was pressed
                    // or the right item, depending on the horizontal screen coordinates.
                    if (x <= getWidth() / 2) {
                        if (m_leftItem != null) {
                            // Taps are sent through keyPressed, so the page 8 selection check
                            // applies to them too.
                            keyPressed(leftSoftKey);
                            result = true;
                        }
                    } else {
                        if (m_rightItem != null) {
                            keyPressed(rightSoftKey);
                            result = true;
                        }
                    }
                }
            }
            if (!result) {
                super.pointerPressed(x, y);
            }
        } catch (Exception ex) {
        }
    }
}
