/*
 * Panel with a 5-pixel margin at the top, bottom and right, and none at the left.
 */
package unnamed;

import java.awt.Insets;
import java.awt.Panel;

public final class PanelInsetAll extends Panel
{
	public final Insets getInsets() { return new Insets(5, 0, 5, 5); }
}
