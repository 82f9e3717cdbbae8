/*
 * Probes the RMS stores named "save" plus a slot number, opening them with create set to false:
 * exists tells whether a slot holds records, and isLocked whether its store is present but cannot
 * be opened.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Save slot n is the RMS record store "save" + n.
 */
public final class SaveStore
{
	public static boolean exists(byte slot)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore("save" + slot, false);
			int count = store.getNumRecords();
			store.closeRecordStore();
			// A store that exists but has no records counts as empty.
			return count > 0;
		}
		catch (Exception e)
		{
			return false;
		}
	}


	public static boolean isLocked(byte slot)
	{
		try
		{
			RecordStore.openRecordStore("save" + slot, false).closeRecordStore();
			return false;
		}
		catch (RecordStoreNotFoundException e)
		{
			return false;
		}
		catch (Exception e)
		{
			// Besides a clean open, only a missing store reads as unlocked; any other failure
			// reports the slot locked.
			return true;
		}
	}
}
