/*
 * Holds the farm's plot list as a lazily created singleton, with an own-farm flag and 100 change
 * flags.
 */
package game;

import java.util.Vector;

public final class FarmData {

    private static FarmData instance;
    public byte maxPlots = 16;
    public byte plotCount = 6;
    public boolean ownFarm;
    private Vector items;
    public boolean[] changed;

    static {
        Static.regClass(21);
        cinitclone();
    }

    private FarmData() {
        items = new Vector(this.maxPlots);
        reset();
    }

    public static FarmData getInstance() {
        if (instance == null) {
            instance = new FarmData();
        }
        return instance;
    }

    public final void reset() {
        changed = new boolean[100];
        for (int i = 0; i < 100; i++) {
            changed[i] = false;
        }
    }

    /**
     * Returns null for an index at or past the list's end.
     */
    public final Plot getPlot(int index) {
        return this.items.size() > index ? (Plot) this.items.elementAt(index) : null;
    }

    public final void addPlot(Plot plot) {
        // Counts up from plotCount's current value, which starts at 6 and is not tied to the
        // list's size.
        plotCount++;
        items.addElement(plot);
    }

    /**
     * Discards all existing plots and refills the list with newCapacity fresh Plot objects,
     * leaving plotCount equal to the list size.
     */
    public final void resize(byte newCapacity) {
        plotCount = newCapacity;
        items = new Vector(newCapacity);

        for (int i = 0; i < plotCount; i++) {
            Plot plot = new Plot();
            items.addElement(plot);
        }
    }
    
    public static void cinitclone() {
    }
    
    public static void clears() {
        instance = null;
    }
}
