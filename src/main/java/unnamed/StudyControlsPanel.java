/*
 * A panel that keeps a 5-pixel margin above and below its children and none at the sides.
 */
package unnamed;

import java.awt.Insets;
import java.awt.Panel;

// *** StudyControlsPanel *** ///////////////////////////////////////////////////// ///

public final class StudyControlsPanel extends Panel {
	public final Insets getInsets() { return new Insets(5, 0, 5, 0); }
}
