/*
 * Draws a Fibonacci fan: rays that start at the tool's first endpoint and run out to the bar-count
 * x position, one ray for each percentage in the third row of the level tables. The constructors
 * only pass the fixed caption and type 8 to FibonacciTool. paint works in pixels from
 * computeEndpoints, converts the end rows to prices through the chart axis, then maps each level's
 * price back to a row.
 */
package unnamed;

import java.awt.Graphics;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Stores data about a Fibonacci Fan.
 * 
 */
public class FibonacciFan extends FibonacciTool {
  /**
   * Initializes a FibonacciFan with the specified id, flag, text, time zone
   * and DrawingRenderer.
   */
  FibonacciFan(final int id, final boolean labelVisible, final String labelText,
      final TimeZone timeZone, final DrawingRenderer dr) {
    super("Fibonacci Fans", 8, id, labelVisible, labelText, timeZone, dr);
  }

  /**
   * Initializes a FibonacciFan with the specified name, id, start, end,
   * label flag, and DrawingRenderer.
   */
  public FibonacciFan(final String name, final int id, final PricePoint start,
      final PricePoint end, final boolean showLabel, final DrawingRenderer dr) {
    super("Fibonacci Fans", 8, name, id, start, end, showLabel, dr);
  }

  @Override
  public final void paint(final Graphics g, final int flags, final Vector v) {
    // Find where to draw the trendline endpoints.
    final int[] pts = this.computeEndpoints(this.area, this.points.getStart(), this.points
        .getEnd(), this.selected);

    if (pts == null) {
      return;
    }

    final int x0 = pts[0];
    final int y0 = pts[1];
    final int x1 = pts[2];
    final int y1 = pts[3];

    // Every ray's slope divides by x1 - x0, so a vertical base line cannot be fanned and nothing
    // is drawn.
    if (x0 == x1) {
      // Avoid divide-by-zero error below.
      return;
    }

    // Bit 1 of flags forces every solid level to be drawn dashed.
    final boolean dash = (flags & 1) != 0;

    // The base line between the two endpoints is drawn without a label.
    this.getContext().drawPriceLabel(g, x0, y0, x1, y1, null, this, v);

    final double p0 = this.area.getPriceAt(y0);
    final double p1 = this.area.getPriceAt(y1);
    final double range = p1 - p0;

    for (int i = 0; i < levels[2].length; i++) {
      // Levels are measured down from the second endpoint's price, so a 0% level lands on p1 and a
      // 100% level on p0.
      final double price = p1 - (range * levels[2][i] / 100.0);
      final int y0b = this.area.getYOfPrice(price);
      // Extends the line from (x0, y0) through (x1, y0b) out to the bar-count position, using
      // integer math with the multiplication first. For example, x0=10, x1=20, y0=100, y0b=80 and
      // a bar count of 50 give y1b = 100 + (-20)*40/10 = 20.
      final int y1b = y0 + (y0b - y0) * (this.area.getBarCount() - x0)
          / (x1 - x0);

      // Levels that are hidden or whose style is NO_STYLE draw nothing. Any style other than
      // solid, dashed or dotted also falls through without drawing.
      if (levelShown[2][i] && (levelStyles[2][i] != NO_STYLE)) {
        String text = "Level: " + levels[2][i] + "%";

        if ((levelStyles[2][i] == STYLE_SOLID)
            || (levelStyles[2][i] == STYLE_DASHED)) {
          this.getContext().drawLineWithLabel(g, x0, y0, this.area
              .getBarCount(), y1b, (levelStyles[2][i] == STYLE_DASHED) || dash,
              text, this, v);
        } else if (levelStyles[2][i] == STYLE_DOTTED) {
          this.getContext().drawPriceLabel(g, x0, y0, this.area.getBarCount(),
              y1b, text, this, v);
        }
      }
    }
  }
}
