/*
 * Talks to the elder to step through a message with a portrait, a timed box, a speech bubble, a
 * choice list and a yes/no prompt, checking the flags each one sets. It then checks that the
 * scribe's script reads save slot 3 differently once the store save3 holds a record.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class TextBoxTest
{
	@Test
	public void theElderShowsEachKindOfBox() throws Exception
	{
		Play.talk(1);
		Play.until(new Play.Condition() { public boolean holds() { return GameState.dialogOpen; } });
		assertEquals("Elder", TextBox.speakerName);
		assertNotNull(TextBox.portrait);
		assertEquals(2, TextBox.lineCount);

		// A second box waits while this one is open.
		TextBox first = GameState.dialog;
		// Several frames pass while the first box is open; the script must not replace it on its
		// own.
		Thread.sleep(300);
		assertSame(first, GameState.dialog);

		Play.press(Canvas.FIRE);
		Play.until(new Play.Condition() { public boolean holds() { return GameState.dialog.manualClose; } });
		// The timed box closes by itself, then the speech bubble opens.
		Play.until(new Play.Condition() { public boolean holds() { return GameState.speechOpen; } });
		assertFalse(GameState.dialogOpen);
		Play.press(Canvas.FIRE);
		Play.until(new Play.Condition() { public boolean holds() { return GameState.choiceMode; } });
		assertFalse(GameState.speechOpen);
		Play.press(Canvas.DOWN);
		Play.press(Canvas.FIRE);
		Play.until(new Play.Condition() { public boolean holds() { return GameState.confirmMode; } });
		assertEquals(2, GameState.variables[0]);
		assertEquals("Yes", GameState.dialog.yesText);
		Play.press(Canvas.FIRE);
		Play.until(new Play.Condition() { public boolean holds() { return GameState.switches[1]; } });
	}


	@Test
	public void theScribeChecksSaveSlotThree() throws Exception
	{
		Play.talk(9);
		Play.until(new Play.Condition() { public boolean holds() { return GameState.dialogOpen; } });
		assertEquals(1, GameState.menuChoice);
		Play.press(Canvas.FIRE);

		// Writes one record to the store save3, which the second talk then finds.
		RecordStore store = RecordStore.openRecordStore("save3", true);
		store.addRecord(new byte[] { 1 }, 0, 1);
		store.closeRecordStore();
		Play.until(new Play.Condition() { public boolean holds() { return !GameState.dialogOpen; } });
		Play.talk(9);
		Play.until(new Play.Condition() { public boolean holds() { return GameState.dialogOpen; } });
		assertEquals(0, GameState.menuChoice);
		Play.press(Canvas.FIRE);
		// Deleted so that later runs begin with slot 3 empty.
		RecordStore.deleteRecordStore("save3");
	}
}
