/*
 * Map cell that carries a Player body and moves it about the farm map by keys. Cell x/y and body
 * posX/posY stay 25 and 15 pixels apart: tryMoveTo writes both, and drawImage re-derives x/y from
 * the body before drawing the cell, then the body.
 */
package app.ui2;

import javax.microedition.lcdui.Image;

public final class DraggablePiece extends MapCell {
    private int lastX;
    private int lastY;
    public Player body;

    public DraggablePiece(Image image) {
        super((byte) 3, 160, 160, -60, -50, 120, 60, image);
    }

    public final void drawImage() {
        body.moving = false;
        byte direction = 1;
        body.facing = direction;
        x = body.posX + 25;
        y = body.posY + 15;
        super.drawImage();
        body.draw(false);
    }

    public final void update() {
        centerY = y - 4;
        body.think(false);
        // Every sixth frame after a move, an effect spawns 31 px on the side opposite horizontal
        // travel: x above lastX gives i = -1, placing it to the left.
        if ((lastX != x || lastY != y) && Screen.frameCounter % 6 == 0) {
            int i = x > lastX ? -1 : 1;
            Chat.spawnEffect((short) (x + i * 31), (short) (y - 7), (byte) 1);
        }
        lastX = x;
        lastY = y;
    }

    /**
     * Clamps to x 70..890 and y 140..320, and refuses the step if any sprite other than a
     * DraggablePiece contains the point; returns whether it moved.
     */
    private boolean tryMoveTo(int dx, int dy) {
        int newX = MoneyFormat.clamp(body.posX + 25 + dx, 70, 890);
        int newY = MoneyFormat.clamp(body.posY + 15 + dy, 140, 320);
        int ny = newY;
        int nx = newX;
        DraggablePiece self = this;
        int i = FarmWorld.sprites.size();
        boolean blocked = false;
        MapCell other;
        while (--i >= 0) {
            if ((other = (MapCell) FarmWorld.sprites.elementAt(i)) != self && !(other instanceof DraggablePiece) && other.contains(nx, ny)) {
                blocked = true;
                break;
            }
        }
        if (!blocked) {
            x = newX;
            y = newY;
            body.posX = x - 25;
            body.posY = y - 15;
            return true;
        }
        return false;
    }

    /**
     * Each held key tries a 4-pixel straight step, then two diagonal ones, so the piece slides
     * along obstacles.
     */
    public final void moveByKeys() {
        if (MenuController.keyHeld[MenuController.dirUp]) {
            if (!tryMoveTo(0, -4)) {
                if (!tryMoveTo(-4, -2)) {
                    tryMoveTo(4, -2);
                }
            }
        }
        if (MenuController.keyHeld[MenuController.dirDown]) {
            if (!tryMoveTo(0, 4)) {
                if (!tryMoveTo(-4, 2)) {
                    tryMoveTo(4, 2);
                }
            }
        }
        if (MenuController.keyHeld[MenuController.dirLeft]) {
            if (!tryMoveTo(-4, 0)) {
                if (!tryMoveTo(-4, -2)) {
                    tryMoveTo(-4, 2);
                }
            }
        }
        if (MenuController.keyHeld[MenuController.dirRight]) {
            if (!tryMoveTo(4, 0)) {
                if (!tryMoveTo(4, -2)) {
                    tryMoveTo(4, 2);
                }
            }
        }
    }
}
