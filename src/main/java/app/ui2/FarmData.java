package app.ui2;

import java.util.Vector;

public final class FarmData {

    private static FarmData instance;
    public byte initialCapacity = 16;
    public byte slotCount = 6;
    public boolean ready;
    private Vector items;
    public boolean[] flags;

    static {
        Static.regClass(21);
        cinitclone();
    }

    private FarmData() {
        items = new Vector(this.initialCapacity);
        resetFlags();
    }

    public static FarmData getInstance() {
        if (instance == null) {
            instance = new FarmData();
        }
        return instance;
    }

    public final void resetFlags() {
        flags = new boolean[100];
        for (int i = 0; i < 100; i++) {
            flags[i] = false;
        }
    }

    public final Crop getItem(int index) {
        return this.items.size() > index ? (Crop) this.items.elementAt(index) : null;
    }

    public final void addItem(Crop crop) {
        slotCount++;
        items.addElement(crop);
    }

    public final void resize(byte newCapacity) {
        slotCount = newCapacity;
        items = new Vector(newCapacity);

        for (int i = 0; i < slotCount; i++) {
            Crop crop = new Crop();
            items.addElement(crop);
        }
    }
    
    public static void cinitclone() {
    }
    
    public static void clears() {
        instance = null;
    }
}
