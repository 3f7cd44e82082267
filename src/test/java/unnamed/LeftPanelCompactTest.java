/*
 * Checks the compact left-panel layout, in which step buttons under the tree load the next or
 * previous symbol of the selected list. The class setup turns compact mode on through os.name
 * before any test builds the UI. The test then opens a page, selects a list and presses the
 * buttons, waiting for each load.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.ChartHarness.loadedSymbol;
import static unnamed.LeftPanelTest.*;

import java.awt.Container;
import java.awt.event.InputEvent;

import org.junit.BeforeClass;
import org.junit.Test;

import browser.Browser;

/** The compact layout (a Mac look) adds step buttons below the tree; it is chosen from os.name when the UI loads. */
public class LeftPanelCompactTest {
    @BeforeClass
    public static void compactLayout() {
        // The real os.name is kept so the finally block can put it back, whatever the assertion
        // does.
        String os = System.getProperty("os.name");
        System.setProperty("os.name", "Mac OS X");
        try {
            // Reading this static field initialises UiConstants if it was not yet loaded, while
            // os.name holds the value set above; the assertion stops the class if compact mode is
            // off.
            assertTrue(UiConstants.compactLayout);
        } finally {
            System.setProperty("os.name", os);
        }
    }

    @Test
    public void compactButtonsStepThroughTheList() throws Exception {
        Browser b = openWithGainers("lp7");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            WatchTreePanel t = showingTree(h);
            press(t, 60, 2, System.currentTimeMillis(), InputEvent.BUTTON1_MASK);
            java.awt.Button[] buttons = new java.awt.Button[4];
            // The buttons are the first four components of the South slot of chartPanel3's
            // BorderLayout; index 2 steps forward and index 1 steps back.
            Container strip = (Container) ((java.awt.BorderLayout) h.chartView.chartPanel3.getLayout()).getLayoutComponent("South");
            for (int i = 0; i < 4; i++) buttons[i] = (java.awt.Button) strip.getComponent(i);
            assertEquals(">", buttons[2].getLabel());
            // With the Gainers folder selected, the first step loads its first entry and the
            // second step its next one; the back button then returns to the first.
            click(buttons[2]);
            ChartHarness.waitFor(() -> "MSFT".equals(loadedSymbol(b)), 10000);
            click(buttons[2]);
            ChartHarness.waitFor(() -> "INTC".equals(loadedSymbol(b)), 10000);
            click(buttons[1]);
            ChartHarness.waitFor(() -> "MSFT".equals(loadedSymbol(b)), 10000);
        } finally {
            b.close();
        }
    }

}
