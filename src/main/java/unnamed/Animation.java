/*
 * Frames index a sheet read left to right, then top to bottom. Sequence.start and update walk one
 * sequence's frame list, and paint cuts the current frame out of the image. Sequence is an inner
 * class, so it writes the outer frame field directly.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A SpriteDef drawn at a position: a fixed frame, or the frames of a sequence while one plays.
 */
public final class Animation
{
	public final class Sequence
	{
		// The sequence playing, -1 when none; loops is the passes left after this one, -1 forever.
		public int current = -1, loops;
		private int step;

		public void start(int index)
		{
			current = index;
			step = 0;
			frame = frames()[0];
		}
	}

	public final Sequence sequence = new Sequence();
	private final SpriteDef def;
	private int frame, x, y;

	public Animation(SpriteDef def)
	{
		this.def = def;

		// With no sequences, current stays -1 and only setFrame changes the frame.
		if (def.sequences.size() > 0)
			sequence.start(0);
	}


	private int[] frames()
	{
		return (int[])def.sequences.elementAt(sequence.current);
	}


	public void setFrame(int frame)
	{
		this.frame = frame;
	}


	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}


	public void stop()
	{
		sequence.current = -1;
	}


	public void reset()
	{
		sequence.step = 0;
		frame = 0;
	}


	public void update()
	{
		if (sequence.current < 0)
			return;

		// Example: frames {4, 5, 6} with loops 1 show 4, 5, 6, 4, 5, 6 and then stop on 6.
		if (++sequence.step >= frames().length)
		{
			if (sequence.loops == 0)
			{
				// Stopping keeps the last frame shown, and with current at -1 later updates return
				// at once.
				stop();
				return;
			}

			if (sequence.loops > 0)
				sequence.loops--;
			sequence.step = 0;
		}

		frame = frames()[sequence.step];
	}


	public void paint(Graphics g, int offsetX, int offsetY)
	{
		// ImageLoader returns null when an image cannot be made, and such a sprite draws nothing.
		if (def.image == null)
			return;

		// Example: a 64 by 32 sheet of 16 by 16 frames has 4 columns and 8 frames, so frame 9
		// wraps to 1 and is cut at 16, 0.
		int columns = Math.max(1, def.image.getWidth() / def.frameWidth);
		int count = columns * Math.max(1, def.image.getHeight() / def.frameHeight);
		int f = frame % count;
		g.drawRegion(def.image, f % columns * def.frameWidth, f / columns * def.frameHeight,
				def.frameWidth, def.frameHeight, 0, x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT);
	}
}
