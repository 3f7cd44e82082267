package unnamed;

/**
 * A drawing tool the user places on the chart. It carries the tool's display name and the text
 * set while it is painted, and lets the drag preview move its most recently placed point.
 */
public abstract class NamedTool extends DrawableObject
{

	String name;

	protected NamedTool ( String toolName, int shapeId, int zOrd,
						  boolean selLocked, DrawingRenderer listener )
	{
		super(shapeId, zOrd, selLocked, listener);
		name = toolName;
	}

	protected NamedTool ( String toolName, int shapeId, String title,
						  int zOrd, boolean selLocked, DrawingRenderer listener )
	{
		super(shapeId, title, zOrd, selLocked, listener);
		name = toolName;
	}

	/**
	 * The tool's display name, e.g. "Trendline" or "Channel": the first line of every
	 * description.
	 */
	public final String getName ()
	{
		return name;
	}

	/**
	 * The text kept in the tooltip, rebuilt by paint (change, angle, height).
	 */
	public final void setDescription ( String text )
	{
		tooltip = text;
	}

	/**
	 * Returns the point placed last, the one the drag preview moves.
	 */
	public abstract PricePoint createState ();

	/**
	 * The drag preview follows the cursor: the point placed last takes the new date and price.
	 */
	public final void pushState ( PricePoint pt )
	{
		createState().set(pt);
	}

	/**
	 * Called when a drag ends while the tool still needs a point. The next point starts as a copy
	 * of the last one, so the next drag moves it.
	 */
	public final void initialize ()
	{
		onPointUpdated(new PricePoint(createState()));
	}

	/**
	 * A tool with one point is complete once it is created. Tools with more points override this.
	 */
	public boolean isSelectable ()
	{
		return true;
	}

	/**
	 * Drawings the user places are kept: they are the items saved per symbol.
	 */
	public boolean isResizable ()
	{
		return true;
	}

	// onReset()
	// Called when the dragged tool is committed, before it joins the item list. Tools that
	// adjust their points then override it.
	public void onReset () {}
}
