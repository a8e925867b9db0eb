/*
 * Scrolling list of chat messages for a MainScreen. setMessages trims the history vector to the
 * owner's limit, then measures content height and scroll range. draw paints each message as a
 * sender line, in the own-name font or the other-name font, followed by its wrapped text lines.
 */
package app.ui2;

import java.util.Vector;

public final class MessageListView extends TextList
{
    private final MainScreen owner;

    public MessageListView(MainScreen parentList)
    {
        owner = parentList;
    }
    public final void setMessages(Vector vector)
    {
        if(vector == null) {
            return;
        }

        font = Assets.titleFont;
        // drop the oldest third once the history exceeds the limit
        if(vector.size() > MainScreen.getTextSize(owner))
        {
            // One third of the limit is removed from the front of the passed vector, so the
            // history itself shrinks. With limit 10, 3 are removed; 15 entries become 12, still
            // above the limit, since trimming runs once per call.
            int removeCount = MainScreen.getTextSize(owner) / 3;
            for(int n = 0; n < removeCount; n++)
                vector.removeElementAt(0);

        }
        messages = vector;
        int i = messages.size();
        contentSize.height = 0;
        int k;
        // Each message adds one default-font line for the sender plus its text lines; spacing is
        // added for every message except the last.
        for(k = i; --k >= 0;)
        {
            contentSize.height += Resources.defaultFont.getHeight();
            contentSize.height += ((Strings)messages.elementAt(k)).lines.length * Assets.textFont.getHeight();
            if(k < i - 1)
                contentSize.height += lineSpacing;
        }

        if(needsLayout)
            relayout();
        // scrollMax is negative when the content is shorter than the view.
        scrollMax = contentSize.height - viewHeight;
    }

    public final void draw()
    {
        // Content is shifted by the scroll offsets here and shifted back at the end.
        Screen.graphics.translate(-offsetX, -offsetY);
        int i = messages.size();
        int top = 0;
        int totalLines = 0;
        for(int l = 0; l < i; l++)
            totalLines += ((Strings)messages.elementAt(l)).lines.length;

        // When the total line count nearly fills the screen, drawing starts 4 px higher.
        if(totalLines >= Screen.height / (Assets.nameFont.getHeight() + lineSpacing) - 2)
            top = -4;
        for(int n = 0; n < i; n++)
        {
            Strings message = (Strings)messages.elementAt(n);
            boolean mySpeech;
            // A message counts as the user's own when its sender equals the current server name.
            if(mySpeech = AppConfig.currentServer.name.equals(message.sender)) {
                Assets.ownNameFont.drawText(Screen.graphics, new StringBuffer().append(message.sender).append(": ").toString(), 0, top, 20);
            } else {
                Assets.nameFont.drawText(Screen.graphics, new StringBuffer().append(message.sender).append(": ").toString(), 0, top, 20);
            }
            // Text lines start one textFont height below the top of the sender line.
            int y = top + Assets.textFont.getHeight();
            TextRenderer contentFont = Assets.textFont;
            for(int line = 0; line < message.lines.length; line++)
            {
                contentFont.drawText(Screen.graphics, message.lines[line], 0, y, 20);
                y += contentFont.getHeight();
            }

            top = y + lineSpacing;
        }

        Screen.graphics.translate(offsetX, offsetY);
    }
}
