/*
 * Each of four rows picks a coefficient, a market and an operator, and the chosen rows are joined
 * into a formula such as "( 2.0 * CL ) -( 1.0 * HO )". The current formula lives in powername.
 * Create builds it, and choosing a preset loads it from the app's spreadFormulas map. Save and
 * Delete persist it through UserConfigRequests and mirror the change into that map and the preset
 * list. Graph wraps it in ${...} and sends it to the quote source. Reset and clearFields drop
 * powername, after which Graph shows a prompt instead.
 */
package unnamed;

import java.awt.Panel;

//
// Dialog for building spread formulas from up to four market components,
// and for saving, deleting and graphing them.
//

public class SpreadDialog extends java.awt.Dialog 
	implements			   
		java.awt.event.ActionListener, 
		java.awt.event.ItemListener {

	// Market codes, indexed like marketNames; null marks a separator.
	private static String[] marketCodes = {
	
		null,
	    									
		"AD",
		"BP",
		"CD",
		"DM",
		"JY",
		"SF",
		"DX",
		
		null,

		"CL",
		"HO",
		"NG",
		"HU",
		
		null,
	    	 
		"ED",
		"TU",
		"FV",
		"TY",
		"US",
		
		null,
	    	 
		"C",
		"O",
		"S",
		"SM",
		"BO",
		"W",
		
		null,
	    														

		"NQ",
		"ES",
		"ND",
		"SP",
		    							
		null,

		"FC",
		"LC",
		"LH",
		"PB",
		
		null,
		
		"HG",
		"GC",
		"PA",
		"PL",
		"SI"
	};

	/**
	 * Must stay parallel to marketCodes. Index 0 is the prompt, and the dash lines sit where
	 * marketCodes has null, so buildFormula skips both.
	 */
	private static String[] marketNames = {
	
	    "Choose Market...",
	    								
		"Aust. Dollar",
		"British Pound",
		"Can. Dollar",
		"German Mark",
		"Japan. Yen",
		"Swiss Franc",
		"US Dollar",

		"-------------------------",

		"Crude Oil",
		"Heating Oil",
		"Natural Gas",
		"Unleaded Gas",
		
		"-------------------------",
	    	 
		"Eurodollar",
		"2-Year Note",
		"5-Year Note",
		"10-Year Note",
		"30-Year Bond",
		
		"-------------------------",
	
		"Corn",
		"Oats",
		"Soybeans",
		"Soy Meal",
		"Soy Oil",
		"Wheat",
		
		"-------------------------",
		
		"E-Mini NASD",
		"E-Mini S&P",
		"NASDAQ",
		"S&P 500",
	    
		"-------------------------",

		"Feeder Cattle",
		"Live Cattle",
		"Live Hogs",
		"Pork Bellies",
		
		"-------------------------",
		
		"Copper",
		"Gold",
		"Palladium",
		"Platinum",
		"Silver"
	};

	/**
	 * buildFormula indexes this array with a row's scale choice index: 0 is +, 1 is -, 2 is *, 3
	 * is /.
	 */
	private static String[] operators = {

		"+",
		"-",
		"*",
		"/"
	};


	public java.awt.Frame                owner;

	/**
	 * buildFormula and resetAll both loop over exactly four rows.
	 */
	public SelectorPanel[]            rows = new SelectorPanel[4];

	public java.awt.Button			createButton;

	public java.awt.Choice           presets;

	public java.awt.TextArea         formulaArea;

	public java.awt.TextField        nameField;

	public java.awt.Button			saveButton;

	public java.awt.Button			deleteButton;

	public java.awt.Button			graphButton;

	public java.awt.Button			resetButton;

	public java.awt.Button			closeButton;

	/**
	 * Holds the current formula on a single line. It is null when none has been created or chosen,
	 * which Graph and Delete check.
	 */
	public String                powername;

	public ChartStyleHandler             context;


	

	public SpreadDialog(
		final java.awt.Frame owner, final ChartStyleHandler context) {
		
		super(owner, false);
		
		this.owner = owner;

		this.context = context;

		setResizable(false);

		buildUi();
	}


	public static final String[] getMarketNames() {
		return SpreadDialog.marketNames;
	}


	public static final String[] getOperators() {
		return SpreadDialog.operators;
	}


	public final void actionPerformed(java.awt.event.ActionEvent event) {
		java.awt.Component source = (java.awt.Component) event.getSource();

		if (source == this.createButton) {
			//
			// First, reset
			//
			this.presets.select(0);

			//
			// Build Formula and show it
			//
			this.powername = buildFormula(false);

			// The formula is built twice: the stored copy on one line, and the displayed copy with
			// a line break after each operator.
			this.formulaArea.setText(buildFormula(true));
			
		} else if (source == this.saveButton) {
		
			String name = this.nameField.getText();

			// Save needs both a name and a formula; otherwise it silently does nothing.
			if (DateUtils.isBlank(name) ||
			DateUtils.isBlank(this.powername)) {

				return;
			}

			UserConfigRequests.saveSpreadFormula(this.context.app, name, this.powername);
			boolean listed = false;
			// Index 0 is the prompt, so the duplicate check starts at 1. Saving an existing name
			// replaces its formula without listing the name twice.
			for (int i = 1; i < this.presets.getItemCount(); i++) {
				if (name.equals(this.presets.getItem(i))) {
					listed = true;
				}
			}
			if (!listed) {
				this.presets.add(name);
			}
			this.presets.select(name);

			//
			// Update this list, so things work OK the first time without a refresh.
			//
			this.context.app.spreadFormulas.put(name, this.powername);
		
		} else if (source == this.deleteButton) {
			
			int index = this.presets.getSelectedIndex();

			// Nothing is deleted while the prompt item is selected.
			if (index > 0) {
				String name = this.presets.getItem(index);

				// Delete also needs a loaded formula, so nothing is deleted after clearFields
				// until a preset is chosen again.
				if (DateUtils.isBlank(name) ||
				DateUtils.isBlank(this.powername)) {

					return;
				}

				UserConfigRequests.deleteSpreadFormula(this.context.app, name);

				//
				// Update this list, so things work OK the first time without a refresh.
				//
				this.presets.remove(name);

				this.context.app.spreadFormulas.remove(name);

				clearFields();
			}
	
		} else if (source == this.graphButton) {

			//
			// Send this formula to the chart source.
			//
			if (this.powername != null) {

				// The request uses the name field's text, which may be empty, together with the
				// chart view's request parameters.
				this.context.quoteSource.requestData(
					"${"+ this.powername +"}", this.nameField.getText(), this.context.chartView.buildRequestParams());

			} else {
			    	
			    	MessageDialog2 msg = new MessageDialog2(this.owner,
			    		"No Formula to Graph",
			    		"Please click Create Formula first, and then you can Graph your spread.");

			    	java.awt.Point locationOnScreen = getLocationOnScreen();
				// Puts the prompt 75 px right of and 50 px below the dialog's top-left corner on
				// screen.
				locationOnScreen.translate(75, 50);
				msg.setLocation(locationOnScreen);
				msg.show();
			}

		} else if (source == this.resetButton) {
			resetAll();

		} else if (source == this.closeButton) {
			hide();
		}
	}


	private final void buildUi() {

		setTitle("Customize Spreads");
		
		this.rows[0] = 
			new SelectorPanel(false);

		this.rows[1] =
			new SelectorPanel(false);

		this.rows[2] =
			new SelectorPanel(false);
		
		this.rows[3] =
			new SelectorPanel(true);

		java.awt.Container selectorColumn = new Panel();

		// Seven grid rows hold six components (spacer, four selectors, Create panel), so the last
		// row stays empty.
		selectorColumn.setLayout(new java.awt.GridLayout(7, 1));
		
		selectorColumn.add(new java.awt.Label(""));

		selectorColumn.add(this.rows[0]);
		
		selectorColumn.add(this.rows[1]);

		selectorColumn.add(this.rows[2]);

		selectorColumn.add(this.rows[3]);

		java.awt.Container formulaButtonPanel = new Panel();

		this.createButton = new java.awt.Button("Create Formula --->");
		this.createButton.addActionListener(this);
		formulaButtonPanel.add(this.createButton);

		selectorColumn.add(formulaButtonPanel);


		java.awt.Container presetPanel = new Panel();
		presetPanel.setLayout(new java.awt.BorderLayout());

		this.presets = new java.awt.Choice();
		// Item 0 is a prompt, never a saved formula, and every handler skips index 0.
		this.presets.add("Pre-Defined Spreads...");
		this.presets.addItemListener(this);
		

		//
		// Formula area, showing the built or the pre-defined formula.
		//
		this.formulaArea = new java.awt.TextArea(5, 10);
		// Read-only, so the shown formula can only come from Create or a preset.
		this.formulaArea.setEditable(false);
		this.formulaArea.setFont(UiConstants.titleFont);
		this.formulaArea.setBackground(java.awt.Color.white);

		java.awt.Container saveRow = new Panel();

		this.nameField = new java.awt.TextField(15);
		
		this.saveButton = new java.awt.Button("Save");
		this.saveButton.addActionListener(this);
		
		this.deleteButton = new java.awt.Button("Delete");
		this.deleteButton.addActionListener(this);

		saveRow.add(new java.awt.Label("Name:"));
		saveRow.add(this.nameField);
		saveRow.add(this.saveButton);
		saveRow.add(this.deleteButton);

		presetPanel.add(this.presets, "North");
		presetPanel.add(this.formulaArea, "Center");	
		presetPanel.add(saveRow, "South");


		java.awt.Container mainPanel = new Panel();
		mainPanel.add(selectorColumn);
		mainPanel.add(presetPanel);

		java.awt.Container bottomPanel = new Panel();
		this.graphButton = new java.awt.Button("Graph");
		this.graphButton.addActionListener(this);

		this.resetButton = new java.awt.Button("Reset");
		this.resetButton.addActionListener(this);

		this.closeButton = new java.awt.Button("Close");
		this.closeButton.addActionListener(this);		

		bottomPanel.add(this.graphButton);
		bottomPanel.add(this.resetButton);
		bottomPanel.add(this.closeButton);
		
		setLayout(new java.awt.BorderLayout());
		add(mainPanel,   "Center");
		add(bottomPanel, "South");

		pack();
	}

	private final void resetAll() {
		clearFields();

		// Resets each row to coefficient 1 and the first unit and scale items. A unit index of 0
		// makes buildFormula skip that row.
		for (int i = 0; i < 4; i++) {
			this.rows[i].periodField.setText("1");
			this.rows[i].unitChoice.select(0);
			this.rows[i].scaleChoice.select(0);
		}
	}

	private final void clearFields() {
		this.presets.select(0);
		this.formulaArea.setText("");
		this.nameField.setText("");

		// With powername null, Graph shows its prompt and Delete does nothing until a formula is
		// built or chosen.
		this.powername = null;
	}


	/**
	 * Adds a "( per * CODE )" term for each row whose unit index maps to a market code, skipping
	 * index 0 and separators. Between terms goes the operator picked in the previous used row, so
	 * the last used row's operator is never applied. A blank or unparsable coefficient falls back
	 * to 1.0. Rows (2, CL, -) and (1, HO, +) give "( 2.0 * CL ) -( 1.0 * HO )".
	 */
	private final String buildFormula(boolean newlineDelim) {

		StringBuffer powerform = new StringBuffer();

    	int lastSpread = 0;
    	int lastDmiGwMi = 0;

    	for (int i = 0; i < 4; i++) {
    		double per = DateUtils.parseDoubleOr(this.rows[i].periodField.getText(), 1.0);
			int spread = this.rows[i].unitChoice.getSelectedIndex();
			int dmiGwMi = this.rows[i].scaleChoice.getSelectedIndex();
	
			if (spread != 0 &&
				marketCodes[spread] != null) {

				// lastSpread stays 0 only until the first term, so no operator precedes it.
				if (lastSpread != 0) {
					powerform.append(" ")
								 .append(operators[lastDmiGwMi]);

					if (newlineDelim) {
						powerform.append("\r\n");
					}
				}

				powerform.append("( ")
							 .append(per).append(" * ").append(marketCodes[spread])
						 .append(" )");
			
				lastSpread = spread;
				lastDmiGwMi = dmiGwMi;
			}
    	}

    	return powerform.toString();
	}


	public final boolean handleEvent(java.awt.Event event) {
		if (event.id == java.awt.Event.WINDOW_DESTROY) {

			// Closing the window only hides the dialog, so its rows and formula remain for the
			// next show.
			hide();
			
			return true;
		}
		
		return false;
	}


	public final void itemStateChanged(java.awt.event.ItemEvent event) {

		java.awt.Component source = (java.awt.Component) event.getSource();

		if (source == this.presets) {
			int index = this.presets.getSelectedIndex();

			if (index > 0) {
				String name = this.presets.getItem(index);

				// Comes from the app's map, which Save and Delete keep in step with the preset
				// list.
				String formula = (String) this.context.app.spreadFormulas.get(name);

				//
				// Display the formula in the text area, one term per line.
				//
				this.nameField.setText(name);
				// powername keeps the unbroken form used by Graph, Save and Delete.
				this.powername = formula;
				// Collapses double spaces, then breaks the line after each operator that follows a
				// closing paren, matching the layout Create shows.
				formula = DateUtils.replaceText(formula, "  ", " ");
				formula = DateUtils.replaceText(formula, ") +", ") +\r\n");
				formula = DateUtils.replaceText(formula, ") /", ") /\r\n");
				formula = DateUtils.replaceText(formula, ") -", ") -\r\n");
				formula = DateUtils.replaceText(formula, ") *", ") *\r\n");
				this.formulaArea.setText(formula);

			}
		} 
	}


	public final synchronized void show() {
		// An already visible dialog returns early and is not moved back.
		if (isVisible()) {
			return;
		}

		for (int i = 0; i < this.rows.length; i++) {
			// Selecting each coefficient lets typing replace it.
			this.rows[i].periodField.selectAll();
		}
		
		// Places the dialog at 50,50 every time it is shown.
		move(50,50);

		super.show();

		// Focus is requested after super.show, once the field is on screen.
		this.rows[0].periodField.requestFocus();
	}
}
