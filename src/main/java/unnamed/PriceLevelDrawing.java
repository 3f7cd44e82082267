/*
 * Horizontal price line. paint draws from the smaller of the two x coordinates, passing
 * area.getBarCount() as the end x, at the end point's y, labelled with the formatted end price.
 * Parsed records always get a lock flag of true. onReset copies the end price onto the start while
 * keeping the start date.
 */
package unnamed;

import java.awt.Graphics;
import java.util.TimeZone;
import java.util.Vector;

public class PriceLevelDrawing extends ChartDrawing
{
	public PriceLevelDrawing ( int zOrd, String pData, TimeZone tz, DrawingRenderer listener )
	{
		super("Price Level (Horiz. Line)", 6,
				zOrd, true, pData, tz, listener);
	}

	public PriceLevelDrawing ( String name, int zOrd, PricePoint fpt,
							   PricePoint lpt, boolean selLocked, DrawingRenderer listener )
	{
		super("Price Level (Horiz. Line)", 6,
				name, zOrd, fpt, lpt, selLocked, listener);
	}

	public final void paint ( Graphics g, int flags, Vector selected )
	{
		PricePoint fpt = points.getStart();
		PricePoint lpt = points.getEnd();

		int[] cps = computeEndpoints(area, fpt, lpt, isSelected());
		if (cps == null)
			return;

		int x1 = cps[0];
		int y1 = cps[1];
		int x2 = cps[2];
		int y2 = cps[3];

		// Nothing is drawn when both points map to the same x.
		if (x1 != x2) {
			boolean hl = (flags & 0x1) != 0;
			String label = area.formatPrice(points.getEnd().getValue());
			getContext().drawLineWithLabel(g, Math.min(x1, x2), y2, area.getBarCount(), y2, hl, label, this, selected);
		}
	}

	public final String getDescription()
	{
		// Shows only the end price, without the date range the base class prints.
		return getName() + "\n" + area.formatPrice(points.getEnd().getValue());
	}

	public final void onReset()
	{
		points.setStart(new PricePoint(points.getStart().getDate(),
				points.getEnd().getValue()));
	}
}
