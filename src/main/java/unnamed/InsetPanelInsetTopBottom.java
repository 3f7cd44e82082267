/*
 * AWT panel that pads its contents with 5 pixels above and below.
 */
package unnamed;

import java.awt.Insets;
import java.awt.Panel;

public final class InsetPanelInsetTopBottom extends Panel {

	public final Insets getInsets() {
		return new Insets(5,0,5,0);	//top,left,bottom,right
	}
}
