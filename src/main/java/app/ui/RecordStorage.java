/*
 * Keeps small blobs in MIDP record stores: one named store per key, with the data in record id 1.
 * readRecord and writeRecord carry helpers for UTF-8 text, default-charset text, images under an
 * "image_" prefix and a four-byte int. Reads return null when a store is absent or unreadable.
 * Apart from writeRecord, writes drop errors. Instances only hold slot, timestamp and priority
 * values.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class RecordStorage {

    public RecordStorage(int i, long l, int i2) {
        this.priority = -1;
        slot = i;
        timestamp = l;
        this.priority = i2;
    }

    public RecordStorage() {
    }

    /**
     * Opens without creating, so a missing store gives null. Record id 1 is read every time, as
     * writeRecord stores its data there.
     */
    public static byte[] readRecord(String s, int i) {
        RecordStore recordStore = null;
        try {
            recordStore = lib.RecordStore.bpenRecordStore(s, false);
            byte[] b = recordStore.getRecord(1);
            return b;
        } catch (Exception ee) {
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * Creates the store when absent. An existing record 1 is overwritten; otherwise the first add
     * in an empty store gets id 1. Exceptions reach the caller.
     */
    public static void writeRecord(String recordName, byte[] data) throws Exception {
        RecordStore recordStore = lib.RecordStore.bpenRecordStore(recordName, true);
        if (recordStore.getNumRecords() > 0) {
            recordStore.setRecord(1, data, 0, data.length);
        } else {
            recordStore.addRecord(data, 0, data.length);
        }
        recordStore.closeRecordStore();
    }

    public static void saveText(String recordName, String text) {
        try {
            // UTF-8 here pairs with the decoding in loadText.
            writeRecord(recordName, text.getBytes("UTF-8"));
        } catch (Exception e) {
        }
    }

    public static String loadText(String recordName) {
        byte[] record = readRecord(recordName, 1);
        if (record == null) {
            return null;
        }
        try {
            return new String(record, "UTF-8");
        } catch (Exception e) {
            // Falls back to the platform default charset if UTF-8 is not supported.
            return new String(record);
        }
    }

    public static void writeImage(String imageName, byte[] data) {
        try {
            // The prefix keeps image stores apart from text keys of the same name.
            writeRecord(new StringBuffer().append("image_").append(imageName).toString(), data);
        } catch (Exception e) {
        }
    }

    public static Image loadImage(String imageName) {
        byte[] record = readRecord(new StringBuffer().append("image_").append(imageName).toString(), 1);
        if (record == null) {
            return null;
        }
        Image image
                = Image.createImage(record, 0, record.length);
        return image;
    }

    public static String readString(String recordName) {
        byte[] record = readRecord(recordName, 1);
        if (record == null) {
            return null;
        }
        // Decodes with the platform default charset, unlike loadText, so text saved by saveText
        // may read differently here.
        return new String(record);
    }

    public static Integer readInt(String recordName) {
        byte[] record
                = readRecord(recordName, 1);
        if (record != null) {
            DataInputStream data = new DataInputStream(new ByteArrayInputStream(record));
            int result;

            try {
                // Reads the first four bytes as a big-endian int; a shorter record hits end of
                // stream and returns null.
                result = data.readInt();
            } catch (Exception e1) {
                return null;
            } finally {
                try {
                    data.close();
                } catch (Exception d) {
                }
            }
            return new Integer(result);
        } else {
            return null;
        }
    }

    public static void deleteRecord(String recordName) {
        try {
            lib.RecordStore.beleteRecordStore(recordName);
        } catch (Exception e) {
        }
    }

    public static void deleteAllRecords() {
        // Returns only if the list is null; stores named "nick" and "pass" are kept.
        String[] stores = lib.RecordStore.bistRecordStores();
        if (stores == null) {
            return;
        }
        for (int i = 0; i < stores.length; i++) {
            if (!stores[i].equals("nick") && !stores[i].equals("pass")) {
                // A failed delete is skipped so the loop goes on to the other stores.
                try {
                    lib.RecordStore.beleteRecordStore(stores[i]);
                } catch (Exception e) {
                }
            }
        }
    }
    public int priority;
    public int slot;
    public long timestamp;

}
