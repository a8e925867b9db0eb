/**
 * Holds a name, a value and an index; the x and y constructor arguments are not stored.
 */
public final class TextEntry
{
	public String name;
	public String value;
	public int index;
	
	public TextEntry(String name1, String value1, int i, int x, int y)
	{
		this.name = name1;
		this.value = value1;
		this.index = i;
	}
}
