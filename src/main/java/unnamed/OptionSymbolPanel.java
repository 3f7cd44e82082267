/*
 * Panel for composing an option symbol from a root symbol, put or call, an expiration month and a
 * strike price. The constructor fills the choices and lays them out in a one-column grid. onUpdate
 * turns the current selections into a symbol with buildOptionSymbol and asks context to load it
 * with the store's request parameters. The help button opens the options section of the symbol
 * guide.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

public class OptionSymbolPanel extends AppWindow implements ActionListener {

	/**
	 * Indexed by the month choice's selected index, so the order must match DateUtils.monthNames;
	 * calls use A to L and puts use M to X.
	 */
	public static final String callMonthCodes[]= { "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L" };

	public static final String putMonthCodes[]= { "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X" };

	/**
	 * Parallel to strikeCodes: the strike choice index picks the code, so "$7.50" at index 1 maps
	 * to "U".
	 */
	public static final String strikePrices[]= { "$5.00", "$7.50", "$10.00",
			"$12.50", "$15.00", "$17.50", "$20.00", "$22.50", "$25.00",
			"$27.50", "$30.00", "$32.50", "$35.00", "$40.00", "$45.00",
			"$50.00", "$55.00", "$60.00", "$65.00", "$70.00", "$75.00",
			"$80.00", "$85.00", "$90.00", "$95.00", "$100.00" };

	public static final String strikeCodes[]= { "A", "U", "B", "V", "C", "W",
			"D", "X", "E", "Y", "F", "Z", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T" };	

	public TextField symbolField;

	public Choice monthChoice;

	public Choice yearChoice;

	public Choice putCallChoice;

	public Choice strikeChoice;

	public LabeledImageButton helpImage;

	public OptionSymbolPanel(ChartStyleHandler store) {
		super(store);
		this.setLayout(new BorderLayout());
		Label instructionLabel= new Label("Option Root Symbol:");
		this.symbolField= new TextField(3);
		this.monthChoice= new Choice();
		
		this.putCallChoice= new Choice();
		this.putCallChoice.addItem("Put");
		this.putCallChoice.addItem("Call");
		// If the image fails to load, the error is logged and the button is built with a null
		// image.
		Image helpImg= null;
		try {
			helpImg= ChartUtils.getImage("images/symbolhelp.gif");
			ChartUtils.waitForImages(super.store.chartRenderer);
		}catch (Exception e) {
			Logger.reportException("OW.01: ",e);
		}
		this.strikeChoice= new Choice();
		this.helpImage= new SimpleImageButton(helpImg);
		this.helpImage.setActionListener(this);
		loadStrikes();
		Date date= new Date();
		// yearChoice is left null by this constructor, so the year list and the year digit are
		// used only once it is assigned.
		if( this.yearChoice!=null ) {
			for( int i= 1995; i<2004; i++ ) {
				this.yearChoice.addItem(String.valueOf(i));
			}
			this.yearChoice.select(String.valueOf(date.getYear()+1900));
		}
		for( int i= 0; i<DateUtils.monthNames.length; i++ ) {
			this.monthChoice.addItem(DateUtils.monthNames[i]);
		}
		// Date.getMonth is zero-based, which matches the index into monthNames.
		this.monthChoice.select(date.getMonth());
		Panel panel1= new Panel();
		panel1.setLayout(new GridLayout(0,1));
		panel1.add(instructionLabel);
		Panel panel2= new Panel();
		panel2.setLayout(new BorderLayout());
		panel2.add("Center",symbolField);
		panel2.add("East",putCallChoice);
		panel1.add(panel2);
		panel1.add( new Label("Expiration:") );
		Panel panel3= new Panel();
		panel3.setLayout(new BorderLayout());
		panel3.add("Center",monthChoice);
		if( this.yearChoice!=null ) {
			panel3.add("East",yearChoice);
		}
		panel1.add(panel3);					
		panel1.add( new Label("Strike Price:") );
		Panel p= new Panel();
		p.setLayout(new GridLayout(1,1));
		p.add(strikeChoice);
		panel1.add(p);					
		panel1.add(this.helpImage);
		add("North", panel1);
	}

	public final void actionPerformed(ActionEvent event) {
		Component component= (Component) event.getSource();
		if (component == this.helpImage) {
			ChartUtils.showDocument(host.app, "http://www.charting.example/help/symbolguide.jsp#options");
		}
	}

	public final void onUpdate() {
		String symbol= buildOptionSymbol();

		context.requestChecked(symbol, store.buildRequestParams());
	}

	// Builds "." + root + [year digit] + month code + strike code
	public final String buildOptionSymbol() {
		// Example: root " ibm ", Call, the first month and strike "$10.00" give ".IBMAB".
		String rootSymbol= symbolField.getText().trim().toUpperCase();
		boolean isPut= this.putCallChoice.getSelectedItem().startsWith("Put");
		String expMonth;
		if( this.yearChoice!=null ) {
			// substring(3) keeps the last digit of a four-digit year, so 1999 puts "9" after the
			// root, as in ".IBM9AB".
			expMonth= this.yearChoice.getSelectedItem().substring(3) +
				(isPut ? putMonthCodes[ monthChoice.getSelectedIndex() ] : callMonthCodes[ monthChoice.getSelectedIndex() ] );
		} else {
			expMonth= ( isPut ? putMonthCodes[ monthChoice.getSelectedIndex() ] : callMonthCodes[ monthChoice.getSelectedIndex() ] );
		}
		String strikePrice= strikeCodes[strikeChoice.getSelectedIndex()];
		String symbol= new StringBuffer(".").append(rootSymbol).append(expMonth).append(strikePrice).toString();
		return symbol;
	}

	public final void loadStrikes() {
		try {
			// Emptied first so that repeated calls do not duplicate the strike list.
			strikeChoice.removeAll();
			for (int i= 0; i < strikePrices.length; i++)
				strikeChoice.addItem(strikePrices[i]);

		} catch (Exception exception) {
			Logger.reportException("OW.02: ",exception);
		}
	}
}
