/*
 * Builds a full-width message popup anchored above the soft key bar and sized to its wrapped text.
 * Mode 1 closes automatically and paints a flat dialog-coloured fill. Mode 2 reserves room for a
 * busy icon, which tick animates and update draws beside the text.
 */
package b;

import javax.microedition.lcdui.Graphics;

public final class MessageDialog extends Dialog {

    private String[] lines;
    private int iconSpace, iconWidth;
    private byte frame = 0;
    public int mode = 0;
    private int textTop;

    /**
     * Any missing command defaults to defaultCommand. Height is the wrapped lines plus padding on
     * both sides, at least 60 px, and the dialog sits pad px above the soft key bar.
     */
    public MessageDialog(String text, SoftCommand hotCmd, SoftCommand leftCmd, SoftCommand rightCmd, int mode) {
        pad = Theme.padding;

        this.leftCommand = (leftCmd == null) ? defaultCommand : leftCmd;
        this.rightCommand = (rightCmd == null) ? defaultCommand : rightCmd;
        this.centerCommand = (hotCmd == null) ? defaultCommand : hotCmd;

        this.mode = mode;
        if (mode == 2) {
            iconSpace = DialogAssets.busyIcon.frameCount >> 2;
            iconWidth = DialogAssets.busyIcon.frameSize;
        } else if (mode == 1) {
            autoClose = true;
        }

        width = MainCanvas.screenWidth - (pad << 1);
        bounds.width = width - (pad << 1);

        lines = DialogAssets.font.wrapText(text, width - ((mode == 2) ? pad + innerPad + iconSpace : 2 * (pad + innerPad)));

        height = DialogAssets.font.lineHeight() * lines.length + ((pad + innerPad) << 1);
        if (height < 60) {
            height = 60;
        }

        int margin1 = pad;
        int margin2 = Theme.softKeyBarHeight;
        int y = MainCanvas.screenHeight - margin2 - height - margin1;
        setBounds(pad, y, width, height);
        // Offset that vertically centres the text block, measured from inside the padding.
        textTop = (height >> 1) - (lines.length * DialogAssets.font.lineHeight() / 2) - pad - innerPad;
    }

    public final void paint() {
        if (mode == 1) {
            MainCanvas.graphics.setColor(Theme.dialogColor);
            MainCanvas.graphics.fillRect(2, 2, width - 4, height - 4);
        } else {
            super.paint();
        }
    }

    public final void update() {
        super.update();

        if (mode == 2) {
            DialogAssets.busyIcon.paintFrame(MainCanvas.graphics, frame, pad, (height >> 1) - (iconWidth >> 1) - pad, 0, 0);
        }

        // text
        int y = textTop;
        // In mode 2 the text centre shifts right by half of pad plus iconSpace, which keeps the
        // text clear of the icon.
        int x0 = width + ((mode == 2) ? pad + iconSpace : 0);
        x0 >>= 1;
        x0 -= (pad << 1);
        for (int i = 0; i < lines.length; i++) {
            DialogAssets.font.drawString(MainCanvas.graphics, lines[i], x0, y, Graphics.TOP | Graphics.HCENTER);
            y += DialogAssets.font.lineHeight();
        }
    }

    public final void tick() {
        super.tick();

        // The icon advances every second frame and wraps back to 0 at busyIcon.frames.
        if (mode == 2
                && MainCanvas.frameCounter % 2 == 0) {
            frame++;
            if (frame == DialogAssets.busyIcon.frames) {
                frame = 0;
            }
        }
    }
}
