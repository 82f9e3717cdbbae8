/*
 * Builds a party member from its character at level 1 and keeps its stats. restore reads the
 * level's column of the stat table, and recalculate adds the bonuses into the array that
 * totalStats returns.
 */
package unnamed;

/**
 * A party member; members and GameData.characters share indexes.
 */
public final class Member
{
	public String name;
	public int level, experience, figureIndex;
	public int[] stats, bonuses, equipment;
	public boolean[] states;
	public ObjectList skills = new ObjectList();
	private final int character;
	private int[] total;

	public Member(int character)
	{
		this.character = character;
		CharacterDef def = GameData.characters[character];
		name = def.name;
		level = 1;
		// Starts from the first exp table value, so each char needs an exp record.
		experience = def.expTable[0];
		bonuses = new int[GameData.statCount];
		equipment = new int[GameData.equipmentCount];

		// Only skills learned at level 1 or below are added.
		for (int i = 0; i < def.skillLevels.length; i++)
			if (def.skillLevels[i] <= level)
				skills.add(new Integer(def.skillIds[i]));

		restore();
	}


	/**
	 * Back to the character's stats for the current level, with no states.
	 */
	public void restore()
	{
		int[][] table = GameData.characters[character].statTable;
		stats = new int[table.length];

		for (int i = 0; i < stats.length; i++)
			stats[i] = table[i][level - 1];

		states = new boolean[GameData.stateCount];
		recalculate();
	}


	/**
	 * Refreshes what totalStats returns: stats plus bonuses.
	 */
	public void recalculate()
	{
		// bonuses has statCount entries, so the table must have no more stat rows than that.
		total = new int[stats.length];

		for (int i = 0; i < total.length; i++)
			total[i] = stats[i] + bonuses[i];
	}


	public int[] totalStats()
	{
		// Returns the same array until the next recalculate, so changes to stats or bonuses show
		// only after calling it.
		return total;
	}
}
