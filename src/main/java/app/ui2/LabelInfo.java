/*
 * Plain holder for a title, subtitle and integer value; the last two constructor arguments are
 * discarded.
 */
package app.ui2;

public final class LabelInfo {
    public String title;
    public String subtitle;
    public int value;

    public LabelInfo(String title, String subtitle, int value, int unusedA, int unusedB) {
        this.title = title;
        this.subtitle = subtitle;
        this.value = value;
    }
}
