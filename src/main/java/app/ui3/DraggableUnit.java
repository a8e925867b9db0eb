/*
 * Lets the player walk an Avatar with the direction keys. The sprite's left/top is always the
 * avatar's position plus (25, 15); drawImage and tryMove keep that offset, so either position can
 * be read from the other. handleInput moves through tryMove, and onTick advances the avatar and
 * drops an effect while the sprite is moving.
 */
package app.ui3;

import javax.microedition.lcdui.Image;

public final class DraggableUnit extends Sprite {
    public Avatar unit;
    private int lastX;
    private int lastY;

    public DraggableUnit(Image avatarImage) {
        super((byte) 3,
            160,
            160,
            -60, -50, 120, 60,
            avatarImage);
    }

    @Override
    public final void drawImage() {
        this.unit.moving = false;
        this.unit.direction = 1;
        this.left = this.unit.left + 25;
        this.top = this.unit.top + 15;
        super.drawImage();
        this.unit.paint(false);
    }

    @Override
    public final void onTick() {
        this.centerY = this.top - 4;
        this.unit.updateLogic(false);

        if ((this.lastX != this.left || this.lastY != this.top)
                && GameCanvas.frameCounter % 6 == 0) {
            // The effect appears 31 px behind the direction of travel: moving right gives dir -1,
            // so it spawns on the left, while leftward or purely vertical moves spawn it on the
            // right. The frameCounter % 6 test allows one effect per six ticks.
            int dir = this.left > this.lastX ? -1 : 1;
            app.ui3.Effects.spawn(
                (short)(this.left + dir * 31),
                (short)(this.top - 7),
                (byte) 1
            );
        }

        // Stored after the comparison, so the next tick compares against this tick's position.
        this.lastX = this.left;
        this.lastY = this.top;
    }

    // tryMove: moves the unit if no obstacle is blocking the new position
    private boolean tryMove(int dx, int dy) {
        int unitX = this.unit.left + 25 + dx;
        int unitY = this.unit.top + 15 + dy;
        // Clamping comes before the collision test, so at an edge a move can succeed without
        // changing position, and the fallback moves are then not tried.
        unitX = MathUtil.clamp(unitX, 70, 890);
        unitY = MathUtil.clamp(unitY, 140, 320);

        // Check for collisions with other sprites
        boolean blocked = false;
        int i = WorldScene.actors.size();
        while (--i >= 0) {
            Sprite sprite = (Sprite) WorldScene.actors.elementAt(i);
            // Only the target point is tested, and other DraggableUnits never block.
            if (sprite != this
                && !(sprite instanceof DraggableUnit)
                && sprite.contains(unitX, unitY)) {
                blocked = true;
                break;
            }
        }
        if (!blocked) {
            this.left = unitX;
            this.top = unitY;
            this.unit.left = this.left - 25;
            this.unit.top = this.top - 15;
            return true;
        }
        return false;
    }

    @Override
    public final void handleInput() {
        // Each held key tries a straight 4 px step, then two diagonal slides of 4 and 2 px, so the
        // unit can slip around a corner. Keys are checked separately, so two held keys can move it
        // twice in one call.
        if (MenuController.keyStates[MenuController.upKey]) {
            if (!this.tryMove(0, -4)) {
                if (!this.tryMove(-4, -2)) {
                    this.tryMove(4, -2);
                }
            }
        }
        if (MenuController.keyStates[MenuController.downKey]) {
            if (!this.tryMove(0, 4)) {
                if (!this.tryMove(-4, 2)) {
                    this.tryMove(4, 2);
                }
            }
        }
        if (MenuController.keyStates[MenuController.leftKey]) {
            if (!this.tryMove(-4, 0)) {
                if (!this.tryMove(-4, -2)) {
                    this.tryMove(-4, 2);
                }
            }
        }
        if (MenuController.keyStates[MenuController.rightKey]) {
            if (!this.tryMove(4, 0)) {
                if (!this.tryMove(4, -2)) {
                    this.tryMove(4, 2);
                }
            }
        }
    }
}
