/*
 * Panel whose insets leave 5 pixels above and below its contents and none at the sides.
 */
package unnamed;

import java.awt.Insets;
import java.awt.Panel;

// *** SetButtonPanel *** ///////////////////////////////////////////////////// ///

public final class SetButtonPanel extends Panel {
	public final Insets getInsets() { return new Insets(5, 0, 5, 0); }
}
