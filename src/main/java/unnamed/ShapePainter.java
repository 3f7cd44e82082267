package unnamed;

import java.awt.Graphics;
import java.util.Vector;

/**
 * Paints the drawings' lines, ovals and markers in the colour already set on g, and adds the hit
 * areas that ChartElement.findNearest searches. The label is not drawn: it goes with the hit area
 * and becomes the drawable's note when that area is found. The hit vector may be null, as in the
 * drag preview.
 */
public class ShapePainter implements DrawingRenderer
{

	// drawLine()
	// A horizontal line at y: dotted when asked, else solid and doubled when bold.
	public final void drawLine ( Graphics g, int x1, int y,
								 int x2, boolean bold, boolean dotted,
								 String label, Drawable source, Vector hits )
	{
		if (dotted)
			drawPriceLabel(g, x1, y, x2, y, label, source, hits);
		else
			drawLineWithLabel(g, x1, y, x2, y, bold, label, source, hits);
	}

	// drawPriceLabel()
	// A dotted line: two pixels drawn, two skipped, along the longer direction.
	public final void drawPriceLabel ( Graphics g, int x1, int y1,
									   int x2, int y2, String label,
									   Drawable source, Vector hits )
	{
		int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));

		if (steps == 0) {
			g.drawLine(x1, y1, x2, y2);
		} else {
			// Positions are worked out in double, as extended lines can end far off the screen.
			double dx = (double) (x2 - x1) / steps,
				   dy = (double) (y2 - y1) / steps;
			for (int i = 0; i < steps; i += 4) {
				int j = Math.min(i + 2, steps);
				g.drawLine(x1 + (int) (dx * i), y1 + (int) (dy * i),
						   x1 + (int) (dx * j), y1 + (int) (dy * j));
			}
		}
		addHit(hits, 0, x1, y1, x2, y2, label, source);
	}

	// drawPriceMarker()
	// A dot of the given size centred on (x, y): filled for style 0, open for any other style.
	public final void drawPriceMarker ( Graphics g, int x, int y,
										int style, int size, String label,
										Drawable source, Vector hits )
	{
		int half = size / 2;

		if (style == 0)
			g.fillOval(x - half, y - half, size, size);
		else
			g.drawOval(x - half, y - half, size, size);
		// Kind 4 is hit inside the box x, y, width, height.
		addHit(hits, 4, x - half, y - half, size, size, label, source);
	}

	// drawLineWithFlags()
	// An oval in the box between the two corners, filled when asked. Highlighting adds a ring
	// one pixel outside it.
	public final void drawLineWithFlags ( Graphics g, int x1, int y1,
										  int x2, int y2, boolean highlight, boolean fill,
										  String label, Drawable source, Vector hits )
	{
		int x = Math.min(x1, x2),
			y = Math.min(y1, y2),
			w = Math.abs(x2 - x1),
			h = Math.abs(y2 - y1);

		if (fill)
			g.fillOval(x, y, w, h);
		else
			g.drawOval(x, y, w, h);
		if (highlight)
			g.drawOval(x - 1, y - 1, w + 2, h + 2);
		// Kind 2 is hit inside the oval of the box x, y, width, height.
		addHit(hits, 2, x, y, w, h, label, source);
	}

	// drawLineWithLabel()
	// A solid line, doubled one pixel across its main direction when bold.
	public final void drawLineWithLabel ( Graphics g, int x1, int y1,
										  int x2, int y2, boolean bold,
										  String label, Drawable source, Vector hits )
	{
		g.drawLine(x1, y1, x2, y2);
		if (bold) {
			if (Math.abs(x2 - x1) >= Math.abs(y2 - y1))
				g.drawLine(x1, y1 + 1, x2, y2 + 1);
			else
				g.drawLine(x1 + 1, y1, x2 + 1, y2);
		}
		// Kind 0 is hit near the segment from (x, y) to (width, height).
		addHit(hits, 0, x1, y1, x2, y2, label, source);
	}

	private static final void addHit ( Vector hits, int kind, int x1, int y1,
									   int x2, int y2, String label, Drawable source )
	{
		if (hits != null)
			hits.addElement(new ChartElement(kind, x1, y1, x2, y2, label, source));
	}
}
