/*
 * Collects a note about the chart's symbol in a non-modal AWT dialog. It gathers an optional
 * screen name, the symbol, free text, optional stop and target prices, a rating and three option
 * flags. Every key, item and focus event leads to updateButtons, which reruns validateInput;
 * validateInput both checks the fields and copies the parsed values into symbol, note, stopPrice,
 * targetPrice and rating, so submit sends whatever the last validation stored. submit packs those
 * values, plus optional chart images, into a Hashtable for PluginLoader.execute, then reads an
 * "ERROR" entry back to decide whether to report a problem or close. A tab typed in the note area
 * moves focus instead of staying in the text, and the Microsoft VM is handled by a separate key
 * path.
 */
package unnamed;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class AddNoteDialog extends Dialog implements UiConstants, KeyListener, WindowListener, ActionListener, FocusListener, ItemListener
{
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

	private ChartStyleHandler chart;

	private CheckboxGroup ratingGroup;

	private Label ratingLabel;
	private TextField screenNameField;
	private TextField symbolField;
	private TextField stopField;
	private TextField targetField;
	private TextArea noteArea;

	private Checkbox noOpinionBox;
	private Checkbox strongSellBox;
	private Checkbox sellBox;
	private Checkbox buyBox;
	private Checkbox strongBuyBox;
	private Checkbox holdBox;
	private Checkbox publishBox;
	private Checkbox saveChartBox;
	private Checkbox journalBox;

	private Panel pricePanel;

	private Button okButton;
	private Button cancelButton;

	/**
	 * Starts as the chart's symbol but is overwritten from the symbol field on every validation;
	 * it is compared with chart.getSymbol() to decide whether the chart may be saved.
	 */
	private String symbol;
	private String note;

	/**
	 * A value of 0.0 means the field was left blank; submit only sends positive prices.
	 */
	private double stopPrice;
	private double targetPrice;
	/**
	 * 0 means No Opinion, otherwise 1 (Strong Sell) through 5 (Strong Buy), as set in
	 * validateInput.
	 */
	private int rating;

	/**
	 * Selects which key handler redirects a tab in the note area: keyTyped on the Microsoft VM,
	 * keyPressed elsewhere.
	 */
	private boolean isMicrosoftVm;
	/**
	 * Set while a tab pressed in any component other than the note area is down, and cleared on
	 * release; keyTyped ignores note-area tabs while it is set, so the tab that moved focus into
	 * the note area is not handled a second time.
	 */
	private boolean tabHeld = false;

	//=================================================================
	public AddNoteDialog(Frame parent, ChartStyleHandler chart, boolean saveChart)
	{
		super(parent, "Add Note on " + dateFormat.format(new Date()), false);

		try
		{
			// System.getProperty can throw a SecurityException in a restricted environment; the
			// empty catch then leaves the flag false.
			isMicrosoftVm = System.getProperty("java.vendor").indexOf("Microsoft") >= 0;
		}
		catch (Exception e)
		{
		}

		addWindowListener(this);

		Label label;
		Container panel;

		// Width in pixels given to every divider line.
		int width = 330;

		setLayout(new GridBagLayout());

		this.chart = chart;
		symbol = chart.getSymbol();

		// Each row is a fixed spacer in this left column followed by content that ends the row
		// through rightC's REMAINDER width.
		GridBagConstraints leftC = new GridBagConstraints();
		leftC.anchor = GridBagConstraints.WEST;
		leftC.gridwidth = 1;
		leftC.gridheight = 1;
		leftC.weightx = 1.0;
		leftC.weighty = 1.0;

		GridBagConstraints rightC = new GridBagConstraints();
		rightC.anchor = GridBagConstraints.WEST;
		rightC.gridwidth = GridBagConstraints.REMAINDER;
		rightC.gridheight = 1;
		rightC.weightx = 1.0;
		rightC.weighty = 1.0;

		// The prompt is shown only when the app has no non-empty screen name; otherwise
		// screenNameField stays null, and validateInput and submit both check for that.
		boolean collectScreenName = !(chart.app.screenName != null && !chart.app.screenName.equals(""));
		if (collectScreenName)
		{
			add(createSpacer(), leftC);

			panel = new Panel();
			panel.setLayout(new FlowLayout());

			label = new Label("Please create a screen name:");
			screenNameField = new TextField(10);
			screenNameField.addKeyListener(this);

			panel.add(label);
			panel.add(screenNameField);

			add(panel, rightC);
		}

		label = new Label("Symbol:");
		symbolField = new TextField(12);
		symbolField.addKeyListener(this);
		symbolField.setText(symbol);
		symbolField.setBackground(Color.white);

		panel = new Panel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 3));

		panel.add(label);
		panel.add(symbolField);

		add(createSpacer(), leftC);
		add(panel, rightC);

		DividerCanvas divider = new DividerCanvas(width, 12);

		add(divider, rightC);

		Component spacer = new FixedSizePanel(15, 15);

		noteArea = new TextArea("", 4, 38, TextArea.SCROLLBARS_VERTICAL_ONLY);
		noteArea.addKeyListener(this);

		add(createSpacer(), leftC);
		add(new Label("Note:"), rightC);
		add(spacer, leftC);
		add(noteArea, rightC);

		divider = new DividerCanvas(width, 12);

		add(divider, rightC);

		pricePanel = new Panel();
		pricePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 8, 3));

		Label stopLabel = new Label("Stop Price:");
		Label targetLabel = new Label("Target Price:");

		stopField = new TextField(4);
		stopField.addKeyListener(this);

		targetField = new TextField(4);
		targetField.addKeyListener(this);

		pricePanel.add(stopLabel);
		pricePanel.add(stopField);
		pricePanel.add(targetLabel);
		pricePanel.add(targetField);

		add(createSpacer(), leftC);
		add(pricePanel, rightC);

		divider = new DividerCanvas(width, 12);

		add(divider, rightC);

		ratingLabel = new Label("Current rating:");

		add(createSpacer(), leftC);
		add(ratingLabel, rightC);

		ratingGroup = new CheckboxGroup();

		panel = new Panel();
		panel.setLayout(new GridLayout(2, 3, 7, 3));

		strongBuyBox = new Checkbox("Strong Buy", ratingGroup, false);
		strongBuyBox.addItemListener(this);
		panel.add(strongBuyBox);
		buyBox = new Checkbox("Buy", ratingGroup, false);
		buyBox.addItemListener(this);
		panel.add(buyBox);
		holdBox = new Checkbox("Hold", ratingGroup, false);
		holdBox.addItemListener(this);
		panel.add(holdBox);

		sellBox = new Checkbox("Sell", ratingGroup, false);
		sellBox.addItemListener(this);
		panel.add(sellBox);
		strongSellBox = new Checkbox("Strong Sell", ratingGroup, false);
		strongSellBox.addItemListener(this);
		panel.add(strongSellBox);
		// No Opinion starts selected, so the rating starts at 0 and publishing is blocked until a
		// real rating is chosen.
		noOpinionBox = new Checkbox("No Opinion", ratingGroup, true);
		noOpinionBox.addItemListener(this);
		panel.add(noOpinionBox);

		add(createSpacer(), leftC);
		add(panel, rightC);

		divider = new DividerCanvas(width, 12);

		add(divider, rightC);

		publishBox = new Checkbox("Publish this note", null, false);
		publishBox.addItemListener(this);
		publishBox.addKeyListener(this);

		add(createSpacer(), leftC);
		add(publishBox, rightC);

		// The initial tick comes from the caller, but updateButtons clears and disables it
		// whenever the symbol field no longer matches the loaded chart.
		saveChartBox = new Checkbox("Save chart with note", null, saveChart);
		saveChartBox.addItemListener(this);
		saveChartBox.addKeyListener(this);

		add(createSpacer(), leftC);
		add(saveChartBox, rightC);

		journalBox = new Checkbox("Launch Trading Journal", null, false);
		journalBox.addItemListener(this);
		journalBox.addKeyListener(this);

		add(createSpacer(), leftC);
		add(journalBox, rightC);

		divider = new DividerCanvas(width, 12);

		add(divider, rightC);

		okButton = new Button("Submit");
		okButton.setName("okButton");
		okButton.setActionCommand("okButton");
		okButton.addActionListener(this);
		okButton.addKeyListener(this);

		cancelButton = new Button("Cancel");
		cancelButton.setName("cancelButton");
		cancelButton.setActionCommand("cancelButton");
		cancelButton.addActionListener(this);
		cancelButton.addKeyListener(this);

		panel = new Panel();
		panel.setLayout(new FlowLayout(FlowLayout.CENTER, 70, 3));
		panel.add(okButton);
		panel.add(cancelButton);

		add(panel, rightC);

		pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = getSize();
		// Centers the packed dialog; for example, a 1024x768 screen and a 400x500 dialog give a
		// location of 312,134.
		setLocation(screenSize.width / 2 - size.width / 2, screenSize.height / 2 - size.height / 2);

		// Sets the Submit button's state before the dialog appears; it stays disabled while a
		// required screen name is empty.
		updateButtons();

		setVisible(true);

		// Focus is requested after setVisible because a component cannot take focus before its
		// window is showing.
		if (collectScreenName)
		{
			screenNameField.requestFocus();
		}
		else
		{
			noteArea.requestFocus();
		}
	}

	//=================================================================
	public final void actionPerformed(ActionEvent event)
	{
		if (event.getSource() == okButton)
		{
			submit();
		}
		else if (event.getSource() == cancelButton)
		{
			hide();
			dispose();
		}
	}

	//=================================================================
	public final void submit()
	{
		// The symbol field may have been edited to something other than the loaded chart, so the
		// images would show the wrong chart; the box is unticked and disabled, and the dialog
		// stays open without submitting.
		if (saveChartBox.isEnabled() && !symbol.equalsIgnoreCase(chart.getSymbol()))
		{
			saveChartBox.setEnabled(false);
			saveChartBox.setState(false);

			// Uses the chart's detached frame when there is one, otherwise the frame that contains
			// the chart view.
			Frame parent = chart.chartView.detachedFrame == null ? ChartUtils.findFrame(chart.chartView) : chart.chartView.detachedFrame;

			MessageDialog dialog = new MessageDialog(parent, "JavaCharts", "You can save chart for " + symbol + " only if it is currently loaded.\nPlease reload the chart and try again.");

			dialog.show();

			return;
		}

		Hashtable params = new Hashtable();

		if (screenNameField != null)
		{
			params.put("screen", screenNameField.getText().trim());
		}

		if (saveChartBox.getState() && saveChartBox.isEnabled())
		{
			// Both images are rendered while holding the chart's lock, so other code that
			// synchronizes on it cannot run in between.
			synchronized (chart.lock)
			{
				params.put("imageFull", chart.chartModel.createPrintImage(false));

				// The small image is added only when one is produced; the full-size image is put
				// without a check.
				Image theSmallImage = chart.chartModel.createPrintImage(true);

				if (theSmallImage != null)
				{
					params.put("imageSmall", theSmallImage);
				}
			}
		}

		params.put("applet", chart.app.applet);
		params.put("authkey", GlobalContext.authKey);
		params.put("symbol", symbol);
		params.put("note", note);

		// Stop and target are left out when they are 0.0, meaning blank.
		if (stopPrice > 0.0)
		{
			params.put("stop", new Double(stopPrice));
		}

		if (targetPrice > 0.0)
		{
			params.put("target", new Double(targetPrice));
		}

		params.put("rating", new Integer(rating));
		params.put("publish", new Boolean(publishBox.getState()));

		if (journalBox.getState())
		{
			params.put("journal", chart.app.tradingJournal);
		}

		// The plugin is loaded by class name and reports a failure by putting an "ERROR" string
		// into this same table.
		PluginLoader.execute("prophet.plugin.AddNotePlugin", params);

		String errorMessage = (String) params.get("ERROR");

		if (errorMessage != null)
		{
			// On an error the dialog stays open so the user can correct the input and submit
			// again.
			Frame parent = chart.chartView.detachedFrame == null ? ChartUtils.findFrame(chart.chartView) : chart.chartView.detachedFrame;

			MessageDialog dialog = new MessageDialog(parent, "JavaCharts", errorMessage);

			dialog.show();
		}
		else
		{
			// The screen name is stored on the app only after a successful submit, so later
			// dialogs skip the prompt.
			if (screenNameField != null)
			{
				screenNameField.setEnabled(false);
				chart.app.screenName = screenNameField.getText().trim();
			}

			hide();
			dispose();
		}
	}

	//=================================================================
	public final void focusGained(FocusEvent e)
	{
		// A tab character can end up in the note area before focus moves, so it is removed
		// whenever focus changes.
		removeTrailingTab();
	}

	//=================================================================
	public final void focusLost(FocusEvent e)
	{
		removeTrailingTab();
	}

	//=================================================================
	public final void itemStateChanged(ItemEvent event)
	{
		updateButtons();
	}

	//=================================================================
	public final void keyPressed(KeyEvent event)
	{
		// getKeyChar is compared with VK_TAB, which equals the tab character; other VMs handle a
		// note-area tab here, while a tab in any other component only marks tabHeld.
		if (event.getKeyChar() == KeyEvent.VK_TAB)
		{
			if (event.getSource() == noteArea && !isMicrosoftVm)
			{
				handleTab(event);
			}
			else if (event.getSource() != noteArea)
			{
				tabHeld = true;
			}
		}

		updateButtons();
	}

	//=================================================================
	public final void keyReleased(KeyEvent event)
	{
		if (event.getKeyChar() == KeyEvent.VK_TAB)
		{
			tabHeld = false;
		}

		updateButtons();
	}

	//=================================================================
	public final void keyTyped(KeyEvent event)
	{
		// The Microsoft VM path consumes the typed tab so it is not inserted, but skips a tab
		// still held from another component.
		if (event.getKeyChar() == KeyEvent.VK_TAB && event.getSource() == noteArea && isMicrosoftVm && !tabHeld)
		{
			event.consume();
			handleTab(event);
		}

		// Escape closes the dialog without submitting.
		if (event.getKeyChar() == KeyEvent.VK_ESCAPE)
		{
			hide();
			dispose();
		}

		// Enter submits from any component except the note area, where it starts a new line, and
		// only if the input validates.
		if (event.getKeyChar() == KeyEvent.VK_ENTER && event.getSource() != noteArea && validateInput())
		{
			submit();
		}

		updateButtons();
	}

	//=================================================================
	public final void windowActivated(WindowEvent e)
	{
	}

	//=================================================================
	public final void windowClosed(WindowEvent e)
	{
	}

	//=================================================================
	public final void windowClosing(WindowEvent e)
	{
		hide();
		dispose();
	}

	//=================================================================
	public final void windowDeactivated(WindowEvent e)
	{
	}

	//=================================================================
	public final void windowDeiconified(WindowEvent e)
	{
	}

	//=================================================================
	public final void windowIconified(WindowEvent e)
	{
	}

	//=================================================================
	public final void windowOpened(WindowEvent e)
	{
	}

	//=================================================================
	private final Component createSpacer()
	{
		return new FixedSizePanel(10, 10);
	}

	//=================================================================
	private final void handleTab(KeyEvent event)
	{
		// Called from the key handlers when a tab is typed in the note area.
		System.out.println("onTabPressed()");

		// Drops a tab that may already have been inserted before the focus moves.
		removeTrailingTab();

		// A plain tab moves forward to the stop field; Shift+Tab moves back to the symbol field.
		if (!event.isShiftDown())
		{
			stopField.requestFocus();
		}
		else
		{
			symbolField.requestFocus();
		}
	}

	//=================================================================
	private final void removeTrailingTab()
	{
		if (noteArea.getText().endsWith("\t"))
		{
			// Removes only the last character, so earlier tabs in the text are kept.
			noteArea.replaceRange("", noteArea.getText().length() - 1, noteArea.getText().length());
		}
	}

	//=================================================================
	private final void updateButtons()
	{
		// validateInput also refreshes symbol from the field, so the comparison on the next line
		// uses the text currently typed.
		okButton.setEnabled(validateInput());

		saveChartBox.setEnabled(symbol.equalsIgnoreCase(chart.getSymbol()));

		if (!saveChartBox.isEnabled())
		{
			saveChartBox.setState(false);
		}
	}

	//=================================================================
	private final boolean validateInput()
	{
		// validate screen name
		if (screenNameField != null && screenNameField.getText().trim().equals(""))
		{
			return false;
		}

		// validate symbol
		symbol = symbolField.getText().trim();

		if (symbol.equals(""))
		{
			return false;
		}

		note = noteArea.getText();

		// Both prices are reset so a value from an earlier keystroke doesn't survive when a field
		// has been cleared.
		stopPrice = 0.0;
		targetPrice = 0.0;

		// validate stop
		String temp = stopField.getText().trim();

		if (!temp.equals(""))
		{
			try
			{
				// An unparsable entry leaves the price at 0.0, so the check below rejects it;
				// "abc", "0" and "-2" all make the input invalid.
				stopPrice = Double.valueOf(temp).doubleValue();
			}
			catch (NumberFormatException e)
			{
			}

			if (stopPrice <= 0.0)
			{
				return false;
			}
		}

		// validate target
		temp = targetField.getText().trim();

		if (!temp.equals(""))
		{
			try
			{
				targetPrice = Double.valueOf(temp).doubleValue();
			}
			catch (NumberFormatException e)
			{
			}

			if (targetPrice <= 0.0)
			{
				return false;
			}
		}

		// collect rating
		rating = 0;

		if (strongSellBox.getState())
		{
			rating = 1;
		}
		else if (sellBox.getState())
		{
			rating = 2;
		}
		else if (buyBox.getState())
		{
			rating = 4;
		}
		else if (holdBox.getState())
		{
			rating = 3;
		}
		else if (strongBuyBox.getState())
		{
			rating = 5;
		}

		// validate publish/rating
		if (publishBox.getState() && noOpinionBox.getState())
		{
			return false;
		}

		return true;
	}
}
