package game;

/**
 * The labels of the user-interface toolkit (soft keys, the text editor, the
 * SMS form, the wait notice), read from the resource /labels.txt on first use,
 * in the same format as the game's text table.
 */
public final class Labels
{
    private static String[] texts;

    static
    {
        Static.regClass(11);
        cinitclone();
    }

    public static String get(int index)
    {
        if (texts == null)
        {
            texts = Strings.load("/labels.txt");
        }
        if (index >= 0 && index < texts.length && texts[index] != null)
        {
            return texts[index];
        }
        return String.valueOf(index);
    }

    public static void cinitclone()
    {
        texts = null;
    }

    public static void clears()
    {
        texts = null;
    }
}
