/*
 * Boots the game on the MIDlet lifecycle. The first startApp builds a splash GameCanvas and starts
 * it once the display is ready; any later startApp only unpauses. afterSplashInit loads GameData
 * and then GameState, in that order, because GameState sizes itself from the data.
 * afterSplashStart then opens the start map under a ScreenManager. pauseApp and destroyApp reach
 * the running game only through static flags.
 */
package cn.com.miremi;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameData;
import unnamed.GameState;
import unnamed.MapScreen;
import unnamed.ScreenManager;

public class GameMIDlet extends MIDlet
{
	/**
	 * Set by the first startApp; quitApp depends on it.
	 */
	private static GameMIDlet instance;
	private GameCanvas splash;
	private boolean destroyed;

	protected void startApp()
	{
		// A later startApp is a resume.
		if (splash != null)
		{
			GameState.paused = false;
			return;
		}

		instance = this;
		splash = new GameCanvas(this);
		// The splash loop spins until its canvas is shown, so it starts once the host has shown it.
		Display.getDisplay(this).callSerially(new Runnable()
		{
			public void run()
			{
				splash.start();
			}
		});
	}


	protected void pauseApp()
	{
		GameState.paused = true;
	}


	protected void destroyApp(boolean unconditional)
	{
		destroyed = true;

		if (ScreenManager.instance != null)
			ScreenManager.instance.running = false;
	}


	public void afterSplashInit()
	{
		// If any of these returns true, the app quits before the data is loaded, so no game state
		// is ever built.
		if (GameCanvas.verifyString0() || GameCanvas.verifyString1() || GameCanvas.verifyString2())
		{
			quitApp();
			return;
		}

		GameData.load();
		GameState.init();
	}


	public void afterSplashStart()
	{
		// Skips the start after destroyApp, so a closed MIDlet never shows the map.
		if (destroyed)
			return;

		ScreenManager manager = new ScreenManager();
		ScreenManager.show(MapScreen.open(GameData.startMap, GameData.startX, GameData.startY, GameData.startDirection));
		Display.getDisplay(this).setCurrent(manager);
		manager.start();
	}


	public static void quitApp()
	{
		// Stops the manager's loop before telling the host the MIDlet is gone.
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
