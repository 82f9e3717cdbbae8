/*
 * Random numbers over an inclusive range, drawn from one shared Random.
 */
package unnamed;

import java.util.Random;

public final class MathUtil
{
	private static final Random random = new Random();

	/**
	 * A random int from min to max, both included.
	 */
	public static int random(int min, int max)
	{
		// random(1, 6) gives 1 to 6. A max below min makes the bound not positive, and nextInt
		// throws.
		return min + random.nextInt(max - min + 1);
	}
}
