/*
 * Holds one sprite sheet's frame size and image, plus an initially empty Vector of sequences that
 * callers fill.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A sheet of equal frames, numbered left to right, top to bottom, and its sequences (int[] frame
 * lists).
 */
public final class SpriteDef
{
	public int frameWidth, frameHeight;
	public Image image;
	public Vector sequences = new Vector();

	public SpriteDef(int frameWidth, int frameHeight, Image image)
	{
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.image = image;
	}
}
