import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// A save slot, plus helpers that keep texts, images and numbers in record stores.
public class SaveSlot {
	public int kind;
	public long time;
	public int level;
	public SaveSlot(int k, long t, int l){
		this.level = -1;
		this.kind = k;
		this.time = t;
		this.level = l;
	}
	public SaveSlot(){
		
	}
	// Reads the first record of the store, or null when it cannot be read.
	public static byte[] readRecord(String param0, int param1) {
        RecordStore store = null;

        try {
            store = lib.RecordStore.apenRecordStore(param0, false);
            byte[] data = store.getRecord(1);
            return data;
        } catch (Exception e) {
            return null;
        } finally {
            if(store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                    ;
                }
            }

        }
    }
	// Writes the bytes as the first record of the store, creating it when needed.
    public static void writeRecord(String par_store, byte[] par_value) throws Exception {
        // The store holds a single record: id 1 is overwritten when any record exists, otherwise
        // it is added.
        RecordStore store = lib.RecordStore.apenRecordStore(par_store, true);
        if(store.getNumRecords() > 0) {
            store.setRecord(1, par_value, 0, par_value.length);
        } else {
            store.addRecord(par_value, 0, par_value.length);
        }

        store.closeRecordStore();
    }

	public static void saveText(String name, String value) {
		try {
            writeRecord(name, value.getBytes("UTF-8"));
		} catch (Exception e) {
			;
		}
	}
	
	// Reads a stored text as UTF-8, falling back to the default encoding.
    public static String loadText(String par_id) {
		byte[] data = readRecord(par_id, 1);
		if (data == null) {
			return null;
		} else {
            try {
				// Falls back to the platform encoding only if UTF-8 decoding throws.
				return new String(data, "UTF-8");
			} catch (Exception e) {
				return new String(data);
			}
		}
	}
	
	public static void saveImage(String par_str, byte[] par_img){
        try {
            // Images are stored under an "image_" prefix, e.g. "avatar" becomes "image_avatar".
            writeRecord("image_" + par_str, par_img);
		} catch (Exception e) {
            ;
		}
	}
	// Loads an image saved under the given name, or null when there is none.
    public static Image loadImage(String par_str) {
		byte[] data = readRecord("image_" + par_str, 1);
		if (data == null) {
			return null;
		} else {
			Image image;
			// Bytes that do not decode as an image throw here instead of giving null.
			return image = Image.createImage(data, 0, data.length);
		}
	}
	// Reads a stored text in the default encoding.
    public static String loadRaw(String par_id) {
		byte[] data = readRecord(par_id, 1);
		return data == null?null:new String(data);
	}

	// Reads an int stored at the start of the record, or null.
    public static Integer loadInt(String par_id) {
		byte[] data = readRecord(par_id, 1);
		if (data != null) {
			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));

			int value;
			try {
				// Reads only the first four bytes, big-endian. Shorter records give null.
				value = stream.readInt();
			} catch (Exception e) {
				return null;
			} finally {
				try {
					stream.close();
				} catch (Exception e) {
					;
				}

			}
            return new Integer(value);
		} else {
			return null;
		}
	}
	
    public static void deleteStore(String par_name) {
		try {
			lib.RecordStore.aeleteRecordStore(par_name);
		} catch (Exception e) {
			;
		}
	}

	public static void clearStoresExceptCredentials() {
        String[] names;
		if ((names = lib.RecordStore.aistRecordStores()) != null) {
			for(int i = 0; i < names.length; ++i) {
				// Stores named nick and pass are kept. Each other store is deleted on its own, so
				// one failure does not stop the rest.
				if (!names[i].equals("nick") && !names[i].equals("pass")) {
					try {
						lib.RecordStore.aeleteRecordStore(names[i]);
					} catch (Exception e) {
						;
					}
				}
			}
		}
	}
	
}
