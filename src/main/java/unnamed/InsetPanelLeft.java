/*
 * AWT panel that pads its contents with 5 pixels on the left only.
 */
package unnamed;

import java.awt.Insets;
import java.awt.Panel;

public final class InsetPanelLeft extends Panel {

	public final Insets getInsets() {
		return new Insets(0,5,0,0);	//top,left,bottom,right
	}
}
