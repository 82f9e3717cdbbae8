/*
 * Holds the state of play, shared by every screen, as static fields. init must run after
 * GameData.load, because it sizes the arrays from the data's counts and builds one Member per
 * character plus the player.
 */
package unnamed;

/**
 * The state of play, sized from GameData at start.
 */
public final class GameState
{
	public static boolean[] switches;
	public static int[] variables, items, altItems, keyItems;
	public static int gold;
	public static boolean[] partyMembers;
	public static Member[] members;
	/**
	 * id -2 tells the player apart from map objects.
	 */
	public static GameObject player;
	// targetMap is -1 while no transfer (opcode 33) is asked for.
	public static int mapId, targetMap = -1, targetX, targetY, targetDirection, menuChoice, viewMode;
	public static TextBox dialog;
	public static boolean dialogOpen, speechOpen, choiceMode, confirmMode, autoClose, cameraMoving,
			inputLocked, paused, effectActive;
	public static Animation effect;
	/**
	 * MapScreen.open replaces both lists for each map.
	 */
	public static ObjectList upperLayer = new ObjectList(), lowerLayer = new ObjectList();

	public static void init()
	{
		switches = new boolean[GameData.switchCount];
		variables = new int[GameData.variableCount];
		items = new int[GameData.itemCount];
		altItems = new int[GameData.itemCount];
		keyItems = new int[GameData.keyItemCount];
		gold = GameData.gold;
		members = new Member[GameData.characters.length];
		partyMembers = new boolean[members.length];

		for (int i = 0; i < members.length; i++)
			members[i] = new Member(i);

		for (int i = 0; i < GameData.party.length; i++)
			partyMembers[GameData.party[i]] = true;

		player = new GameObject();
		player.id = -2;
		// Member's constructor leaves figureIndex at 0.
		player.figure = new Animation(GameData.figures[members[GameData.party[0]].figureIndex]);
	}


	/**
	 * Plays sequence of sprite over the map, loops more times (-1 forever), while effectActive.
	 */
	public static void startEffect(int sprite, int sequence, int loops)
	{
		effect = new Animation(GameData.spriteDefs[sprite]);
		// The constructor may already have started sequence 0; this replaces it with the one asked
		// for.
		effect.sequence.start(sequence);
		effect.sequence.loops = loops;
		effectActive = true;
	}
}
