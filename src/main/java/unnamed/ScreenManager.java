/*
 * Runs the game loop on its own thread. Each pass updates the shown screen under lock, unless
 * GameState.paused, then repaints and waits for the paint, which takes the same lock, so update
 * and paint never overlap. show swaps the shown screen, and for a map also makes it Screen.current
 * and overlay. Key events pass straight to Input.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The one game canvas after the splash: about 15 frames a second it updates the shown screen,
 * then paints it.
 */
public final class ScreenManager extends Canvas implements Runnable
{
	// The screen that notices draw over: the map in play.
	public static Screen overlay;
	public static ScreenManager instance;
	// Held by a frame's update and paint.
	public static final Object lock = new Object();

	private static Screen shown;
	public boolean running;

	public ScreenManager()
	{
		instance = this;
		setFullScreenMode(true);
	}


	public static void show(Screen screen)
	{
		shown = screen;

		// Other screens, such as status or menus, leave Screen.current on the map beneath, so
		// scripts keep acting on it.
		if (screen instanceof MapScreen)
		{
			Screen.current = screen;
			overlay = screen;
		}
	}


	public static Screen current()
	{
		return shown;
	}


	public void start()
	{
		running = true;
		new Thread(this).start();
	}


	public void run()
	{
		while (running)
		{
			long begin = System.currentTimeMillis();

			synchronized (lock)
			{
				if (!GameState.paused)
					shown.update();
			}

			repaint();
			serviceRepaints();
			int frameTime = (int)(System.currentTimeMillis() - begin);

			try
			{
				// Each frame aims at 66 ms: a 50 ms frame sleeps 16 ms, and an overrun still
				// sleeps 1 ms.
				Thread.sleep(Math.max(1, 66 - frameTime));
			}
			catch (Exception e) {}
		}
	}


	protected void paint(Graphics g)
	{
		synchronized (lock)
		{
			shown.paint(g);
		}
	}


	protected void keyPressed(int keyCode)
	{
		Input.press(this, keyCode);
	}


	protected void keyReleased(int keyCode)
	{
		Input.release(this, keyCode);
	}
}
