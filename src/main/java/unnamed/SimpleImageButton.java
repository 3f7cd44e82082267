/*
 * A LabeledImageButton subclass whose constructors pass their arguments straight to the matching
 * parent constructors and add no behavior.
 */
package unnamed;

import java.awt.Image;

public class SimpleImageButton extends LabeledImageButton {

  /**
   * As in the parent, a button built from a size alone starts disabled.
   */
  public SimpleImageButton(int width, int height) {
    super(width, height);
  }

  public SimpleImageButton(Image image) {
    super(image);
  }

  public SimpleImageButton(Image image, boolean enabled) {
    super(image, enabled);
  }

  public SimpleImageButton(Image image, boolean enabled, boolean toggleable) {
    super(image, enabled, toggleable);
  }

  public SimpleImageButton(Image image, boolean enabled, boolean toggleable, boolean flat) {
    super(image, enabled, toggleable, flat);
  }

  public SimpleImageButton(String label, int width, int height, boolean flat) {
    super(label, width, height, flat);
  }
}
