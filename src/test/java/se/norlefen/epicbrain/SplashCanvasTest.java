package se.norlefen.epicbrain;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import se.norlefen.aclient.MidpHost;

/** The splash: the current title, then a quote; it leaves on the second key or by itself. */
public class SplashCanvasTest {

	/**
	 * Whole image as ARGB ints, so two paints compare pixel by pixel.
	 */
	static int[] pixels(Image img) {
		int[] p = new int[img.getWidth() * img.getHeight()];
		img.getRGB(p, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		return p;
	}

	@Test
	public void showsTheCurrentTitleThenAQuoteAndLeavesOnTheSecondKey() throws Exception {
		GameConfig.level = 4;
		MidpHost.start(EpicBrainClient.class);
		SplashCanvas splash = (SplashCanvas) MidpHost.waitFor(SplashCanvas.class, 5000);
		int[] title = pixels(MidpHost.paint());
		// The title is the one of the level read from the settings before the splash.
		GameConfig.level = 0;
		int[] other = pixels(MidpHost.paint());
		assertFalse(Arrays.equals(title, other));
		// The first key shows the quote but keeps the splash current.
		MidpHost.key('1');
		assertFalse(Arrays.equals(other, pixels(MidpHost.paint())));
		assertTrue(MidpHost.current() == splash);
		// The second key leaves the splash.
		MidpHost.key('1');
		MidpHost.waitFor(GameScreen.class, 10000);
	}

	@Test
	public void leavesByItselfAfterTheQuote() throws Exception {
		MidpHost.start(EpicBrainClient.class);
		MidpHost.waitFor(SplashCanvas.class, 5000);
		// No key is pressed: the splash must leave by itself within 15 seconds.
		MidpHost.waitFor(GameScreen.class, 15000);
	}
}
