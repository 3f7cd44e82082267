/*
 * A fixed-size canvas that draws a two-tone horizontal rule: a gray line at mid-height with a
 * white line one pixel below it. Its minimum, maximum and preferred sizes all equal the
 * constructor's width and height, so layouts cannot stretch it.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

public class DividerCanvas extends Canvas {

  private int width, height;
  private static final Color DARK_COLOR = Color.gray;
  private static final Color LIGHT_COLOR = Color.white;
  private Color topColor = DARK_COLOR;
  private Color bottomColor = LIGHT_COLOR;

  public DividerCanvas(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public final Dimension getMaximumSize() {
    return getPreferredSize();
  }
 
  public final Dimension getMinimumSize() {
    return getPreferredSize();
  }

  public final Dimension getPreferredSize() {
    return new Dimension(width, height);
  }

  public final void paint(Graphics g) {

    g.setColor(topColor);
    // For a height of 10, the gray line is at y=5 and the white line at y=6, starting one pixel
    // further right.
    g.drawLine(0, height / 2, width, height / 2);
    g.setColor(bottomColor);
    g.drawLine(1, height / 2 + 1, width, height / 2 + 1);
  }
}
