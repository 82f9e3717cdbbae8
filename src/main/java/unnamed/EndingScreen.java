/*
 * Shows the ending lines from 16 pixels down on a black screen until a key is held.
 */
package unnamed;

import cn.com.miremi.GameMIDlet;

import javax.microedition.lcdui.Graphics;

/**
 * The data's ending lines; a key then quits.
 */
public final class EndingScreen extends Screen
{
	public void update()
	{
		// Mask -1 has every bit set, so any mapped key counts.
		if (Input.isPressed(-1))
			GameMIDlet.quitApp();
	}


	public void paint(Graphics g)
	{
		CreditsScreen.paintLines(g, GameData.endings, 16);
	}
}
