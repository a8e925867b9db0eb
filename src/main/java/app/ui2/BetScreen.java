/*
 * Runs a two-row, three-reel slot screen where the player enters an amount, submits it, and
 * watches the reels settle on the symbols supplied for each row. ensureBackground fills every reel
 * with distinct symbols and starts both rows spinning. startSpin stores the target symbols and
 * calls computeStops, which turns each target into a pixel offset. tick speeds the reels up until
 * the rows are flagged as stopping, then slows each reel onto its offset and, once both rows are
 * still, sets the result text. clearBackground paints each frame from the shared slots and offsets
 * arrays, and if no targets arrive within 30 seconds tick forces a stop with result -1.
 */
package app.ui2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Slot machine screen with two rows of three reels. The player enters a bet,
 * spins, and the reels stop on the outcome passed to {@link #startSpin}.
 */
public final class BetScreen extends ScreenManager {
	    /**
	     * Used both as values of state and as the row indices 0 and 1 into spinning, stopping,
	     * targets and the per-row arrays.
	     */
	    private static final byte TYPE_CLASSIC = 0;
	    private static final byte TYPE_MULTI   = 1;

	    /**
	     * Set by cinitclone from the static initializer, cleared by clears, and copied into the
	     * title by the constructor.
	     */
	    public static String screenName;

	    private byte state;
	    /**
	     * Symbols indexed as [row][reel][position]; drawing uses the symbol minus 1 as the sprite
	     * frame.
	     */
	    private int[][][] slots;
	    /**
	     * Per row, the symbol each reel must show when stopped; null until startSpin runs or the
	     * timeout path in computeStops fills defaults.
	     */
	    private int[][] targets;
	    private SpriteStrip reelSprites;
	    private int[][] speeds = new int[2][3];
	    /**
	     * Vertical scroll position of each reel in pixels, wrapped to 0 once it passes positions
	     * times 50.
	     */
	    private int[][] offsets;
	    private boolean[] stopping;
	    private boolean[] spinning;
	    /**
	     * Offset at which each reel must come to rest, written by computeStops and compared
	     * against offsets in tick.
	     */
	    private int[][] stops;
	    /**
	     * Read when both rows stop: 0 picks string 529, -1 (timeout) picks 530, and any other
	     * value is treated as a win.
	     */
	    private int resultType;
	    private int cellWidth = 50;
	    private int cellHeight = 50;
	    /**
	     * Amount typed into the bet dialog; shown in the status bar and passed on when the spin
	     * command is chosen.
	     */
	    private int balance = 0;
	    private long spinStartTime;
	    private InputField balanceInfo;
	    private MenuCommand statusLabel;
	    private String hint = Strings.get(523);
	    /**
	     * Stored by startSpin and added to the player's money on a win.
	     */
	    private int bet;
	    /**
	     * True when the screen is narrower than 240 pixels; selects text-only status lines instead
	     * of the avatar and profile images.
	     */
	    private boolean wideScreen;
	    private Image profileImage;
	    private String resultText;

	    static {
	        // Registers class id 49 before cinitclone assigns the screen name.
	        Static.regClass(49);
	        cinitclone();
	    }

	    public BetScreen(byte type) {
	        super(true);
	        FarmWorld.configureView(this);

	        // Fixes state to TYPE_MULTI, so every switch on state below takes the multi branch.
	        state = TYPE_MULTI;
	        title = screenName;
	        // Command ids 2, 1 and 0 are the cases handleCommand uses to open the bet dialog, spin
	        // and ask to leave.
	        leftCommand = new MenuCommand(2, Strings.get(524), this);
	        statusLabel = new MenuCommand(1, "", this);
	        rightCommand = new MenuCommand(0, Strings.get(11), this);

	        spinning = new boolean[]{ false, false };
	        stopping = new boolean[]{ false, false };

	        switch (state) {
	        case TYPE_MULTI:
	            // The sprite frame drawn for a cell is its symbol minus 1, so symbols must start
	            // at 1 here.
	            reelSprites = new SpriteStrip(Loader.read("/common.dat", 21), 6);
	            break;
	        }

	        profileImage = MoneyFormat.createImage(Loader.read("/profile.dat", 60));
	        wideScreen = Screen.width < 240;
	    }

	    /** Initializes the reel cells and starts the spinning animation. */
	    public final void ensureBackground() {
	        // Clearing resultText removes the blinking result popup from the previous spin.
	        hint = Strings.get(534);
	        resultText = null;

	        // Reloads profile entry 60, undoing the entry 61 image swapped in by tick on a win.
	        profileImage = MoneyFormat.createImage(Loader.read("/profile.dat", 60));

	        Alert.closeAll();

	        spinning[TYPE_CLASSIC] = spinning[TYPE_MULTI] = false;
	        stopping[TYPE_CLASSIC] = stopping[TYPE_MULTI] = false;

	        // initial reel speeds
	        speeds = new int[][]{{ -1, -2, -3 }, { -4, -5, -6 }};

	        // reset reel offsets
	        offsets = new int[][]{{ 50, 50, 50 }, { 50, 50, 50 }};

	        // Added to every random symbol; 1 in multi mode so symbols start at 1, matching the
	        // minus 1 applied when drawing.
	        int windows = 0;
	        switch (state) {
	            case TYPE_CLASSIC: {
	                slots = new int[1][3][10];
	                int i = slots.length;
	                while (--i >= 0) {
	                    int j = slots[i].length;
	                    while (--j >= 0) {
	                        slots[0][i][j] = -1;
	                    }
	                }
	                break;
	            }
	            case TYPE_MULTI: {
	                // Six positions per reel, one for each sprite frame of the reel strip.
	                slots = new int[2][3][6];
	                windows = 1;
	                break;
	            }
	        }

	        // With targets and stops null, tick accelerates the reels and the 30-second timeout
	        // can apply.
	        targets = null;
	        stops = null;

	        // Fill every reel with distinct random symbols
	        MoneyFormat.seed = System.currentTimeMillis() >> 2;
	        for (int i = 0; i < slots.length; i++) {
	            // Rejection sampling: a candidate already present in the reel is discarded and the
	            // y++ makes the loop retry the same position, so every position of a reel ends
	            // with a different symbol.
	            int x = slots[i].length;
	            while (--x >= 0) {
	                int y = slots[i][x].length;
	                while (--y >= 0) {
	                    int z = windows + MoneyFormat.random(slots[i][x].length);
	                    boolean repeat = false;
	                    int q = slots[i][x].length;
	                    while (--q >= 0) {
	                        if (slots[i][x][q] == z) {
	                            repeat = true;
	                            break;
	                        }
	                    }
	                    if (repeat) {
	                        y++;
	                    } else {
	                        slots[i][x][y] = z;
	                    }
	                }
	            }
	        }

	        spinning[TYPE_CLASSIC] = spinning[TYPE_MULTI] = true;
	        // Start time for the 30-second no-outcome timeout checked in tick.
	        spinStartTime = System.currentTimeMillis();
	        stopping[TYPE_CLASSIC] = stopping[TYPE_MULTI] = false;
	    }

	    /** Sets the spin outcome and computes where the reels stop. */
	    public final void startSpin(int type, int bet, int[] top, int[] bottom) {
	        resultType = type;
	        this.bet = bet;

	        // The top row uses index 0 and the bottom row index 1.
	        targets = new int[2][];
	        targets[TYPE_CLASSIC] = top;
	        targets[TYPE_MULTI] = bottom;

	        // computeStops also flags both rows as stopping, so the next tick begins decelerating.
	        computeStops();
	    }

	    /** Paints the balance, player info, reel cells, symbols and the result popup. */
	    public final void clearBackground() {
	        // Background
	        Screen.graphics.setColor(0xfbfffe);
	        Screen.graphics.fillRect(0, 0, Screen.width, Screen.height);

	        // Status bar
	        int y = wideScreen ? Layout.margin + Assets.titleFont.lineHeight() : Layout.headerHeight + (Layout.margin << 2);

	        // Balance info
	        if (balance > 0) {
	            Assets.textFont.drawString(Screen.graphics, Strings.get(524) + ": " + balance + " " + Strings.get(84), Screen.width - Layout.margin, y + Layout.margin, Graphics.RIGHT | Graphics.TOP);
	        } else {
	            Assets.textFont.drawString(Screen.graphics, Strings.get(527), Screen.width - Layout.margin, y + Layout.margin, Graphics.RIGHT | Graphics.TOP);
	        }

	        // Icon/avatar
	        Image avatar = AppConfig.currentServer.getAvatar();
	        if (wideScreen) {
	            Assets.textFont.drawString(Screen.graphics, AppConfig.currentServer.name, Layout.margin, y, Graphics.LEFT | Graphics.TOP);
	        } else {
	            Screen.graphics.drawImage(avatar, Layout.margin, y, 0);
	            Assets.textFont.drawString(Screen.graphics, AppConfig.currentServer.name, Layout.margin + avatar.getWidth(), y, Graphics.LEFT | Graphics.TOP);
	        }

	        avatar.getHeight();
	        if (wideScreen) {
	            Assets.textFont.drawString(Screen.graphics, Strings.get(532), Screen.width - Layout.margin, Screen.height - Layout.softBarHeight - Layout.margin - Assets.textFont.lineHeight(), Graphics.RIGHT | Graphics.TOP);
	        } else {
	            Screen.graphics.drawImage(profileImage, Screen.width - Layout.margin, Screen.height - Layout.softBarHeight - Layout.margin - profileImage.getHeight(), Graphics.RIGHT | Graphics.TOP);
	            Assets.textFont.drawString(Screen.graphics, Strings.get(532), Screen.width - Layout.margin - profileImage.getWidth(), Screen.height - Layout.softBarHeight - Layout.margin - Assets.textFont.lineHeight(), Graphics.RIGHT | Graphics.TOP);
	        }

	        // Slot cells
	        int startY = Screen.centerY - cellHeight - (Layout.margin << 1);
	        // Centres three cells plus two margins; with width 240 and margin 4 this gives (240 -
	        // 150 - 8) / 2 = 41, clamped to 0 on narrow screens.
	        int startX = (Screen.width - (cellWidth * 3) - (Layout.margin << 1)) / 2;
	        int x = startX > 0 ? startX : 0;
	        int backupX = x;
	        int backupY = startY;

	        for (int i = 0; i < 2; i++) {
	            x = backupX;
	            for (int j = 0; j < 3; j++) {
	                Screen.graphics.setColor(0xa4aca7);
	                Screen.graphics.fillRect(x + 2, startY + 2, cellWidth - 4, cellHeight - 4);

	                if (i == 0) {
	                    Screen.graphics.setColor(0x006ad9);
	                } else {
	                    Screen.graphics.setColor(0x13bd68);
	                }
	                Screen.graphics.fillRect(x + 3, startY + 3, cellWidth - 6, cellHeight - 6);

	                Screen.graphics.setColor(0xafa28c);
	                Hud.drawBorder(x, startY, cellWidth, cellHeight, Screen.graphics);

	                x += cellWidth + Layout.margin;
	            }
	            // Row pitch is four margins plus the row image height plus 10; the symbol loop
	            // below must advance by the same amount to stay aligned.
	            startY += (Layout.margin << 2) + Assets.icons.rowImage.getHeight() + 10;
	        }

	        // Reel symbols
	        if (slots != null) {
	            startY = backupY;

	            // The clip is saved so each row's clipRect can be undone before the next row is
	            // narrowed.
	            int clipx = Screen.graphics.getClipX();
	            int clipy = Screen.graphics.getClipY();
	            int clipw = Screen.graphics.getClipWidth();
	            int cliph = Screen.graphics.getClipHeight();
	            int i;

	            switch (state) {
	            case TYPE_CLASSIC:
	                for (int j = 0; j < slots.length; j++) {
	                	Screen.graphics.clipRect(0, startY + 3, Screen.width, cellWidth - 6);
	                    startY += cellHeight + (Layout.margin << 1);
	                	Screen.graphics.setClip(clipx, clipy, clipw, cliph);
	                }
	                break;
	            case TYPE_MULTI:
	                for (int k = 0; k < slots.length; k++) {
	                	// Intersects the clip with the row's inner band so symbols scrolling past
	                	// the cell edges are cut off; cellWidth stands in for the height here
	                	// because both are 50.
	                	Screen.graphics.clipRect(0, startY + 3, Screen.width, cellWidth - 6);
	                    x = backupX;

	                    for (i = slots[k].length; --i >= 0;) {
	                        int m = slots[k][i].length;
	                        while (--m >= 0) {
	                            // Symbol m sits at startY - 250 + offset + 50m, and (50 - 30) >> 1
	                            // = 10 centres a 30-pixel symbol horizontally.
	                            reelSprites.draw(slots[k][i][m] - 1, x + ((cellWidth - 30) >> 1), startY - 250 + offsets[k][i] + (cellHeight * m), 0, Screen.graphics);
	                        }
	                        x += cellWidth + Layout.margin;
	                    }
	                    startY += (Layout.margin << 2) + Assets.icons.rowImage.getHeight() + 10;
	                	Screen.graphics.setClip(clipx, clipy, clipw, cliph);
	                }
	                break;
	            }
	        	Screen.graphics.setClip(clipx, clipy, clipw, cliph);
	        }

	        // Blinking result popup
	        if (resultText != null) {
	            // Visible while (frameCount >> 2) % 8 is 3 to 7, so the popup shows for 20 of
	            // every 32 frames.
	            if ((Screen.frameCount >> 2) % 8 > 2) {
	                Screen.graphics.setColor(0xff7f00);
	                Screen.graphics.fillRect((Screen.centerX) - 48, Screen.centerY - 13, 96, 26);
	                Screen.graphics.setColor(0xa4aca7);
	                Hud.drawBorder((Screen.centerX) - 50, Screen.centerY - 15, 100, 30, Screen.graphics);
	                Assets.titleFont.drawString(Screen.graphics, resultText, (Screen.centerX), Screen.centerY - (Assets.textFont.lineHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
	            }
	        }

	        // The compact layout draws the coin icon and money text directly; the other layout
	        // delegates to Hud.drawPlayerInfo.
	        if (wideScreen) {
	            String money = MoneyFormat.format(AppConfig.currentServer.money);
	            int moneyW = Assets.titleFont.stringWidth(money);
	            Screen.graphics.drawImage(Assets.icons.coinImage, Screen.width - moneyW - 13, Layout.margin, Graphics.HCENTER | Graphics.TOP);
	            Assets.titleFont.drawStyled(Screen.graphics, money, Screen.width - moneyW - 3, Layout.margin, 0, Graphics.LEFT | Graphics.TOP);
	        } else {
	            Hud.drawPlayerInfo(AppConfig.currentServer, 3, 1, true);
	        }
	    }

	    /** Animates the reels and shows the result once all of them stop. */
	    public final void tick() {
	        super.tick();

	        for (int i = 0; i < speeds.length; i++) {
	            int stopped = 0;

	            if (spinning[i]) {
	                // No outcome after 30 seconds: stop the reels with result -1
	                if (targets == null && System.currentTimeMillis() - spinStartTime > 30000 && !stopping[i]) {
	                    stopping[0] = stopping[1] = true;
	                    resultType = -1;
	                    computeStops();
	                }

	                int j = speeds[i].length;
	                while (--j >= 0) {
	                    // Speeds start at -1 to -6, so reels first drift backwards, then gain 1
	                    // per tick up to a cap of 15.
	                    if (!stopping[i]) {
	                        speeds[i][j]++;

	                        if (speeds[i][j] > 15) {
	                            speeds[i][j] = 15;
	                        }
	                    } else {
	                        // A reel already on its stop is counted and skipped so its offset is
	                        // no longer changed.
	                        if (stops[i][j] == offsets[i][j]) {
	                            stopped++;
	                            continue;
	                        } else if (stops[i][j] > offsets[i][j] && stops[i][j] - offsets[i][j] <= 100) {
	                            speeds[i][j]--;

	                            if (speeds[i][j] <= 1) {
	                                speeds[i][j] = 1;
	                            }
	                        }
	                    }

	                    offsets[i][j] += speeds[i][j];

	                    // The null check covers the accelerating phase; within 5 pixels the reel
	                    // snaps exactly onto its stop so a speed above the remaining distance
	                    // cannot step past it.
	                    if (stops != null && stops[i][j] > offsets[i][j]) {
	                        if (stops[i][j] - offsets[i][j] <= 5) {
	                            offsets[i][j] = stops[i][j];
	                        }
	                    }

	                    // Wraps after a full column, 6 * 50 = 300 pixels in multi mode, so a reel
	                    // past its stop comes around again.
	                    if (offsets[i][j] > (slots[i][0].length * 50)) {
	                        offsets[i][j] = 0;
	                    }
	                }
	            }

	            // All three reels of this row are on their stops; the result is settled only when
	            // the other row has also stopped.
	            if (stopped == 3) {
	                spinning[i] = false;
	                stopping[i] = false;

	                if (!spinning[0] && !spinning[1]) {
	                    if (resultType == 0) {
	                        resultText = Strings.get(529);
	                    } else if (resultType == -1) {
	                        resultText = Strings.get(530);
	                    } else {
	                        resultText = Strings.get(528);
	                        // On a win the profile image switches to entry 61 and two animations
	                        // are queued before the bet is added to the player's money.
	                        profileImage = MoneyFormat.createImage(Loader.read("/profile.dat", 61));

	                        ActionRecord passionCast = new ActionRecord(null);
	                        passionCast.play();
	                        ScreenManager.animations.addElement(passionCast);

	                        Delta progressDelta = new Delta(0, bet, 0L);
	                        progressDelta.start();
	                        ScreenManager.animations.addElement(progressDelta);

	                        AppConfig.currentServer.money += bet;
	                    }
	                }
	            }
	        }

	        // When idle with a positive amount the middle soft key blinks the hint: shown while
	        // (frameCount >> 1) % 10 is 6 to 9, 8 of every 20 frames.
	        if (!spinning[0] && !spinning[1] && balance > 0) {
	            if (((Screen.frameCount >> 1)) % 10 > 5) {
	                statusLabel.label = hint;
	            } else {
	                statusLabel.label = "";
	            }

	            middleCommand = statusLabel;
	        } else {
	            middleCommand = null;
	        }
	    }

	    /** Handles the screen's commands. */
	    public final void handleCommand(Object action) {
	        // The action is an array whose first element is the chosen MenuCommand.
	        MenuCommand item = (MenuCommand) ((Object[]) action)[0];
	        switch (state) {
	        case TYPE_CLASSIC: {
	            switch (item.id) {
	            case 2:
	                Alert.showDialog(Strings.get(524),
	                        new MenuCommand(4, Strings.get(59), this), MenuCommand.exitCommand, 1);

	                balanceInfo = ((ChoiceDialog) ScreenManager.activeDialog).headerLabel;
	                break;
	            case 0:
	                goBack(null);
	                break;
	            case 1: {
	                if (spinning[0] || spinning[1]) {
	                    Alert.showMessage(Strings.get(48), true);
	                    break;
	                }
	                if (balance < 1000) {
	                    Alert.showMessage(Strings.get(525), true);
	                    break;
	                }
	                break;
	            }
	            case 4:
	                dismissActive();

	                try {
	                    balance = Integer.parseInt(balanceInfo.getText());

	                    // In this branch only amounts above 1000 are kept; anything else,
	                    // including text that fails to parse, becomes 0.
	                    balance = balance > 1000 ? balance : 0;
	                } catch (Exception ex) {
	                    balance = 0;
	                }
	                break;
	            }
	            break;
	        }
	        case TYPE_MULTI: {
	            switch (item.id) {
	            case 0:
	                // Leaving needs confirmation; its OK command has id 5, handled below by
	                // goBack.
	                Alert.showConfirm(Strings.get(86),
	                		new MenuCommand(5, Strings.get(59), this), MenuCommand.exitCommand);
	                break;
	            case 1:
	            	Alert.hide(true);
	            	
	                // Spinning is refused while either row is still moving, then refused again
	                // unless a positive amount was entered.
	                if (spinning[0] || spinning[1]) {
	                    Alert.showMessage(Strings.get(48), true);
	                    break;
	                }
	                if (balance <= 0) {
	                    Alert.showMessage(Strings.get(525), true);
	                    break;
	                }
	                // Passes the entered amount on; the spin animation itself is started
	                // separately by ensureBackground.
	                Bounds.placeBet(balance);
	                break;
	            case 2: {
	                if (spinning[0] || spinning[1]) {
	                    Alert.showMessage(Strings.get(48), true);
	                    break;
	                }
	            	
	                // The dialog's OK command has id 4; its header field is kept so case 4 can
	                // read the typed amount after the dialog closes.
	                Alert.showDialog(Strings.get(524),
	                        new MenuCommand(4, Strings.get(59), this), MenuCommand.exitCommand, 1);

	                balanceInfo = ((ChoiceDialog) ScreenManager.activeDialog).headerLabel;
	                break;
	            }
	            case 4:
	                dismissActive();
	                try {
	                    // Non-numeric text throws and becomes 0, and negatives are clamped, so
	                    // "-5" and "abc" both give 0.
	                    balance = Integer.parseInt(balanceInfo.getText());

	                    balance = balance >= 0 ? balance : 0;
	                } catch (Exception ex) {
	                    balance = 0;
	                }
	                break;
	            case 5:
	                goBack(null);
	                break;
	            }
	            break;
	        }
	        }
	    }

	    /** Computes the final reel stops according to the result type. */
	    private void computeStops() {
	        // Flagging both rows makes tick switch every reel from accelerating to decelerating.
	        stopping = new boolean[]{ true, true };
	        int[] toWin = new int[]{ -1, -1, -1 };
	        stops = new int[2][3];

	        // Reseeds the shared generator from the clock before any random draws.
	        MoneyFormat.seed = System.currentTimeMillis() >> 2;

	        int index;
	        // Pixel offset at which the target symbol rests inside its cell: 15 in classic mode, 7
	        // in multi mode.
	        int stopOffset = 15;
	        switch (state) {
	            case TYPE_CLASSIC: {
	                if (resultType == 0) {
	                    int excluded = MoneyFormat.random(10);

	                    int first = 0;
	                    int second = 0;

	                    switch ((MoneyFormat.random(25)) % 3) {
	                    case 0:
	                        toWin[0] = toWin[1] = excluded;
	                        first = 2;
	                        second = 0;
	                        break;
	                    case 1:
	                        toWin[0] = toWin[2] = excluded;
	                        first = 1;
	                        second = 0;
	                        break;
	                    case 2:
	                        toWin[1] = toWin[2] = excluded;
	                        first = 0;
	                        second = 1;
	                        break;
	                    }

	                    toWin[first] = toWin[second];

	                    while (toWin[first] == toWin[second]) {
	                        toWin[first] = MoneyFormat.random(10);
	                    }

	                } else if (resultType > 0) {
	                    toWin[0] = toWin[1] = toWin[2] = (MoneyFormat.random(100)) % 10;

	                } else {
	                    for (int i = toWin.length; --i >= 0;) {
	                        index = MoneyFormat.random(10);
	                        boolean repeat = false;

	                        for (int j = toWin.length; --j >= 0;) {
	                            if (toWin[j] == index) {
	                                repeat = true;
	                                break;
	                            }
	                        }

	                        if (repeat) {
	                            i++;
	                        } else {
	                            toWin[i] = index;
	                        }
	                    }
	                }
	                break;
	            }
	            case TYPE_MULTI: {
	                stopOffset = 7;

	                // Used on the timeout path, when startSpin never supplied targets.
	                if (targets == null) {
	                    targets = new int[][]{
	                        { 6, 1, 5 },
	                        { 4, 6, 5 }
	                    };
	                }
	                break;
	            }
	        }

	        for (int i = 0; i < slots.length; i++) {
	            // For each reel, finds the position z holding its target symbol; if the symbol is
	            // absent, the stop keeps its initial 0.
	            for (int k = 0; k < slots[i].length; k++) {
	                for (int z = 0; z < slots[i][k].length; z++) {
	                    if (slots[i][k][z] == targets[i][k]) {
	                        // Example with six positions, stopOffset 7 and z = 2: stop = 7 + 3 *
	                        // 50 = 157, and drawing places symbol 2 at startY - 250 + 157 + 100 =
	                        // startY + 7, the same spot for any z.
	                        stops[i][k] = stopOffset + ((slots[i][0].length - 1 - z) * 50);
	                    }
	                }
	            }
	        }
	    }

	    /**
	     * Called from the static initializer to set the screen name.
	     */
	    public static void cinitclone() {
	        screenName = "BET_GAME_SCREEN";
	    }

	    /**
	     * Drops the screen name set by cinitclone.
	     */
	    public static void clears() {
	        screenName = null;
	    }
	}
