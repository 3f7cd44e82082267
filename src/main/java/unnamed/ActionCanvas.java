package unnamed;

import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Provides a common notification mechanism for free-painted UI components.
 */
public class ActionCanvas extends Canvas implements UiConstants {
	protected transient ActionListener listener = null;

	/** Adds a listener notified by fireAction(). */
	public final synchronized void setActionListener(final ActionListener l) {
		if (l != null) {
			// The multicaster chains listeners so this one field reaches every registered
			// listener; null is ignored.
			listener = AWTEventMulticaster.add(listener, l);
		}
	}

	/** Notifies listeners with an action event. */
	protected final void fireAction() {
		// The event carries no command string; listeners tell sources apart by getSource().
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);

		listener.actionPerformed(e);
	}

}
