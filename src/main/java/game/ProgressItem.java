package game;

import javax.microedition.lcdui.Image;

/**
 * A row of a list that shows a fill bar instead of a subtitle (list mode 1 of {@link AnimatedPanel}),
 * e.g. a room of a building with its number of visitors out of the room's capacity.
 */
public final class ProgressItem implements IconSource {
    public int id;
    public String name;
    public int current;
    public int max;

    static {
        Static.regClass(46);
        cinitclone();
    }

    public ProgressItem(int id, String name, int current, int max) {
        this.id = id;
        this.name = name;
        this.current = current;
        this.max = max;
    }

    public final Image getIcon() {
        return null;
    }

    public final Image getIconHover() {
        return null;
    }

    public final String getTitle() {
        return name;
    }

    // the fill bar takes the subtitle's place
    public final String getSubtitle() {
        return null;
    }

    public final String getHint() {
        return null;
    }

    public final String getDetail() {
        return new StringBuffer().append(current).append('/').append(max).toString();
    }

    // the class keeps no statics
    public static void cinitclone() {
    }

    public static void clears() {
    }
}
