/*
 * Paints one panel row with an icon column on the left and a title drawn by a scroller. Depending
 * on `mode`, it adds either subtitle and key text or a 64-pixel progress bar, plus an optional
 * frame animation and a hover icon. The icon column width is a static shared by every panel: it
 * only grows while painting and is reset by `clears` or by construction. `onEnter` adds a subtitle
 * `Scroller` widget that `onExit` removes, and `updateFrame` advances the animation.
 */
package app.ui;

import javax.microedition.lcdui.Image;

public final class InfoPanel extends Panel
{

    /**
     * The x and y arguments are not used; the panel always starts at 0,0. Each construction sets
     * the shared icon width back to 43, even if a wider icon had widened it.
     */
    public InfoPanel(SkinProvider skinProvider, int x, int y, int w, int h)
    {
        super(skinProvider, 0, 0, w, h);
        imageWidth = 43;
    }

    /**
     * A count of zero or less turns off both frame drawing and frame advancing.
     */
    public final void setFrameSource(ImageStrip strip, int count)
    {
        frameListener = strip;
        frameCount = count;
    }

    /**
     * An unfocused panel fills nothing, so whatever was painted beneath it shows through.
     */
    public final void paintBackground()
    {
        if(focused)
        {
            Display2.graphics.setColor(-13538619);
            Display2.graphics.fillRect(0, 0, width, height);
        }
    }

    /**
     * Draws two one-pixel lines of different shades across the top two rows.
     */
    public final void paintBorder()
    {
        Display2.graphics.setColor(0xd0cebf);
        Display2.graphics.drawLine(0, 0, width, 0);
        Display2.graphics.setColor(0xe3e0d0);
        Display2.graphics.drawLine(0, 1, width, 1);
    }

    public final void onEnter()
    {
        super.onEnter();
        layoutContent();
        String s;
        // With no subtitle, no `Scroller` is created and the field stays null, which
        // `paintContent` checks before using it.
        if((s = skin.getSubtitle()) == null)
            return;
        scroller = new Scroller(skin.getSubtitle(), font);
        // The scroller starts after the icon column and sits 10 pixels above the bottom text line.
        // For example, width 176, padding 2 and icon width 43 give a scroller width of 129.
        scroller.setBounds(imageWidth, (height - font.getHeight() - baseline) - 10, (width - (Config.padding << 1)) - imageWidth, font.getHeight() + (Config.padding << 1));
        addWidget(scroller, false);
        scroller.updateScrollRange(1000L);
    }

    public final void onExit()
    {
        super.onExit();
        removeWidget(scroller);
        scroller = null;
    }

    public final void paintContent()
    {
        SkinProvider provider;
        Image image = (provider = skin).getIcon();
        int textY = baseline;
        int measuredWidth = image == null ? 0 : image.getWidth();
        int iconWidth;
        // The icon column only grows; all panels share the widest icon seen so far.
        if(measuredWidth > imageWidth)
            iconWidth = imageWidth = measuredWidth;
        else
            iconWidth = imageWidth;
        if(scroller != null)
            ((Scroller) (scroller)).wrapWidth = imageWidth;
        // The clip is saved, narrowed to the area right of the icon and below one font line for
        // the superclass content, then restored. Without the restore, the icon and title drawn
        // after it would be cut.
        if(focused || dirty)
        {
            int clipX = Display2.graphics.getClipX();
            int clipY = Display2.graphics.getClipY();
            int clipWidth = Display2.graphics.getClipWidth();
            int clipHeight = Display2.graphics.getClipHeight();
            int fontHeight = Resources.font.getHeight();
            Display2.graphics.clipRect(iconWidth, fontHeight, width - iconWidth, height - fontHeight);
            super.paintContent();
            Display2.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        if(frameCount > 0)
            frameListener.drawFrame(frameIndex, 0, 0, 0, Display2.graphics);
        if(image != null)
            Display2.graphics.drawImage(image, iconWidth >> 1, height >> 1, 3);
        if(focused)
        {
            int clipX = Display2.graphics.getClipX();
            int clipY = Display2.graphics.getClipY();
            int clipWidth = Display2.graphics.getClipWidth();
            int clipHeight = Display2.graphics.getClipHeight();
            Display2.graphics.clipRect(Config.padding + iconWidth, 0, width - iconWidth, height);
            // Anchor 20 is top plus left; the clip keeps a long focused title from spilling over
            // the icon column.
            focusScroller.draw(Display2.graphics, skin.getTitle(), Config.padding + iconWidth, textY, 20);
            Display2.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            focusScroller.finish();
        } else
        {
            plainScroller.draw(Display2.graphics, skin.getTitle(), Config.padding + iconWidth, textY, 20);
            plainScroller.finish();
        }
        // Mode 0 draws subtitle and key text, mode 1 draws a progress bar, and any other mode
        // draws neither.
        switch(mode)
        {
        case 0:
            String s;
            if((s = skin.getSubtitle()) != null)
            {
                int clipX = Display2.graphics.getClipX();
                int clipY = Display2.graphics.getClipY();
                int clipWidth = Display2.graphics.getClipWidth();
                int clipHeight = Display2.graphics.getClipHeight();
                // The clip's left edge skips the icon column only when an icon is present.
                Display2.graphics.clipRect(Config.padding + (image != null ? iconWidth : 0), (height - font.getHeight() - baseline) - 10, width - 20 - Config.padding - iconWidth, height);
                // While focused, this painter leaves the subtitle undrawn.
                if(!focused)
                    textScroller.draw(Display2.graphics, s, Config.padding + iconWidth, (height - font.getHeight() - baseline) - 10, 20);
                Display2.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            }
            String key;
            if((key = skin.getKey()) != null)
                TextPainter.drawText(Display2.graphics, key, contentX + width - Config.padding, 1, 24);
            break;

        case 1:
            ProgressSkin progress;
            // Requiring a positive maximum keeps the bar-width division below from dividing by
            // zero.
            if((progress = (ProgressSkin)skin).maxValue > 0)
            {
                int barX = Config.padding + iconWidth;
                int barY = (height >> 1) + Config.padding;
                Display2.graphics.setColor(0xe1e1e1);
                HudRenderer.drawBox(barX, barY, 64, 6, Display2.graphics);
                if(progress.value > 0)
                {
                    Display2.graphics.setColor(0xff7f00);
                    // The fill width scales the value to 64 pixels; for example, value 3 of
                    // maximum 12 gives 192 / 12 = 16 pixels.
                    HudRenderer.drawBox(barX, barY, (progress.value << 6) / progress.maxValue, 6, Display2.graphics);
                }
                Display2.graphics.setColor(0xc3c3c3);
                HudRenderer.drawRoundedBorder(barX, barY, 64, 6, Display2.graphics);
            }
            break;
        }
        Image hoverIcon;
        if((hoverIcon = skin.getHoverIcon()) != null)
            Display2.graphics.drawImage(hoverIcon, contentX + width - Config.padding, height - Config.padding, 40);
    }

    /**
     * Advances one frame once more than 100 ms have passed since the last advance and wraps at the
     * frame count, so a count of 4 cycles 0, 1, 2, 3, 0. Because `lastFrameTime` starts at 0, the
     * first call always advances.
     */
    public final void updateFrame()
    {
        super.updateFrame();
        if(frameCount > 0)
        {
            long now;
            if((now = System.currentTimeMillis()) - lastFrameTime > 100L)
            {
                lastFrameTime = now;
                if(++frameIndex >= frameCount)
                    frameIndex = 0;
            }
        }
    }

    /**
     * Sets the shared icon width to 0 until a panel is constructed or a wider icon is painted.
     */
    public static void clears()
    {
        imageWidth = 0;
    }

    /**
     * A static field, so every panel reads and widens the same icon column width.
     */
    private static int imageWidth;
    private Scroller scroller;
    private ImageStrip frameListener;
    private int frameCount;
    private int frameIndex;
    private long lastFrameTime;
    /**
     * Selects what `paintContent` draws below the title: 0 for text, 1 for the progress bar.
     */
    public byte mode;

    public static void cinitclone()
    {
    }

    /**
     * Registers id 1, the id `Static` dispatches to `InfoPanel`.
     */
    static 
    {
        Static.regClass(1);
        cinitclone();
    }
}
