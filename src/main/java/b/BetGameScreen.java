/*
 * Runs a two-row, three-reel bet game screen. The player enters a bet through an input popup and
 * confirms it with the centre soft key, which passes the bet to ServerApi.sendTarget.
 * buildBackdrop fills each reel with a shuffled strip of symbols and sets every reel spinning.
 * setResults then supplies the symbol each reel must land on, and buildReels turns those symbols
 * into scroll targets. tick accelerates each reel, then decelerates it and snaps it onto its
 * target; when both rows halt, it shows the win, loss or timeout message and credits any winnings.
 * clearBackground paints the cells, symbols and status from these same fields on every frame.
 */
package b;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BetGameScreen extends Screen {

    private final static byte SLOTS = 0;
    /**
     * Game mode constant; the constructor sets state to LOTO, which selects six-symbol reels and
     * the sprite sheet.
     */
    private final static byte LOTO = 1;
    /**
     * Bet amount taken from the input popup; zero means no bet, which blocks the send and shows a
     * prompt in place of the amount.
     */
    private int bet = 0;
    /**
     * Time the current spin began; tick forces a stop if no result arrives within 30000 ms of it.
     */
    private long spinStart;
    private byte state;
    private InputBox amountField;
    private SoftCommand hintLabel;
    /**
     * Outcome passed to setResults: 0 means lost and a positive value means won; tick sets -1 when
     * the spin times out. winAmount is added to the profile's coins only on a win.
     */
    private int resultKind, winAmount;
    /**
     * One flag per row: spinning while the row moves, and stopping once targets exist and its
     * reels are decelerating toward them.
     */
    private boolean[] spinning, stopping;
    /**
     * Indexed [row][reel][slot]; each reel holds a permutation of symbol values, which are 1 to 6
     * in LOTO.
     */
    private int[][][] reelSymbols;
    /**
     * Per-reel scroll speed in pixels per tick, indexed [row][reel]; buildBackdrop resets it to -1
     * through -6, so reels first drift backward before they accelerate.
     */
    private int[][] speeds = new int[2][3];
    /**
     * Current scroll offset of each reel in pixels; it wraps to 0 once it passes the strip length
     * times 50.
     */
    private int[][] positions;
    /**
     * Scroll position at which each reel stops.
     */
    private int[][] targets;
    /**
     * Symbol each reel must stop on, indexed [row][reel]; it comes from setResults or from the
     * LOTO defaults in buildReels.
     */
    private int[][] targetSymbols;
    /**
     * True below 240 px width: text replaces the avatar and profile images, and the compact coin
     * display is drawn.
     */
    private boolean narrow;
    private String message;
    /**
     * Label flashed on the centre soft key while idle; buildBackdrop swaps in a different text.
     */
    private String hintText = Texts.get(523);
    /**
     * These 50 px match the hard-coded 50 px slot pitch in tick and buildReels, and the -250
     * drawing offset, which is five slots of 50.
     */
    private int cellHeight = 50, cellWidth = 50;
    private Image profileImage;
    private SpriteSheet symbolSheet;

    /**
     * Registers the screen, uses screenId as its title and wires the soft keys: left (code 2)
     * opens bet input, fallback (code 0) asks to leave, and hintLabel (code 1) becomes the centre
     * command in tick.
     */
    public BetGameScreen(byte type) {
        super(true);
        ScreenRegistry.register(this);
        state = LOTO;
        title = screenId;

        leftCommand = new SoftCommand(2, Texts.get(524), this);
        hintLabel = new SoftCommand(1, "", this);
        fallbackCommand = new SoftCommand(0, Texts.get(11), this);

        spinning = new boolean[]{false, false};
        stopping = new boolean[]{false, false};

        switch (state) {
            case LOTO: {
                // LOTO symbol sheet; when drawn, the frame index is the symbol value minus one.
                symbolSheet = new SpriteSheet(ResourceLoader.load("/common.dat", 21), 6);
                break;
            }
        }

        profileImage = Utils.toImage(ResourceLoader.load("/profile.dat", 60));

        narrow = MainCanvas.screenWidth < 240;
    }

    /**
     * Dispatches soft-key events: o is an Object[] whose first element is the SoftCommand, and
     * cmd.code picks the action for the current mode.
     */
    public final void handleEvent(Object o) {
        switch (state) {
            case SLOTS: {
                SoftCommand cmd = (SoftCommand) ((Object[]) o)[0];

                switch (cmd.code) {
                    case 0: {
                        goBack(null);
                        break;
                    }
                    case 1: { // spin
                        String s;
                        if (spinning[0]
                                || spinning[1]) {
                            s = Texts.get(48);
                            Dialog.showMessage(s, true);
                            return;
                        }

                        if (bet >= 1000) {
                            break;
                        }

                        s = Texts.get(525);
                        Dialog.showMessage(s, true);
                        break;
                    }
                    case 2: { // enter bet
                        Dialog.showInput(Texts.get(524), new SoftCommand(4, Texts.get(59), this), SoftCommand.backCommand, 1);
                        amountField = ((ChoiceDialog) Screen.activePopup).textBox;
                        break;
                    }
                    case 4: {
                        commitAmount();
                        try {
                            bet = Integer.parseInt(amountField.getText());
                            bet = (bet > 1000) ? bet : 0;
                        } catch (Exception e) {
                            bet = 0;
                        }
                        break;
                    }
                }
                break;
            }
            case LOTO: {
                SoftCommand cmd = (SoftCommand) ((Object[]) o)[0];

                switch (cmd.code) {
                    case 0: {
                        // Leaving needs confirmation; the confirm command carries code 5, which
                        // goBack handles below.
                        Dialog.showConfirm(Texts.get(86),
                                new SoftCommand(5, Texts.get(59), this),
                                SoftCommand.backCommand);
                        break;
                    }
                    case 1: {
                        // Any open popup is closed first, so the message dialogs below replace it.
                        Dialog.closePopup(true);
                        // bet cannot be 0
                        if (spinning[0]
                                || spinning[1]) {
                            // A bet cannot be placed while either row is still spinning.
                            String s = Texts.get(48);
                            Dialog.showMessage(s, true);
                            break;
                        }

                        // Only a positive bet is sent; a zero bet falls through to the prompt
                        // message.
                        if (bet > 0) {
                            // place the bet
                            ServerApi.sendTarget(bet);
                            break;
                        }

                        String s = Texts.get(525);
                        Dialog.showMessage(s, true);
                        break;
                    }
                    case 5: {
                        goBack(null);
                        break;
                    }
                    case 2: { // enter bet
                        // Changing the bet is refused while either row is spinning.
                        if (spinning[0]
                                || spinning[1]) {
                            String s = Texts.get(48);
                            Dialog.showMessage(s, true);
                            break;
                        }

                        Dialog.showInput(Texts.get(524), new SoftCommand(4, Texts.get(59), this), SoftCommand.backCommand, 1);
                        // The input popup that just opened is the active popup; its text box is
                        // kept so that code 4 can read the typed amount.
                        amountField = ((ChoiceDialog) Screen.activePopup).textBox;
                        break;
                    }
                    case 4: {
                        commitAmount();
                        try {
                            // A parse failure (an empty field included) and a negative amount both
                            // leave bet at 0, which later blocks sending.
                            bet = Integer.parseInt(amountField.getText());
                            bet = (bet >= 0) ? bet : 0;
                        } catch (java.lang.Exception e) {
                            bet = 0;
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Starts a new round: clears the message, resets speeds and positions, discards old targets,
     * fills every reel with a fresh shuffled strip and sets both rows spinning. It must run before
     * setResults, because buildReels scans reelSymbols.
     */
    public final void buildBackdrop() {
        hintText = Texts.get(534);
        message = null;

        profileImage = Utils.toImage(ResourceLoader.load("/profile.dat", 60));

        Dialog.closeAll();

        spinning[1] = spinning[0] = false;
        stopping[1] = stopping[0] = false;

        speeds = new int[][]{{-1, -2, -3}, {-4, -5, -6}};
        // Every reel begins 50 px in, which is one slot down the strip.
        positions = new int[][]{{50, 50, 50}, {50, 50, 50}};

        int offset = 0;

        switch (state) {
            case LOTO: {
                reelSymbols = new int[2][3][6];
                // An offset of 1 makes drawn symbols 1 to 6, so the array's initial zeros never
                // match a draw in the duplicate check below.
                offset = 1;
                break;
            }
            case SLOTS: {
                reelSymbols = new int[1][3][10];
                for (int i = reelSymbols.length; --i >= 0;) {
                    for (int j = reelSymbols[i].length; --j >= 0;) {
                        reelSymbols[0][i][j] = -1;
                    }
                }
                break;
            }
        }

        targetSymbols = null;
        targets = null;

        // Reseeded from the clock shifted right by 2, so each round gets a different shuffle.
        Utils.seed = (long) (System.currentTimeMillis() >> 2);

        for (int i = 0; i < reelSymbols.length; i++) {
            for (int j = reelSymbols[i].length; --j >= 0;) {
                for (int k = reelSymbols[i][j].length; --k >= 0;) {
                    // Rejection sampling: when the drawn value is already in the reel, k++ undoes
                    // the loop's decrement and the same slot is retried, so each reel ends up as a
                    // permutation of 1 to 6.
                    int ind = Utils.nextInt(reelSymbols[i][j].length) + offset;

                    boolean exists = false;
                    for (int q = reelSymbols[i][j].length; --q >= 0;) {
                        if (reelSymbols[i][j][q] == ind) {
                            exists = true;
                            break;
                        }
                    }

                    if (exists) {
                        k++;
                        continue;
                    }

                    reelSymbols[i][j][k] = ind;
                }
            }
        }

        // Spinning starts with stopping false, so tick only accelerates the reels until targets
        // exist.
        spinning[1] = spinning[0] = true;
        spinStart = System.currentTimeMillis();

        stopping[1] = stopping[0] = false;
    }

    /**
     * Sets the result of bet game.
     *
     * @param kind The kind of result: 0 when lost, positive when won.
     */
    public final void setResults(int kind, int win, int[] reel1, int[] reel2) {
        resultKind = kind;

        winAmount = win;

        // One array per row, each with one symbol per reel (three); buildReels indexes them by
        // reel, so shorter arrays would fail there.
        targetSymbols = new int[2][];
        targetSymbols[0] = reel1;
        targetSymbols[1] = reel2;

        // Computes the targets and sets stopping, so tick starts decelerating the reels.
        buildReels();
    }

    /**
     * Paints the whole screen each frame: background, bet line, player name and avatar, profile
     * image, six reel cells, clipped symbol strips, blinking result message and coin stats.
     */
    public final void clearBackground() {
        MainCanvas.graphics.setColor(0xFBFFFE);
        MainCanvas.graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        // info
        int ystart = narrow ? Theme.padding + GameAssets.fonts.lineHeight() : Theme.headerHeight + (Theme.padding << 2);
        // With no bet, a prompt text replaces the amount line.
        if (bet > 0) {
            GameAssets.font.drawString(MainCanvas.graphics, Texts.get(524) + ": " + bet + " " + Texts.get(84),
                    MainCanvas.screenWidth - Theme.padding, ystart + Theme.padding, Graphics.TOP | Graphics.RIGHT);
        } else {
            GameAssets.font.drawString(MainCanvas.graphics, Texts.get(527), MainCanvas.screenWidth - Theme.padding, ystart + Theme.padding,
                    Graphics.TOP | Graphics.RIGHT);
        }
        Image pic = Profile.current.getImage();
        if (narrow) {
            GameAssets.font.drawString(MainCanvas.graphics,
                    Profile.current.name,
                    Theme.padding,
                    ystart, Graphics.TOP | Graphics.LEFT);
        } else {
            MainCanvas.graphics.drawImage(pic, Theme.padding, ystart, 0);
            GameAssets.font.drawString(MainCanvas.graphics, Profile.current.name,
                    Theme.padding + pic.getWidth(),
                    ystart,
                    Graphics.TOP | Graphics.LEFT);
        }

        // profile
        pic.getHeight();
        if (narrow) {
            GameAssets.font.drawString(MainCanvas.graphics, Texts.get(532), MainCanvas.screenWidth - Theme.padding,
                    MainCanvas.screenHeight - Theme.softKeyBarHeight - Theme.padding - GameAssets.font.lineHeight(),
                    Graphics.TOP | Graphics.RIGHT);
        } else {
            MainCanvas.graphics.drawImage(profileImage,
                    MainCanvas.screenWidth - Theme.padding,
                    MainCanvas.screenHeight - Theme.softKeyBarHeight - Theme.padding - profileImage.getHeight(),
                    Graphics.TOP | Graphics.RIGHT);
            GameAssets.font.drawString(MainCanvas.graphics,
                    Texts.get(532), MainCanvas.screenWidth - Theme.padding - profileImage.getWidth(),
                    MainCanvas.screenHeight - Theme.softKeyBarHeight - Theme.padding - GameAssets.font.lineHeight(),
                    Graphics.TOP | Graphics.RIGHT);
        }

        //
        // reels
        //
        int y = MainCanvas.centerY - cellHeight;
        y -= Theme.padding << 1;
        int y0 = y;
        // Centres three cells plus two paddings; for example, with a width of 240, 50 px cells and
        // a padding of 5, x = (240 - 150 - 10) / 2 = 40. Negative results clamp to 0.
        int x = ((MainCanvas.screenWidth - (cellWidth * 3)) - (Theme.padding << 1)) / 2;
        x = x > 0 ? x : 0;
        int x0 = x;
        for (int j = 0; j < 2; j++) {
            for (int i = 0; i < 3; i++) {
                // border
                MainCanvas.graphics.setColor(0xA4ACA7);
                // Grey frame inset 2 px, then a row-coloured fill inset 3 px: blue for the top row
                // and green for the bottom row.
                MainCanvas.graphics.fillRect(x + 2, y + 2, cellWidth - 4, cellHeight - 4);
                if (j == 0) {
                    MainCanvas.graphics.setColor(0x006AD9);
                } else {
                    MainCanvas.graphics.setColor(0x13BD68);
                }
                MainCanvas.graphics.fillRect(x + 3, y + 3, cellWidth - 6, cellHeight - 6);

                MainCanvas.graphics.setColor(0xAFA28C);
                DrawUtils.drawRoundedBorder(x, y, cellWidth, cellHeight, MainCanvas.graphics);

                x += cellWidth + Theme.padding;
            }
            // Row pitch is four paddings plus the icon image height plus 10; the symbol pass below
            // uses the same step, so the strips line up with the cells.
            y += (Theme.padding << 2) + GameAssets.images.iconImage.getHeight() + 10;
            x = x0;
        }

        //
        // symbols/digits
        //
        if (reelSymbols != null) {
            y = y0;
            x = x0;

            // Saves the clip, because clipRect can only narrow it; each row's clip is undone
            // before the next row is drawn.
            int clipX = MainCanvas.graphics.getClipX();
            int clipY = MainCanvas.graphics.getClipY();
            int clipWidth = MainCanvas.graphics.getClipWidth();
            int clipHeight = MainCanvas.graphics.getClipHeight();
            switch (state) {
                case LOTO: {
                    for (int j = 0; j < reelSymbols.length; j++) {
                        // Clips to the row's inner cell band; cellWidth - 6 equals the inner
                        // height because both cell sizes are 50.
                        MainCanvas.graphics.clipRect(0, y + 3, MainCanvas.screenWidth, cellWidth - 6);
                        for (int i = reelSymbols[j].length; --i >= 0;) {
                            for (int k = reelSymbols[j][i].length; --k >= 0;) {
                                // Slot k is drawn at y - 250 + position + 50k. With a LOTO target
                                // of (5 - k) * 50 + 7, slot k lands at y + 7, inside the cell. The
                                // x offset centres a 30 px wide frame in the cell.
                                symbolSheet.drawFrame(
                                        reelSymbols[j][i][k] - 1,
                                        x + ((cellWidth - 30) >> 1),
                                        y - 250 + positions[j][i] + (cellHeight * k),
                                        0, MainCanvas.graphics);
                            }
                            x += cellWidth + Theme.padding;
                        }
                        y += (Theme.padding << 2) + GameAssets.images.iconImage.getHeight() + 10;
                        x = x0;
                        MainCanvas.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                    }
                    break;
                }
                case SLOTS: {
                    for (int j = 0; j < reelSymbols.length; j++) {
                        MainCanvas.graphics.clipRect(0, y + 3, MainCanvas.screenWidth, cellWidth - 6);
                        y += cellHeight + (Theme.padding << 1);
                        MainCanvas.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                    }
                    break;
                }
            }

            MainCanvas.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }

        // status (message)
        if (message != null
                && (((MainCanvas.frameCounter >> 2) % 8) > 2)) {
            // Drawn while (frameCounter >> 2) % 8 is 3 to 7, so the message box is visible for 20
            // of every 32 frames.
            MainCanvas.graphics.setColor(0xFF7F00);
            MainCanvas.graphics.fillRect(MainCanvas.centerX - 48, MainCanvas.centerY - 13, 96, 26);
            MainCanvas.graphics.setColor(0xA4ACA7);
            DrawUtils.drawRoundedBorder(MainCanvas.centerX - 50, MainCanvas.centerY - 15, 100, 30, MainCanvas.graphics);
            GameAssets.fonts.drawString(MainCanvas.graphics, message, MainCanvas.centerX,
                    MainCanvas.centerY - (GameAssets.font.lineHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
        }

        //
        // Stats
        //
        if (narrow) {
            // Narrow screens show the coins as a coin icon to the left of the formatted number,
            // right-aligned with a 3 px margin.
            String coins = Utils.formatNumber(Profile.current.coins);
            int w = GameAssets.fonts.stringWidth(coins);
            MainCanvas.graphics.drawImage(
                    GameAssets.images.coinImage, MainCanvas.screenWidth - w - 13, Theme.padding,
                    Graphics.TOP | Graphics.HCENTER);
            GameAssets.fonts.drawStringColored(MainCanvas.graphics, coins, MainCanvas.screenWidth - w - 3, Theme.padding, 0,
                    Graphics.LEFT | Graphics.TOP);
        } else {
            DrawUtils.drawInfo(Profile.current, 3, 1, true);
        }
    }

    /**
     * Moves each spinning reel by its speed once per call and forces a stop after 30 s without
     * results. When both rows halt, it announces the outcome. While idle with a bet, it also
     * blinks the centre hint.
     */
    public final void tick() {
        super.tick();

        // spin...
        // each reel speeds up to 15
        for (int i = 0; i < speeds.length; i++) {
            int stops = 0;
            if (spinning[i]) {
                // force stop
                if (targetSymbols == null
                        && (System.currentTimeMillis() - spinStart) > 30000
                        && !stopping[i]) {
                    // After 30000 ms without setResults, both rows stop with resultKind -1 and the
                    // default LOTO targets; the stopping check keeps this from running twice.
                    stopping[1] = stopping[0] = true;

                    resultKind = -1;
                    buildReels();
                }

                for (int j = speeds[i].length; --j >= 0;) {
                    // acceleration
                    if (!stopping[i]) {
                        // Speed grows by 1 per tick up to 15; starting from -6, the slowest reel
                        // needs 21 ticks to reach full speed.
                        speeds[i][j]++;
                        if (speeds[i][j] > 15) {
                            speeds[i][j] = 15;
                        }
                    } else {
                        // A reel counts as stopped only while it sits exactly on its target; once
                        // stops reaches 3, the row halts.
                        if (targets[i][j] == positions[i][j]) { // onposition
                            stops++;
                            continue;
                        } else if (targets[i][j] > positions[i][j]
                                && targets[i][j] - positions[i][j] <= 100) { // approaching
                            // Within 100 px ahead of its target, a reel slows by 1 per tick but
                            // never below 1, so it keeps moving forward.
                            speeds[i][j]--;
                            if (speeds[i][j] <= 1) {
                                speeds[i][j] = 1;
                            }
                        }
                    }

                    positions[i][j] += speeds[i][j];

                    // Snapping within 5 px avoids overshooting at low speed; a reel that is
                    // already past its target keeps its speed and wraps until it approaches from
                    // below.
                    if (targets != null
                            && targets[i][j] > positions[i][j]
                            && targets[i][j] - positions[i][j] <= 5) {
                        positions[i][j] = targets[i][j];
                    }

                    // The wrap point is strip length × 50: with six LOTO symbols, positions past
                    // 300 restart at 0.
                    if (positions[i][j] > (reelSymbols[i][0].length * 50)) {
                        positions[i][j] = 0;
                    }
                }
            }

            // on position?
            if (stops == 3) {
                // stops is nonzero only for a spinning row, so the outcome is handled once, when
                // the last row halts.
                spinning[i] = stopping[i] = false;

                if (spinning[0] || spinning[1]) {
                    continue;
                }

                // win
                if (resultKind == 0) { // lost
                    message = Texts.get(529);
                } else if (resultKind == -1) {
                    message = Texts.get(530);
                } else {
                    message = Texts.get(528);

                    // A win swaps in another profile image and queues two effect timers before
                    // crediting winAmount to the current profile's coins.
                    profileImage = Utils.toImage(ResourceLoader.load("/profile.dat", 61));

                    WinEffect e = new WinEffect(null);
                    e.activate();
                    Screen.timers.addElement(e);

                    AmountEffect ev = new AmountEffect(0, winAmount, 0);
                    ev.activate();
                    Screen.timers.addElement(ev);

                    Profile.current.coins += winAmount;
                }
            }
        }

        // (frameCounter >> 1) % 10 above 5 shows the label for 8 of every 20 frames; hintLabel's
        // code 1 sends the bet.
        if (!spinning[0] && !spinning[1] && bet > 0) {
            if ((MainCanvas.frameCounter >> 1) % 10 > 5) {
                hintLabel.label = hintText;
            } else {
                hintLabel.label = "";
            }
            centerCommand = hintLabel;
        } else {
            centerCommand = null;
        }
    }

    /**
     * Converts targetSymbols into scroll targets. For each reel, it finds slot k holding the
     * wanted symbol and sets target = (strip length - 1 - k) * 50 + baseX; in LOTO, k = 2 gives (5
     * - 2) * 50 + 7 = 157. If no slot matches, the target stays 0. Both rows are marked stopping
     * first.
     */
    private void buildReels() {
        // this is not allowed before calling buildBackdrop
        stopping = new boolean[]{true, true};

        int baseX = 15;

        // target numbers
        int[] tmp = new int[]{-1, -1, -1};
        targets = new int[2][3];

        Utils.seed = (long) (System.currentTimeMillis() >> 2);

        switch (state) {
            case LOTO: {
                baseX = 7;
                if (targetSymbols == null) {
                    // Default targets, used when the timeout stops the reels without results from
                    // setResults.
                    targetSymbols = new int[][]{{6, 1, 5}, {4, 6, 5}};
                }
                break;
            }
            case SLOTS: {
                if (resultKind == 0) { // lost
                    int digit = Utils.nextInt(10);
                    int prop = Utils.nextInt(25) % 3;
                    int diff1, diff2;
                    diff1 = diff2 = 0;
                    switch (prop) {
                        case 0: {
                            tmp[1] = digit;
                            tmp[0] = digit;

                            diff1 = 2;
                            diff2 = 0;
                            break;
                        }
                        case 1: {
                            tmp[2] = digit;
                            tmp[0] = digit;

                            diff1 = 1;
                            diff2 = 0;
                            break;
                        }
                        case 2: {
                            tmp[2] = digit;
                            tmp[1] = digit;

                            diff1 = 0;
                            diff2 = 1;
                            break;
                        }
                    }

                    tmp[diff1] = tmp[diff2];
                    while (tmp[diff1] == tmp[diff2]) {
                        tmp[diff1] = Utils.nextInt(10);
                    }
                } else if (resultKind > 0) { // won
                    int tmp2 = Utils.nextInt(100) % 10;
                    tmp[2] = tmp2;
                    tmp[1] = tmp2;
                    tmp[0] = tmp2;
                } else { // no result
                    for (int i = tmp.length; --i >= 0;) {
                        int ind = Utils.nextInt(10);

                        boolean exists = false;
                        for (int q = tmp.length; --q >= 0;) {
                            if (tmp[q] == ind) {
                                exists = true;
                                break;
                            }
                        }

                        if (exists) {
                            i++;
                            continue;
                        }

                        tmp[i] = ind;
                    }
                }
                break;
            }
        }

        // calculate target
        for (int i = 0; i < reelSymbols.length; i++) {
            for (int j = 0; j < reelSymbols[i].length; j++) {
                for (int k = 0; k < reelSymbols[i][j].length; k++) {
                    if (reelSymbols[i][j][k]
                            == targetSymbols[i][j]) {
                        targets[i][j] =
                                (((reelSymbols[i][0].length - 1) - k) * 50)
                                + baseX;
                    }
                }
            }
        }
    }
    /**
     * Set in the static initializer and read by the constructor as the title; clears resets it to
     * null.
     */
    public static String screenId;

    public static void cinitclone() {
        screenId = "BET_GAME_SCREEN";
    }

    static {
        Static.regClass(49);
        cinitclone();
    }

    public static void clears() {
        screenId = null;
    }
}
