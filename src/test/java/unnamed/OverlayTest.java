package unnamed;

import static org.junit.Assert.*;
import static unnamed.DisplayTest.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

import browser.Browser;

/** Readout and overlays on the chart (jobs.md E 42-51), run through the browser start. */
public class OverlayTest {

    /** Where the yellow hover label box sits for a pointer at x, y. */
    static Rectangle labelBox(int x, int y) {
        return new Rectangle(x + 18, y + 18, 30, 8);
    }

    @Test
    public void splitMarkerAndItsHoverLabel() throws Exception {
        Browser b = ChartHarness.open("USERNAME=ovl1", "symbol=GE");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            ChartPanel c = h.chartModel;
            ChartHarness.waitFor(() -> c.currentQuote != null && c.currentQuote.getCount() > 200, 20000);
            choose((java.awt.Choice) field(h.chartView, "periodChoice"), "2 Yr");
            ChartHarness.waitFor(() -> c.currentQuote.getCount() > 400 && c.xAxis.visibleCount() > 400, 20000);
            Thread.sleep(500);
            assertEquals(1, c.currentQuote.actionCount());
            CorporateAction split = (CorporateAction) c.currentQuote.actionElements().nextElement();
            Rectangle plot = pricePlot(c);
            assertTrue("split triangle", count(shot(c), plot, Colors.chartSplitColor) > 20);
            int i = c.xAxis.indexOf(new java.util.Date(split.date));
            int y = c.priceAxis.top + 40, x = c.xAxis.intPositionOf(i);
            while (c.xAxis.indexContaining(x) != i) x++;
            mouse(c, MouseEvent.MOUSE_MOVED, x, y, 0);
            assertTrue("label shown on the split bar", count(shot(c), labelBox(x, y), Color.yellow) > 150);
            mouse(c, MouseEvent.MOUSE_MOVED, barX(c, i - 60), y, 0);
            assertEquals("no label off it", 0, count(shot(c), labelBox(x, y), Color.yellow));
        } finally {
            b.close();
        }
    }

    @Test
    public void candlePatternLabelOnlyInCandleStyle() throws Exception {
        Browser b = openIbm("ovl2");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            ChartPanel c = h.chartModel;
            java.awt.Choice style = (java.awt.Choice) field(h.chartView, "styleChoice");
            // a bar that closes up after two rising bars: Three White Soldiers at least
            int i = c.xAxis.lastIndex() - 5;
            for (;; i--) {
                int q = c.currentQuote.indexForDate(c.xAxis.dateAt(i));
                Bar b0 = c.currentQuote.barAt(q), b1 = c.currentQuote.barAt(q - 1), b2 = c.currentQuote.barAt(q - 2);
                if (b0.close >= b0.open && b1.close >= b1.open && b2.close >= b2.open
                        && c.priceAxis.scaleToPixel(b0.high) > c.priceAxis.top + 80) break;
            }
            int x = barX(c, i), y = c.priceAxis.top + 30;
            choose(style, "Candle");
            mouse(c, MouseEvent.MOUSE_MOVED, x, y, 0);
            assertTrue("pattern label", count(shot(c), labelBox(x, y), Color.yellow) > 150);
            choose(style, "Bar");
            mouse(c, MouseEvent.MOUSE_MOVED, x + 1, y, 0);
            assertEquals(0, count(shot(c), labelBox(x, y), Color.yellow));
        } finally {
            b.close();
        }
    }

    /** Clicks at the middle of r on the chart and returns what the page was asked to open. */
    static String clickLink(ChartPanel c, Rectangle r) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        java.io.PrintStream old = System.out;
        System.setOut(new java.io.PrintStream(out, true));
        try {
            int x = r.x + r.width / 2, y = r.y + r.height / 2;
            mouse(c, MouseEvent.MOUSE_MOVED, x, y, 0);
            mouse(c, MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1_DOWN_MASK);
            mouse(c, MouseEvent.MOUSE_RELEASED, x, y, 0);
        } finally {
            System.setOut(old);
        }
        Thread.sleep(1000);
        return out.toString();
    }

    @Test
    public void footerLinksOpenTheVendorSiteAndTheTerms() throws Exception {
        Browser b = openIbm("ovl3", "agreement.script=http://terms.example/agreement.html");
        try {
            ChartPanel c = ChartHarness.handler(b).chartModel;
            assertTrue(clickLink(c, ChartPanel.getLeftButtonBounds(c)).contains("showDocument http://www.chartvendor.example/ _blank"));
            assertTrue(clickLink(c, ChartPanel.getButtonBounds(c)).contains("showDocument http://terms.example/agreement.html _blank"));
            Rectangle r = ChartPanel.getButtonBounds(c);
            assertFalse("a click beside the links opens nothing",
                    clickLink(c, new Rectangle(r.x + r.width + 30, r.y, 4, r.height)).contains("showDocument"));
        } finally {
            b.close();
        }
    }

    @Test
    public void unknownSymbolShowsAnErrorOnTheChart() throws Exception {
        Browser b = openIbm("ovl4");
        try {
            ChartPanel c = ChartHarness.handler(b).chartModel;
            assertNull(ChartPanel.getErrorMessage(c));
            call(b, "loadSymbol", "QQZZX");
            ChartHarness.waitFor(() -> ChartPanel.getErrorMessage(c) != null, 10000);
            assertTrue(ChartPanel.getErrorMessage(c).contains("QQZZX"));
            call(b, "loadSymbol", "MSFT");
            ChartHarness.waitFor(() -> ChartPanel.getErrorMessage(c) == null && "MSFT".equals(c.getSymbol()), 10000);
        } finally {
            b.close();
        }
    }

    @Test
    public void showTradesIsGatedAndTogglesPastTheGate() throws Exception {
        Browser b = openIbm("ovl5");
        try {
            assertNull("stops at the gate", find(ChartHarness.handler(b).chartView.toolsMenu, "Show Trades"));
        } finally {
            b.close();
        }
        ChartHarness.server().grant("ovl6", "javacharts.showTrades.enabled", "true");
        b = openIbm("ovl6");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            menu(h.chartView.toolsMenu, "Show Trades");
            assertTrue(h.chartModel.chartRenderer.isShowTrades());
            menu(h.chartView.toolsMenu, "Show Trades");
            assertFalse(h.chartModel.chartRenderer.isShowTrades());
        } finally {
            b.close();
        }
    }
}
