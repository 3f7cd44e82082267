package unnamed;

import static org.junit.Assert.*;
import static unnamed.LeftPanelTest.*;

import java.awt.Frame;

import org.junit.Test;

import prophet.chart.JavaChart;

/** Application start (JavaChart.main): the same left panel and watch lists, from the data server given on the command line. */
public class LeftPanelAppModeTest {
    @Test
    public void applicationStartShowsTheTreeAndSavesToAWatchList() throws Exception {
        savedList("lpapp", 1, "Tech", "MSFT");
        JavaChart.main(new String[] { "localhost", "USERNAME=lpapp", "symbol=IBM" });
        JavaChart[] chart = new JavaChart[1];
        ChartHarness.waitFor(() -> {
            for (Frame f : Frame.getFrames())
                if (f.getTitle().equals("JavaChart") && f.getComponentCount() > 0) chart[0] = (JavaChart) f.getComponent(0);
            return chart[0] != null && "true".equals(chart[0].isReady());
        }, 20000);
        java.lang.reflect.Field e = JavaChart.class.getDeclaredField("engine");
        e.setAccessible(true);
        java.lang.reflect.Field c = ChartController.class.getDeclaredField("chartHolder");
        c.setAccessible(true);
        ChartStyleHandler h = (ChartStyleHandler) c.get(e.get(chart[0]));
        WatchTreePanel t = tree(h);
        ChartHarness.waitFor(() -> t.isShowing() && root(h, "Tech") != null && "IBM".equals(h.chartModel.getSymbol()), 20000);
        menu(h, "Add Symbol to List...");
        ChartHarness.waitFor(() -> "MSFT,IBM".equals(stored("lpapp", "items.1")), 10000);
        ChartHarness.waitFor(() -> child(root(h, "Tech"), "International Business Machines Corp") != null, 10000);
    }
}
