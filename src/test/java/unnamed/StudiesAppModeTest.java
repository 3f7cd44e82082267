package unnamed;

import static org.junit.Assert.*;
import static unnamed.StudiesTest.*;

import java.awt.Frame;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import prophet.chart.JavaChart;

/** Application start (JavaChart.main): the study editor and comparisons work there as in the page (jobs 53, 66). */
public class StudiesAppModeTest {
    @Test
    public void applicationStartAddsStudiesAndComparisons() throws Exception {
        ChartHarness.server().grant("stapp", "javacharts.premiumStudies", "true");
        JavaChart.main(new String[] { "localhost", "USERNAME=stapp", "symbol=IBM" });
        JavaChart[] chart = new JavaChart[1];
        ChartHarness.waitFor(() -> {
            for (Frame f : Frame.getFrames())
                if (f.getTitle().equals("JavaChart") && f.getComponentCount() > 0) chart[0] = (JavaChart) f.getComponent(0);
            return chart[0] != null && "true".equals(chart[0].isReady());
        }, 20000);
        ChartStyleHandler h = (ChartStyleHandler) field(field(chart[0], "engine"), "chartHolder");
        ChartHarness.waitFor(() -> h.chartModel.currentQuote != null && h.chartModel.currentQuote.getCount() > 200, 20000);

        StudyDialog d = editor(h);
        add(d, "Beta", null, null);
        assertTrue(computed(h, plotted(h).get(0).key()).chart.getCount() > 200);
        assertTrue(series(h, "$SPX").getCount() > 200);

        ComparisonSpreadTest.enter(ComparisonSpreadTest.comparisons(h), "msft");
        assertEquals(List.of("MSFT"), Arrays.asList(ComparisonSpreadTest.compared(h.getCompareListDialog())));
        assertTrue(series(h, "MSFT").getCount() > 200);
    }
}
