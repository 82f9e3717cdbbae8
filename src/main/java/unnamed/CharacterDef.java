package unnamed;

/**
 * Per-character data, filled by GameData.load from char, stat, exp and skill records.
 */
public final class CharacterDef
{
	public String name;
	public int maxLevel;
	// statTable[stat][level - 1]
	public int[][] statTable;
	public int[] expTable, skillLevels, skillIds;
}
