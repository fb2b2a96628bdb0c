/*
 * Holds the game's visible strings as public static fields. They are not final, so any of them can
 * be reassigned at run time before a screen reads it. GameScreen picks the run title by mode in
 * dispatch, and several labels name the shortcut keys that its keyPressed handles. Multi-line
 * texts break lines with '\n'. Some messages exist both as one combined string and as a separate
 * heading and body, for screens that lay them out apart.
 */
package se.norlefen.epicbrain;

/**
 * Default text strings.
 */
public final class Texts {
    /**
     * Tip lines.
     */
    public static String tips[] = {
        "TIP:\nThe orange enigmas are the most\ndifficult ones.",
        "TIP:\nControl the sound in the\n\"Options (0)\" menu.",
        "TIP:\nGo to Options (0) to activate\nthe GUEST MODE.",
        "TIP:\nDon't forget to breathe.",
        "TIP:\nDon't forget to read the instructions\non the \"Home Screen\".",
        "TIP:\nGo to \"Options (0)\" or\n\"Settings/Account\" to see\nwhich medals/titles\nyou have won.",
        "TIP: You can repeat the hint text by choosing \"Options (0)\" when playing.",
        "TIP:\nYou can always send a free demo to a friend via \"Tip a friend\".",
    };

    public static String homeLabel = "Home";

    public static String playLabel = "Play Epic Brain";

    public static String collectMedalsLabel = "Collect Medals";

    public static String epicChallengesLabel = "Epic Challenges";

    public static String instructionsLabel = "Instructions";

    public static String settingsAccountLabel = "Settings/Account";

    public static String tipFriendLabel = "Tip a friend";

    /**
     * The "(0)" suffix matches GameScreen.keyPressed, where key '0' acts as the left soft key
     * whenever a left item is set.
     */
    public static String exitLabel = "Exit (0)";

    public static String homeKeyLabel = "Home (0)";

    public static String optionsLabel = "Options (0)";

    /**
     * "(9)" matches key '9', which acts as the right soft key. On page 8 both shortcuts work only
     * while the game reports that it can select.
     */
    public static String selectLabel = "Select (9)";

    public static String returnLabel = "Return (0)";

    public static String returnToGameLabel = "Return to Game (0)";

    public static String continueLabel = "Continue";

    public static String challengeDescription =
        "Challenge yourself with a mix of\nnormal and hard enigmas, and see\nhow far you can go";

    public static String gameSettingsTitle = "Game Settings";

    public static String customizeText = "Customize your Epic Brain game";

    /**
     * dispatch sets this as the run name in mode 1. pointsChallengeTitle goes with mode 3,
     * epicBrainTitle with mode 4, specialChallengeTitle with mode 5 and memoryChallengeTitle with
     * mode 6. Any other mode keeps the previous name.
     */
    public static String timeChallengeTitle = "Time Challenge";

    public static String pointsChallengeTitle = "Points Challenge";

    /**
     * Mode 4 also calls setBonus(3) before setting this title. That is the same count of three
     * that brainLifesText announces.
     */
    public static String epicBrainTitle = "Epic Brain";

    public static String memoryChallengeTitle = "Memory Challenge";

    public static String specialChallengeTitle = "Special Challenge";

    public static String timeChallengeHint = "How fast can you do it?";

    public static String pointsChallengeHint = "How many points can you get?";

    /**
     * In mode 6, dispatch passes true for the show-once argument of configure whatever
     * GameConfig.showOnce holds. It also passes 1000 instead of 500 as the last argument.
     */
    public static String memoryChallengeHint = "See the enigmas ONLY ONCE! Crazy!";

    public static String advanceHint = "Advance from Open Mind to Epic Brain";

    public static String challengesHint = "Three Epic Challenges for your pleasure";

    public static String drEpicHintLabel = "Dr Epic HINT:";

    public static String showEnigmaLabel = "Show Enigma";
    
    public static String welcomeLabel = "Welcome";

    public static String howToPlayLabel = "How to Play";

    public static String hintsLabel = "Hints";

    public static String controlsLabel = "Controls";

    public static String nextEnigmaLabel = "Next Enigma";

    /**
     * A wrong answer yields request 11. When page 8 opens again from page 11, the selected picture
     * is shown again.
     */
    public static String tryAgainLabel = "Try again";

    public static String confirmQuestion = "Are you sure?";

    public static String resultLabel = "Result";

    public static String welcomeHeading = "WELCOME TO EPIC BRAIN";

    public static String welcomeText =
        "Epic Brain is a system of specially designed, graphic puzzles.\n\n" +
        "Refreshments for your mind, pleasant workout for your thoughts " +
        "and elegant starters for creativity.";

    public static String howToPlayHeading = "HOW TO PLAY";

    /**
     * GameScreen.loadEnigmaPictures hands exactly five pictures, indexes 0 to 4, to the game and
     * then shows index 0.
     */
    public static String howToPlayText =
        "Each puzzle consists of five figures, presented one after the " +
        "other.\n\nFour of the figures are related in some way; one of them " +
        "is unique.\n\nThat's the one you have to find.";

    public static String hintsHeading = "HINTS";

    public static String hintsText =
        "Where does the relationship lie? In the geometry? The rhythm? " +
        "Number? Movement? Direction? Orientation? Or something else?\n\n" +
        "Or several of them in combination?";

    public static String controlsHeading = "CONTROLS";

    public static String controlsText = "Each puzzle consists of five " +
        "figures. You can view each separate figure by using the phone's " +
        "navigation button or the keys 1, 2, 3, 4, and 5.\n\nTo select your " +
        "answer, press select on the nav button or the corresponding number " +
        "once more.";

    public static String exitInstructionsLabel = "Exit instructions";

    public static String playNowLabel = "Play now!";

    public static String normalLabel = "Normal";

    /**
     * Normal is variant 1 and very hard is variant 2 in GameScreen's medal logic. Gold is given
     * only in variant 2, so a normal run tops out at silver: 20 solved in a variant 1 time run
     * counts as silver.
     */
    public static String normalHint = "Go for silver or bronze.";

    public static String veryHardLabel = "Very Hard";

    public static String veryHardHint = "Go for gold, silver or bronze.";

    public static String openMindText =
        "Solve enigmas at your own pace\nand work your way up from\n" +
        "OPEN MIND to EPIC BRAIN.\nTake your time.";

    public static String repeatJourneyText =
        "Although you have already\ngained the title of Epic Brain\n" +
        "you can do the journey again.";

    public static String brainLifesText =
        "You have three extra \"Brain Lifes\"\nlocated in the upper left corner.";

    /**
     * Mode 1 passes 120 as the first argument to configure. On page 14 its solved count, read
     * before endRound, feeds the time hiscore and medals.
     */
    public static String twoMinuteChallengeText =
        "How many Epic Brain enigmas can\nyou solve in 2 minutes?";

    public static String scoringRulesText = "Each enigma solved: +1\n" +
        "Each failed try: -1";

    public static String memoryHeadline = "Sharpen your visual memory!";

    public static String memoryText = "You will see the whole enigma\n" +
        "challenge only once.\nThen you have to solve it\nfrom memory alone!";

    public static String pointsQuestion = "How many points can you get?";

    public static String timeAndTriesText =
        "Both time taken and the number of\ntries on each enigma counts!";

    /**
     * Normal and hard hiscores are kept apart. Variant 1 updates timeHiscore, pointsHiscore or
     * memoryHiscore; any other variant updates the matching Hard field. Each is replaced only by a
     * strictly higher value. The trailing space separates the appended number.
     */
    public static String normalHiscoreLabel = "Normal hiscore: ";

    public static String hardHiscoreLabel = "Hard hiscore: ";

    public static String settingsAndAccountTitle = "Settings & Account";

    public static String myAwardsLabel = "My Awards";

    public static String myTitleAndAwardsText = "My current title and awards.";

    /**
     * Ends with a space so that a version string appended after it is separated.
     */
    public static String versionLabel = "EPIC BRAIN version ";
    
    public static String aboutText =
        "Epic Brain has been developed by\nNorthfield Studio & Brightline Art\n" +
        "\nAll enigmas & design copyright\n2008 Brightline Art\nAll rights reserved.\n\n" +
        "www.puzzle-studio.example";

    public static String supportText =
        "SUPPORT\nFor feedback or support\nplease email support@puzzle-studio.example";

    public static String congratulationsNewTitle =
        "Congratulations!\nYou have received a new title.";
    
    public static String chargedTitleText =
        "You have now charged your\nmind with Epic Brain Power x5!";
    
    public static String titleNotChargedText =
        "Well done, but your Epic Title\ndidn't charge. Try again!";
    
    public static String yourTitleLabel = "YOUR TITLE IS";
    
    public static String playAgainLabel = "Play again";

    public static String chargeAgainText = "Charge your brain once more.";

    public static String myCurrentTitleText = "My current title and awards.";

    public static String brainMasterLabel = "BRAIN MASTER!";
    
    /**
     * On page 14, a mode 4 run whose level is above 10 sets epicBrainReached and resets GameConfig
     * level and points to 0. That is the restart that repeatJourneyText refers to.
     */
    public static String gainedTitleText =
        "You have gained the title of\nEPIC BRAIN. Congratulations!\n\n" +
        "Now you are prepared to\nchallenge yourself with our three\n" +
        "Challenges, and see have far\nyou can go!";
    
    public static String challengesLabel = "Challenges";
    
    public static String bringMedalsText = "Bring on the medals!";

    /**
     * Ends with a space, but enigmasInPrefix has no leading one. Anything placed between the two
     * needs its own trailing space.
     */
    public static String youDidPrefix = "You did ";

    public static String enigmasInPrefix = "enigmas in ";

    /**
     * Medal texts follow the thresholds in GameScreen: time gold needs the hard variant with 15 or
     * more solved and silver 8 or more.
     */
    public static String goldTimeSuffix = " minutes. Great work - Gold Medal awarded!";

    public static String silverTimeSuffix = " minutes. Great work - Silver Medal awarded!";

    /**
     * A time run counts bronze below 8 solved in either variant. For example, 7 solved gives
     * bronze, and 15 solved in variant 1 gives silver.
     */
    public static String bronzeTimeSuffix = " minutes. Great work - Bronze Medal awarded!";

    public static String youGotPrefix = "You got ";

    /**
     * Modes 3 and 6 share these thresholds. Gold needs variant 2 and a computeScore result of at
     * least 5000. Silver needs at least 4000 in any variant, and anything lower is bronze. So 4500
     * in variant 2 gives silver. Medals are counted only outside guest mode and only once per run.
     */
    public static String goldPointsSuffix = " Epic points. Great work - Gold Medal awarded!";

    public static String silverPointsSuffix = " Epic points. Great work - Silver Medal awarded!";

    public static String bronzePointsSuffix = " Epic points. Great work - Bronze Medal awarded!";

    public static String seasonsGreetingsHeading = "SEASON'S GREETINGS";

    public static String seasonsGreetingsText =
        "Wishing you a joyous holiday and\na happy and peaceful New Year.";

    public static String returnToStartLabel = "Return to Start Menu";

    public static String exitCommandLabel = "Exit";

    public static String optionsHeading = "OPTIONS";

    public static String endGameLabel = "End game";

    public static String returnToGameCommand = "Return to game";

    public static String myEpicAwardsLabel = "My Epic Awards";

    public static String myTitleLabel = "MY TITLE IS";

    /**
     * The tip-a-friend page text, empty unless the TipAFriendTxt app property gives one.
     */
    public static String tipFriendText = "";

    /**
     * The text box that request 22 opens has its own literal title and a 20-character phone-number
     * field. It does not use this label.
     */
    public static String enterNumberLabel = "Enter number";

    public static String findFriendsText = "Find your friends in your address book or\nenter their mobile phone numbers manually";

    public static String tipFriendMessage = "";

    /**
     * Request 95 handles this as its third value. A change updates GameConfig.reversedScrolling
     * and saves the settings, and it reaches the game through configure when the next run starts.
     */
    public static String reversedScrollingLabel = "Reversed scrolling";

    /**
     * Request 95 handles this as its first value. Turning guest mode on zeroes only the run's
     * level and points and leaves GameConfig as it was. Turning it off restores them from
     * GameConfig. While guest mode is on, page 14 saves no results, and right answers save no
     * level.
     */
    public static String activateGuestLabel = "Activate GUEST MODE";

    public static String resetTitleWarningText =
        "(This will temporarily reset all\ntitles and points.\n" +
        "Just re-start Epic Brain to\nreturn to normal.)";
    
    /**
     * Request 95 handles this as its second value. A 1 zeroes level and points in both GameConfig
     * and the run, then saves the settings. The gold, silver and bronze counters stay as they are.
     */
    public static String resetTitleLabel = "Reset title";

    public static String resetTitleNote =
        "(This will only reset your title, your medals are not changed.)";

    /**
     * Holds sorryHeading and wrongAnswerHint joined with a line break. wrongAnswerShortText keeps
     * only the first two lines.
     */
    public static String wrongAnswerText =
        "SORRY...\nNot the answer we had in mind.\nCome on and try again!";

    public static String wrongAnswerShortText =
        "SORRY...\nNot the answer we had in mind.\n";

    public static String sorryHeading = "SORRY...";

    public static String wrongAnswerHint =
        "Not the answer we had in mind.\nCome on and try again!";

    /**
     * These three texts cover two, one and no remaining bonus tries. Mode 4 starts a run with
     * setBonus(3).
     */
    public static String twoBonusTriesText =
        "You have two more bonus tries\n(Brain Lifes) left.";

    public static String oneBonusTryText =
        "You have one more bonus try\n(Brain Life) left.";

    public static String noBonusTriesText =
        "You have no more bonus tries\n(Brain Lifes) left.";

    /**
     * A right answer yields request 15. Outside guest mode, the current enigma is saved with
     * saveLevel before the game zooms out.
     */
    public static String wellDoneHeading = "WELL DONE!";
    
    public static String errorLabel = "Error";

    public static String generalErrorText = "General error.";
    
    public static String yesLabel = "Yes";

    public static String noLabel = "No";

    public static String applySettingsLabel = "Apply Settings";

    public static String epicEnergyHeading = "EPIC ENERGY";

    public static String titleUpgradeLabel = "TITLE UPGRADE:";

    /**
     * Request 27 advances the level when the enigma index is 4 or no try has failed. The
     * level-select item then receives that index on page 27.
     */
    public static String levelOneLabel = "LEVEL ONE";

    public static String levelTwoLabel = "LEVEL TWO";

    public static String levelThreeLabel = "LEVEL THREE";

    public static String levelFourLabel = "LEVEL FOUR";

    public static String levelFiveLabel = "LEVEL FIVE";

    public static String emptyLevelLabel = "EMPTY";
}
