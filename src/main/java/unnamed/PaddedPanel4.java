/*
 * A panel with 5-pixel insets on the top, left and bottom sides and none on the right.
 */
package unnamed;

import java.awt.Insets;
import java.awt.Panel;

public final class PaddedPanel4 extends Panel {

  public final Insets getInsets() {
    return new Insets(5, 5, 5, 0);
  }
}
