/*
 * Holds two ints: a save slot index and a menu index.
 */
package unnamed;

public final class SaveSlot
{
	public int index;
	public int menuIndex;
}
