/**
 * Animator for a floating amount popup. Non-zero primary and secondary amounts are drawn on the
 * same row, each followed by an icon, and a non-zero bonus count is drawn 20 pixels lower. The
 * popup is centred by the primary row width and rises 2 pixels per update until three seconds
 * after creation. A static spawn counter staggers popups vertically, and the icon frame cycles
 * every 100 ms.
 */
public final class Transaction extends Animator
{

    private long lastUpdateTime;

    private long primaryValue;

    private long secondaryValue;

    private int bonusCount;

    private int posY;

    private int primaryTextWidth;

    private int secondaryTextWidth;

    private int bonusTextWidth;

    private int totalWidth;

    private long lastAnimTime;

    private int frame = 0;

    /**
     * Shared by all popups; it runs 1 to 5 and then resets to 0, so consecutive popups start 8
     * pixels apart, from centerY-8 up to centerY+24.
     */
    private static int spawnCounter;

    public Transaction(int bonus, long primary, long secondary)
    {
        // An all-zero popup returns early with lastUpdateTime 0, so its first update sees more
        // than 3000 ms elapsed and deactivates it.
        if(bonus == 0 && primary == 0L && secondary == 0L)
            return;
        spawnCounter++;
        lastUpdateTime = System.currentTimeMillis();
        bonusCount = bonus;
        primaryValue = primary;
        secondaryValue = secondary;
        posY = Display2.centerY - 16 + (spawnCounter << 3);
        if(spawnCounter > 4)
            spawnCounter = 0;
        // Each width includes the string 80 prefix, so an icon is drawn just after its own number.
        primaryTextWidth = Assets.numberFont.stringWidth((new StringBuffer()).append(Strings2.get(80)).append(primary).toString());
        secondaryTextWidth = Assets.numberFont.stringWidth((new StringBuffer()).append(Strings2.get(80)).append(secondary).toString());
        bonusTextWidth = Assets.numberFont.stringWidth((new StringBuffer()).append(Strings2.get(80)).append(bonus).toString());
        // Primary text width plus a 4-pixel gap and the 14-pixel icon; it is also used to centre
        // the secondary and bonus values.
        totalWidth = Assets.numberFont.stringWidth((new StringBuffer()).append(Strings2.get(80)).append(primary).toString()) + 4 + 14;
    }

    @Override
    public final void reset()
    {
        int i = Display2.centerX - (totalWidth >> 1);
        if(primaryValue != 0L)
        {
            // Positive values get the string 80 prefix, while zero or negative values print with
            // Long.toString and so keep their own minus sign.
            String s = primaryValue <= 0L ? Long.toString(primaryValue) : (new StringBuffer()).append(Strings2.get(80)).append(primaryValue).toString();
            Assets.numberFont.drawString(Display2.graphics, s, i, posY, 0);
            Display2.graphics.drawImage(Assets.images.valueIcon, i + primaryTextWidth, posY, 0);
        }
        if(secondaryValue != 0L)
        {
            String s1 = secondaryValue <= 0L ? Long.toString(secondaryValue) : (new StringBuffer()).append(Strings2.get(80)).append(secondaryValue).toString();
            Assets.numberFont.drawString(Display2.graphics, s1, i, posY, 0);
            // The icon strip holds 14-pixel square frames, and frame chooses the column frame*14.
            Display2.graphics.drawRegion(Assets.images.secondaryFrames, frame * 14, 0, 14, 14, 0, i + secondaryTextWidth, posY, 0);
        }
        if(bonusCount != 0)
        {
            Assets.numberFont.drawString(Display2.graphics, (new StringBuffer()).append(Strings2.get(80)).append(bonusCount).toString(), i, posY + 20, 0);
            Display2.graphics.drawRegion(Assets.images.bonusFrames, frame * 14, 0, 14, 14, 0, i + bonusTextWidth + 4, posY + 20, 0);
        }
    }

    @Override
    public final void update(long l)
    {
        long l1;
        // Lifetime is measured from construction, not from the time passed in.
        if((l1 = System.currentTimeMillis()) - lastUpdateTime > 3000L)
        {
            active = false;
            return;
        }
        posY -= 2;
        if(l1 - lastAnimTime > 100L)
        {
            // Advances at most once per 100 ms and cycles through frames 0 to 4.
            frame = (frame + 1) % 5;
            lastAnimTime = l1;
        }
    }

    public static void cinitclone()
    {
        spawnCounter = 0;
    }

    /**
     * Registers the class under id 39 and zeroes the counter; clears also zeroes it.
     */
    static 
    {
        Static.regClass(39);
        cinitclone();
    }

    public static void clears()
    {
        spawnCounter = 0;
    }
}
