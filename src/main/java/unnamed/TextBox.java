/*
 * Scripts build one box for each message, choice list, yes/no prompt or speech bubble; update and
 * paint run each frame, and closing clears the GameState flags the caller waits on. Message text
 * is wrapped to the box width and paged by fire, lines at a time. Choice lists and prompts move
 * selectedIndex with step keys and end on fire. style and lineCount are copied when a box is
 * built; the other statics are read at each paint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The box that scripts show text in: a message (with speaker and portrait), a list of options, a
 * yes/no prompt or a speech bubble over an object. The statics are the look of the next boxes; a
 * zero boxWidth puts the box across the bottom of the screen.
 */
public final class TextBox
{
	public static byte style, savedStyle;
	public static int lineCount = 3, savedLineCount, portraitSide, boxX, boxY, boxWidth, boxHeight;
	public static boolean framed = true, shaded = true;
	public static Image portrait;
	public static String speakerName;

	private static final int[] BACKS = { 0x102060, 0xFFFFFF, 0x000000 };

	public int selectedIndex, closeDelay, closeTimer;
	public boolean manualClose;
	public String yesText, noText;

	private final String text;
	private final GameCanvas runner;
	private final GameObject speaker;
	private final byte boxStyle, flutter;
	private final int lines;
	private int top, frame;

	public TextBox(String text)
	{
		this(text, null, style, (byte)0, null);
	}


	/**
	 * One option a line; fire picks one into selectedIndex and sets runner.waiting.
	 */
	public TextBox(String options, GameCanvas runner)
	{
		this(options, runner, style, (byte)0, null);
	}


	/**
	 * A speech bubble over speaker, bobbing flutter pixels.
	 */
	public TextBox(String text, byte style, byte flutter, GameObject speaker)
	{
		this(text, null, style, flutter, speaker);
	}


	private TextBox(String text, GameCanvas runner, byte style, byte flutter, GameObject speaker)
	{
		this.text = text;
		this.runner = runner;
		this.boxStyle = style;
		this.flutter = flutter;
		this.speaker = speaker;
		// At least one line per page, so a zero or negative lineCount cannot stall paging.
		this.lines = Math.max(1, lineCount);
	}


	public void update()
	{
		frame++;

		// A timed box counts closeTimer down once per frame. At zero it closes only if
		// GameState.autoClose is on; otherwise it falls through and waits for fire like any other
		// box.
		if (manualClose && closeTimer > 0 && --closeTimer == 0 && GameState.autoClose)
		{
			close();
			return;
		}

		if (runner != null || yesText != null)
		{
			// A choice list has one option per text line, found by wrapping with no width limit so
			// that only line breaks split it; a prompt always has two options.
			int count = runner != null ? wrap(text, Integer.MAX_VALUE).size() : 2;

			// Stepping back wraps around: with 3 options, (0 + 3 - 1) % 3 = 2.
			if (Input.isPressed(32768 | 16384))
				selectedIndex = (selectedIndex + count - 1) % count;
			else if (Input.isPressed(65536 | 4096))
				selectedIndex = (selectedIndex + 1) % count;
			else if (!Input.isPressed(8192))
				return;

			// Both a step and fire clear input below, so one press moves the cursor only once.
			if (Input.isPressed(8192))
			{
				// runner.waiting tells the script runner a choice has been made; a yes/no prompt
				// has no runner and only closes.
				if (runner != null)
					runner.waiting = true;
				close();
			}

			Input.clear();
			return;
		}

		if (Input.isPressed(8192))
		{
			Input.clear();
			// Fire turns the page, and the box closes once the page start passes the last wrapped
			// line: 5 lines at 2 per page go 0, 2, 4, and the third fire reaches 6 and closes.
			top += lines;

			// Wrapped at width minus 8, the same as paint, which pads each side by 4 pixels.
			if (top >= wrap(text, width() - 8).size())
				close();
		}
	}


	private void close()
	{
		// A bubble clears only speechOpen, so it can close while a message box stays open; either
		// kind of box ends choice and confirm modes.
		if (speaker != null)
			GameState.speechOpen = false;
		else
			GameState.dialogOpen = false;

		GameState.choiceMode = false;
		GameState.confirmMode = false;
	}


	private static Font font()
	{
		return Font.getDefaultFont();
	}


	private int width()
	{
		if (speaker != null)
			return ScreenManager.instance.getWidth() * 2 / 3;

		return boxWidth > 0 ? boxWidth : ScreenManager.instance.getWidth();
	}


	/**
	 * The text broken at line breaks and wherever a line would pass width pixels.
	 */
	static Vector wrap(String text, int width)
	{
		// Scans one character at a time. A line break or the end of the text closes the current
		// line and skips the break. A character that would push the line past width starts a new
		// line beginning with that character. The i > start test keeps at least one character on
		// each line, so a character wider than width cannot stall the scan. Empty text yields one
		// empty line, and a trailing break yields an empty last line.
		Vector result = new Vector();
		int start = 0;

		for (int i = 0; i <= text.length(); i++)
		{
			if (i == text.length() || text.charAt(i) == '\n')
			{
				result.addElement(text.substring(start, i));
				start = i + 1;
			}
			else if (font().substringWidth(text, start, i - start + 1) > width && i > start)
			{
				result.addElement(text.substring(start, i));
				start = i;
			}
		}

		return result;
	}


	public void paint(Graphics g, int offsetX, int offsetY)
	{
		int lineHeight = font().getHeight();
		Vector shown = wrap(text, width() - 8);
		int rows = runner != null ? shown.size() : yesText != null ? 2 : lines;
		// Height fits the rows plus 8 pixels of padding unless a fixed boxHeight is set for a box
		// that is not a bubble: e.g. 3 rows of a 12-pixel font give 44.
		int height = boxHeight > 0 && speaker == null ? boxHeight : rows * lineHeight + 8;
		int width = width(), x, y;

		if (speaker != null)
		{
			// A bubble is centred on the speaker and sits just above it; every 4 frames it
			// switches between 0 and flutter pixels higher.
			x = speaker.pixelX - offsetX - width / 2;
			y = speaker.pixelY - offsetY - height - ((frame / 4) % 2) * flutter;
		}
		else
		{
			x = boxWidth > 0 ? boxX : 0;
			// Without a set boxWidth the box rests on the bottom edge of the screen.
			y = boxWidth > 0 ? boxY : ScreenManager.instance.getHeight() - height;
		}

		// The style byte, read unsigned, picks a background and wraps around: style 4 uses the
		// second entry.
		int back = BACKS[(boxStyle & 0xFF) % BACKS.length];

		if (shaded)
		{
			g.setColor(back);
			g.fillRect(x, y, width, height);
		}

		if (framed)
		{
			g.setColor(0xC0C0C0);
			g.drawRect(x, y, width - 1, height - 1);
		}

		if (speaker == null && portrait != null)
			g.drawImage(portrait, portraitSide == 0 ? x : x + width, y, Graphics.BOTTOM | (portraitSide == 0 ? Graphics.LEFT : Graphics.RIGHT));

		// Black text on the white background, white text on the others.
		g.setColor(back == 0xFFFFFF ? 0 : 0xFFFFFF);

		if (speaker == null && speakerName != null && runner == null && yesText == null)
			g.drawString(speakerName, x + 4, y - lineHeight, Graphics.TOP | Graphics.LEFT);

		if (yesText != null)
		{
			// A prompt replaces the wrapped lines with its two answers and puts its question above
			// the box.
			shown = new Vector();
			shown.addElement((selectedIndex == 0 ? "> " : "  ") + yesText);
			shown.addElement((selectedIndex == 1 ? "> " : "  ") + noText);
			g.drawString(text, x + 4, y - lineHeight, Graphics.TOP | Graphics.LEFT);
		}

		// Lists and prompts always draw from their first row; messages draw from the current page.
		int first = runner != null || yesText != null ? 0 : top;

		// The last page may hold fewer lines than rows.
		for (int i = 0; i < rows && first + i < shown.size(); i++)
		{
			String line = (String)shown.elementAt(first + i);
			if (runner != null)
				line = (i == selectedIndex ? "> " : "  ") + line;
			g.drawString(line, x + 4, y + 4 + i * lineHeight, Graphics.TOP | Graphics.LEFT);
		}
	}
}
