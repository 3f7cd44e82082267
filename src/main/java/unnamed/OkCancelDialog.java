/*
 * Dialog with north, center and south inset panels, an OK button and an optional Cancel button.
 * Subclasses fill northPanel and centerPanel and may override onFirstShow and dismiss. showModal
 * calls show, which for a modal dialog returns once the dialog is hidden, and then reports
 * confirmed; only OK or Enter sets it.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Point;

public class OkCancelDialog extends Dialog {
	public InsetPanel2 northPanel;

	public InsetPanel2 centerPanel;

	public InsetPanel2 southPanel;

	public Button okButton;

	public Button cancelButton;

	public boolean confirmed;

	/**
	 * True until the first show has centred the dialog over its parent.
	 */
	private boolean centerPending;

	final private Frame parent;

	/**
	 * Tracks visibility, so onFirstShow fires on the first event after each time the dialog
	 * becomes visible.
	 */
	private boolean visibleHandled;

	public OkCancelDialog(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
		this.confirmed= false;
		this.centerPending= true;
		this.parent= parent;
		buildLayout(title, modal, true);
	}

	public OkCancelDialog(Frame parent, String title, boolean modal,
			boolean hasCancel) {
		super(parent, title, modal);
		this.confirmed= false;
		this.centerPending= true;
		this.parent= parent;
		buildLayout(title, modal, hasCancel);
	}

	public final boolean showModal() {
		show();
		return this.confirmed;
	}

	public boolean handleEvent(Event event) {
		if (!this.visibleHandled && isVisible()) {
			onFirstShow();
			this.visibleHandled= true;
		}
		if (this.visibleHandled && !isVisible())
			this.visibleHandled= false;
		// Closing the window (AWT window-destroy, id 201) hides the dialog without confirming, as
		// do Cancel and Escape below.
		if (event.id == 201) {
			hide();
			return true;
		}
		// An action on OK, or releasing Enter (key 10), sets confirmed before dismiss hides the
		// dialog.
		if (event.id == 1001 && event.target == this.okButton
				|| event.id == 402 && event.key == 10) {
			this.confirmed= true;
			dismiss();
			return true;
		}
		if (event.id == 1001 && event.target == this.cancelButton
				|| event.id == 402 && event.key == 27) {
			hide();
			return true;
		}
		return super.handleEvent(event);
	}

	public final void buildLayout(String title, boolean isResizeable,
			boolean hasCancel) {
		setResizable(false);
		this.northPanel= new InsetPanel2(5,5,0,5);
		add("North", this.northPanel);
		this.centerPanel= new InsetPanel2(0,5,0,5);
		add("Center", this.centerPanel);
		this.southPanel= new InsetPanel2(5,5,5,5);
		this.southPanel.setLayout(new BorderLayout());
		Container panel= new Panel();
		panel.setLayout(new FlowLayout());
		this.okButton= new Button("OK");
		panel.add(this.okButton);
		// Without Cancel, cancelButton stays null, and only Escape or closing the window dismisses
		// without confirming.
		if (hasCancel) {
			this.cancelButton= new Button("Cancel");
			panel.add(this.cancelButton);
		}
		this.southPanel.add("Center", panel);
		add("South", this.southPanel);
	}

	public void dismiss() {
		hide();
	}

	public void onFirstShow() {
	}

	public void show() {
		// Reset on every show so that an earlier OK does not carry over.
		this.confirmed= false;
		// center over the parent frame the first time only
		if (this.parent != null && this.centerPending) {
			Dimension dimension= size();
			Point point= this.parent.getLocation();
			Dimension dimension1= this.parent.size();
			// Centres over the parent: a parent at (100,100) sized 800x600 and a dialog of 300x200
			// give x=350, y=300.
			int x= point.x + (dimension1.width - dimension.width) / 2;
			int y= point.y + (dimension1.height - dimension.height) / 2;
			move(x, y);
			this.centerPending= false;
		}
		super.show();
	}
}
