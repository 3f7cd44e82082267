/*
 * Places the given chart panel in the centre of an OK/Cancel dialog and relabels the two buttons.
 * Dismissing the dialog asks the panel to update.
 */
package unnamed;

public class ChartDialog extends OkCancelDialog {


	private AppWindow chartPanel;
	

	public ChartDialog(
		final java.awt.Frame frame,
		final ChartStyleHandler chartSpec,
		final AppWindow chartPanel,
		final String title) {

		super(frame, title, false, true);

		this.chartPanel = chartPanel;

		buildLayout(chartSpec);
	}


	private final void buildLayout(final ChartStyleHandler chartSpec) {

		super.centerPanel.add(this.chartPanel);
		
		this.chartPanel.show();

		super.okButton.setLabel("Get Chart");
		super.cancelButton.setLabel("Close");

		// pack sizes the dialog only after the panel and the relabelled buttons are in place.
		pack();
	}


	public final void dismiss() {
		this.chartPanel.onUpdate();
	}
}
