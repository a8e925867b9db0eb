/*
 * Shows four sprites in a cross around a centre point, each displaying either an image or a
 * labelled bubble. arrange chooses start and target offsets from one of two tables and restarts
 * the motion. draw then eases each sprite halfway toward its target every frame and bobs it while
 * highlighted. initStatics, run from the static initializer, builds the tables, and clearStatics
 * drops them.
 */
package app.ui;

import javax.microedition.lcdui.Image;

public final class PieceSprite {

  /**
   * Rows are up, right, down and left; each holds start x, start y, target x and target y relative
   * to the centre.
   */
  private static byte[][] offsetsSmall;
  private static byte[][] offsetsLarge;
  private Image image;
  public Command2 card;
  private int posX;
  private int posY;
  private int homeX;
  private int homeY;
  private int destX;
  private int destY;
  private String name;
  private byte mode;
  public byte moving;
  public boolean highlighted =  false;
  public boolean visible =  true;

  static {
    Static.regClass(24);
    initStatics();
  }

  public final void setCard(Command2 command) {
    this.mode = 1;
    this.visible = true;
    this.card = command;
    this.name = command.label;
  }

  public final void setImage(Image image, Command2 command) {
    this.mode = 0;
    this.visible = true;
    this.image = image;
    this.card = command;
  }

  /**
   * A count of 0 selects the wide table and 2 the narrow one. Any other count keeps the earlier
   * offsets but still resets all four pieces, so the array needs at least four entries.
   */
  public static void arrange(PieceSprite[] pieces, int count) {
    int i;
    if (count == 0) {
      for (i = 0; i < 4; ++i) {
        pieces[i].homeX = offsetsLarge[i][0];
        pieces[i].homeY = offsetsLarge[i][1];

        pieces[i].destX = offsetsLarge[i][2];
        pieces[i].destY = offsetsLarge[i][3];
      }
    } else if (count == 2) {
      for (i = 0; i < 4; ++i) {
        pieces[i].homeX = offsetsSmall[i][0];
        pieces[i].homeY = offsetsSmall[i][1];

        pieces[i].destX = offsetsSmall[i][2];
        pieces[i].destY = offsetsSmall[i][3];
      }
    }

    for (i = 0; i < 4; ++i) {
      pieces[i].posX = pieces[i].homeX;
      pieces[i].posY = pieces[i].homeY;
      pieces[i].moving = 1;
    }
  }

  public final void draw(int cx, int cy) {
    if (this.moving == 1) {
      // Uses arithmetic halving: a target of -20 reached from 0 goes -10, -15, -18, -19, -20.
      // Motion stops on the frame where both steps are 0.
      int deltaX = (this.destX - this.posX) >> 1;
      int deltaY = (this.destY - this.posY) >> 1;

      this.posX += deltaX;
      this.posY += deltaY;
      if (deltaX == 0 && deltaY == 0) {
        this.moving = 0;
      }
    }

    int renderX = this.posX + cx;
    int renderY = this.posY + cy;
    int yOffset = 0;
    if (this.highlighted) {
      // Bob offsets cycle 0, 1, 2, 3, 2, 1 over six frames.
      int pulsePhase = Screen.frameCount % 6;
      yOffset = pulsePhase < 3 ? pulsePhase : 6 - pulsePhase;
    }

    Screen.graphics.translate(renderX, renderY);
    if (this.mode == 0) {
      // Anchor 3 centres the image on the translated point, moved down by the bob offset.
      Screen.graphics.drawImage(this.image, 0, yOffset, 3);
    } else {
      int labelWidth = Resources.regularFont.textWidth(this.name) + 18;
      TextBubble.drawBubbleBox(16777215, this.posX - (labelWidth >> 1),
              this.posY - 2 - 10 + yOffset, labelWidth, 18);
      Font labelFont;
      if (this.highlighted) {
        labelFont = Resources.highlightFont;
      } else {
        labelFont = Resources.regularFont;
      }

      labelFont.drawString(Screen.graphics, this.name, this.posX, this.posY - 10 + yOffset, 17);
    }

    Screen.graphics.translate(-renderX, -renderY);
  }

  public static void initStatics() {
    offsetsSmall = new byte[][]{{0, -5, 0, -20}, {5, 0, 25, 0}, {0, 5, 0, 20}, {-5, 0, -25, 0}};
    offsetsLarge = new byte[][]{{0, -15, 0, -35}, {15, 0, 45, 0}, {0, 15, 0, 35}, {-15, 0, -45, 0}};
  }

  public static void clearStatics() {
    offsetsSmall = null;
    offsetsLarge = null;
  }
}
