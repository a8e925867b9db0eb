/*
 * Holds a name, description and value; the constructor stores those three and ignores its last two
 * int arguments.
 */
package app.ui3;

public final class TextEntry {
    public String name;
    public String description;
    public int value;

    public TextEntry(String name, String description, int value, int extra1, int extra2) {
        this.name = name;
        this.description = description;
        this.value = value;
    }
}
