/*
 * Draws the screen it covers, then two black bands that grow from the top and bottom over 12
 * frames, and then shows the next screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Closes the screen shown to black with input locked, then shows next.
 */
public final class FadeScreen extends Screen
{
	private static final int FRAMES = 12;
	private final Screen under, next;
	private int frame;

	public FadeScreen(Screen next)
	{
		this.under = ScreenManager.current();
		this.next = next;
		GameState.inputLocked = true;
	}


	public void update()
	{
		if (++frame >= FRAMES)
		{
			GameState.inputLocked = false;
			// Keys held through the fade are dropped so they do not act on next.
			Input.clear();
			ScreenManager.show(next);
		}
	}


	public void paint(Graphics g)
	{
		under.paint(g);
		int width = ScreenManager.instance.getWidth(), height = ScreenManager.instance.getHeight();
		// Example: on a 208 pixel screen at frame 6, each band is 52 pixels, a quarter of the
		// height.
		int band = height * frame / FRAMES / 2;
		g.setColor(0);
		g.fillRect(0, 0, width, band);
		g.fillRect(0, height - band, width, band);
	}
}
