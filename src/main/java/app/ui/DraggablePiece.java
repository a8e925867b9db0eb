/*
 * Ties an isometric tile to the Creature it carries. handleInput moves the tile in small steps,
 * and tryMove rejects positions that fall outside a fixed rectangle or inside another actor. An
 * accepted position is written back into the owner, with the tile origin kept 25 pixels right of
 * and 15 pixels below the owner's position. reset keeps the previous origin so that movement can
 * emit periodic trailing effects.
 */
package app.ui;

import javax.microedition.lcdui.Image;

public final class DraggablePiece extends IsoTile {

  private int lastX;
  private int lastY;
  public Creature owner;

  public DraggablePiece(Image image) {
    super((byte) 3, 160, 160, -60, -50, 120, 60, image);
  }

  /**
   * Re-derives the origin from the owner on every draw, so owner moves made elsewhere show up
   * here, then draws the owner standing and facing direction 1 over the tile.
   */
  public final void drawImage() {
    this.owner.moving = false;
    this.owner.facingDir = 1;
    this.originX = this.owner.posX + 25;
    this.originY = this.owner.posY + 15;
    super.drawImage();
    this.owner.render(false);
  }

  public final void reset() {
    this.anchorY = this.originY - 4;
    this.owner.updateState(false);
    // Effects appear only while the origin has changed since the last call, and only on every
    // sixth frame. Moving right gives direction -1, so the effect lands 31 pixels to the left,
    // behind the piece.
    if (this.lastX != this.originX || this.lastY != this.originY) {
      if (Screen.frameCount % 6 == 0) {
        byte direction = 1;
        if (this.originX > this.lastX) {
          direction = -1;
        }
        Store.spawnEffect((short) (this.originX + direction * 31), (short) (this.originY - 7),
                (byte) 1);
      }
    }

    this.lastX = this.originX;
    this.lastY = this.originY;
  }

  /**
   * Returns true and commits the move only when no other actor contains the new origin; every
   * DraggablePiece is skipped in that check. The owner position is the origin minus the same 25/15
   * offset used in drawImage.
   */
  private boolean tryMove(int deltaX, int deltaY) {
    int nextX = MathUtil.clamp(this.owner.posX + 25 + deltaX, 70, 890);
    int nextY = MathUtil.clamp(this.owner.posY + 15 + deltaY, 140, 320);

    int x = nextX;
    int y = nextY;
    DraggablePiece self = this;
    int index = Background.actors.size();

    boolean blocked;
    label42:
    {
      while (true) {
        if (--index >= 0) {
          IsoTile actor = (IsoTile) Background.actors.elementAt(index);
          if (actor == self || actor instanceof DraggablePiece || !actor.contains(x, y)) {
            continue;
          }

          blocked = true;
          break label42;
        }

        blocked = false;
        break;
      }
    }

    if (!blocked) {
      this.originX = nextX;
      this.originY = nextY;
      this.owner.posX = this.originX - 25;
      this.owner.posY = this.originY - 15;
      return true;
    } else {
      return false;
    }
  }

  public final void handleInput() {
    // Each pressed key tries the straight 4-pixel step first, then two diagonal steps, so the
    // piece slides along an obstacle instead of stopping. For example, a blocked up move tries
    // (-4,-2) and then (4,-2). Several keys can each move the piece in one call.
    if (MainMenu.dirPressed[MainMenu.keyUp] && !this.tryMove(0, -4) && !this.tryMove(-4, -2)) {
      this.tryMove(4, -2);
    }

    if (MainMenu.dirPressed[MainMenu.keyDown] && !this.tryMove(0, 4) && !this.tryMove(-4, 2)) {
      this.tryMove(4, 2);
    }

    if (MainMenu.dirPressed[MainMenu.keyLeft] && !this.tryMove(-4, 0) && !this.tryMove(-4, -2)) {
      this.tryMove(-4, 2);
    }

    if (MainMenu.dirPressed[MainMenu.keyRight] && !this.tryMove(4, 0) && !this.tryMove(4, -2)) {
      this.tryMove(4, 2);
    }

  }
}
