/*
 * Adds the scene change to MapScreen's update. After the usual update, it opens the target map and
 * places the player on one of that map's entries.
 */
package unnamed;

/**
 * A map walked on. It carries out a scene change (opcode 10); an encounter (opcode 11) stays
 * recorded, as this program has no battle to hand it to.
 */
public final class FieldScreen extends MapScreen
{
	public int sceneChangeTarget, encounterId, encounterArg;

	public void update()
	{
		super.update();

		// Only while this screen is the one shown, so a screen shown over it during this frame is
		// not replaced.
		if (sceneChangePending && ScreenManager.current() == this)
		{
			// Opened at 0, 0 only to build it; the chosen entry then sets the player's tile and
			// facing.
			MapScreen next = open(sceneChangeTarget, 0, 0, 0);
			int[] entry = next.entries[sceneChangeEntry];
			GameState.player.moveTo(entry[0], entry[1]);
			GameState.player.direction = (byte)entry[2];
			ScreenManager.show(next);
		}
	}
}
