/*
 * A modal dialog that looks up ticker symbols by company name and requests a chart for the chosen
 * one. search() sends the trimmed text to a lookup page and fills the result list with one row per
 * returned line. acceptSelection() takes the symbol from the chosen row, rewrites it for the
 * cityindex scope, hands it to the owner's quote source with the chart view's request parameters
 * and hides the dialog. handleEvent routes button, list and Enter-key events to these two, and the
 * OK path reaches acceptSelection through dismiss().
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class LookupDialog extends OkCancelDialog implements UiConstants {

    public TextField symbolField;
    public Button searchButton;
    public List resultsList;
    public Button showChartButton;
    private ChartStyleHandler owner;

    public LookupDialog(ChartStyleHandler owner, Frame f) {
        super(f, "Look Up Symbol", true);
        this.owner = owner;
        buildLayout();
    }

    private final void buildLayout() {
        super.centerPanel.setLayout(new BorderLayout());
        Panel p = new Panel();
        super.centerPanel.add("North", p);
        p.setLayout(new BorderLayout());
        p.add("North", new Label("Type in the name of the company"));
        this.symbolField = new TextField();
        p.add("Center", this.symbolField);
        searchButton = new Button("Search");
        p.add("East", this.searchButton);
        p = new Panel();
        super.centerPanel.add("Center", p);
        p.setLayout(new BorderLayout());
        p.add("North", new Label("Search Results:"));
        this.resultsList = new List();
        p.add("Center", this.resultsList);

        super.okButton.setLabel("Show Chart");
        super.cancelButton.setLabel("Close");

        this.setResizable(false);
        this.setSize(300, 400);
    }

    private final void acceptSelection() {
        // With no selected row nothing happens and the dialog stays open.
        String item = this.resultsList.getSelectedItem();
        if (item == null) {
            return;
        }
        try {
            // extract symbol from item string
            String symbol = item.substring(item.lastIndexOf("(") + 1);
            symbol = symbol.substring(0, symbol.lastIndexOf(")"));

            // translate e.g. "GB:VOD" to "CI:VOD" for City Index
            if (this.owner.app.scope.equals("cityindex")) {
                if (this.owner.app.getBoolean("liveonly")) {
                    if (symbol.startsWith("GB:")) {
                        symbol = "CI:" + symbol.substring(3);
                    }
                }
            }
            // set symbol
            this.owner.quoteSource.requestChecked(symbol, this.owner.chartView.buildRequestParams());
            // Hiding comes only after the request, so the dialog stays open when the quote request
            // throws.
            this.hide();
        } catch (Exception e) {
        }
    }

    public final boolean handleEvent(Event e) {
        if (e.id == Event.ACTION_EVENT) {
            if (e.target == this.showChartButton) {
                acceptSelection();
                return true;
            }
            if (e.target == this.resultsList) {
                acceptSelection();
                return true;
            }
            if (e.target == this.searchButton) {
                search();
                return true;
            }
        }
        // Enter released in the symbol field runs the search.
        if (e.id == Event.KEY_RELEASE && e.target == this.symbolField
                && e.key == Event.ENTER) {
            search();
            return true;
        }
        return super.handleEvent(e);
    }

    private final void search() {
        if (DateUtils.isBlank(this.symbolField.getText())) {
            return;
        }
        // The wait cursor is reset only at the end, which is reached on success and on failure
        // because every exception is caught within.
        this.setWaitCursor(Frame.WAIT_CURSOR);
        this.resultsList.clear();
        this.resultsList.addItem("Searching...");
        boolean empty = true;
        try {
            String url = GlobalContext.getBaseUrl()
                    + "applets/JavaChart/lookupSymbols.jsp?search="
                    + URLEncoder.encode(this.symbolField.getText().trim());
            String country = this.owner.app.getString("search.country");
            String prefix = this.owner.app.getString("search.prefix");
            if (country != null && prefix != null) {
                url += "&country=" + country + "&prefix=" + URLEncoder.encode(prefix);
            }
            URLConnection urlc = new URL(this.owner.app.codeBase, url).openConnection();
            DataInputStream in =
                    new DataInputStream(new BufferedInputStream(urlc.getInputStream()));
            try {
                String s = "";
                // While empty is set, each arriving line first clears the list, so the placeholder
                // and any leading "*" rows are dropped; the first other row is selected and ends
                // that phase, e.g. lines "*", "A (X)", "B (Y)" leave "A (X)" selected with "B (Y)"
                // after it.
                while ((s = in.readLine()) != null) {
                    if (empty) {
                        this.resultsList.clear();
                    }
                    this.resultsList.addItem(s);
                    if (empty && !s.equals("*")) {
                        this.resultsList.select(0);
                        empty = false;
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.reportError("dlgL " + e.toString());
        }
        // Also reached after a failed connection or when only "*" rows came back, e.g. a lone "*".
        if (empty) {
            this.resultsList.clear();
            this.resultsList.addItem("No matches found");
        }
        this.setWaitCursor(Frame.DEFAULT_CURSOR);
        this.symbolField.selectAll();
    }

    /**
     * OK does not simply close: the dialog hides only when acceptSelection gets as far as
     * requesting a symbol.
     */
    public final void dismiss() {
        acceptSelection();
    }

    public final void onFirstShow() {
        this.symbolField.selectAll();
        this.symbolField.requestFocus();
    }

    /**
     * Changes the cursor for the parent frame to reflect busy or done.
     */
    public final void setWaitCursor(int type) {
        Container parent;
        Object lock = new Object();
        // Walks up the container chain to the nearest enclosing Frame.
        for (parent = this.getParent(); !(parent instanceof Frame); parent = parent.getParent()) ;
        if (parent != null) {
            ((Frame) parent).setCursor(type);
        }
    }

}
