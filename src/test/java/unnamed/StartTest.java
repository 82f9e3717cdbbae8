/*
 * Boots the game and checks that the values sampled during the splash were null and 0, while later
 * calls return real ones. It also checks that a field map is shown and current, that keys walk and
 * turn the player with a wall stopping it, and that fire on object 1 opens the Elder's dialog.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest
{
	@Test
	public void theGamePassesTheSplashAndWalksTheStartMap() throws Exception
	{
		Play.start();
		assertNull(Play.resourceBeforeSplash);
		assertEquals(0, Play.nowBeforeSplash);
		assertNull(Play.displayableBeforeSplash);
		assertNotNull(GameCanvas.openResource(GameData.class, "/game.txt"));
		assertTrue(GameCanvas.now() > 0);
		Play.until(new Play.Condition() { public boolean holds() { return GameCanvas.currentDisplayable() == ScreenManager.instance; } });
		assertTrue(ScreenManager.current() instanceof FieldScreen);
		assertSame(Screen.current, ScreenManager.current());

		synchronized (ScreenManager.lock)
		{
			ScreenManager.show(MapScreen.open(0, 5, 5, 0));
		}

		Play.press(Canvas.RIGHT);
		Play.until(new Play.Condition() { public boolean holds() { return GameState.player.tileX == 6; } });
		assertEquals(3, GameState.player.direction);

		// The wall above row 1 stops the player.
		synchronized (ScreenManager.lock)
		{
			GameState.player.moveTo(5, 1);
		}

		Play.press(Canvas.UP);
		// Leaves time for a step that the wall should have stopped.
		Thread.sleep(200);
		assertEquals(1, GameState.player.tileY);
		assertEquals(0, GameState.player.direction);
	}


	@Test
	public void fireOnAnObjectRunsItsScript() throws Exception
	{
		Play.talk(1);
		Play.until(new Play.Condition() { public boolean holds() { return GameState.dialogOpen; } });
		assertEquals("Elder", TextBox.speakerName);
	}
}
