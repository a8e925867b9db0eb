/*
 * Holder of the name, subtitle and level for one displayed entry.
 */
package app.ui;

public final class TextEntry {

  public String name;
  public String subtitle;
  public int level;

  public TextEntry(String name, String desc, int level, int reserved, int reserved2) {
    this.name = name;
    this.subtitle = desc;
    this.level = level;
  }
}
