package unnamed;

import java.awt.Graphics;
import java.util.Vector;

/**
 * Stores data about a pattern annotation on the chart.
 * 
 */
public class PatternOverlay extends DrawableObject {
  public PatternOverlay(int type, DrawingRenderer renderer) {
    super(type, renderer);
  }

  /**
   * Draws nothing; this element has no graphics of its own.
   */
  public final void paint(Graphics g, int flags, Vector v) {
    // Nothing is painted and nothing is added to v, so this element adds no hit area.
    return;
  }

  /**
   * Returns a short description of this chart element for mouseover.
   */
  public final String getDescription() {
    return "Recognia Pattern";
  }
}
