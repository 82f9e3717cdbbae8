/*
 * Drives the scripts of map 0's guard and gate, map 1's sign and a stage map, then checks camera
 * moves, object walks and swaps, tile changes, hiding, removal, encounters, map changes and the
 * backdrop. Conditions are polled under the frame lock, between frames.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MapTest
{
	/**
	 * Finds an object by id on the map; this returns null once the object has left map.objects,
	 * which the guard test waits for.
	 */
	private static GameObject object(MapScreen map, int id)
	{
		for (int i = 0; i < map.objects.length; i++)
			if (map.objects[i].id == id)
				return map.objects[i];

		return null;
	}


	@Test
	public void theGuardMovesTheCameraObjectsAndTiles() throws Exception
	{
		final MapScreen map = Play.talk(7);
		final GameObject guard = object(map, 7), dog = object(map, 8);
		Play.until(new Play.Condition() { public boolean holds() { return GameState.cameraMoving; } });
		// The camera glides to tile 9, 2, then follows the player again.
		Play.until(new Play.Condition() { public boolean holds() { return map.cameraTarget == GameState.player; } });
		// The dog walks to 9, 7 on its own script while the guard waits, then swaps with the player.
		Play.until(new Play.Condition() { public boolean holds() { return GameState.player.tileX == 9; } });
		assertEquals(7, GameState.player.tileY);
		assertEquals(6, dog.tileX);
		assertEquals(8, dog.tileY);
		Play.until(new Play.Condition() { public boolean holds() { return GameState.effectActive; } });
		// The tile effect has cleared this blocked entry by the time effectActive is on.
		assertEquals(0, map.blocked[5][11]);
		assertTrue(dog.visible);
		assertEquals(1, dog.spriteIndex);
		assertTrue(GameState.lowerLayer.size > 0);
		assertNotNull(guard.sprite);
		Play.until(new Play.Condition() { public boolean holds() { return guard.removed; } });
		assertFalse(GameState.effectActive);
		// The menu index is set both on the player and in the save data.
		assertEquals(3, GameState.player.menuIndex);
		assertEquals(3, GameData.saveData.menuIndex);
		assertTrue(map.encounterPending);
		assertEquals(5, ((FieldScreen)map).encounterId);
		// removed is set first; the guard drops out of map.objects on a later frame.
		Play.until(new Play.Condition() { public boolean holds() { return object(map, 7) == null; } });
	}


	@Test
	public void gatesChangeTheMap() throws Exception
	{
		Play.talk(5);
		Play.until(new Play.Condition() { public boolean holds() { return GameState.mapId == 1; } });
		assertEquals(2, GameState.player.tileX);
		assertEquals(3, GameState.player.direction);

		// The sign leads back to entry 0 of map 0.
		synchronized (ScreenManager.lock)
		{
			// Placed under the lock so that no frame sees a half-set position or direction.
			GameState.player.moveTo(5, 2);
			GameState.player.direction = 3;
		}

		Play.press(javax.microedition.lcdui.Canvas.FIRE);
		Play.until(new Play.Condition() { public boolean holds() { return GameState.mapId == 0; } });
		assertEquals(9, GameState.player.tileX);
		assertEquals(5, GameState.player.tileY);
	}


	@Test
	public void aMapWithABackdropIsAStage() throws Exception
	{
		Play.start();

		synchronized (ScreenManager.lock)
		{
			// Opening map 2 switches viewMode to 1 and yields a StageScreen, which the cast below
			// relies on.
			ScreenManager.show(MapScreen.open(2, 2, 3, 0));
		}

		assertEquals(1, GameState.viewMode);
		final StageScreen stage = (StageScreen)ScreenManager.current();
		Play.press(javax.microedition.lcdui.Canvas.FIRE);
		Play.until(new Play.Condition() { public boolean holds() { return GameState.mapId == 0; } });
		// After the return to map 0, the stage's backdrop is left on sequence 1 with loops at -1.
		assertEquals(1, stage.backdrop.sequence.current);
		assertEquals(-1, stage.backdrop.sequence.loops);
		assertEquals(0, GameState.viewMode);
	}
}
