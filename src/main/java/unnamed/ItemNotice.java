/*
 * Draws the screen beneath, plus a centred band with the item's name, for 20 frames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The name of an item just got, over the screen under it for a moment; then that screen again.
 */
public final class ItemNotice extends Screen
{
	private final Screen under;
	private final int item;
	/**
	 * Counts down once per update.
	 */
	private int frames = 20;

	public ItemNotice(Screen under, int item)
	{
		this.under = under;
		this.item = item;
	}


	public void update()
	{
		if (--frames <= 0)
			ScreenManager.show(under);
	}


	public void paint(Graphics g)
	{
		under.paint(g);
		int width = ScreenManager.instance.getWidth(), height = ScreenManager.instance.getHeight();
		g.setColor(0x102060);
		g.fillRect(8, height / 2 - 12, width - 16, 24);
		g.setColor(0xFFFFFF);
		// item indexes GameData.itemNames.
		g.drawString(GameData.itemNames[item], width / 2, height / 2 - 8, Graphics.TOP | Graphics.HCENTER);
	}
}
