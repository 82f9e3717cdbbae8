/*
 * Keeps a bitmask of the keys held: press sets a key's bit and release clears it. Screens poll the
 * mask with isPressed and wipe it with clear.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * The keys held down, one bit a key (the masks of condition kind 12).
 */
public final class Input
{
	private static int keys;

	public static boolean isPressed(int mask)
	{
		return (keys & mask) != 0;
	}


	/**
	 * Drops what is pressed, so a held key does not act at once on what comes next.
	 */
	public static void clear()
	{
		keys = 0;
	}


	static void press(Canvas canvas, int keyCode)
	{
		keys |= mask(canvas, keyCode);
	}


	static void release(Canvas canvas, int keyCode)
	{
		keys &= ~mask(canvas, keyCode);
	}


	private static int mask(Canvas canvas, int keyCode)
	{
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
			return 1 << (keyCode - Canvas.KEY_NUM0);
		if (keyCode == Canvas.KEY_STAR)
			return 1024;
		if (keyCode == Canvas.KEY_POUND)
			return 2048;
		// MicroEmulator's soft keys
		if (keyCode == -6)
			return 262144;
		if (keyCode == -7)
			return 524288;

		// Remaining keys go by game action: right 4096, fire 8192, left 16384, up 32768, down
		// 65536. Any other key adds no bit.
		switch (canvas.getGameAction(keyCode))
		{
			case Canvas.UP:
				return 32768;
			case Canvas.DOWN:
				return 65536;
			case Canvas.LEFT:
				return 16384;
			case Canvas.RIGHT:
				return 4096;
			case Canvas.FIRE:
				return 8192;
			default:
				return 0;
		}
	}
}
