/*
 * Keeps small values in MIDP record stores, one record per named store at id 1. readRecord and
 * writeRecord do the store access, and the text, image, string and integer helpers convert bytes
 * around them; most failures return null or are dropped, while writeRecord throws. Images use the
 * store name prefixed with image_, and deleteUserRecords wipes every store except nick and pass.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class RecordStorage
{
    public int rowId;
    public long timestamp;
    public int slot;


    public RecordStorage(int rowId, long timestamp, int slot)
    {
        this.slot = -1;
        this.rowId = rowId;
        this.timestamp = timestamp;
        this.slot = slot;
    }

    public RecordStorage()
    {
    }

    public static byte[] readRecord(String name, int recordId)
    {
        RecordStore rs = null;

        try
        {
            // false makes a missing store throw, which the catch turns into null; the finally
            // closes the store on every path, including after the return.
            rs = RecordStore.openRecordStore(name, false);
            return rs.getRecord(1);
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            if (rs != null)
            {
                try
                {
                    rs.closeRecordStore();
                }
                catch (Exception ignored)
                {
                }
            }
        }
    }

    public static void writeRecord(String name, byte[] data) throws Exception
    {
        RecordStore rs = RecordStore.openRecordStore(name, true);

        // A non-empty store is overwritten at record 1; an empty one gets its first record, which
        // RMS numbers 1, so later reads find it.
        if (rs.getNumRecords() > 0)
        {
            rs.setRecord(1, data, 0, data.length);
        }
        else
        {
            rs.addRecord(data, 0, data.length);
        }

        rs.closeRecordStore();
    }

    public static void writeText(String name, String text)
    {
        try
        {
            // Stored as UTF-8 bytes; any error, such as a full store, is dropped.
            writeRecord(name, text.getBytes("UTF-8"));
        }
        catch (Exception e)
        {
        }
    }

    public static String readText(String name)
    {
        byte[] data;

        if ((data = readRecord(name, 1)) == null)
        {
            return null;
        }
        else
        {
            try
            {
                // Decodes the UTF-8 written by writeText, falling back to the platform default if
                // that encoding is unsupported.
                return new String(data, "UTF-8");
            }
            catch (Exception e)
            {
                return new String(data);
            }
        }
    }

    public static void writeImage(String name, byte[] data)
    {
        try
        {
            writeRecord("image_" + name, data);
        }
        catch (Exception e)
        {
        }
    }

    public static Image readImage(String name)
    {
        byte[] data;

        if ((data = readRecord("image_" + name, 1)) == null)
        {
            return null;
        }
        else
        {
            Image image;

            // createImage throws IllegalArgumentException for bytes it cannot decode, and that is
            // not caught here.
            image = Image.createImage(data, 0, data.length);
            return image;
        }
    }

    public static String readString(String key)
    {
        byte[] data;

        if ((data = readRecord(key, 1)) == null)
        {
            return null;
        }
        else
        {
            // Decodes with the platform default encoding rather than UTF-8.
            return new String(data);
        }
    }

    public static Integer readInteger(String key)
    {
        byte[] data;

        if ((data = readRecord(key, 1)) != null)
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

            int value;
            try
            {
                // Reads the first four bytes as a big-endian int, e.g. 00 00 01 00 gives 256;
                // fewer than four bytes throws and yields null.
                value = in.readInt();
            }
            catch (Exception e)
            {
                return null;
            }
            finally
            {
                try
                {
                    in.close();
                }
                catch (Exception ignored)
                {
                }
            }

            return new Integer(value);
        }
        else
        {
            return null;
        }
    }

    public static void deleteRecord(String name)
    {
        try
        {
            // Deleting a store that does not exist throws, which is ignored.
            RecordStore.deleteRecordStore(name);
        }
        catch (Exception e)
        {
        }
    }

    public static void deleteUserRecords()
    {
        String[] stores;

        // listRecordStores returns null when the suite owns no stores.
        if ((stores = RecordStore.listRecordStores()) == null)
        {
            return;
        }

        for (int i = 0; i < stores.length; ++i)
        {
            // Every other store is deleted; a failure on one does not stop the loop.
            if (!stores[i].equals("nick") && !stores[i].equals("pass"))
            {
                try
                {
                    RecordStore.deleteRecordStore(stores[i]);
                }
                catch (Exception e)
                {
                }
            }
        }
    }
}
