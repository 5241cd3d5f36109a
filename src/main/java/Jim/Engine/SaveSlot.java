/*
 * Keeps one named RMS record store as a single save slot whose data lives in record 1. The
 * constructor opens the store, creating it if needed; write adds the first record while the store
 * is empty and overwrites record 1 afterwards, and read returns that record. Every failure is
 * printed and swallowed, so read yields null and isEmpty yields true when the store cannot be
 * used.
 */
package Jim.Engine;

import javax.microedition.rms.RecordStore;

public class SaveSlot {
	private RecordStore recep = null;
	private String rsName = null;


	public SaveSlot(String rsName)
	  {
	    this.rsName = rsName;

	    try
	    {
	      this.recep = RecordStore.openRecordStore(this.rsName, true);
	    }
	    catch (Exception e)
	    {
	      System.out.println(e.toString());
	    }
	  }

	  public void close()
	  {
	    try
	    {
	      this.recep.closeRecordStore();
	    }
	    catch (Exception e)
	    {
	      System.out.println(e.toString());
	    }
	  }

	  public void delete()
	  {
	    try
	    {
	      // RMS refuses to delete a store that is still open, so close should come first;
	      // otherwise the exception is only printed.
	      RecordStore.deleteRecordStore(this.rsName);
	    }
	    catch (Exception e)
	    {
	      System.out.println(e.toString());
	    }
	  }

	  public boolean isEmpty()
	  {
	    try
	    {
	      if (this.recep.getNumRecords() <= 0) return true;
	      return false;
	    }
	    catch (Exception e)
	    {
	      System.out.println(e.toString());
	    }return true;
	  }

	  public byte[] read()
	  {
	    try
	    {
	      return this.recep.getRecord(1);
	    }
	    catch (Exception e)
	    {
	      System.out.println(e.toString());
	    }return null;
	  }

	  public void write(byte[] data)
	  {
	    try
	    {
	      if (isEmpty())
	        this.recep.addRecord(data, 0, data.length);
	      else
	        this.recep.setRecord(1, data, 0, data.length);
	    }
	    catch (Exception e)
	    {
	      System.out.println(e.toString());
	    }
	  }

	}
