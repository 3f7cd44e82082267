/*
 * Forwards every item state change to an action listener as an ActionEvent with this adapter as
 * source, id 0 and the fixed command string, so one action handler can serve item-based controls.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public final class ItemActionAdapter implements ItemListener {
	private final String command;
	private final ActionListener target;
	
	public ItemActionAdapter(String command, ActionListener target) {
		this.command = command;
		this.target = target;
	}
	
	public final void itemStateChanged(ItemEvent event) {
		target.actionPerformed(new ActionEvent(this, 0, command));
	}
}
