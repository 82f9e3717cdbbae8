/*
 * Shared tile size in pixels, 16 by 16 unless it is changed.
 */
package unnamed;

public final class TileMap
{
	// Pixels of one map tile.
	public static int tileWidth = 16;
	public static int tileHeight = 16;
}
