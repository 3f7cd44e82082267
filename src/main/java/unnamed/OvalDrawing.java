/*
 * Oval drawing between its two points. paint turns them into screen coordinates and passes them to
 * the renderer's drawLineWithFlags, using the highlight bit and the inverse of bit 0x2 as the two
 * booleans. It sets yellow first unless bit 0x2 is set. When highlighted, it repeats the call in
 * blue with both booleans false. It reports itself as empty, not clickable and not visible.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.util.TimeZone;
import java.util.Vector;

public class OvalDrawing extends ChartDrawing
{

	private static Color fillColor = Color.yellow;
	private static Color outlineColor = Color.blue;

	OvalDrawing ( int zOrd, String info, TimeZone tz, DrawingRenderer listener )
	{
		super("Oval", 11, zOrd, false, info, tz, listener);
	}

	public OvalDrawing ( String name, int zOrd, PricePoint fpt,
						 PricePoint lpt, boolean selLocked, DrawingRenderer listener )
	{
		super("Oval", 11, name, zOrd,
				fpt, lpt, selLocked, listener);
	}

	public final void paint ( Graphics g, int flags, Vector selected )
	{
		boolean hl = (flags & 0x1) != 0;
		boolean nofill = (flags & 0x2) != 0;
		// Endpoints are always computed with false here, where the other drawings pass
		// isSelected().
		boolean dbs = false;

		int[] cps = computeEndpoints(area, points.getStart(),
				points.getEnd(), dbs);
		if (cps == null)
			return;

		int x1 = cps[0];
		int y1 = cps[1];
		int x2 = cps[2];
		int y2 = cps[3];

		// With bit 0x2 set, no color is chosen, so the call uses whatever color g already has.
		if (!nofill)
			g.setColor(fillColor);
		getContext().drawLineWithFlags(g, x1, y1, x2, y2, hl, !nofill, null, this, selected);

		if (hl) {
			g.setColor(outlineColor);
			getContext().drawLineWithFlags(g, x1, y1, x2, y2, false, false, null, this, selected);
		}
	}

	public final boolean isEmpty ()
	{
		return true;
	}

	public final boolean isClickable ()
	{
		return false;
	}

	public final boolean isVisible ()
	{
		return false;
	}
}
