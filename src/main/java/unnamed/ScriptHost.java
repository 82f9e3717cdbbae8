/*
 * Plain holder for the state a script runner reads from its owner.
 */
package unnamed;

/**
 * What owns a running script: its commands, the wait flag of opcode 37 and the menu that its
 * script opened with opcode 39.
 */
public class ScriptHost
{
	public Command[] script;
	public boolean scriptSuspended;
	public MenuScreen menu;
}
