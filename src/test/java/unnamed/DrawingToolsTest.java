/*
 * Drives the chart's drawing tools end to end through a real browser page, with each test opening
 * a chart under its own user name and optionally granting drawing-tool and Fibonacci privileges on
 * the harness server first. Helpers turn fractions of the axes into pixel positions, build the
 * click, move, click gesture from synthesized AWT mouse events, find menu items by label path and
 * fire their events on the event dispatch thread. Modal dialogs are opened through invokeLater so
 * the test thread stays free to fetch them by title and press their buttons. Assertions read the
 * renderer's item list and the static Fibonacci levels, which the Fibonacci test resets before it
 * ends.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.*;
import java.util.List;

import org.junit.Test;

import browser.Browser;

/** Jobs 72-88: drawing tools, the item popup menu, saved drawings and the Fibonacci levels dialog. */
public class DrawingToolsTest {

    /**
     * The grants are made before the page is opened, so they are already on the server when the
     * chart loads; reopening with the same user name is how later tests check saved state.
     */
    static Browser openChart(String user, boolean tools, boolean fib) throws Exception {
        if (tools) ChartHarness.server().grant(user, "javacharts.drawingtools", "true");
        if (fib) ChartHarness.server().grant(user, "javacharts.drawingtools.fibonacci", "true");
        Browser b = ChartHarness.open("USERNAME=" + user, "symbol=IBM");
        ChartPanel c = ChartHarness.handler(b).chartModel;
        // Waits, for up to 20 seconds, until the price pane is over 100 pixels tall and a bar
        // index exists 100 pixels into the x axis, so that the fractional coordinates used by the
        // tests land on drawn data.
        ChartHarness.waitFor(() -> c.redrawPending && c.priceAxis.labelHeight > c.priceAxis.top + 100
                && c.xAxis.indexContaining(c.xAxis.left + 100) >= 0, 20000);
        return b;
    }

    /** Closes the page, first cancelling any dialog a failed test left open. */
    static void close(Browser b) throws Exception {
        // Window.getWindows lists every window in the JVM, so a dialog left open by an earlier
        // failed step is hidden here before the page closes.
        for (Window w : Window.getWindows())
            if (w instanceof OkCancelDialog && w.isShowing()) w.setVisible(false);
        b.close();
    }

    static ChartPanel canvas(Browser b) throws Exception { return ChartHarness.handler(b).chartModel; }

    /** A mouse event handled on the event thread, as AWT hands it to the canvas. */
    static void mouse(Component c, int id, int x, int y, int mods) {
        // Click count is 1 and the popup-trigger flag is false; right clicks are marked by the
        // modifier mask instead.
        MouseEvent e = new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, 1, false);
        // Dispatches directly when already on the event thread, as happens when answer runs a
        // click there, because invokeAndWait throws if called from the dispatch thread itself.
        if (EventQueue.isDispatchThread()) c.dispatchEvent(e);
        else try { EventQueue.invokeAndWait(() -> c.dispatchEvent(e)); } catch (Exception x2) { throw new RuntimeException(x2); }
    }

    /** The user's gesture for a drawing: click at the start, move, click at the end. */
    static void draw(ChartPanel c, int x1, int y1, int x2, int y2) throws Exception {
        mouse(c, MouseEvent.MOUSE_MOVED, x1, y1, 0);
        mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1, 0);
        mouse(c, MouseEvent.MOUSE_RELEASED, x1, y1, 0);
        // The midpoint move that follows gives the canvas an intermediate pointer position between
        // the two clicks, as a real drag of the pointer would.
        Thread.sleep(950); // no double click
        mouse(c, MouseEvent.MOUSE_MOVED, (x1 + x2) / 2, (y1 + y2) / 2, 0);
        mouse(c, MouseEvent.MOUSE_MOVED, x2, y2, 0);
        Thread.sleep(300);
        mouse(c, MouseEvent.MOUSE_PRESSED, x2, y2, 0);
        mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2, 0);
        // The closing pause also keeps this gesture's last click apart from the first click of any
        // gesture that follows.
        Thread.sleep(950);
    }

    /** Draws across the price pane from a quarter to a half of its width. */
    static void drawAcross(ChartPanel c) throws Exception {
        // With the x axis running from 50 to 850, this draws from x 250 to x 450, going from 20%
        // to 80% down the price pane, so the line falls from left to right.
        draw(c, x(c, 0.25), y(c, 0.2), x(c, 0.5), y(c, 0.8));
    }

    /**
     * Truncates toward zero: x(c, 0.25) with left 50 and right 850 gives 50 + (int) 200.0 = 250; y
     * treats labelHeight as the bottom of the price pane.
     */
    static int x(ChartPanel c, double f) { return c.xAxis.left + (int) ((c.xAxis.right - c.xAxis.left) * f); }
    static int y(ChartPanel c, double f) { return c.priceAxis.top + (int) ((c.priceAxis.labelHeight - c.priceAxis.top) * f); }

    /**
     * The first item whose label equals path[0] decides the result, and later items with the same
     * label are never reached; a label with no match gives null, and an intermediate entry that is
     * not a Menu makes the cast throw.
     */
    static MenuItem find(Menu m, String... path) {
        for (int i = 0; i < m.getItemCount(); i++) {
            MenuItem it = m.getItem(i);
            if (it.getLabel().equals(path[0]))
                return path.length == 1 ? it : find((Menu) it, java.util.Arrays.copyOfRange(path, 1, path.length));
        }
        return null;
    }

    /** Chooses a menu entry as the user's click would. */
    static void choose(MenuItem it) {
        // Re-enters itself on the event thread and returns, so the work below always runs on that
        // thread.
        if (!EventQueue.isDispatchThread()) {
            try { EventQueue.invokeAndWait(() -> choose(it)); } catch (Exception e) { throw new RuntimeException(e); }
            return;
        }
        // A checkbox item's state is set to true before the SELECTED event is sent, since
        // dispatching the event alone leaves the state unchanged.
        if (it instanceof CheckboxMenuItem) {
            ((CheckboxMenuItem) it).setState(true);
            it.dispatchEvent(new ItemEvent((CheckboxMenuItem) it, ItemEvent.ITEM_STATE_CHANGED, it.getLabel(), ItemEvent.SELECTED));
        } else {
            it.dispatchEvent(new ActionEvent(it, ActionEvent.ACTION_PERFORMED, it.getActionCommand()));
        }
    }

    /**
     * Prefixes the path with the "Drawing Tools" submenu: tool(b, "Trendline") searches for
     * {"Drawing Tools", "Trendline"} and fails with "Tools menu lacks Trendline" if it is absent.
     */
    static void tool(Browser b, String... path) throws Exception {
        String[] p = new String[path.length + 1];
        p[0] = "Drawing Tools";
        System.arraycopy(path, 0, p, 1, path.length);
        MenuItem it = find(ChartHarness.handler(b).chartView.toolsMenu, p);
        assertNotNull("Tools menu lacks " + String.join(" > ", path), it);
        choose(it);
    }

    /** Right-clicks the point (x,y) of the canvas, over an item, and returns the item popup menu. */
    static PopupMenu popupAt(ChartPanel c, int x, int y) throws Exception {
        mouse(c, MouseEvent.MOUSE_MOVED, x, y, 0);
        // In AWT, META_MASK has the same value as BUTTON3_MASK, so these events read as a
        // right-button click.
        mouse(c, MouseEvent.MOUSE_PRESSED, x, y, InputEvent.META_MASK);
        mouse(c, MouseEvent.MOUSE_RELEASED, x, y, InputEvent.META_MASK);
        assertNotNull("no item popup", c.chartRenderer.getPopupMenu());
        return ((PopupMenuBuilder) c.chartRenderer.getPopupMenu()).popupMenu;
    }

    /** The popup of the first drawn item, opened on the middle of its line. */
    static PopupMenu popupOnLine(ChartPanel c) throws Exception {
        // Waits until the price axis holds an item, since the popup is only looked for once
        // something is drawn there.
        ChartHarness.waitFor(() -> !c.priceAxis.items.isEmpty(), 5000);
        // 0.375 and 0.5 are the midpoints of drawAcross's x range (0.25 to 0.5) and y range (0.2
        // to 0.8), so the click falls on the drawn straight line.
        return popupAt(c, x(c, 0.375), y(c, 0.5));
    }

    static java.util.List<String> labels(Menu m) {
        java.util.List<String> l = new java.util.ArrayList<>();
        for (int i = 0; i < m.getItemCount(); i++) l.add(m.getItem(i).getLabel());
        return l;
    }

    @Test
    public void trendlineIsDrawnSavedAndComesBackForTheSymbol() throws Exception {
        Browser b = openChart("dt1", false, false);
        try {
            ChartPanel c = canvas(b);
            // The Trendline entry is offered even though no privilege is granted for this user.
            tool(b, "Trendline");
            drawAcross(c);
            assertEquals(1, c.chartRenderer.items.size());
            TrendlineDrawing t = (TrendlineDrawing) c.chartRenderer.items.elementAt(0);
            // Screen y grows downward, so the start, drawn higher up, must have the larger price
            // value, and the start date must come before the end date.
            assertTrue(t.getPoints().getStart().getDate().before(t.getPoints().getEnd().getDate()));
            assertTrue(t.getPoints().getStart().getValue() > t.getPoints().getEnd().getValue());
            b.call("loadSymbol", List.of("MSFT"));
            ChartHarness.waitFor(() -> "MSFT".equals(b.call("getLoadedSymbol", List.of())), 10000);
            // After switching to MSFT the IBM trendline is no longer among the renderer's items.
            assertEquals(0, c.chartRenderer.items.size());
        } finally {
            close(b);
        }
        // A fresh page for the same user and symbol must bring the trendline back within 5
        // seconds, which shows it was saved.
        Browser b2 = openChart("dt1", false, false);
        try {
            ChartPanel c = canvas(b2);
            ChartHarness.waitFor(() -> c.chartRenderer.items.size() == 1, 5000);
            assertTrue(c.chartRenderer.items.elementAt(0) instanceof TrendlineDrawing);
        } finally {
            close(b2);
        }
    }

    @Test
    public void eachToolDrawsItsShapeOnceGranted() throws Exception {
        Browser b = openChart("dt2", true, true);
        try {
            ChartPanel c = canvas(b);
            String[] tools = { "Price Level (Horiz. Line)", "Oval", "Fibonacci Retracements", "Fibonacci Time Series",
                "Fibonacci Arcs", "Fibonacci Fans" };
            Class<?>[] kinds = { PriceLevelDrawing.class, OvalDrawing.class, FibonacciRetracement.class,
                FibonacciTimeSeries.class, FibonacciArcs.class, FibonacciFan.class };
            // Items accumulate across the loop, so after the i-th tool the list must hold i + 1
            // items and the newest one must be of the matching class.
            for (int i = 0; i < tools.length; i++) {
                tool(b, tools[i]);
                drawAcross(c);
                assertEquals(tools[i], i + 1, c.chartRenderer.items.size());
                assertEquals(tools[i], kinds[i], c.chartRenderer.items.lastElement().getClass());
            }
        } finally {
            close(b);
        }
    }

    @Test
    public void channelTakesALineThenItsHeight() throws Exception {
        Browser b = openChart("dt3", true, false);
        try {
            ChartPanel c = canvas(b);
            tool(b, "Channel");
            drawAcross(c);
            // After the two clicks that set the base line no item exists yet; the channel is only
            // added by the third click, which sets its height.
            assertEquals(0, c.chartRenderer.items.size());
            mouse(c, MouseEvent.MOUSE_MOVED, x(c, 0.5), y(c, 0.6), 0);
            Thread.sleep(300);
            mouse(c, MouseEvent.MOUSE_PRESSED, x(c, 0.5), y(c, 0.6), 0);
            mouse(c, MouseEvent.MOUSE_RELEASED, x(c, 0.5), y(c, 0.6), 0);
            assertEquals(1, c.chartRenderer.items.size());
            assertTrue(c.chartRenderer.items.elementAt(0) instanceof ChannelIndicator);
        } finally {
            close(b);
        }
    }

    /** Runs r off the test thread (a modal dialog blocks its caller) and answers the dialog titled title. */
    static Dialog answer(Runnable r, String title) throws Exception {
        // The runnable goes to the event thread, where a modal dialog blocks only that call, and
        // the harness then waits for a showing dialog with the given title.
        EventQueue.invokeLater(r);
        return ChartHarness.showingDialog(title);
    }

    static void press(Button button) {
        // The button's label is used as the action command.
        button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
    }

    static void click(ChartPanel c, int x, int y) {
        mouse(c, MouseEvent.MOUSE_MOVED, x, y, 0);
        mouse(c, MouseEvent.MOUSE_PRESSED, x, y, 0);
        mouse(c, MouseEvent.MOUSE_RELEASED, x, y, 0);
    }

    @Test
    public void textNoteIsPlacedEditedAndItsArrowHidden() throws Exception {
        Browser b = openChart("dt4", true, false);
        try {
            ChartPanel c = canvas(b);
            tool(b, "Text Note");
            // Clicking in Text Note mode opens the modal text dialog, so the click must go through
            // answer rather than being sent directly.
            ValueDialog d = (ValueDialog) answer(() -> click(c, x(c, 0.4), y(c, 0.5)), "Enter Text Note");
            d.textField.setText("Earnings, up");
            press(d.okButton);
            ChartHarness.waitFor(() -> c.chartRenderer.items.size() == 1, 5000);
            TextNote n = (TextNote) c.chartRenderer.items.elementAt(0);
            assertEquals("Earnings, up", n.getText());
            Thread.sleep(500);
            PopupMenu m = popupAt(c, x(c, 0.4) + 3, y(c, 0.5));
            // Edit opens the same dialog filled with the note's current text.
            ValueDialog e = (ValueDialog) answer(() -> choose(find(m, "Edit...")), "Enter Text Note");
            assertEquals("Earnings, up", e.textField.getText());
            e.textField.setText("Split");
            press(e.okButton);
            ChartHarness.waitFor(() -> "Split".equals(n.getText()), 5000);
            Thread.sleep(500);
            PopupMenu m2 = popupAt(c, x(c, 0.4) + 3, y(c, 0.5));
            choose(find(m2, "Hide Arrow"));
            // Choosing Hide Arrow clears the note's flagged state.
            assertFalse(n.isFlagged());
        } finally {
            close(b);
        }
    }

    @Test
    public void itemPopupChangesColourDeletesRedrawsAndDrawsAnother() throws Exception {
        Browser b = openChart("dt5", false, false);
        try {
            ChartPanel c = canvas(b);
            // No tool is chosen here, yet the default gesture still adds an item.
            drawAcross(c);
            Drawable t = (Drawable) c.chartRenderer.items.elementAt(0);
            PopupMenu m = popupOnLine(c);
            choose(find(m, "Previous Color"));
            // The expected values show wrapping: Previous Color moves the item's z-order to the
            // last palette index, and Next Color from there brings it back to 0.
            assertEquals(c.chartRenderer.palette.length - 1, t.getZOrder());
            choose(find(popupOnLine(c), "Next Color"));
            assertEquals(0, t.getZOrder());
            choose(find(popupOnLine(c), "Redraw This Item"));
            // Redraw This Item removes the item at once, and the drawAcross that follows puts a
            // new one in its place.
            assertEquals(0, c.chartRenderer.items.size());
            drawAcross(c);
            assertEquals(1, c.chartRenderer.items.size());
            choose(find(popupOnLine(c), "Delete This Item"));
            assertEquals(0, c.chartRenderer.items.size());
            // Undo Delete brings back the item removed through the popup as well.
            tool(b, "Undo Delete");
            assertEquals(1, c.chartRenderer.items.size());
            // Draw Another leaves the canvas ready for a second item of the same kind, which the
            // next gesture adds.
            choose(find(popupOnLine(c), "Draw Another"));
            draw(c, x(c, 0.6), y(c, 0.3), x(c, 0.8), y(c, 0.4));
            assertEquals(2, c.chartRenderer.items.size());
        } finally {
            close(b);
        }
    }

    @Test
    public void trendlineIsCopiedToTheVolumePane() throws Exception {
        Browser b = openChart("dt6", false, false);
        try {
            ChartPanel c = canvas(b);
            drawAcross(c);
            PopupMenu m = popupOnLine(c);
            choose(find(m, "Copy To", "Volume"));
            // The copy is added after the original and labeled Volume, keeping the start date,
            // while its start value is the volume of the bar on that date, within 1.
            assertEquals(2, c.chartRenderer.items.size());
            TrendlineDrawing base = (TrendlineDrawing) c.chartRenderer.items.elementAt(0);
            TrendlineDrawing copy = (TrendlineDrawing) c.chartRenderer.items.elementAt(1);
            assertEquals("Volume", copy.getLabel());
            assertEquals(base.getPoints().getStart().getDate(), copy.getPoints().getStart().getDate());
            assertEquals(c.currentQuote.findBarExact(base.getPoints().getStart().getDate()).volume,
                copy.getPoints().getStart().getValue(), 1);
        } finally {
            close(b);
        }
    }

    @Test
    public void toolsMenuDeletesLastAndAllAndUndoes() throws Exception {
        Browser b = openChart("dt7", false, false);
        try {
            ChartPanel c = canvas(b);
            drawAcross(c);
            draw(c, x(c, 0.6), y(c, 0.3), x(c, 0.8), y(c, 0.4));
            assertEquals(2, c.chartRenderer.items.size());
            Object second = c.chartRenderer.items.elementAt(1);
            tool(b, "Delete Last Item");
            assertEquals(1, c.chartRenderer.items.size());
            // Delete Last Item removes the item drawn later, not the earlier one.
            assertFalse(c.chartRenderer.items.contains(second));
            // The undo restores both items, after which a single undo after Delete All Items must
            // bring both back together.
            tool(b, "Undo Delete");
            tool(b, "Delete All Items");
            assertEquals(0, c.chartRenderer.items.size());
            tool(b, "Undo Delete");
            assertEquals(2, c.chartRenderer.items.size());
        } finally {
            close(b);
        }
    }

    @Test
    public void fibonacciLevelsAreCheckedSavedAndComeBack() throws Exception {
        Browser b = openChart("dt8", true, true);
        try {
            MenuItem it = find(ChartHarness.handler(b).chartView.toolsMenu, "Drawing Tools", "Customize Fibonacci...");
            FibonacciDialog d = (FibonacciDialog) answer(() -> choose(it), "Fibonacci Settings");
            // The second text field holds index 1 of the first level row, which defaults to 23.6.
            TextField level2 = ChartHarness.components(d, TextField.class).get(1);
            // "4o" does not parse as a number, so OK shows the Incorrect Value dialog, leaves the
            // settings dialog open and keeps the level at 23.6.
            level2.setText("4o");
            Dialog bad = answer(() -> press(d.okButton), "Incorrect Value");
            bad.setVisible(false);
            assertTrue(d.isShowing());
            assertEquals(23.6, FibonacciTool.levels[0][1], 1e-9);
            level2.setText("40");
            press(d.okButton);
            ChartHarness.waitFor(() -> !d.isShowing(), 5000);
            assertEquals(40, FibonacciTool.levels[0][1], 1e-9);
        } finally {
            close(b);
        }
        // Resetting the static level before reopening means that the 40 seen afterwards must come
        // from the user's saved settings, not from state left in this JVM.
        FibonacciTool.levels[0][1] = 23.6;
        Browser b2 = openChart("dt8", true, true);
        try {
            assertEquals(40, FibonacciTool.levels[0][1], 1e-9);
        } finally {
            // Reset again in finally so that other tests start from the default level whatever the
            // outcome.
            FibonacciTool.levels[0][1] = 23.6;
            close(b2);
        }
    }

    @Test
    public void toolsBeyondTheTrendlineStopAtTheirPrivileges() throws Exception {
        Browser b = openChart("dt9", true, false);
        try {
            ChartPanel c = canvas(b);
            Menu tools = (Menu) find(ChartHarness.handler(b).chartView.toolsMenu, "Drawing Tools");
            assertNotNull(find(tools, "Oval"));
            assertNull(find(tools, "Fibonacci Retracements"));
            c.chartRenderer.setMode(2); // as the item popup's tool list would, were it offered
            drawAcross(c);
            // Without the Fibonacci privilege, putting the renderer in that mode lets the gesture
            // add nothing.
            assertEquals(0, c.chartRenderer.items.size());
        } finally {
            close(b);
        }
        Browser b2 = openChart("dt10", false, false);
        try {
            Menu tools = (Menu) find(ChartHarness.handler(b2).chartView.toolsMenu, "Drawing Tools");
            // Without any grant the submenu holds only these four entries, in this order.
            assertEquals(List.of("Trendline", "Delete Last Item", "Delete All Items", "Undo Delete"), labels(tools));
        } finally {
            close(b2);
        }
    }

    @Test
    public void cancelledOrEmptyNoteAddsNothing() throws Exception {
        Browser b = openChart("dt11", true, false);
        try {
            ChartPanel c = canvas(b);
            tool(b, "Text Note");
            ValueDialog d = (ValueDialog) answer(() -> click(c, x(c, 0.4), y(c, 0.5)), "Enter Text Note");
            // Cancel, and then OK with empty text, must each leave the item list empty.
            press(d.cancelButton);
            Thread.sleep(1000);
            ValueDialog e = (ValueDialog) answer(() -> click(c, x(c, 0.6), y(c, 0.5)), "Enter Text Note");
            e.textField.setText("");
            press(e.okButton);
            Thread.sleep(500);
            assertEquals(0, c.chartRenderer.items.size());
        } finally {
            close(b);
        }
    }

    @Test
    public void shiftDragInNoteModePreviewsAndPlacesTheNote() throws Exception {
        Browser b = openChart("dt12", true, false);
        try {
            ChartPanel c = canvas(b);
            tool(b, "Text Note");
            int x1 = x(c, 0.3), y1 = y(c, 0.3);
            mouse(c, MouseEvent.MOUSE_MOVED, x1, y1, 0);
            // Holding Shift through the press and drags must produce a preview item before the
            // button is released.
            mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1, InputEvent.SHIFT_MASK);
            mouse(c, MouseEvent.MOUSE_DRAGGED, x1 + 40, y1 + 10, InputEvent.SHIFT_MASK);
            mouse(c, MouseEvent.MOUSE_DRAGGED, x1 + 80, y1 + 20, InputEvent.SHIFT_MASK);
            assertNotNull(c.chartRenderer.previewItem);
            // String.valueOf copes with a null log; comparing the log before and after one paint
            // shows whether painting the preview added an error.
            String log = String.valueOf(Logger.errorLog);
            EventQueue.invokeAndWait(() -> c.update(c.getGraphics()));
            assertEquals("the preview paints without error", log, String.valueOf(Logger.errorLog));
            Thread.sleep(300);
            // The shift release opens the modal text dialog, so it is sent through answer on the
            // event thread.
            ValueDialog d = (ValueDialog) answer(() -> mouse(c, MouseEvent.MOUSE_RELEASED, x1 + 80, y1 + 20, InputEvent.SHIFT_MASK), "Enter Text Note");
            d.textField.setText("Gap");
            press(d.okButton);
            ChartHarness.waitFor(() -> c.chartRenderer.items.size() == 1, 5000);
            assertEquals("Gap", ((TextNote) c.chartRenderer.items.elementAt(0)).getText());
        } finally {
            close(b);
        }
    }
}
