/*
 * A canvas button that shows an image, a text label or both. It can toggle on and off, be flat,
 * and show a drop-down arrow. Mouse handlers update the hovered, pressed and selected flags and
 * repaint. An action fires only when the button is released while enabled and hovered. paint draws
 * everything itself, including the background, and update calls paint directly without clearing
 * first.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;

public class LabeledImageButton extends ActionCanvas {

  private Image image;
  private String label;
  private boolean enabled = true;
  private boolean toggleable = false;
  private boolean flat = false;
  private boolean hovered = false;
  private boolean pressed = false;
  private boolean selected = false;
  private boolean dropDown = false;

  /**
   * With this constructor and the text constructor, the button starts disabled because it
   * delegates with enabled false. It stays unclickable until setClickable(true) is called.
   */
  public LabeledImageButton(int width, int height) {
    this(null, false);
    resize(width, height);
  }

  public LabeledImageButton(Image image) {
    this(image, true);
  }

  public LabeledImageButton(Image image, boolean enabled) {
    this(image, enabled, false);
  }

  public LabeledImageButton(Image image, boolean enabled, boolean toggleable) {
    this(image, enabled, toggleable, false);
  }

  public LabeledImageButton(Image image, boolean enabled, boolean toggleable, boolean flat) {

    this.image = image;
    this.enabled = enabled;
    this.toggleable = toggleable;
    this.flat = flat;
    if (this.image != null) {
      // A non-flat button is one pixel larger than its image, which leaves room for the shadow and
      // the pressed offset.
      int offset = this.flat ? 0 : 1;
      resize(this.image.getWidth(null) + offset, this.image.getHeight(null) + offset);
    }
  }

  public LabeledImageButton(String text, int width, int height, boolean flat) {
    this(width, height);
    this.label = text;
    this.flat = flat;
  }

  public final boolean isSelected() {
    return selected;
  }

  public final boolean mouseDown(Event e, int x, int y) {
    if (enabled) {
      pressed = true;
      repaint();
    }
    return true;
  }

  public final boolean mouseEnter(Event e, int x, int y) {
    hovered = true;
    if (label != null) {
      setWindowCursor(Frame.HAND_CURSOR);
    }
    repaint();
    return true;
  }

  public final boolean mouseExit(Event e, int x, int y) {
    hovered = false;
    if (label != null) {
      setWindowCursor(Frame.DEFAULT_CURSOR);
    }
    repaint();
    return true;
  }

  /**
   * If the mouse is released outside the button, hovered is false and no action fires, which acts
   * as a cancel. A toggleable button still flips its selected state either way.
   */
  public final boolean mouseUp(Event e, int x, int y) {
    if (enabled) {
      if (toggleable) {
        selected = !selected;
      }
      pressed = false;
      repaint();
    }
    if (hovered && enabled) {
      fireAction();
    }
    return true;
  }

  public final void setImage(Image img) {
    this.image = img;
    repaint();
  }

  public final void setBackground(Color color) {
    super.setBackground(color);
    repaint();
  }

  public final void paint(Graphics g) {

    g.setFont(UiConstants.labelFont);
    g.setColor(getBackground());
    g.fillRect(0, 0, size().width, size().height);
 
    // The shadow is normally drawn one pixel down and to the right of the image. When the button
    // is toggled on, it sits exactly under the image, and the image itself moves by the offset.
    if (!flat) {
     if (enabled && image != null) {
        g.setColor(Colors.buttonShadowColor);
        if (toggleable && isSelected()) {
          g.fillRect((size().width - image.getWidth(this)) / 2, 
              (size().height - image.getHeight(this)) / 2, image.getWidth(this), image.getHeight(this));
        } else {
          g.fillRect((size().width - image.getWidth(this)) / 2 + 1, 
              (size().height - image.getHeight(this)) / 2 + 1, image.getWidth(this), image.getHeight(this));
        }
      }
    }

    // Pressed or selected non-flat buttons move their content one pixel down and to the right.
    int offset = !flat && (pressed || isSelected()) ? 1 : 0;

    if (image != null) {
      g.drawImage(image, offset + (size().width - image.getWidth(this)) / 2, 
          offset + (size().height - image.getHeight(this)) / 2, this);
    }

    if (label != null) {
      g.setColor(getForeground());
      // A drop-down button keeps 6 pixels at the right edge for its arrow.
      int right = dropDown ? size().width - 6 : size().width;
      // The label is right-aligned to right, drawn on the baseline three pixels above the bottom,
      // and underlined from where the text starts to right.
      g.drawString(label, right - g.getFontMetrics().stringWidth(label) + offset, offset + size().height - 3);
      g.drawLine(right - g.getFontMetrics().stringWidth(label) + offset, 
          offset + size().height - 3, right, offset + size().height - 3);
      if (dropDown) {
        // A small arrow pointing down sits in the kept space, just above the baseline.
        int baseY = offset + size().height - 8;
        g.fillPolygon(new int[] {right + 1, right + 5, right + 3}, new int[] {baseY, baseY, baseY + 2}, 3);
      }
    }
  }

  public final void setClickable(boolean enabled) {
    this.enabled = enabled;
  }

  public final void update(Graphics g) {
    paint(g);
  }

  /**
   * Marks the button as one that opens a menu: a small arrow pointing down follows the label.
   */
  public final void setDropDown(boolean dropDown) {
    this.dropDown = dropDown;
    repaint();
  }

  public final void setSelected(boolean selected) {
    this.selected = selected;
    repaint();
  }

  /**
   * Walks up the parents to the enclosing Frame and sets its cursor. Without an enclosing Frame,
   * nothing happens.
   */
  private final void setWindowCursor(int cursorType) {

    Component comp = getParent(); 
    while (comp != null && !(comp instanceof Frame)) {
      comp = comp.getParent();
    }
    if (comp != null) {
      ((Frame)comp).setCursor(cursorType);
    }
  }
}
