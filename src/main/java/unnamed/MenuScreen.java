/*
 * Keeps a cursor over the menu's lines, as wrap splits them with no width limit. The lines are
 * drawn in a panel on the right half, over the parent's picture.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The data's menu number index as a list over its parent, whose scripts go on beneath it; fire
 * puts the picked line in GameState.menuChoice, and close() goes back.
 */
public final class MenuScreen extends Screen
{
	private final Screen parent;
	private final String[] lines;
	private int selected;

	public MenuScreen(int index, Screen parent)
	{
		this.parent = parent;
		Vector menu = TextBox.wrap(GameData.menus[index], Integer.MAX_VALUE);
		lines = new String[menu.size()];
		menu.copyInto(lines);

		// Drops the key that opened the menu, so it does not pick a line at once.
		Input.clear();
	}


	public void close()
	{
		ScreenManager.show(parent);
	}


	public void update()
	{
		if (Input.isPressed(32768))
			selected = (selected + lines.length - 1) % lines.length;
		if (Input.isPressed(65536))
			selected = (selected + 1) % lines.length;
		if (Input.isPressed(8192))
			GameState.menuChoice = selected;

		// Clearing before parent.update keeps the map from acting on the keys the menu just read.
		Input.clear();
		parent.update();
	}


	public void paint(Graphics g)
	{
		parent.paint(g);
		int width = ScreenManager.instance.getWidth();
		g.setColor(0x102060);
		// The panel is 16 pixels a line plus 8, so 4 lines need 72.
		g.fillRect(width / 2, 0, width / 2, lines.length * 16 + 8);
		g.setColor(0xFFFFFF);

		for (int i = 0; i < lines.length; i++)
			g.drawString((i == selected ? "> " : "  ") + lines[i], width / 2 + 4, 4 + i * 16, Graphics.TOP | Graphics.LEFT);
	}
}
