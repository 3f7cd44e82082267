/*
 * Tests streaming quotes: starting and stopping from the page script, from the left panel's
 * Streaming Chart box and in application mode, along with the privilege gate, polling and the
 * standard or turbo choice. Whether a socket stream is running is read from the handler's
 * barStreamer field: non-null means a socket stream, and null while streaming is on means polling.
 * The quote box's last price, symbol and trade time are read by reflection through field. The
 * helpers imitate user clicks by calling item listeners directly on the test thread, so streaming
 * state can be asserted as soon as the call returns. The last test drives MessageDispatcher2 on
 * its own with a proxy sink.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.ChartHarness.field;

import java.awt.Checkbox;
import java.awt.CheckboxMenuItem;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

import browser.Browser;

/** Jobs L 111-114: start and stop streaming, the socket stream, the polling stream, standard or turbo. */
public class StreamingTest {
    static Browser openStreaming(String user, String... more) throws Exception {
        // The streaming privilege is granted before the page opens, and the method returns only
        // after the first chart has loaded.
        ChartHarness.server().grant(user, "javacharts.streamingCharts", "true");
        Browser b = ChartHarness.openAs(user, more);
        ChartHarness.waitForChart(ChartHarness.handler(b));
        return b;
    }

    /** As AWT does when the user clicks a checkbox or menu check item. */
    static void click(ItemSelectable item, Object label, boolean state, ItemListener[] listeners) {
        // Each listener is called directly on the calling thread, not through the EventQueue. Its
        // work is therefore done when click returns.
        for (ItemListener l : listeners)
            l.itemStateChanged(new ItemEvent(item, ItemEvent.ITEM_STATE_CHANGED, label, state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
    }

    /** The user's click on a check box: its new state, then its item event to the listeners. */
    static void clickBox(Checkbox box, boolean state) {
        // The state is set first, so listeners that read the box see the new value.
        box.setState(state);
        click(box, box.getLabel(), state, box.getItemListeners());
    }

    static QuotePanel quoteBox(ChartStyleHandler h) { return h.chartView.leftPanel.infoPanel; }

    /**
     * The last price is read by reflection and unboxed from a Double.
     */
    static double shownLast(ChartStyleHandler h) throws Exception { return (Double) field(quoteBox(h), "last"); }

    /** The time of the last streamed quote in the quote box ("" until one arrives). */
    static String quoteTime(ChartStyleHandler h) throws Exception { return (String) field(quoteBox(h), "lastTrade"); }

    /**
     * The page script reports streaming as the string "1" or "0".
     */
    static String streaming(Browser b) throws Exception { return (String) b.call("isStreaming", List.of()); }

    @Test
    public void scriptStartsTheSocketStreamWhoseTicksMoveTheQuoteAndStopEndsIt() throws Exception {
        Browser b = openStreaming("str1");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            assertEquals("0", streaming(b));
            b.call("startStreaming", List.of());
            assertEquals("1", streaming(b));
            assertTrue(h.chartView.leftPanel.streamingBox.getState());
            // the quote box gets the stream's IBM quote, stamped in the last minute of the day (exchange time)
            ChartHarness.waitFor(() -> !quoteTime(h).isEmpty(), 10000);
            // A non-null barStreamer means the socket stream is running.
            assertNotNull(field(h, "barStreamer"));
            assertEquals("IBM", field(quoteBox(h), "symbol"));
            assertTrue(quoteTime(h), quoteTime(h).startsWith("15:59:"));
            double first = shownLast(h);
            // Waits for a tick that changes the price, which shows that the stream keeps moving
            // the quote.
            ChartHarness.waitFor(() -> shownLast(h) != first, 15000);
            // the chart title follows the live price
            assertEquals(new java.text.DecimalFormat("0.00").format(shownLast(h)), h.chartModel.currentQuote.label);

            b.call("stopStreaming", List.of());
            assertEquals("0", streaming(b));
            assertFalse(h.chartView.leftPanel.streamingBox.getState());
            // Stopping discards the socket streamer.
            assertNull(field(h, "barStreamer"));
            double stopped = shownLast(h);
            // After three seconds with streaming off, the shown price must be exactly unchanged
            // (delta 0).
            Thread.sleep(3000);
            assertEquals(stopped, shownLast(h), 0);
        } finally {
            b.close();
        }
    }

    @Test
    public void leftPanelStreamingChartBoxStartsAndStopsStreaming() throws Exception {
        Browser b = openStreaming("str2");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            Checkbox box = h.chartView.leftPanel.streamingBox;
            // A parent shows the box was added to the panel. The test without the privilege checks
            // that it has none.
            assertNotNull("the box is in the left panel", box.getParent());
            clickBox(box, true);
            assertEquals("1", streaming(b));
            // Streaming counts as started only once the socket streamer exists and a quote has
            // arrived.
            ChartHarness.waitFor(() -> field(h, "barStreamer") != null && !quoteTime(h).isEmpty(), 10000);
            clickBox(box, false);
            assertEquals("0", streaming(b));
            assertNull(field(h, "barStreamer"));
        } finally {
            b.close();
        }
    }

    @Test
    public void applicationStartStreamsFromTheLeftPanelBox() throws Exception {
        // Granted here directly, because the chart is started as an application, not through
        // openStreaming.
        ChartHarness.server().grant("str7", "javacharts.streamingCharts", "true");
        prophet.chart.JavaChart chart = ChartHarness.startApplication("USERNAME=str7", "symbol=MSFT");
        try {
            ChartStyleHandler h = ChartHarness.handler(chart);
            ChartHarness.waitForChart(h);
            Checkbox box = h.chartView.leftPanel.streamingBox;
            clickBox(box, true);
            ChartHarness.waitFor(() -> field(h, "barStreamer") != null && "MSFT".equals(field(quoteBox(h), "symbol"))
                && !quoteTime(h).isEmpty(), 10000);
            // The chart object is queried directly, since there is no page script in application
            // mode.
            assertEquals("1", chart.isStreaming());
            clickBox(box, false);
            assertEquals("0", chart.isStreaming());
        } finally {
            ((java.awt.Frame) chart.getParent()).dispose();
        }
    }

    @Test
    public void withoutTheStreamingPrivilegeStreamingStopsAtTheGate() throws Exception {
        Browser b = ChartHarness.open("USERNAME=str3", "symbol=IBM");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            b.call("startStreaming", List.of());
            // The start call is accepted, but streaming stays off.
            assertEquals("0", streaming(b));
            assertNull(field(h, "barStreamer"));
            // Without the privilege the box is never added to the panel.
            assertNull("no Streaming Chart box", h.chartView.leftPanel.streamingBox.getParent());
            // The streaming settings items are absent from the menu.
            assertFalse("no streaming settings", ((Map<?, ?>) field(h.chartView, "menuItems")).containsKey("Standard Streaming"));
        } finally {
            b.close();
        }
    }

    @Test
    public void pollingStreamUpdatesTheLastIntradayBarAndTheQuote() throws Exception {
        ChartHarness.server().grant("str4", "javacharts.intradayCharts", "true");
        // Intraday charts and their duration are granted so that the one-day period can load
        // intraday bars.
        ChartHarness.server().grant("str4", "quote.intradayDuration", "5");
        // fastStreaming=false selects the polling stream instead of the socket.
        Browser b = openStreaming("str4", "fastStreaming=false");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            java.awt.Choice period = (java.awt.Choice) field(h.chartView, "periodChoice");
            // select alone notifies no listeners, so click passes the choice on to them as AWT
            // would.
            period.select("1 day");
            click(period, "1 day", true, period.getItemListeners());
            // Waits for intraday mode and 390 bars. The test checks the same count again after
            // streaming starts.
            ChartHarness.waitFor(() -> h.chartModel.isIntradayMode() && h.chartModel.currentQuote.getCount() == 390, 20000);
            PriceSeries q = h.chartModel.currentQuote;
            // The last bar's time, kept to show later that streaming extends that bar rather than
            // adding one.
            long lastTime = q.getLastTime();
            // The index where this test's polls begin in the server's log.
            int from = ChartHarness.server().polls().size();
            b.call("startStreaming", List.of());
            assertEquals("1", streaming(b));
            ChartHarness.waitFor(() -> !quoteTime(h).isEmpty(), 10000);
            assertNull("polls, no socket", field(h, "barStreamer"));
            assertTrue(quoteTime(h), quoteTime(h).startsWith("15:59:"));
            // the bar request starts a minute before the last bar, at the chart's minutes
            Map<String, String> bars = ChartHarness.server().polls().get(from);
            assertEquals("bar,info", bars.get("content"));
            assertEquals("1558", bars.get("bar.start"));
            assertEquals("1", bars.get("bar.interval"));
            // the bar line continues the 15:59 bar: same count, its close is the live price
            assertEquals(390, q.getCount());
            assertEquals(lastTime, q.getLastTime());
            assertEquals(shownLast(h), q.getLastClose(), 0.001);
            // The live close must lie between the bar's low and high.
            assertTrue(q.getLastHigh() >= q.getLastClose() && q.getLastLow() <= q.getLastClose());
        } finally {
            b.close();
        }
    }

    @Test
    public void standardAndTurboStreamingSwitchTheStreamAndAreSavedAsPreference() throws Exception {
        Browser b = openStreaming("str5");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            b.call("startStreaming", List.of());
            // Default streaming uses the socket, so the streamer must appear first.
            ChartHarness.waitFor(() -> field(h, "barStreamer") != null, 10000);
            CheckboxMenuItem standard = (CheckboxMenuItem) ((Map<?, ?>) field(h.chartView, "menuItems")).get("Standard Streaming");
            CheckboxMenuItem turbo = (CheckboxMenuItem) ((Map<?, ?>) field(h.chartView, "menuItems")).get("Turbo Streaming");
            int polled = ChartHarness.server().polls().size();
            // Standard streaming switches to polling at once: streaming stays on and the socket
            // streamer is gone.
            click(standard, "Standard Streaming", true, standard.getItemListeners());
            assertEquals("1", streaming(b));
            assertNull("standard streaming polls", field(h, "barStreamer"));
            ChartHarness.waitFor(() -> ChartHarness.server().polls().size() > polled, 10000);
            assertNull(field(h, "barStreamer"));
            Properties store = ChartHarness.store();
            // The choice is stored as a preference under a key prefixed with the user's name.
            assertEquals("false", store.getProperty("str5.userprefs.jcpref.fastStreaming"));

            click(turbo, "Turbo Streaming", true, turbo.getItemListeners());
            // Turbo is stored as soon as the listener returns, while the socket streamer comes
            // back asynchronously.
            assertEquals("true", store.getProperty("str5.userprefs.jcpref.fastStreaming"));
            ChartHarness.waitFor(() -> field(h, "barStreamer") != null, 10000);
        } finally {
            b.close();
        }
    }

    @Test
    public void loadingAnUnknownSymbolWhileStreamingShowsTheErrorAndClosesTheStream() throws Exception {
        Browser b = openStreaming("str6");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            b.call("startStreaming", List.of());
            ChartHarness.waitFor(() -> field(h, "barStreamer") != null, 10000);
            b.call("loadSymbol", List.of("XYZQ"));
            // The unknown symbol sets the model's error message and closes the stream.
            ChartHarness.waitFor(() -> field(h.chartModel, "errorMessage") != null && field(h, "barStreamer") == null, 10000);
            // The handler keeps the requested symbol even though it failed to load.
            assertEquals("XYZQ", h.getSymbol());
            b.call("loadSymbol", List.of("MSFT"));
            // Streaming is still on, so loading a valid symbol brings back the socket stream, now
            // for MSFT.
            ChartHarness.waitFor(() -> field(h, "barStreamer") != null && "MSFT".equals(field(quoteBox(h), "symbol"))
                && !quoteTime(h).isEmpty(), 15000);
        } finally {
            b.close();
        }
    }

    // ---- the dispatcher of streamed messages ----

    @Test
    public void spreadBidSizeUpdateIsKeptAndShutdownReturnsAfterAnErrorNotice() throws Exception {
        ChartHarness.server();
        java.util.Vector<Object> received = new java.util.Vector<>();
        // A dynamic proxy implements EventSink by recording the first argument of each call and
        // always returning null. A Vector is used because the dispatcher thread adds to it while
        // the test thread reads it.
        EventSink sink = (EventSink) java.lang.reflect.Proxy.newProxyInstance(EventSink.class.getClassLoader(),
            new Class<?>[] {EventSink.class}, (proxy, method, args) -> received.add(args[0]) ? null : null);
        QuoteStreamer streamer = new QuoteStreamer(sink, new java.util.Vector<>(List.of("SPRD")), "localhost",
            new java.util.Vector<>(List.of("1127")), null);
        // The table maps the symbol SPRD to itself, so the dispatcher knows the streamed symbol.
        MessageDispatcher2 d = new MessageDispatcher2(sink, streamer, new java.util.Hashtable<>(Map.of("SPRD", "SPRD")), new java.util.Hashtable<>());
        d.start();
        d.enqueue("SPD:SPRD|BS:100");
        d.enqueue("SPRD|B200");
        // The spread message and the bid update each reach the sink.
        ChartHarness.waitFor(() -> received.size() == 2, 5000);
        // The second event keeps the bid size from "SPRD|B200".
        assertEquals(200, ((ChartSettings) received.get(1)).getIntAlt());

        // the error notice stops the worker; what arrives after it is not waited for
        d.enqueue("ERROR:feed down:1");
        // Waits up to five seconds for the worker thread to end after the error notice.
        d.join(5000);
        // The text between the first and last colon of the error notice reaches the sink.
        assertEquals("feed down", received.get(2));
        d.enqueue("SPRD|B300");
        // shutdown runs on its own thread, so a shutdown that hangs fails the isAlive check
        // instead of blocking the test.
        Thread shutdown = new Thread(d::shutdown);
        shutdown.start();
        shutdown.join(5000);
        assertFalse(shutdown.isAlive());
        streamer.execute();
    }
}
