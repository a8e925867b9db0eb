/*
 * Stores small values in MIDP record stores, one store per key, with the value kept in the store's
 * first record. writeRecord overwrites or adds that record. The save helpers encode strings as
 * UTF-8 or store raw image bytes under a name prefixed with "image_", and they drop any error. The
 * load helpers read the same record back through readRecord and return null when the store is
 * missing or unreadable.
 */
package app.ui2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Holds an id, a timestamp and a version; none of the static helpers below reads or writes these
 * fields.
 */
public class CacheEntry {

    public int id;
    public long timestamp;
    public int version;

    public CacheEntry(int id, long time, int version) {
        this.version = -1;
        this.id = id;
        this.timestamp = time;
        this.version = version;
    }

    public CacheEntry() {
    }

    public static byte[] readRecord(String name, int recordId) {
        RecordStore record = null;
        try {
            record = lib.RecordStore.cpenRecordStore(name, false);
            // Always reads record 1, the single record that writeRecord keeps; any failure,
            // including a missing store, gives null, and the finally block still closes the store.
            return record.getRecord(1);
        } catch (Exception exception) {
            return null;
        } finally {
            if (record != null) {
                try {
                    record.closeRecordStore();
                } catch (Exception exception) {
                }
            }
        }
    }

    public static void writeRecord(String name, byte[] data) throws Exception {
        RecordStore record = lib.RecordStore.cpenRecordStore(name, true);
        // A store that already has records gets record 1 overwritten. An empty store gets its
        // first record, which RMS numbers 1, so later reads find it.
        if (record.getNumRecords() > 0) {
            record.setRecord(1, data, 0, data.length);
        } else {
            record.addRecord(data, 0, data.length);
        }
        record.closeRecordStore();
    }

    public static void saveString(String key, String value) {
        try {
            writeRecord(key, value.getBytes("UTF-8"));
        } catch (Exception exception) {
        }
    }

    public static String loadString(String key) {
        byte[] data;
        if ((data = readRecord(key, 1)) == null) {
            return null;
        }
        try {
            return new String(data, "UTF-8");
        } catch (Exception exception) {
            // Falls back to the platform default encoding if UTF-8 decoding throws.
            return new String(data);
        }
    }

    public static void saveImage(String name, byte[] data) {
        try {
            writeRecord("image_" + name, data);
        } catch (Exception exception) {
        }
    }

    public static Image loadImage(String name) {
        byte[] data;
        if ((data = readRecord("image_" + name, 1)) == null) {
            return null;
        }
        // Errors from Image.createImage on undecodable bytes are not caught here and reach the
        // caller.
        Image image = Image.createImage(data, 0, data.length);
        return image;
    }

    public static String loadRawString(String key) {
        byte[] data;
        if ((data = readRecord(key, 1)) == null) {
            return null;
        }
        return new String(data);
    }

    public static Integer loadInt(String key) {
        byte[] data;
        if ((data = readRecord(key, 1)) == null) {
            return null;
        }
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
        try {
            // Reads the first four bytes as a big-endian int, so 00 00 01 00 gives 256; data
            // shorter than four bytes throws and gives null.
            return new Integer(stream.readInt());
        } catch (Exception exception) {
            return null;
        } finally {
            try {
                stream.close();
            } catch (Exception exception) {
            }
        }
    }

    public static void deleteRecord(String key) {
        try {
            lib.RecordStore.celeteRecordStore(key);
        } catch (Exception exception) {
        }
    }

    public static void clearRecords() {
        String[] records;
        if ((records = lib.RecordStore.cistRecordStores()) == null) {
            return;
        }
        for (int i = 0; i < records.length; ++i) {
            // The "nick" and "pass" stores survive the wipe; a failed deletion of any other store
            // is ignored and the loop goes on.
            if (records[i].equals("nick") || records[i].equals("pass")) continue;
            try {
                lib.RecordStore.celeteRecordStore(records[i]);
            } catch (Exception exception) {
            }
        }
    }
}
