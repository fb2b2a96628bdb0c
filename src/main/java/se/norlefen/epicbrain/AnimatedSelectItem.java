package se.norlefen.epicbrain;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import se.norlefen.aclient.BitmapFont;
import se.norlefen.aclient.ImageRegion;
import se.norlefen.aclient.ScreenCanvas;
import se.norlefen.aclient.ScreenRequest;
import se.norlefen.aclient.items.Item;

public final class AnimatedSelectItem extends Item
	implements Runnable
{

	private String text = null;

	private BitmapFont normalFont = null;
	private int normalColor = 1;

	private BitmapFont selectedFont = null;
	private int selectedColor = 1;

	private int textAlign = 0;
	private int textPadding = 2;

	private ImageRegion leftArrow = null;
	private ImageRegion rightArrow = null;

	private int arrowCount = 0;
	private int arrowAlign = 0;
	private int arrowGap = 2;

	private int backgroundColor = -1;

	private ImageRegion normalBackground = null;
	private ImageRegion selectedBackground = null;
	private ImageRegion activeBackground = null;

	private int underlineColor = -1;
	private int borderColor = -1;
	private int selectedBackgroundColor = -1;		// background color when focused; -1 to use backgroundColor
	
	private boolean transitioning = false;
	
	private boolean blinkOn = false;
	private boolean animationPending = false;
	private boolean allArrowsActive = false;
	
	// --------------------------------------------------------------------------

	/**
	 * Constructs an AnimatedSelect item
	 *
	 * @param align the alignment: Graphics.LEFT, Graphics.RIGHT, Graphics.CENTER
	 * @param textPadding the left/right spacing in its horizontal span area (default 2)
	 * @param alignArrows the alignment of the arrows within the item column
	 * @param arrowsGap the spacing between arrows and text
	 * @param backgroundColor the background color around the text
	 * @param underlineColor the line under the text
	 * @param borderColor the line around the text
	 */
	public AnimatedSelectItem(String text,
		BitmapFont font, int color, int align, int textPadding,
		ImageRegion left, ImageRegion right, int arrowCount, int alignArrows, int arrowsGap,
		int backgroundColor, ImageRegion background, int underlineColor, int borderColor, int selBackgroundColor) {
		// One font and one background serve both the normal and focused states.
		this(text,
		     font, color,
		     font, color,
		     align, textPadding,
		     left,
		     right,
		     arrowCount,
		     alignArrows,
		     arrowsGap,
		     backgroundColor,
		     background,
		     background,
		     underlineColor,
		     borderColor,
		     selBackgroundColor
		);
	}

	public AnimatedSelectItem(String text,
		BitmapFont normalFont, int normalColor,
		BitmapFont selectedFont, int selectedColor,
		int align, int textPadding,
		ImageRegion left, ImageRegion right, int arrowCount, int alignArrows, int arrowsGap,
		int backgroundColor, ImageRegion normalBackground, ImageRegion selectedBackground,
		int underlineColor, int borderColor, int selBackgroundColor) {
		// The active background equals the selected one, so FIRE skips the pressed transition for
		// items built this way.
		this(text,
			 normalFont, normalColor,
			 selectedFont, selectedColor,
			 align, textPadding,
			 left,
			 right,
			 arrowCount,
			 alignArrows,
			 arrowsGap,
			 backgroundColor,
			 normalBackground,
			 selectedBackground,
			 selectedBackground,
			 underlineColor,
			 borderColor,
			 selBackgroundColor
			);
	}

	/**
	 * Constructs a selectable text field
	 * @param text the text
	 * @param normalFont and normalColor the font and color for the not-focused text
	 * @param selectedFont and selectedColor, the font and color for the focused text
	 * @param align the alignment: Graphics.LEFT, Graphics.RIGHT, Graphics.CENTER (-1 keeps the default)
	 * @param textPadding the left/right spacing in its horizontal span area (-1 keeps the default)
	 * @param left and right the arrow images (null to not use)
	 * @param alignArrows the alignment of the arrows within the item column
	 * @param arrowsGap the spacing between arrows and text
	 * @param backgroundColor the background color around the text
	 * @param underlineColor the line under the text
	 * @param borderColor the line around the text (when focused)
	 * @param selBackgroundColor the background color when focused. If -1, backgroundColor is used
	 */
	public AnimatedSelectItem(String text,
		BitmapFont normalFont, int normalColor,
		BitmapFont selectedFont, int selectedColor,
		int align, int textPadding,
		ImageRegion left, ImageRegion right, int arrowCount, int alignArrows, int arrowsGap,
		int backgroundColor, ImageRegion normalBackground, ImageRegion selectedBackground, ImageRegion activeBackground,
		int underlineColor, int borderColor, int selBackgroundColor)
	{
		this.text = text;

		this.normalFont = normalFont;
		this.normalColor = normalColor;

		this.selectedFont = selectedFont;
		this.selectedColor = selectedColor;

		// -1 for align or padding keeps the field defaults of 0 and 2.
		if (align != -1 )
			this.textAlign = align;
		if (textPadding != -1 )
			this.textPadding = textPadding;

		this.leftArrow = left;
		this.rightArrow = right;

		this.arrowAlign = alignArrows;
		this.arrowCount = arrowCount;
		this.arrowGap = arrowsGap;

		this.backgroundColor = backgroundColor;
		this.normalBackground = normalBackground;
		this.selectedBackground = selectedBackground;
		this.activeBackground = activeBackground;

		this.underlineColor = underlineColor;
		this.borderColor = borderColor;
		this.selectedBackgroundColor = selBackgroundColor;

		// Height fits the taller of the two fonts plus 4 pixels, then grows to fit either
		// background image, so switching focus never changes the row height. Both fonts must be
		// non-null.
		height = Math.max(normalFont.getLineHeight(), this.selectedFont.getLineHeight()) + 4;

		if (normalBackground != null)
			height = Math.max(height, normalBackground.height);

		if (selectedBackground != null)
			height = Math.max(height, selectedBackground.height);
			
		// The blink animation runs only when both arrow images exist and arrowCount is positive.
		// Otherwise every arrow is drawn as active from the start.
		if (left != null && right != null && arrowCount > 0)
		{
			this.animationPending = true;
			allArrowsActive = false;
		}
		else
		{
			this.animationPending = false;
			allArrowsActive = true;
		}
	}

	public final int getCount()
	{
		return arrowCount;
	}

	public final void paint(Graphics g)
	{
		BitmapFont font;
		int color;
		ImageRegion background;

		// The transitioning state overrides focus and uses the active background.
		if (transitioning)
		{
			font = selectedFont;
			color = selectedColor;
			background = activeBackground;
		}
		else if (focused)
		{
			font = selectedFont;
			color = selectedColor;
			background = selectedBackground;
		}
		else
		{
			font = normalFont;
			color = normalColor;
			background = normalBackground;
		}

		int bgColor;

		if (background != null)
		{
			int backgroundWidth = background.width;
			// The tile is centred vertically in the row.
			int y = posY + (height - background.height) / 2;

			// The background image is tiled across the item width, and the last tile is clipped.
			// With width 100 and a 30-pixel tile, full tiles go at 0, 30 and 60, and 10 pixels are
			// drawn at 90.
			for (int x = posX; x < posX + width; x += backgroundWidth)
			{

				if (x + backgroundWidth <= posX + width)
				{
					background.draw(g, x, y);
				}
				else
				{
					background.drawPart(g, x, y, posX + width - x, background.height);
				}
			}
		}
		else if ((bgColor = (focused && selectedBackgroundColor != -1) ? selectedBackgroundColor : backgroundColor) != -1)
		{
			g.setColor(bgColor);
			g.fillRect(posX, posY, width, height);
		}

		// Each arrow is placed at nextX and then advances it by the image width plus arrowGap.
		// With width 8 and gap 2, arrows sit at offsets 2, 12 and 22.
		int nextX = arrowGap;	// same as padding

		if (leftArrow != null && rightArrow != null)
		{
			if (blinkOn)
			{
				for (int i = 0; i < 3; i ++)
				{
					int ay = leftArrow.alignY(posY, 0, height, 1);
					int ax = leftArrow.alignX(posX, nextX, width, arrowAlign);

					leftArrow.draw(g, ax, ay);
		
					nextX = nextX + leftArrow.width + arrowGap;			
				}
			}
			else
			{
				// While the arrows are not all active, one fewer left arrow is drawn. The right
				// image fills the remaining slots up to three. With arrowCount 3 this gives 2 left
				// and 1 right; after the animation it gives 3 left.
				int max = allArrowsActive ? arrowCount : arrowCount-1;
						
				for (int i = 0; i < max; i ++)
				{
					int ay = leftArrow.alignY(posY, 0, height, 1);
					int ax = leftArrow.alignX(posX, nextX, width, arrowAlign);

					leftArrow.draw(g, ax, ay);
		
					nextX = nextX + leftArrow.width + arrowGap;			
				}
				for (int i = max; i < 3; i ++)
				{
					int ay = rightArrow.alignY(posY, 0, height, 1);
					int ax = rightArrow.alignX(posX, nextX, width, arrowAlign);

					rightArrow.draw(g, ax, ay);
		
					nextX = nextX + leftArrow.width + arrowGap;			
				}
			}
		}

		int tx = font.alignedX(text, posX, textPadding, width, textAlign);
		int ty = posY + (height-font.getLineHeight()) / 2;

		font.drawString(g, text, tx, ty, color);

		if (underlineColor != -1)
		{
			// When an underline is drawn, the focus border is one pixel shorter, which keeps the
			// bottom row free for the underline.
			if (focused && borderColor != -1)
			{
				g.setColor(borderColor);
				g.drawRect(posX, posY, width-1, height-2);
				g.drawRect(posX+1, posY+1, width-3, height-4);
			}

			g.setColor(underlineColor);
			g.drawLine(posX, posY+height-1, posX+width-1, posY+height-1);
		}
		else if (focused && borderColor != -1)
		{
			g.setColor(borderColor);
			g.drawRect(posX, posY, width-1, height-1);
			g.drawRect(posX+1, posY+1, width-3, height-3);
		}

		// The flag is cleared before the thread starts, so the animation thread starts on the
		// first paint only. Later repaints, including the ones the thread itself requests, do not
		// start another.
		if (animationPending)
		{
			animationPending = false;
			(new Thread(this)).start();
		}
	}

	public final boolean handleKey(int keyCode, int gameAction, ScreenCanvas screen)
	{
		ScreenRequest request = getListener();

		switch (gameAction)
		{

			case Canvas.FIRE:
				// The pressed look is shown only when a distinct active background exists. The 50
				// ms pause lets that frame appear before the request is dispatched.
				if (selectedBackground != activeBackground)
				{
					transitioning = true;

					ScreenCanvas.getCurrent().refreshScreen();

					try
					{
						Thread.sleep(50);
					}
					catch (Exception ee) {}
					transitioning = false;
				}
				if (request != null)
					screen.dispatchRequest(0, request);

				break;

		}
		// Always false, for every key.
		return false;
	}
	
	public final void run()
	{
		// Ten steps of 100 ms take about one second. blinkOn is true on the even steps. The last
		// step (9) is odd, so the final frame has blinkOn false and allArrowsActive true,
		// which leaves arrowCount left arrows showing.
		for (int step = 0; step < 10; step ++)
		{
			blinkOn = (step % 2) == 0;
			
			if (step == 9)
				allArrowsActive = true;
				
			ScreenCanvas.getCurrent().refreshScreen();
							
			try
			{
				Thread.sleep(100);
			}
			catch (Exception ee) {}
		}
	}
}
