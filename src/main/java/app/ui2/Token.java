/*
 * Menu token that shows either an image (setImage) or a MenuCommand label in a framed box
 * (setData). resetPositions places four tokens at start offsets from a formation table and sets
 * them moving; each moveAndDraw call then eases a token half the remaining way to its target and
 * bobs it while highlighted. The formation tables are static, filled by initStatics and cleared by
 * clearStatics.
 */
package app.ui2;

import javax.microedition.lcdui.Image;

public final class Token {
    /**
     * Rows are {startX, startY, targetX, targetY} for the tokens above, right of, below and left
     * of centre; formationB spreads wider than formationA.
     */
    private static byte[][] formationA;
    private static byte[][] formationB;
    private Image image;
    public MenuCommand data;
    private int posX;
    private int posY;
    private int startX;
    private int startY;
    private int targetX;
    private int targetY;
    private String label;
    private byte mode;
    public byte moving;
    public boolean highlighted = false;
    public boolean visible = true;

    static {
        Static.regClass(24);
        initStatics();
    }

    public final void setData(MenuCommand data) {
        mode = 1;
        visible = true;
        this.data = data;
        label = data.label;
    }

    public final void setImage(Image image, MenuCommand data) {
        mode = 0;
        visible = true;
        this.image = image;
        this.data = data;
    }

    /**
     * Needs at least four tokens. Mode 0 uses formationB and mode 2 uses formationA; any other
     * mode keeps each token's previous start and target but still resets position and motion.
     */
    public static void resetPositions(Token[] tokens, int mode) {
        if (mode == 0) {
            for (int i = 0; i < 4; i++) {
                tokens[i].startX = formationB[i][0];
                tokens[i].startY = formationB[i][1];
                tokens[i].targetX = formationB[i][2];
                tokens[i].targetY = formationB[i][3];
            }
        } else if (mode == 2) {
            for (int i = 0; i < 4; i++) {
                tokens[i].startX = formationA[i][0];
                tokens[i].startY = formationA[i][1];
                tokens[i].targetX = formationA[i][2];
                tokens[i].targetY = formationA[i][3];
            }
        }
        for (int i = 0; i < 4; i++) {
            tokens[i].posX = tokens[i].startX;
            tokens[i].posY = tokens[i].startY;
            tokens[i].moving = 1;
        }
    }

    public final void moveAndDraw(int offsetX, int offsetY) {
        if (moving == 1) {
            // Halving with >> stops the motion once both steps are 0: from 0 toward 20, posX goes
            // 10, 15, 17, 18, 19.
            int dx = targetX - posX >> 1;
            int dy = targetY - posY >> 1;
            posX += dx;
            posY += dy;
            if (dx == 0 && dy == 0) {
                moving = 0;
            }
        }
        int drawX = posX + offsetX;
        int drawY = posY + offsetY;
        int offset = 0;
        if (highlighted) {
            int phase;
            // The bob offset cycles 0, 1, 2, 3, 2, 1 over six frames.
            offset = (phase = Screen.frameCounter % 6) < 3 ? phase : 6 - phase;
        }
        Screen.graphics.translate(drawX, drawY);
        if (mode == 0) {
            Screen.graphics.drawImage(image, 0, offset, 3);
        } else {
            int w = Assets.smallFont.textWidth(label) + 18;
            SpeechBubble.drawBox(16777215, posX - (w >> 1), posY - 2 - 10 + offset, w, 18);
            TextRenderer font;
            (font = highlighted ? Assets.boldFont : Assets.smallFont).drawString(Screen.graphics, label, posX, posY - 10 + offset, 17);
        }
        Screen.graphics.translate(-drawX, -drawY);
    }

    public static void initStatics() {
        formationA = new byte[][]{{0, -5, 0, -20}, {5, 0, 25, 0}, {0, 5, 0, 20}, {-5, 0, -25, 0}};
        formationB = new byte[][]{{0, -15, 0, -35}, {15, 0, 45, 0}, {0, 15, 0, 35}, {-15, 0, -45, 0}};
    }

    public static void clearStatics() {
        formationA = null;
        formationB = null;
    }
}
