/*
 * Turns saved drawing records and tool choices into drawing objects that all share the renderer
 * given at construction. parseDrawingWithZone reads the fifth comma-separated field as a packed
 * integer holding display order, type and a lock flag, then dispatches on the type. createDrawing
 * builds a drawing from a single start point for a chosen tool id. The static drawingTypes list
 * names the tool ids: 0, 5, 6, 4 and 11 are in category 0, and 2, 3, 7 and 8 in category 1.
 */
package unnamed;

import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class DrawingFactory
{

	private final DrawingRenderer listener;
	/**
	 * One list is shared by all instances, and getDrawingTypes returns it directly rather than a
	 * copy.
	 */
	private static Vector drawingTypes = new Vector();

	static {
		drawingTypes.addElement(new DrawingType(0,
				0, "Trendline"));
		drawingTypes.addElement(new DrawingType(5,
				0, "Channel"));
		drawingTypes.addElement(new DrawingType(6,
				0, "Price Level (Horiz. Line)"));
		drawingTypes.addElement(new DrawingType(4,
				0, "Text Note"));
		drawingTypes.addElement(new DrawingType(11,
				0, "Oval"));

		drawingTypes.addElement(new DrawingType(2,
				1, "Fibonacci Retracements"));
		drawingTypes.addElement(new DrawingType(3,
				1, "Fibonacci Time Series"));
		drawingTypes.addElement(new DrawingType(7,
				1, "Fibonacci Arcs"));
		drawingTypes.addElement(new DrawingType(8,
				1, "Fibonacci Fans"));
	}

	public DrawingFactory ( DrawingRenderer listener )
	{
		this.listener = listener;
	}

	public final DrawableObject parseDrawing ( String info )
	{
		// An unknown type gives null, which passes through the cast.
		return (DrawableObject) parseDrawingWithZone(info, null);
	}

	public final Drawable parseDrawingWithZone ( String info, TimeZone zone )
	{
		StringTokenizer st = new StringTokenizer(info, ",");
		// The first four fields are skipped; a record with fewer than five fields makes nextToken
		// throw, and a non-integer fifth field throws NumberFormatException.
		st.nextToken();
		st.nextToken();
		st.nextToken();
		st.nextToken();
		int tkinfo = new Integer(st.nextToken());

		// high byte holds the display order, the rest the type and lock flag
		int displayOrder = (tkinfo & 0xFF00) >> 8;
		// Clearing only bits 8-15 keeps bit 7, the lock flag, in type. For example, 0x0385 gives
		// display order 3 and type 0x85, which the next step splits into type 5, locked.
		int type = tkinfo & ~0xFF00;

		boolean selLocked = false;
		// Type 1 is read as a locked trendline.
		if (type == 1) {
			type = 0;
			selLocked = true;
		} else if ((type & 0x80) != 0) {
			selLocked = true;
			type &= ~0x80;
		}

		// Types 9 and 13 can be parsed but are absent from createDrawing and drawingTypes; any
		// other type returns null.
		switch (type) {
			case 0:
				return new TrendlineDrawing(displayOrder, selLocked, info, zone, listener);
			case 5:
				return new ChannelIndicator(displayOrder, selLocked, info, zone, listener);
			case 6:
				return new PriceLevelDrawing(displayOrder, info, zone, listener);
			case 4:
				// TextNote receives the inverted lock flag, and the price level, oval, time series
				// and arcs receive no lock flag at all.
				return new TextNote(displayOrder, !selLocked, info, zone, listener);
			case 11:
				return new OvalDrawing(displayOrder, info, zone, listener);

			case 3:
				return new FibonacciTimeSeries(displayOrder, info, zone, listener);
			case 2:
				return new FibonacciRetracement(displayOrder, selLocked, info, zone, listener);
			case 7:
				return new FibonacciArcs(displayOrder, info, zone, listener);
			case 8:
				return new FibonacciFan(displayOrder, selLocked, info, zone, listener);

			case 9:
				return new ChartPattern(displayOrder, selLocked, info, zone, listener);
			case 13:
				return new TradeArrow(info, zone, listener);
		}
		return null;
	}

	public final DrawingRenderer getSource ()
	{
		return listener;
	}

	public static final Vector getDrawingTypes ()
	{
		return drawingTypes;
	}

	/**
	 * For the ChartDrawing types shown (trendline, price level, oval), the end point is null, so
	 * isSelectable stays false and onPointUpdated keeps setting the end. Unknown ids, including 9
	 * and 13, return null.
	 */
	public final NamedTool createDrawing ( int type, String name,
										   int displayOrder, PricePoint p )
	{
		switch (type) {
			case 0:
				return new TrendlineDrawing(name, displayOrder, p, null, false, listener);
			case 5:
				return new ChannelIndicator(name, displayOrder, p, null, null, false, listener);
			case 6:
				return new PriceLevelDrawing(name, displayOrder, p, null, false, listener);
			case 4:
				return new TextNote(name, displayOrder, p, "", true, listener);
			case 11:
				return new OvalDrawing(name, displayOrder, p, null, false, listener);

			case 3:
				return new FibonacciTimeSeries(name, displayOrder, p, null, listener);
			case 2:
				return new FibonacciRetracement(name, displayOrder, p, null, false, listener);
			case 7:
				return new FibonacciArcs(name, displayOrder, p, null, false, listener);
			case 8:
				return new FibonacciFan(name, displayOrder, p, null, false, listener);
		}
		return null;
	}
}
