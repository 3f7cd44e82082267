/*
 * Tests symbol loading in a chart hosted in a browser page: typed symbols, script calls, the
 * look-up dialog, the futures and options wizards, and the ## commands typed into the symbol
 * field. The static helpers at the top are also used by SymbolAppModeTest. They post AWT events
 * onto the event queue, so handlers run on the event thread as they would for a user. They then
 * poll model state with timeouts, because quotes load asynchronously. Each test opens its own page
 * with a distinct USERNAME and closes the browser in a finally block.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.ChartHarness.field;
import static unnamed.ChartHarness.loadedSymbol;
import static unnamed.ChartHarness.post;
import static unnamed.ChartHarness.postClick;
import static unnamed.ChartHarness.postPress;
import static unnamed.ChartHarness.showingDialog;

import java.awt.*;
import java.awt.event.*;
import java.util.List;

import org.junit.Test;

import browser.Browser;

/** Loading symbols, the symbol field, look-up, wizards and ## commands. */
public class SymbolLoadTest {

    /**
     * Types text into the toolbar's symbol field and presses Enter, once the field has settled
     * after the last load (a user types after the chart has shown).
     */
    static void typeSymbol(ChartStyleHandler h, String text) throws Exception {
        TextField f = (TextField) field(h.chartView, "symbolField");
        ChartHarness.waitFor(() -> !h.chartView.needsRefresh, 10000);
        // The text is set on the event thread and waited for, so it is in the field before the
        // action event that carries the same text as its command.
        EventQueue.invokeAndWait(() -> f.setText(text));
        post(new ActionEvent(f, ActionEvent.ACTION_PERFORMED, text));
    }

    /** Picks a toolbar menu item (its action event, on the event queue). */
    static void menu(ChartStyleHandler h, String label) throws Exception {
        // menuItems is keyed by label. The assertion fails with the label as its message instead
        // of posting an event from a null source.
        MenuItem m = (MenuItem) ((java.util.Hashtable) field(h.chartView, "menuItems")).get(label);
        assertNotNull(label, m);
        post(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, label));
    }

    /** Picks an item of a choice: the selection, then its item event. */
    static void choose(Choice c, String item) throws Exception {
        // Selecting through the API raises no item event in AWT, so the event a user's pick would
        // raise is posted separately.
        EventQueue.invokeAndWait(() -> c.select(item));
        post(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
    }

    /**
     * Joins the items with commas and no spaces, for example "Markets...,Gold"; an empty choice
     * gives "".
     */
    static String items(Choice c) {
        StringBuilder b = new StringBuilder();
        synchronized (c) { // as Choice fills and empties itself: the list is read whole
            for (int i = 0; i < c.getItemCount(); i++) b.append(i == 0 ? "" : ",").append(c.getItem(i));
        }
        return b.toString();
    }

    /**
     * Loaded means the current quote has exactly this symbol and no request is pending, so a
     * reload in flight for the same symbol is not taken as finished. Callers pass the upper-case
     * form even after typing lower case, as the tests show the loaded symbol comes back upper
     * case.
     */
    static void waitLoaded(ChartStyleHandler h, String sym) throws Exception {
        ChartHarness.waitFor(() -> h.chartModel.currentQuote != null && sym.equals(h.chartModel.currentQuote.symbol)
                && !h.quoteSource.pending, 20000);
    }

    /** The page's chart handler, once the chart has loaded this symbol. */
    static ChartStyleHandler handlerOnceLoaded(Browser b, String sym) throws Exception {
        ChartStyleHandler h = ChartHarness.handler(b);
        waitLoaded(h, sym);
        return h;
    }

    // ---- load a symbol from the toolbar ----

    @Test
    public void symbolTypedInTheToolbarIsCharted() throws Exception {
        Browser b = ChartHarness.open("USERNAME=sl10", "symbol=IBM");
        try {
            ChartStyleHandler h = handlerOnceLoaded(b, "IBM");
            typeSymbol(h, "msft");
            waitLoaded(h, "MSFT");
            PriceSeries q = h.chartModel.currentQuote;
            assertEquals("Microsoft Corp", q.name);
            // More than 200 bars shows a full history arrived, not a stub.
            assertTrue(q.getCount() > 200);
            // the title's last price and change come with the data
            assertEquals(q.getLastBar().close, Double.parseDouble(q.label), 0.001);
            assertTrue(q.description.endsWith("%"));
            // "A,B" charts A only
            typeSymbol(h, "GE,IBM");
            waitLoaded(h, "GE");
            assertEquals("General Electric Co", h.chartModel.currentQuote.name);
        } finally {
            b.close();
        }
    }

    @Test
    public void unknownSymbolShowsTheNoDataMessageAndKeepsTheLoadedChart() throws Exception {
        Browser b = ChartHarness.open("USERNAME=sl10e", "symbol=IBM");
        try {
            ChartStyleHandler h = handlerOnceLoaded(b, "IBM");
            typeSymbol(h, "NOSUCH");
            // The error arrives asynchronously, so the wait comes first; the assertion then
            // matches the message text exactly, spacing included.
            ChartHarness.waitFor(() -> ChartPanel.getErrorMessage(h.chartModel) != null, 20000);
            assertEquals("There is no  historical data for NOSUCH.", ChartPanel.getErrorMessage(h.chartModel));
            // The model takes the requested symbol while the page still reports the old one as
            // loaded, because no data replaced it.
            assertEquals("NOSUCH", h.chartModel.getSymbol());
            assertEquals("IBM", loadedSymbol(b));
            // the next good symbol clears the message
            typeSymbol(h, "INTC");
            waitLoaded(h, "INTC");
            assertNull(ChartPanel.getErrorMessage(h.chartModel));
        } finally {
            b.close();
        }
    }

    // ---- the symbol field follows the loaded symbol ----

    @Test
    public void symbolFieldFollowsTheLoadedSymbol() throws Exception {
        Browser b = ChartHarness.open("USERNAME=sl11", "symbol=IBM");
        try {
            ChartStyleHandler h = handlerOnceLoaded(b, "IBM");
            TextField f = (TextField) field(h.chartView, "symbolField");
            // the user works in the chart's window: it is the active one
            Window w = ChartUtils.findFrame(h.chartView);
            post(new WindowEvent(w, WindowEvent.WINDOW_ACTIVATED));
            // The field is filled from the loaded symbol only after the activation event has been
            // handled.
            ChartHarness.waitFor(() -> "IBM".equals(f.getText()), 10000);
            typeSymbol(h, "msft");
            waitLoaded(h, "MSFT");
            // Enter hands focus to the look-up button; the field follows once the user moves on
            Component lookup = (Component) field(h.chartView, "lookupButton");
            // Each poll repeats the focus loss and refresh on the event thread, because focus can
            // come back to the field between polls and the field is only expected to follow once
            // it is no longer focused.
            ChartHarness.waitFor(() -> {
                EventQueue.invokeAndWait(() -> {
                    if (h.chartView.textFocused) h.chartView.focusLost(new FocusEvent(lookup, FocusEvent.FOCUS_LOST));
                    h.chartView.refreshPanels(); // as the chart's next paint does
                });
                return "MSFT".equals(f.getText());
            }, 10000);
            // a load from the page's script is followed too, with the text selected
            b.call("loadSymbol", List.of("INTC"));
            waitLoaded(h, "INTC");
            ChartHarness.waitFor(() -> "INTC".equals(f.getText()), 10000);
            // An empty task flushes the events queued before it, so the selection made after the
            // text update has run before it is read.
            EventQueue.invokeAndWait(() -> {});
            assertEquals("INTC", f.getSelectedText());
        } finally {
            b.close();
        }
    }

    // ---- load a symbol from the script, read the loaded symbol ----

    @Test
    public void scriptLoadsASymbolAndReadsItBack() throws Exception {
        Browser b = ChartHarness.open("USERNAME=sl12", "symbol=IBM");
        try {
            ChartStyleHandler h = handlerOnceLoaded(b, "IBM");
            b.call("loadSymbol", List.of("intc"));
            waitLoaded(h, "INTC");
            assertEquals("Intel Corp", h.chartModel.currentQuote.name);
            assertEquals("INTC", b.call("getSymbol", List.of()));
            assertEquals("INTC", loadedSymbol(b));
        } finally {
            b.close();
        }
    }

    // ---- one symbol into every chart window ----

    @Test
    public void setSymbolToAllClonesLoadsEveryWindow() throws Exception {
        Browser b = ChartHarness.open("USERNAME=sl13", "symbol=IBM");
        try {
            ChartStyleHandler h = handlerOnceLoaded(b, "IBM");
            // Index 0 of childFrames is the original window, so a second window makes the size 2
            // and the clone sits at index 1.
            EventQueue.invokeAndWait(() -> h.chartView.leftPanel.openChartWindow(null, null, true));
            assertEquals(2, h.app.childFrames.size());
            ChartStyleHandler clone = (ChartStyleHandler) h.app.childFrames.elementAt(1);
            waitLoaded(clone, "IBM");
            // One script call must reach both windows, so each one is waited on separately.
            b.call("setSymbolToAllClones", List.of("GE"));
            waitLoaded(h, "GE");
            waitLoaded(clone, "GE");
        } finally {
            b.close();
        }
    }

    // ---- look up a symbol by company name ----

    @Test
    public void lookUpFindsTheCompanyAndChartsThePick() throws Exception {
        Browser b = ChartHarness.open("USERNAME=sl15", "symbol=IBM");
        try {
            ChartStyleHandler h = handlerOnceLoaded(b, "IBM");
            menu(h, "Look Up Symbol...");
            LookupDialog d = (LookupDialog) showingDialog("Look Up Symbol");
            EventQueue.invokeAndWait(() -> d.symbolField.setText("micro"));
            postPress(d.searchButton);
            ChartHarness.waitFor(() -> d.resultsList.getItemCount() == 1 && d.resultsList.getItem(0).endsWith(")"), 10000);
            // The single match is already selected, so OK needs no extra selection step.
            assertEquals("Microsoft Corp (MSFT)", d.resultsList.getSelectedItem());
            postPress(d.okButton);
            waitLoaded(h, "MSFT");
            ChartHarness.waitFor(() -> !d.isShowing(), 5000);
        } finally {
            b.close();
        }
    }

    @Test
    public void lookUpWithoutMatchesSaysSoAndStaysOpen() throws Exception {
        Browser b = ChartHarness.open("USERNAME=sl15e", "symbol=IBM");
        try {
            ChartStyleHandler h = handlerOnceLoaded(b, "IBM");
            menu(h, "Look Up Symbol...");
            LookupDialog d = (LookupDialog) showingDialog("Look Up Symbol");
            EventQueue.invokeAndWait(() -> d.symbolField.setText("zzzz"));
            postPress(d.searchButton);
            // With no match, the list holds one placeholder entry instead of being empty.
            ChartHarness.waitFor(() -> d.resultsList.getItemCount() == 1 && "No matches found".equals(d.resultsList.getItem(0)), 10000);
            EventQueue.invokeAndWait(() -> d.resultsList.select(0));
            postPress(d.okButton);
            // The queue is flushed and 300 ms allowed, so a load or close wrongly started by OK
            // would have time to show; the dialog must stay open, nothing pending, and the symbol
            // unchanged.
            EventQueue.invokeAndWait(() -> {});
            Thread.sleep(300);
            assertTrue(d.isShowing());
            assertFalse(h.quoteSource.pending);
            assertEquals("IBM", h.chartModel.getSymbol());
        } finally {
            b.close();
        }
    }

    // ---- pick a futures contract ----

    @Test
    public void futuresWizardChartsTheChosenContractAndTheContinuousOne() throws Exception {
        Browser b = ChartHarness.open("USERNAME=sl16", "symbol=IBM", "signupFu=yes");
        try {
            ChartStyleHandler h = handlerOnceLoaded(b, "IBM");
            menu(h, "Futures Wizard...");
            Dialog d = showingDialog("Futures Wizard");
            ContractSelector cs = h.chartView.futuresWizard;
            // Each choice opens with a prompt entry ending in "..." ahead of its real items.
            assertEquals("Groups...,Indexes,Metals", items(cs.groupChoice));
            choose(cs.groupChoice, "Metals");
            // Markets are filled after the group event is handled, so the test polls for them.
            ChartHarness.waitFor(() -> "Markets...,Gold".equals(items(cs.marketChoice)), 5000);
            choose(cs.marketChoice, "Gold");
            // years and months of the market's contracts come from the server
            ChartHarness.waitFor(() -> "2026".equals(items(cs.contractYearChoice))
                    && "February,April,June,August,December".equals(items(cs.contractMonthChoice)), 10000);
            // Only the selection is set, with no item event; the OK press builds the contract
            // symbol from the current choices.
            EventQueue.invokeAndWait(() -> cs.contractMonthChoice.select("June"));
            postPress(((OkCancelDialog) d).okButton);
            waitLoaded(h, "GC2606");
            assertEquals("Gold 2606", h.chartModel.currentQuote.name);
            // the cash overlay joins the contract's chart as its linked series
            postClick(cs.cashToggle);
            // The cash toggle keeps the contract loaded and attaches a second series as its
            // parent, so the wait is on parent rather than on the symbol.
            ChartHarness.waitFor(() -> h.chartModel.currentQuote.parent != null, 10000);
            assertEquals("GC9413", h.chartModel.currentQuote.parent.symbol);
            assertTrue(cs.cashToggle.isSelected());
            // The continuous toggle replaces the loaded contract with another symbol and name.
            postClick(cs.continuousToggle);
            waitLoaded(h, "GC1600");
            assertEquals("Gold Continuous", h.chartModel.currentQuote.name);
        } finally {
            b.close();
        }
    }

    // ---- build an option symbol ----

    @Test
    public void optionsWizardChartsTheBuiltOptionSymbol() throws Exception {
        Browser b = ChartHarness.open("USERNAME=sl17", "symbol=IBM", "signupOp=yes");
        try {
            ChartStyleHandler h = handlerOnceLoaded(b, "IBM");
            menu(h, "Options Wizard...");
            Dialog d = showingDialog("Options Wizard");
            OptionSymbolPanel op = h.chartView.optionsWizard;
            // The four inputs are set in one event-thread task, without item events; OK reads them
            // to build the option symbol.
            EventQueue.invokeAndWait(() -> {
                op.symbolField.setText("ibm");
                op.putCallChoice.select("Call");
                op.monthChoice.select("March");
                op.strikeChoice.select("$10.00");
            });
            postPress(((OkCancelDialog) d).okButton);
            waitLoaded(h, ".IBMCB");
            assertTrue(h.chartModel.currentQuote.getCount() > 0);
            // the help image opens the symbol guide in a new browser window
            postClick(op.helpImage);
            // b.shown records each opened page as its address and target joined by a space; the
            // "_blank" target means a new window.
            ChartHarness.waitFor(() -> b.shown.contains("http://www.charting.example/help/symbolguide.jsp#options _blank"), 5000);
        } finally {
            b.close();
        }
    }

    // ---- the hidden ## chart commands ----

    @Test
    public void replayCommandReplaysTheLastDayBarByBarAndStopCommandStopsIt() throws Exception {
        Browser b = ChartHarness.openIntraday("sl18");
        try {
            ChartStyleHandler h = handlerOnceLoaded(b, "IBM");
            // Switching to one day puts the chart in intraday mode; more than 300 bars are awaited
            // so the replay has a full day to cut back.
            choose((Choice) field(h.chartView, "periodChoice"), "1 day");
            ChartHarness.waitFor(() -> h.chartModel.isIntradayMode() && h.chartModel.currentQuote.getCount() > 300, 20000);
            typeSymbol(h, "##r");
            // the day is reloaded up to its second bar, then the rest arrives bar by bar
            ChartHarness.waitFor(() -> h.chartModel.currentQuote.getCount() <= 3, 20000);
            ChartHarness.waitFor(() -> h.chartModel.currentQuote.getCount() >= 6, 20000);
            // cloneWindow is set while a replay runs and cleared when it stops, which the stop
            // command's wait relies on.
            assertNotNull(h.chartModel.cloneWindow);
            typeSymbol(h, "##s");
            ChartHarness.waitFor(() -> h.chartModel.cloneWindow == null, 5000);
            // The count is sampled, then checked again after 700 ms; equal counts show no bar
            // arrived after the stop.
            int n = h.chartModel.currentQuote.getCount();
            Thread.sleep(700);
            assertEquals(n, h.chartModel.currentQuote.getCount());
            assertEquals("IBM", h.chartModel.getSymbol());
        } finally {
            b.close();
        }
    }

    @Test
    public void unknownCommandIsNotRequestedAsASymbol() throws Exception {
        Browser b = ChartHarness.open("USERNAME=sl18e", "symbol=IBM");
        try {
            ChartStyleHandler h = handlerOnceLoaded(b, "IBM");
            // An unknown command must start no request, set no error and leave the symbol alone;
            // one event-queue flush is enough for the handler to have run.
            typeSymbol(h, "##bt");
            EventQueue.invokeAndWait(() -> {});
            assertFalse(h.quoteSource.pending);
            assertEquals("IBM", h.chartModel.getSymbol());
            assertNull(ChartPanel.getErrorMessage(h.chartModel));
        } finally {
            b.close();
        }
    }

    @Test
    public void windowCommandsOpenTwoChartWindowsAndCloseAllClones() throws Exception {
        Browser b = ChartHarness.open("USERNAME=sl18w", "symbol=IBM");
        try {
            ChartStyleHandler h = handlerOnceLoaded(b, "IBM");
            typeSymbol(h, "##showWindow(w,p,400,300,10,20)");
            // Three frames means the original plus the two opened; windowId on the last frame is
            // also awaited, because the frame can be counted before its id is set.
            ChartHarness.waitFor(() -> h.app.childFrames.size() == 3
                    && ((ChartStyleHandler) h.app.childFrames.elementAt(2)).windowId != null, 10000);
            ChartStyleHandler w1 = (ChartStyleHandler) h.app.childFrames.elementAt(1), w2 = (ChartStyleHandler) h.app.childFrames.elementAt(2);
            // The first window takes the given id and the second takes it with "1" appended.
            assertEquals("w", w1.windowId);
            assertEquals("w1", w2.windowId);
            Window f1 = ChartUtils.findFrame(w1.chartView), f2 = ChartUtils.findFrame(w2.chartView);
            ChartHarness.waitFor(() -> f1.isShowing() && f2.isShowing(), 10000);
            // The second window is placed 50 pixels right of and below the first.
            assertEquals(new Point(f1.getX() + 50, f1.getY() + 50), f2.getLocation());
            // Closing all clones hides only the opened windows; the original stays showing with
            // its symbol.
            typeSymbol(h, "##closeAllClones");
            ChartHarness.waitFor(() -> !f1.isShowing() && !f2.isShowing(), 10000);
            assertTrue(ChartUtils.findFrame(h.chartView).isShowing());
            assertEquals("IBM", h.chartModel.getSymbol());
        } finally {
            b.close();
        }
    }

    // ---- an unknown symbol once a chart is up ----

    @Test
    public void unknownSymbolAfterAChartPaintsTheErrorInPlaceOfTheOldChart() throws Exception {
        Browser b = ChartHarness.open("USERNAME=sl10z", "symbol=IBM");
        try {
            ChartStyleHandler h = handlerOnceLoaded(b, "IBM");
            ChartPanel c = h.chartModel;
            // Counts pixels of the volume colour in a rectangle one pixel inside the x-axis span,
            // starting just below the volume axis top, with a height of half of volumeAxis.bottom.
            java.util.concurrent.Callable<Integer> volumeBars = () -> DisplayTest.count(DisplayTest.shot(c), new Rectangle(c.xAxis.left + 1,
                    c.volumeAxis.top + 1, c.xAxis.right - c.xAxis.left - 2, c.volumeAxis.bottom / 2), Colors.chartVolumeColor);
            // More than 500 such pixels means the volume bars have been painted before the bad
            // symbol is typed.
            ChartHarness.waitFor(() -> volumeBars.call() > 500, 10000);
            typeSymbol(h, "ZZZZ");
            ChartHarness.waitFor(() -> ChartPanel.getErrorMessage(c) != null, 20000);
            // the error is painted in place of the old chart: none of its bars are left
            ChartHarness.waitFor(() -> volumeBars.call() == 0, 10000);
        } finally {
            b.close();
        }
    }
}
