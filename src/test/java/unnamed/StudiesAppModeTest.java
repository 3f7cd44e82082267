/*
 * Starts the chart as an application and checks that the study editor and comparisons work there
 * as on the page, reusing the helpers of StudiesTest and ComparisonSpreadTest.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.StudiesTest.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Application start (JavaChart.main): the study editor and comparisons work there as in the page. */
public class StudiesAppModeTest {
    @Test
    public void applicationStartAddsStudiesAndComparisons() throws Exception {
        ChartHarness.server().grant("stapp", "javacharts.premiumStudies", "true");
        ChartStyleHandler h = ChartHarness.handler(ChartHarness.startApplication("USERNAME=stapp", "symbol=IBM"));
        ChartHarness.waitForChart(h);

        StudyDialog d = editor(h);
        add(d, "Beta", null, null);
        // Beta must be computed over more than 200 bars, and it loads the $SPX series it compares
        // against.
        assertTrue(computed(h, plotted(h).get(0).key()).chart.getCount() > 200);
        assertTrue(series(h, "$SPX").getCount() > 200);

        ComparisonSpreadTest.enter(ComparisonSpreadTest.comparisons(h), "msft");
        // The entered "msft" is listed in upper case.
        assertEquals(List.of("MSFT"), Arrays.asList(ComparisonSpreadTest.compared(h.getCompareListDialog())));
        assertTrue(series(h, "MSFT").getCount() > 200);
    }
}
