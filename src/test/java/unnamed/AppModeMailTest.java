/*
 * Starts the chart through its application entry point and waits for a long first series. It then
 * refreshes the menus on the event thread and checks that printing is disabled. Finally it sends
 * the chart by mail through the dialog and finds the typed address in the newest message the data
 * server recorded.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.MenuItem;
import java.util.List;

import org.junit.Test;

import prophet.chart.JavaChart;

/** Application start (JavaChart.main): no applet context, so no print or notes; mail still goes. */
public class AppModeMailTest {
    @Test
    public void applicationStartMailsTheChartButCannotPrint() throws Exception {
        JavaChart chart = ChartHarness.startApplication("USERNAME=appmailer", "symbol=IBM");
        ChartStyleHandler h = ChartHarness.handler(chart);
        ChartHarness.waitForChart(h);
        // The menus are refreshed on the event dispatch thread before the Print item is read, so
        // its enabled state comes from this refresh.
        java.awt.EventQueue.invokeAndWait(() -> h.chartView.updateAllMenus());
        assertFalse(((MenuItem) h.chartView.menuItems.get("Print Chart")).isEnabled());
        // The data server is shared by every test in the JVM, so the count before sending is what
        // lets the wait below see the new message.
        int before = ChartHarness.server().mailSent().size();
        PrintMailNotesTest.choose(h, "Mail Chart...");
        ValueDialog d = (ValueDialog) PrintMailNotesTest.dialog("Mail Chart");
        PrintMailNotesTest.type(d.textField, "carol@example.com");
        PrintMailNotesTest.press(d.okButton);
        ChartHarness.waitFor(() -> ChartHarness.server().mailSent().size() > before, 10000);
        List<String> mail = ChartHarness.server().mailSent();
        // The newest recorded message is the one just sent, and its recorded text names the
        // recipient as to=address.
        assertTrue(mail.get(mail.size() - 1).contains("to=carol@example.com"));
    }
}
