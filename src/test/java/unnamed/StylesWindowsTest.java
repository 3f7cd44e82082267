/*
 * JUnit tests that drive the chart the way a user would, by posting AWT events, and through the
 * page script, to check chart styles (set, read, save, delete, apply, reset) and chart windows
 * (detach, bounds, clones). Helpers post synthetic events through ChartHarness and then wait on
 * the event queue, so every test follows the order act, settle, assert. Saved styles are read and
 * seeded through store(), whose keys have the form "user.style.name". Most tests open one Browser
 * with their own USERNAME and close it in a finally block.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.ChartHarness.callScript;
import static unnamed.ChartHarness.field;
import static unnamed.ChartHarness.post;
import static unnamed.ChartHarness.postClick;
import static unnamed.ChartHarness.postPress;
import static unnamed.ChartHarness.store;

import java.awt.*;
import java.awt.event.*;
import java.util.List;

import org.junit.Test;

import browser.Browser;

/** Chart styles and chart windows: detach, bounds, clones. */
public class StylesWindowsTest {

    // ---- driving the chart as a user does: events through the AWT queue ----

    static void idle() throws Exception {
        // Sleeps and then drains the event queue twice, because handlers run in the first pass can
        // post further events, such as repaints or frame moves, that the second pass lets finish.
        Thread.sleep(200);
        EventQueue.invokeAndWait(() -> { });
        Thread.sleep(200);
        EventQueue.invokeAndWait(() -> { });
    }

    /** Chooses a Tools menu entry. */
    static void menu(ChartStyleHandler h, String label) throws Exception {
        // Looks the entry up by its exact label in the view's menuItems map and fails with the
        // label if it is missing.
        MenuItem mi = (MenuItem) h.chartView.menuItems.get(label);
        assertNotNull("menu entry " + label, mi);
        // Checkbox entries listen for item events rather than action events, so they get an
        // ItemEvent that always reports SELECTED; other entries get an ActionEvent. Nothing waits
        // here, so callers idle or wait afterwards.
        if (mi instanceof CheckboxMenuItem)
            post(new ItemEvent((CheckboxMenuItem) mi, ItemEvent.ITEM_STATE_CHANGED, label, ItemEvent.SELECTED));
        else
            post(new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, label));
    }

    /**
     * Posts the item's own action command, for items such as dropdown entries that are not looked
     * up through menuItems.
     */
    static void choose(MenuItem mi) {
        post(new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, mi.getActionCommand()));
    }

    /** Mouse click on one of the chart's image buttons. */
    static void click(Component c) throws Exception {
        // The idle gives the click's handlers time to run before the caller reads any state.
        postClick(c);
        idle();
    }

    static void press(Button button) throws Exception {
        postPress(button);
        idle();
    }

    /**
     * Uses a one-element array because the lambda cannot assign a local variable. It polls all
     * windows for a visible Dialog whose title matches exactly, with a limit of 5000 passed to
     * waitFor, and returns whatever was found when waitFor returns.
     */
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
        // The fields are set on the event thread and invokeAndWait blocks until they are, so the
        // OK press below sees the typed name and the checkbox state. Every TextField in the center
        // panel gets the name.
        EventQueue.invokeAndWait(() -> {
            for (Component c : d.centerPanel.getComponents()) {
                if (c instanceof TextField) ((TextField) c).setText(name);
                if (c instanceof Checkbox && ((Checkbox) c).getLabel().equals("Include Study Set")) ((Checkbox) c).setState(includeStudySet);
            }
        });
        press(d.okButton);
    }

    /** Sets a style from the page's script and lets the chart settle. */
    private static void setStyle(Browser b, String style) throws Exception {
        // Script calls do not wait for the chart to redraw, so the idle is what makes the new
        // style readable right away.
        callScript(b, "setStyle", style);
        idle();
    }

    static Browser openWithStyles(String user, String... more) throws Exception {
        // Grants the saved-styles privilege before the chart starts. Without it there is no style
        // menu and stored styles are ignored, as the privilege test below checks.
        ChartHarness.server().grant(user, "javacharts.savedStyles", "true");
        return ChartHarness.openAs(user, more);
    }

    static void loaded(ChartStyleHandler h, String symbol) throws Exception {
        // A chart counts as loaded only when its model has a quote for this symbol with more than
        // 20 entries. The limit passed to waitFor is 20000.
        ChartHarness.waitFor(() -> h.chartModel != null && h.chartModel.currentQuote != null
            && symbol.equals(h.chartModel.getCurrentSymbol()) && h.chartModel.currentQuote.getCount() > 20, 20000);
    }

    static ChartStyleHandler newestClone(ChartStyleHandler h, int handlers) throws Exception {
        // childFrames also holds the original handler, so handlers is 2 after the first clone and
        // 3 after the second. The method returns the last element, which is the newest.
        ChartHarness.waitFor(() -> h.app.childFrames.size() == handlers, 10000);
        return (ChartStyleHandler) h.app.childFrames.lastElement();
    }

    static ChartFrame frameOf(ChartStyleHandler c) {
        // A clone's own window is the chartWindow of its left options panel.
        return c.chartView.leftPanel.chartWindow;
    }

    // ---- chart styles ----

    @Test
    public void resetChartGoesBackToOneYearDaily() throws Exception {
        Browser b = ChartHarness.open("USERNAME=sw_reset", "symbol=IBM");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            // Starts from a two-year weekly chart, so that resetting has a duration and a
            // frequency to change back.
            setStyle(b, "durCode=2y|freqCode=w");
            assertEquals("2y", callScript(b, "getDuration"));
            menu(h, "Reset Chart");
            // Reset Chart asks for confirmation first, and the reset happens only when OK is
            // pressed.
            press(((OkCancelDialog) dialog("Reset Chart")).okButton);
            assertEquals("1y", callScript(b, "getDuration"));
            assertEquals("d", callScript(b, "getFrequency"));
        } finally {
            b.close();
        }
    }

    @Test
    public void saveStyleKeepsItOnTheServerAndInTheMenu() throws Exception {
        Browser b = openWithStyles("sw_save");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            setStyle(b, "durCode=2y|freqCode=w");
            saveStyle(h, "Weekly", false);
            // The style is stored under "sw_save.style.Weekly", and its value holds the settings
            // as chartstyle.-prefixed keys.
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
            // With "Old" as the only listed style, OK acts as Delete on it, removing it from the
            // store and from the handler's list.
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
            click((Component) field(h.chartView, "toolsButton")); // opening the Tools menu lists the saved styles
            menu(h, "Weekly");
            // menu() does not wait, so this idle lets the chosen style apply before the duration
            // and chart type are read.
            idle();
            assertEquals("2y", callScript(b, "getDuration"));
            assertEquals("w", callScript(b, "getFrequency"));
            assertEquals("Candle", h.chartView.getSelectedStyle());
        } finally {
            b.close();
        }
    }

    @Test
    public void getStyleGivesWhatSetStyleSet() throws Exception {
        Browser b = ChartHarness.open("USERNAME=sw_script", "symbol=IBM");
        try {
            setStyle(b, "durCode=2y|freqCode=w|logScale=0|hideVolume=1");
            String style = (String) callScript(b, "getStyle");
            for (String kv : new String[] {"durCode=2y", "freqCode=w", "logScale=0", "hideVolume=1"})
                assertTrue(style, ("|" + style + "|").contains("|" + kv + "|"));
            assertEquals("2y", callScript(b, "getDuration"));
        } finally {
            b.close();
        }
    }

    // ---- windows ----

    @Test
    public void detachAndRedockByButtonFrameCloseAndMenu() throws Exception {
        Browser b = ChartHarness.open("USERNAME=sw_detach", "symbol=IBM");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            // The left button moves the chart into a separate ChartFrame held in detachedFrame.
            click(h.chartView.leftPanel.leftButton);
            ChartFrame frame = h.chartView.detachedFrame;
            assertNotNull(frame);
            assertTrue(frame.isVisible());
            // The model component now sits inside the detached frame, so its nearest Window
            // ancestor is that frame.
            assertSame(frame, windowOf(h.chartModel));
            post(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)); // the frame's close box docks it
            idle();
            assertNull(h.chartView.detachedFrame);
            assertFalse(frame.isVisible());
            // After docking, the model is back in another window and still showing.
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
            // Hides the detached frame through a browser call with the plain string "false".
            b.call("showDetachlet", List.of("false"));
            idle();
            assertFalse(frame.isVisible());
            // The script's go call shows the hidden frame again.
            callScript(b, "go");
            idle();
            assertTrue(frame.isVisible());
            // Values that start with a quote, such as "\"false" and "\"true", hide and show the
            // frame just as the plain forms do.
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
        // Setting the bounds on the event thread stands in for a user dragging the frame. The idle
        // lets the frame's listeners record the bounds into the style.
        EventQueue.invokeAndWait(() -> frame.setBounds(100, 120, 600, 450)); // the user moves and resizes it
        idle();
        assertEquals("100,120,600,450", h.getStyleValue("windowBounds"));
        // Closing the browser writes the current style to the "(default)" entry, which the
        // assertion below reads back from the store.
        b.close();
        assertTrue(store().getProperty("sw_bounds.style.(default)").contains("chartstyle.windowBounds=100,120,600,450"));
        Browser b2 = ChartHarness.open("USERNAME=sw_bounds", "symbol=IBM", "detachlet=true");
        try {
            ChartStyleHandler h2 = ChartHarness.handler(b2); // the frame shows first, then takes the saved bounds
            // waitFor is needed because the frame shows first and takes the stored bounds
            // 100,120,600,450 only later.
            ChartHarness.waitFor(() -> h2.chartView.detachedFrame != null && new Rectangle(100, 120, 600, 450).equals(h2.chartView.detachedFrame.getBounds()), 10000);
        } finally {
            b2.close();
        }
    }

    @Test
    public void cloneButtonOpensAWindowWithTheSameChart() throws Exception {
        Browser b = ChartHarness.open("USERNAME=sw_clone", "symbol=IBM");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            setStyle(b, "durCode=2y|freqCode=w");
            // The add-symbol button opens a clone window with the same symbol and style.
            click(h.chartView.leftPanel.addSymbolButton);
            ChartStyleHandler c = newestClone(h, 2);
            loaded(c, "IBM");
            assertTrue(frameOf(c).isVisible());
            assertEquals("2y", c.chartView.getDurationCode());
            assertEquals("w", c.chartView.getFrequencyCode());
            menu(h, "Clone"); // Tools ▸ Chart Window ▸ Clone
            // The Tools menu Clone entry makes a third handler: the original plus two clones.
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
            // With the privilege, the symbol dropdown button is visible, and opening it lists
            // saved styles, with "Weekly" first.
            assertTrue(left.symbolMenuButton.isVisible());
            click(left.symbolMenuButton);
            assertEquals("Weekly", left.symbolMenu.getItem(0).getLabel());
            choose(left.symbolMenu.getItem(0));
            ChartStyleHandler c = newestClone(h, 2);
            loaded(c, "IBM");
            assertEquals("2y", c.chartView.getDurationCode());
            assertEquals("w", c.chartView.getFrequencyCode());
            // The chosen style goes only to the new window. The original keeps its one-year
            // duration.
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
            // A clone's own close button hides its frame and removes it from childFrames.
            click(c1.chartView.leftPanel.closeButton);
            assertFalse(f1.isVisible());
            assertFalse(h.app.childFrames.contains(c1));
            // The frame's close box does the same, leaving only the original handler, whose chart
            // still shows.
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
            // The script returns the count as a string.
            assertEquals("0", callScript(b, "getCloneCount"));
            click(h.chartView.leftPanel.addSymbolButton);
            ChartStyleHandler c = newestClone(h, 2);
            loaded(c, "IBM");
            assertEquals("1", callScript(b, "getCloneCount"));
            Rectangle r = frameOf(c).getBounds();
            String tag = (String) callScript(b, "getLocationSize");
            // The tag starts with the clone's window id and a style that begins with its symbol.
            // It ends with the frame's current width, height, x and y.
            assertTrue(tag, tag.startsWith("<AppletClone applet=\"JavaChart\" win=\"" + c.windowId + "\" style=\"symbol=IBM|"));
            assertTrue(tag, tag.endsWith("width=\"" + r.width + "\" height=\"" + r.height + "\" xpos=\"" + r.x + "\" ypos=\"" + r.y + "\" />"));
            // requestFocusAllClones is only required not to throw. closeAllClones then hides every
            // clone, after which the count is "0" and the tag is the empty string.
            callScript(b, "requestFocusAllClones");
            callScript(b, "closeAllClones");
            idle();
            assertFalse(frameOf(c).isVisible());
            assertEquals("0", callScript(b, "getCloneCount"));
            assertEquals("", callScript(b, "getLocationSize"));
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
            // The arguments are window id, style, width, height, x and y, as the bounds check
            // below shows: "500","400","60","70" gives Rectangle(60, 70, 500, 400).
            callScript(b, "showWindow", "w1", "symbol=MSFT", "500", "400", "60", "70");
            ChartStyleHandler c = newestClone(h, 2);
            loaded(c, "MSFT");
            assertEquals("w1", c.windowId);
            assertEquals(new Rectangle(60, 70, 500, 400), frameOf(c).getBounds());
            // The chart is detached first, so the setLocation and setSize calls move the detached
            // frame.
            click(h.chartView.leftPanel.leftButton);
            callScript(b, "setLocation", 30, 40);
            callScript(b, "setSize", 700, 500);
            idle();
            assertEquals(new Rectangle(30, 40, 700, 500), h.chartView.detachedFrame.getBounds());
            // Script moves are recorded in windowBounds as x,y,width,height.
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
            // Without the privilege, Save Style... is not in the menu and the stored "Weekly"
            // style is not listed. The plain add-symbol button is shown instead of the style
            // dropdown.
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
        // The page has no USERNAME, so the privilege goes to "guest". Saving still fails with a
        // Server Error dialog, and no name is kept.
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
            // An empty name saves nothing, even with Include Study Set on.
            saveStyle(h, "", true);
            assertTrue(h.app.getStyleNames().isEmpty());
            // The separators "|", "=" and "&" become spaces, so "a|b=c&d" is stored and listed as
            // "a b c d".
            saveStyle(h, "a|b=c&d", false);
            assertEquals(List.of("a b c d"), h.app.getStyleNames());
            assertFalse(store().getProperty("sw_names.style.a b c d").contains("chartstyle.studySet="));
            // With Include Study Set on, the stored value also carries studySet and
            // compareListStyle. Without it, studySet is left out.
            saveStyle(h, "With", true);
            assertTrue(store().getProperty("sw_names.style.With").contains("chartstyle.studySet="));
            assertTrue(store().getProperty("sw_names.style.With").contains("chartstyle.compareListStyle="));
        } finally {
            b.close();
        }
    }

    @Test
    public void styleKeysApplyOneByOneAndForcedParametersWinAtStart() throws Exception {
        // The style.force.freqCode page parameter makes the chart start weekly.
        Browser b = ChartHarness.open("USERNAME=sw_keys", "symbol=IBM", "style.force.freqCode=w");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            assertEquals("w", callScript(b, "getFrequency"));
            // a bad value skips only its own key
            setStyle(b, "logScale=maybe|freqCode=d|cursorType=x|hideStudies=1");
            assertEquals("d", callScript(b, "getFrequency"));
            // The invalid "maybe" leaves logScale at "1", while freqCode and hideStudies, which
            // come after it in the same style, still apply.
            assertEquals("1", h.getStyleValue("logScale"));
            assertEquals("1", h.getStyleValue("hideStudies"));
            // a custom range whose start is after its end is dropped
            setStyle(b, "customDur=06/30/2020-01/15/2020");
            // The reversed range is dropped, so no custom start is set.
            assertNull(h.getCustomStart());
            setStyle(b, "customDur=01/15/2020-06/30/2020");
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
            // Asks for width 10, height 5000 and position (-50, -60), to check the clamping.
            callScript(b, "showWindow", "w2", "symbol=IBM", "10", "5000", "-50", "-60");
            ChartStyleHandler c = newestClone(h, 2);
            idle();
            Rectangle r = frameOf(c).getBounds();
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            // The position is clamped to 0,0 and the height to the screen height.
            assertEquals(0, r.x);
            assertEquals(0, r.y);
            assertEquals(250, r.width); // 20 from the style, then the frame's own minimum
            assertEquals(screen.height, r.height);
            // Resizes to 600 wide and then to 200 wide. The frame snaps back to its 250 minimum
            // width, and windowBounds records 0,0,250,300.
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

    @Test
    public void optionsBoxesFollowAnAppliedStyleAndTheNextClickActs() throws Exception {
        Browser b = ChartHarness.open("USERNAME=sw_boxes", "symbol=IBM");
        try {
            // loadedHandler is used so the chart has loaded before its option boxes are checked.
            ChartOptionsPanel left = ChartHarness.loadedHandler(b).chartView.leftPanel;
            setStyle(b, "logScale=0|colorBars=1|hideVolume=1|hideStudies=1|hideTrendlines=1");
            // The applied style updates the checkboxes: logScale=0 clears the log box, and each
            // flag set to 1 ticks its box.
            assertFalse(left.logScaleBox.getState());
            for (Checkbox box : new Checkbox[] {left.colorBox, left.hideVolumeBox, left.hideStudiesBox, left.hideDrawnBox})
                assertTrue(box.getLabel(), box.getState());
            // With colorBars on, one click on the color box turns it off, so the script's color
            // type reads "0".
            DisplayTest.check(left.colorBox);
            assertEquals("0", callScript(b, "getColorType"));
        } finally {
            b.close();
        }
    }
}
