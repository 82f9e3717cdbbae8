package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The data's credit lines scroll up the screen, then back to parent.
 */
public final class CreditsScreen extends Screen
{
	private final Screen parent;
	private int offset;

	public CreditsScreen(Screen parent)
	{
		this.parent = parent;
	}


	public void update()
	{
		offset += 2;

		// Ends once the last line has passed the top: on a 208 pixel screen with 10 lines, that is
		// when offset passes 368.
		if (offset > ScreenManager.instance.getHeight() + GameData.credits.length * 16)
			ScreenManager.show(parent);
	}


	public void paint(Graphics g)
	{
		paintLines(g, GameData.credits, ScreenManager.instance.getHeight() - offset);
	}


	static void paintLines(Graphics g, String[] lines, int top)
	{
		int width = ScreenManager.instance.getWidth();
		g.setColor(0);
		g.fillRect(0, 0, width, ScreenManager.instance.getHeight());
		g.setColor(0xFFFFFF);

		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], width / 2, top + i * 16, Graphics.TOP | Graphics.HCENTER);
	}
}
