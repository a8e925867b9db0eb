/*
 * Sprite that rides on an Avatar at an offset of (25, 15), moves it with the held direction keys
 * while avoiding other actors, and kicks up effects as it travels. handleInput moves both the
 * piece and the unit through tryMove. update spawns the effects and records the last position, and
 * drawImage re-syncs from the unit before drawing.
 */
package game;

import javax.microedition.lcdui.Image;

public final class DragPiece extends Sprite
{
  private int lastX;
  private int lastY;
  public Avatar unit;

  public DragPiece(Image image)
  {
    super((byte)3, 160, 160, -60, -50, 120, 60, image);
  }

  public final void drawImage()
  {
    unit.moving = false;
    unit.facing = 1;
    // Position is taken from the unit on every draw, so the unit's coordinates are what count. The
    // unit is then drawn after the sprite, on top of it.
    x = unit.x + 25;
    y = unit.y + 15;
    super.drawImage();
    unit.draw(false);
  }

  public final void update()
  {
    centerY = y - 4;
    unit.updateState(false);
    // On every sixth frame in which the position changed, an effect spawns 31 px behind horizontal
    // travel. Moving right from x 100 spawns at 69, and purely vertical motion uses +31.
    if((lastX != x || lastY != y) && Display2.frame % 6 == 0)
    {
      int dir = x > lastX ? -1 : 1;
      EffectSpawner.spawn((short)(x + dir * 31), (short)(y - 7), (byte)1);
    }
    lastX = x;
    lastY = y;
  }

  private boolean tryMove(int dx, int dy)
  {
    // The target point is clamped to x 70..890 and y 140..320 before the collision test, so the
    // piece cannot leave that area.
    int newX = MathUtil.clamp(unit.x + 25 + dx, 70, 890);
    int newY = MathUtil.clamp(unit.y + 15 + dy, 140, 320);
    // blocked if any other object, except another drag piece, covers the new point
    boolean blocked = false;
    int i = SceneManager.actors.size();
    while(--i >= 0)
    {
      Sprite other = (Sprite)SceneManager.actors.elementAt(i);
      if(other != this && !(other instanceof DragPiece) && other.contains(newX, newY))
      {
        blocked = true;
        break;
      }
    }
    if(!blocked)
    {
      x = newX;
      y = newY;
      unit.x = x - 25;
      unit.y = y - 15;
      return true;
    }
    return false;
  }

  public final void handleInput()
  {
    // Each key tries a straight 4-pixel step first and then two diagonal slides, so a blocked
    // piece edges around obstacles. Every key is checked on its own, so two held keys move
    // diagonally.
    if(MainMenu.keysHeld[MainMenu.upKey] && !tryMove(0, -4))
      if(!tryMove(-4, -2))
        tryMove(4, -2);
    if(MainMenu.keysHeld[MainMenu.downKey] && !tryMove(0, 4))
      if(!tryMove(-4, 2))
        tryMove(4, 2);
    if(MainMenu.keysHeld[MainMenu.leftKey] && !tryMove(-4, 0))
      if(!tryMove(-4, -2))
        tryMove(-4, 2);
    if(MainMenu.keysHeld[MainMenu.rightKey] && !tryMove(4, 0))
      if(!tryMove(4, -2))
        tryMove(4, 2);
  }
}
