/*
 * Popup grid of smiley buttons that appends the chosen smiley's text to a text field. Each button
 * is cut from one sheet image and shares the okCommand, so onCommand reads the focused button's
 * text. The target is the field given to the constructor; if that is null, the screen's input
 * field at the time of the first insert is used and kept. After an insert the field gets focus and
 * is put into editing mode.
 */
package app.ui;

import javax.microedition.lcdui.Image;

public final class Keyboard extends Dialog implements ActionHandler {
    private TextField owner;

    /**
     * field may be null; onCommand then falls back to the current screen's input field.
     */
    public Keyboard(TextField field) {
        this.owner = field;
        backCommand = new Command2(-1, Strings.get(0), this);
        okCommand = new Command2(-2, Strings.get(7), this);

        // one button per smiley, cut from the smiley sheet
        for (int i = 0; i < Font.smileys.length; i++) {
            IconItem item = new IconItem(0);
            item.span = 1;
            // This sets the dialog's own rows field, not the item's, on every pass.
            rows = 1;
            // Each button is the smiley size plus 4 pixels on each axis, so a 16-pixel smiley
            // gives a 20 by 20 button.
            item.setBounds(0, 0, Font.smileyWidth + 4, Font.smileyWidth + 4);
            // Smiley i is the square starting at x = i * smileyWidth in a one-row sheet. For
            // example, with 16-pixel smileys, the third smiley (i = 2) starts at x = 32.
            item.setIcon(Image.createImage(Font.smileySheet, i * Font.smileyWidth, 0,
                    Font.smileyWidth, Font.smileyWidth, 0));
            item.text = Font.smileys[i];
            item.command = okCommand;
            addItem(item, false);
        }

        wrapFocus = true;
        visibleRows = 5;
        setColumnCount(2);
        gap = 1;
        padding = 1;
        // Both coordinates are taken from the root's height minus the margin, and x also subtracts
        // the dialog's height.
        x = (((Screen) Display2.getScreen()).root.height - height) - Config.margin;
        y = (((Screen) Display2.getScreen()).root.height) - Config.margin;
        modal = true;
        closeOnBack = true;
        // Focus starts on the first smiley, so at least one smiley must exist for getItem(0).
        getItem(0).focus();
    }

    public final void paintBackground() {
        Display2.graphics.setColor(Config.backgroundColor);
        Display2.graphics.fillRect(2, 2, (width - 4), (height - 4));
    }

    public final void onCommand(Object event) {
        // The event is an Object array whose first element is the Command2 that fired; code -1 is
        // back and -2 is OK.
        Command2 cmd = (Command2) ((Object[]) event)[0];
        switch (cmd.code) {
        case -1:
            dismiss();
            break;
        case -2:
            dismiss();
            // The dialog is dismissed before the insert, and with no focused button nothing is
            // inserted.
            if (focused == null) return;

            // without an explicit target, insert into the screen's input field
            if (owner == null) {
                if (((Screen) Display2.getScreen()).inputField != null) {
                    ((TextField) ((Screen) Display2.getScreen()).inputField).editing = true;
                }
                // The resolved field is kept in owner, so later OK commands reuse it without
                // checking the screen again.
                owner = (TextField) ((Screen) Display2.getScreen()).inputField;
                if (owner == null) return;
            }
            // The smiley text is appended to the end of the current text and is not placed at a
            // cursor.
            owner.setText(new StringBuffer().append(owner.getText()).append(((IconItem) focused).text).toString());
            owner.focus();
            // The field is switched into editing and made the screen's active child only if it is
            // not editing already.
            if (!((TextField) owner).editing) {
                ((TextField) owner).editing = true;
                ((Screen) Display2.getScreen()).setActiveChild(owner);
            }
            break;
        }
    }
}
