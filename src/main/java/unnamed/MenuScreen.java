package unnamed;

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
		String menu = GameData.menus[index];
		int count = 1;

		for (int i = 0; i < menu.length(); i++)
			if (menu.charAt(i) == '\n')
				count++;

		lines = new String[count];

		for (int i = 0, start = 0; i < count; i++)
		{
			int end = menu.indexOf('\n', start);
			lines[i] = menu.substring(start, end < 0 ? menu.length() : end);
			start = end + 1;
		}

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

		Input.clear();
		parent.update();
	}


	public void paint(Graphics g)
	{
		parent.paint(g);
		int width = ScreenManager.instance.getWidth();
		g.setColor(0x102060);
		g.fillRect(width / 2, 0, width / 2, lines.length * 16 + 8);
		g.setColor(0xFFFFFF);

		for (int i = 0; i < lines.length; i++)
			g.drawString((i == selected ? "> " : "  ") + lines[i], width / 2 + 4, 4 + i * 16, Graphics.TOP | Graphics.LEFT);
	}
}
