/*
 * Talks to the stone, accepts its prompt, and follows the fade, during which input is locked, to
 * the ending screen, where input is free again and one key stops the frame loop.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TheEndTest
{
	@Test
	public void theStoneFadesToTheEndingAndAKeyQuits() throws Exception
	{
		Play.talk(6);
		Play.until(new Play.Condition() { public boolean holds() { return GameState.confirmMode; } });
		Play.press(Canvas.FIRE);
		Play.until(new Play.Condition() { public boolean holds() { return ScreenManager.current() instanceof FadeScreen; } });
		assertTrue(GameState.inputLocked);
		Play.until(new Play.Condition() { public boolean holds() { return ScreenManager.current() instanceof EndingScreen; } });
		assertFalse(GameState.inputLocked);
		Play.press(Canvas.FIRE);
		Play.until(new Play.Condition() { public boolean holds() { return !ScreenManager.instance.running; } });
	}
}
