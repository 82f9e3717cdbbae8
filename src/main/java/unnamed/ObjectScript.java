/*
 * Holds the command range and two run flags that opcode 36 hands to one object.
 */
package unnamed;

/**
 * A range of commands handed to an object by opcode 36.
 */
public final class ObjectScript
{
	// moving keeps the object's walking pose while it runs; disabled keeps fire from starting its
	// own script meanwhile.
	public boolean moving, disabled;
	public Command[] commands;
}
