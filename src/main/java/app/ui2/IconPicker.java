/*
 * Builds a popup grid of icon buttons, one per entry in TextRenderer.icons, and appends the picked
 * entry's value to an InputField. Every button carries the -2 command, so picking any icon reaches
 * handleCommand with that id, while the right command, id -1, only closes the popup.
 */
package app.ui2;

import javax.microedition.lcdui.Image;

public final class IconPicker
    extends Alert
    implements CommandListener2
{
    private InputField editField;
    /**
     * A popup window with selectable icons.
     * @param editField InputField
     */
    public IconPicker(InputField editField)
    {
        this.editField = editField;
        rightCommand = new MenuCommand(-1,
        		Localizer.get(0),
                                       this);
        command = new MenuCommand(-2,
        		Localizer.get(7), this);
        CheckBox btn;
        for (int i = 0; i < TextRenderer.icons.length; i++)
        {
            btn = new CheckBox(0);
            btn.state = 1;
            this.rows=1;
            btn.setBounds(0, 0, TextRenderer.iconSize+4, TextRenderer.iconSize+4);
            // Icon i is the i-th square of a one-row strip: with iconSize 16, icon 3 is cut from x
            // = 48, y = 0.
            btn.setIcon(Image.createImage(TextRenderer.iconSheet,
                    i*TextRenderer.iconSize,0,TextRenderer.iconSize,TextRenderer.iconSize,0));

            btn.value = TextRenderer.icons[i];
            btn.command = command;
            btn.color =0xff316AC5;
            attach(btn, false);

            
        }
        this.font=Layout.font;
        this.wrap=true;
        this.columns = 5;
        this.setSpacing(2);
        this.x = 1;
        this.gap=1;
        // Ends the list one pixel above two bar heights from the bottom, the row where
        // ScreenManager.createInputField places its field.
        this.listY = Screen.height - this.height - (Layout.barHeight<<1) - 1;
        this.y = Screen.height - Layout.barHeight; 
        this.scrollable=true;
        this.centered=true;
        getButton(0).requestRedraw();
    }


    /**
     * Paints the tiled background.
     */
    public final void paintBackground()
    {
        Hud.drawTiledBackground(2, 2, width, height, Screen.graphics);

    }

    public final void handleCommand(Object objs)
    {
        Object[] data;
        MenuCommand command;
        data = (Object[])objs;
        command = (MenuCommand) data[0];
        switch (command.id)
        {
            case -2:
                dismiss();
                // Nothing is inserted when no button has focus.
                if (focusChild == null)
                {
                    return;
                }
                // With no field passed in, the current screen's inputField is taken and kept for
                // later picks.
                if (editField == null)
                {
                    if ( ( (ScreenManager) Screen.getCurrent()).inputField != null)
                    {
                        ( (InputField) ( (ScreenManager) Screen.getCurrent()).
                         inputField).editing = true;
                    }
                    editField = ( (ScreenManager) Screen.getCurrent()).
                        inputField;
                }
                editField.setText(editField.getText()+((CheckBox)focusChild).value);
                editField.requestRedraw();
                // A field not yet editing is also attached to the root container through focusOn
                // so it becomes visible.
                if (!((InputField) editField).editing )
                {
                    ((InputField) editField).editing = true;
                    ( (ScreenManager) Screen.getCurrent()).focusOn(editField);
                }
                break;
            case -1:
                dismiss();
                break;
            default:
                break;
        }
    }
}
