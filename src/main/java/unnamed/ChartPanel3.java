/*
 * Shows the application's shared tree model through a list view. In compact layout it adds four
 * step buttons, and it registers itself in the store. The constructor makes the list observe the
 * model, colours it and pushes the current model state into it once. Button clicks all funnel into
 * move. move climbs from the selection to its top-level category and steps within it. Failing
 * that, it steps into the next enabled category that has children, and it fires the list's action
 * event whenever a step lands.
 */
package unnamed;

//
// A chart panel whose data set is chosen through a tree-based navigation list.
// In the compact layout, buttons below the list step through its entries.
//

public class ChartPanel3 extends AppWindow implements java.awt.event.ActionListener {

	private ListPanel view;

	
	private java.awt.Panel buttonPanel;


	private java.awt.Button fastBackButton;

	private java.awt.Button backButton;

	private java.awt.Button forwardButton;

	private java.awt.Button fastForwardButton;

	private NodeTreeModel model;



	public ChartPanel3(final ChartStyleHandler chartSpec) {

		super(chartSpec);

		this.model = 
			chartSpec.app.treeModel;

		try {
			this.view = new ListPanel(this);

			// The list becomes an observer, so later model changes reach it; the existing state is
			// pushed separately in the finally block.
			this.model.addObserver(ListPanel.getList(this.view));

			ListPanel.getList(this.view).setBackground(Colors.treeBackground);
			
			ListPanel.getList(this.view).setForeground(Colors.treeForeground);
			
		} finally {
			chartSpec.app.layoutPending = true;

			// Runs even if the view setup threw; it marks a layout as pending and fills the list
			// from the model once up front.
			ListPanel.getList(this.view).update(this.model, null);
		}


		setLayout(new java.awt.BorderLayout());

		super.add("Center", this.view);

		if (super.application.compactLayout == true) {

			this.buttonPanel = new java.awt.Panel();
			// Zero rows with four columns lays the four buttons out in a single row.
			this.buttonPanel.setLayout(
				new java.awt.GridLayout(0, 4, 0, 0));

			this.buttonPanel.setBackground(
				Colors.chartBackground);

			this.fastBackButton = new java.awt.Button("<<");
			ChartUtils.styleComponent(this.fastBackButton);
			this.fastBackButton.addActionListener(this);
			this.buttonPanel.add(this.fastBackButton);
			
			this.backButton = new java.awt.Button("<");
			ChartUtils.styleComponent(this.backButton);
			this.backButton.addActionListener(this);
			this.buttonPanel.add(this.backButton);

			this.forwardButton = new java.awt.Button(">");
			ChartUtils.styleComponent(this.forwardButton);
			this.forwardButton.addActionListener(this);
			this.buttonPanel.add(this.forwardButton);

			this.fastForwardButton = new java.awt.Button(">>");
			ChartUtils.styleComponent(this.fastForwardButton);
			this.fastForwardButton.addActionListener(this);
			this.buttonPanel.add(this.fastForwardButton);

			super.add("South", this.buttonPanel);
		}

		// Registers this panel in the shared store so other code can reach it.
		super.store.chartPanel3 = this;
	}


	public static final NodeTreeModel getModel(final ChartPanel3 chartView) {
		return chartView.model;
	}


	public final void actionPerformed(
		final java.awt.event.ActionEvent event) {
		final java.awt.Component source = (java.awt.Component) event.getSource();

		if (source == this.fastBackButton
		|| source == this.backButton
		|| source == this.forwardButton
		|| source == this.fastForwardButton) {
			// fast is true for << and >>, forward for > and >>; for example << gives move(true,
			// false) and > gives move(false, true).
			move(
				source == this.fastBackButton
				|| source == this.fastForwardButton,
				source == this.forwardButton
				|| source == this.fastForwardButton);
		}
	}


	public final void redraw() {
		this.view.refresh();
	}


	public final void move(final boolean fast, final boolean forward) {
	
		final WatchTreePanel list = ListPanel.getList(this.view);

		// getSelected must return a node here, because the loop below dereferences it.
		OutlineNode o = list.getSelected();

		// Walk up the parent links to the top-level category that holds the selection.
		while (o.parent != null) {
			o = o.parent;
		}

		//
		// First, see if we can move within this category.
		//
	
		if (o.enabled) {

			// A disabled category means nothing moves. A backward step while the category node
			// itself is selected cannot go further back inside it, so it goes straight to the
			// adjacent-category search. Otherwise a false navigateTo means there is no target left
			// inside.
			if ((!forward
			&& o == list.getSelected())
			|| !list.navigateTo(o,
				list.getSelected(), forward, fast)) {

				//
				// Otherwise, look for the next category that can be entered.
				//
		
				OutlineNode next = list.getAdjacent(o, forward);

				while (next != null) {
				
					// Only enabled categories with at least one child are entered, and navigation
					// starts from the category node itself.
					if (next.enabled
					&& next.firstChild != null
					&& list.navigateTo(next,
						next, forward, fast)) {

						list.fireActionEvent();
						
						return;
					}

					next = list.getAdjacent(next, forward);
				}

				// When no category qualifies, a normal step stays put without firing; a fast step
				// falls back to one slow step the other way.
				if (fast) {
					//
					// No category left in that direction: a fast move
					// searches the current category the other way.
					//
					if (list.navigateTo(o,
						o, !forward, false)) {

						list.fireActionEvent();
					}
				}

				return;	
			}

			// Reached only when navigateTo moved within the current category.
			list.fireActionEvent();
		}
	}


	public final void showMessage(final String message) {
		// Messages appear in the list view as its current item.
		this.view.addCurrentItem(message);
	}
}
