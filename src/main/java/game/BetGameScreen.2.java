/*
 * Runs a betting screen with two rows of three slot reels. The player enters a bet in an input
 * dialog, and the blinking middle command sends it through PacketSender. reset fills every reel
 * with distinct random symbols and starts both rows spinning. startSpin then supplies the result,
 * the win amount and the stop symbols, and computeTargets turns these into a pixel offset per
 * reel, so startSpin must come after reset. update speeds each reel up, then slows it onto its
 * target; once both rows stop it shows the outcome and credits any win, while render draws the
 * frames, the clipped scrolling symbols and the header.
 */
package game;

import javax.microedition.lcdui.Image;

public final class BetGameScreen extends BaseScreen {

	public static String screenName;

	/**
	 * Only the constructor assigns this, and it sets 1; every switch below picks its reel layout,
	 * input rule and stop logic from it.
	 */
	private byte gameType;

	/**
	 * In game type 1 this is 2 rows of 3 reels with 6 cells each, holding 1-based symbol numbers.
	 */
	private int[][][] symbols; // row / reel / cell

	private TileSheet reelSprites;

	/**
	 * stopCounters holds each reel's speed in pixels per update; reelOffsets holds its scroll
	 * position, which update wraps to 0 past 50 times the cell count.
	 */
	private int[][] stopCounters = new int[2][3], reelOffsets;

	/**
	 * Picks the end message in update: -1 marks a timed-out spin, 0 a loss, and any other value
	 * credits winAmount.
	 */
	private int result;

	private TextField betInput;

	/**
	 * Zero means no bet, and then the middle command is hidden and refuses to send.
	 */
	private int bet = 0;

	/**
	 * Set by reset; update stops the reels as failed once 30 seconds pass from here without stop
	 * symbols.
	 */
	private long spinStartTime;

	private boolean[] reelSpinning, reelStopping;

	private int winAmount;

	/**
	 * Normally resource 60; update swaps in resource 61 after a win, and reset restores 60.
	 */
	private Image profileImage;

	private MenuCommand blinkLabel;

	private boolean wideLayout; // true on screens narrower than 240 pixels

	private String message;

	private String blinkText = Strings2.get(523);

	static {
		Static.regClass(49);
		cinitclone();
	}

	/**
	 * Builds the three commands whose ids onEvent switches on: left (0) asks to leave, blinkLabel
	 * (1) places the bet and right (2) opens bet entry.
	 */
	public BetGameScreen(byte variant) {
		super(true);
		Farm._Fonts(this); 
		this.gameType = 1;
		this.screenId = screenName;
		this.rightCommand = new MenuCommand(2, Strings2.get(524), this);
		this.blinkLabel = new MenuCommand(1, "", this);
		this.leftCommand = new MenuCommand(0, Strings2.get(11), this);
		// Both rows start idle, so update moves nothing until reset starts a spin.
		this.reelSpinning = new boolean[] { false, false };
		this.reelStopping = new boolean[] { false, false };
		switch (this.gameType) {
		case 1:
			// render draws sprite frame number symbol minus 1 from this sheet.
			this.reelSprites = new TileSheet(Resources2.load("/common.dat", 21), 6);
			break;
		}
		this.profileImage = MathUtil.createImage(Resources2.load("/profile.dat", 60));
		this.wideLayout = Display2.width < 240;
	}

	/**
	 * args is an Object[] whose first element is the chosen MenuCommand; dialog OK commands
	 * created here come back through this method with ids 4 and 5.
	 */
	public final void onEvent(Object args) {
		MenuCommand command;
		switch (this.gameType) {
		case 0:
			command = (MenuCommand) ((Object[]) args)[0];
			switch (command.id) {
			case 0:
				show((BaseScreen) null);
				return;
			case 1:
				if (this.reelSpinning[0] || this.reelSpinning[1]) {
					Dialog2.showAlert(Strings2.get(48), true);
					return;
				}
				// Game type 0 wants more than 1000: an entry of exactly 1000 is turned into 0 when
				// parsed, so it fails this check too.
				if (this.bet < 1000) {
					Dialog2.showAlert(Strings2.get(525), true);
					return;
				}
				break;
			case 2:
				Dialog2.showInput(Strings2.get(524), new MenuCommand(4, Strings2.get(59),
						this), MenuCommand.backCommand, 1);
				this.betInput = ((MessageDialog) BaseScreen.dialog).content;
				break;
			case 4:
				closeDialog();
				try {
					this.bet = Integer.parseInt(this.betInput.getText());
					this.bet = this.bet > 1000 ? this.bet : 0;
				} catch (Exception parseError) {
					this.bet = 0;
				}
				return;
			}
			break;
		case 1:
			command = (MenuCommand) ((Object[]) args)[0];
			switch (command.id) {
			case 0:
				// Leaving needs confirmation; that dialog's OK command has id 5, which closes the
				// screen.
				Dialog2.showConfirm(Strings2.get(86), new MenuCommand(5, Strings2.get(59), this), MenuCommand.backCommand);
				return;
			case 5:
				show((BaseScreen) null);
				return;
			case 1:
				// Any open dialog is dismissed before the checks below may open an alert.
				Dialog2.dismiss(true);
				if (this.reelSpinning[0] || this.reelSpinning[1]) {
					Dialog2.showAlert(Strings2.get(48), true);
					return;
				}
				if (this.bet > 0) {
					// Only sends the bet; the reels move after reset, and their outcome arrives
					// through startSpin.
					PacketSender.sendBet(this.bet);
				} else {
					Dialog2.showAlert(Strings2.get(525), true);
				}
				break;
			case 2:
				// The bet can't be changed while either row is spinning.
				if (this.reelSpinning[0] || this.reelSpinning[1]) {
					Dialog2.showAlert(Strings2.get(48), true);
					return;
				}
				Dialog2.showInput(Strings2.get(524), new MenuCommand(4, Strings2.get(59),
						this), MenuCommand.backCommand, 1);
				// The text field is kept so that command 4 can still read the amount after
				// closeDialog.
				this.betInput = ((MessageDialog) BaseScreen.dialog).content;
				break;
			case 4:
				closeDialog();
				try {
					this.bet = Integer.parseInt(this.betInput.getText());
					// Negative amounts become 0, and non-numeric text makes parseInt throw, which
					// also leaves 0: "-50" and "abc" both give 0.
					this.bet = this.bet >= 0 ? this.bet : 0;
				} catch (Exception parseError) {
					this.bet = 0;
				}
				return;
			}
			break;
		}
	}

	/**
	 * Starts a new spin: it closes dialogs, clears the last outcome, refills the reels and marks
	 * both rows spinning.
	 */
	public final void reset() {
		this.blinkText = Strings2.get(534);
		message = null;
		this.profileImage = MathUtil.createImage(Resources2.load("/profile.dat", 60));
		Dialog2.closeAll();
		this.reelStopping[0] = this.reelSpinning[0] = false;
		this.reelStopping[1] = this.reelSpinning[1] = false;
		// Negative starting speeds make each reel run backwards first and reach the cap of 15 at a
		// different time: from -6 it takes 21 updates, from -1 it takes 16.
		this.stopCounters = new int[][] { { -1, -2, -3 }, { -4, -5, -6 } };
		this.reelOffsets = new int[][] { { 50, 50, 50 },
				{ 50, 50, 50 } };
		int symbolBase = 0;
		switch (this.gameType) {
		case 0:
			this.symbols = new int[1][3][10];
			int row = this.symbols.length;
			while (--row >= 0) {
				int cell = this.symbols[row].length;
				while (--cell >= 0)
					this.symbols[0][row][cell] = -1;
			}

			break;
		case 1:
			this.symbols = new int[2][3][6];
			// Symbols are 1-based here, and render subtracts 1 to get the sprite frame.
			symbolBase = 1;
			break;
		}

		// With no stop symbols, update's 30-second timeout stays armed until startSpin arrives.
		symbolStops = null;
		targetOffsets = null;
		MathUtil.seed = System.currentTimeMillis() >> 2; // seed the random generator
		// fill every reel with distinct random symbols
		for (int row = 0; row < this.symbols.length; ++row) {
			int reel = this.symbols[row].length;
			while (--reel >= 0) {
				int cellIndex = this.symbols[row][reel].length;
				while (--cellIndex >= 0) {
					// If the drawn value is already in this reel, ++cellIndex cancels the loop's
					// decrement and the same cell is drawn again. Six cells need six distinct
					// values, so the loop ends only once random has produced each of them.
					int symbolIndex = MathUtil.random(this.symbols[row][reel].length)
							+ symbolBase;
					int usedSymbol = 0;
					for (int checkIndex = this.symbols[row][reel].length - 1; checkIndex >= 0; --checkIndex)
						if (this.symbols[row][reel][checkIndex] == symbolIndex) {
							usedSymbol = 1;
							break;
						}
					if (usedSymbol != 0)
						++cellIndex;
					else
						this.symbols[row][reel][cellIndex] = symbolIndex;
				}
			}
		}

		// Both rows start spinning here, and the timeout clock restarts.
		this.reelSpinning[0] = this.reelSpinning[1] = true;
		this.spinStartTime = System.currentTimeMillis();
		this.reelStopping[0] = this.reelStopping[1] = false;
	}

	private int[][] symbolStops;

	private int targetOffsets[][];

	/**
	 * firstRow and secondRow give the symbol that each of the three reels in that row must stop
	 * on; computeTargets looks these up in symbols, which reset must already have filled.
	 */
	public final void startSpin(
			int result, int winAmount,
			int[] firstRow, int[] secondRow) {
		this.result = result;
		this.winAmount = winAmount;
		this.symbolStops = new int[2][];
		this.symbolStops[0] = firstRow;
		this.symbolStops[1] = secondRow;
		computeTargets();
	}

	/**
	 * update and computeTargets hard-code 50 as the cell step, which matches these sizes.
	 */
	private int reelCellHeight = 50, reelCellWidth = 50;

	public final void render() {
		Display2.graphics.setColor(16515070);
		Display2.graphics.fillRect(0, 0, Display2.width, Display2.height);
		// A narrow layout puts the header just under one font line; otherwise it goes below
		// headerTop with four margins of space.
		int headerY = this.wideLayout ? Layout.margin
				+ ImageLoader.Fonts.getHeight() : Layout.headerTop + (Layout.margin << 2);
		if (this.bet > 0) {
			ImageLoader.textFont.drawString(
					Display2.graphics,
					Strings2.get(524) + ": " + this.bet + " " + Strings2.get(84),
					Display2.width - Layout.margin, headerY + Layout.margin, 24);
		} else {
			ImageLoader.textFont.drawString(Display2.graphics,
					Strings2.get(527), Display2.width
							- Layout.margin, headerY + Layout.margin, 24);
		}
		Image coinIcon = Game.player.getImage();
		if (this.wideLayout) {
			ImageLoader.textFont.drawString(Display2.graphics,
					Game.player.name, Layout.margin, headerY, 20);
		} else {
			// On wider screens the player's image sits at the left, with the name drawn just to
			// its right.
			Display2.graphics.drawImage(coinIcon, Layout.margin, headerY, 0);
			ImageLoader.textFont.drawString(Display2.graphics,
					Game.player.name, Layout.margin
							+ coinIcon.getWidth(), headerY, 20);
		}
		coinIcon.getHeight();
		if (this.wideLayout) {
			ImageLoader.textFont.drawString(Display2.graphics,
					Strings2.get(532), Display2.width
							- Layout.margin, Display2.height
							- Layout.softKeyHeight - Layout.margin - ImageLoader.textFont.getHeight(), 24);
		} else {
			// Anchor 24 (RIGHT|TOP) pins the image's right edge to the margin, and the label is
			// placed left of it.
			Display2.graphics.drawImage(this.profileImage, Display2.width
					- Layout.margin, Display2.height
					- Layout.softKeyHeight - Layout.margin
					- this.profileImage.getHeight(), 24);
			ImageLoader.textFont
					.drawString(Display2.graphics, Strings2.get(532), Display2.width
							- Layout.margin
							- this.profileImage.getWidth(), Display2.height
							- Layout.softKeyHeight - Layout.margin - ImageLoader.textFont.getHeight(),
							24);
		}
		int reelY = Display2.centerY
				- this.reelCellHeight - (Layout.margin << 1);
		// This centres three cells and two margin gaps: a width of 240 with a margin of 4 gives
		// (240 - 150 - 8) / 2 = 41, clamped to 0 on tiny screens.
		int reelStartX = (Display2.width - this.reelCellWidth * 3 - (Layout.margin << 1)) / 2;
		int rowStartX = reelStartX > 0 ? reelStartX : 0;
		int cellX = rowStartX;
		for (int reelIndex = 0; reelIndex < 2; ++reelIndex) {
			for (int cellIndex = 0; cellIndex < 3; ++cellIndex) {
				Display2.graphics.setColor(10792103);
				Display2.graphics.fillRect(cellX + 2, reelY + 2, this.reelCellWidth - 4,
						this.reelCellHeight - 4);
				if (reelIndex == 0)
					Display2.graphics.setColor(27353);
				else
					Display2.graphics.setColor(1293672);
				Display2.graphics.fillRect(cellX + 3, reelY + 3, this.reelCellWidth - 6,
						this.reelCellHeight - 6);
				Display2.graphics.setColor(11510412);
				HudRenderer.drawBorder(cellX, reelY, this.reelCellWidth,
						this.reelCellHeight, Display2.graphics);
				cellX += this.reelCellWidth + Layout.margin;
			}

			cellX = rowStartX;
			// Each row of frames sits four margins, plus the row image height, plus 10 pixels
			// below the last.
			reelY += (Layout.margin << 2) + ImageLoader.icons.rowImage.getHeight() + 10;
		}

		if (this.symbols != null) {
			cellX = rowStartX;
			// Symbol drawing restarts at the top row, using the same positions as the frames.
			int cellY = reelY = Display2.centerY
					- this.reelCellHeight - (Layout.margin << 1);
			int clipX = Display2.graphics.getClipX();
			int clipY = Display2.graphics.getClipY();
			int clipWidth = Display2.graphics.getClipWidth();
			int clipHeight = Display2.graphics.getClipHeight();
			switch (this.gameType) {
			case 0:
				for (int reelIndex = 0; reelIndex < this.symbols.length; ++reelIndex) {
					Display2.graphics.clipRect(0, cellY + 3, Display2.width, this.reelCellWidth - 6);
					cellY += this.reelCellHeight + (Layout.margin << 1);
					Display2.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
				}
				break;
			case 1:
				for (int reelIndex = 0; reelIndex < this.symbols.length; ++reelIndex) {
					// clipRect narrows the clip to a 44-pixel band inside this row's frames, which
					// cuts off scrolling symbols. The saved clip is restored after each row
					// because clipRect can only shrink it.
					Display2.graphics.clipRect(0, cellY + 3, Display2.width, this.reelCellWidth - 6);
					int symbolIndex = this.symbols[reelIndex].length;
					while (--symbolIndex >= 0) {
						int rowIndex = this.symbols[reelIndex][symbolIndex].length;
						while (--rowIndex >= 0) {
							// The x shift of (50 - 30) / 2 = 10 centres a 30-wide sprite. The y is
							// cellY - 250 + offset + 50 * cell, so cell k meets the band top at
							// offset 250 - 50k; the target 50 * (5 - k) + 7 places it 7 px lower,
							// e.g. k = 2 gives offset 157 and y = cellY + 7.
							this.reelSprites.drawFrame(
									this.symbols[reelIndex][symbolIndex][rowIndex] - 1, cellX
											+ (this.reelCellWidth - 30 >> 1), cellY
											- 250
											+ this.reelOffsets[reelIndex][symbolIndex]
											+ this.reelCellHeight * rowIndex, 0,
									Display2.graphics);
						}

						cellX += this.reelCellWidth + Layout.margin;
					}

					cellX = rowStartX;
					cellY += (Layout.margin << 2) + ImageLoader.icons.rowImage.getHeight() + 10;
					Display2.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
				}

				break;
			}

			Display2.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		}

		if (this.message != null) {
			// The box shows while (frameCount >> 2) % 8 is 3 to 7, which is 20 of every 32 frames.
			if ((Display2.frameCount >> 2) % 8 > 2) {
				Display2.graphics.setColor(16744192);
				Display2.graphics.fillRect(Display2.centerX - 48, Display2.centerY - 13, 96,
						26);
				Display2.graphics.setColor(10792103);
				HudRenderer.drawBorder(Display2.centerX
						- 50, Display2.centerY - 15, 100, 30, Display2.graphics);
				ImageLoader.Fonts.drawString(Display2.graphics, this.message,
						Display2.centerX, Display2.centerY
								- (ImageLoader.textFont.getHeight() >> 1), 17);
			}
		}

		if (this.wideLayout) {
			// Narrow screens draw the formatted money with a coin icon at top right, in place of
			// the level HUD.
			String str = MathUtil.format(Game.player.money);
			int width = ImageLoader.Fonts.stringWidth(str);
			Display2.graphics.drawImage(ImageLoader.icons.coinImage, Display2.width
					- width - 13, Layout.margin, 17);
			ImageLoader.Fonts.drawStyled(Display2.graphics, str, Display2.width
					- width - 3, Layout.margin, 0, 20);
		} else
			HudRenderer.drawLevel(Game.player, 3, 1, true);
	}

	public final void update() {
		super.update();

		for (int reelIndex = 0; reelIndex < this.stopCounters.length; ++reelIndex) {
			int stoppedCount = 0;
			// Each row is handled on its own; stoppedCount counts that row's reels already resting
			// on their targets.
			if (this.reelSpinning[reelIndex]) {
				// no result after 30 seconds: stop the reels as a failed spin
				if (this.symbolStops == null) {
					long elapsed = System.currentTimeMillis()
							- this.spinStartTime;
					if (elapsed > 30000L) {
						// This runs once per timeout: afterwards computeTargets has filled
						// symbolStops, so the timeout branch is skipped.
						if (!this.reelStopping[reelIndex]) {
							this.reelStopping[0] = this.reelStopping[1] = true;
							this.result = -1;
							computeTargets();
						}
					}
				}

				int reel = this.stopCounters[reelIndex].length;
				while (--reel >= 0) {
					if (!this.reelStopping[reelIndex]) {
						// While not stopping, a reel gains 1 px per update, up to 15.
						this.stopCounters[reelIndex][reel]++;
						if (this.stopCounters[reelIndex][reel] > 15)
							this.stopCounters[reelIndex][reel] = 15;
					} else {
						// A reel already on its target is counted and skipped, so its offset stays
						// put.
						if (this.targetOffsets[reelIndex][reel] == this.reelOffsets[reelIndex][reel]) {
							++stoppedCount;
							continue;
						}
						// Within 100 px ahead of the target the reel slows by 1 per update, but
						// never below 1, so it keeps creeping forward. A target behind the offset
						// is reached only after the wrap below.
						if (this.targetOffsets[reelIndex][reel] > this.reelOffsets[reelIndex][reel]
								&& this.targetOffsets[reelIndex][reel]
										- this.reelOffsets[reelIndex][reel] <= 100) {
							this.stopCounters[reelIndex][reel]--;
							if (this.stopCounters[reelIndex][reel] <= 1)
								this.stopCounters[reelIndex][reel] = 1;
						}
					}
					this.reelOffsets[reelIndex][reel] += this.stopCounters[reelIndex][reel];
					// A reel landing 5 px or less short of its target snaps onto it: target 157
					// and offset 153 give 157.
					if ((this.targetOffsets != null)
							&& (this.targetOffsets[reelIndex][reel] > this.reelOffsets[reelIndex][reel])
							&& this.targetOffsets[reelIndex][reel]
									- this.reelOffsets[reelIndex][reel] <= 5) {
						this.reelOffsets[reelIndex][reel] = this.targetOffsets[reelIndex][reel];
					}
					// With 6 cells, an offset above 300 wraps to 0.
					if (this.reelOffsets[reelIndex][reel] > 50
							* this.symbols[reelIndex][0].length) {
						this.reelOffsets[reelIndex][reel] = 0;
					}
				}

				if (stoppedCount == 3) {
					this.reelSpinning[reelIndex] = false;
					this.reelStopping[reelIndex] = false;
					if ((!this.reelSpinning[0])
							&& (!this.reelSpinning[1])) {
						switch (this.result) {
						case -1:
							this.message = Strings2.get(530);
							break;
						case 0:
							this.message = Strings2.get(529);
							break;
						// A win shows its message and the second profile image, starts reward and
						// transaction effects, and credits winAmount to the player's money.
						default:
							this.message = Strings2.get(528);
							this.profileImage = MathUtil.createImage(Resources2
									.load("/profile.dat", 61));
							Reward reward;
							(reward = new Reward(null)).start();
							BaseScreen.effects.addElement(reward);
							Transaction transaction;
							(transaction = new Transaction(0,
									this.winAmount, 0L)).start();
							BaseScreen.effects.addElement(transaction);
							Game.player.money += (long) this.winAmount;
						}
					}
				}
			}
		}

		if ((!this.reelSpinning[0]) && (!this.reelSpinning[1])
				&& (this.bet > 0)) {
			// The label shows while (frameCount >> 1) % 10 is 6 to 9, which is 8 of every 20
			// frames.
			if ((Display2.frameCount >> 1) % 10 > 5)
				this.blinkLabel.label = this.blinkText;
			else
				this.blinkLabel.label = "";
			this.middleCommand = this.blinkLabel;
		} else
			this.middleCommand = null;
	}

	/**
	 * Marks both rows as stopping and turns each reel's stop symbol into a target offset. For each
	 * reel it finds the cell holding that symbol and sets the target to 50 * (cells - 1 - index) +
	 * finalRestOffset, e.g. 6 cells, index 2 and rest 7 give 157. If no cell matches, the target
	 * stays 0.
	 */
	private void computeTargets() {
		this.reelStopping[0] = this.reelStopping[1] = true;
		int[] digits = { -1, -1, -1 };
		this.targetOffsets = new int[2][3];
		int finalRestOffset = 15;
		MathUtil.seed = System.currentTimeMillis() >> 2;
		switch (this.gameType) {
		case 0:
			if (this.result == 0) {
				int symbolId = MathUtil.random(10);
				int i = 0;
				int j = 0;
				// For a loss, two of three digits share symbolId; the pair is picked by random(25)
				// % 3.
				switch (MathUtil.random(25) % 3) {
				case 0:
					digits[1] = symbolId;
					digits[0] = symbolId;
					i = 2;
					j = 0;
					break;
				case 1:
					digits[2] = symbolId;
					digits[0] = symbolId;
					i = 1;
					j = 0;
					break;
				case 2:
					digits[2] = symbolId;
					digits[1] = symbolId;
					i = 0;
					j = 1;
					break;
				}
				// The remaining digit starts as a copy and is redrawn until it differs, e.g.
				// pattern 0 redraws digit 2 until it isn't symbolId.
				digits[i] = digits[j];
				while (digits[i] == digits[j])
					digits[i] = MathUtil.random(10);
			} else if (this.result > 0) {
				// A win sets all three digits to the same value.
				digits[2] = digits[1] = digits[0] = MathUtil
						.random(100) % 10;
			} else {
				// Any other result draws three distinct digits, using the same retry as reset.
				int i = digits.length;
				while (--i >= 0) {
					int symbolId = MathUtil.random(10);
					int symbolUsed = 0;
					for (int j = digits.length - 1; j >= 0; --j)
						if (digits[j] == symbolId) {
							symbolUsed = 1;
							break;
						}
					if (symbolUsed != 0)
						++i;
					else
						digits[i] = symbolId;
				}
			}
			break;
		case 1:
			finalRestOffset = 7;
			if (this.symbolStops == null) {
				// After a timeout no stop symbols exist, so these fixed stops are used.
				this.symbolStops = new int[][] { { 6, 1, 5 }, { 4, 6, 5 } };
			}
			break;
		}
		for (int i = 0; i < this.symbols.length; ++i)
			for (int row = 0; row < this.symbols[i].length; ++row)
				for (int symbolIndex = 0; symbolIndex < this.symbols[i][row].length; ++symbolIndex) {
					if (this.symbols[i][row][symbolIndex] == this.symbolStops[i][row])
						this.targetOffsets[i][row] = 50
								* (this.symbols[i][0].length - 1 - symbolIndex)
								+ finalRestOffset;
				}
	}

	public static void cinitclone() {
		screenName = "BET_GAME_SCREEN";
	}

	public static void clears() {
		screenName = null;
	}
}
