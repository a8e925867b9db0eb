/*
 * A scrolling panel for MainScreen that draws each message as a sender line followed by its text
 * lines. setMessages trims the vector it is given, sums the content height and scrolls to the
 * bottom when autoScroll is set. paint draws the same layout, shifted by the scroll offset.
 */
import java.util.Vector;

public final class MessageList extends TextListPanel {

    private final MainScreen owner;

    public MessageList(MainScreen owner) {
        this.owner = owner;
    }

    public final void setMessages(Vector messages) {
        if (messages == null) {
            return;
        }
        this.renderer = ImageLoader.defaultRenderer;
        // Above textSize messages, textSize/3 of the oldest are removed from the front of the
        // caller's own vector, e.g. textSize 10 with 11 messages removes 3 and leaves 8.
        if (messages.size() > MainScreen.getTextSize(this.owner)) {
            int toRemove = MainScreen.getTextSize(this.owner) / 3;
            for (int n = 0; n < toRemove; n++) {
                messages.removeElementAt(0);
            }
        }
        this.messages = messages;
        int count = this.messages.size();
        this.contentSize.height = 0;
        int idx = count;
        // Each message adds one base-font line for the sender plus its lines at textFont height;
        // lineGap is added for every message except the last index.
        while (--idx >= 0) {
            this.contentSize.height += Resources.baseFont.getHeight();
            this.contentSize.height += (((Strings2) this.messages.elementAt(idx)).lines).length
                    * ImageLoader.textFont.getHeight();
            if (idx < count - 1) {
                this.contentSize.height += this.lineGap;
            }
        }
        if (this.autoScroll) {
            scrollToBottom();
        }
        // Negative when the content is shorter than the view.
        this.maxOffset = this.contentSize.height - this.viewHeight;
    }

    public final void paint() {
        Display2.graphics.translate(-this.scrollX, -this.scrollY);
        int y = 0;
        int lineY;
        Strings2 message;
        boolean isOwn;
        int count = this.messages.size();
        int totalLines = 0;
        int idx = 0;
        while (idx < count) {
            totalLines += (((Strings2) this.messages.elementAt(idx)).lines).length;
            ++idx;
        }
        // When the total line count reaches about a screen's worth (height over normal font height
        // plus gap, minus 2), drawing starts 4 px higher.
        if (totalLines >= Display2.height / (ImageLoader.normalFont.getHeight() + this.lineGap) - 2) {
            y = -4;
        }
        idx = 0;
        while (idx < count) {
            message = ((Strings2) this.messages.elementAt(idx));
            // The player's own messages get their sender name in highlightFont.
            if (isOwn = Game.player.name.equals(message.sender)) {
                ImageLoader.highlightFont.drawString(Display2.graphics, new StringBuffer().append(message.sender)
                        .append(": ").toString(), 0, y, 20);
            } else {
                ImageLoader.normalFont.drawString(Display2.graphics, new StringBuffer().append(message.sender)
                        .append(": ").toString(), 0, y, 20);
            }
            lineY = y + ImageLoader.textFont.getHeight();
            BitmapFont lineFont = ImageLoader.textFont;
            int line = 0;
            while (line < (message.lines).length) {
                lineFont.drawString(Display2.graphics, (message.lines)[line], 0, lineY, 20);
                lineY += lineFont.getHeight();
                ++line;
            }
            y = lineY + this.lineGap;
            ++idx;
        }
        Display2.graphics.translate(this.scrollX, this.scrollY);
    }
}
