/*
 * Checks the quote box that the left panel shows only while streaming. Each test grants the user
 * streaming on the data server, opens a page and starts streaming through a browser call. It then
 * polls the box's fields until received values appear. The box's height is a count of label-font
 * lines plus 8 pixels, and bid/ask data raises seven lines to ten.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.ChartHarness.field;

import java.util.List;

import org.junit.Test;

import browser.Browser;

/** The quote box above the left panel's page: shown while streaming, fed by the live quotes. */
public class LeftPanelQuoteTest {
    @Test
    public void streamingShowsTheQuoteBoxWithLiveQuotes() throws Exception {
        ChartHarness.server().grant("lq1", "javacharts.streamingCharts", "true");
        Browser b = ChartHarness.open("USERNAME=lq1", "symbol=IBM");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            QuotePanel q = h.chartView.leftPanel.infoPanel;
            // Hidden before streaming starts, although the page has loaded.
            assertFalse(q.isVisible());
            b.call("startStreaming", List.of());
            // Waits until the box shows, the last price is above 100 and the last-trade text is
            // not empty, so the checks below read values from a received quote.
            ChartHarness.waitFor(() -> q.isShowing() && (Double) field(q, "last") > 100 && !"".equals(field(q, "lastTrade")), 20000);
            assertEquals("IBM", field(q, "symbol"));
            String first = (String) field(q, "lastTrade");
            // A change of the last-trade text shows the box keeps updating from the stream, not
            // just once.
            ChartHarness.waitFor(() -> !first.equals(field(q, "lastTrade")), 20000);
            assertTrue((Long) field(q, "volume") > 0);
            // Seven label-font lines plus 8 pixels; with a 15-pixel line that is 7 * 15 + 8 = 113.
            assertEquals(7 * q.getFontMetrics(UiConstants.labelFont).getHeight() + 8, q.getHeight());
            b.call("stopStreaming", List.of());
            // Stopping the stream hides the box again.
            ChartHarness.waitFor(() -> !q.isShowing(), 10000);
        } finally {
            b.close();
        }
    }

    @Test
    public void withBidAskDataTheQuoteBoxAddsBidAskAndSize() throws Exception {
        ChartHarness.server().grant("lq2", "javacharts.streamingCharts", "true");
        ChartHarness.server().grant("lq2", "javacharts.bidAskData", "true");
        Browser b = ChartHarness.open("USERNAME=lq2", "symbol=MSFT");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            QuotePanel q = h.chartView.leftPanel.infoPanel;
            b.call("startStreaming", List.of());
            ChartHarness.waitFor(() -> q.isShowing() && (Double) field(q, "bid") > 0 && (Double) field(q, "ask") > 0, 20000);
            assertEquals("MSFT", field(q, "symbol"));
            // Ten lines instead of seven; it is polled, so the height need only reach this value
            // within the wait.
            ChartHarness.waitFor(() -> q.getHeight() == 10 * q.getFontMetrics(UiConstants.labelFont).getHeight() + 8, 10000);
        } finally {
            b.close();
        }
    }
}
