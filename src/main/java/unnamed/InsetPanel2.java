/*
 * A Panel whose margins are fixed at construction; insets returns the same Insets object on every
 * call, so changing that object changes the margins.
 */
package unnamed;

import java.awt.Insets;
import java.awt.Panel;

public class InsetPanel2 extends Panel
{
  public Insets margin;

  public InsetPanel2(int top, int left, int bottom, int right)
  {
    this.margin = new Insets(top, left, bottom, right);
  }

  public final Insets insets() {
    return this.margin;
  }
}
