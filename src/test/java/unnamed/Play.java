/*
 * Test driver shared by every test. start boots the game once per JVM in MicroEmulator's headless
 * host and samples what GameCanvas returns while the splash is up. until polls a condition under
 * the frame lock, with a 15-second limit. press sends a key down and up through the canvas. talk
 * opens a fresh map 0 and fires at an object.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the game once in MicroEmulator's headless host and plays it through keys.
 */
final class Play
{
	interface Condition
	{
		boolean holds();
	}

	/**
	 * These stay "unread" or -1 until start samples them; StartTest checks the values taken during
	 * the splash.
	 */
	static Object resourceBeforeSplash = "unread";
	static long nowBeforeSplash = -1;
	static Object displayableBeforeSplash = "unread";
	private static boolean started;

	/**
	 * Synchronized together with the started flag, so concurrent callers boot the game once.
	 */
	static synchronized void start() throws Exception
	{
		if (started)
			return;

		started = true;
		// The splash's integrity check needs its strings decoded by its first nine paints; on a cold
		// JVM, loading AWT's fonts makes the first paint outlast the splash, so they load first.
		new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics().drawString("x", 0, 8);
		Headless.main(new String[] { "--appclassloader", "system", "cn.com.miremi.GameMIDlet" });
		until(new Condition() { public boolean holds() { return GameCanvas.currentDisplayable() != null || ScreenManager.current() != null || nowBeforeSplash == -1; } });
		// Sampled right after boot, while the splash is still showing; StartTest expects null, 0
		// and null.
		resourceBeforeSplash = GameCanvas.openResource(GameData.class, "/game.txt");
		nowBeforeSplash = GameCanvas.now();
		displayableBeforeSplash = GameCanvas.currentDisplayable();
		// Boot is over once a field map is the shown screen.
		until(new Condition() { public boolean holds() { return ScreenManager.current() instanceof FieldScreen; } });
	}


	static void until(Condition condition) throws Exception
	{
		// Each condition gets 15 seconds before the test fails.
		long end = System.currentTimeMillis() + 15000;

		while (true)
		{
			// Read between frames, not in the middle of one.
			synchronized (ScreenManager.lock)
			{
				if (condition.holds())
					return;
			}

			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}


	static void press(int gameAction) throws Exception
	{
		// getKeyCode turns a game action into the device key code that the canvas handlers expect.
		int code = ScreenManager.instance.getKeyCode(gameAction);
		ScreenManager.instance.keyPressed(code);

		// Held until the game takes it (or two seconds), as a slow frame may come between.
		for (int i = 0; i < 100 && Input.isPressed(-1); i++)
			Thread.sleep(20);

		// The release comes only after the game has read the press, so no frame misses it.
		ScreenManager.instance.keyReleased(code);
	}


	/**
	 * A fresh map 0 with the player below object id, facing it; then fire.
	 */
	static MapScreen talk(final int id) throws Exception
	{
		start();
		MapScreen map;

		synchronized (ScreenManager.lock)
		{
			// A new map 0 each time, so objects moved or removed by earlier tests are back in
			// place.
			map = MapScreen.open(0, 0, 0, 0);
			for (int i = 0; i < map.objects.length; i++)
				if (map.objects[i].id == id)
					GameState.player.moveTo(map.objects[i].tileX, map.objects[i].tileY + 1);
			ScreenManager.show(map);
			// Resets flags a previous test may have left set, so each talk starts with no open
			// box, lock or camera move.
			GameState.dialogOpen = GameState.speechOpen = GameState.inputLocked = GameState.cameraMoving = false;
			Input.clear();
		}

		press(Canvas.FIRE);
		return map;
	}
}
