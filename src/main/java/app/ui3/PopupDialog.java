package app.ui3;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Modal popup dialog: optional icon or avatar, a headline with wrapped body
 * lines, an optional input field, and left / middle / right commands.
 *
 * <p>Sizing rules:
 * <ul>
 *   <li>Popup width is the widest line (clamped to the screen width).</li>
 *   <li>Popup height is computed from the icon, headline, line count, and the
 *       optional input row.</li>
 * </ul>
 */
public final class PopupDialog extends BaseScreen implements Callback
{
	/** Constructor for a popup with an avatar built from a freshly laid out item list. */
	public PopupDialog(DialogManager manager, int avatarModelId, byte gender, String headline, String[] body,
						Command2 primaryAction, Command2 secondaryAction, Command2 dismissAction)
	{
		// 70 px is reserved for the avatar, matching the 70 used in paintContent.
		this(manager, headline, body, primaryAction, secondaryAction, dismissAction, 70);

		this.itemType = gender;
		this.items = new Vector();

		Avatar.layoutItems(this.items, itemType);
		Rect.init(avatarModelId);

		// This overwrites any callback already set on DialogManager.dialog.
		DialogManager.dialog.callback = new VectorReadyCallback(this, manager, avatarModelId);
	}

	/** Constructor for a popup rendering an animated avatar from an item list. */
	public PopupDialog(DialogManager manager, Vector avatarItems, byte gender, String headline, String[] body,
						Command2 primaryAction, Command2 secondaryAction, Command2 dismissAction)
	{
		this(manager, headline, body, primaryAction, secondaryAction, dismissAction, 70);

		this.items = avatarItems;
		this.itemType = gender;

		Avatar.layoutItems(this.items, gender);
	}

	/**
	 * Constructor for a popup without icon or avatar. The entry for
	 * {@code cancelReason} is requested from the server as well.
	 */
	public PopupDialog(DialogManager manager, String cancelReason, String headline,
						String[] body, Command2 primaryAction, Command2 secondaryAction,
						Command2 dismissAction)
	{
		// 10 px is the header gap when there is no icon or avatar.
		this(manager, headline, body, primaryAction, secondaryAction, dismissAction, 10);

		loadHelpText(cancelReason);
	}

	/** Constructor for a popup with an icon image. */
	public PopupDialog(DialogManager manager, Image cartImage, String cancelReason,
						String[] body, Command2 primaryAction, Command2 secondaryAction,
						Command2 dismissAction)
	{
		// cancelReason becomes the headline here and nothing is requested from the server. The
		// icon height replaces the fixed header gap.
		this(manager, cancelReason, body, primaryAction, secondaryAction, dismissAction, cartImage.getHeight());

		this.icon = cartImage;
	}

	/** Constructor for a popup with a text input row and a send command. */
	public PopupDialog(DialogManager manager, int reqId, String accountId,
						String[] body, String headline, boolean fullHeight)
	{
		this(manager, headline, body, Command2.exitCommand, null, null, 10);

		lineFont = Assets.smallFont;
		middleCommand = new Command2(0, StringTable.get(67), this);
		// The request id rides on the command so handle can write it into the message.
		middleCommand.data = new Integer(reqId);

		loadHelpText(accountId);

		if (fullHeight) {
			int boxHeight = GameCanvas.screenWidth - UiPainter.margin;
			maxScroll = boxHeight - (UiPainter.margin + (UiPainter.padding << 1));
			// These setBounds calls replace the bounds set by the private constructor.
			setBounds(posX, 0, width, boxHeight);
		} else {
			// Grows the box by the input row: one margin plus padding above and below.
			int boxHeight = height + UiPainter.margin + (UiPainter.padding << 1);
			setBounds(posX, GameCanvas.centerY - (boxHeight >> 1), width, boxHeight);
		}

		// Text input row below the content area.
		inputBox = new InputField(UiPainter.padding, contentHeight + 2,
					width - (UiPainter.padding << 2), UiPainter.margin);
		attachItem(inputBox, false);
	}

	// ----- internals -----------------------------------------------------

	/** Connects and requests the entry for {@code cancelReason} from the server. */
	private void loadHelpText(String cancelReason)
	{
		// Null, empty, or a single space means there is nothing to request.
		if (cancelReason == null || cancelReason.length() == 0 || " ".equals(cancelReason)) {
			return;
		}

		// connect does nothing if a session already exists, so dialogs reuse one connection.
		Network.connect();
		// The callback is registered before the command is sent, so an early reply finds it.
		MessageDispatcher.getInstance().registerCallback(cancelReason, new ImageReadyCallback(this, cancelReason));
		MessageDispatcher.getInstance().sendCommand(AppConfig.recordConfig.appName, cancelReason);
	}

	private PopupDialog(DialogManager manager, String headline, String[] body,
						Command2 primaryAction, Command2 secondaryAction, Command2 dismissAction, int iconHeight)
	{
		int minW = GameCanvas.minWidth;
		int maxW = GameCanvas.maxWidth;

		// Measure desired popup width from the widest body line.
		int desiredWidth = 0;
		// With no body, desiredWidth stays 0 and width falls back to minWidth.
		if (body != null && body.length != 0) {
			// Each line is measured with the bullet and gap drawn before it.
			int textOffset = Assets.icons.bullet.getWidth() + UiPainter.padding;
			for (int i = 0; i < body.length; i++) {
				int lw = Assets.font.stringWidth(body[i]) + textOffset;
				if (lw > desiredWidth) desiredWidth = lw;
			}
		}

		int width = desiredWidth + (UiPainter.padding << 1);
		if (width < minW) width = minW;
		// Overflow clamps to maxWidth minus both paddings, e.g. maxWidth 240 and padding 4 give
		// 232.
		if (width > maxW) width = maxW - (UiPainter.padding << 1);

		// Wrap the body to fit (width - 2 * padding per side).
		Font font = Assets.font;
		// Two paddings per side come off, e.g. width 200 and padding 4 give 184.
		int wrapWidth = width - (UiPainter.padding << 2);
		Vector wrapped = new Vector();
		for (int i = 0; body != null && i < body.length; i++) {
			String[] parts = font.wrap(body[i], wrapWidth);
			for (int j = 0, n = parts.length; j < n; j++) {
				// Continuation lines get five trailing spaces; paintContent draws a bullet only on
				// lines without that suffix. A body line that already ends in five spaces
				// therefore loses its bullet.
				if (j > 0) parts[j] = parts[j] + "     ";
				wrapped.addElement(parts[j]);
			}
		}

		String[] wrappedLines = new String[wrapped.size()];
		for (int i = 0, n = wrapped.size(); i < n; i++) {
			wrappedLines[i] = (String) wrapped.elementAt(i);
		}

		// Height = chrome (top + bottom padding) + headline (1 line) + body.
		int height = iconHeight + (UiPainter.padding << 1);
		contentHeight = height;

		if (wrappedLines != null) {
			// One extra row holds the headline, e.g. 3 lines, font height 12, padding 4 and margin
			// 8 add 4*16+8 = 72.
			contentHeight += (wrappedLines.length + 1) * (Assets.font.getHeight() + UiPainter.padding)
						+ UiPainter.margin;
			// maxScroll keeps the unclamped height, so it exceeds contentHeight only when the body
			// overflows.
			maxScroll = contentHeight;
		}
		contentHeight = (contentHeight > GameCanvas.maxHeight) ? GameCanvas.maxHeight : contentHeight;

		setBounds(GameCanvas.centerX - (width >> 1), GameCanvas.centerY - (contentHeight >> 1),
					width, contentHeight + 40);

		scrollPressed = new boolean[2];
		leftCommand = Command2.exitCommand;

		// Prepend the headline so renderers can treat lines[0] uniformly.
		lines = new String[wrappedLines.length + 1];
		System.arraycopy(wrappedLines, 0, lines, 1, wrappedLines.length);
		lines[0] = headline;

		scroller = new Cursor();

		// Each non-null action replaces the default; a null dismiss action keeps exitCommand on
		// the left.
		if (primaryAction != null) rightCommand = primaryAction;
		if (secondaryAction != null) middleCommand = secondaryAction;
		if (dismissAction != null) leftCommand = dismissAction;
	}

	// ----- BaseScreen hooks ----------------------------------------------

	public final void layout()
	{
		int bonus = 0;
		if (inputBox != null) bonus = UiPainter.margin + (UiPainter.padding << 1);

		// height is swapped only for super.layout so it sees content plus the input row, then
		// restored.
		int saved = height;
		height = contentHeight + bonus;
		super.layout();
		height = saved;
	}

	private boolean[] scrollPressed;
	private int maxScroll;
	private int separatorY;
	private Cursor scroller;
	public int contentHeight;
	private InputField inputBox;
	private byte itemType;
	private Vector items;
	private String[] lines;
	private Image icon;
	private Font lineFont;

	public final void tick()
	{
		super.tick();

		// Smoothed scrolling for the body area.
		if (lines != null) {
			if (scrollPressed[0]) {
				// While up is held the target steps 10 px toward the top each tick.
				scroller.target = (scroller.position > 0) ? scroller.position - 10 : 0;
			}

			if (scrollPressed[1]) {
				// Scrolling down stops at maxScroll - contentHeight, the offset that shows the end
				// of the body.
				scroller.target = (scroller.position + contentHeight < maxScroll)
							? scroller.position + 10 : maxScroll - contentHeight;
			}

			scroller.update();
			scroller.update();
		}
	}

	/** Override the default key handler so arrow keys scroll the body. */
	public final boolean handleKeyState(int keyCode, int actionKey)
	{
		// -1 drives scrollPressed[0] (up) and -2 scrollPressed[1] (down); keyCode 0 sets the flag,
		// any other value clears it. The key is always forwarded to the base handler too.
		switch (actionKey) {
			case -2:
				scrollPressed[1] = (keyCode == 0);
				break;

			case -1:
				scrollPressed[0] = (keyCode == 0);
				break;
		}

		return super.handleKeyState(keyCode, actionKey);
	}

	public final void paintContent()
	{
		// Save & clip rect so we do not paint outside the dialog.
		int clipX = GameCanvas.graphics.getClipX();
		int clipY = GameCanvas.graphics.getClipY();
		int clipW = GameCanvas.graphics.getClipWidth();
		int clipH = GameCanvas.graphics.getClipHeight();

		int lineOffset = (inputBox != null) ? UiPainter.margin + (UiPainter.padding << 1) : 0;

		// The clip stays inside a 2 px border and includes the input row when present.
		GameCanvas.graphics.clipRect(2, 2, width - 4, contentHeight + lineOffset - 4);
		HudRenderer.drawTiledBackground(2, 2, width, contentHeight + lineOffset, GameCanvas.graphics);

		if (lineOffset != 0) {
			// Narrowed again so body text cannot draw over the input row.
			GameCanvas.graphics.clipRect(2, 2, width - 4, contentHeight - 4);
		}

		int scrollAdjustedY = UiPainter.padding - scroller.position;
		int baseY = UiPainter.padding;
		int bodyMarginX = UiPainter.padding << 1;
		int bulletTextOffset = Assets.icons.bullet.getWidth() + 2;
		int bulletHeight = Assets.icons.bullet.getHeight();

		if (lineFont == null) lineFont = Assets.font;
		int lineHeight = lineFont.getHeight() + UiPainter.padding;

		// Header area: icon OR avatar preview.
		if (icon != null) {
			// Subtraction binds tighter than shift, so this is (width - iconWidth) / 2, centring
			// the icon.
			GameCanvas.graphics.drawImage(icon, width - icon.getWidth() >> 1, baseY, 0);
			baseY += icon.getHeight() + UiPainter.padding;
			scrollAdjustedY += icon.getHeight() + UiPainter.padding;
		} else if (items != null) {
			// The avatar is anchored 70 px down, the height reserved by the constructor.
			Avatar.paintAvatar(items, itemType, width >> 1, baseY + 70, 1, false, 0, 0);
			scrollAdjustedY += 70 + UiPainter.padding;
			baseY += 70 + UiPainter.padding;
		}

		if (lines != null && lines.length > 0) {
			// Headline.
			Assets.font.drawText(GameCanvas.graphics, lines[0], width >> 1, baseY + (UiPainter.padding << 1), 17);

			// Two-tone divider.
			separatorY = baseY + (UiPainter.padding << 1) + lineHeight;
			// The divider is two 50 px gradients meeting at the centre, the second with the
			// colours reversed.
			PaintUtil.drawGradientBar(GameCanvas.graphics, 104906, 6815742, (width >> 1) - 50, separatorY, 50, 1,
						true);
			PaintUtil.drawGradientBar(GameCanvas.graphics, 6815742, 104906, width >> 1, separatorY, 50, 1, true);

			// Body lines, clipped below the headline.
			int innerClipX = GameCanvas.graphics.getClipX();
			int innerClipY = GameCanvas.graphics.getClipY();
			int innerClipW = GameCanvas.graphics.getClipWidth();
			int innerClipH = GameCanvas.graphics.getClipHeight();
			// Body lines are clipped below the headline and divider, so scrolled lines slide under
			// them.
			GameCanvas.graphics.clipRect(0, baseY + (UiPainter.padding << 2) + lineHeight, width, height);

			int scrollY = scrollAdjustedY + (lineHeight + (UiPainter.padding << 2));
			for (int i = 1, n = lines.length; i < n; i++) {
				if (!lines[i].endsWith("     ")) {
					GameCanvas.graphics.drawImage(Assets.icons.bullet, bodyMarginX, scrollY + bulletHeight, 0);
				}

				lineFont.drawText(GameCanvas.graphics, lines[i], bodyMarginX + bulletTextOffset, scrollY, 0);
				scrollY += lineHeight;
			}

			GameCanvas.graphics.setClip(innerClipX, innerClipY, innerClipW, innerClipH);
		}

		// Restore outer clip and stamp the scroll arrow when the body overflows.
		GameCanvas.graphics.setClip(clipX, clipY, clipW, clipH);

		// The arrow shows only when the body overflows; (frameCounter>>1)%20 > 5 holds for 14 of
		// every 20 steps, giving a blink.
		if (maxScroll != contentHeight && (GameCanvas.frameCounter >> 1) % 20 > 5) {
			GameCanvas.graphics.drawImage(Assets.icons.arrow, width - Assets.icons.arrow.getWidth() >> 1,
						contentHeight + 1 + lineOffset, 0);
		}
	}

	public final void handle(Object data)
	{
		// data is an Object[] whose first element is the Command2.
		Command2 command = (Command2) ((Object[]) data)[0];

		switch (command.id) {
			case 0:
				if (inputBox != null) {
					String text = inputBox.getText();

					// Empty input shows a message and keeps the dialog open.
					if (text.length() == 0) {
						BaseScreen.showMessage(StringTable.get(506), true);
						return;
					}

					int targetId = ((Integer) command.data).intValue();
					String targetName = text;

					// Payload: two fixed bytes, the request id and the entered text.
					Message msg = new Message(122);

					try {
						msg.getWriter().writeByte(1);
						msg.getWriter().writeByte(9);
						msg.getWriter().writeInt(targetId);
						msg.getWriter().writeUTF(targetName);
					} catch (Exception e) {
					}

					Network2.connection.send(msg);
					// The dialog only goes back after a message with non-empty text was sent.
					msg.close();
					goBack();
				}
				// Other command ids do nothing here.
				return;
		}
	}
}
