/*
 * A panel that reports the constructor's width and height as its minimum, maximum and preferred
 * size, so layout managers keep it at that size.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Panel;

public class FixedSizePanel extends Panel {

  private int width, height;

  public FixedSizePanel(int width, int height) {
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
}
