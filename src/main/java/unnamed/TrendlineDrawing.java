/*
 * Straight line between the two points. Each paint first rebuilds the description from
 * describeChange and the on-screen angle, then draws the segment through the renderer's
 * drawLineWithLabel, with bit 0x1 of flags as the highlight.
 */
package unnamed;

import java.awt.Graphics;
import java.text.DecimalFormat;
import java.util.TimeZone;
import java.util.Vector;

public class TrendlineDrawing extends ChartDrawing
{

	/**
	 * One decimal place, for example 45.0.
	 */
	private static final DecimalFormat angleFormat = new DecimalFormat("0.0");

	TrendlineDrawing ( int zOrd, boolean selLocked, String info, TimeZone tz,
					   DrawingRenderer listener )
	{
		super("Trendline", 0, zOrd, selLocked, info, tz,
				listener);
	}

	public TrendlineDrawing ( String type, int zOrd, PricePoint fpt,
							  PricePoint lpt, boolean selLocked, DrawingRenderer listener )
	{
		super("Trendline", 0, type, zOrd,
				fpt, lpt, selLocked, listener);
	}

	public final void paint ( Graphics g, int flags, Vector selected )
	{
		PricePoint fpt = points.getStart();
		PricePoint lpt = points.getEnd();

		int[] cps = computeEndpoints(area, fpt, lpt, isSelected());
		if (cps == null) {
			return;
		}
		int x1 = cps[0];
		int y1 = cps[1];
		int x2 = cps[2];
		int y2 = cps[3];

		// Screen y grows downward, so y1 - y2 makes a rising line positive: (0,10) to (10,0) gives
		// 45.0 degrees.
		double angle = Math.atan2(y1 - y2, x2 - x1) * 180 / Math.PI;
		setDescription(points.describeChange() + " angle="
				+ angleFormat.format(angle));

		// A zero-length line is not drawn, though its description has already been updated.
		if (x1 != x2 || y1 != y2) {
			getContext().drawLineWithLabel(g, x1, y1, x2, y2, (flags & 0x1) != 0, null, this, selected);
		}
	}
}
