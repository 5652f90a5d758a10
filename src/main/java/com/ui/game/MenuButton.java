/*
 * Image-based touch buttons plus one static yes/no prompt built from them. Each button is drawn
 * centred on its x, y, and that centre with the image size forms the hit rectangle from getBounds.
 * Every draw call advances a linear move by one step and flips the bounce phase, so animation
 * speed follows the draw rate. A touch is expected as handlePress then handleRelease, and static
 * helpers apply selection, hit tests, drawing and disposal over arrays, skipping null slots.
 */
package com.ui.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuButton
{
	/**
	 * Shared state of the single prompt; showDialog fills it and drawDialog, hitTestButtons and
	 * releaseAndHide read it.
	 */
	public static Image					background;
	public static String				message					= "";
	public static MenuButton[]			buttons					= new MenuButton[2];
	public static boolean				dialogVisible			= false;

	private Image						normalImage;
	private Image						pressedImage;
	private Image						disabledImage;

	private int							homeX;
	private int							homeY;
	private int							targetX;
	private int							targetY;
	private int							x;
	private int							y;
	private int							stepX;
	private int							stepY;

	/**
	 * Holds source x, y, width and height, but only width and height are read, in getBounds.
	 */
	private short[]						bounds					= new short[4];

	private boolean						pressed					= false;
	private boolean						selected				= false;
	private boolean						disabled				= false;

	private int							frameCount				= -1;
	private int							framesLeft				= -1;
	private int							moveType				= -1;

	private boolean						bouncing				= false;
	private int							bounceAmount			= 3;
	private boolean						bounceDown				= false;

	public boolean						locked					= false;

	private Animation2					effect					= null;

	private MenuButton()
	{
	}

	/**
	 * Marks only the button at index as selected and clears the rest in start..end; an index or
	 * range outside the array returns -1 and changes nothing.
	 */
	public static int selectButton(int index, MenuButton[] buttons, int start, int end)
	{
		if (index < start || index > end || start < 0 || end >= buttons.length)
			index = -1;
		else
			for (int i = start; i <= end; i++)
			{
				if (buttons[i] != null)
				{
					if (index == i)
						buttons[i].setSelected(true);
					else
						buttons[i].setSelected(false);
				}
			}

		return index;
	}

	/**
	 * Returns the first selected button in start..end, or -1 when none is or the range is invalid;
	 * start doubles as the result variable.
	 */
	public static int findSelected(MenuButton[] buttons, int start, int end)
	{
		if (start < 0 || end >= buttons.length)
			start = -1;
		else
		{
			for (int i = start; i <= end; i++)
			{
				if (buttons[i] != null && buttons[i].isSelected())
					return i;
			}

			start = -1;
		}

		return start;
	}

	static MenuButton createButton(Image buttonBitmap)
	{
		// Left half of the bitmap becomes the normal image and right half the pressed one; a 100
		// by 40 bitmap gives two 50 by 40 images cut at x 0 and x 50.
		return createButtonFull(buttonBitmap, 0, 0, buttonBitmap.getWidth() / 2, buttonBitmap.getHeight(), buttonBitmap,
				buttonBitmap.getWidth() / 2, 0, buttonBitmap.getWidth() / 2, buttonBitmap.getHeight());
	}

	static MenuButton createButtonFull(Image normalBitmap, int normalSrcX, int normalSrcY,
			int normalW, int normalH, Image pressedBitmap, int pressedSrcX, int pressedSrcY, int pressedW, int pressedH)
	{
		MenuButton button = new MenuButton();

		button.normalImage = Image.createImage(normalBitmap, normalSrcX, normalSrcY, normalW, normalH, 0);
		button.bounds = new short[] { (short) normalSrcX, (short) normalSrcY, (short) normalW, (short) normalH };
		button.pressedImage = Image.createImage(pressedBitmap, pressedSrcX, pressedSrcY, pressedW, pressedH, 0);
		button.disabledImage = button.pressedImage;

		return button;
	}

	static MenuButton createButtonWith(Image normalBitmap, Image pressedBitmap)
	{
		MenuButton button = new MenuButton();

		button.normalImage = normalBitmap;
		button.bounds = new short[4];
		button.bounds[2] = (short) normalBitmap.getWidth();
		button.bounds[3] = (short) normalBitmap.getHeight();
		button.pressedImage = pressedBitmap;
		button.disabledImage = pressedBitmap;

		return button;
	}

	static MenuButton createButtonOf(Image buttonBitmap, boolean swapHalves)
	{
		if (swapHalves)
		{
			// With swapHalves the right half becomes the normal image and the left half the
			// pressed one.
			return createButtonFull(buttonBitmap, buttonBitmap.getWidth() / 2, 0, buttonBitmap.getWidth() / 2,
					buttonBitmap.getHeight(), buttonBitmap, 0, 0, buttonBitmap.getWidth() / 2, buttonBitmap.getHeight());
		}
		else
		{
			return createButton(buttonBitmap);
		}
	}

	public static void showDialog(String message, String positiveText, String negativeText)
	{
		dialogVisible = true;
		MenuButton.message = message;
		background = GameUtils.loadImage("promptbg");

		Image yesBitmap = GameUtils.loadImage("yesbt");
		buttons[0] = createButton(yesBitmap);

		Image noBitmap = GameUtils.loadImage("nobt");
		buttons[1] = createButton(noBitmap);

		// Positions are relative to the screen centre 240, 160 where drawDialog centres the
		// background; a 300 by 200 background puts yes at 110, 242 and no at 370, 242.
		buttons[0].setHome(240 - background.getWidth() / 2 + 20, background.getHeight() / 2 + 160 - 18);
		buttons[1].setHome(background.getWidth() / 2 + 240 - 20, background.getHeight() / 2 + 160 - 18);

		// An empty or null text removes that button so the prompt shows only the other; the texts
		// are not otherwise stored.
		if (positiveText == null || positiveText.equals(""))
		{
			buttons[0].dispose();
			buttons[0] = null;
		}

		if (negativeText == null || negativeText.equals(""))
		{
			buttons[1].dispose();
			buttons[1] = null;
		}
	}

	public static void drawAll(Graphics graphics, MenuButton[] buttons)
	{
		for (int i = 0; i < buttons.length; i++)
		{
			if (buttons[i] != null)
			{
				buttons[i].draw(graphics);
			}
		}
	}

	public static void disposeAll(MenuButton[] buttons)
	{
		for (int i = 0; i < buttons.length; i++)
		{
			if (buttons[i] != null)
			{
				buttons[i].dispose();
				buttons[i] = null;
			}
		}
	}

	public static int findHitButton(MenuButton[] buttons, int touchX, int touchY)
	{
		for (int i = 0; i < buttons.length; i++)
		{
			// handlePress changes state and plays a sound, so the scan stops at the first hit.
			if (buttons[i] != null && buttons[i].handlePress(touchX, touchY))
				return i;
		}

		return -1;
	}

	public static void drawDialog(Graphics graphics)
	{
		if (dialogVisible)
		{
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			graphics.drawImage(background, 240, 160, 3);
			graphics.drawString(message, 240, 140, 17);
			drawAll(graphics, buttons);
		}
	}

	public static int findReleasedButton(MenuButton[] buttons, int touchX, int touchY)
	{
		for (int i = 0; i < buttons.length; i++)
		{
			if (buttons[i] != null && buttons[i].handleRelease(touchX, touchY))
				return i;
		}

		return -1;
	}

	public static int hitTestButtons(int touchX, int touchY)
	{
		return findHitButton(buttons, touchX, touchY);
	}

	private void setPressedState(boolean isPressed)
	{
		pressed = isPressed;
	}

	public static int releaseAndHide(int touchX, int touchY)
	{
		int result = findReleasedButton(buttons, touchX, touchY);
		if (result != -1)
		{
			// The prompt is hidden only when the release lands on a button; a miss keeps it open.
			dialogVisible = false;
		}
		return result;
	}

	/**
	 * Each call adds one step while framesLeft is 0 or more, then snaps to the target to drop the
	 * integer-division remainder; from 0 to 10 over 3 frames x goes 3, 6, 9, 12 and then 10. Type
	 * 0 restarts the same move from home, type 1 swaps start and target so the button goes back
	 * and forth, and any other type stops.
	 */
	private void updateAnimation()
	{
		if (framesLeft >= 0)
		{
			framesLeft--;
			x += stepX;
			y += stepY;

			if (framesLeft < 0)
			{
				x = targetX;
				y = targetY;

				switch (moveType)
				{
				case 0:
					startMoveType(x, y, homeX, homeY, frameCount, 0);
					break;
				case 1:
					startMoveType(homeX, homeY, x, y, frameCount, 1);
					break;
				}
			}
		}
	}

	private void tick()
	{
		updateAnimation();
	}

	public void setMoveType(int type)
	{
		moveType = type;
	}

	public void setHome(int homeX, int homeY)
	{
		this.homeX = homeX;
		this.homeY = homeY;
		x = homeX;
		y = homeY;
		targetX = homeX;
		targetY = homeY;
		moveType = -1;
		frameCount = -1;
		framesLeft = -1;
	}

	public void startMove(int targetX, int targetY, int startX, int startY, int totalFrames)
	{
		homeX = startX;
		homeY = startY;
		x = startX;
		y = startY;
		this.targetX = targetX;
		this.targetY = targetY;
		frameCount = totalFrames;
		framesLeft = totalFrames;
		// totalFrames must not be 0, or these divisions throw.
		stepX = (this.targetX - x) / framesLeft;
		stepY = (this.targetY - y) / framesLeft;
	}

	public void startMoveType(int targetX, int targetY, int startX, int startY, int totalFrames, int type)
	{
		startMove(targetX, targetY, startX, startY, totalFrames);
		setMoveType(type);
	}

	public void draw(Graphics graphics)
	{
		if (!locked)
		{
			int bounceOffset = 0;
			if (bouncing)
			{
				if (bounceDown)
				{
					bounceOffset = -bounceAmount;
				}
				else
				{
					bounceOffset = bounceAmount;
				}
			}

			if (disabled)
			{
				graphics.drawImage(disabledImage, x, y + bounceOffset, 3);
			}
			else if (selected && pressed)
			{
				graphics.drawImage(normalImage, x, y + bounceOffset, 3);
			}
			else if (pressed || selected)
			{
				graphics.drawImage(pressedImage, x, y + bounceOffset, 3);
			}
			else
			{
				graphics.drawImage(normalImage, x, y + bounceOffset, 3);
			}

			if (effect != null)
			{
				effect.paintAt(graphics, x, y + bounceOffset);
				effect.update();
			}

			// With bouncing on, flipping bounceDown here makes the offset alternate between
			// +bounceAmount and -bounceAmount each frame.
			tick();
			bounceDown = !bounceDown;
		}
	}

	public void setSelected(boolean isSelected)
	{
		selected = isSelected;
	}

	public short[] getBounds()
	{
		// Rebuilt on every call with x, y as the centre; a 50 by 40 button at 110, 242 covers 85,
		// 222, 50, 40.
		return new short[] { (short) (x - bounds[2] / 2), (short) (y - bounds[3] / 2), bounds[2], bounds[3] };
	}

	public void setDisabledImage(Image disabledImage)
	{
		this.disabledImage = disabledImage;
	}

	public void setDisabled(boolean isDisabled)
	{
		disabled = isDisabled;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public boolean handlePress(int touchX, int touchY)
	{
		boolean hit = false;

		if (!locked && !disabled)
		{
			if (GameUtils.isPointInRect(touchX, touchY, getBounds()))
			{
				setPressedState(true);
				SoundManager.playSound(2);
				if (effect != null)
				{
					effect.start();
				}
				hit = true;
			}
		}
		return hit;
	}

	public void resetPosition()
	{
		// Moves from the target back to home over frameCount frames; after setHome, frameCount is
		// -1 and target equals home, so it only places the button there.
		startMove(homeX, homeY, targetX, targetY, frameCount);
	}

	public void setLocked(boolean lock)
	{
		locked = lock;
	}

	public boolean handleRelease(int touchX, int touchY)
	{
		boolean released = false;

		// A release counts only after a press on the same button, and clears the pressed state
		// whether or not it lands inside.
		if (!locked && pressed)
		{
			released = GameUtils.isPointInRect(touchX, touchY, getBounds());
			setPressedState(false);
		}

		return released;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public void dispose()
	{
		normalImage = null;
		pressedImage = null;
		disabledImage = null;
		bounds = null;

		if (effect != null)
		{
			effect.dispose();
			effect = null;
		}
	}
}
