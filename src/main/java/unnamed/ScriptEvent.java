/*
 * Holds the command list of one common event.
 */
package unnamed;

/**
 * A common event of GameData.events, run by opcode 8.
 */
public final class ScriptEvent
{
	public Command[] commands;
}
