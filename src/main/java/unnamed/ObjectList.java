/*
 * A Vector wrapper whose size field mirrors its length after every add and remove.
 */
package unnamed;

import java.util.Vector;

public final class ObjectList
{
	public int size;
	private final Vector items = new Vector();

	public Object get(int index)
	{
		return items.elementAt(index);
	}

	public void add(Object value)
	{
		items.addElement(value);
		size = items.size();
	}

	public void remove(Object value)
	{
		// Removes the first equal element; nothing changes if it is absent.
		items.removeElement(value);
		size = items.size();
	}
}
