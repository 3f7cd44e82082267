package unnamed;

import java.awt.Dimension;
import java.awt.Panel;

/*******************************************************************************
 * Panel whose preferred size is a hard coded 200 pixels square.
 ******************************************************************************/
public final class FixedSizePanel2 extends Panel {
  /**
   * A new Dimension is returned on each call, so a caller that changes it does not affect the
   * panel.
   */
  public final Dimension
  getPreferredSize () { return new Dimension (200, 200);       }
}
