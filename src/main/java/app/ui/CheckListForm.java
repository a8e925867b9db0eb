/*
 * Full-screen form that shows a title and, for each given line, its wrapped text followed by an
 * input field, then sends every field's text in one packet. The constructor sizes the form from
 * the line count and grows it for lines that wrap. allFilled checks the fields before
 * sendSelections gathers them in child order.
 */
package app.ui;

public final class CheckListForm extends Dialog {

	/**
	 * Id that sendSelections writes into the packet; the caller passes it in.
	 */
	private int selectedIndex;
	/**
	 * Number of input fields, one per line; it sizes the value array in sendSelections.
	 */
	private int itemCount;

	public CheckListForm(CommandDialogs dialogs, int selectedIndex, String title, String [] lines, byte [] states, Command2 okCommand, Command2 actionCommand, Command2 unusedCommand) {
		this.selectedIndex = selectedIndex;
		itemCount = lines.length;
		// The form is the screen width minus four spacings, centred. Its height allows two rows
		// per line plus two for header and separator, e.g. 3 lines give 8 line heights.
		int formWidth = Display2.screenWidth - (Metrics.spacing << 2);
		int formHeight = ((lines.length << 1) + 2) * Metrics.lineHeight;
		this.setBounds(Display2.centerX - (formWidth >> 1), Display2.centerY - (formHeight >> 1), formWidth, formHeight);
		this.gapX = 2;
		this.gapY = 2;
		this.layoutMode = 0;
		Scroller header = new Scroller(title, Fonts.boldFont);
		header.alignment = 17;
		this.add(header, false);
		this.add(new SeparatorWidget(), false);
		int extraLines = 0;

		for(int i = 0; i < lines.length; ++i) {
			// The wrapped width leaves one spacing on each side. Extra wrapped rows are counted so
			// the height can grow at the end.
			String[] wrapped = Fonts.boldFont.wrap(lines[i], formWidth - (Metrics.spacing << 1));
			Scroller label = new Scroller(wrapped[0], Fonts.boldFont);
			label.alignment = 20;
			this.add(label, false);
			if(wrapped.length > 1) {
				for(int line = 1; line < wrapped.length; ++line) {
					label = new Scroller(wrapped[line], Fonts.boldFont);
					label.alignment = 20;
					this.add(label, false);
					++extraLines;
				}
			}

			TextField field = new TextField();
			field.setBounds(Metrics.spacing << 2, 0, this.width - (Metrics.spacing << 2), Metrics.lineHeight);
			// State 0 gives input mode 0; any other state gives mode 1.
			field.setInputMode(states[i] == 0 ? 0 : 1);
			this.add(field, false);
		}

		this.setFocusIndex(1);
		if(okCommand != null) {
			this.okCommand = okCommand;
		}

		if(actionCommand != null) {
			this.actionCommand = actionCommand;
		}

		this.height += extraLines * Metrics.lineHeight;
		this.scrollable = true;
		this.fullScreen = true;
	}

	/**
	 * True when no input field is empty, including when there are no fields.
	 */
	public final boolean allFilled() {
		int count = this.childCount();

		for(int i = 0; i < count; ++i) {
			Widget child = this.getChild(i);
			if(child instanceof TextField && ((TextField) child).getText().equals("")) {
				return false;
			}
		}

		return true;
	}

	public final void paintFrame() {
		HudRenderer.drawTiledBackground(2, 2, this.width, this.height, Display2.graphics);
	}

	/**
	 * Builds the packet as type 122, bytes 2 and 4, a short id, a short field count, then each
	 * text in child order. Write errors are ignored and the packet is still sent and then
	 * finished. Nothing is sent when itemCount is 0.
	 */
	static void sendSelections(CheckListForm form) {
		if(form.itemCount != 0) {
			String[] values = new String[form.itemCount];
			int count = form.childCount();
			int index = 0;

			for(int i = 0; i < count; ++i) {
				Widget child = form.getChild(i);
				if(child instanceof TextField) {
					values[index++] = ((TextField) child).getText();
				}
			}

			int id = form.selectedIndex;
			if(values != null && values.length != 0) {
				Packet packet = new Packet(122);

				try {
					packet.writeByte((byte) 2);
					packet.writeByte((byte) 4);
					packet.writeShort(id);
					packet.writeShort(values.length);

					for(int i = 0; i < values.length; ++i) {
						packet.writeString(values[i]);
					}
				} catch (Exception e) {
				}

				fa.connection.send(packet);
				packet.finish();
			}
		}
	}
}
