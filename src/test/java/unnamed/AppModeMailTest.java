package unnamed;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.MenuItem;
import java.util.List;

import org.junit.Test;

import prophet.chart.JavaChart;

/** Application start (JavaChart.main): no applet context, so no print or notes; mail still goes. */
public class AppModeMailTest {
    @Test
    public void applicationStartMailsTheChartButCannotPrint() throws Exception {
        ChartHarness.server();
        JavaChart.main(new String[] { "localhost", "USERNAME=appmailer", "symbol=IBM" });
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
        ChartHarness.waitFor(() -> h.chartModel.currentQuote != null && h.chartModel.currentQuote.getCount() > 200, 20000);
        java.awt.EventQueue.invokeAndWait(() -> h.chartView.updateAllMenus());
        assertFalse(((MenuItem) h.chartView.menuItems.get("Print Chart")).isEnabled());
        int before = ChartHarness.server().mailSent().size();
        PrintMailNotesTest.choose(h, "Mail Chart...");
        ValueDialog d = (ValueDialog) PrintMailNotesTest.dialog("Mail Chart");
        PrintMailNotesTest.type(d.textField, "carol@example.com");
        PrintMailNotesTest.press(d.okButton);
        ChartHarness.waitFor(() -> ChartHarness.server().mailSent().size() > before, 10000);
        List<String> mail = ChartHarness.server().mailSent();
        assertTrue(mail.get(mail.size() - 1).contains("to=carol@example.com"));
    }
}
