package unnamed;

import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.*;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import browser.Browser;

/** Chart styles (jobs.md §I) and chart windows: detach, bounds, clones (§K). */
public class StylesWindowsTest {

    // ---- driving the chart as a user does: events through the AWT queue ----

    static void post(AWTEvent e) {
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
    }

    static void idle() throws Exception {
        Thread.sleep(200);
        EventQueue.invokeAndWait(() -> { });
        Thread.sleep(200);
        EventQueue.invokeAndWait(() -> { });
    }

    /** Chooses a Tools menu entry. */
    static void menu(ChartStyleHandler h, String label) throws Exception {
        MenuItem mi = (MenuItem) h.chartView.menuItems.get(label);
        assertNotNull("menu entry " + label, mi);
        if (mi instanceof CheckboxMenuItem)
            post(new ItemEvent((CheckboxMenuItem) mi, ItemEvent.ITEM_STATE_CHANGED, label, ItemEvent.SELECTED));
        else
            post(new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, label));
    }

    static void choose(MenuItem mi) {
        post(new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, mi.getActionCommand()));
    }

    /** Mouse click on one of the chart's image buttons. */
    static void click(Component c) throws Exception {
        long t = System.currentTimeMillis();
        post(new MouseEvent(c, MouseEvent.MOUSE_ENTERED, t, 0, 2, 2, 0, false));
        post(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, 2, 2, 1, false, MouseEvent.BUTTON1));
        post(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
        idle();
    }

    static void press(Button button) throws Exception {
        post(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
        idle();
    }

    static Dialog dialog(String title) throws Exception {
        Dialog[] d = new Dialog[1];
        ChartHarness.waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isVisible() && title.equals(((Dialog) w).getTitle())) { d[0] = (Dialog) w; return true; }
            return false;
        }, 5000);
        return d[0];
    }

    /** Save Style...: types the name, sets "Include Study Set", presses OK. */
    static void saveStyle(ChartStyleHandler h, String name, boolean includeStudySet) throws Exception {
        menu(h, "Save Style...");
        StyleDialog d = (StyleDialog) dialog("Save Style");
        EventQueue.invokeAndWait(() -> {
            for (Component c : d.centerPanel.getComponents()) {
                if (c instanceof TextField) ((TextField) c).setText(name);
                if (c instanceof Checkbox && ((Checkbox) c).getLabel().equals("Include Study Set")) ((Checkbox) c).setState(includeStudySet);
            }
        });
        press(d.okButton);
    }

    static Object call(Browser b, String name, Object... args) throws Exception {
        List<String> words = new java.util.ArrayList<>();
        for (Object a : args) words.add(String.valueOf(a));
        return b.call(name, words);
    }

    /** What the data server stand-in keeps for its users. */
    static Properties store() throws Exception {
        java.lang.reflect.Field f = server.DataServer.class.getDeclaredField("store");
        f.setAccessible(true);
        return (Properties) f.get(ChartHarness.server());
    }

    static Browser openWithStyles(String user, String... more) throws Exception {
        ChartHarness.server().grant(user, "javacharts.savedStyles", "true");
        String[] params = new String[more.length + 2];
        params[0] = "USERNAME=" + user;
        params[1] = "symbol=IBM";
        System.arraycopy(more, 0, params, 2, more.length);
        return ChartHarness.open(params);
    }

    static void loaded(ChartStyleHandler h, String symbol) throws Exception {
        ChartHarness.waitFor(() -> h.chartModel != null && h.chartModel.currentQuote != null
            && symbol.equals(h.chartModel.getCurrentSymbol()) && h.chartModel.currentQuote.getCount() > 20, 20000);
    }

    static ChartStyleHandler newestClone(ChartStyleHandler h, int handlers) throws Exception {
        ChartHarness.waitFor(() -> h.app.childFrames.size() == handlers, 10000);
        return (ChartStyleHandler) h.app.childFrames.lastElement();
    }

    static ChartFrame frameOf(ChartStyleHandler c) {
        return c.chartView.leftPanel.chartWindow;
    }

    // ---- §I chart styles ----

    @Test
    public void resetChartGoesBackToOneYearDaily() throws Exception {
        Browser b = ChartHarness.open("USERNAME=sw_reset", "symbol=IBM");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            call(b, "setStyle", "durCode=2y|freqCode=w");
            idle();
            assertEquals("2y", call(b, "getDuration"));
            menu(h, "Reset Chart");
            press(((OkCancelDialog) dialog("Reset Chart")).okButton);
            assertEquals("1y", call(b, "getDuration"));
            assertEquals("d", call(b, "getFrequency"));
        } finally {
            b.close();
        }
    }

    @Test
    public void saveStyleKeepsItOnTheServerAndInTheMenu() throws Exception {
        Browser b = openWithStyles("sw_save");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            call(b, "setStyle", "durCode=2y|freqCode=w");
            idle();
            saveStyle(h, "Weekly", false);
            String saved = store().getProperty("sw_save.style.Weekly");
            assertNotNull(saved);
            assertTrue(saved, saved.contains("chartstyle.durCode=2y") && saved.contains("chartstyle.freqCode=w"));
            assertEquals(List.of("Weekly"), h.app.getStyleNames());
        } finally {
            b.close();
        }
    }

    @Test
    public void deleteStyleRemovesItAndKeepsTheDialogOpenUntilClosed() throws Exception {
        store().setProperty("sw_del.style.Old", "chartstyle.durCode=2y");
        Browser b = openWithStyles("sw_del");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            assertEquals(List.of("Old"), h.app.getStyleNames());
            menu(h, "Delete Style...");
            StyleDialog d = (StyleDialog) dialog("Delete Style");
            press(d.okButton);
            assertNull(store().getProperty("sw_del.style.Old"));
            assertTrue(h.app.getStyleNames().isEmpty());
            // the list is now empty: the dialog stays, with Delete disabled, until Close
            assertTrue(d.isVisible());
            assertFalse(d.okButton.isEnabled());
            press(d.cancelButton);
            assertFalse(d.isVisible());
        } finally {
            b.close();
        }
    }

    @Test
    public void savedStyleChosenFromTheChartStylesMenuIsApplied() throws Exception {
        store().setProperty("sw_apply.style.Weekly", "chartstyle.durCode=2y|chartstyle.freqCode=w|chartstyle.type=Candle");
        Browser b = openWithStyles("sw_apply");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            java.lang.reflect.Field f = ChartPanel2.class.getDeclaredField("toolsButton");
            f.setAccessible(true);
            click((Component) f.get(h.chartView)); // opening the Tools menu lists the saved styles
            menu(h, "Weekly");
            idle();
            assertEquals("2y", call(b, "getDuration"));
            assertEquals("w", call(b, "getFrequency"));
            assertEquals("Candle", h.chartView.getSelectedStyle());
        } finally {
            b.close();
        }
    }

    @Test
    public void getStyleGivesWhatSetStyleSet() throws Exception {
        Browser b = ChartHarness.open("USERNAME=sw_script", "symbol=IBM");
        try {
            call(b, "setStyle", "durCode=2y|freqCode=w|logScale=0|hideVolume=1");
            idle();
            String style = (String) call(b, "getStyle");
            for (String kv : new String[] {"durCode=2y", "freqCode=w", "logScale=0", "hideVolume=1"})
                assertTrue(style, ("|" + style + "|").contains("|" + kv + "|"));
            assertEquals("2y", call(b, "getDuration"));
        } finally {
            b.close();
        }
    }

    // ---- §K windows ----

    @Test
    public void detachAndRedockByButtonFrameCloseAndMenu() throws Exception {
        Browser b = ChartHarness.open("USERNAME=sw_detach", "symbol=IBM");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            click(h.chartView.leftPanel.leftButton);
            ChartFrame frame = h.chartView.detachedFrame;
            assertNotNull(frame);
            assertTrue(frame.isVisible());
            assertSame(frame, windowOf(h.chartModel));
            post(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)); // the frame's close box docks it
            idle();
            assertNull(h.chartView.detachedFrame);
            assertFalse(frame.isVisible());
            assertTrue(windowOf(h.chartModel) != frame && h.chartModel.isShowing());
            menu(h, "Detach On/Off");
            idle();
            assertTrue(h.chartView.detachedFrame != null && h.chartView.detachedFrame.isVisible());
            menu(h, "Detach On/Off");
            idle();
            assertNull(h.chartView.detachedFrame);
        } finally {
            b.close();
        }
    }

    static Window windowOf(Component c) {
        while (c != null && !(c instanceof Window)) c = c.getParent();
        return (Window) c;
    }

    @Test
    public void detachletPageParameterDetachesAndTheScriptHidesAndShowsIt() throws Exception {
        Browser b = ChartHarness.open("USERNAME=sw_go", "symbol=IBM", "detachlet=true");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            ChartFrame frame = h.chartView.detachedFrame;
            assertNotNull(frame);
            assertTrue(frame.isVisible());
            loaded(h, "IBM"); // each chart that arrives shows its window again: let the start's loads end
            Thread.sleep(1000);
            b.call("showDetachlet", List.of("false"));
            idle();
            assertFalse(frame.isVisible());
            call(b, "go");
            idle();
            assertTrue(frame.isVisible());
            b.call("showDetachlet", List.of("\"false"));
            idle();
            assertFalse(frame.isVisible());
            b.call("showDetachlet", List.of("\"true"));
            idle();
            assertTrue(frame.isVisible());
        } finally {
            b.close();
        }
    }

    @Test
    public void detachedWindowBoundsAreSavedAndRestoredAtTheNextStart() throws Exception {
        Browser b = openWithStyles("sw_bounds", "detachlet=true"); // the last style is kept only with saved styles
        ChartStyleHandler h = ChartHarness.handler(b);
        ChartFrame frame = h.chartView.detachedFrame;
        EventQueue.invokeAndWait(() -> frame.setBounds(100, 120, 600, 450)); // the user moves and resizes it
        idle();
        assertEquals("100,120,600,450", h.getStyleValue("windowBounds"));
        b.close();
        assertTrue(store().getProperty("sw_bounds.style.(default)").contains("chartstyle.windowBounds=100,120,600,450"));
        Browser b2 = ChartHarness.open("USERNAME=sw_bounds", "symbol=IBM", "detachlet=true");
        try {
            assertEquals(new Rectangle(100, 120, 600, 450), ChartHarness.handler(b2).chartView.detachedFrame.getBounds());
        } finally {
            b2.close();
        }
    }

    @Test
    public void cloneButtonOpensAWindowWithTheSameChart() throws Exception {
        Browser b = ChartHarness.open("USERNAME=sw_clone", "symbol=IBM");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            call(b, "setStyle", "durCode=2y|freqCode=w");
            idle();
            click(h.chartView.leftPanel.addSymbolButton);
            ChartStyleHandler c = newestClone(h, 2);
            loaded(c, "IBM");
            assertTrue(frameOf(c).isVisible());
            assertEquals("2y", c.chartView.getDurationCode());
            assertEquals("w", c.chartView.getFrequencyCode());
            menu(h, "Clone"); // Tools ▸ Chart Window ▸ Clone
            loaded(newestClone(h, 3), "IBM");
        } finally {
            b.close();
        }
    }

    @Test
    public void styleDropdownOpensTheSavedStyleInANewWindow() throws Exception {
        store().setProperty("sw_drop.style.Weekly", "chartstyle.durCode=2y|chartstyle.freqCode=w");
        Browser b = openWithStyles("sw_drop");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            ChartOptionsPanel left = h.chartView.leftPanel;
            assertTrue(left.symbolMenuButton.isVisible());
            click(left.symbolMenuButton);
            assertEquals("Weekly", left.symbolMenu.getItem(0).getLabel());
            choose(left.symbolMenu.getItem(0));
            ChartStyleHandler c = newestClone(h, 2);
            loaded(c, "IBM");
            assertEquals("2y", c.chartView.getDurationCode());
            assertEquals("w", c.chartView.getFrequencyCode());
            assertEquals("1y", h.chartView.getDurationCode());
        } finally {
            b.close();
        }
    }

    @Test
    public void cloneClosesByItsCloseButtonAndByItsFrame() throws Exception {
        Browser b = ChartHarness.open("USERNAME=sw_close", "symbol=IBM");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            click(h.chartView.leftPanel.addSymbolButton);
            ChartStyleHandler c1 = newestClone(h, 2);
            click(h.chartView.leftPanel.addSymbolButton);
            ChartStyleHandler c2 = newestClone(h, 3);
            ChartFrame f1 = frameOf(c1), f2 = frameOf(c2);
            click(c1.chartView.leftPanel.closeButton);
            assertFalse(f1.isVisible());
            assertFalse(h.app.childFrames.contains(c1));
            post(new WindowEvent(f2, WindowEvent.WINDOW_CLOSING));
            idle();
            assertFalse(f2.isVisible());
            assertEquals(List.of(h), h.app.childFrames);
            assertTrue(h.chartModel.isShowing());
        } finally {
            b.close();
        }
    }

    @Test
    public void cloneBookkeepingFromTheScript() throws Exception {
        Browser b = ChartHarness.open("USERNAME=sw_book", "symbol=IBM");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            assertEquals("0", call(b, "getCloneCount"));
            click(h.chartView.leftPanel.addSymbolButton);
            ChartStyleHandler c = newestClone(h, 2);
            loaded(c, "IBM");
            assertEquals("1", call(b, "getCloneCount"));
            Rectangle r = frameOf(c).getBounds();
            String tag = (String) call(b, "getLocationSize");
            assertTrue(tag, tag.startsWith("<AppletClone applet=\"JavaChart\" win=\"" + c.windowId + "\" style=\"symbol=IBM|"));
            assertTrue(tag, tag.endsWith("width=\"" + r.width + "\" height=\"" + r.height + "\" xpos=\"" + r.x + "\" ypos=\"" + r.y + "\" />"));
            call(b, "requestFocusAllClones");
            call(b, "closeAllClones");
            idle();
            assertFalse(frameOf(c).isVisible());
            assertEquals("0", call(b, "getCloneCount"));
            assertEquals("", call(b, "getLocationSize"));
            assertTrue(h.chartModel.isShowing());
        } finally {
            b.close();
        }
    }

    @Test
    public void showWindowOpensAPlacedCloneAndSetLocationSizeMoveTheDetachedChart() throws Exception {
        Browser b = ChartHarness.open("USERNAME=sw_show", "symbol=IBM");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            call(b, "showWindow", "w1", "symbol=MSFT", "500", "400", "60", "70");
            ChartStyleHandler c = newestClone(h, 2);
            loaded(c, "MSFT");
            assertEquals("w1", c.windowId);
            assertEquals(new Rectangle(60, 70, 500, 400), frameOf(c).getBounds());
            click(h.chartView.leftPanel.leftButton);
            call(b, "setLocation", 30, 40);
            call(b, "setSize", 700, 500);
            idle();
            assertEquals(new Rectangle(30, 40, 700, 500), h.chartView.detachedFrame.getBounds());
            assertEquals("30,40,700,500", h.getStyleValue("windowBounds"));
        } finally {
            b.close();
        }
    }

    // ---- rules, branches and error paths the jobs rest on ----

    @Test
    public void withoutTheSavedStylesPrivilegeThereIsNoStyleMenuAndStoredStylesAreIgnored() throws Exception {
        store().setProperty("sw_nopriv.style.Weekly", "chartstyle.durCode=2y");
        Browser b = ChartHarness.open("USERNAME=sw_nopriv", "symbol=IBM");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            assertNull(h.chartView.menuItems.get("Save Style..."));
            assertTrue(h.app.getStyleNames().isEmpty());
            assertTrue(h.chartView.leftPanel.addSymbolButton.isVisible());
            assertFalse(h.chartView.leftPanel.symbolMenuButton.isVisible());
        } finally {
            b.close();
        }
    }

    @Test
    public void saveWithoutAUserNameShowsServerErrorAndKeepsNothing() throws Exception {
        ChartHarness.server().grant("guest", "javacharts.savedStyles", "true");
        Browser b = ChartHarness.open("symbol=IBM");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            saveStyle(h, "Mine", false);
            MessageDialog err = (MessageDialog) dialog("Server Error");
            press(err.okButton);
            assertTrue(h.app.getStyleNames().isEmpty());
        } finally {
            b.close();
        }
    }

    @Test
    public void typedNamesLoseSeparatorsEmptyNamesSaveNothingAndStudySetOnlyOnRequest() throws Exception {
        Browser b = openWithStyles("sw_names");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            saveStyle(h, "", true);
            assertTrue(h.app.getStyleNames().isEmpty());
            saveStyle(h, "a|b=c&d", false);
            assertEquals(List.of("a b c d"), h.app.getStyleNames());
            assertFalse(store().getProperty("sw_names.style.a b c d").contains("chartstyle.studySet="));
            saveStyle(h, "With", true);
            assertTrue(store().getProperty("sw_names.style.With").contains("chartstyle.studySet="));
            assertTrue(store().getProperty("sw_names.style.With").contains("chartstyle.compareListStyle="));
        } finally {
            b.close();
        }
    }

    @Test
    public void styleKeysApplyOneByOneAndForcedParametersWinAtStart() throws Exception {
        Browser b = ChartHarness.open("USERNAME=sw_keys", "symbol=IBM", "style.force.freqCode=w");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            assertEquals("w", call(b, "getFrequency"));
            // a bad value skips only its own key
            call(b, "setStyle", "logScale=maybe|freqCode=d|cursorType=x|hideStudies=1");
            idle();
            assertEquals("d", call(b, "getFrequency"));
            assertEquals("1", h.getStyleValue("logScale"));
            assertEquals("1", h.getStyleValue("hideStudies"));
            // a custom range whose start is after its end is dropped
            call(b, "setStyle", "customDur=06/30/2020-01/15/2020");
            idle();
            assertNull(h.getCustomStart());
            call(b, "setStyle", "customDur=01/15/2020-06/30/2020");
            idle();
            assertEquals("01/15/2020-06/30/2020", h.getStyleValue("customDur"));
        } finally {
            b.close();
        }
    }

    @Test
    public void windowBoundsAreClampedAndFramesKeepAMinimumWidth() throws Exception {
        Browser b = ChartHarness.open("USERNAME=sw_clamp", "symbol=IBM");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            call(b, "showWindow", "w2", "symbol=IBM", "10", "5000", "-50", "-60");
            ChartStyleHandler c = newestClone(h, 2);
            idle();
            Rectangle r = frameOf(c).getBounds();
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            assertEquals(0, r.x);
            assertEquals(0, r.y);
            assertEquals(250, r.width); // 20 from the style, then the frame's own minimum
            assertEquals(screen.height, r.height);
            EventQueue.invokeAndWait(() -> frameOf(c).setSize(600, 300));
            idle();
            EventQueue.invokeAndWait(() -> frameOf(c).setSize(200, 300));
            idle();
            assertEquals(250, frameOf(c).getWidth());
            assertEquals("0,0,250,300", c.getStyleValue("windowBounds"));
        } finally {
            b.close();
        }
    }
}
