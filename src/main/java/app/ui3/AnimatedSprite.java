/*
 * Draws menu entries as an image or a boxed text label that ease into place. applyLayout copies
 * one of two static offset tables into four sprites, each row read as base x, base y, target x,
 * target y, and puts each sprite at its base. Every later draw moves a sprite half the remaining
 * gap toward its target until both steps come out zero. A selected sprite bobs up and down.
 */
package app.ui3;

import javax.microedition.lcdui.Image;

public final class AnimatedSprite {
    private int x;
    private int y;
    private int baseX;
    private int baseY;
    private int targetX;
    private int targetY;
    public boolean visible = true;
    private byte mode;
    public app.ui3.Command2 item;
    private Image image;
    private String label;
    /**
     * 1 while easing toward the target and 0 once a draw computes no step in either axis;
     * applyLayout sets it to 1.
     */
    public byte moveState;
    public boolean selected = false;

    public final void setItem(app.ui3.Command2 cmd) {
        this.mode = 1;
        this.visible = true;
        this.item = cmd;
        this.label = cmd.label;
    }

    public final void setImageItem(Image img, app.ui3.Command2 cmd) {
        this.mode = 0;
        this.visible = true;
        this.image = img;
        this.item = cmd;
    }

    // cmVar == 0 → use farLayout; cmVar == 2 → use nearLayout
    private static byte[][] nearLayout;
    private static byte[][] farLayout;

    /**
     * Needs at least four sprites and, for cmVar 0 or 2, tables rebuilt by cinitclone since the
     * last clears. Any other cmVar keeps each sprite's old base and target but still snaps it to
     * base and restarts the easing.
     */
    public static void applyLayout(AnimatedSprite[] sprites, int cmVar) {
        if (cmVar == 0) {
            for (int i = 0; i < 4; i++) {
                sprites[i].baseX = farLayout[i][0];
                sprites[i].baseY = farLayout[i][1];
                sprites[i].targetX = farLayout[i][2];
                sprites[i].targetY = farLayout[i][3];
            }
        } else if (cmVar == 2) {
            for (int i = 0; i < 4; i++) {
                sprites[i].baseX = nearLayout[i][0];
                sprites[i].baseY = nearLayout[i][1];
                sprites[i].targetX = nearLayout[i][2];
                sprites[i].targetY = nearLayout[i][3];
            }
        }
        for (int i = 0; i < 4; i++) {
            sprites[i].x = sprites[i].baseX;
            sprites[i].y = sprites[i].baseY;
            sprites[i].moveState = 1;
        }
    }

    public final void draw(int offsetX, int offsetY) {
        if (this.moveState == 1) {
            // The shift halves the gap rounding down: from 0 toward -20 the steps are -10, -5, -3,
            // -1, -1 and land on -20, while from 0 toward 25 they are 12, 6, 3, 2, 1 and stop at
            // 24, because a gap of 1 halves to 0.
            int dx = this.targetX - this.x >> 1;
            int dy = this.targetY - this.y >> 1;
            this.x += dx;
            this.y += dy;
            if (dx == 0 && dy == 0) {
                this.moveState = 0;
            }
        }
        int drawX = offsetX + this.x;
        int drawY = offsetY + this.y;
        int floatOffset = 0;
        if (this.selected) {
            // triangle-wave oscillation over GameCanvas.frameCounter % 6
            int mod = GameCanvas.frameCounter % 6;
            // mod 0 to 5 gives offsets 0, 1, 2, 3, 2, 1.
            floatOffset = mod < 3 ? mod : 6 - mod;
        }
        GameCanvas.graphics.translate(drawX, drawY);
        if (this.mode == 0) {
            // Anchor 3 centers the image on the translated origin both ways.
            GameCanvas.graphics.drawImage(this.image, 0, floatOffset, 3);
        } else {
            // Box is 18 px wider than the text and 18 px high, and its top sits 2 px above the
            // text's top.
            int width = Assets.normalFont.textWidth(this.label) + 18;
            SpeechBubble.drawBox(0xFFFFFF, this.x - (width >> 1), this.y - 2 - 10 + floatOffset, width, 18);
            Font font = this.selected ? Assets.selectedFont : Assets.normalFont;
            font.drawText(GameCanvas.graphics, this.label, this.x, this.y - 10 + floatOffset, 17);
        }
        GameCanvas.graphics.translate(-drawX, -drawY);
    }

    public static void cinitclone() {
        nearLayout = new byte[][]{{  0, -5,  0, -20}, {  5,  0,  25,  0}, {  0,  5,  0,  20}, { -5,  0, -25,  0}};
        farLayout = new byte[][]{{  0,-15,  0, -35}, { 15,  0,  45,  0}, {  0, 15,  0,  35}, {-15,  0, -45,  0}};
    }

    public static void clears() {
        nearLayout = null;
        farLayout = null;
    }

    static {
        app.ui3.Static.regClass(24);
        cinitclone();
    }
}
