package unnamed;

import static org.junit.Assert.*;
import static unnamed.LeftPanelTest.*;

import org.junit.Test;

/** Application start (JavaChart.main): the same left panel and watch lists, from the data server given on the command line. */
public class LeftPanelAppModeTest {
    @Test
    public void applicationStartShowsTheTreeAndSavesToAWatchList() throws Exception {
        savedList("lpapp", 1, "Tech", "MSFT");
        ChartStyleHandler h = ChartHarness.handler(ChartHarness.startApplication("USERNAME=lpapp", "symbol=IBM"));
        WatchTreePanel t = tree(h);
        ChartHarness.waitFor(() -> t.isShowing() && root(h, "Tech") != null && "IBM".equals(h.chartModel.getSymbol()), 20000);
        menu(h, "Add Symbol to List...");
        ChartHarness.waitFor(() -> "MSFT,IBM".equals(stored("lpapp", "items.1")), 10000);
        ChartHarness.waitFor(() -> child(root(h, "Tech"), "International Business Machines Corp") != null, 10000);
    }
}
