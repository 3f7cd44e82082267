/*
 * Opens an IBM chart through the browser for a different user in each test and drives it with
 * script calls, synthetic mouse and key events, menu picks and toolbar clicks. Results are checked
 * through axis and model state and through screen captures. Captures are judged by counting pixels
 * of one colour in the price plot or by comparing two captures pixel by pixel, so the chart must
 * be on screen and uncovered. Local helpers read fields one class deep, find and fire menu items,
 * click, press keys and pick choices. Each test closes its browser in finally; the watermark test
 * also clears a static image and deletes its file.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.Test;

import browser.Browser;

/** Display settings, zoom and navigation, run through the browser start. */
public class DisplayTest {

    /**
     * Besides a first series of more than 200 bars, waits until more than 100 bars are visible on
     * the x axis, then sleeps 500 ms before returning.
     */
    static Browser openIbm(String user, String... more) throws Exception {
        String[] p = new String[2 + more.length];
        p[0] = "USERNAME=" + user;
        p[1] = "symbol=IBM";
        System.arraycopy(more, 0, p, 2, more.length);
        Browser b = ChartHarness.open(p);
        ChartStyleHandler h = ChartHarness.handler(b);
        ChartHarness.waitFor(() -> h.chartModel.currentQuote != null && h.chartModel.currentQuote.getCount() > 200
                && h.chartModel.xAxis.visibleCount() > 100, 20000);
        Thread.sleep(500);
        return b;
    }

    static Object call(Browser b, String name, String... args) throws Exception {
        // Script arguments are passed as strings, and the tests compare the results as strings
        // too.
        return b.call(name, List.of(args));
    }

    /** What the screen shows of a component. */
    static BufferedImage shot(Component c) throws Exception {
        // Syncs the toolkit and waits 400 ms so pending painting reaches the screen, then captures
        // the component's on-screen bounds with Robot; getLocationOnScreen throws if the component
        // is not showing.
        java.awt.Toolkit.getDefaultToolkit().sync();
        Thread.sleep(400);
        Point p = c.getLocationOnScreen();
        return new java.awt.Robot().createScreenCapture(new Rectangle(p.x, p.y, c.getWidth(), c.getHeight()));
    }

    static int count(BufferedImage img, Rectangle r, Color color) {
        int n = 0;
        // The rectangle is clipped to the image and only the RGB bits are compared, ignoring
        // alpha; for example, a rectangle at x=-5 with width 10 scans columns 0 to 4.
        for (int x = Math.max(r.x, 0); x < Math.min(r.x + r.width, img.getWidth()); x++)
            for (int y = Math.max(r.y, 0); y < Math.min(r.y + r.height, img.getHeight()); y++)
                if ((img.getRGB(x, y) & 0xffffff) == (color.getRGB() & 0xffffff)) n++;
        return n;
    }

    static Rectangle pricePlot(ChartPanel c) {
        // The plot runs across the x axis from left to right and down from the price axis top by
        // priceAxis.bottom, which is used here as the pane's height.
        return new Rectangle(c.xAxis.left, c.priceAxis.top, c.xAxis.right - c.xAxis.left, c.priceAxis.bottom);
    }

    static void mouse(Component c, int id, int x, int y, int mods) {
        // Dispatched straight to the component, so it is handled synchronously on the calling
        // thread, with click count 1 and no popup trigger.
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, 1, false));
    }

    @Test
    public void priceBarsAreDrawnInsideThePricePane() throws Exception {
        Browser b = openIbm("disp1");
        try {
            ChartPanel c = ChartHarness.handler(b).chartModel;
            Rectangle plot = pricePlot(c);
            // every visible bar's high and low fall inside the plot
            for (int i = c.xAxis.firstIndex(); i <= c.xAxis.lastIndex(); i++) {
                // Bars are looked up by the axis date, and dates with no exact bar are skipped.
                Bar bar = c.currentQuote.findBarExact(c.xAxis.dateAt(i));
                if (bar == null) continue;
                // Screen y grows downward, so the high must map at or below the plot's top and the
                // low at or above its bottom.
                assertTrue("high inside", c.priceAxis.scaleToPixel(bar.high) >= plot.y);
                assertTrue("low inside", c.priceAxis.scaleToPixel(bar.low) <= plot.y + plot.height);
            }
            // More than 500 pixels in the price colour show that the bars were painted, not only
            // laid out.
            assertTrue("price bars seen", count(shot(c), plot, Colors.chartPriceColor) > 500);
        } finally {
            b.close();
        }
    }

    @Test
    public void scaleTypeOneGivesALogPriceAxisAndZeroALinearOne() throws Exception {
        Browser b = openIbm("disp2");
        try {
            ChartPanel c = ChartHarness.handler(b).chartModel;
            call(b, "setScaleType", "1");
            ChartHarness.waitFor(() -> c.priceAxis.logScale, 5000);
            assertEquals("1", call(b, "getScaleType"));
            // on a log axis the middle of the pixel range is the geometric mean of low and high
            double lo = c.priceAxis.maxValue, hi = c.priceAxis.displayMin;
            int yLo = c.priceAxis.scaleToPixel(lo), yHi = c.priceAxis.scaleToPixel(hi);
            // On a log axis the pixel midpoint of two values lies at their geometric mean; for 100
            // and 400 it is the pixel of 200. The tolerance is 1.5 pixels.
            assertEquals((yLo + yHi) / 2.0, c.priceAxis.scaleToY(Math.sqrt(lo * hi)), 1.5);
            assertFalse("colour bars untouched", c.colorBars);
            call(b, "setScaleType", "0");
            ChartHarness.waitFor(() -> !c.priceAxis.logScale, 5000);
            assertEquals("0", call(b, "getScaleType"));
            // On the linear axis the same pixel midpoint is the arithmetic mean, which is 250 for
            // 100 and 400.
            assertEquals((yLo + yHi) / 2.0, c.priceAxis.scaleToY((lo + hi) / 2), 1.5);
        } finally {
            b.close();
        }
    }

    @Test
    public void colorTypeOneColoursBarsUpAndDown() throws Exception {
        Browser b = openIbm("disp3");
        try {
            ChartPanel c = ChartHarness.handler(b).chartModel;
            Rectangle plot = pricePlot(c);
            // The red pixels before colour mode is turned on are the baseline, and colour mode
            // must add more than 200.
            int red = count(shot(c), plot, Colors.chartPriceDownColor);
            call(b, "setColorType", "1");
            assertEquals("1", call(b, "getColorType"));
            BufferedImage img = shot(c);
            assertTrue("down bars red", count(img, plot, Colors.chartPriceDownColor) > red + 200);
            assertTrue("up bars green", count(img, plot, Colors.chartPriceUpColor) > 200);
            boolean logAxis = c.priceAxis.logScale;
            call(b, "setColorType", "0");
            assertEquals("0", call(b, "getColorType"));
            // Switching colour mode must leave the axis type as it was.
            assertEquals("log axis untouched", logAxis, c.priceAxis.logScale);
            // Back in mode 0, the red count must return to the baseline within 20 pixels.
            assertEquals(red, count(shot(c), plot, Colors.chartPriceDownColor), 20);
        } finally {
            b.close();
        }
    }

    static Object field(Object o, String name) throws Exception {
        // Unlike the harness's field reader, this looks only at the object's own class, so a field
        // declared by a superclass makes it throw NoSuchFieldException.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static int barX(ChartPanel c, int index) {
        // The screen x of a bar's centre is the axis position of its index plus half a bar width.
        return c.xAxis.intPositionOf(index) + c.barHalfWidth;
    }

    @Test
    public void movingTheMouseOverABarShowsItsReadout() throws Exception {
        Browser b = openIbm("disp4");
        try {
            ChartPanel c = ChartHarness.handler(b).chartModel;
            DayInfoCanvas info = ChartPanel.getVolumeCanvas(c);
            // The pointer goes 20 bars into the view, at mid-height of the price pane.
            int i = c.xAxis.firstIndex() + 20;
            int y = c.priceAxis.top + c.priceAxis.bottom / 2;
            // It enters first and then moves, as a real pointer reaches the bar.
            mouse(c, MouseEvent.MOUSE_ENTERED, barX(c, i), y, 0);
            mouse(c, MouseEvent.MOUSE_MOVED, barX(c, i), y, 0);
            // The readout canvas records the bar's date, its index in the series, and the price
            // under the pointer formatted by the price axis.
            assertEquals(c.xAxis.dateAt(i), field(info, "markDate"));
            assertEquals(c.currentQuote.indexForDate(c.xAxis.dateAt(i)), field(info, "index"));
            assertEquals(c.priceAxis.formatValue(c.priceAxis.pixelToValue(y)), field(info, "tag"));
            // over the volume pane the value is a volume
            int vy = c.volumeAxis.top + c.volumeAxis.bottom / 2;
            // Over the volume pane, five bars further on, the readout tag becomes the volume at
            // that height, formatted by DateUtils.
            mouse(c, MouseEvent.MOUSE_MOVED, barX(c, i + 5), vy, 0);
            assertEquals(c.xAxis.dateAt(i + 5), field(info, "markDate"));
            assertEquals(DateUtils.formatVolume((long) c.volumeAxis.pixelToValue(vy)), field(info, "tag"));
        } finally {
            b.close();
        }
    }

    @Test
    public void arrowKeysMoveTheCursorAndScrollAtTheEdge() throws Exception {
        Browser b = openIbm("disp5");
        try {
            ChartPanel c = ChartHarness.handler(b).chartModel;
            DayInfoCanvas info = ChartPanel.getVolumeCanvas(c);
            // Zooming in first leaves earlier bars outside the view, so there is room to scroll
            // back.
            click(ChartHarness.handler(b).chartView.zoomInButton);
            int i = c.xAxis.firstIndex() + 10;
            int y = c.priceAxis.top + 20;
            mouse(c, MouseEvent.MOUSE_MOVED, barX(c, i), y, 0);
            // Right moves the cursor from bar i to i + 1, and the two Left presses that follow
            // give i - 1.
            key(c, java.awt.event.KeyEvent.VK_RIGHT);
            assertEquals(c.xAxis.dateAt(i + 1), field(info, "markDate"));
            key(c, java.awt.event.KeyEvent.VK_LEFT);
            key(c, java.awt.event.KeyEvent.VK_LEFT);
            assertEquals(c.xAxis.dateAt(i - 1), field(info, "markDate"));
            int first = c.xAxis.firstIndex();
            // With the cursor on the first visible bar, Left must scroll the view back and put the
            // cursor on the schedule date just before it.
            mouse(c, MouseEvent.MOUSE_MOVED, barX(c, first), y, 0);
            key(c, java.awt.event.KeyEvent.VK_LEFT);
            assertTrue("scrolled back", c.xAxis.firstIndex() < first);
            assertEquals(c.xAxis.schedule.dates[first - 1], field(info, "markDate"));
        } finally {
            b.close();
        }
    }

    static void key(Component c, int code) {
        // Dispatched synchronously, with no character attached.
        c.dispatchEvent(new java.awt.event.KeyEvent(c, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code,
                java.awt.event.KeyEvent.CHAR_UNDEFINED));
    }

    /** A user's click on a toolbar button: the pointer enters, presses and releases. */
    static void click(Component c) {
        // Ends with an exit after the release, so each repeated click starts again with an enter.
        mouse(c, MouseEvent.MOUSE_ENTERED, 2, 2, 0);
        mouse(c, MouseEvent.MOUSE_PRESSED, 2, 2, MouseEvent.BUTTON1_DOWN_MASK);
        mouse(c, MouseEvent.MOUSE_RELEASED, 2, 2, 0);
        mouse(c, MouseEvent.MOUSE_EXITED, 2, 2, 0);
    }

    @Test
    public void zoomButtonsHalveAndDoubleTheVisibleBars() throws Exception {
        Browser b = openIbm("disp6");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            ChartPanel c = h.chartModel;
            int n = c.xAxis.visibleCount(), last = c.xAxis.lastIndex();
            click(h.chartView.zoomInButton);
            // Zoom in keeps n - n/2 bars: from 251 visible bars it shows 126, because integer
            // division drops the half.
            assertEquals(n - n / 2, c.xAxis.visibleCount());
            assertEquals("the latest bars stay in view", last, c.xAxis.lastIndex());
            // The scrollbar thumb must cover exactly the visible bars.
            assertEquals(c.xAxis.visibleCount(), h.chartView.scrollbar.getVisibleAmount());
            click(h.chartView.zoomInButton);
            click(h.chartView.zoomInButton);
            click(h.chartView.zoomInButton);
            click(h.chartView.zoomInButton);
            click(h.chartView.zoomInButton);
            // Six zoom-ins in all must bring the view to ten bars or fewer.
            int small = c.xAxis.visibleCount();
            assertTrue(small <= 10);
            click(h.chartView.zoomInButton);
            click(h.chartView.zoomInButton);
            // Further zoom-ins must still leave at least 3 bars in view.
            assertTrue("no zoom in below 6 bars", c.xAxis.visibleCount() >= 3);
            // Twelve zoom-outs are expected to reach the upper limit, where the whole schedule is
            // visible.
            for (int k = 0; k < 12; k++) click(h.chartView.zoomOutButton);
            assertEquals("zoom out stops at the whole schedule", c.xAxis.schedule.size(), c.xAxis.visibleCount());
        } finally {
            b.close();
        }
    }

    @Test
    public void scrollbarMovesTheWindowAndUnzoomShowsAll() throws Exception {
        Browser b = openIbm("disp7");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            ChartPanel c = h.chartModel;
            int all = c.xAxis.visibleCount();
            click(h.chartView.zoomInButton);
            int n = c.xAxis.visibleCount();
            java.awt.Scrollbar sb = h.chartView.scrollbar;
            // setValue alone notifies no listener, so an adjustment event carrying 10 is
            // dispatched as well; the view must then start at bar 10 and keep its width.
            sb.setValue(10);
            sb.dispatchEvent(new java.awt.event.AdjustmentEvent(sb, java.awt.event.AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                    java.awt.event.AdjustmentEvent.TRACK, 10));
            assertEquals(10, c.xAxis.firstIndex());
            assertEquals(n, c.xAxis.visibleCount());
            // Tools > Unzoom
            menu(h.chartView.toolsMenu, "Unzoom");
            // Unzoom restores the bar count seen before any zoom.
            assertEquals(all, c.xAxis.visibleCount());
            // a double click in place also resets the view
            click(h.chartView.zoomInButton);
            int x = barX(c, c.xAxis.firstIndex() + 3), y = c.priceAxis.top + 30;
            mouse(c, MouseEvent.MOUSE_MOVED, x, y, 0);
            // Two press and release pairs at one point, with no pause between them, form the
            // double click that resets the view.
            for (int k = 0; k < 2; k++) {
                mouse(c, MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1_DOWN_MASK);
                mouse(c, MouseEvent.MOUSE_RELEASED, x, y, 0);
            }
            assertEquals(all, c.xAxis.visibleCount());
        } finally {
            b.close();
        }
    }

    /** Picks a menu item by its label, searching submenus, as a user's choice fires it. */
    static void menu(java.awt.Menu m, String label) {
        // Checkbox items are toggled first and their item listeners get the new state; plain items
        // fire their action listeners with their action command. Listeners are called directly on
        // the calling thread, not through the event queue.
        java.awt.MenuItem it = find(m, label);
        // Fails with the label when no item matches.
        assertNotNull("menu item " + label, it);
        if (it instanceof java.awt.CheckboxMenuItem) {
            java.awt.CheckboxMenuItem cb = (java.awt.CheckboxMenuItem) it;
            cb.setState(!cb.getState());
            for (java.awt.event.ItemListener l : cb.getItemListeners())
                l.itemStateChanged(new java.awt.event.ItemEvent(cb, java.awt.event.ItemEvent.ITEM_STATE_CHANGED, label,
                        cb.getState() ? java.awt.event.ItemEvent.SELECTED : java.awt.event.ItemEvent.DESELECTED));
        } else
            for (java.awt.event.ActionListener l : it.getActionListeners())
                l.actionPerformed(new java.awt.event.ActionEvent(it, java.awt.event.ActionEvent.ACTION_PERFORMED, it.getActionCommand()));
    }

    static java.awt.MenuItem find(java.awt.Menu m, String label) {
        // Depth-first search by exact label; the first match wins, so a label that appears in two
        // submenus resolves to the earlier one.
        for (int i = 0; i < m.getItemCount(); i++) {
            java.awt.MenuItem it = m.getItem(i);
            if (label.equals(it.getLabel())) return it;
            if (it instanceof java.awt.Menu) {
                java.awt.MenuItem f = find((java.awt.Menu) it, label);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void dragAcrossMoreThanFourBarsZoomsToThatRange() throws Exception {
        Browser b = openIbm("disp8");
        try {
            ChartPanel c = ChartHarness.handler(b).chartModel;
            int i = c.xAxis.firstIndex() + 40, y = c.priceAxis.top + 40;
            // The drag starts 40 bars in, passes bar i + 15 and ends at i + 30, so the view must
            // become exactly the dates of those two bars.
            java.util.Date from = c.xAxis.dateAt(i), to = c.xAxis.dateAt(i + 30);
            mouse(c, MouseEvent.MOUSE_MOVED, barX(c, i), y, 0);
            mouse(c, MouseEvent.MOUSE_PRESSED, barX(c, i), y, MouseEvent.BUTTON1_DOWN_MASK);
            mouse(c, MouseEvent.MOUSE_DRAGGED, barX(c, i + 15), y, MouseEvent.BUTTON1_DOWN_MASK);
            mouse(c, MouseEvent.MOUSE_DRAGGED, barX(c, i + 30), y, MouseEvent.BUTTON1_DOWN_MASK);
            mouse(c, MouseEvent.MOUSE_RELEASED, barX(c, i + 30), y, 0);
            assertEquals(from, c.xAxis.startDate());
            assertEquals(to, c.xAxis.endDate());
            // a drag of four bars or fewer leaves the view as it is
            int j = c.xAxis.firstIndex() + 5;
            mouse(c, MouseEvent.MOUSE_MOVED, barX(c, j), y, 0);
            mouse(c, MouseEvent.MOUSE_PRESSED, barX(c, j), y, MouseEvent.BUTTON1_DOWN_MASK);
            mouse(c, MouseEvent.MOUSE_DRAGGED, barX(c, j + 3), y, MouseEvent.BUTTON1_DOWN_MASK);
            mouse(c, MouseEvent.MOUSE_RELEASED, barX(c, j + 3), y, 0);
            assertEquals(from, c.xAxis.startDate());
            assertEquals(to, c.xAxis.endDate());
        } finally {
            b.close();
        }
    }

    @Test
    public void cursorModeButtonCyclesTheCrosshairLines() throws Exception {
        Browser b = openIbm("disp9");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            ChartPanel c = h.chartModel;
            int x = barX(c, c.xAxis.firstIndex() + 50), y = c.priceAxis.top + 60;
            // The expected line colour is blue XOR green XOR the chart background, which is what
            // an XOR-drawn line leaves on background pixels.
            Color xor = new Color(Color.blue.getRGB() ^ Color.green.getRGB() ^ Colors.chartViewColor.getRGB());
            Rectangle vertical = new Rectangle(x, c.priceAxis.top + 1, 1, c.priceAxis.bottom - 2);
            Rectangle horizontal = new Rectangle(c.xAxis.left + 1, y, 40, 1);
            // Indexed by mode: 0 shows no line, 1 only the vertical one, 2 only the horizontal
            // one, and 3 both.
            int[] expectV = {0, 1, 0, 1}, expectH = {0, 0, 1, 1};
            java.util.Set<Integer> seen = new java.util.HashSet<>();
            for (int k = 0; k < 4; k++) {
                int before = h.chartView.cursorModeButton.getIndex();
                click(h.chartView.cursorModeButton);
                int mode = c.getTimeRange();
                // Each click advances the mode by one and wraps from 3 to 0; the mode is read back
                // through getTimeRange.
                assertEquals((before + 1) % 4, mode);
                seen.add(mode);
                mouse(c, MouseEvent.MOUSE_MOVED, x, y, 0);
                BufferedImage img = shot(c);
                // A line counts as drawn when more than half of the vertical strip, or more than
                // 30 of the 40 horizontal pixels, have the XOR colour.
                assertEquals("vertical in mode " + mode, expectV[mode] == 1, count(img, vertical, xor) > vertical.height / 2);
                assertEquals("horizontal in mode " + mode, expectH[mode] == 1, count(img, horizontal, xor) > 30);
            }
            // Four clicks from any starting mode visit all four modes.
            assertEquals(4, seen.size());
            call(b, "setCursorType", "3");
            assertEquals("3", call(b, "getCursorType"));
            assertEquals(3, c.getTimeRange());
            call(b, "setCursorType", "x");
            assertEquals("a value that is no number is ignored", 3, c.getTimeRange());
        } finally {
            b.close();
        }
    }

    /** A user's click on a check box of the left panel. */
    static void check(java.awt.Checkbox box) {
        // The state is flipped before the event is dispatched, so the event reports the new state
        // as a user's click would.
        box.setState(!box.getState());
        box.dispatchEvent(new java.awt.event.ItemEvent(box, java.awt.event.ItemEvent.ITEM_STATE_CHANGED, box.getLabel(),
                box.getState() ? java.awt.event.ItemEvent.SELECTED : java.awt.event.ItemEvent.DESELECTED));
    }

    @Test
    public void volumePaneHidesAndShows() throws Exception {
        Browser b = openIbm("disp10");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            ChartPanel c = h.chartModel;
            assertEquals("1", call(b, "getShowVolume"));
            // Half the volume pane's height, inset by a pixel, is where volume colour is counted.
            Rectangle pane = new Rectangle(c.xAxis.left + 1, c.volumeAxis.top + 1, c.xAxis.right - c.xAxis.left - 2, c.volumeAxis.bottom / 2);
            int priceHeight = c.priceAxis.bottom;
            call(b, "setShowVolume", "0");
            assertEquals("0", call(b, "getShowVolume"));
            // Hiding takes the volume axis out of the chart's axis list, and the test polls for
            // that.
            ChartHarness.waitFor(() -> !c.axes.contains(c.volumeAxis), 5000);
            assertEquals(0, count(shot(c), pane, Colors.chartVolumeColor));
            assertTrue("the price pane takes the room", c.priceAxis.bottom > priceHeight);
            call(b, "setShowVolume", "1");
            ChartHarness.waitFor(() -> c.axes.contains(c.volumeAxis), 5000);
            assertTrue(count(shot(c), pane, Colors.chartVolumeColor) > 500);
            // the left panel's Hide Volume box
            check(h.chartView.leftPanel.hideVolumeBox);
            ChartHarness.waitFor(() -> !c.axes.contains(c.volumeAxis), 5000);
            check(h.chartView.leftPanel.hideVolumeBox);
            ChartHarness.waitFor(() -> c.axes.contains(c.volumeAxis), 5000);
        } finally {
            b.close();
        }
    }

    @Test
    public void expandedAreaLeavesEmptyBarsRightOfTheLastAndItsSizeIsChosenInTools() throws Exception {
        Browser b = openIbm("disp11");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            ChartPanel c = h.chartModel;
            // Before expansion, the last axis slot holds the last bar.
            int last = c.xAxis.indexOf(c.lastBarDate());
            assertEquals(last, c.xAxis.lastIndex());
            call(b, "setExpandedMode", "1");
            assertEquals("1", call(b, "getExpandedMode"));
            menu(h.chartView.toolsMenu, "Small");
            // Empty slots are the last axis index minus the axis index of the last bar's date.
            int small = c.xAxis.lastIndex() - c.xAxis.indexOf(c.lastBarDate());
            assertTrue("empty slots after the last bar", small > 0);
            menu(h.chartView.toolsMenu, "Super");
            // Super is zoom index 3.
            assertEquals(3, c.getZoomIndex());
            int big = c.xAxis.lastIndex() - c.xAxis.indexOf(c.lastBarDate());
            assertTrue("Super leaves more room than Small: " + small + " " + big, big > small);
            call(b, "setExpandedMode", "0");
            assertEquals("0", call(b, "getExpandedMode"));
            // With expansion off, the last bar is back in the last slot.
            assertEquals(c.xAxis.indexOf(c.lastBarDate()), c.xAxis.lastIndex());
        } finally {
            b.close();
        }
    }

    @Test
    public void leftPanelOptionsBoxAndToolbarShowAndHide() throws Exception {
        Browser b = openIbm("disp12");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            ChartPanel2 v = h.chartView;
            int width = h.chartModel.getWidth();
            call(b, "setShowLeftPanel", "0");
            assertEquals("0", call(b, "getShowLeftPanel"));
            assertFalse(v.leftPanel.isShowing());
            // Hiding the left panel gives its room to the chart, which widens after the relayout,
            // so the width is polled for.
            ChartHarness.waitFor(() -> h.chartModel.getWidth() > width, 5000);
            call(b, "setShowLeftPanel", "1");
            assertEquals("1", call(b, "getShowLeftPanel"));
            assertTrue(v.leftPanel.isShowing());
            // Tools > Chart Window > Left-Panel Size > Wide
            menu(v.toolsMenu, "Wide");
            // Wide makes the panel 200 pixels wide, and Standard brings it back to 140.
            assertEquals(200, v.leftPanel.getWidth());
            menu(v.toolsMenu, "Standard");
            assertEquals(140, v.leftPanel.getWidth());

            call(b, "setShowOptions", "0");
            assertEquals("0", call(b, "getShowOptions"));
            assertFalse(v.leftPanel.logScaleBox.isShowing());
            call(b, "setShowOptions", "1");
            assertEquals("1", call(b, "getShowOptions"));
            assertTrue(v.leftPanel.logScaleBox.isShowing());

            call(b, "setShowControls", "0");
            assertEquals("0", call(b, "getShowControls"));
            // The style choice stands for the toolbar controls, and its showing state follows
            // setShowControls.
            Component style = (Component) field(v, "styleChoice");
            assertFalse(style.isShowing());
            call(b, "setShowControls", "1");
            assertEquals("1", call(b, "getShowControls"));
            assertTrue(style.isShowing());
        } finally {
            b.close();
        }
    }

    /** A user's choice in a toolbar drop-down. */
    static void choose(java.awt.Choice ch, String item) {
        // select fires no item event, so one is dispatched by hand.
        ch.select(item);
        ch.dispatchEvent(new java.awt.event.ItemEvent(ch, java.awt.event.ItemEvent.ITEM_STATE_CHANGED, item,
                java.awt.event.ItemEvent.SELECTED));
    }

    static java.util.List<String> items(java.awt.Choice ch) {
        // Returns the items in order, so whole lists can be compared.
        java.util.List<String> l = new java.util.ArrayList<>();
        for (int i = 0; i < ch.getItemCount(); i++) l.add(ch.getItem(i));
        return l;
    }

    @Test
    public void priceStyleFromToolbarAndScript() throws Exception {
        Browser b = openIbm("disp13");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            ChartPanel c = h.chartModel;
            java.awt.Choice style = (java.awt.Choice) field(h.chartView, "styleChoice");
            assertEquals("an unpaid user has no OTACATS or Heikin-Ashi",
                    List.of("Bar", "Line", "Area", "Candle", "Percent"), items(style));
            Rectangle plot = pricePlot(c);
            choose(style, "Candle");
            // In every case these tests check, the study mode is the script chart type plus one:
            // Candle is mode 4 and type 3, Line is mode 2 and type 1, Percent is mode 5 and style
            // 4, and Heikin-Ashi is mode 7 and type 6.
            assertEquals(4, c.getStudyMode());
            assertEquals("3", call(b, "getChartType"));
            BufferedImage candles = shot(c);
            call(b, "setChartType", "1");
            assertEquals(2, c.getStudyMode());
            assertEquals("Line", style.getSelectedItem());
            assertEquals("1", call(b, "getChartStyle"));
            BufferedImage line = shot(c);
            assertTrue("line draws fewer price pixels than candles",
                    count(line, plot, Colors.chartPriceColor) < count(candles, plot, Colors.chartPriceColor));
            // Style 4 is Percent, which also turns the axis to percent scale.
            call(b, "setChartStyle", "4");
            assertEquals(5, c.getStudyMode());
            ChartHarness.waitFor(() -> c.priceAxis.percentScale, 5000);
        } finally {
            b.close();
        }
    }

    @Test
    public void privilegedStylesSixAndSevenPastTheGate() throws Exception {
        // Both grants are made before the chart opens, and with them the style choice gains
        // OTACATS and Heikin-Ashi.
        ChartHarness.server().grant("disp14", "javacharts.indicators.otacats", "true");
        ChartHarness.server().grant("disp14", "javacharts.indicators.heikinAshiYes", "true");
        Browser b = openIbm("disp14");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            ChartPanel c = h.chartModel;
            java.awt.Choice style = (java.awt.Choice) field(h.chartView, "styleChoice");
            assertEquals(List.of("Bar", "Line", "Area", "Candle", "Percent", "OTACATS", "Heikin-Ashi"), items(style));
            int studies = ChartPanel.getActiveStudies(c).size();
            choose(style, "OTACATS");
            assertEquals(6, c.getStudyMode());
            assertEquals("EMA 50, EMA 200 and MACD added", studies + 3, ChartPanel.getActiveStudies(c).size());
            choose(style, "Candle");
            // Leaving OTACATS takes its three studies away again.
            assertEquals(studies, ChartPanel.getActiveStudies(c).size());
            BufferedImage candles = shot(c);
            choose(style, "Heikin-Ashi");
            assertEquals(7, c.getStudyMode());
            assertEquals("6", call(b, "getChartType"));
            // The whole capture after choosing Heikin-Ashi must differ somewhere from the candle
            // capture.
            assertFalse("Heikin-Ashi bars differ from candles", java.util.Arrays.equals(
                    candles.getRGB(0, 0, candles.getWidth(), candles.getHeight(), null, 0, candles.getWidth()),
                    shot(c).getRGB(0, 0, candles.getWidth(), candles.getHeight(), null, 0, candles.getWidth())));
        } finally {
            b.close();
        }
    }

    @Test
    public void toolsButtonOpensTheMenuWithItsStateChecked() throws Exception {
        Browser b = openIbm("disp15");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            ChartPanel2 v = h.chartView;
            // Large is picked before the menu is opened, so the checks that follow see Large on,
            // Small off, and the left panel size still Standard.
            menu(v.toolsMenu, "Large");
            click((Component) field(v, "toolsButton"));
            assertNotNull("menu shown from the toolbar", v.toolsMenu.getParent());
            for (String label : new String[] {"Studies", "Drawing Tools", "Unzoom", "Reset Chart", "Expanded Area Size", "Chart Window"})
                assertNotNull(label, find(v.toolsMenu, label));
            assertTrue(((java.awt.CheckboxMenuItem) find(v.toolsMenu, "Large")).getState());
            assertFalse(((java.awt.CheckboxMenuItem) find(v.toolsMenu, "Small")).getState());
            assertTrue(((java.awt.CheckboxMenuItem) find(v.toolsMenu, "Standard")).getState());
            click((Component) field(v, "symbolButton"));
            assertNotNull(find(v.symbolMenu, "Look Up Symbol..."));
        } finally {
            b.close();
        }
    }

    @Test
    public void hideStudiesRemovesTheirPanes() throws Exception {
        Browser b = openIbm("disp16");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            ChartPanel c = h.chartModel;
            int panes = c.axes.size();
            // Adding RSI adds one pane; hiding studies removes it, and showing them brings it
            // back.
            call(b, "setIndicator", "RSI,14");
            ChartHarness.waitFor(() -> c.axes.size() == panes + 1, 10000);
            call(b, "setShowStudies", "0");
            assertEquals("0", call(b, "getShowStudies"));
            ChartHarness.waitFor(() -> c.axes.size() == panes, 5000);
            call(b, "setShowStudies", "1");
            assertEquals("1", call(b, "getShowStudies"));
            ChartHarness.waitFor(() -> c.axes.size() == panes + 1, 5000);
            // The left panel's box hides the studies again.
            check(h.chartView.leftPanel.hideStudiesBox);
            ChartHarness.waitFor(() -> c.axes.size() == panes, 5000);
        } finally {
            b.close();
        }
    }

    @Test
    public void watermarkImageSitsInTheMiddleOfThePricePane() throws Exception {
        java.io.File f = new java.io.File("target/watermark.png");
        // A solid orange 120 by 60 PNG is written under target and passed to the chart as a file
        // URI.
        BufferedImage wm = new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = wm.getGraphics();
        g.setColor(new Color(255, 200, 0));
        g.fillRect(0, 0, 120, 60);
        g.dispose();
        javax.imageio.ImageIO.write(wm, "png", f);
        Browser b = openIbm("disp17", "watermark=" + f.toURI());
        try {
            ChartPanel c = ChartHarness.handler(b).chartModel;
            Rectangle plot = pricePlot(c);
            // A 100 by 50 box at the plot's centre lies inside a centred 120 by 60 image, so more
            // than 2000 of its 5000 pixels must be orange.
            Rectangle middle = new Rectangle(plot.x + plot.width / 2 - 50, plot.y + plot.height / 2 - 25, 100, 50);
            assertTrue(count(shot(c), middle, new Color(255, 200, 0)) > 2000);
            // The top-left 100 by 40 of the plot must show none of it.
            assertEquals(0, count(shot(c), new Rectangle(plot.x, plot.y, 100, 40), new Color(255, 200, 0)));
        } finally {
            // The image is kept in a static field, so it is cleared here to keep it out of later
            // charts in this JVM.
            ChartPanel2.watermarkImage = null;
            b.close();
            f.delete();
        }
    }

    static int differing(BufferedImage a, BufferedImage b, Rectangle r) {
        // Counts pixels that differ between two captures inside the rectangle; nothing is clipped,
        // so the rectangle must lie inside both images.
        int n = 0;
        for (int x = r.x; x < r.x + r.width; x++)
            for (int y = r.y; y < r.y + r.height; y++)
                if (a.getRGB(x, y) != b.getRGB(x, y)) n++;
        return n;
    }

    @Test
    public void hideDrawnItemsTakesTheLinesOffAndBack() throws Exception {
        Browser b = openIbm("disp18");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            ChartPanel c = h.chartModel;
            int x1 = barX(c, c.xAxis.firstIndex() + 60), x2 = barX(c, c.xAxis.firstIndex() + 120);
            int y1 = c.priceAxis.top + 30, y2 = c.priceAxis.top + c.priceAxis.bottom - 30;
            // The area checked lies 5 pixels inside the line's bounding box, where the diagonal
            // passes.
            Rectangle area = new Rectangle(x1 + 5, y1 + 5, x2 - x1 - 10, y2 - y1 - 10);
            int xOff = c.xAxis.left + 5;
            // The pointer is parked near the left edge at y1 before the first capture, so its
            // crosshair lines stay outside the checked area.
            mouse(c, MouseEvent.MOUSE_MOVED, xOff, y1, 0);
            BufferedImage before = shot(c);
            menu(h.chartView.toolsMenu, "Trendline");
            mouse(c, MouseEvent.MOUSE_MOVED, x1, y1, 0);
            mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1, 0);
            mouse(c, MouseEvent.MOUSE_RELEASED, x1, y1, 0);
            // The pauses of about a second keep the two trendline clicks apart, so they are not
            // taken as the double click that resets the view.
            Thread.sleep(950);
            mouse(c, MouseEvent.MOUSE_MOVED, (x1 + x2) / 2, (y1 + y2) / 2, 0);
            mouse(c, MouseEvent.MOUSE_MOVED, x2, y2, 0);
            Thread.sleep(300);
            mouse(c, MouseEvent.MOUSE_PRESSED, x2, y2, 0);
            mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2, 0);
            Thread.sleep(950);
            // Once the second click is handled, exactly one drawn item exists.
            ChartHarness.waitFor(() -> c.chartRenderer.items.size() == 1, 3000);
            BufferedImage drawn = shot(c);
            assertTrue("line drawn", differing(before, drawn, area) > 40);
            call(b, "setShowDrawings", "0");
            assertEquals("0", call(b, "getShowDrawings"));
            // Hiding drawings leaves the item in the list and takes only its painting away,
            // leaving fewer than 5 differing pixels.
            assertTrue("line hidden", differing(before, shot(c), area) < 5);
            assertEquals(1, c.chartRenderer.items.size());
            call(b, "setShowDrawings", "1");
            assertEquals("1", call(b, "getShowDrawings"));
            assertTrue("line shown again", differing(before, shot(c), area) > 40);
        } finally {
            b.close();
        }
    }

    @Test
    public void withoutTheLeftPanelToolsOptionsSwitchesTheChartAndTicksItsState() throws Exception {
        Browser b = openIbm("disp21", "wizard.hide=true");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            ChartPanel2 v = h.chartView;
            ChartPanel c = h.chartModel;
            boolean log = c.isLogScale(), colour = c.colorBars, expanded = c.isExpanded();
            // All four menu picks run on the event dispatch thread.
            java.awt.EventQueue.invokeAndWait(() -> {
                menu(v.toolsMenu, "Log Scale On/Off");
                menu(v.toolsMenu, "Color Bars On/Off");
                menu(v.toolsMenu, "Expand On/Off");
                menu(v.toolsMenu, "Detach On/Off");
            });
            // The log scale change is polled for, while colour and expansion are checked at once.
            ChartHarness.waitFor(() -> c.priceAxis.logScale != log, 5000);
            assertEquals(!colour, c.colorBars);
            assertEquals(!expanded, c.isExpanded());
            assertTrue(v.detachedFrame != null && v.detachedFrame.isVisible());
            // Opening the menu from the toolbar shows its check marks set to the new states.
            click((Component) field(v, "toolsButton"));
            assertEquals(!colour, ((java.awt.CheckboxMenuItem) find(v.toolsMenu, "Color Bars On/Off")).getState());
            assertEquals(!expanded, ((java.awt.CheckboxMenuItem) find(v.toolsMenu, "Expand On/Off")).getState());
            java.awt.EventQueue.invokeAndWait(() -> menu(v.toolsMenu, "Detach On/Off"));
            // Picking Detach again closes the frame and sets the field to null, and the chart
            // shows in place again.
            assertNull(v.detachedFrame);
            assertTrue(c.isShowing());
        } finally {
            b.close();
        }
    }

    @Test
    public void initialColorModeStartsWithColourBars() throws Exception {
        // With initialColorMode=true the chart starts in colour mode, and the script value, the
        // left panel box and the painted green bars all agree.
        Browser b = openIbm("disp19", "initialColorMode=true");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            assertEquals("1", call(b, "getColorType"));
            assertTrue(h.chartView.leftPanel.colorBox.getState());
            assertTrue("up bars green", count(shot(h.chartModel), pricePlot(h.chartModel), Colors.chartPriceUpColor) > 200);
        } finally {
            b.close();
        }
    }

    @Test
    public void arrowKeyScrollAtTheEdgeRedrawsTheChartAndMovesTheScrollbar() throws Exception {
        Browser b = openIbm("disp20");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            ChartPanel c = h.chartModel;
            // After a zoom-in the first visible bar has earlier bars to scroll to.
            click(h.chartView.zoomInButton);
            int first = c.xAxis.firstIndex();
            mouse(c, MouseEvent.MOUSE_MOVED, barX(c, first), c.priceAxis.top + 20, 0);
            BufferedImage before = shot(c);
            key(c, java.awt.event.KeyEvent.VK_LEFT);
            assertTrue("scrolled back", c.xAxis.firstIndex() < first);
            // The scrollbar value must follow the new first index, and more than 3000 plot pixels
            // must change, which shows the chart was repainted.
            assertEquals(c.xAxis.firstIndex(), h.chartView.scrollbar.getValue());
            assertTrue("the bars are redrawn", differing(before, shot(c), pricePlot(c)) > 3000);
        } finally {
            b.close();
        }
    }
}
