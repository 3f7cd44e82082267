/*
 * Hit-test records for painted chart shapes. Each record holds a kind, four coordinates whose
 * meaning depends on the kind, the drawing it belongs to and a note label. findNearest scores
 * every candidate against a point and keeps the lowest score under the threshold. It then sets the
 * winner's label as the note on its drawing.
 */
package unnamed;

import java.util.Vector;

public class ChartElement
{
	int kind;
	public int x, y, width, height;
	Drawable axis;
	String label;

	ChartElement(int type, int x1, int y1, int x2, int y2,String label, Drawable d) {
		kind = type;
		this.x = x1;
		this.y = y1;
		// The second pair is stored as given: for kind 0 it is the segment's end point, for kinds
		// 2 and 4 a width and height, for kind 1 a radius in width, and for kind 3 a side and
		// size.
		width = x2;
		height = y2;
		axis = d;
		this.label = label;
	}

	public final Drawable getAxis() {
			return axis;
	}

	public final int getKind ()
	{
		return kind;
	}

	/**
	 * Maps the point into the x2-by-y2 box at (x1, y1) and tests the inscribed ellipse. For
	 * example, box (0,0) 10x20 and point (5,10) give w=h=0.5 and a score of 0, which is inside. A
	 * zero size yields infinity or NaN, so the result is false.
	 */
	public static final boolean isInsideCircle ( int x1, int y1,
			int x2, int y2, double x0, double y0 )
	{
		double w = (x0 - x1) / x2;
		double h = (y0 - y1) / y2;
		return (w - 0.5d) * (w - 0.5d) + (h - 0.5d) * (h - 0.5d) < (0.25d);
	}

	/**
	 * Every coordinate must match within its tolerance, with x and width compared against fdx and
	 * y and height against fdy.
	 */
	public final boolean isNear ( ChartElement o, int fdx, int fdy )
	{
		return (Math.abs(x - o.x) <= fdx)
				&& (Math.abs(y - o.y) <= fdy)
				&& (Math.abs(width - o.width) <= fdx)
				&& (Math.abs(height - o.height) <= fdy);
	}

	public final boolean intersectsRect ( int x1, int y1, int x2, int y2 )
	{
		// Treats width and height as the right and bottom edges, not sizes; touching edges count
		// as intersecting.
		return !(x > x2 || width < x1 || y > y2 || height < y1);
	}

	// Squared distance from (x0, y0) to the segment (x1, y1)-(x2, y2).
	public static final double distanceToSegment ( double x1, double y1,
			double x2, double y2,
			double x0, double y0 )
	{
		double vx = x2 - x1;
		double vy = y2 - y1;
		double wx = x0 - x1;
		double wy = y0 - y1;
		double c1, c2, b2, px, py;

		// A non-positive projection means the point lies before the start, so the distance to the
		// start is used; a zero-length segment also ends here, which avoids the division below.
		if ((c1 = (wx * vx + wy * vy)) <= 0) {
			return wx * wx + wy * wy;
		}

		px = vx - wx;
		py = vy - wy;

		// (px, py) runs from the point to the segment's end; a non-positive value here means the
		// point lies past the end.
		if ((c2 = (px * vx + py * vy)) <= 0) {
			return px * px + py * py;
		}

		b2 = c2 * c2 / (vx * vx + vy * vy);

		// Squared distance minus the squared projection (Pythagoras). For example, segment
		// (0,0)-(10,0) and point (5,3) give c2=50, b2=25 and a result of 9.
		return px * px + py * py - b2;
	}

	/**
	 * thresh starts at tthresh and shrinks to each accepted score, so a later candidate must score
	 * strictly lower and ties keep the earlier one. Kinds 0, 1 and 3 score in squared pixels.
	 * Kinds 2 and 4 and the kind-3 box hit use the fixed scores 5 and 4. Other kinds are ignored.
	 */
	public static final ChartElement findNearest ( int x0, int y0, int tthresh,
												   Vector candidates )
	{
		ChartElement most_likely = null;
		double thresh = tthresh;
		for (int i = 0; i < candidates.size(); i++) {
			ChartElement o = (ChartElement) candidates.elementAt(i);

			if (o.kind == 0) {
				double d = ChartElement.distanceToSegment(
						o.x, o.y, o.width, o.height, x0, y0);
				if (d < thresh) {
					most_likely = o;
					thresh = d;
				}
			} else if (o.kind == 2) {
				if (ChartElement.isInsideCircle(o.x, o.y,
						o.width, o.height, x0, y0)) {
					int d = 5;
					if (d < thresh) {
						most_likely = o;
						thresh = d;
					}
				}
			} else if (o.kind == 1) {
				int dX = x0 - o.x;
				int dY = y0 - o.y;
				double d = Math.sqrt(dX * dX + dY * dY);
				// Ring test for kind 1: the score is the squared gap between the distance from the
				// centre and |width|.
				d = d - Math.sqrt(o.width * o.width);

				d *= d;
				if (d < thresh) {
					most_likely = o;
					thresh = d;
				}
			} else if (o.kind == 3) {
				int side = o.width;
				int size = o.height;
				// The aim point sits a quarter of size to the left of o.x when side is negative,
				// and to the right otherwise.
				int d = x0 - (o.x - (side < 0 ? (size / 4) : -(size / 4)));
				d = d * d + (y0 - o.y) * (y0 - o.y);
				if (d < thresh) {
					most_likely = o;
					thresh = d;
				}
				if ((y0 >= o.y - size / 2) && (y0 <= o.y + size / 2)) {
					if (((side < 0) && ((x0 >= o.x - size / 2 - 2 + side) && (x0 <= o.x)))
							|| ((side > 0) && ((x0 >= o.x) && (x0 <= o.x + size / 2 + 2 + side)))) {

						int dist = 4;
						if (dist < thresh) {
							most_likely = o;
							thresh = dist;
						}
					}
				}
			} else if (o.kind == 4) {
				int width = o.width;
				int height = o.height;
				if (y0 >= o.y && y0 <= o.y + height
						&& x0 >= o.x && x0 <= o.x + width) {

					int dist = 4;
					if (dist < thresh) {
						most_likely = o;
						thresh = dist;
					}
				}
			}
		}
		if (most_likely != null)
			most_likely.axis.setNote(most_likely.label);
		return most_likely;
	}
}
