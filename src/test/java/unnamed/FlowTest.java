/*
 * Plays scripted scenes on map 0 through key presses in the emulator and checks the game state
 * they leave behind: the chest's switch branch and item gifts, the sage's party, level and status
 * changes, and the bard's loop, menu and credits. Each test starts with Play.talk and polls with
 * Play.until, so a step that never comes fails after 15 seconds.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FlowTest
{
	@Test
	public void theChestBranchesOnItsSwitchAndGivesItems() throws Exception
	{
		// State is set under the frame lock so that no update sees it half-written.
		synchronized (ScreenManager.lock)
		{
			Play.start();
			GameState.switches[2] = false;
			GameState.items[0] = 0;
			GameState.gold = 50;
		}

		Play.talk(2);
		// The item notice comes before the dialog that follows it.
		Play.until(new Play.Condition() { public boolean holds() { return ScreenManager.current() instanceof ItemNotice; } });
		Play.until(new Play.Condition() { public boolean holds() { return GameState.dialogOpen; } });
		assertEquals(1, GameState.items[0]);
		assertEquals(75, GameState.gold);
		assertTrue(GameState.keyItems[0] > 0);
		// Fire dismisses the dialog before the chest is opened again.
		Play.press(Canvas.FIRE);

		// The switch is on now: the then range runs, and nothing is given again.
		Play.talk(2);
		Play.until(new Play.Condition() { public boolean holds() { return GameState.dialogOpen; } });
		assertEquals(1, GameState.items[0]);
		Play.press(Canvas.FIRE);
	}


	@Test
	public void theSageChangesThePartyAndShowsItsStatus() throws Exception
	{
		Play.start();
		// Read before talking, because the common event run beneath raises it by one.
		int variable = GameState.variables[2];
		Play.talk(3);
		Play.until(new Play.Condition() { public boolean holds() { return ScreenManager.current() instanceof StatusScreen; } });
		Member aron = GameState.members[0];
		assertTrue(GameState.partyMembers[1]);
		assertEquals("Mira", GameState.members[1].name);
		assertTrue(aron.level >= 2);
		// Experience equals the table entry for the reached level plus 5.
		assertEquals(GameData.characters[0].expTable[aron.level - 1] + 5, aron.experience);
		assertEquals(aron.stats[1] + aron.bonuses[1], aron.totalStats()[1]);
		assertTrue(aron.states[1]);
		assertEquals(4, aron.equipment[0]);
		assertEquals(1, aron.figureIndex);
		// The common event has run beneath.
		assertEquals(variable + 1, GameState.variables[2]);

		// A key goes back.
		Play.press(Canvas.FIRE);
		Play.until(new Play.Condition() { public boolean holds() { return ScreenManager.current() instanceof MapScreen; } });
		Play.press(Canvas.FIRE);
	}


	@Test
	public void theBardLoopsOpensAndClosesAMenuThenShowsTheCredits() throws Exception
	{
		Play.start();
		final int variable = GameState.variables[3];
		final MapScreen map = Play.talk(4);
		// The counter has risen once by the time the menu opens.
		Play.until(new Play.Condition() { public boolean holds() { return ScreenManager.current() instanceof MenuScreen; } });
		assertEquals(variable + 1, GameState.variables[3]);
		Play.until(new Play.Condition() { public boolean holds() { return ScreenManager.current() instanceof CreditsScreen; } });
		// The scene ends on the same map object that talk opened.
		Play.until(new Play.Condition() { public boolean holds() { return ScreenManager.current() == map; } });
	}
}
