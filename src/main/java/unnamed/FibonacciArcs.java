package unnamed;

import java.awt.Graphics;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Stores data about Fibonacci Arcs.
 * 
 */
public class FibonacciArcs extends FibonacciTool {
  /**
   * Initializes a FibonacciArcs with the specified id, text, time zone and
   * DrawingRenderer.
   */
  FibonacciArcs(final int id, final String labelText, final TimeZone timeZone,
      final DrawingRenderer dr) {
    super("Fibonacci Arcs", 7, id, false, labelText, timeZone, dr);
  }

  /**
   * Initializes a FibonacciArcs with the specified name, id, start, end,
   * label flag, and DrawingRenderer.
   */
  public FibonacciArcs(final String name, final int id, final PricePoint start,
      final PricePoint end, final boolean showLabel, final DrawingRenderer dr) {
    super("Fibonacci Arcs", 7, name, id, start, end, showLabel, dr);
  }

  @Override
  public final void paint(final Graphics g, final int flags, final Vector v) {
    // The radius is the distance between the points as placed, so the line is not extended.
    final int[] pts = this.computeEndpoints(this.area, this.points.getStart(), this.points
        .getEnd(), false);

    if (pts == null) {
      return;
    }

    final int x0 = pts[0];
    final int y0 = pts[1];
    final int x1 = pts[2];
    final int y1 = pts[3];

    if ((x0 == x1) && (y0 == y1)) {
      // Both points on one pixel leave no radius.
      return;
    }

    // Bit 0 of flags draws every solid arc bold, whatever its own style.
    final boolean dash = (flags & 1) != 0;

    this.getContext().drawPriceLabel(g, x0, y0, x1, y1, null, this, v);

    final double dx = x1 - x0;
    final double dy = y1 - y0;
    final double distance = Math.sqrt((dx * dx) + (dy * dy));

    // The arcs are centred on the second point and open toward the first: the lower half when the
    // first point is lower on the screen, else the upper half.
    final int startAngle = (y0 > y1) ? 180 : 0;

    for (int i = 0; i < levels[1].length; i++) {
      if (levelShown[1][i] && (levelStyles[1][i] != NO_STYLE)) {
        // E.g. points 200 pixels apart at 61.8 give a radius of 124.
        final int r = (int) ((distance * levels[1][i] / 100.0) + 0.5);
        final String text = "Arc Level: " + levels[1][i] + "%";

        if ((levelStyles[1][i] == STYLE_SOLID)
            || (levelStyles[1][i] == STYLE_DASHED)) {
          g.drawArc(x1 - r, y1 - r, 2 * r, 2 * r, startAngle, 180);

          if ((levelStyles[1][i] == STYLE_DASHED) || dash) {
            g.drawArc(x1 - r - 1, y1 - r - 1, (2 * r) + 2, (2 * r) + 2, startAngle, 180);
          }
        } else if (levelStyles[1][i] == STYLE_DOTTED) {
          // Short pieces every 10 degrees.
          for (int a = 0; a < 180; a += 10) {
            g.drawArc(x1 - r, y1 - r, 2 * r, 2 * r, startAngle + a, 5);
          }
        }

        // Kind 1 is hit near the ring of radius r around the centre.
        if (v != null) {
          v.addElement(new ChartElement(1, x1, y1, r, 0, text, this));
        }
      }
    }
  }
}
