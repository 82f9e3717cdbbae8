/*
 * Base of each game screen: ScreenManager's frame loop calls update, then paint, on the one shown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game canvas. current is the scene in play, which scripts act on.
 */
public abstract class Screen
{
	public static Screen current;

	public boolean sceneChangePending, encounterPending;
	public int sceneChangeEntry;

	public abstract void update();

	public abstract void paint(Graphics g);
}
