/*
 * Four-way menu element that shows an image or a boxed label and slides from a start offset to a
 * target offset. resetPositions loads offsets for all four sprites from the near or far table and
 * starts the slide. Each draw then moves halfway toward the target, bobs when highlighted, and
 * paints relative to the given origin.
 */
package game;

import javax.microedition.lcdui.Image;

public final class ItemSprite
{
  /**
   * Rows are up, right, down and left. Columns are start x, start y, target x and target y, and
   * the far table starts and ends farther out than the near one.
   */
  private static byte nearOffsets[][];
  private static byte farOffsets[][];
  private Image image;
  public Command2 item;
  private String label;
  private byte mode;
  private int startX;
  private int startY;
  private int targetX;
  private int targetY;
  private int posX;
  private int posY;
  public byte moveState;
  public boolean highlighted;
  public boolean visible;

  static
  {
    // Registers the class with Static under id 24 before the offset tables are filled.
    Static.regClass(24);
    cinitclone();
  }

  public ItemSprite()
  {
    highlighted = false;
    visible = true;
  }

  public final void setItem(Command2 m)
  {
    mode = 1;
    visible = true;
    item = m;
    label = m.label;
  }

  public final void setImage(Image img, Command2 m)
  {
    mode = 0;
    visible = true;
    image = img;
    item = m;
  }

  /**
   * The array needs at least four sprites. Mode 0 uses the far table and mode 2 the near one; any
   * other mode keeps the current offsets but still restarts each slide from its start.
   */
  public static void resetPositions(ItemSprite sprites[], int mode)
  {
    if(mode == 0)
    {
      for(int i = 0; i < 4; i++)
      {
        sprites[i].startX = farOffsets[i][0];
        sprites[i].startY = farOffsets[i][1];
        sprites[i].targetX = farOffsets[i][2];
        sprites[i].targetY = farOffsets[i][3];
      }

    } else
    if(mode == 2)
    {
      for(int j = 0; j < 4; j++)
      {
        sprites[j].startX = nearOffsets[j][0];
        sprites[j].startY = nearOffsets[j][1];
        sprites[j].targetX = nearOffsets[j][2];
        sprites[j].targetY = nearOffsets[j][3];
      }

    }
    for(int k = 0; k < 4; k++)
    {
      sprites[k].posX = sprites[k].startX;
      sprites[k].posY = sprites[k].startY;
      sprites[k].moveState = 1;
    }

  }

  public final void draw(int x, int y)
  {
    if(moveState == 1)
    {
      // Halving uses an arithmetic shift, so -15 toward -35 goes -25, -30, -33, -34, -35. A
      // positive gap truncates instead: 15 toward 45 goes 30, 37, 41, 43, 44 and stops there, once
      // the step rounds to 0.
      int dx = targetX - posX >> 1;
      int dy = targetY - posY >> 1;
      posX += dx;
      posY += dy;
      if(dx == 0 && dy == 0)
        moveState = 0;
    }
    int screenX = posX + x;
    int screenY = posY + y;
    int hopOffset = 0;
    if(highlighted)
    {
      // The bob cycles through 0, 1, 2, 3, 2, 1 pixels over six frames.
      int tick = Display2.frame % 6;
      hopOffset = tick >= 3 ? 6 - tick : tick;
    }
    Display2.graphics.translate(screenX, screenY);
    if(mode == 0)
    {
      Display2.graphics.drawImage(image, 0, hopOffset, 3);
    } else
    {
      int boxWidth = Fonts.font.stringWidth(label) + 18;
      SpeechBubble.drawBox(0xffffff, posX - (boxWidth >> 1), (posY - 2 - 10) + hopOffset, boxWidth, 18);
      Font font = highlighted ? Fonts.highlightFont : Fonts.font;
      font.drawString(Display2.graphics, label, posX, posY - 10 + hopOffset, 0x11);
    }
    Display2.graphics.translate(-screenX, -screenY);
  }

  /**
   * Fills both offset tables. clears drops them, so this must run again before resetPositions is
   * called.
   */
  public static void cinitclone()
  {
    nearOffsets = (new byte[][] {
      {
        0, -5, 0, -20
      }, {
        5, 0, 25, 0
      }, {
        0, 5, 0, 20
      }, {
        -5, 0, -25, 0
      }
    });
    farOffsets = (new byte[][] {
      {
        0, -15, 0, -35
      }, {
        15, 0, 45, 0
      }, {
        0, 15, 0, 35
      }, {
        -15, 0, -45, 0
      }
    });
  }

  public static void clears()
  {
    nearOffsets = null;
    farOffsets = null;
  }
}
