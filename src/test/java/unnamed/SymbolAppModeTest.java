/*
 * Drives a chart started as a standalone application (no browser page) through its toolbar,
 * reusing the static helpers of SymbolLoadTest for typing, menus, choices and load waits. The
 * first test chains three loads and a period change, and waits for each one to finish before the
 * next step. Otherwise a later wait could be met by the earlier load. The second test uses a real
 * Robot click and keystrokes instead of posted events, so the symbol button's popup has to appear
 * on the screen.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.ChartHarness.field;
import static unnamed.ChartHarness.postPress;
import static unnamed.ChartHarness.showingDialog;
import static unnamed.SymbolLoadTest.*;

import java.awt.Choice;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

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
        // The search runs asynchronously, so the wait needs a single entry ending in a closing
        // parenthesis, the "name (SYMBOL)" form of a matched company.
        ChartHarness.waitFor(() -> d.resultsList.getItemCount() == 1 && d.resultsList.getItem(0).endsWith(")"), 10000);
        postPress(d.okButton);
        waitLoaded(h, "GE");
        // The symbol does not change on a period switch, so waitLoaded would pass at once; the old
        // series object is kept so waitReloaded can detect its replacement.
        PriceSeries old = h.chartModel.currentQuote;
        choose((Choice) field(h.chartView, "periodChoice"), "10 Yr");
        ChartHarness.waitReloaded(h, old);
        // Choosing the ten-year period is expected to give duration "10y" and frequency "m" while
        // the picked symbol stays loaded.
        assertEquals("10y", chart.getDuration());
        assertEquals("m", chart.getFrequency());
        assertEquals("GE", chart.getLoadedSymbol());
    }

    @Test
    public void symbolButtonOpensItsMenuToARealClick() throws Exception {
        ChartStyleHandler h = ChartHarness.handler(ChartHarness.startApplication("USERNAME=symmenu", "symbol=IBM"));
        waitLoaded(h, "IBM");
        Component button = (Component) field(h.chartView, "symbolButton");
        Point p = button.getLocationOnScreen();
        // An 80 by 20 strip starting 30 pixels below the button's top-left corner, where the popup
        // is expected; it is captured before the click as the baseline.
        Rectangle below = new Rectangle(p.x, p.y + 30, 80, 20);
        Robot r = new Robot();
        BufferedImage before = r.createScreenCapture(below);
        r.mouseMove(p.x + button.getWidth() / 2, p.y + button.getHeight() / 2);
        r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // More than 100 pixels changed in the strip counts as the menu having been painted.
        ChartHarness.waitFor(() -> DisplayTest.differing(before, r.createScreenCapture(below), new Rectangle(80, 20)) > 100, 5000);
        // One Down then Enter picks the menu's item that opens the look-up dialog, as the next
        // line expects.
        r.keyPress(KeyEvent.VK_DOWN);
        r.keyRelease(KeyEvent.VK_DOWN);
        r.keyPress(KeyEvent.VK_ENTER);
        r.keyRelease(KeyEvent.VK_ENTER);
        LookupDialog d = (LookupDialog) showingDialog("Look Up Symbol");
        postPress(d.cancelButton); // the modal dialog would block the next test's window
        ChartHarness.waitFor(() -> !d.isShowing(), 5000);
    }
}
