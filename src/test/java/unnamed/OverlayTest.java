/*
 * Checks what the chart draws over its price data: a split marker and its hover label, a candle
 * pattern label, footer links, an error for an unknown symbol, trade arrows, chart patterns, a
 * vendor pattern overlay, the live price tag with the forming bar, and a heat index pane. Tests
 * open a page through the browser harness, drive the canvas with synthetic mouse events and menu
 * or choice picks from DisplayTest, and judge drawing by counting pixels of one colour in a region
 * of a screenshot. Feature requests are checked by reading the parameters of the last price-data
 * request the shared test server recorded. Waits poll for loaded data, and short sleeps give a
 * repaint time to finish before a screenshot is taken.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.DisplayTest.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

import browser.Browser;

/** Readout and overlays on the chart, run through the browser start. */
public class OverlayTest {

    /** Where the yellow hover label box sits for a pointer at x, y. */
    static Rectangle labelBox(int x, int y) {
        // The box starts 18 pixels right of and below the pointer and is 30 by 8; a pointer at
        // (100, 50) gives the box at (118, 68, 30, 8), and yellow pixels inside it count as the
        // label.
        return new Rectangle(x + 18, y + 18, 30, 8);
    }

    @Test
    public void splitMarkerAndItsHoverLabel() throws Exception {
        Browser b = ChartHarness.open("USERNAME=ovl1", "symbol=GE");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            ChartPanel c = h.chartModel;
            // The first load covers a year, with more than 200 bars, and the test expects no
            // corporate action in that range.
            ChartHarness.waitFor(() -> c.currentQuote != null && c.currentQuote.getCount() > 200, 20000);
            assertEquals("the split lies before a year's bars", 0, c.currentQuote.actionCount());
            // Picking two years reloads with more bars; the wait also needs over 400 visible bars,
            // so the split's bar is on screen.
            choose((java.awt.Choice) field(h.chartView, "periodChoice"), "2 Yr");
            ChartHarness.waitFor(() -> c.currentQuote.getCount() > 400 && c.xAxis.visibleCount() > 400, 20000);
            // The pause lets the repaint finish before the screenshot.
            Thread.sleep(500);
            assertEquals(1, c.currentQuote.actionCount());
            CorporateAction split = (CorporateAction) c.currentQuote.actionElements().nextElement();
            // The test expects the split field to hold 50 for this 2 for 1 action, where prices
            // halve.
            assertEquals("2 for 1: the prices halve", 50, split.split);
            Rectangle plot = pricePlot(c);
            assertTrue("split triangle", count(shot(c), plot, Colors.chartSplitColor) > 20);
            // The split date is turned into an axis index, then x is stepped right from that bar's
            // position until indexContaining returns the same index, so the pointer sits on the
            // split's own bar and not on a neighbour.
            int i = c.xAxis.indexOf(new java.util.Date(split.date));
            int y = c.priceAxis.top + 40, x = c.xAxis.intPositionOf(i);
            while (c.xAxis.indexContaining(x) != i) x++;
            mouse(c, MouseEvent.MOUSE_MOVED, x, y, 0);
            assertTrue("label shown on the split bar", count(shot(c), labelBox(x, y), Color.yellow) > 150);
            // Moving 60 bars to the left leaves the split bar, and the old label box must then
            // have no yellow pixels at all.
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
                // The axis index is turned into the quote's own index through its date, because
                // barAt takes the quote index.
                int q = c.currentQuote.indexForDate(c.xAxis.dateAt(i));
                Bar b0 = c.currentQuote.barAt(q), b1 = c.currentQuote.barAt(q - 1), b2 = c.currentQuote.barAt(q - 2);
                if (b0.close >= b0.open && b1.close >= b1.open && b2.close >= b2.open
                        && c.priceAxis.scaleToPixel(b0.high) > c.priceAxis.top + 80) break;
            }
            int x = barX(c, i), y = c.priceAxis.top + 30;
            // In candle style, hovering over the bar shows the pattern label.
            choose(style, "Candle");
            mouse(c, MouseEvent.MOUSE_MOVED, x, y, 0);
            assertTrue("pattern label", count(shot(c), labelBox(x, y), Color.yellow) > 150);
            choose(style, "Bar");
            // The pointer moves one pixel, so a new move event arrives after the switch to bar
            // style, and the old label box must then be free of yellow.
            mouse(c, MouseEvent.MOUSE_MOVED, x + 1, y, 0);
            assertEquals(0, count(shot(c), labelBox(x, y), Color.yellow));
        } finally {
            b.close();
        }
    }

    /** Clicks at the middle of r on the chart and returns what the page was asked to open. */
    static String clickLink(ChartPanel c, Rectangle r) throws Exception {
        // System.out is swapped for a buffer while the mouse events run, since the footer-link
        // test reads the printed showDocument text; the old stream is restored in finally even if
        // an event throws.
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
    public void footerLogoLinkOpensTheVendorSiteAndTheStripBesideItNothing() throws Exception {
        Browser b = openIbm("ovl3");
        try {
            ChartPanel c = ChartHarness.handler(b).chartModel;
            // The left button area opens the vendor site, while a four-pixel strip 30 pixels right
            // of the link area's right edge must print no showDocument at all.
            assertTrue(clickLink(c, ChartPanel.getLeftButtonBounds(c)).contains("showDocument http://www.chartvendor.example/ _blank"));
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
            // There is no error before the bad symbol; after it loads, the message names that
            // symbol, and loading a known symbol clears it again.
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
            // Without the show-trades privilege the Tools menu has no such item.
            assertNull("stops at the gate", find(ChartHarness.handler(b).chartView.toolsMenu, "Show Trades"));
        } finally {
            b.close();
        }
        ChartHarness.server().grant("ovl6", "javacharts.showTrades.enabled", "true");
        b = openIbm("ovl6");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            ChartPanel c = h.chartModel;
            // The rectangle is 16 pixels wide and centred on one fixed bar, and the green pixels
            // it holds before the toggle are the baseline.
            int x = c.xAxis.intPositionOf(c.xAxis.indexOf(new java.util.Date("3/10/2026")));
            Rectangle bar = new Rectangle(x - 8, c.priceAxis.top, 16, c.priceAxis.bottom);
            int none = count(shot(c), bar, Color.green);
            menu(h.chartView.toolsMenu, "Show Trades");
            assertTrue(h.chartModel.chartRenderer.isShowTrades());
            // the chart reloads asking for the trades and gets the four IBM trades of its year
            ChartHarness.waitFor(() -> "0".equals(lastQuery().get("ShowTrades")) && new java.util.ArrayList<Object>(c.chartRenderer.items).stream()
                    .filter(o -> o instanceof TradeArrow).count() == 4, 10000);
            // After the reload with the trades parameter at 0 and four trade arrows in the
            // renderer, the green count around that bar must exceed the baseline by more than 10.
            assertTrue("buy arrow at the 3/10 bar", count(shot(c), bar, Color.green) > none + 10);
            // Choosing the item again turns trades off, and the green count must return exactly to
            // the baseline.
            menu(h.chartView.toolsMenu, "Show Trades");
            assertFalse(h.chartModel.chartRenderer.isShowTrades());
            assertEquals("arrows gone", none, count(shot(c), bar, Color.green));
        } finally {
            b.close();
        }
    }

    // ---- chart patterns, the vendor overlay, the live price tag, the heat index ----

    /** The names of the chart patterns among the drawings the chart holds. */
    static java.util.List<String> patternNames(ChartStyleHandler h) {
        // The renderer's list is copied before the scan so the loop does not walk a list that may
        // change while the chart loads; names are sorted so comparisons do not depend on arrival
        // order.
        java.util.List<String> l = new java.util.ArrayList<>();
        for (Object o : new java.util.ArrayList<Object>(h.chartModel.chartRenderer.items))
            if (o instanceof ChartPattern) l.add(((ChartPattern) o).getPatternName());
        java.util.Collections.sort(l);
        return l;
    }

    /** The last price-data request the server got. */
    static java.util.Map<String, String> lastQuery() throws Exception {
        // Takes the newest recorded request; with none recorded, get(-1) would throw, so callers
        // use it only after a page has loaded.
        java.util.List<java.util.Map<String, String>> q = ChartHarness.server().quoteRequests();
        return q.get(q.size() - 1);
    }

    @Test
    public void chartPatternsArriveWhenTurnedOnAndHideByName() throws Exception {
        for (String p : new String[] {"javacharts.patterns", "patterns.intraday.allow", "patterns.eod.allow"})
            ChartHarness.server().grant("ovl7", p, "true");
        Browser b = openIbm("ovl7");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            ChartPanel c = h.chartModel;
            // Until patterns are turned on, the request carries the pattern parameter as 0 and the
            // renderer holds none.
            assertEquals("no pattern asked yet", "0", lastQuery().get("AutoChartist"));
            assertTrue(patternNames(h).isEmpty());
            BufferedImage none = shot(c);
            menu(h.chartView.toolsMenu, "All Patterns On");
            ChartHarness.waitFor(() -> patternNames(h).size() == 2, 10000);
            // Once all patterns are on, the request's pattern parameter must equal the renderer's
            // pattern mask written in decimal.
            assertEquals(String.valueOf(c.chartRenderer.getPatternMask()), lastQuery().get("AutoChartist"));
            // the 1-year chart gets the two patterns of this year, not the one of 2025
            assertEquals(java.util.List.of("Channel Up", "Descending Triangle"), patternNames(h));
            BufferedImage on = shot(c);
            // differing counts pixels in the price plot that changed against the pattern-free
            // shot; more than 100 means pattern lines were drawn.
            int drawn = differing(none, on, pricePlot(c));
            assertTrue("pattern lines drawn: " + drawn, drawn > 100);
            menu(h.chartView.toolsMenu, "Channel Up");
            int left = differing(none, shot(c), pricePlot(c));
            // With one pattern hidden, the changed count must lie more than 30 inside both ends:
            // if drawn is 200, left must be between 31 and 169, so one pattern is gone and the
            // other still shows.
            assertTrue("one pattern hidden: " + left + " of " + drawn, left > 30 && left < drawn - 30);
        } finally {
            b.close();
        }
    }

    @Test
    public void vendorOverlayToggleReloadsWithAndWithoutTheOverlay() throws Exception {
        // A page parameter turns the overlay on; its menu item starts checked, and the request
        // carries the overlay key with 0.
        Browser b = openIbm("ovl8", "recognia=true");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            java.awt.CheckboxMenuItem item = (java.awt.CheckboxMenuItem) find(h.chartView.toolsMenu, "Show Recognia Patterns");
            assertTrue(item.getState());
            assertEquals("0", lastQuery().get("recognia"));
            assertEquals(java.util.List.of("Head and Shoulders"), patternNames(h));
            menu(h.chartView.toolsMenu, "Show Recognia Patterns");
            // Unchecking reloads with the overlay key left out of the request and no patterns;
            // checking again brings the key back with the one pattern.
            ChartHarness.waitFor(() -> !lastQuery().containsKey("recognia") && patternNames(h).isEmpty(), 10000);
            assertFalse(item.getState());
            menu(h.chartView.toolsMenu, "Show Recognia Patterns");
            ChartHarness.waitFor(() -> lastQuery().containsKey("recognia") && patternNames(h).size() == 1, 10000);
        } finally {
            b.close();
        }
    }

    @Test
    public void streamingIntradayShowsTheLivePriceTagAndTheFormingBar() throws Exception {
        // Streaming, intraday charts and an intraday duration are all granted before the page
        // opens.
        ChartHarness.server().grant("ovl10", "javacharts.streamingCharts", "true");
        ChartHarness.server().grant("ovl10", "javacharts.intradayCharts", "true");
        ChartHarness.server().grant("ovl10", "quote.intradayDuration", "5");
        Browser b = openIbm("ovl10");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            ChartPanel c = h.chartModel;
            choose((java.awt.Choice) field(h.chartView, "periodChoice"), "1 day");
            // The one-day pick switches the chart to intraday mode; the test expects 390 bars from
            // the server.
            ChartHarness.waitFor(() -> c.isIntradayMode() && c.currentQuote.getCount() == 390, 20000);
            Thread.sleep(500);
            // Before streaming starts, the area right of the last stored bar holds no green or
            // red.
            assertEquals("no forming bar before streaming", 0, formingBar(shot(c), rightOfLastBar(c)));
            call(b, "startStreaming");
            // The crosshair field holds the live bar; the wait passes once its close is positive
            // and differs from the last stored close by more than 0.001, which shows a streamed
            // price arrived.
            ChartHarness.waitFor(() -> ((Bar) field(c, "crosshair")).close > 0
                    && Math.abs(((Bar) field(c, "crosshair")).close - c.currentQuote.getLastBar().close) > 0.001, 15000);
            Thread.sleep(300);
            BufferedImage img = shot(c);
            int y = c.priceAxis.scaleToPixel(((Bar) field(c, "crosshair")).close);
            // The price tag is looked for as over 100 black pixels in a 30 by 16 box at the live
            // price's height just right of the axis.
            assertTrue("price tag at the live price", count(img, new Rectangle(c.xAxis.right + 4, y - 8, 30, 16), Color.black) > 100);
            assertTrue("green or red bar one slot right of the last", formingBar(img, rightOfLastBar(c)) >= 3);
        } finally {
            b.close();
        }
    }

    /** The price pane right of the last stored bar. */
    static Rectangle rightOfLastBar(ChartPanel c) {
        // The strip starts one pixel right of the last stored bar and runs to the axis right edge,
        // from the price top down to labelHeight; a last bar at x 400 with right edge 500 gives a
        // strip 99 wide.
        int x = c.xAxis.intValueAt(c.lastBarDate()) + 1;
        return new Rectangle(x, c.priceAxis.top, c.xAxis.right - x, c.priceAxis.labelHeight - c.priceAxis.top);
    }

    static int formingBar(BufferedImage img, Rectangle slot) {
        // Adds darker green and plain red pixels, the two colours the test accepts for a forming
        // bar.
        return count(img, slot, Color.green.darker()) + count(img, slot, Color.red);
    }

    @Test
    public void heatIndexSeriesIsAskedForAndDrawnInItsPane() throws Exception {
        ChartHarness.server().grant("ovl9", "javacharts.relegence.heatIndex", "true");
        Browser b = openIbm("ovl9");
        try {
            ChartPanel c = ChartHarness.handler(b).chartModel;
            // With the heat index privilege the first request asks for it with 1, and the base
            // series has one value per quote bar.
            assertEquals("1", lastQuery().get("heatindex"));
            assertEquals(c.currentQuote.getCount(), c.currentQuote.baseSeries.getCount());
            call(b, "setIndicator", "RG_HI");
            // A one-element array lets the lambda store the study it finds, since a local captured
            // by a lambda must be effectively final.
            Criterion[] hi = new Criterion[1];
            ChartHarness.waitFor(() -> {
                // activeStudies is copied before the scan; if several studies have the key RG_HI,
                // the last one wins.
                for (Object o : new java.util.ArrayList<Object>((java.util.Vector<?>) field(c, "activeStudies")))
                    if (((Criterion) o).instrument.key.equals("RG_HI")) hi[0] = (Criterion) o;
                return hi[0] != null;
            }, 10000);
            Thread.sleep(500);
            BufferedImage img = shot(c);
            Color color = (Color) hi[0].colors.elementAt(0);
            // The pane spans the x axis and runs from the study palette's drawLeft to its
            // labelHeight, used here as its top and bottom.
            Rectangle pane = new Rectangle(c.xAxis.left, hi[0].palette.drawLeft, c.xAxis.right - c.xAxis.left,
                    hi[0].palette.labelHeight - hi[0].palette.drawLeft);
            assertTrue("heat ticks drawn", count(img, pane, color) > 150);
            // Counting rows that hold the study colour shows the ticks sit at different heights;
            // more than 10 rows means the value changes from day to day.
            int rows = 0;
            for (int y = pane.y; y < pane.y + pane.height; y++)
                if (count(img, new Rectangle(pane.x, y, pane.width, 1), color) > 0) rows++;
            assertTrue("at heights that differ from day to day: " + rows, rows > 10);
        } finally {
            b.close();
        }
    }

    @Test
    public void withoutPrivilegesOrOverlayParameterNoPatternsHeatIndexOrPriceTag() throws Exception {
        Browser b = openIbm("ovl11");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            ChartPanel c = h.chartModel;
            // Without privileges or the overlay parameter, neither pattern menu item exists, and
            // the last request carries none of the three feature keys.
            assertNull(find(h.chartView.toolsMenu, "Chart Patterns"));
            assertNull(find(h.chartView.toolsMenu, "Show Recognia Patterns"));
            java.util.Map<String, String> q = lastQuery();
            assertFalse(q.containsKey("AutoChartist") || q.containsKey("recognia") || q.containsKey("heatindex"));
            // baseSeries stays null, and a request for the RG_HI indicator is dropped rather than
            // added to the study set.
            assertNull(c.currentQuote.baseSeries);
            call(b, "setIndicator", "RG_HI");
            assertEquals("unknown study dropped", 0, h.currentStudySet.studies.size());
            call(b, "startStreaming");
            // After two seconds, a 30 by 60 box around the last close, right of the axis, must
            // hold no black pixels, so no price tag is drawn.
            Thread.sleep(2000);
            int y = c.priceAxis.scaleToPixel(c.currentQuote.getLastBar().close);
            assertEquals("no price tag", 0, count(shot(c), new Rectangle(c.xAxis.right + 4, y - 30, 30, 60), Color.black));
        } finally {
            b.close();
        }
    }
}
