/*
 * Advances the backdrop before the map's own update, and draws it at 0, 0 in place of the tiles,
 * ignoring the camera offsets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A map shown through its backdrop animation instead of its tiles (GameState.viewMode 1).
 */
public final class StageScreen extends MapScreen
{
	public Animation backdrop;

	public void update()
	{
		backdrop.update();
		super.update();
	}


	protected void paintMap(Graphics g, int offsetX, int offsetY)
	{
		backdrop.paint(g, 0, 0);
	}
}
