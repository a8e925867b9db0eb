/*
 * Shows the chat history as a scrollable list, drawing each entry as a sender line followed by its
 * wrapped text lines. setMessages trims the shared vector and sums the content height that
 * scrolling relies on. drawMessages then paints the entries shifted by the current scroll offset.
 */
package app.ui3;

import java.util.Vector;

public final class ChatPanel extends TextListPanel {
	private final MainScreen owner;

	public ChatPanel(MainScreen screen) {
		this.owner = screen;
	}

	public final void setMessages(Vector messages) {
		if (messages == null) return;
		this.renderer = Assets.defaultFont;
		// Trims the caller's vector in place. With a margin of 10, an 11th message removes the 3
		// oldest entries (10 / 3).
		if (messages.size() > MainScreen.getMargin(owner)) {
			int count = (MainScreen.getMargin(owner) / 3);
			for (int i = 0;i < count;i++) messages.removeElementAt(0);
		}

		this.messages = messages;
		int total = this.messages.size();
		this.bounds.height = 0;

		// Each entry's height is one header row plus its text lines, with lineSpacing added only
		// between entries and not after the last.
		for (int i = total;--i >= 0;) {
			this.bounds.height += Assets2.baseFont.getHeight();
			this.bounds.height += ((StringTable)
				this.messages.elementAt(i)).lines.length
				* Assets.messageFont.getHeight();
			if (i < total - 1) this.bounds.height += this.lineSpacing;
		}

		if (this.stickToBottom) this.scrollToEnd();
		this.maxOffset = this.bounds.height - this.viewHeight;
	}

	public final void drawMessages() {
		GameCanvas.graphics.translate(-(this.scrollX), -(this.scrollY));
		int total = this.messages.size(), totalLines = 0, startY = 0;
		for (int i = 0;i < total;i++)
			totalLines += ((StringTable) this.messages.elementAt(i)).lines.length;
		// Once the total line count exceeds what fits on screen, drawing starts 4 pixels higher.
		if (totalLines >= GameCanvas.screenHeight
		 / (this.lineSpacing + Assets.labelFont.getHeight()) - 2) startY = -4;
		for (int i = 0;i < total;i++) {
			StringTable line = (StringTable) this.messages.elementAt(i);
			boolean isSelf = AppConfig.recordConfig.playerName.equals(line.sender);
			if (isSelf) Assets.nameFont.drawString(GameCanvas.graphics,
			 line.sender + ": ", 0, startY, 20);
			else Assets.labelFont.drawString(GameCanvas.graphics,
			 line.sender + ": ", 0, startY, 20);
			startY += Assets.messageFont.getHeight();
			Font f = Assets.messageFont;
			for (int j = 0;j < line.lines.length;j++) {
				f.drawString(GameCanvas.graphics, line.lines[j], 0, startY, 20);
				startY += f.getHeight();
			}
			startY += this.lineSpacing;
		}
		GameCanvas.graphics.translate(this.scrollX, this.scrollY);
	}
}
