package unnamed;

import static org.junit.Assert.*;
import static unnamed.ChartHarness.field;
import static unnamed.ChartHarness.postPress;
import static unnamed.ChartHarness.showingDialog;
import static unnamed.SymbolLoadTest.*;

import java.awt.Choice;
import java.awt.EventQueue;

import org.junit.Test;

import prophet.chart.JavaChart;

/** Application start (JavaChart.main): the toolbar's symbol, look-up and duration jobs (10, 15, 19). */
public class SymbolAppModeTest {
    @Test
    public void applicationStartLoadsTypedAndLookedUpSymbolsAndChangesDuration() throws Exception {
        JavaChart chart = ChartHarness.startApplication("USERNAME=symapp", "symbol=IBM");
        ChartStyleHandler h = ChartHarness.handler(chart);
        waitLoaded(h, "IBM");
        typeSymbol(h, "intc");
        waitLoaded(h, "INTC");
        menu(h, "Look Up Symbol...");
        LookupDialog d = (LookupDialog) showingDialog("Look Up Symbol");
        EventQueue.invokeAndWait(() -> d.symbolField.setText("electric"));
        postPress(d.searchButton);
        ChartHarness.waitFor(() -> d.resultsList.getItemCount() == 1 && d.resultsList.getItem(0).endsWith(")"), 10000);
        postPress(d.okButton);
        waitLoaded(h, "GE");
        PriceSeries old = h.chartModel.currentQuote;
        choose((Choice) field(h.chartView, "periodChoice"), "10 Yr");
        ChartHarness.waitReloaded(h, old);
        assertEquals("10y", chart.getDuration());
        assertEquals("m", chart.getFrequency());
        assertEquals("GE", chart.getLoadedSymbol());
    }
}
