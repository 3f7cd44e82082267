/*
 * An image button that steps through its images on each click, wrapping to the first image after
 * the last one, then repaints and fires its action. An index of -1, the starting value, leaves it
 * inert until setIndex gives it a non-negative index.
 */
package unnamed;

import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

public class CyclingImageButton extends ActionCanvas {

  Vector images = new Vector();
  int index = -1;

  public CyclingImageButton() { 
    resize(18, 20);
  }

  public final void addImage(Image img) {
    images.addElement(img);
  }

  public final int getIndex() {
    return index;
  }

  public final boolean mouseDown(Event e, int x, int y) {
    // While index is negative a click does nothing, but the event still counts as handled.
    if (index >= 0) {
      index++;
      if (index >= images.size()) {
        index = 0;
      }
      repaint();
      fireAction(); 
    }
    return true;
  }

  public final void paint(Graphics g) {
    // The bounds check keeps an index with no matching image, such as 0 when no image has been
    // added, from drawing anything.
    if (index >= 0 && index < images.size()) {
      g.drawImage((Image)images.elementAt(index), 0, 0, this);
    }
  }

  public final void setIndex(int index) {
    this.index = index;
    repaint();
  }
}
