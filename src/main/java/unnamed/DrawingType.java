/*
 * Immutable tool entry holding an id, a category and a display name, as listed by DrawingFactory.
 */
package unnamed;

public class DrawingType
{
	private final int id;
	private final int category;
	private final String name;

	DrawingType(int id, int category, String name)
	{
		this.id = id;
		this.category = category;
		this.name = name;
	}

	public final int getId()
	{
		return id;
	}

	public final int getCategory()
	{
		return category;
	}

	public final String getName()
	{
		return name;
	}
}
