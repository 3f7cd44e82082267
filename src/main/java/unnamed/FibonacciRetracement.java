/*
 * Draws Fibonacci retracement levels as horizontal lines from the tool's start x to the bar-count
 * position, one for each percentage in the first row of the level tables. The level prices come
 * from the earliest and latest price points, not from the pixel rows. Unless bit 2 of flags is
 * set, each visible level also gets a short percent label in LABEL_FONT. Labels that would crowd
 * the previous level are suppressed, and the Graphics font is restored afterwards.
 */
package unnamed;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Stores data about a Fibonacci Retracement.
 * 
 */
public class FibonacciRetracement extends FibonacciTool {
  /**
   * Initializes a FibonacciRetracement with the specified id, flag, text,
   * time zone and DrawingRenderer.
   */
  FibonacciRetracement(final int id, final boolean labelVisible,
      final String labelText, final TimeZone timeZone, final DrawingRenderer dr) {
    super("Fibonacci Retracements", 2, id, labelVisible, labelText, timeZone, dr);
  }

  /**
   * Initializes a FibonacciRetracement with the specified name, id, start, end,
   * label flag, and DrawingRenderer.
   */
  public FibonacciRetracement(final String name, final int id,
      final PricePoint start, final PricePoint end, final boolean showLabel,
      final DrawingRenderer dr) {
    super("Fibonacci Retracements", 2, name, id, start, end, showLabel, dr);
  }

  @Override
  public final void paint(final Graphics g, final int flags, final Vector v) {
    // Find where to draw the trendline endpoints.
    final PricePoint p0 = this.points.getEarliest();
    final PricePoint p1 = this.points.getLatest();
    final int[] pts = this.computeEndpoints(this.area, this.points.getStart(), this.points
        .getEnd(), this.selected);

    if (pts == null) {
      return;
    }

    final int x0 = pts[0];
    final int y0 = pts[1];
    final int x1 = pts[2];
    final int y1 = pts[3];

    // Nothing is drawn when both endpoints share an x position.
    if (x0 == x1) {
      // Avoid divide-by-zero error below.
      return;
    }

    final boolean dash = (flags & 1) != 0;
    final boolean reverse = (flags & 2) != 0;

    this.getContext().drawPriceLabel(g, x0, y0, x1, y1, null, this, v);

    final double price1 = p1.getValue();
    final double price0 = p0.getValue();
    final double range = price1 - price0;

    final Font oldFont = g.getFont();
    FontMetrics m = null;

    if (!reverse) {
      g.setFont(LABEL_FONT);

      m = g.getFontMetrics();
    }

    int lastY0 = 0;

    for (int i = 0; i < levels[0].length; i++) {
      // Level prices interpolate from the earlier price toward the later one. For example, prices
      // 10 and 20 at a 61.8% level give 10 + 10*61.8/100 = 16.18.
      final double price = price0 + (range * levels[0][i] / 100.0);
      final int y0b = this.area.getYOfPrice(price);

      // Levels whose row is on or beyond either view bound are skipped entirely and leave lastY0
      // unchanged.
      if ((y0b <= this.area.getLeftEdge())
          || (y0b >= this.area.getRightEdge())) {
        continue;
      }

      final int levelY = y0b - y1;

      if (levelShown[0][i]) {
        final String label = "Retracement Level: " + String.valueOf(levels[0][i]) + "%";

        if ((levelStyles[0][i] == STYLE_SOLID)
            || (levelStyles[0][i] == STYLE_DASHED)) {
          this.getContext().drawLineWithLabel(g, x0, y0b, this.area
              .getBarCount(), y0b,
              (levelStyles[0][i] == STYLE_DASHED) || dash, label, this, v);
        } else if (levelStyles[0][i] == STYLE_DOTTED) {
          // Dotted levels are drawn one pixel lower than solid or dashed ones.
          this.getContext().drawPriceLabel(g, x0, y0b + 1, this.area
              .getBarCount(), y0b + 1, label, this, v);
        }
      }

      // m is only read when reverse is off, which is exactly when it was set. A percent label is
      // drawn for the first level, or when this level's offset from y1 differs from the previous
      // in-bounds level's offset by more than one line height.
      if (!reverse && levelShown[0][i]
          && ((i == 0) || (Math.abs(lastY0 - levelY) > m.getHeight()))) {
        g.drawString(levels[0][i] + "%", x0 + 5, y0b);
      }

      // lastY0 is updated for hidden levels too, so a hidden level can still suppress the next
      // label.
      lastY0 = levelY;
    }

    if (!reverse) {
      g.setFont(oldFont);
    }
  }
}
