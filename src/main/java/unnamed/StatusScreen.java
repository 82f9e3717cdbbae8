/*
 * Draws each party member in two text rows, 36 pixels apart, over a full-screen fill; update waits
 * for any key, then shows the screen it was opened from.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Each party member's name, level, experience, total stats and states; a key goes back.
 */
public final class StatusScreen extends Screen
{
	private final Screen parent;

	public StatusScreen(Screen parent)
	{
		this.parent = parent;
		// Clears held keys so the press that opened this screen does not close it at once.
		Input.clear();
	}


	public void update()
	{
		// Every mask bit is set, so any pressed key counts.
		if (Input.isPressed(-1))
		{
			Input.clear();
			ScreenManager.show(parent);
		}
	}


	public void paint(Graphics g)
	{
		g.setColor(0x102060);
		g.fillRect(0, 0, ScreenManager.instance.getWidth(), ScreenManager.instance.getHeight());
		g.setColor(0xFFFFFF);
		int y = 4;

		for (int i = 0; i < GameState.members.length; i++)
		{
			// Members outside the party are skipped without leaving a gap.
			if (!GameState.partyMembers[i])
				continue;

			Member member = GameState.members[i];
			StringBuffer stats = new StringBuffer();
			int[] total = member.totalStats();

			for (int j = 0; j < total.length; j++)
				stats.append(total[j]).append(' ');

			stats.append("st");

			// One sign per state, e.g. "st-+" when there are two states and only state 1 is on.
			for (int j = 0; j < member.states.length; j++)
				stats.append(member.states[j] ? '+' : '-');

			g.drawString(member.name + " Lv" + member.level + " Exp" + member.experience, 4, y, Graphics.TOP | Graphics.LEFT);
			g.drawString(stats.toString(), 4, y + 16, Graphics.TOP | Graphics.LEFT);
			y += 36;
		}
	}
}
