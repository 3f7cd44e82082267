/*
 * Holds a drawing's start and end price points and parses them as two consecutive points from a
 * token stream. getEarliest and getLatest order the pair by date no matter which was set first,
 * and they feed the range text and the day count in describeChange. Both points must be set before
 * any date or value method is called.
 */
package unnamed;

import java.util.StringTokenizer;
import java.util.TimeZone;

public class DrawingPoints
{
	PricePoint startPoint;
	PricePoint endPoint;

	public DrawingPoints ( PricePoint fpt, PricePoint lpt )
	{
		this.startPoint = fpt;
		this.endPoint = lpt;
	}

	public static final DrawingPoints parse ( StringTokenizer st, TimeZone tz )
	{
		PricePoint fpt = PricePoint.parse(st, tz);
		PricePoint lpt = PricePoint.parse(st, tz);
		return new DrawingPoints(fpt, lpt);
	}

	public final PricePoint getEnd ()
	{
		return endPoint;
	}

	public final PricePoint getEarliest ()
	{
		// On equal dates, getEarliest returns the start and getLatest the end, so the two never
		// return the same point.
		return (getEnd().getDate().before(getStart().getDate()))
				? getEnd() : getStart();
	}

	public final PricePoint getLatest ()
	{
		return (getStart().getDate().after(getEnd().getDate()))
				? getStart() : getEnd();
	}

	public final PricePoint getStart ()
	{
		return startPoint;
	}

	public final String formatRange ( ChartAxis area, boolean only )
	{
		// When only is true, the end line is left out.
		String rng = "Start: " + getEarliest().describe(area);
		if (!only)
			rng = rng + "\nEnd: " + getLatest().describe(area);
		return rng;
	}

	public final String describeChange ()
	{
		double tmp3 = getStart().getValue();
		double rem = getEnd().getValue() - tmp3;
		// The magnitude of the base is floored at 0.0001, so a zero start never divides by zero. For example, start
		// 50 and end 55 give rem 5, tmp 0.1 and %Chg 10.0.
		double tmp = rem / Math.max(Math.abs(tmp3), 0.0001d);
		// Whole days, truncated by integer division; Math.max(days, 1) below keeps the per-day
		// rates finite for same-day points.
		long days = (getLatest().getDate().getTime()
				- getEarliest().getDate().getTime()) / (1000 * 60 * 60 * 24);
		// Each (int)(x * 1000) / 1000.0 truncates toward zero to three decimals, and the
		// percentages are scaled by 100 after truncation. With start 50, end 55 and 10 days, this
		// shows %Chg 10.0, %/day 1.0 and %/yr 365.0.
		return "Chg: " + (int) (rem * 1000) / 1000.0
				+ "  %Chg: " + 100 * (int) (tmp * 1000) / 1000.0
				+ "  Days: " + days
				+ "  %/day: " + 100 * (int) (tmp
				/ Math.max(days, 1) * 1000.0) / 1000.0
				+ "  %/yr: " + 100 * (int) (tmp
				/ Math.max(days, 1) * 365.0 * 1000.0) / 1000.0;
	}

	public final void setEnd ( PricePoint pt )
	{
		endPoint = pt;
	}

	public final void setStart ( PricePoint pt )
	{
		startPoint = pt;
	}

	public final String toString ()
	{
		return startPoint.toString() + "," + endPoint.toString();
	}
}
