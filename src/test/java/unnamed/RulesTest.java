/*
 * Builds scripts from text lines through GameData.parse and GameData.command, runs them with a new
 * GameCanvas runner hosted by a bare GameObject, and checks the switches, variables and members
 * they change. holds wraps one condition in a branch whose two bodies set variable 7 to 1 or to 2,
 * so each condition kind is tested by reading one variable.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The rules the opcodes rest on, run by a GameCanvas runner on the map in play.
 */
public class RulesTest
{
	private static Object[] args(String line)
	{
		return GameData.parse(line);
	}


	private static void run(String[] lines) throws Exception
	{
		Play.start();
		Command[] script = new Command[lines.length];

		// The "cmd " prefix gives each line the form that GameData.command reads.
		for (int i = 0; i < lines.length; i++)
			script[i] = GameData.command(args("cmd " + lines[i]));

		// A bare host, so the script is tied to no object on the map.
		GameObject host = new GameObject();
		host.script = script;
		GameCanvas runner = new GameCanvas();
		runner.enter(host);

		// A loop or a branch body ends a call; a script that is right ends within a few.
		for (int i = 0; i < 20 && runner.hasCommands(); i++)
			runner.runScript();

		// Fails if commands remain after 20 calls, e.g. when a loop never ends.
		assertFalse(runner.hasCommands());
	}


	private static boolean holds(String condition) throws Exception
	{
		// The condition kind goes first, then "true 1 1 2 2", then the rest: "1 4 5 b0" becomes "5
		// 1 true 1 1 2 2 4 5 b0". Variable 7 ends at 1 only when the first 17 line runs alone,
		// which is read as the condition holding.
		run(new String[] { "5 " + condition.substring(0, condition.indexOf(' ')) + " true 1 1 2 2" + condition.substring(condition.indexOf(' ')),
				"17 7 0 0 1", "17 7 0 0 2" });
		return GameState.variables[7] == 1;
	}


	@Test
	public void eachConditionKind() throws Exception
	{
		// The whole test holds the frame lock, so no game frame changes the state set here between
		// runs.
		synchronized (ScreenManager.lock)
		{
			Play.start();
			Member aron = GameState.members[0];
			GameState.switches[3] = true;
			GameState.variables[4] = 5;
			GameState.variables[5] = 5;
			GameState.gold = 10;
			GameState.items[1] = 0;
			GameState.keyItems[1] = 2;
			aron.restore();
			aron.equipment[1] = 6;
			GameState.player.direction = 2;
			assertTrue(holds("0 3 true"));
			assertFalse(holds("0 3 false"));
			String[] operators = { "b0", "b1", "b2", "b3", "b4", "b5" };
			// Variables 4 and 5 are both 5, so the same expected row fits both kinds.
			boolean[] withFive = { true, false, false, true, true, false };

			for (int i = 0; i < operators.length; i++)
			{
				assertEquals(operators[i], withFive[i], holds("1 4 5 " + operators[i]));
				assertEquals(operators[i], withFive[i], holds("2 4 5 " + operators[i]));
			}

			// Against 4 and 6, b1 and b2 hold, where they failed against 5.
			assertTrue(holds("1 4 4 b1"));
			assertTrue(holds("1 4 6 b2"));
			assertTrue(holds("3 0 0"));
			assertTrue(holds("4 0 \"Aron\""));
			assertFalse(holds("4 0 \"Lia\""));
			assertTrue(holds("5 0 1"));
			assertFalse(holds("5 0 8"));
			assertTrue(holds("6 0 6"));
			assertFalse(holds("7 0 2"));
			assertTrue(holds("8 -2 b2"));
			assertTrue(holds("9 10 b0"));
			assertFalse(holds("9 9 b1"));
			assertFalse(holds("10 1"));
			assertTrue(holds("11 1"));
			assertTrue(holds("13 -2 -2"));
			// Fire is held in Input only for the key conditions, then cleared.
			Input.press(ScreenManager.instance, ScreenManager.instance.getKeyCode(Canvas.FIRE));
			assertTrue(holds("12 4"));
			assertFalse(holds("12 0"));
			Input.clear();
		}
	}


	@Test
	public void eachAssignOperationAndSource() throws Exception
	{
		synchronized (ScreenManager.lock)
		{
			Play.start();
			GameState.gold = 30;
			GameState.switches[0] = false;
			GameState.items[2] = 4;
			// Integer steps on variable 6: 7 + 3 - 2 = 8, 8 * 4 / 3 = 10, and 10 % 4 = 2.
			run(new String[] { "17 6 0 0 7", "17 6 1 0 3", "17 6 2 1 2", "17 6 3 0 4", "17 6 4 0 3", "17 6 5 0 4" });
			// ((7 + 3 - 2) * 4 / 3) % 4
			assertEquals(2, GameState.variables[6]);
			// Source 3 reads item 2 from items while switch 0 is off, and from altItems once it is
			// on.
			run(new String[] { "17 6 0 3 2" });
			assertEquals(4, GameState.variables[6]);
			GameState.switches[0] = true;
			GameState.altItems[2] = 9;
			run(new String[] { "17 6 0 3 2" });
			assertEquals(9, GameState.variables[6]);
			GameState.switches[0] = false;
			run(new String[] { "17 6 0 2 5 5" });
			assertEquals(5, GameState.variables[6]);
			run(new String[] { "17 6 0 4 0 1 0" });
			assertEquals(GameState.members[0].stats[0], GameState.variables[6]);
			run(new String[] { "17 6 0 5 -2 2" });
			assertEquals(GameState.player.direction, GameState.variables[6]);
			run(new String[] { "17 6 0 6 2" });
			// Gold was set to 30 above.
			assertEquals(30, GameState.variables[6]);
		}
	}


	@Test
	public void levelsClampAtTheMaximumAndRaisingLearnsSkills() throws Exception
	{
		synchronized (ScreenManager.lock)
		{
			Play.start();
			Member lia = GameState.members[1];
			lia.level = 1;
			lia.restore();
			run(new String[] { "25 1 true true 1" });
			assertEquals(2, lia.level);
			assertEquals(18, lia.stats[0]);
			assertEquals(12, lia.experience);
			run(new String[] { "25 1 true true 5" });
			// Past maxLevel the level stops there, with that level's stats and experience.
			assertEquals(3, lia.level);
			assertEquals(21, lia.stats[0]);
			assertEquals(40, lia.experience);
			// false lowers the level by the same amount instead of raising it.
			run(new String[] { "25 1 false true 1" });
			assertEquals(2, lia.level);
			assertEquals(18, lia.stats[0]);

			// The whole party (a negative index) gets each member change.
			GameState.partyMembers[1] = true;
			int before0 = GameState.members[0].experience, before1 = lia.experience;
			// Both party members get the 7 experience points.
			run(new String[] { "24 -1 true true 7" });
			assertEquals(before0 + 7, GameState.members[0].experience);
			assertEquals(before1 + 7, lia.experience);
		}
	}


	@Test
	public void aBodyAfterALoopRunsOnce() throws Exception
	{
		synchronized (ScreenManager.lock)
		{
			Play.start();
			GameState.variables[6] = 0;
			GameState.variables[7] = 0;
			// A loop whose body ends it, then a branch on party member 0 with a then range.
			run(new String[] { "6 1 2", "17 6 1 0 1", "7", "5 3 false 4 4 4 4 0", "17 7 1 0 1" });
			// The loop body ran once, and so did the branch's then range.
			assertEquals(1, GameState.variables[6]);
			assertEquals(1, GameState.variables[7]);
		}
	}


	@Test
	public void aHiddenObjectShownAgainIsDrawn() throws Exception
	{
		synchronized (ScreenManager.lock)
		{
			Play.start();
			GameObject dog = null;
			GameObject[] objects = ((MapScreen)Screen.current).objects;

			for (int i = 0; i < objects.length; i++)
				if (objects[i].id == 8)
					dog = objects[i];

			// Hiding and then showing dog (id 8) must leave exactly one lowerLayer entry for it,
			// not two.
			run(new String[] { "47 8 false -1", "47 8 true -1" });
			int drawn = 0;

			for (int i = 0; i < GameState.lowerLayer.size; i++)
				if (GameState.lowerLayer.get(i) == dog)
					drawn++;

			assertEquals(1, drawn);
		}
	}
}
