/*
 * Holds the game's text table in a static cache that get fills from the resource on its first
 * call, and that cinitclone and clears empty again so the next get reads it anew. load reads the
 * whole resource in 1024-byte chunks, decodes it as UTF-8, then walks the lines twice: once to
 * find the highest index, to size the array, and once to fill it with unescaped texts. If the
 * resource is missing or cannot be read, the table has length zero and every lookup falls back to
 * the number itself.
 */
package game;

import java.io.InputStream;

/**
 * The game's text table, read from the resource /strings.txt on first use
 * (one text per line: index, a tab, the text; "\n" stands for a line break).
 * An instance is one entry of the chat history: a speaker and the wrapped
 * lines of what was said.
 */
public final class Strings
{
    public String sender;
    public String[] lines;

    /**
     * Null means not yet read.
     */
    private static String[] texts;

    static
    {
        Static.regClass(19);
        cinitclone();
    }

    public Strings(String sender, String[] lines)
    {
        this.sender = sender;
        this.lines = lines;
    }

    public static String get(int index)
    {
        if (texts == null)
        {
            texts = load("/strings.txt");
        }
        // An index with no text, negative or too large, comes back as its digits, so get(42) with
        // no entry 42 gives "42".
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

    /**
     * Reads a table resource into an array indexed by the numbers it gives;
     * indices the resource does not name stay null.
     */
    static String[] load(String path)
    {
        // Stays empty when the resource is absent or reading fails, so both passes below do
        // nothing.
        String content = "";
        InputStream in = null;
        try
        {
            in = Strings.class.getResourceAsStream(path);
            if (in != null)
            {
                byte[] buffer = new byte[1024];
                byte[] data = new byte[0];
                int n;
                while ((n = in.read(buffer)) > 0)
                {
                    byte[] grown = new byte[data.length + n];
                    System.arraycopy(data, 0, grown, 0, data.length);
                    System.arraycopy(buffer, 0, grown, data.length, n);
                    data = grown;
                }
                content = new String(data, "UTF-8");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch (Exception e)
            {
            }
        }

        // Highest index seen; -1 if no line parses, which gives a table of length zero.
        int max = -1;
        int start = 0;
        while (start < content.length())
        {
            int end = content.indexOf('\n', start);
            if (end < 0)
            {
                end = content.length();
            }
            int tab = content.indexOf('\t', start);
            // The tab must lie inside this line and after at least one character; a tab further on
            // belongs to a later line.
            if (tab > start && tab < end)
            {
                try
                {
                    int index = Integer.parseInt(content.substring(start, tab).trim());
                    if (index > max)
                    {
                        max = index;
                    }
                }
                catch (NumberFormatException e)
                {
                }
            }
            start = end + 1;
        }

        // Sized by the highest index, so "12\tHello" alone gives 13 slots with only slot 12
        // filled.
        String[] table = new String[max + 1];
        start = 0;
        while (start < content.length())
        {
            int end = content.indexOf('\n', start);
            if (end < 0)
            {
                end = content.length();
            }
            int tab = content.indexOf('\t', start);
            if (tab > start && tab < end)
            {
                try
                {
                    int index = Integer.parseInt(content.substring(start, tab).trim());
                    int stop = end;
                    // Drops a carriage return left by CRLF line ends; the check keeps stop from
                    // moving before the text starts.
                    if (stop > tab + 1 && content.charAt(stop - 1) == '\r')
                    {
                        stop--;
                    }
                    // When an index appears twice, the later line wins.
                    table[index] = unescape(content.substring(tab + 1, stop));
                }
                catch (NumberFormatException e)
                {
                }
            }
            start = end + 1;
        }
        return table;
    }

    private static String unescape(String text)
    {
        // Returns the same string when there is nothing to unescape.
        if (text.indexOf('\\') < 0)
        {
            return text;
        }
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // A backslash as the last character is kept as it is; any escaped character other than
            // n or t stands for itself, so a doubled backslash gives one.
            if (c == '\\' && i + 1 < text.length())
            {
                char next = text.charAt(++i);
                if (next == 'n')
                {
                    out.append('\n');
                }
                else if (next == 't')
                {
                    out.append('\t');
                }
                else
                {
                    out.append(next);
                }
            }
            else
            {
                out.append(c);
            }
        }
        return out.toString();
    }
}
