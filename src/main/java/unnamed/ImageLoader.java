/*
 * Turns a resource kind and id into one Image, which GameData uses for sprite and figure sheets.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Images of the resources: kind k, id n is /k_n.png, and /blank.png stands in for missing art.
 * Kind 1 is sprites, 2 figures, 3 portraits.
 */
public final class ImageLoader
{
	public static Image load(int kind, int id)
	{
		try
		{
			InputStream in = GameCanvas.openResource(ImageLoader.class, "/" + kind + "_" + id + ".png");

			if (in == null)
				in = GameCanvas.openResource(ImageLoader.class, "/blank.png");

			return Image.createImage(in);
		}
		catch (Exception e)
		{
			// Any failure, including a missing blank image, gives null, which Animation.paint
			// draws as nothing.
			return null;
		}
	}
}
