/*
 * Runs a slot game with two rows of three columns: the player enters a stake, starts a round, and
 * the reels spin freely until setup supplies a target symbol for each cell, then ease to a stop
 * and show a win, draw or loss message. createBackground fills the reel strips with random symbol
 * orders and starts the free spin. setup, or a 30-second timeout in tick, calls computeResults,
 * which turns target symbols into stop offsets in v2. tick moves each column's offset in
 * currentValues toward those stops, and clearBackground paints the grid from the same offsets.
 * handle routes command presses by state and command type, and the reelStopped and reelSpinning
 * flags shared by these methods mark each row's phase.
 */
package game;

import javax.microedition.lcdui.Image;

public final class BetGameScreen extends NavigableScreen {

	public static String screenName;

	/**
	 * Selects the reel layout in every method; the constructor sets it to 1, which uses two rows
	 * of three columns with six symbols per strip.
	 */
	private byte state;

	/**
	 * v[row][column] is the symbol order of one reel strip, one entry per 50-pixel slot.
	 */
	private int[][][] v; // values

	/**
	 * computeResults sets each entry to (strip length - 1 - index of the target symbol) * 50 +
	 * offset; it is null while the reels spin freely.
	 */
	private int[][] v2; // stop offsets of the reels

	private SpriteSheet s;

	/**
	 * Pixels added to currentValues per tick for each column; free spin raises it to at most 15,
	 * and easing lowers it to no less than 1.
	 */
	private int[][] stepSpeed = new int[2][3];

	/**
	 * Scroll offset of each column strip in pixels; tick wraps it to 0 once it passes strip length
	 * * 50.
	 */
	private int[][] currentValues;

	/**
	 * Symbol that must end in the visible cell of each row and column; it stays null until setup
	 * runs, and tick uses that null to detect the timeout.
	 */
	private int[][] targetValues; // target values

	/**
	 * 0 gives the draw message, -1 the loss message, and any other value a win that pays bet.
	 */
	private int result;

	/**
	 * Input field of the stake popup opened by the type 2 command, read when the type 4 command
	 * confirms it.
	 */
	private InputField bankAccount;

	/**
	 * Entered stake; it must be positive before the type 1 command sends it and before tick offers
	 * the start command.
	 */
	private int balance = 0;

	/**
	 * Time the free spin started; the reels stop as a loss if no targets arrive within 30000 ms of
	 * it.
	 */
	private long spinStartTime;

	/**
	 * True while that row moves, both in free spin and while easing; tick clears it once all three
	 * columns sit on their stops.
	 */
	private boolean[] reelStopped;

	/**
	 * True once stop offsets exist and the row eases toward them; false during free spin.
	 */
	private boolean[] reelSpinning;

	private int bet;

	private Image profileImage;

	/**
	 * Center command of type 1 that starts a round; tick installs it only while both rows are
	 * idle.
	 */
	private Command2 balanceLabel;

	/**
	 * True when the display is narrower than 240 pixels; the layout then draws text without the
	 * player icon and profile image.
	 */
	private boolean isWide;

	private String message;

	private String blinkText = Strings.get(523);

	/**
	 * Must match the 50-pixel slot step that computeResults and tick use, or symbols stop
	 * off-center.
	 */
	private int cellHeight = 50;

	private int cellWidth = 50;

	static {
		Static.regClass(49);
		cinitclone();
	}

	public BetGameScreen(byte gameType) {
		super(true);
		SceneManager.configureScreen(this);
		this.state = 1;
		this.name = screenName;
		// handle dispatches on these command types: 2 opens stake input, 1 starts a round and 0
		// asks to leave.
		this.leftCommand = new Command2(2, Strings.get(524), this);
		this.balanceLabel = new Command2(1, "", this);
		this.rightCommand = new Command2(0, Strings.get(11), this);
		this.reelStopped = new boolean[] { false, false };
		this.reelSpinning = new boolean[] { false, false };
		switch (this.state) {
		case 1:
			this.s = new SpriteSheet(Assets.loadImage("/common.dat", 21), 6);
			break;
		default:
			break;
		}

		this.profileImage = MathUtil.mirror(Assets.loadImage("/profile.dat", 60));
		this.isWide = Display2.width < 240;
	}

	/**
	 * he is an Object array whose first element is the pressed Command2; dispatch goes first by
	 * state, then by command type.
	 */
	public final void handle(Object he) {

		Command2 c;

		switch (this.state) {
		case 0:
			switch ((c = (Command2) ((Object[]) he)[0]).type) {
			case 0: {
				this.goBack((NavigableScreen) null);
				return;
			}
			case 1: {
				if (this.reelStopped[0] || this.reelStopped[1]) {
					String msg;
					BaseScreen.showAlert(msg = Strings.get(48), true);
				} else if (this.balance < 1000) {
					String msg;
					BaseScreen.showAlert(msg = Strings.get(525), true);
				}
				return;
			}
			case 2: {
				BaseScreen.showInput(Strings.get(524), new Command2(4, Strings.get(59), this), Command2.cancelCommand, 1);
				this.bankAccount = ((MessageBox) (NavigableScreen.currentPopup)).titleLabel;
				return;
			}
			case 4:
				this.closeCurrentPopup();
				try {
					this.balance = Integer.parseInt(this.bankAccount.getText());
					this.balance = (this.balance > 1000 ? this.balance : 0);
				} catch (Exception ex) {
					this.balance = 0;
				}
			default:
				break;
			}
			break;
		case 1:
			switch ((c = (Command2) ((Object[]) he)[0]).type) {
			case 0:
				// The OK button of this confirmation has type 5, which handle answers with goBack.
				BaseScreen.confirm(Strings.get(86), new Command2(5, Strings.get(59), this), Command2.cancelCommand);
				break;
			case 1: {
				BaseScreen.setBusy(true);
				// A round is refused with alert 48 while either row still moves, and with alert
				// 525 when no positive stake is set; otherwise the stake goes out through
				// PacketSender.sendTarget.
				if (this.reelStopped[0] || this.reelStopped[1]) {
					String msg;
					BaseScreen.showAlert(msg = Strings.get(48), true);
				} else if (this.balance <= 0) {
					String msg;
					BaseScreen.showAlert(msg = Strings.get(525), true);
				} else {
					PacketSender.sendTarget(this.balance);
				}
				return;
			}
			case 2: {
				if (this.reelStopped[0] || this.reelStopped[1]) {
					String msg;
					BaseScreen.showAlert(msg = Strings.get(48), true);
					return;
				}
				// Keeps the popup's input field so that the type 4 command can read the entered
				// stake.
				BaseScreen.showInput(Strings.get(524), new Command2(4, Strings.get(59), this), Command2.cancelCommand, 1);
				this.bankAccount = ((MessageBox) (NavigableScreen.currentPopup)).titleLabel;
				return;
			}
			case 4:
				this.closeCurrentPopup();
				// Unparsable text and negative numbers both leave balance at 0; execution then
				// falls through to the default branch.
				try {
					this.balance = Integer.parseInt(this.bankAccount.getText());
					this.balance = (this.balance >= 0 ? this.balance : 0);
				} catch (Exception ex) {
					this.balance = 0;
				}
			default:
				break;
			case 5:
				this.goBack((NavigableScreen) null);
				break;
			}
		default:
			break;
		}
	}

	/**
	 * Prepares a new round: clears the last message and dialogs, gives each column a starting
	 * speed and offset, builds fresh reel strips and puts both rows into free spin.
	 */
	public final void createBackground() {
		this.blinkText = Strings.get(534);
		this.message = null;
		this.profileImage = MathUtil.mirror(Assets.loadImage("/profile.dat", 60));
		BaseScreen.clearDialogs();
		this.reelStopped[0] = false;
		this.reelStopped[1] = false;
		this.reelSpinning[0] = false;
		this.reelSpinning[1] = false;
		// The negative starting speeds make the columns first scroll backwards and reach top speed
		// at different ticks; for example, -6 needs 21 increments to reach 15.
		this.stepSpeed = new int[][] { { -1, -2, -3 }, { -4, -5, -6 } };
		this.currentValues = new int[][] { { 50, 50, 50 }, { 50, 50, 50 } };
		int offset = 0;
		switch (this.state) {
		case 0:
			this.v = new int[1][3][10];
			int i = this.v.length;
			while (--i >= 0) {
				int j = this.v[i].length;
				while (--j >= 0) {
					this.v[0][i][j] = -1;
				}
			}
			break;
		case 1:
			this.v = new int[2][3][6];
			// Offset 1 shifts each random symbol up by one; clearBackground subtracts one again to
			// pick the sprite frame.
			offset = 1;
			break;
		default:
			break;
		}
		this.targetValues = null;
		this.v2 = null;
		MathUtil.seed = System.currentTimeMillis() >> 2;
		// fill every reel with distinct random symbols
		int reel = 0;
		while (reel < this.v.length) {
			int m = this.v[reel].length;
			while (--m >= 0) {
				int n = this.v[reel][m].length;
				while (--n >= 0) {
					// A value already in the strip is rejected and ++n retries the same slot, so
					// each strip ends with distinct values.
					int k = MathUtil.random(this.v[reel][m].length) + offset;
					boolean found = false;
					int t = this.v[reel][m].length;
					while (--t >= 0) {
						if (this.v[reel][m][t] == k) {
							found = true;
							break;
						}
					}
					if (!found) {
						this.v[reel][m][n] = k;
					} else {
						++n;
					}
				}
			}
			++reel;
		}
		// Both rows start moving without targets, and the timeout clock starts here.
		this.reelStopped[0] = (this.reelStopped[1] = true);
		this.spinStartTime = System.currentTimeMillis();
		this.reelSpinning[0] = (this.reelSpinning[1] = false);
	}

	/**
	 * Stores the round outcome and the target symbol per column for each row, then computes stop
	 * offsets, which switches both rows from free spin to easing.
	 */
	public final void setup(int result, int betAmount, int[] values1, int[] values2) {
		this.result = result;
		this.bet = betAmount;
		this.targetValues = new int[2][];
		this.targetValues[0] = values1;
		this.targetValues[1] = values2;
		this.computeResults();
	}

	/**
	 * Paints the whole screen every frame: the stake line, player name, cell grid, reel symbols
	 * clipped to each row, the end-of-round message and the coin count.
	 */
	public final void clearBackground() {
		Display2.graphics.setColor(16515070);
		Display2.graphics.fillRect(0, 0, Display2.width, Display2.height);
		final int y = this.isWide ? Layout.gap + Fonts.largeFont.getHeight() : Layout.margin + (Layout.gap << 2);
		if (this.balance > 0) {
			Fonts.font.drawString(Display2.graphics, Strings.get(524) + ": " + this.balance + " " + Strings.get(84), Display2.width - Layout.gap, y + Layout.gap, 24);
		} else {
			Fonts.font.drawString(Display2.graphics, Strings.get(527), Display2.width - Layout.gap, y + Layout.gap, 24);
		}
		final Image icon = Session.player.getIcon();
		if (this.isWide) {
			Fonts.font.drawString(Display2.graphics, Session.player.name, Layout.gap, y, 20);
		} else {
			Display2.graphics.drawImage(icon, Layout.gap, y, 0);
			Fonts.font.drawString(Display2.graphics, Session.player.name, Layout.gap + icon.getWidth(), y, 20);
		}
		icon.getHeight();
		if (this.isWide) {
			Fonts.font.drawString(Display2.graphics, Strings.get(532), Display2.width - Layout.gap, Display2.height - Layout.buttonHeight - Layout.gap - Fonts.font.getHeight(), 24);
		} else {
			Display2.graphics.drawImage(this.profileImage, Display2.width - Layout.gap, Display2.height - Layout.buttonHeight - Layout.gap - this.profileImage.getHeight(), 24);
			Fonts.font.drawString(Display2.graphics, Strings.get(532), Display2.width - Layout.gap - this.profileImage.getWidth(), Display2.height - Layout.buttonHeight - Layout.gap - Fonts.font.getHeight(), 24);
		}
		int xx;
		int y2;
		final int startY = y2 = Display2.centerY - this.cellHeight - (Layout.gap << 1);
		// Centers three cells and two gaps and clamps at 0 on narrow displays; for example, width
		// 176 and gap 4 give (176 - 150 - 8) / 2 = 9.
		final int centeredX = (Display2.width - this.cellWidth * 3 - (Layout.gap << 1)) / 2;
		final int startX = xx = centeredX > 0 ? centeredX : 0;
		for (int m = 0; m < 2; ++m) {
			for (int i = 0; i < 3; ++i) {
				Display2.graphics.setColor(10792103);
				Display2.graphics.fillRect(xx + 2, y2 + 2, this.cellWidth - 4, this.cellHeight - 4);
				if (0 == m) {
					Display2.graphics.setColor(27353);
				} else {
					Display2.graphics.setColor(1293672);
				}
				Display2.graphics.fillRect(xx + 3, y2 + 3, this.cellWidth - 6, this.cellHeight - 6);
				Display2.graphics.setColor(11510412);
				UiPainter.drawBorder(xx, y2, this.cellWidth, this.cellHeight, Display2.graphics);
				xx += this.cellWidth + Layout.gap;
			}
			// This row step must match the one in the symbol loop below so that the strips line up
			// with the cells.
			y2 += (Layout.gap << 2) + Fonts.icons.cellImage.getHeight() + 10;
			xx = startX;
		}
		if (this.v != null) {
			xx = startX;
			y2 = startY;

			// The clip is saved because clipRect only narrows it; it is restored after each row.
			final int xxx = Display2.graphics.getClipX();
			final int yyy = Display2.graphics.getClipY();
			final int wwww = Display2.graphics.getClipWidth();
			final int hhhh = Display2.graphics.getClipHeight();
			switch (this.state) {
			case 0: {
				for (int j = 0; j < this.v.length; ++j) {
					Display2.graphics.clipRect(0, y2 + 3, Display2.width, this.cellWidth - 6);
					y2 += this.cellHeight + (Layout.gap << 1);
					Display2.graphics.setClip(xxx, yyy, wwww, hhhh);
				}
				break;
			}
			case 1: {
				for (int i = 0; i < this.v.length; ++i) {
					Display2.graphics.clipRect(0, y2 + 3, Display2.width, this.cellWidth - 6);
					int m = this.v[i].length;
					while (--m >= 0) {
						int t = this.v[i][m].length;
						while (--t >= 0) {
							// Symbol t is drawn at y2 - 250 + offset + 50t. With stop offset (5 -
							// k) * 50 + 7, symbol k lands at y2 + 7; for example, k = 2 with
							// offset 157 gives -250 + 157 + 100 = 7.
							this.s.drawFrame(this.v[i][m][t] - 1, xx + ((this.cellWidth - 30) >> 1), y2 - 250 + this.currentValues[i][m] + this.cellHeight * t, 0, Display2.graphics);
						}
						xx += this.cellWidth + Layout.gap;
					}
					y2 += (Layout.gap << 2) + Fonts.icons.cellImage.getHeight() + 10;
					xx = startX;
					Display2.graphics.setClip(xxx, yyy, wwww, hhhh);
				}
				break;
			}
			default:
				break;
			}
			Display2.graphics.setClip(xxx, yyy, wwww, hhhh);
		}
		// The message is visible when (frame >> 2) % 8 is 3 to 7, which is five of every eight
		// four-frame steps.
		if (this.message != null && ((Display2.frame >> 2) % 8) > 2) {
			Display2.graphics.setColor(16744192);
			Display2.graphics.fillRect(Display2.centerX - 48, Display2.centerY - 13, 96, 26);
			Display2.graphics.setColor(10792103);
			UiPainter.drawBorder(Display2.centerX - 50, Display2.centerY - 15, 100, 30, Display2.graphics);
			Fonts.largeFont.drawString(Display2.graphics, this.message, Display2.centerX, Display2.centerY - (Fonts.font.getHeight() >> 1), 17);
		}
		if (this.isWide) {
			final String amountText = MathUtil.format(Session.player.coins);
			final int w = Fonts.largeFont.stringWidth(amountText);
			Display2.graphics.drawImage(Fonts.icons.coinImage, Display2.width - w - 13, Layout.gap, 17);
			Fonts.largeFont.drawString(Display2.graphics, amountText, Display2.width - w - 3, Layout.gap, 0, 20);
			return;
		}
		UiPainter.drawPlayerInfo(Session.player, 3, 1, true);
	}

	public final void tick() {
		super.tick();
		// Each row advances separately; s counts the columns of that row that sit exactly on their
		// stop offset.
		for (int i = 0; i < this.stepSpeed.length; i++) {
			byte s = 0;
			if (this.reelStopped[i]) {
				// no result from the server in time: stop the reels as a loss
				if (this.targetValues == null && System.currentTimeMillis() - this.spinStartTime > 30000L) {
					// The reelSpinning check makes the timeout fire once; with targetValues null,
					// computeResults falls back to its default targets in state 1.
					if (!this.reelSpinning[i]) {
						this.reelSpinning[0] = (this.reelSpinning[1] = true);
						this.result = -1;
						this.computeResults();
					}
				}
				byte j = (byte) this.stepSpeed[i].length;
				while (--j >= 0) {
					if (!this.reelSpinning[i]) {
						// Free spin: speed climbs by one per tick up to 15.
						this.stepSpeed[i][j]++;
						if (this.stepSpeed[i][j] > 15) {
							this.stepSpeed[i][j] = 15;
						}
					} else if (this.v2[i][j] == this.currentValues[i][j]) {
						// A column on its stop counts toward s and is not moved again.
						++s;
						continue;
					} else if (this.v2[i][j] > this.currentValues[i][j] && this.v2[i][j] - this.currentValues[i][j] <= 100) {
						// Within 100 pixels before the stop, speed drops by one per tick but stays
						// at least 1, so the column eases in; from 15 it takes 14 ticks to reach
						// 1.
						--this.stepSpeed[i][j];
						if (this.stepSpeed[i][j] <= 1) {
							this.stepSpeed[i][j] = 1;
						}
					}
					this.currentValues[i][j] += this.stepSpeed[i][j];
					// A step that ends at most 5 pixels short of the stop snaps onto it, so the
					// exact equality checked above is reached.
					if (this.v2 != null && this.v2[i][j] > this.currentValues[i][j] && this.v2[i][j] - this.currentValues[i][j] <= 5) {
						this.currentValues[i][j] = this.v2[i][j];
					}
					// Offsets wrap back to 0 past strip length * 50 (300 for six symbols), so a
					// column that passes its stop goes round again.
					if (this.currentValues[i][j] > this.v[i][0].length * 50) {
						this.currentValues[i][j] = 0;
					}
				}
			}
			// With all three columns on target the row becomes idle; the message is chosen only
			// after both rows are idle, once per round.
			if (s == 3) {
				this.reelStopped[i] = (this.reelSpinning[i] = false);
				if (!this.reelStopped[0] && !this.reelStopped[1]) {
					if (this.result == 0) {
						this.message = Strings.get(529);
					} else if (this.result == -1) {
						this.message = Strings.get(530);
					} else {
						// A win swaps the profile image, queues the burst and score effects on
						// timedTasks and adds bet to the player's coins.
						this.message = Strings.get(528);
						this.profileImage = MathUtil.mirror(Assets.loadImage("/profile.dat", 61));
						final Burst reward;
						(reward = new Burst((String) null)).start();
						NavigableScreen.timedTasks.addElement(reward);
						final ScorePopup transaction;
						(transaction = new ScorePopup(0, this.bet, 0L)).start();
						NavigableScreen.timedTasks.addElement(transaction);
						final ServerInfo obj = Session.player;
						obj.coins += (long) this.bet;
					}
				}
			}
		}
		// The start command appears only between rounds with a positive stake; its label shows
		// when (frame >> 1) % 10 is 6 to 9.
		if (!this.reelStopped[0] && !this.reelStopped[1] && this.balance > 0) {
			if (((Display2.frame >> 1) % 10) > 5) {
				this.balanceLabel.label = this.blinkText;
			} else {
				this.balanceLabel.label = "";
			}
			this.centerCommand = this.balanceLabel;
		} else {
			this.centerCommand = null;
		}
	}

	/**
	 * Marks both rows as easing and turns each cell's target symbol into a stop offset. Strip
	 * index k of length 6 with offset 7 gives (6 - 1 - k) * 50 + 7, so k = 4 yields 57.
	 */
	private void computeResults() {
		this.reelSpinning = new boolean[] { true, true };
		final int[] target = { -1, -1, -1 };
		this.v2 = new int[2][3];
		MathUtil.seed = System.currentTimeMillis() >> 2;
		int offset = 15;
		switch (this.state) {
		case 0: {
			if (this.result == 0) {
				// two equal symbols and a third different one
				final int rnd = MathUtil.random(10);
				final int pattern = MathUtil.random(25) % 3;
				int changed = 0;
				int kept = 0;
				switch (pattern) {
				case 0:
					target[1] = rnd;
					target[0] = rnd;
					changed = 2;
					kept = 0;
					break;
				case 1:
					target[2] = rnd;
					target[0] = rnd;
					changed = 1;
					kept = 0;
					break;
				case 2:
					target[2] = rnd;
					target[1] = rnd;
					changed = 0;
					kept = 1;
					break;
				default:
					break;
				}
				// Copying the kept value into the changed slot and redrawing until it differs
				// leaves exactly two equal entries.
				target[changed] = target[kept];
				while (target[changed] == target[kept]) {
					target[changed] = MathUtil.random(10);
				}
				break;
			}
			if (this.result > 0) {
				final int rnd = MathUtil.random(100) % 10;
				target[2] = rnd;
				target[1] = rnd;
				target[0] = rnd;
				break;
			}
			// all symbols different
			int i = target.length;
			while (--i >= 0) {
				final int rnd = MathUtil.random(10);
				boolean found = false;
				int l = target.length;
				while (--l >= 0) {
					if (target[l] == rnd) {
						found = true;
						break;
					}
				}
				if (found) {
					++i;
				} else {
					target[i] = rnd;
				}
			}
			break;
		}
		case 1:
			offset = 7;
			// When setup never ran, as on the timeout path, these fixed symbols become the
			// targets.
			if (this.targetValues == null) {
				this.targetValues = new int[][] { { 6, 1, 5 }, { 4, 6, 5 } };
			}
			break;
		default:
			break;
		}
		for (int i = 0; i < this.v.length; ++i) {
			for (int j = 0; j < this.v[i].length; ++j) {
				for (int k = 0; k < this.v[i][j].length; ++k) {
					// If a target symbol is absent from its strip, v2 for that cell stays 0.
					if (this.v[i][j][k] == this.targetValues[i][j]) {
						this.v2[i][j] = (this.v[i][0].length - 1 - k) * 50 + offset;
					}
				}
			}
		}
	}

	/**
	 * The static block calls this before any instance exists, so the constructor can copy
	 * screenName into name; clears resets it to null.
	 */
	public static void cinitclone() {
		screenName = "BET_GAME_SCREEN";
	}

	public static void clears() {
		screenName = null;
	}
}
