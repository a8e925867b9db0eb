/*
 * A scrolling chat log for MainScreen. setMessages trims the history, measures its height and
 * scrolls to the end. paint draws each message as a sender line followed by its wrapped text
 * lines.
 */
package game;

import java.util.Vector;

public final class MessageList extends LabelList
{
  private final MainScreen owner;

  public MessageList(MainScreen owner)
  {
    this.owner = owner;
  }

  public final void setMessages(Vector newMessages)
  {
    if (newMessages == null)
    {
      return;
    }
    this.itemRenderer = Fonts.font;
    // Once the count passes the owner's margin, the oldest margin/3 entries are removed from the
    // passed Vector itself. With margin 10 and 11 messages, 3 are removed and 8 remain.
    if (newMessages.size() > MainScreen.getTextSize(this.owner))
    {
      int j = MainScreen.getTextSize(this.owner) / 3;
      for (int k = 0; k < j; k++)
      {
        newMessages.removeElementAt(0);
      }
    }
    this.messages = newMessages;
    int i = this.messages.size();
    this.contentSize.height = 0;
    int j = i;
    while (--j >= 0)
    {
      // Each message needs one mainFont line for the sender plus one smallFont line per text line,
      // with itemGap added between messages but not after the last.
      this.contentSize.height += Resources.mainFont.getHeight();
      this.contentSize.height += ((Strings)this.messages.elementAt(j)).lines.length * Fonts.smallFont.getHeight();
      if (j < i - 1)
      {
        this.contentSize.height += this.itemGap;
      }
    }
    if (this.autoScroll)
    {
      scrollToEnd();
    }
    // Negative when the content is shorter than the list, as happens with a few short messages.
    this.scrollLimit = (this.contentSize.height - this.height);
  }

  public final void paint()
  {
    Display2.graphics.translate(-this.scrollX, -this.scrollY);
    int i = this.messages.size();
    int n = 0;
    int i1 = 0;
    for (int j = 0; j < i; j++)
    {
      i1 += ((Strings)this.messages.elementAt(j)).lines.length;
    }
    // When the total text lines reach about a screenful (screen height over nameFont height plus
    // gap, minus 2), drawing starts 4 px above the top.
    if (i1 >= Display2.height / (Fonts.nameFont.getHeight() + this.itemGap) - 2)
    {
      n = -4;
    }
    for (int j = 0; j < i; j++)
    {
      Strings message = (Strings)this.messages.elementAt(j);
      boolean own;
      // The local player's own messages get the highlight font for the sender name.
      if (own = Session.player.name.equals(message.sender))
      {
        Fonts.highlightFont.drawString(Display2.graphics, message.sender + ": ", 0, n, 20);
      }
      else
      {
        Fonts.nameFont.drawString(Display2.graphics, message.sender + ": ", 0, n, 20);
      }
      n += Fonts.smallFont.getHeight();
      Font textFont = Fonts.smallFont;
      for (int k = 0; k < message.lines.length; k++)
      {
        textFont.drawString(Display2.graphics, message.lines[k], 0, n, 20);
        n += textFont.getHeight();
      }
      n += this.itemGap;
    }
    Display2.graphics.translate(this.scrollX, this.scrollY);
  }
}
