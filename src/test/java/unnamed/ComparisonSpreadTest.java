/*
 * Drives the comparison and spread dialogs of a chart opened for a different user in each test. It
 * types symbols, presses buttons and reads private dialog fields by reflection, then checks the
 * listed symbols, loaded series, price axis mode, stored formulas and the graphed spread.
 * Comparison tests reach their dialog through the chart's menu. Spread tests first grant the
 * spread privilege on the shared data server, fill builder rows and create a formula, then save,
 * pick, delete or graph it. Each test closes its browser in a finally block, so a failed assertion
 * does not leave the chart open.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.ChartHarness.field;
import static unnamed.ChartHarness.store;
import static unnamed.StudiesTest.*;

import java.awt.*;
import java.awt.event.*;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import browser.Browser;

/** Jobs G 66-71: comparisons with other symbols and spread formulas. */
public class ComparisonSpreadTest {

    /**
     * The dialog is opened from the chart's menu and polled until visible, so callers can type
     * into it at once; after 5 seconds the wait throws an AssertionError.
     */
    static CompareDialog comparisons(ChartStyleHandler h) throws Exception {
        menu(h, "Comparison Chart");
        CompareDialog d = h.getCompareListDialog();
        ChartHarness.waitFor(d::isVisible, 5000);
        return d;
    }

    /** Types into the symbol field and presses Enter there. */
    static void enter(CompareDialog d, String text) throws Exception {
        type(d.symbolField, text);
        // The Enter key press is dispatched straight to the symbol field on the event dispatch
        // thread, as the field would get it from the keyboard.
        EventQueue.invokeAndWait(() -> d.symbolField.dispatchEvent(
            new KeyEvent(d.symbolField, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n')));
    }

    static String[] compared(CompareDialog d) throws Exception {
        // Returns the compared symbols in list order, read from the dialog's private list.
        return ((java.awt.List) field(d, "itemsList")).getItems();
    }

    // ---- compare with symbols / indices ----

    @Test
    public void comparedSymbolsAreLoadedAndThePriceAxisTurnsToPercent() throws Exception {
        Browser b = open("cs66", false);
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            CompareDialog d = comparisons(h);
            // The expected list shows that input is split on commas and spaces, upper-cased, and
            // that a repeated symbol is listed once: "msft, intc msft" gives MSFT then INTC.
            enter(d, "msft, intc msft");
            assertEquals(List.of("MSFT", "INTC"), Arrays.asList(compared(d)));
            assertTrue(series(h, "MSFT").getCount() > 200);
            assertTrue(series(h, "INTC").getCount() > 200);
            // Comparing other symbols turns the price axis to a percent scale, which is polled for
            // up to 5 seconds rather than read at once.
            ChartHarness.waitFor(() -> h.chartModel.priceAxis.percentScale, 5000);

            // an index from the list
            java.awt.List indexes = (java.awt.List) field(d, "indexList");
            // The index is located by its display name, so its position in the list does not
            // matter.
            int spx = Arrays.asList(indexes.getItems()).indexOf("S&P 500");
            assertTrue(spx >= 0);
            choose(indexes, spx);
            press((Component) field(d, "addIndexButton"));
            // Two symbols were entered before, so the added index is the third entry, and it is
            // listed by its symbol $SPX, not by its name.
            assertEquals("$SPX", compared(d)[2]);
            assertTrue(series(h, "$SPX").getCount() > 200);
        } finally {
            b.close();
        }
    }

    @Test
    public void unknownComparisonSymbolIsListedButBringsNoSeries() throws Exception {
        Browser b = open("cs66b", false);
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            CompareDialog d = comparisons(h);
            // An unknown symbol is still accepted into the list.
            enter(d, "nosuch");
            assertEquals(List.of("NOSUCH"), Arrays.asList(compared(d)));
            // No state change marks a load that yields nothing, so a fixed pause lets it settle
            // before the cache is read.
            Thread.sleep(1500);
            // Cache keys for this symbol start with symbol=NOSUCH&, and any series cached under
            // them must be empty; if none is cached, the loop checks nothing.
            for (Object k : h.quoteSource.quoteCache.keySet())
                if (k.toString().startsWith("symbol=NOSUCH&"))
                    assertEquals(0, ((PriceSeries) h.quoteSource.quoteCache.get(k)).getCount());
            // The main chart stays on IBM with its full series despite the failed comparison.
            assertEquals("IBM", b.call("getLoadedSymbol", List.of()));
            assertTrue(h.chartModel.currentQuote.getCount() > 200);
        } finally {
            b.close();
        }
    }

    // ---- delete one / all comparisons ----

    @Test
    public void deleteRemovesTheSelectedComparisonAndDeleteAllTheRest() throws Exception {
        Browser b = open("cs67", false);
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            CompareDialog d = comparisons(h);
            enter(d, "msft intc ge");
            // Of MSFT, INTC and GE, index 1 is INTC, so Delete must leave MSFT and GE.
            choose((java.awt.List) field(d, "itemsList"), 1);
            press(d.deleteButton);
            assertEquals(List.of("MSFT", "GE"), Arrays.asList(compared(d)));
            // Each comparison is also held as a study in the model's study list, so two remain,
            // and the second compares GE as its first value.
            assertEquals(2, h.chartModel.studyList.size());
            assertEquals("GE", ((Criterion) h.chartModel.studyList.get(1)).values[0]);
            press(d.deleteAllButton);
            assertEquals(0, compared(d).length);
            assertEquals(0, h.chartModel.studyList.size());
            // With no comparison left, the axis returns from percent to price scale; this is
            // polled for.
            ChartHarness.waitFor(() -> !h.chartModel.priceAxis.percentScale, 5000);
        } finally {
            b.close();
        }
    }

    // ---- percentage vs price comparison ----

    @Test
    public void priceComparisonKeepsThePriceScale() throws Exception {
        Browser b = open("cs68", false);
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            CompareDialog d = comparisons(h);
            enter(d, "msft");
            ChartHarness.waitFor(() -> h.chartModel.priceAxis.percentScale, 5000);
            // Ticking Price sets the adjusted-scale flag at once, while the axis leaves percent
            // mode later, hence the wait after the direct check.
            tick(d.priceBox, true);
            assertTrue(h.chartModel.adjustedScale);
            ChartHarness.waitFor(() -> !h.chartModel.priceAxis.percentScale, 5000);
            // Ticking Percentage clears the flag and brings the percent axis back.
            tick(d.percentageBox, true);
            assertFalse(h.chartModel.adjustedScale);
            ChartHarness.waitFor(() -> h.chartModel.priceAxis.percentScale, 5000);
        } finally {
            b.close();
        }
    }

    // ---- build a spread formula (privileged) ----

    /** Opens the chart for a user granted spread formulas. */
    private static Browser openSpreads(String user) throws Exception {
        // The grant is made on the shared data server before the chart opens; without it the
        // Spreads/Ratios menu item does not exist, as the privilege test shows.
        ChartHarness.server().grant(user, "javacharts.spreadFormulas", "true");
        return open(user, false);
    }

    static SpreadDialog spreads(ChartStyleHandler h) throws Exception {
        // This menu item exists only for users granted spread formulas, so callers must open the
        // chart through openSpreads first.
        menu(h, "Spreads/Ratios");
        SpreadDialog d = h.getStudySetsDialog();
        ChartHarness.waitFor(d::isVisible, 5000);
        return d;
    }

    /** Fills a row of the spread builder: multiplier, market, and the operator to the next row. */
    static void row(SpreadDialog d, int i, String multiplier, String market, String operator) throws Exception {
        // Builder rows are a private array; the multiplier goes into each row's periodField, the
        // market into unitChoice and the operator into scaleChoice.
        Object r = ((Object[]) field(d, "rows"))[i];
        type((TextField) field(r, "periodField"), multiplier);
        choose((Choice) field(r, "unitChoice"), market);
        // A null operator leaves the row's operator choice as it is, which the tests use for the
        // last row of a formula.
        if (operator != null) choose((Choice) field(r, "scaleChoice"), operator);
    }

    @Test
    public void spreadsAreOfferedOnlyWithThePrivilegeAndBuildAFormula() throws Exception {
        Browser b = open("cs69a", false);
        try {
            // Without the grant the menu map holds no Spreads/Ratios entry at all, not just a
            // disabled one.
            assertNull(((java.util.Hashtable) field(ChartHarness.handler(b).chartView, "menuItems")).get("Spreads/Ratios"));
        } finally {
            b.close();
        }
        b = openSpreads("cs69");
        try {
            SpreadDialog d = spreads(ChartHarness.handler(b));
            // Trace: row 0 gives ( 2.0 * ES ) followed by -, row 1 is a separator and is skipped,
            // and row 2's multiplier x becomes 1.0 with GC, giving "( 2.0 * ES ) -( 1.0 * GC )".
            row(d, 0, "2", "E-Mini S&P", "-");
            row(d, 1, "1", "-------------------------", null); // a separator row is skipped
            row(d, 2, "x", "Gold", null); // a multiplier that is no number counts as 1
            press((Component) field(d, "createButton"));
            assertEquals("( 2.0 * ES ) -( 1.0 * GC )", d.powername);
            // The formula area shows the same formula broken after the operator with CR LF.
            assertEquals("( 2.0 * ES ) -\r\n( 1.0 * GC )", ((TextArea) field(d, "formulaArea")).getText());
        } finally {
            b.close();
        }
    }

    // ---- save, pick and delete a named spread ----

    @Test
    public void namedSpreadIsSavedPickedAndDeleted() throws Exception {
        Browser b = openSpreads("cs70");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            SpreadDialog d = spreads(h);
            row(d, 0, "1", "E-Mini S&P", "/");
            row(d, 1, "1", "Gold", null);
            press((Component) field(d, "createButton"));
            type(d.nameField, "SP/Gold");
            press((Component) field(d, "saveButton"));
            // Saving writes the formula to the server's per-user store under the key
            // user.spread.formula.name.
            assertEquals("( 1.0 * ES ) /( 1.0 * GC )", store().getProperty("cs70.spread.formula.SP/Gold"));

            press((Component) field(d, "createButton")); // the builder again: a fresh, unnamed formula
            // Picking the preset restores both its name and its formula.
            choose(d.presets, "SP/Gold");
            assertEquals("SP/Gold", d.nameField.getText());
            assertEquals("( 1.0 * ES ) /( 1.0 * GC )", d.powername);

            press((Component) field(d, "deleteButton"));
            assertNull(store().getProperty("cs70.spread.formula.SP/Gold"));
            // One entry stays in the presets list once the saved spread is gone.
            assertEquals(1, d.presets.getItemCount());
            // The delete also drops the spread from the application's in-memory formula map, not
            // only from the store.
            assertFalse(h.app.spreadFormulas.containsKey("SP/Gold"));
        } finally {
            b.close();
        }
    }

    // ---- graph the spread ----

    @Test
    public void graphChartsTheSpreadFromTheServer() throws Exception {
        Browser b = openSpreads("cs71");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            SpreadDialog d = spreads(h);
            row(d, 0, "1", "E-Mini S&P", "-");
            row(d, 1, "2", "Gold", null);
            press((Component) field(d, "createButton"));
            press((Component) field(d, "graphButton"));
            // A graphed spread is loaded as a symbol made of the formula wrapped in ${ and }.
            String symbol = "${( 1.0 * ES ) -( 2.0 * GC )}";
            ChartHarness.waitFor(() -> symbol.equals(b.call("getLoadedSymbol", List.of())), 10000);
            PriceSeries spread = h.chartModel.currentQuote;
            assertTrue(spread.getCount() > 200);
            // With weights 1 and 2, the spread's last close must equal the last ES close minus
            // twice the last GC close, within 0.02.
            assertEquals(lastClose("ES") - 2 * lastClose("GC"), spread.closes[spread.getLastIndex()], 0.02);
        } finally {
            b.close();
        }
    }

    /** The last daily close of a market in the stand-in's data (its continuous contract). */
    static double lastClose(String market) throws Exception {
        // The close is the fifth comma-separated column of the file's last line; an empty file
        // makes lines.get throw.
        List<String> lines = java.nio.file.Files.readAllLines(java.nio.file.Path.of("stubs/data/daily/" + market + ".csv"));
        return Double.parseDouble(lines.get(lines.size() - 1).split(",")[4]);
    }

    @Test
    public void graphWithoutAFormulaSaysSoAndAnUnknownMarketGivesAnError() throws Exception {
        Browser b = openSpreads("cs71b");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            SpreadDialog d = spreads(h);
            // The press runs on its own thread so the test thread stays free to find and close the
            // message it brings up; any exception there is dropped.
            new Thread(() -> { try { press((Component) field(d, "graphButton")); } catch (Exception e) { } }).start();
            Dialog[] msg = new Dialog[1];
            ChartHarness.waitFor(() -> {
                // The scan keeps the last showing MessageDialog2 it meets, and the wait ends as
                // soon as one is found.
                for (Window w : Window.getWindows()) if (w instanceof MessageDialog2 && w.isShowing()) msg[0] = (Dialog) w;
                return msg[0] != null;
            }, 5000);
            assertEquals("No Formula to Graph", msg[0].getTitle());
            // A WINDOW_CLOSING event dismisses the message as its close box would.
            EventQueue.invokeAndWait(() -> msg[0].dispatchEvent(new WindowEvent(msg[0], WindowEvent.WINDOW_CLOSING)));
            ChartHarness.waitFor(() -> !msg[0].isShowing(), 5000);
            // Graphing with no formula leaves IBM loaded.
            assertEquals("IBM", b.call("getLoadedSymbol", List.of()));

            row(d, 0, "1", "Aust. Dollar", null); // no data for this market
            press((Component) field(d, "createButton"));
            press((Component) field(d, "graphButton"));
            // The failure shows up as the chart's error message, polled for up to 10 seconds, and
            // it must name the spread symbol ${( 1.0 * AD )}.
            ChartHarness.waitFor(() -> ChartPanel.getErrorMessage(h.chartModel) != null, 10000);
            String shown = ChartPanel.getErrorMessage(h.chartModel);
            assertTrue(shown, shown.contains("historical data for ${( 1.0 * AD )}"));
        } finally {
            b.close();
        }
    }
}
