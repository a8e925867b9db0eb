/*
 * Runs a slot game with two rows of three reels. The player enters credits through an input
 * dialog, and the spin command hands them to BetActions.placeBet. reset() fills the reels and
 * starts them spinning, and setOutcome() supplies the result and one target symbol per reel.
 * computeTargets turns those symbols into stop offsets. tick() accelerates each reel, brakes it
 * onto its stop, and shows the result banner once all six have stopped. paintBackground draws the
 * cells and symbols from the shared positions array. reset() must run before setOutcome(), because
 * stops are searched for in slots.
 */
package app.ui3;

import javax.microedition.lcdui.Image;

public final class SlotScreen extends Screen
{
  /**
   * Serves as the screen title; it is set by cinitclone from the static initializer and nulled by
   * clears.
   */
  public static String screenId;
  private byte state;
  private int[][][] slots;
  private int[][] targets;
  private FrameStrip sprites;
  /**
   * Holds the per-row, per-reel speed in pixels that tick adds to positions.
   */
  private int[][] speeds = new int[2][3];
  /**
   * Holds the per-row, per-reel scroll offset in pixels; reset starts it at 50, and tick wraps it
   * to 0 past the reel length times 50.
   */
  private int[][] positions;
  /**
   * Holds the offset each reel must halt at; it is null until computeTargets runs.
   */
  private int[][] stops;
  /**
   * Selects the banner when the reels stop: 0 and -1 each pick a fixed string, and any positive
   * value takes the reward path.
   */
  private int outcome;
  private InputField account;
  /**
   * Holds the amount entered by the player; the spin command refuses to bet while it is 0.
   */
  private int credits = 0;

  private long startTime;

  /**
   * Per row, this is true from reset until all three reels of that row reach their stops.
   */
  private boolean[] spinning;

  private boolean[] stopping;

  private int bet;

  private Image profileImage;

  private Command hint2;

  private boolean smallScreen;

  private String message;
  private String title5 = StringTable.get(523);
  private int cellHeight = 50;
  private int cellWidth = 50;

  static {
    Static.regClass(49);
    cinitclone();
  }

  /**
   * State is set to 1 only here, so only the two-row branch of each state switch runs.
   */
  public SlotScreen(byte type) {
    super(true);

    WorldScene.register(this);

    this.state = 1;

    this.title = screenId;

    // handle dispatches command ids: 2 opens the credit dialog, 1 spins, and 0 asks to leave.
    this.leftCommand = new Command(2, StringTable.get(524), this);

    this.hint2 = new Command(1, "", this);

    this.middleCommand = new Command(0, StringTable.get(11), this);

    this.spinning = new boolean[] { false, false };

    this.stopping = new boolean[] { false, false };

    switch (this.state)
    {
    case 1:
      // The symbol strip is cut into 6 frames; symbol value v is drawn with frame v - 1.
      this.sprites = new FrameStrip(ImageLoader.loadImage("/common.dat", 21), 6);
      break;
    default:
      break;
    }

    this.profileImage = MathUtil.mirrorImage(ImageLoader.loadImage("/profile.dat", 60));

    this.smallScreen = (GameCanvas.width < 240);
  }

  /**
   * The event must be an Object[] whose first element is the Command that fired; any other shape
   * throws ClassCastException.
   */
  public final void handle(Object event) {
    switch (this.state) {
    case 0:
      switch (((Command)((Object[])event)[0]).id) {
      case 0:
        switchTo(null);
        return;
      case 1:
        if (this.spinning[0] || this.spinning[1]) {
          BaseScreen.showMessage(StringTable.get(48), true);
        }
        else if (this.credits < 1000) {
          BaseScreen.showMessage(StringTable.get(525), true);
        }
        return;
      case 2:
        BaseScreen.openDialog(StringTable.get(524), new Command(4, StringTable.get(59), this), Command.backCommand, 1);
        this.account = ((ChoiceDialog)popupStack).header;
        return;
      case 4:
        commitInput();
        try {
          this.credits = Integer.parseInt(this.account.getText());
          this.credits = (this.credits > 1000 ? this.credits : 0);
        }
        catch (Exception e)
        {
          this.credits = 0;
        }
        return;
      default:
        break;
      }
      break;
    case 1:
      switch (((Command)((Object[])event)[0]).id) {
      case 0:
        // Leaving needs confirmation; its command 5 returns here and calls switchTo(null).
        BaseScreen.showConfirm(StringTable.get(86), new Command(5, StringTable.get(59), this), Command.backCommand);
        break;
      case 1:
        BaseScreen.setBusy(true);
        // A bet is placed only when both rows are idle and credits are positive.
        if (this.spinning[0] || this.spinning[1]) {
          BaseScreen.showMessage(StringTable.get(48), true);
        }
        else if (this.credits <= 0) {
          BaseScreen.showMessage(StringTable.get(525), true);
        } else {
          BetActions.placeBet(this.credits);
        }
        break;
      case 2:
        if (this.spinning[0] || this.spinning[1]) {
          BaseScreen.showMessage(StringTable.get(48), true);
        } else {
          BaseScreen.openDialog(StringTable.get(524), new Command(4, StringTable.get(59), this), Command.backCommand, 1);
          // The dialog's input field is kept so that command 4 can read the entered text after
          // confirmation.
          this.account = ((ChoiceDialog)popupStack).header;
        }
        break;
      case 4:
        commitInput();
        try {
          // Non-numeric text falls to the catch and gives 0, and negatives are clamped to 0; "250"
          // gives 250, while "-5" and "abc" both give 0.
          this.credits = Integer.parseInt(this.account.getText());
          this.credits = (this.credits >= 0 ? this.credits : 0);
        }
        catch (Exception e)
        {
          this.credits = 0;
        }
        break;
      case 5:
        switchTo(null);
        break;
      default:
        break;
      }
      break;
    default:
      break;
    }
  }

  public final void reset() {
    // Rebuilds the reels and restarts spinning; title5 becomes the blinking label of the spin
    // hint.
    this.title5 = StringTable.get(534);

    this.message = null;

    this.profileImage = MathUtil.mirrorImage(ImageLoader.loadImage("/profile.dat", 60));

    BaseScreen.hide();

    this.spinning[0] = (this.spinning[1] = false);

    this.stopping[0] = (this.stopping[1] = false);

    // tick adds 1 per tick before moving a reel, so a reel starting at -6 first rolls back
    // 5+4+3+2+1 px. Lower start values reach forward speed later, which staggers the reels.
    this.speeds = new int[][] { { -1, -2, -3 }, { -4, -5, -6 } };

    this.positions = new int[][] { { 50, 50, 50 }, { 50, 50, 50 } };

    int weight = 0;
    if (this.state == 0) {
      this.slots = new int[1][3][10];
      for (int i = this.slots.length; --i >= 0; ) {
        for (int k = this.slots[i].length; --k >= 0; )
          this.slots[0][i][k] = -1;
      }
    }
    else if (this.state == 1) {
      // Gives two rows of three reels with six cells each. weight 1 offsets each drawn symbol,
      // which matches the v - 1 frame index used in painting.
      this.slots = new int[2][3][6];

      weight = 1;
    }
    this.targets = null;
    this.stops = null;
    MathUtil.seed = System.currentTimeMillis() >> 2;
    // fill every reel with distinct symbols in random order
    for (int i = 0; i < this.slots.length; i++)
      for (int k = this.slots[i].length; --k >= 0; )
        for (int m = this.slots[i][k].length; --m >= 0; ) {
          // A value already in the reel makes m++ undo the loop's decrement, so the same cell is
          // drawn again. Each reel therefore ends up holding distinct symbols.
          int nextRandom = MathUtil.nextRandom(this.slots[i][k].length) + weight;

          int found = 0;
          for (int n = this.slots[i][k].length; --n >= 0; ) {
            if (this.slots[i][k][n] != nextRandom)
              continue;
            found = 1;
            break;
          }
          if (found != 0)
            m++;
          else {
            this.slots[i][k][m] = nextRandom;
          }
        }
    // startTime feeds the 30-second timeout in tick that applies when no result arrives.
    this.spinning[0] = (this.spinning[1] = true);

    this.startTime = System.currentTimeMillis();

    this.stopping[0] = (this.stopping[1] = false);
  }

  /**
   * Stores the result and the per-row target symbols (one per reel), then computes stop offsets at
   * once; slots must already be filled by reset.
   */
  public final void setOutcome(int outcome, int bet, int[] topTargets, int[] bottomTargets)
  {
    this.outcome = outcome;
    this.bet = bet;

    this.targets = new int[2][];

    this.targets[0] = topTargets;

    this.targets[1] = bottomTargets;

    computeTargets();
  }

  public final void paintBackground() {
    GameCanvas.graphics.setColor(16515070);
    GameCanvas.graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);

    // Sets the header top: below the title font on small screens, otherwise below the bar plus
    // four paddings.
    int drawY = this.smallScreen ? UiPainter.padding + Skin.titleFont.getLineHeight() : UiPainter.barHeight + (UiPainter.padding << 2);

    if (this.credits > 0) {
      // Anchor 24 is RIGHT|TOP, so the credit text ends at the right padding.
      Skin.textFont.drawString(GameCanvas.graphics,
        new StringBuffer()
        .append(StringTable.get(524))
        .append(": ")
        .append(this.credits)
        .append(" ")
        .append(StringTable.get(84))
        .toString(), GameCanvas.width - UiPainter.padding, drawY + UiPainter.padding, 24);
    }
    else {
      Skin.textFont.drawString(GameCanvas.graphics, StringTable.get(527), GameCanvas.width - UiPainter.padding, drawY + UiPainter.padding, 24);
    }

    Image icon = AppConfig.recordConfig.getIcon();
    if (this.smallScreen) {
      Skin.textFont.drawString(GameCanvas.graphics, AppConfig.recordConfig.name, UiPainter.padding, drawY, 20);
    } else {
      GameCanvas.graphics.drawImage(icon, UiPainter.padding, drawY, 0);

      Skin.textFont.drawString(GameCanvas.graphics, AppConfig.recordConfig.name, UiPainter.padding + icon.getWidth(), drawY, 20);
    }

    icon.getHeight();
    if (this.smallScreen) {
      Skin.textFont.drawString(GameCanvas.graphics, StringTable.get(532), GameCanvas.width - UiPainter.padding, GameCanvas.height - UiPainter.margin - UiPainter.padding - Skin.textFont.getLineHeight(), 24);
    }
    else {
      GameCanvas.graphics.drawImage(this.profileImage, GameCanvas.width - UiPainter.padding, GameCanvas.height - UiPainter.margin - UiPainter.padding - this.profileImage.getHeight(), 24);

      Skin.textFont.drawString(GameCanvas.graphics, StringTable.get(532), GameCanvas.width - UiPainter.padding - this.profileImage.getWidth(), GameCanvas.height - UiPainter.margin - UiPainter.padding - Skin.textFont.getLineHeight(), 24);
    }

    // Row 0 starts one cell height plus two paddings above the screen centre; drawYSave keeps that
    // top for the reels.
    drawY = GameCanvas.centerY - this.cellHeight - (UiPainter.padding << 1);
    int drawYSave = drawY;

    // Centres three cells and two paddings horizontally. For example, width 240 with padding 4
    // gives (240 - 150 - 8) / 2 = 41; narrow screens clamp the result to 0.
    int gridLeft = (GameCanvas.width - this.cellWidth * 3 - (UiPainter.padding << 1)) / 2;
    gridLeft = gridLeft > 0 ? gridLeft : 0;
    int drawX = gridLeft;

    for (int row = 0; row < 2; row++) {
      for (int col = 0; col < 3; col++) {
        GameCanvas.graphics.setColor(10792103);
        GameCanvas.graphics.fillRect(drawX + 2, drawY + 2, this.cellWidth - 4, this.cellHeight - 4);
        if (row == 0)
          GameCanvas.graphics.setColor(27353);
        else {
          GameCanvas.graphics.setColor(1293672);
        }
        GameCanvas.graphics.fillRect(drawX + 3, drawY + 3, this.cellWidth - 6, this.cellHeight - 6);
        GameCanvas.graphics.setColor(11510412);
        HudRenderer.drawBorder(drawX, drawY, this.cellWidth, this.cellHeight, GameCanvas.graphics);

        drawX += this.cellWidth + UiPainter.padding;
      }

      // Sets the row pitch, which the reels below reuse: four paddings plus the row icon height
      // plus 10.
      drawY += (UiPainter.padding << 2) + Skin.images.rowIcon.getHeight() + 10;
      drawX = gridLeft;
    }

    if (this.slots != null) {
      int reelX = gridLeft;
      int reelY = drawYSave;

      // clipRect only narrows the clip, so the original clip is saved here and restored after each
      // row.
      int clipX = GameCanvas.graphics.getClipX();
      int clipY = GameCanvas.graphics.getClipY();
      int clipWidth = GameCanvas.graphics.getClipWidth();
      int clipHeight = GameCanvas.graphics.getClipHeight();
      switch (this.state)
      {
      case 0:
        for (int row = 0; row < this.slots.length; row++) {
          GameCanvas.graphics.clipRect(0, reelY + 3, GameCanvas.width, this.cellWidth - 6);

          reelY += this.cellHeight + (UiPainter.padding << 1);

          GameCanvas.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        break;
      case 1:
        for (int row = 0; row < this.slots.length; row++) {
          // Clips each row to a window starting 3 px below the cell top and cellWidth - 6 high.
          GameCanvas.graphics.clipRect(0, reelY + 3, GameCanvas.width, this.cellWidth - 6);

          // The reel index counts down while reelX moves right, so reel 2 is drawn in the left
          // column and reel 0 in the right.
          for (int reel = this.slots[row].length; --reel >= 0; ) {
            for (int y = this.slots[row][reel].length; --y >= 0; ) {
              // Cell y draws at reelY - 250 + position + 50y. At a stop of 7 + 50(5 - m) for
              // target cell m, this is reelY + 7 for any m. For example, m = 2 and stop 157 give
              // reelY - 250 + 157 + 100.
              this.sprites.draw(this.slots[row][reel][y] - 1, reelX + (this.cellWidth - 30 >> 1),
                  reelY - 250 + this.positions[row][reel] + this.cellHeight * y, 0, GameCanvas.graphics);
            }

            reelX += this.cellWidth + UiPainter.padding;
          }

          reelY += (UiPainter.padding << 2) + Skin.images.rowIcon.getHeight() + 10;
          reelX = gridLeft;

          GameCanvas.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        break;
      default:
        break;
      }

      GameCanvas.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    // (tick >> 2) % 8 > 2 shows the banner for 5 of every 8 four-tick steps, so it blinks.
    if ((this.message != null) && (GameCanvas.tick >> 2) % 8 > 2) {
      GameCanvas.graphics.setColor(16744192);
      GameCanvas.graphics.fillRect(GameCanvas.centerX - 48, GameCanvas.centerY - 13, 96, 26);
      GameCanvas.graphics.setColor(10792103);
      HudRenderer.drawBorder(GameCanvas.centerX - 50, GameCanvas.centerY - 15, 100, 30, GameCanvas.graphics);
      Skin.titleFont.drawString(GameCanvas.graphics, this.message, GameCanvas.centerX, GameCanvas.centerY - (Skin.textFont.getLineHeight() >> 1), 17);
    }

    if (this.smallScreen) {
      // Small screens show serverPort in dotted form beside a corner image instead of the animated
      // icon.
      String activeDots = MathUtil.formatDotted(AppConfig.recordConfig.serverPort);

      int fontWidth = Skin.titleFont.stringWidth(activeDots);
      GameCanvas.graphics.drawImage(Skin.images.corner, GameCanvas.width - fontWidth - 13, UiPainter.padding, 17);
      Skin.titleFont.drawString(GameCanvas.graphics, activeDots, GameCanvas.width - fontWidth - 3, UiPainter.padding, 0, 20);
    } else {
      HudRenderer.drawAnimatedIcon(AppConfig.recordConfig, 3, 1, true);
    }
  }

  public final void tick() {
    super.tick();

    // speeds.length is 2, so i walks the two rows.
    for (int i = 0; i < this.speeds.length; i++)
    {
      int currentTargetIndex = 0;
      if (!this.spinning[i]) continue;
      // no result after 30 seconds: stop the reels as a loss
      if ((this.targets == null) && (System.currentTimeMillis() - this.startTime > 30000L) && (!this.stopping[i])) {
        // This stops both rows at once. With targets null, computeTargets falls back to fixed
        // targets, and outcome -1 selects its banner.
        this.stopping[0] = (this.stopping[1] = true);

        this.outcome = -1;
        computeTargets();
      }
      for (int k = this.speeds[i].length; --k >= 0; ) {
        // While the reel is not stopping, speed climbs by 1 per tick up to 15.
        if (!this.stopping[i]) {
          this.speeds[i][k]++;
          if (this.speeds[i][k] > 15) {
            this.speeds[i][k] = 15;
          }
        }
        else {
          // A reel already at its stop is counted and not moved.
          if (this.stops[i][k] == this.positions[i][k]) {
            currentTargetIndex++;
            continue;
          }
          // Within 100 px before the stop, speed drops by 1 per tick to a floor of 1. Farther
          // away, the reel keeps its speed and may wrap first. For example, stop 157 at position
          // 60 starts braking, since the gap is 97.
          if ((this.stops[i][k] > this.positions[i][k]) && (this.stops[i][k] - this.positions[i][k] <= 100))
          {
            this.speeds[i][k]--;
            if (this.speeds[i][k] <= 1)
              this.speeds[i][k] = 1;
          }
        }
        this.positions[i][k] += this.speeds[i][k];
        // snap onto the stop position when close enough
        if ((this.stops != null) && (this.stops[i][k] > this.positions[i][k]) && (this.stops[i][k] - this.positions[i][k] <= 5))
        {
          this.positions[i][k] = this.stops[i][k];
        }
        // Past one full reel (6 cells × 50 = 300 px in state 1), the position wraps to 0.
        if (this.positions[i][k] > this.slots[i][0].length * 50)
          this.positions[i][k] = 0;
      }
      // A row ends only when all three of its reels sat on their stops at the check; the banner
      // waits for both rows.
      if (currentTargetIndex != 3)
        continue;
      this.spinning[i] = false;
      this.stopping[i] = false;

      if (this.spinning[0] || this.spinning[1])
        continue;
      if (this.outcome == 0) {
        this.message = StringTable.get(529);
      }
      else if (this.outcome == -1)
        this.message = StringTable.get(530);
      else {
        this.message = StringTable.get(528);

        this.profileImage = MathUtil.mirrorImage(ImageLoader.loadImage("/profile.dat", 61));

        // Starts two background tasks and queues them in Screen.pendingTasks, then adds the bet to
        // serverPort, the value shown in the small-screen header.
        NoticeTask saveTask = new NoticeTask(null);
        saveTask.start();
        Screen.pendingTasks.addElement(saveTask);

        StatTask saveTask2 = new StatTask(0, this.bet, 0L);
        saveTask2.start();
        Screen.pendingTasks.addElement(saveTask2);
        AppConfig.recordConfig.serverPort += (long)this.bet;
      }

    }

    // While idle with credits, the spin command becomes the right command. Its label shows for 4
    // of every 10 two-tick steps, so it blinks.
    if (!this.spinning[0] &&
      !this.spinning[1] &&
      (this.credits > 0)) {
      if ((GameCanvas.tick >> 1) % 10 > 5) {
        this.hint2.label = this.title5;
      }
      else this.hint2.label = "";

      this.rightCommand = this.hint2;
    }
    else {
      this.rightCommand = null;
    }
  }

  private void computeTargets() {
    // tick brakes each reel toward stops once stopping is set.
    this.stopping = new boolean[] { true, true };

    int[] nextRandom = { -1, -1, -1 };

    this.stops = new int[2][3];
    MathUtil.seed = System.currentTimeMillis() >> 2;
    // Every stop gets this offset added; state 1 uses 7, which gives the reelY + 7 placement
    // worked out in paintBackground.
    int weight = 15;
    switch (this.state)
    {
    case 0:
      if (this.outcome == 0) {
        int i = MathUtil.nextRandom(10);
        int changed = 0;
        int same = 0;
        switch (MathUtil.nextRandom(25) % 3) {
        case 0:
          nextRandom[1] = i;
          nextRandom[0] = i;
          changed = 2;
          same = 0;
          break;
        case 1:
          nextRandom[2] = i;
          nextRandom[0] = i;
          changed = 1;
          same = 0;
          break;
        case 2:
          nextRandom[2] = i;
          nextRandom[1] = i;
          changed = 0;
          same = 1;
          break;
        default:
          break;
        }
        // the remaining reel must differ from the matching pair
        nextRandom[changed] = nextRandom[same];
        while (nextRandom[changed] == nextRandom[same])
          nextRandom[changed] = MathUtil.nextRandom(10);
      }
      else if (this.outcome > 0) {
        int i = MathUtil.nextRandom(100) % 10;
        nextRandom[2] = i;
        nextRandom[1] = i;
        nextRandom[0] = i;
      }
      else
      {
        for (int i = nextRandom.length; --i >= 0; ) {
          int nextRandom2 = MathUtil.nextRandom(10);
          int found = 0;
          for (int n = nextRandom.length; --n >= 0; ) {
            if (nextRandom[n] != nextRandom2)
              continue;
            found = 1;
            break;
          }
          if (found != 0) {
            i++; } else {
            nextRandom[i] = nextRandom2;
          }
        }
      }
      break;
    case 1:
      weight = 7;

      if (this.targets == null)
      {
        // These are fallback targets for when targets is null, as on the timeout path.
        this.targets = new int[][] { { 6, 1, 5 }, { 4, 6, 5 } };
      }
      break;
    default:
      break;
    }

    // For each reel, finds the cell m holding its target and sets the stop to weight + 50 × (cells
    // - 1 - m). For example, 6 cells with the target in m = 2 give 7 + 150 = 157. A symbol found
    // nowhere leaves the stop at 0.
    for (int i = 0; i < this.slots.length; i++)
      for (int k = 0; k < this.slots[i].length; k++)
        for (int m = 0; m < this.slots[i][k].length; m++)
          if (this.slots[i][k][m] == this.targets[i][k]) {
            this.stops[i][k] = (weight + 50 * (this.slots[i][0].length - 1 - m));
          }
  }

  public static void cinitclone() {
    screenId = "BET_GAME_SCREEN";
  }

  public static void clears() {
    screenId = null;
  }
}
