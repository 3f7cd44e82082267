package unnamed;

//
// A panel wrapper that adds some space above and below the panel's contents.
//

public final class PaddedPanel5 extends java.awt.Panel {

	

	/**
	 * Returns a new object on each call, so changing the result affects no other caller.
	 */
	public final java.awt.Insets getInsets() {
		return new java.awt.Insets(5, 0, 5, 0);
	}
}
