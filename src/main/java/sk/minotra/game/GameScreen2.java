/*
 * Runs the intro as a small state machine on the static state field. updateScreen loads the
 * initial and splash resources in state 1 and starts a 3000 ms splash countdown. transition then
 * moves the splash (4) to a five-item option menu (2), then to a one-item prompt (3), and then
 * installs a new LoadingScreen and sets state 0. Keys, touches, menu actions and the countdown all
 * lead into transition, while render and renderMenuItem draw whatever the current state needs.
 */
package sk.minotra.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import app.input.GameEvent;
import app.input.KeyInput;

public final class GameScreen2 implements EventListener, PointerListener, ActionListener, Lifecycle
{
	// intro flow: splash screen, option menu, then a yes/no prompt before the loading screen
	public static int state;
	/**
	 * Milliseconds left on the splash countdown. Only state 4 decrements it, and every transition
	 * resets it to 3000.
	 */
	private int timer;

	private MyApplication app;

	private Menu menu;

	/**
	 * Title text and its centered position, set when the prompt is built.
	 */
	private String title;
	private int titleY;
	private int titleX;

	/**
	 * Largest horizontal shift, in pixels, of the focused item's bounce. toggled records whether
	 * the shift is currently falling back toward zero.
	 */
	private int steps  = 4;
	private boolean toggled = false;

	public GameScreen2()
	{
		app = MyApplication.getInstance();
		state = 1; // first screen to be shown;
	}

	public final void updateScreen(long elapsed)
	{
		// This check runs before the state 1 setup below, so the countdown first drops on the next
		// frame. The compound subtraction narrows the long elapsed value back into the int field.
		if (state == 4 && timer > 0)
		{
			timer -= elapsed;
			if (timer <= 0)
			{
				transition();
			}
		}

		app.repaintScreen();

		// State 1 is set only by the constructor, so this loading happens once before the splash.
		if (state == 1)
		{
			GameResources.loadInitialResources();

			GameResources.loadSplashResources();

			state = 4;
			timer = 3000;

			app.repaintScreen();
		}

		Input.update();
	}

	public final void render(Graphics graphics)
	{
		switch (state)
		{
			case 2:
				graphics.setColor(0);
				graphics.fillRect(0, 0, GameResources.screenW, GameResources.screenH);

				GameResources.drawMenuBackground(graphics);

				menu.render(graphics); // draw menu

				if (!GameResources.hasPointer)
					GameResources.drawRightButton(graphics, 6);
				break;

			case 3:
				graphics.setColor(255);
				graphics.fillRect(0, 0, GameResources.screenW, GameResources.screenH);

				GameResources.drawMenuBackground(graphics); // draw title bar

				menu.render(graphics); // draw menu

				GameResources.drawRightButton(graphics, 0);
				GameResources.drawLeftButton(graphics, 7);

				break;

			case 4:
				// draw loading screen
				graphics.setColor(0);
				graphics.fillRect(0, 0, GameResources.screenW, GameResources.screenH);

				if (GameResources.logo != null)
					GameResources.logo.draw(graphics, 0, 0);
				break;

			case 5:
				// draw loading screen
				graphics.setColor(0x4af9fa);
				graphics.fillRect(0, 0, GameResources.screenW, GameResources.screenH);

				TextUtil.drawText(graphics, 0, 0, "TITLE");
				break;
		}
	}

	public final void keyPressed(GameEvent event)
	{
		// Keys are dropped whenever Input.state is nonzero, so the inner check in state 2 always
		// holds when it is reached.
		if (Input.state != 0)
			return;

		switch (state)
		{
			case 2:
				if (Input.state == 0)
				{
					// These keys choose the focused item, and any other key goes to the menu for
					// navigation.
					if (event.keyCode == KeyInput.softKeyLeft || event.gameAction == Canvas.FIRE || event.keyCode == '5' || event.keyCode == 100 || event.keyCode == 68 || event.keyCode == 103)
					{
						menu.fire();
					}
					else
					{
						menu.keyPressed(event);

					}
				}
				break;

			case 3:
				// The left soft key turns sound on and fires the menu. The right soft key turns
				// sound off and fires. FIRE or 5 only turns sound off.
				menu.keyPressed(event);
				if (event.keyCode == KeyInput.softKeyLeft)
				{
					Sound.soundOn = true;
					menu.fire();
				}
				else if (event.keyCode == KeyInput.softKeyRight || event.gameAction == Canvas.FIRE || event.keyCode == '5')
				{
					Sound.soundOn = false;
					if (event.keyCode == KeyInput.softKeyRight)
						menu.fire();
				}
				break;

			case 4:
			case 5: // loading and splash
				if (event.gameAction == Canvas.FIRE || event.keyCode == '5' || event.keyCode == 100)
				{
					transition();
				}
				break;
		}
	}

	private void transition()
	{
		// Every transition restarts the countdown, though only state 4 reads it.
		timer = 3000;

		switch (state)
		{
			case 4:
			{
				// create screen with menu:
				menu = Menu.getInstance();

				// receive pointer events from the menu
				menu.setPointerListener(this);

				// receive chosen options from the menu
				menu.setActionListener(this);

				menu.clear(); // clear any previous items

				GameResources.loadMenuResources();

				GameResources.layoutButtons();
				GameResources.layoutTable();

				int space = 5;
				if (GameResources.screenW >= 240)
					space = TextUtil.getFontHeight();

				int textH = TextUtil.getFontHeight();

				// Centers five rows of height textH+space above the bottom buttons. For example,
				// bottomButtonY 300, textH 20 and space 20 give y = (300 - 200) / 2 = 50, so rows
				// fall at 50, 90, 130, 170 and 210.
				int y = (GameResources.bottomButtonY - 5 * (textH + space)) / 2;

				// Subtraction binds tighter than the shift, so x is (screenW - textWidth) >> 1. A
				// 60-pixel label on a 240-wide screen starts at x 90.
				menu.addItem(new MenuItem(TextUtil.getText(12), GameResources.screenW
						- (TextUtil.getTextWidth(TextUtil
								.getText(12))) >> 1, y, TextUtil
						.getTextWidth(TextUtil.getText(12)), textH));

				y += (textH + space);
				menu.addItem(new MenuItem(TextUtil.getText(13), GameResources.screenW
						- (TextUtil.getTextWidth(TextUtil
								.getText(13))) >> 1, y, TextUtil
						.getTextWidth(TextUtil.getText(13)), textH));

				y += (textH + space);
				menu.addItem(new MenuItem(TextUtil.getText(14), GameResources.screenW
						- (TextUtil.getTextWidth(TextUtil
								.getText(14))) >> 1, y, TextUtil
						.getTextWidth(TextUtil.getText(14)), textH));

				y += (textH + space);
				menu.addItem(new MenuItem(TextUtil.getText(15), GameResources.screenW
						- (TextUtil.getTextWidth(TextUtil
								.getText(15))) >> 1, y, TextUtil
						.getTextWidth(TextUtil.getText(15)), textH));

				y += (textH + space);
				menu.addItem(new MenuItem(TextUtil.getText(16), GameResources.screenW
						- (TextUtil.getTextWidth(TextUtil
								.getText(16))) >> 1, y, TextUtil
						.getTextWidth(TextUtil.getText(16)), textH));

				Input.begin(this);

				app.repaintScreen();

				state = 2;
			}
			break;

			case 2:
			{
				// dealloc splash screen
				GameResources.releaseSplashResources();

				title = TextUtil.getTitleText(1);

				// center the title in the area above the bottom buttons
				titleY = (GameResources.bottomButtonY - TextUtil.getFontHeight()) >> 1;
				titleX = (GameResources.screenW - TextUtil.getTextWidth(title)) >> 1;

				menu.clear(); // clear any previous items

				// MenuItem(text,x,y,width,height)
				menu.addItem(new MenuItem(TextUtil.getTitleText(1), titleX, titleY, TextUtil.getTextWidth(title), TextUtil.getFontHeight()));

				Input.begin(this);
				app.repaintScreen();

				state = 3;
			}

			break;

			case 3:
			{
				// Sound is initialised only here, after the prompt has set Sound.soundOn.
				Sound.init();

				// switch to the loading screen, drop this screen and collect garbage
				MyApplication.loadingScreen = new LoadingScreen();
				MyApplication.currentScreen = MyApplication.loadingScreen;

				MyApplication.introScreen = null;
				// With state 0, render, keyPressed and pointerPressed match no case in this class.
				state = 0;

				System.gc();
			}

			break;
		}
	}

	public final void keyReleased(GameEvent event)
	{
	}

	public final void pointerPressed(int x, int y)
	{
		// Any touch marks the device as pointer-capable. That hides the right-button hint in state
		// 2 and drops the focus shift and stars in renderMenuItem.
		GameResources.hasPointer = true;
		if (state == 2)
		{
			menu.pointerPressed(x, y);

			return;
		}

		if (state == 3)
		{
			GameEvent event = new GameEvent();

			// A left-button touch replays the left soft key through keyPressed and then
			// transitions directly. A right-button touch turns sound off and transitions.
			if (GameResources.isLeftButtonPressed(x, y, 80))
			{
				event.keyCode = KeyInput.softKeyLeft;
				keyPressed(event);
				transition();
				return;
			}
			else if (GameResources.isRightButtonPressed(x, y))
			{
				Sound.soundOn = false;
				transition();
				return;
			}
		}

		if (state == 4)
		{
			// a touch skips the splash screen
			transition();
			return;
		}
	}

	// nothing happens when we release
	public final void pointerReleased(int x, int y)
	{
	}

	// not interested in drags here
	public final void pointerDragged(int y)
	{
	}

	public final void activateMenuItem(int itemInFocus)
	{
		if (state == 2)
		{
			// The focused index is recorded only in the option menu. In the prompt, the choice is
			// carried by Sound.soundOn instead.
			TextUtil.selectedOption = itemInFocus;
		}

		Input.requestModeChange(this);
	}

	// paint a single menu item
	public final void renderMenuItem(Graphics graphics, MenuItem item, boolean hasFocus)
	{
		// slide the item while a transition is running
		item.offsetY = 0;
		// While Input.state is nonzero, the offset comes from interpolating the item's Y over
		// Input.time and Input.duration. Otherwise the offset stays 0.
		if (Input.state != 0)
			item.offsetY = -item.getY() + MathUtil.interpolate(Input.time, Input.duration, item.getY());

		int shift = 0;

		// Outside the prompt, the focused item bounces. shift rises with blinkTimer until it
		// equals steps, then toggled flips and blinkTimer resets. shift then falls to 0 and
		// toggled flips back.
		if (state != 3 && hasFocus)
		{
			if (toggled)
			{
				shift = steps - MathUtil.interpolate(menu.blinkTimer, 10, steps);
			}
			else
			{
				shift = MathUtil.interpolate(menu.blinkTimer, 10, steps);
			}

			if (shift == steps && !toggled)
			{
				toggled = true;
				menu.blinkTimer = 0;

			}
			else if (shift == 0 && toggled)
			{
				toggled = false;
				menu.blinkTimer = 0;
			}
		}

		// Centers the star on the text line. A 24-pixel star beside 16-pixel text gives 4, so the
		// star is drawn 4 pixels above the text top.
		int starYDiff = (GameResources.ScreenLevels_starOn.getHeight() - TextUtil.getFontHeight()) >> 1;
		if (GameResources.hasPointer)
		{
			TextUtil.drawText(graphics, item.x, item.getY(), item.text);
		}
		else
		{
			TextUtil.drawText(graphics, item.x + shift, item.getY(), item.text);

			if (state == 2 && hasFocus)
			{
				// Stars sit 5 pixels outside both item edges and move with the same shift as the
				// text.
				GameResources.ScreenLevels_starOn.draw(graphics, item.x + shift - GameResources.ScreenLevels_starOn.getWidth() - 5,
						item.getY() - starYDiff);

				GameResources.ScreenLevels_starOn.draw(graphics, item.right + shift + 5, item.getY() - starYDiff);
			}
		}
	}

	public final void advance()
	{
		// Each call steps the intro flow by one transition.
		transition();
	}

	public final void begin()
	{
	}

	public final void end()
	{
	}

	public final void onResume()
	{
	}

	public final void onPause()
	{
	}
}
