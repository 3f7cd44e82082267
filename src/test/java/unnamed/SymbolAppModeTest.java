package unnamed;

import static org.junit.Assert.*;
import static unnamed.SymbolLoadTest.*;

import java.awt.Choice;
import java.awt.EventQueue;
import java.awt.Frame;

import org.junit.Test;

import prophet.chart.JavaChart;

/** Application start (JavaChart.main): the toolbar's symbol, look-up and duration jobs (10, 15, 19). */
public class SymbolAppModeTest {
    @Test
    public void applicationStartLoadsTypedAndLookedUpSymbolsAndChangesDuration() throws Exception {
        ChartHarness.server();
        JavaChart.main(new String[] { "localhost", "USERNAME=symapp", "symbol=IBM" });
        JavaChart[] chart = new JavaChart[1];
        ChartHarness.waitFor(() -> {
            for (Frame f : Frame.getFrames())
                if (f.getTitle().equals("JavaChart") && f.getComponentCount() > 0) chart[0] = (JavaChart) f.getComponent(0);
            return chart[0] != null && "true".equals(chart[0].isReady());
        }, 20000);
        ChartStyleHandler h = (ChartStyleHandler) field(field(chart[0], "engine"), "chartHolder");
        waitLoaded(h, "IBM");
        typeSymbol(h, "intc");
        waitLoaded(h, "INTC");
        menu(h, "Look Up Symbol...");
        LookupDialog d = (LookupDialog) window("Look Up Symbol");
        EventQueue.invokeAndWait(() -> d.symbolField.setText("electric"));
        press(d.searchButton);
        ChartHarness.waitFor(() -> d.resultsList.getItemCount() == 1 && d.resultsList.getItem(0).endsWith(")"), 10000);
        press(d.okButton);
        waitLoaded(h, "GE");
        PriceSeries old = h.chartModel.currentQuote;
        choose((Choice) field(h.chartView, "periodChoice"), "10 Yr");
        ChartHarness.waitFor(() -> h.chartModel.currentQuote != old && !h.quoteSource.pending, 20000);
        assertEquals("10y", chart[0].getDuration());
        assertEquals("m", chart[0].getFrequency());
        assertEquals("GE", chart[0].getLoadedSymbol());
    }
}
