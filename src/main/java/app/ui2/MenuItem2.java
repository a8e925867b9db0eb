/*
 * Adapts four strings to Themed. getName returns the subtitle and getDescription returns the url,
 * while title and hint are stored but not returned by any of these methods. Image, tip and caption
 * are always null.
 */
package app.ui2;

import javax.microedition.lcdui.Image;

public final class MenuItem2 implements Themed {
    public String title;
    public String subtitle;
    public String hint;
    public String url;

    public MenuItem2(final String title, final String subtitle, final String hint, final String url) {
        this.title = title;
        this.subtitle = subtitle;
        this.hint = hint;
        this.url = url;
    }

    public final Image getImage() {
        return null;
    }

    public final Image getFocusImage() {
        return null;
    }

    public final String getName() {
        return subtitle;
    }

    public final String getDescription() {
        return url;
    }

    public final String getTip() {
        return null;
    }

    public final String getCaption() {
        return null;
    }
}
