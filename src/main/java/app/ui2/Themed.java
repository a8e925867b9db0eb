/*
 * Contract for items supplying a normal and a focused image plus four text fields.
 */
package app.ui2;

import javax.microedition.lcdui.Image;

public interface Themed {
    Image getImage();

    Image getFocusImage();

    String getName();

    String getDescription();

    String getTip();

    String getCaption();
}
