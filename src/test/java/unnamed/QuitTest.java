/*
 * Talks to the well, accepts its yes/no prompt with fire, and waits for the frame loop to stop.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class QuitTest
{
	@Test
	public void theWellQuitsTheGame() throws Exception
	{
		Play.talk(10);
		Play.until(new Play.Condition() { public boolean holds() { return GameState.confirmMode; } });
		Play.press(Canvas.FIRE);
		Play.until(new Play.Condition() { public boolean holds() { return !ScreenManager.instance.running; } });
	}
}
