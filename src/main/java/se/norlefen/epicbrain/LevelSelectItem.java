/*
 * Shows level progress as five slots over a background sprite and animates the newly reached one.
 * begin records which slots count as reached, picks the image, slot and label for the new one and
 * arms the animation. The next paint starts a thread running run, which raises animStep and
 * blinkCount while asking the canvas to repaint, then waits two seconds and dispatches the
 * listener's request unless getListener was called first. With bit 1 of flags set, paint instead
 * writes labels over every slot not yet reached.
 */
package se.norlefen.epicbrain;

import javax.microedition.lcdui.Graphics;

import se.norlefen.aclient.BitmapFont;
import se.norlefen.aclient.ImageRegion;
import se.norlefen.aclient.ResourceLoader;
import se.norlefen.aclient.ScreenCanvas;
import se.norlefen.aclient.ScreenRequest;
import se.norlefen.aclient.items.Item;
import se.norlefen.aclient.items.Wrappable;

/**
 * <strong>EpicBrain ///</strong><br/>
 * Animates new levels. Advances levels.
 *
 */
public final class LevelSelectItem extends Item implements Wrappable, Runnable {

	private GameState state;

	private ImageRegion background;


	private ImageRegion level1Slot, level2Slot, level3Slot, level4Slot, level5Slot;
	private ImageRegion level1Image, level2Image, level3Image, level4Image, level5Image,

	currentImage, currentSlot;

	/**
	 * Number of slots already filled, 0 to 4; paint draws that many level images before the
	 * animated one.
	 */
	private int selectedLevel = 0;
	private boolean animationPending = false;
	private int animStep = 0;
	private int blinkCount = 0;//Counter for flashing text
	private BitmapFont textFont;
	private int textColor;
	private String levelLabel;
	private boolean cancelled;

	private boolean wrapping = false;

	private int maxChildHeight = 0;

	public LevelSelectItem(final GameState aState, final BitmapFont aFont, final int aColor) {

		state = aState;
		textFont = aFont;
		textColor = aColor;

		final ResourceLoader loader = ResourceLoader.getInstance();
		background = loader.getSprite("bg");


		level1Slot = loader.getSprite("pos1");
		level2Slot = loader.getSprite("pos2");
		level3Slot = loader.getSprite("pos3");
		level4Slot = loader.getSprite("pos4");
		level5Slot = loader.getSprite("pos5");

		level1Image = loader.getSprite("level1");
		level2Image = loader.getSprite("level2");
		level3Image = loader.getSprite("level3");
		level4Image = loader.getSprite("level4");
		level5Image = loader.getSprite("level5");
	}

	public final boolean isWrapping() {
		return wrapping;
	}

	public final void setWrapping(final boolean nowWrapping) {
		wrapping = nowWrapping;
	}

	public final int getMaxChildHeight() {
		return maxChildHeight;
	}

	/**
	 * Maps a 0-based slot to its image, position and label: 1 to 4 pick the second to fifth slot
	 * and anything else the first. The fifth slot's label becomes the title-upgrade text when the
	 * last advance changed the level.
	 */
	private void selectLevel(final int level) {

		switch (level) {

			case 1:
				currentImage = level2Image;
				currentSlot = level2Slot;
				levelLabel = Texts.levelTwoLabel;
				break;
			case 2:
				currentImage = level3Image;
				currentSlot = level3Slot;
				levelLabel = Texts.levelThreeLabel;
				break;
			case 3:
				currentImage = level4Image;
				currentSlot = level4Slot;
				levelLabel = Texts.levelFourLabel;
				break;
			case 4:
				currentImage = level5Image;
				currentSlot = level5Slot;
				levelLabel = (state.isJumped()) ? Texts.titleUpgradeLabel : Texts.levelFiveLabel;
				break;
			default:
				currentImage = level1Image;
				currentSlot = level1Slot;
				levelLabel = Texts.levelOneLabel;
				break;
		}
	}

	public final void begin(final int level) {

		// restore animation
		selectedLevel = level;
		animStep = 0;
		blinkCount = 0;
		cancelled = false;

		// In the static display slot 1 is chosen whatever the level; paint then replaces the
		// choice as it loops over the remaining slots.
		if ((flags & 1) != 0) {
			selectLevel(1);
		} else {
			selectLevel(level);
		}

		animationPending = true; //Start the animation on the next paint
	}

	public final void paint(final Graphics g) {

		// Centres the background in the item; every slot position is an offset from this corner.
		final int animateX = posX + (width - background.width) / 2;
		final int animateY = posY + (height - background.height) / 2;
		background.draw(g, animateX, animateY);


		// draw the levels already reached
		switch (selectedLevel) {

			case 1: {
				level1Image.draw(g, animateX + level1Slot.x, animateY + level1Slot.y);
			}
			break;
			case 2: {
				level1Image.draw(g, animateX + level1Slot.x, animateY + level1Slot.y);
				level2Image.draw(g, animateX + level2Slot.x, animateY + level2Slot.y);
			}
			break;
			case 3: {
				level1Image.draw(g, animateX + level1Slot.x, animateY + level1Slot.y);
				level2Image.draw(g, animateX + level2Slot.x, animateY + level2Slot.y);
				level3Image.draw(g, animateX + level3Slot.x, animateY + level3Slot.y);
			}
			break;
			case 4: {
				level1Image.draw(g, animateX + level1Slot.x, animateY + level1Slot.y);
				level2Image.draw(g, animateX + level2Slot.x, animateY + level2Slot.y);
				level3Image.draw(g, animateX + level3Slot.x, animateY + level3Slot.y);
				level4Image.draw(g, animateX + level4Slot.x, animateY + level4Slot.y);
			}
		}
		if ((flags & 1) != 0) {
			// static display: label the remaining levels
			final boolean showFlasher = (blinkCount % 2) == 0;
			if (showFlasher) {//Flash!
				// Loops over each unfilled slot, leaving currentImage and currentSlot on the last
				// one it drew.
				for (int i = selectedLevel; i < 5; i++) {
					selectLevel(i);
					//Draw the text centered horizontally in the middle of the image
					int textX = animateX + currentSlot.x;
					int textY = animateY + currentSlot.y;
					textX += (currentImage.width -
							textFont.getStringWidth(levelLabel)) / 2;
					// The label starts one line height above the image's middle and the second
					// text one line below that, so the two lines straddle the middle.
					textY += currentImage.height / 2;
					textY -= textFont.getLineHeight();

					textFont.drawString(g, levelLabel, textX, textY,
							textColor);

					textY += textFont.getLineHeight();

					textX = animateX + currentSlot.x;
					textX += (currentImage.width -
							textFont.getStringWidth(Texts.emptyLevelLabel)) / 2;
					textFont.drawString(g, Texts.emptyLevelLabel, textX, textY,
							textColor);

				}
			}
		} else {

			// Reveals the image from the bottom up: with height 40 and animStep 10, source rows
			// 30..39 are drawn at slot y + 30. Once animStep reaches the height, the whole image
			// is drawn.
			if (animStep >= currentImage.height) {
				currentImage.draw(g, animateX + currentSlot.x, animateY + currentSlot.y);
			} else {
				//Draw the part that's visible
				currentImage.drawPartAt(g, animateX + currentSlot.x,
						animateY + currentSlot.y + currentImage.height - animStep,
						0, currentImage.height - animStep,
						currentImage.width, animStep);
			}
			//Blinking text over the new level
			final boolean showFlasher = (blinkCount % 2) == 0;
			if (showFlasher) {//Flash!
				//Draw the text centered horizontally in the middle of the image
				int textX = (posX + (width - background.width) / 2) + currentSlot.x;
				int textY = animateY + currentSlot.y;
				textX += (currentImage.width -
						textFont.getStringWidth(levelLabel)) / 2;
				textY += currentImage.height / 2;
				textY -= textFont.getLineHeight();

				textFont.drawString(g, levelLabel, textX, textY,
						textColor);

				textY += textFont.getLineHeight();

				textX = (posX + (width - background.width) / 2) + currentSlot.x;
				textX += (currentImage.width -
						textFont.getStringWidth(Texts.epicEnergyHeading)) / 2;
				// After a level jump the fifth slot shows the new title in place of the heading.
				if ((selectedLevel == 4) && state.isJumped()) {
					textFont.drawString(g, state.getCurrentTitle(), textX, textY,
							textColor);
				} else {
					textFont.drawString(g, Texts.epicEnergyHeading, textX, textY,
							textColor);
				}

			}
		}

		// The thread starts from paint rather than from begin, and the flag clears first, so one
		// begin starts one thread.
		if (animationPending) {
			//First paint after begin(): start the animation

			animationPending = false;
			//Start the thread
			final Thread animThread = new Thread(this);
			animThread.start();
		}
	}

	public final ScreenRequest getListener() {
		// Every caller, including run's own dispatch, sets cancelled, so a running thread that has
		// not dispatched yet will not dispatch.
		cancelled = true;

		return super.getListener();
	}

	public final void run() {
		// Steps are rounded up to a multiple of 20: height 45 gives 60 steps, 1.2 s at 20 ms each,
		// toggling the blink six times. animStep then exceeds the height, so the full image stays
		// drawn.
		int stepCount = currentImage.height;

		//Round up to a multiple of 20
		while ((stepCount % 20) != 0) {
			++stepCount;
		}
		//Now it is divisible by 20
		for (int i = 0; i < stepCount; i++) {

			++animStep;

			if (animStep % 10 == 0) {
				//Every 10 steps, toggle the text.
				blinkCount++;
			}

			//Make the changes visible
			ScreenCanvas.getCurrent().refreshScreen();

			//One pixel every 20 ms
			try {
				Thread.sleep(20);
			} catch (Exception e) {
			}
		}

		try {
			Thread.sleep(2000);
		} catch (Exception e) {
		}



		// Moves on by itself only when nobody fetched the listener during the animation and the
		// pause.
		if (!cancelled) {
			//Move on!
			ScreenCanvas.getCurrent().dispatch(getListener().type, null);
		}
	}
}
