/*
 * Splash screen with two pages over a centred background image: first the player's current title
 * from GameConfig.level, then a randomly chosen quote. A thread started in the constructor turns
 * to the quote page after two seconds if no key was pressed and dismisses the splash eight seconds
 * later; a key press also moves one page forward. tapCount is the page state shared by keyPressed,
 * paint and run, and exiting makes sure keyPressed calls dismissSplash at most once.
 */
package se.norlefen.epicbrain;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import se.norlefen.aclient.BitmapFont;
import se.norlefen.aclient.MainMidlet;
import se.norlefen.aclient.StatusCanvas;
import se.norlefen.aclient.items.imagefont.WrappedTextItem;

public final class SplashCanvas extends StatusCanvas {

	private BitmapFont titleFont,  bodyFont;
	private int titleColor = 1;
	private int bodyColor = 1;

	private String[] quotes = new String[]{
		"Improve your memory with only five enigmas a day.",
		"Design is intelligence made visible.",
		"It's a game for your brain.",
		"Want to start a conversation? Use Epic Brain as an intelligent ice breaker.",
		"Five Epic Brain Enigmas each day to keep your mind on top!",
		"Refreshment for the mind.",
		"Challenge your friends with your mental dexterity. Then let them play.",
		"Scientists know that brain cells can be renewed.",
		"A versatile, well-trained mind is a sharper observer.",
		"Epic Brain is a great way to make new friends anywhere.",
		"Epic Brain makes you look sexy.",
		"Smart people use Epic Brain.",
		"Mental sensuality is the new black.",
		"Mental gymnastics for the new millennium.",
		"Five enigmas every morning keeps your brain creative!",
		"Your brain deserves a treat each day - award it with Epic Brain!",
		"Keep an open mind, but don\u2019t let your brain fall out.",
		"Kick start your brain with the best morning exercise there is - 5 Epic Brain Enigmas!",
		"5 Epic Brain Enigmas before sleep builds mental dexterity for the next day.",
		"Intelligence is sexy.",
		"Evolve your brain to the next level. Kick each day off with five Epic Brain enigmas.",
		"Mental prowess does not come without exercise.",
		"Top up your mental energy.",
		"Recommended by teachers all over the world.",
		"Charge your creativity before meetings.",
		"Boost your mental prowess anytime!",
		"Take your brain to the next level with just five enigmas per day.",
		"Don't do drugs - get high with Epic Brain instead.",
		"Don't do drugs - get loaded with Epic Brain instead.",
		"It\u2019s not size that matters - it\u2019s how you use it!",
		"Epic Brain stimulates more areas of your brain than a normal quiz-based game.",
		"Epic Brain stimulates parts of your brain you never knew you had.",
		"Epic Brain gives you a different, more interesting kind of excitement.",
		"Epic Brain is a source of inspiration, energy and vitality.",
		"Visual intelligence at its best.",
		"Improve your concentration skills.",
		"A delicate choice of graphical puzzles.",
		"Assorted sensations for your brain.",
		"A source of inspiration, energy and vitality.",
		"Use Epic Brain as a quick warm-up before a meeting.",
		"Beyond the conventional.",
		"The pleasure lies in managing to discover the unique.",
		"A surprising accompaniment to drinks."
	};
	private String[] wrappedQuotes = null;

	/**
	 * 0 shows the title page, 1 the quote page, and 2 or more means the splash is dismissed.
	 */
	private int tapCount = 0;
	private boolean exiting = false;

	public SplashCanvas(final BitmapFont aTitleFont, final int aTitleColor, final BitmapFont aBodyFont, final int aBodyColor) {
		titleFont = aTitleFont;
		titleColor = aTitleColor;
		bodyFont = aBodyFont;
		bodyColor = aBodyColor;

		background = MainMidlet.loadImage("/gfx-splash.jpg");
		bgColor = 0x000000;
		setFullScreenMode(true);

		new Thread(this).start();//Advances the screen after 2 seconds

	}

	/**
	 * Synchronized so the thread's simulated taps and real key presses update tapCount one at a
	 * time. The second tap dismisses the splash; later taps only raise tapCount.
	 */
	public final synchronized void keyPressed(final int keyCode) {
		//Advance the screen
		tapCount++;

		if (tapCount >= 2) {
			if (!exiting) {
				MainMidlet.getInstance().dismissSplash();
				exiting = true;
			}
		} else {
			//Show the quote screen
			repaint();
			serviceRepaints();
		}
	}

	public final void paint(final Graphics g) {

		final int w = getWidth();
		final int h = getHeight();

		// clear screen
		g.setColor(bgColor);
		g.fillRect(0, 0, w, h);

		// pick and wrap a random quote once
		if (wrappedQuotes == null) {	
			// Chosen on the first paint only and wrapped to three quarters of the screen width, so
			// the same quote shows on every later repaint.
			final String randomQuote = quotes[Math.abs(new Random().nextInt()) % quotes.length];
			wrappedQuotes = WrappedTextItem.wrapText(randomQuote, (w * 3 / 4), bodyFont);
		}

		// draw background image
		g.drawImage(background, w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);


		if (tapCount == 0) {
			//First screen


			final String heading = "Your Current Title:";
			// Text starts 15/20 of the background height below h minus that height; with h 320 and
			// a 300-pixel image, 300/20*15 = 225, so y = 20 + 225 = 245.
			int showY = h - background.getHeight();
			showY += (background.getHeight() / 20) * 15;
			int drawX = bodyFont.alignedX(heading, 0, 0, w, Graphics.HCENTER);

			bodyFont.drawString(g, heading, drawX, showY, bodyColor);

			final String title = GameState.getTitleFor(GameConfig.level);

			drawX = titleFont.alignedX(title, 0, 0, w, Graphics.HCENTER);
			showY += bodyFont.getLineHeight();
			titleFont.drawString(g, title, drawX, showY, titleColor);
			return;
		} else {

			final String heading = "Dr Epic Says:";
			int showY = h - background.getHeight();
			showY += (background.getHeight() / 20) * 15;
			int drawX = titleFont.alignedX(heading, 0, 0, w, Graphics.HCENTER);

			titleFont.drawString(g, heading, drawX, showY, titleColor);

			// Each wrapped line goes one body line height lower, the first one a line below the
			// heading.
			for (int i = 0; i < wrappedQuotes.length; i++) {
				drawX = bodyFont.alignedX(wrappedQuotes[i], 0, 0, w, Graphics.HCENTER);
				showY += bodyFont.getLineHeight();
				bodyFont.drawString(g, wrappedQuotes[i], drawX, showY, bodyColor);
			}

		}

	}

	public final void stop() {
		// Drops the image and font references before the base stop runs.
		background = null;
		titleFont = null;
		bodyFont = null;

		super.stop();
	}

	public final void run() {

		try {
			Thread.sleep(2000);
		} catch (InterruptedException ex) {
		}
		// Checked after the sleep so a user tap during the wait is not counted a second time, and
		// under the lock keyPressed takes, so no tap comes between the check and the call.
		synchronized (this) {
			if (tapCount == 0) {
				// Simulates the first tap, which moves to the quote page.
				keyPressed(0);
				repaint();
				serviceRepaints();
			}
		}

		// Also reached when the user tapped once during the first two seconds; the quote page then
		// gets eight more seconds before a simulated second tap dismisses it.
		if (tapCount == 1) {
			try {
				Thread.sleep(8000);
			} catch (InterruptedException ex) {
			}
			// Skipped if a real second tap has already dismissed the splash.
			if (tapCount < 2) {
				keyPressed(0);
			}
		}
	}
}
