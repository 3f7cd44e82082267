/*
 * Opening the page with a symbol parameter loads and charts that symbol, and the page script
 * reports it back through getLoadedSymbol.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import browser.Browser;

public class StartupTest {
    @Test
    public void browserStartShowsTheChartOfTheSymbolParameter() throws Exception {
        Browser b = ChartHarness.open("USERNAME=alice", "symbol=IBM");
        try {
            ChartHarness.waitForChart(ChartHarness.handler(b));
            assertEquals("IBM", b.call("getLoadedSymbol", java.util.List.of()));
        } finally {
            b.close();
        }
    }
}
