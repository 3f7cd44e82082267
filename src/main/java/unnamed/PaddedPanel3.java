/*
 * A Panel with 5-pixel left and right insets and none above or below.
 */
package unnamed;

import java.awt.Insets;
import java.awt.Panel;

public final class PaddedPanel3 extends Panel
{
  public final Insets getInsets()
  {
    return new Insets(0, 5, 0, 5);
  }
}
