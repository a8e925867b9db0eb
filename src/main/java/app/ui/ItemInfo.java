/*
 * Holds list-entry data: a title, a large icon on screens wider than 128 pixels, and a subtitle
 * built lazily from kind.
 */
package app.ui;

import javax.microedition.lcdui.Image;

public final class ItemInfo implements SkinProvider {

  public byte status;

  public String title;

  public String code;

  public String content;

  public byte kind;

  private String subtitle;

  public ItemInfo(byte p_kind)
  {
    status = -1;
    kind = p_kind;
  }

  public final Image getIcon() {
    if (Display2.screenWidth <= 128)
      return null;
    else
      return Icons.largeIcon;
  }

  public final Image getHoverIcon() {
    return null;
  }

  public final String getTitle() {
    return title;
  }

  /**
   * The subtitle is built once and cached. Kind 0 joins two texts with code, the app's ProviderId
   * property and content. Kinds 1 and 2 use fixed texts. Any other kind leaves it null, so it is
   * rebuilt on each call.
   */
  public final String getSubtitle() {
    if (subtitle == null)
      switch(kind)
      {
      case 0:
        subtitle = Texts.get(187) + code + Display2.game.midlet.getAppProperty("ProviderId") + Texts.get(188) + content;
        break;

      case 1:
        subtitle = Texts.get(252);
        break;

      case 2:
        subtitle = Texts.get(253);
        break;

      default:
        break;
      }
    return subtitle;
  }

  public final String getKey() {
    return null;
  }

  public final String getTooltip() {
    return null;
  }

}
