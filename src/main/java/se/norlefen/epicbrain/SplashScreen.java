/*
 * Builds the page content for each screen request. process makes a new Menu, fills its element
 * vector with text blocks, menu entries, toggles, pictures and a soft-key row through small static
 * helpers, and records in GameScreen's static m_leftItem and m_rightItem which soft keys are live.
 * The game mode from GameState picks the texts and hiscores, and GameConfig supplies the persisted
 * totals and settings. Each menu entry carries a ScreenRequest whose id names the next page, so
 * the pages form a graph walked by request ids; some types only act (stop a round, send an SMS)
 * and add no content.
 */
package se.norlefen.epicbrain;

import java.util.Random;
import java.util.Vector;

import se.norlefen.aclient.BitmapFont;
import se.norlefen.aclient.ImageRegion;
import se.norlefen.aclient.MainMidlet;
import se.norlefen.aclient.Menu;
import se.norlefen.aclient.RequestDispatcher;
import se.norlefen.aclient.ResourceLoader;
import se.norlefen.aclient.ScreenRequest;
import se.norlefen.aclient.items.ColorItem;
import se.norlefen.aclient.items.IconItem;
import se.norlefen.aclient.items.ItemList;
import se.norlefen.aclient.items.imagefont.ToggleItem;
import se.norlefen.aclient.items.imagefont.WrappedTextItem;

/**
 * The game's model: builds the page for each request on the dispatcher thread; GameScreen shows
 * it. Own page ids: 3 challenges, 4 instructions, 5 settings/account, 10 options, 12 awards,
 * 13 game settings, 16 end-game confirmation, 18 instruction text.
 */
public final class SplashScreen extends RequestDispatcher {
    /**
     * Used only to pick the random tip on page 7.
     */
    private Random random = new Random();

    /** Set when the last tip-a-friend SMS could not be sent; page 23 shows the error once. */
    private boolean smsFailed = false;

    /**
     * Returns 0 for every type; a type without a case, such as the action types, leaves the page
     * with no elements.
     */
    protected final int process(ScreenRequest req) {
        GameScreen screen = (GameScreen)canvas;
        GameState state = screen.m_state;
        int mode = state.getMode();
        // Always a fresh page: soft-key listeners are posted again and keep the page of their
        // last request.
        Menu page = new Menu(req.type);
        req.page = page;
        Vector v = page.elements;
        // Cleared first so a page that binds no soft key keeps none from the previous page;
        // softKeys sets them again.
        GameScreen.m_leftItem = null;
        GameScreen.m_rightItem = null;
        switch (req.type) {
            case 1:
                page.level = 0;
                // Home in the middle of a round means End game: stop its clock.
                if (screen.m_awaitingResult) {
                    screen.m_game.configure(0, false, true, false, false, GameConfig.reversedScrolling, 500);
                    screen.m_awaitingResult = false;
                }
                text(v, Texts.homeLabel, EpicBrainClient.titleFont);
                // The argument is the same number page 2 switches on as the mode: 4 here, and 1, 3
                // and 6 for the three challenges on page 3.
                entry(v, Texts.playLabel, 2, "4", Texts.advanceHint);
                entry(v, Texts.epicChallengesLabel, 3, null, Texts.challengesHint);
                entry(v, Texts.instructionsLabel, 4, null, null);
                entry(v, Texts.settingsAccountLabel, 5, null, null);
                entry(v, Texts.tipFriendLabel, 23, null, null);
                // Exit fires the same request id, -11, as the Exit entry on the options page.
                softKeys(v, Texts.exitLabel, new ScreenRequest(-11), true);
                break;
            case 3:
                page.level = 1;
                text(v, Texts.epicChallengesLabel, EpicBrainClient.titleFont);
                text(v, Texts.bringMedalsText + "\n" + Texts.collectMedalsLabel, EpicBrainClient.regularFont);
                entry(v, Texts.timeChallengeTitle, 2, "1", Texts.timeChallengeHint);
                entry(v, Texts.pointsChallengeTitle, 2, "3", Texts.pointsChallengeHint);
                entry(v, Texts.memoryChallengeTitle, 2, "6", Texts.memoryChallengeHint);
                softKeys(v, Texts.homeKeyLabel, new ScreenRequest(1), true);
                break;
            case 2:
                page.level = 2;
                text(v, state.getName(), EpicBrainClient.titleFont);
                switch (mode) {
                    case 4:
                        text(v, (GameConfig.epicBrainReached ? Texts.repeatJourneyText : Texts.openMindText)
                                + "\n" + Texts.brainLifesText + "\n" + Texts.yourTitleLabel + "\n"
                                + state.getCurrentTitle(), EpicBrainClient.regularFont);
                        entry(v, Texts.playNowLabel, 21, "1", null);
                        break;
                    case 1:
                        text(v, Texts.twoMinuteChallengeText + "\n" + Texts.scoringRulesText, EpicBrainClient.regularFont);
                        break;
                    case 3:
                        text(v, Texts.pointsQuestion + "\n" + Texts.timeAndTriesText, EpicBrainClient.regularFont);
                        break;
                    case 6:
                        text(v, Texts.memoryHeadline + "\n" + Texts.memoryText, EpicBrainClient.regularFont);
                        break;
                }
                // Only the three challenges show both hiscores and offer a variant; the arguments
                // 1 and 2 match the variant numbers hiscore() reads (1 normal, anything else
                // hard).
                if (mode == 1 || mode == 3 || mode == 6) {
                    text(v, Texts.normalHiscoreLabel + hiscore(mode, 1) + "\n"
                            + Texts.hardHiscoreLabel + hiscore(mode, 2), EpicBrainClient.regularFont);
                    entry(v, Texts.normalLabel, 21, "1", Texts.normalHint);
                    entry(v, Texts.veryHardLabel, 21, "2", Texts.veryHardHint);
                }
                // Return leads home from the title journey and back to the challenge list from a
                // challenge.
                softKeys(v, Texts.returnLabel, new ScreenRequest(mode == 4 ? 1 : 3), true);
                break;
            case 7:
                page.level = 3;
                text(v, state.getEnigmaTitle(), EpicBrainClient.titleFont);
                text(v, Texts.drEpicHintLabel + "\n" + state.getEnigmaDescription(), EpicBrainClient.regularFont);
                entry(v, Texts.showEnigmaLabel, 8, null, null);
                // nextInt() may be negative, so the remainder lies between -(length-1) and
                // length-1 and Math.abs brings it into range: with 5 tips, -7 % 5 = -2 gives tip
                // 2.
                text(v, Texts.tips[Math.abs(random.nextInt() % Texts.tips.length)], EpicBrainClient.regularFont);
                softKeys(v, Texts.optionsLabel, new ScreenRequest(10), true);
                break;
            case 8:
                page.level = 3;
                if (mode == 4) {
                    // The Brain Lifes left, in the upper left corner.
                    ItemList lives = new ItemList(-1, -1);
                    // Six fixed slots keep the row the same width: with getBonus() at 2 the row
                    // shows two life icons and four ColorItem blanks.
                    for (int i = 0; i < 6; i++) {
                        lives.addItem(i < state.getBonus() ? new IconItem(sprite("brainLife"), 0, -1, -1, -1,
                                null) : new ColorItem(1, -1));
                    }
                    v.addElement(lives);
                }
                // The same game view object is added to each new page-8 Menu, so the round
                // continues across pages.
                v.addElement(screen.m_game);
                softKeys(v, Texts.optionsLabel, new ScreenRequest(10), true);
                break;
            case 11:
                page.level = 3;
                if (mode != 4) {
                    text(v, Texts.wrongAnswerText, EpicBrainClient.regularFont);
                } else if (state.getBonus() > 0) {
                    text(v, Texts.sorryHeading, EpicBrainClient.titleFont);
                    text(v, Texts.wrongAnswerHint + "\n\n" + (state.getBonus() == 1 ? Texts.oneBonusTryText
                            : Texts.twoBonusTriesText), EpicBrainClient.regularFont);
                } else {
                    text(v, Texts.wrongAnswerShortText + "\n" + Texts.noBonusTriesText, EpicBrainClient.regularFont);
                }
                entry(v, Texts.tryAgainLabel, 8, null, null);
                // Blank, unbound left key; the right key still reads Select.
                softKeys(v, "", null, true);
                break;
            case 15:
                page.level = 3;
                text(v, Texts.wellDoneHeading, EpicBrainClient.titleFont);
                // The figure answered; BitmapItem draws a tenth of its height above its own top. A
                // JPEG enigma (game mode 2) shows its photo instead.
                v.addElement(new ColorItem(screen.m_game.current.getHeight() / 10, -1));
                v.addElement(screen.m_game.getMode() == 2 ? new IconItem(screen.m_game.currentImage, 1, -1, -1, -1,
                        null) : new BitmapItem(screen.m_game.current));
                // The journey always passes through page 27, which decides between next enigma and
                // result once the level has moved on; challenges decide here.
                if (mode == 4) {
                    entry(v, Texts.continueLabel, 27, null, null);
                } else if (state.hasNext()) {
                    entry(v, Texts.nextEnigmaLabel, 17, null, null);
                } else {
                    entry(v, Texts.resultLabel, 14, null, null);
                }
                softKeys(v, "", null, true);
                break;
            case 27:
                page.level = 3;
                // dispatch(27) has already advanced the level, so hasNext() is current.
                screen.m_select.setListener(new ScreenRequest(state.hasNext() ? 17 : 14));
                v.addElement(screen.m_select);
                break;
            case 14:
                page.level = 3;
                result(v, state, mode);
                break;
            case 10:
                page.level = 4;
                text(v, Texts.optionsHeading, EpicBrainClient.titleFont);
                entry(v, Texts.returnToGameCommand, 8, null, null);
                entry(v, Texts.drEpicHintLabel, 7, null, null);
                // The argument is the page id the awards page's Return key goes back to; page 5
                // passes 5 in the same way.
                entry(v, Texts.myEpicAwardsLabel, 12, "10", null);
                entry(v, Texts.endGameLabel, 16, null, null);
                entry(v, Texts.exitCommandLabel, -11, null, null);
                // Through an internal link, so dispatch(8) zooms in and loads a new enigma.
                Vector link = new Vector();
                link.addElement("int:method=8&numberofparams=0");
                softKeys(v, Texts.returnToGameLabel, new ScreenRequest(-15, link), true);
                break;
            case 16:
                page.level = 5;
                text(v, Texts.confirmQuestion, EpicBrainClient.titleFont);
                // Yes goes home, where page 1 stops the round's clock if a result is still
                // awaited.
                entry(v, Texts.yesLabel, 1, null, null);
                entry(v, Texts.noLabel, 8, null, null);
                softKeys(v, "", null, true);
                break;
            case 5:
                page.level = 1;
                text(v, Texts.settingsAndAccountTitle, EpicBrainClient.titleFont);
                entry(v, Texts.myAwardsLabel, 12, "5", Texts.myTitleAndAwardsText);
                entry(v, Texts.gameSettingsTitle, 13, null, Texts.customizeText);
                text(v, Texts.versionLabel + MainMidlet.getInstance().getVersion(), EpicBrainClient.regularFont);
                WrappedTextItem about = new WrappedTextItem(Texts.aboutText + "\n\n" + Texts.supportText,
                        EpicBrainClient.regularFont, 2, -1, 1);
                about.setInteractive(true);
                v.addElement(about);
                softKeys(v, Texts.returnLabel, new ScreenRequest(1), true);
                break;
            case 12:
                page.level = 5;
                text(v, Texts.myAwardsLabel, EpicBrainClient.titleFont);
                text(v, Texts.myTitleLabel + "\n" + GameState.getTitleFor(GameConfig.level), EpicBrainClient.boldFont);
                v.addElement(new ProgressBarItem(null, null, EpicBrainClient.regularFont, 1, sprite("barBack"),
                        sprite("barFill"), 0, GameConfig.points % 100));
                awards(v, Texts.timeChallengeTitle, GameConfig.timeGold, GameConfig.timeSilver, GameConfig.timeBronze, 1);
                awards(v, Texts.pointsChallengeTitle, GameConfig.pointsGold, GameConfig.pointsSilver, GameConfig.pointsBronze, 3);
                awards(v, Texts.memoryChallengeTitle, GameConfig.memoryGold, GameConfig.memorySilver, GameConfig.memoryBronze, 6);
                // The awards page needs one numeric argument, the page to return to; it has no
                // Select key, since the flag is false.
                softKeys(v, Texts.returnLabel, new ScreenRequest(Integer.parseInt(req.params.elementAt(0).toString())), false);
                break;
            case 13:
                page.level = 2;
                text(v, Texts.gameSettingsTitle, EpicBrainClient.titleFont);
                // Exactly these three toggles, in this order: request 95 reads the values by position.
                toggle(v, Texts.activateGuestLabel, GameConfig.guestMode, Texts.resetTitleWarningText);
                // Reset title always starts unchecked, so it acts only when set on this visit.
                toggle(v, Texts.resetTitleLabel, false, Texts.resetTitleNote);
                toggle(v, Texts.reversedScrollingLabel, GameConfig.reversedScrolling, null);
                entry(v, Texts.applySettingsLabel, 96, null, null);
                softKeys(v, Texts.returnLabel, new ScreenRequest(5), true);
                break;
            case 4:
                page.level = 1;
                text(v, Texts.instructionsLabel, EpicBrainClient.titleFont);
                entry(v, Texts.welcomeLabel, 18, "0", null);
                entry(v, Texts.howToPlayLabel, 18, "1", null);
                entry(v, Texts.hintsLabel, 18, "2", null);
                entry(v, Texts.controlsLabel, 18, "3", null);
                entry(v, Texts.exitInstructionsLabel, 1, null, null);
                softKeys(v, "", null, true);
                break;
            case 18: {
                page.level = 2;
                // n comes from the instruction entries (0 to 3) and indexes both arrays; Continue
                // chains to n + 1 until the last text, which offers Play now with the journey mode
                // 4.
                int n = Integer.parseInt(req.params.elementAt(0).toString());
                String[] headings = { Texts.welcomeHeading, Texts.howToPlayHeading, Texts.hintsHeading, Texts.controlsHeading };
                String[] texts = { Texts.welcomeText, Texts.howToPlayText, Texts.hintsText, Texts.controlsText };
                text(v, headings[n], EpicBrainClient.titleFont);
                WrappedTextItem body = new WrappedTextItem(texts[n], EpicBrainClient.regularFont, 2, -1, 1);
                body.setInteractive(true);
                v.addElement(body);
                if (n < 3) {
                    entry(v, Texts.continueLabel, 18, String.valueOf(n + 1), null);
                } else {
                    entry(v, Texts.playNowLabel, 2, "4", null);
                }
                softKeys(v, Texts.returnLabel, new ScreenRequest(4), true);
                break;
            }
            case 23:
                page.level = 1;
                text(v, Texts.tipFriendLabel, EpicBrainClient.titleFont);
                // Cleared once shown, so the error appears on one visit of page 23 only.
                if (smsFailed) {
                    text(v, Texts.errorLabel + "\n" + Texts.generalErrorText, EpicBrainClient.boldFont);
                    smsFailed = false;
                }
                text(v, Texts.tipFriendText, EpicBrainClient.regularFont);
                entry(v, Texts.enterNumberLabel, 22, null, Texts.findFriendsText);
                softKeys(v, Texts.homeKeyLabel, new ScreenRequest(1), true);
                break;
            case 26:
                // Action page: showPage(26) goes on to 23.
                smsFailed = !EpicBrainClient.sendSms(req.params.elementAt(0).toString(), Texts.tipFriendMessage);
                break;
            // 99 (start), 6 (play again) and 96 (apply settings) are action pages, never shown.
        }
        return 0;
    }

    /** The result page; GameScreen.showPage(14) records the same medal and hiscore after it. */
    private void result(Vector v, GameState state, int mode) {
        text(v, Texts.resultLabel, EpicBrainClient.titleFont);
        int variant = state.getVariant();
        // Medal texts: gold needs the hard variant (2) and at least 15 solved, silver needs 8,
        // else bronze; 20 solved in variant 1 therefore shows silver.
        if (mode == 1) {
            int solved = state.getSolved(false);
            text(v, Texts.youDidPrefix + solved + " " + Texts.enigmasInPrefix + "2"
                    + (variant == 2 && solved >= 15 ? Texts.goldTimeSuffix
                    : solved >= 8 ? Texts.silverTimeSuffix : Texts.bronzeTimeSuffix), EpicBrainClient.regularFont);
            hiscoreText(v, mode, variant, solved);
        } else if (mode == 3 || mode == 6) {
            // Same scheme for points: hard variant with 5000 or more is gold, 4000 or more silver;
            // 4500 in variant 2 shows silver.
            int points = state.computeScore();
            text(v, Texts.youGotPrefix + points
                    + (variant == 2 && points >= 5000 ? Texts.goldPointsSuffix
                    : points >= 4000 ? Texts.silverPointsSuffix : Texts.bronzePointsSuffix), EpicBrainClient.regularFont);
            hiscoreText(v, mode, variant, points);
        } else if (mode == 4) {
            text(v, (state.isJumped() ? Texts.chargedTitleText + "\n" + Texts.congratulationsNewTitle
                    : Texts.titleNotChargedText) + "\n" + Texts.yourTitleLabel + "\n" + state.getCurrentTitle()
                    + "\n" + Texts.chargeAgainText, EpicBrainClient.regularFont);
            // Past level 10 the result adds the master title and a link to the challenges page.
            if (state.getLevel() > 10) {
                text(v, Texts.brainMasterLabel, EpicBrainClient.titleFont);
                text(v, Texts.gainedTitleText, EpicBrainClient.regularFont);
                entry(v, Texts.challengesLabel, 3, null, null);
            }
        }
        entry(v, Texts.playAgainLabel, 6, null, null);
        entry(v, Texts.returnToStartLabel, 1, null, null);
        softKeys(v, Texts.homeKeyLabel, new ScreenRequest(1), true);
    }

    /** The hiscore of the variant just played, with this round's score as showPage(14) records it. */
    private static void hiscoreText(Vector v, int mode, int variant, int score) {
        // The stored value may not yet hold this round, since showPage(14) records after this page
        // is built; taking the max shows what will be stored: stored 12 and 15 solved show 15. In
        // guest mode nothing is saved, so the stored 12 stays.
        int hiscore = hiscore(mode, variant);
        if (!GameConfig.guestMode)
            hiscore = Math.max(hiscore, score);
        text(v, (variant == 1 ? Texts.normalHiscoreLabel : Texts.hardHiscoreLabel) + hiscore, EpicBrainClient.boldFont);
    }

    /**
     * Any mode other than 1 and 3 reads the memory fields, and any variant other than 1 reads the
     * hard hiscore.
     */
    private static int hiscore(int mode, int variant) {
        if (mode == 1)
            return variant == 1 ? GameConfig.timeHiscore : GameConfig.timeHiscoreHard;
        if (mode == 3)
            return variant == 1 ? GameConfig.pointsHiscore : GameConfig.pointsHiscoreHard;
        return variant == 1 ? GameConfig.memoryHiscore : GameConfig.memoryHiscoreHard;
    }

    /** A challenge on the awards page: its medal counts and both hiscores. */
    private static void awards(Vector v, String title, int gold, int silver, int bronze, int mode) {
        text(v, title, EpicBrainClient.boldFont);
        ItemList row = new ItemList(-1, -1);
        // Names and counts pair by index: gold, silver, bronze.
        String[] medals = { "gold", "silver", "bronze" };
        int[] counts = { gold, silver, bronze };
        for (int i = 0; i < 3; i++) {
            row.addItem(new IconItem(sprite(medals[i]), 1, -1, -1, -1, null));
            row.addItem(new WrappedTextItem(String.valueOf(counts[i]), EpicBrainClient.awardsFont, 2, -1, 1));
        }
        v.addElement(row);
        text(v, Texts.normalHiscoreLabel + hiscore(mode, 1) + "\n" + Texts.hardHiscoreLabel + hiscore(mode, 2),
                EpicBrainClient.regularFont);
    }

    private static ImageRegion sprite(String name) {
        return ResourceLoader.getInstance().getSprite(name);
    }

    private static void text(Vector v, String text, BitmapFont font) {
        v.addElement(new WrappedTextItem(text, font, 2, -1, 1));
    }

    /** A menu entry firing request id (with one argument, if given), and its hint beneath. */
    private static void entry(Vector v, String label, int id, String arg, String hint) {
        // The listener always gets an argument vector, empty when arg is null.
        Vector args = new Vector();
        if (arg != null)
            args.addElement(arg);
        AnimatedSelectItem item = new AnimatedSelectItem(label, EpicBrainClient.boldFont, 2, 1, -1,
                sprite("arrowOn"), sprite("arrowOff"), 1, 0, 2, -1, null, -1, 0xFFFFFF, 0x555555);
        item.setListener(new ScreenRequest(id, args));
        v.addElement(item);
        if (hint != null)
            text(v, hint, EpicBrainClient.regularFont);
    }

    /** A settings toggle valued Integer 0/1, and its note beneath. */
    private static void toggle(Vector v, String label, boolean checked, String note) {
        ImageRegion off = sprite("toggleOff"), on = sprite("toggleOn");
        // Each toggle's value is Integer 0 or 1, starting from checked.
        v.addElement(new ToggleItem(label, EpicBrainClient.boldFont, 2, EpicBrainClient.boldFont, 2, -1, 0, -1,
                off, on, off, on, new Integer(0), new Integer(1), checked, -1, 0xFFFFFF, 0x555555));
        if (note != null)
            text(v, note, EpicBrainClient.regularFont);
    }

    /** The soft-key row: left key (0) with its request, right key (9) Select. */
    private static void softKeys(Vector v, String left, ScreenRequest request, boolean select) {
        // Both keys are always added so the row keeps its two slots; the left key (align 0) is
        // bound only when it has a request, and the right key (align 2, request -18) only when
        // select is true.
        ItemList row = new ItemList(-1, -1);
        SoftKeyItem item = new SoftKeyItem(left, 0, request);
        row.addItem(item);
        if (request != null)
            GameScreen.m_leftItem = item;
        item = new SoftKeyItem(select ? Texts.selectLabel : "", 2, new ScreenRequest(-18));
        row.addItem(item);
        if (select)
            GameScreen.m_rightItem = item;
        v.addElement(row);
    }
}
