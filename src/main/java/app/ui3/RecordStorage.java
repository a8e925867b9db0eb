/*
 * Uses MIDP record stores as single-record named storage. writeRecord keeps one record per store
 * and readRecord returns it, and the helpers convert strings, images and ints to and from those
 * bytes. Every failure in the static helpers except writeRecord becomes null or is ignored. The
 * instance fields are plain data set by the constructor and are not read by the static methods.
 */
package app.ui3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;


public class RecordStorage {

    public int id;

    public long timestamp;

    public int kind;

    public RecordStorage(int id, long timestamp, int kind) {
        this.kind = -1;
        this.id = id;
        this.timestamp = timestamp;
        this.kind = kind;
    }

    public RecordStorage() {
    }

    /**
     * Opens without creating, so a missing store or any other failure yields null; the finally
     * block closes any store it opened, on success too.
     */
    public static byte[] readRecord(String storeName, int recordId) {
        RecordStore store = null;
        try {
            store = lib.RecordStore.dpenRecordStore(storeName, false);
            return store.getRecord(1);
        } catch (Exception e) {
            return null;
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Opens or creates the store. A store that has records gets record 1 overwritten, and an empty
     * one gets its first record, so repeated writes keep a single record. Errors reach the caller.
     */
    public static void writeRecord(String storeName, byte[] data) throws Exception {
        RecordStore store = lib.RecordStore.dpenRecordStore(storeName, true);
        if (store.getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
        } else {
            store.addRecord(data, 0, data.length);
        }
        store.closeRecordStore();
    }

    /**
     * Stores the text as UTF-8 bytes; write errors are swallowed.
     */
    public static void saveString(String storeName, String text) {
        try {
            writeRecord(storeName, text.getBytes("UTF-8"));
        } catch (Exception e) {
        }
    }

    public static String loadString(String storeName) {
        byte[] data = readRecord(storeName, 1);
        if (data == null) {
            return null;
        }
        try {
            // Falls back to the platform default encoding if UTF-8 decoding throws.
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return new String(data);
        }
    }

    public static void saveImage(String name, byte[] bitmap) {
        try {
            writeRecord("image_" + name, bitmap);
        } catch (Exception e) {
        }
    }

    public static Image loadImage(String name) {
        byte[] data = readRecord("image_" + name, 1);
        if (data == null) {
            return null;
        }
        // Bytes that do not decode as an image make createImage throw, and this method does not
        // catch it.
        Image image = Image.createImage(data, 0, data.length);
        return image;
    }

    public static String loadText(String storeName) {
        byte[] data = readRecord(storeName, 1);
        if (data == null) {
            return null;
        }
        // Decodes with the platform default encoding, unlike loadString.
        return new String(data);
    }

    public static Integer loadInt(String storeName) {
        byte[] data = readRecord(storeName, 1);
        if (data != null) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int value;
            try {
                // Reads the first four bytes as a big-endian int, e.g. 00 00 01 00 gives 256;
                // fewer than four bytes end in null, and extra bytes are ignored.
                value = in.readInt();
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    in.close();
                } catch (Exception ignore) {
                }
            }
            return new Integer(value);
        }
        return null;
    }

    public static void deleteStore(String storeName) {
        try {
            // Failures such as a missing store are ignored.
            lib.RecordStore.deleteRecordStore(storeName);
        } catch (Exception e) {
        }
    }

    public static void deleteAllStores() {
        String[] names = lib.RecordStore.distRecordStores();
        if (names == null) {
            return;
        }
        for (int i = 0; i < names.length; i++) {
            // Stores named nick and pass are kept; every other store is deleted, each failure
            // being ignored.
            if (!names[i].equals("nick") && !names[i].equals("pass")) {
                try {
                    lib.RecordStore.deleteRecordStore(names[i]);
                } catch (Exception e) {
                }
            }
        }
    }
}
