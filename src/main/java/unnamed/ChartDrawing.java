/*
 * Base for two-point chart drawings. It holds a DrawingPoints pair, built either from a
 * comma-separated saved record or from two given points, and toString writes the same layout back
 * out. Point updates move only the end point, and only while one of the two points is still unset.
 */
package unnamed;

import java.util.StringTokenizer;
import java.util.TimeZone;

public abstract class ChartDrawing extends NamedTool
{

	DrawingPoints points;

	protected ChartDrawing ( String typeName, int shapeId, int zOrd,
							  boolean selLocked, String pData,
							  TimeZone tz, DrawingRenderer listener )
	{
		super(typeName, shapeId, zOrd, selLocked, listener);
		// The record holds the two points first, then the type token that toString writes (skipped
		// here), then an optional label.
		StringTokenizer st = new StringTokenizer(pData, ",");
		points = DrawingPoints.parse(st, tz);
		st.nextToken();
		if (st.hasMoreTokens()) {
			setLabelText(st.nextToken());
		}
	}

	protected ChartDrawing ( String typeName, int shapeId, String title,
							  int zOrd, PricePoint fpt, PricePoint lpt,
							  boolean selLocked, DrawingRenderer listener )
	{
		super(typeName, shapeId, title, zOrd, selLocked, listener);
		points = new DrawingPoints(fpt, lpt);
	}

	/**
	 * Once both points are set, this does nothing, so a finished drawing no longer follows
	 * updates.
	 */
	public final void onPointUpdated ( PricePoint pt )
	{
		if (!isSelectable())
			points.setEnd(pt);
	}

	public final PricePoint createState ()
	{
		return points.getEnd();
	}

	public final DrawingPoints getPoints ()
	{
		return points;
	}

	public String getDescription ()
	{
		return getName() + "\n"
				+ points.formatRange(area, isSelected());
	}

	public final boolean isSelectable ()
	{
		return (points.getStart() != null && points.getEnd() != null);
	}

	/**
	 * Writes the layout the string constructor reads: points, encoded type, escaped label.
	 */
	public final String toString ()
	{
		return points.toString() + "," + encodeType()
				+ "," + getEscapedLabel();
	}
}
