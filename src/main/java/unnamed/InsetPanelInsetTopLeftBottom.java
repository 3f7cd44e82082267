/*
 * AWT panel that pads its contents with 5 pixels on the top, left and bottom.
 */
package unnamed;

import java.awt.Insets;
import java.awt.Panel;

public final class InsetPanelInsetTopLeftBottom extends Panel {

	public final Insets getInsets() {
		return new Insets(5,5,5,0);	//top,left,bottom,right
	}
}
