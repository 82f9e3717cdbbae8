/*
 * Holder built by GameData.command from a cmd record; arrays of these make the event and object
 * scripts.
 */
package unnamed;

/**
 * One script command: its opcode and its typed arguments (Integer, Byte, Boolean or String).
 */
public final class Command
{
	public int opcode;
	public Object[] args;

	public Command(int opcode, Object[] args)
	{
		this.opcode = opcode;
		this.args = args;
	}
}
