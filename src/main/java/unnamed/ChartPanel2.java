package unnamed;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The panel containing the chart and options and everything.
 */

public class ChartPanel2 extends Panel
        implements UiConstants,
        ActionListener,
        ItemListener,
        AdjustmentListener,
        WindowListener,
        FocusListener {
    /**
     * Period table. Entries with enabled set act as intraday periods (applyPeriodChange uses that
     * flag as the intraday switch). label is the duration code sent in requests, name is the text
     * shown in periodChoice, size is the interval position selected when the period is picked, and
     * the entry labelled "custom" takes its range from the session's custom start and end dates.
     */
    public NamedOption[] periods;

    /**
     * Daily-or-longer intervals. kind is sent as the frequency and drives the day counts in
     * buildPeriodParms, and value is the code that frequencyCodeFor returns. The last entry is a
     * placeholder: paint removes it from intervalChoice, and the daily rebuild in
     * applyPeriodChange leaves it out.
     */
    public LabeledValue[] intervals;

    /**
     * Intraday intervals, where index is the bar length in minutes sent as the interval parameter.
     * The last entry is the user-set custom slot: setCustomInterval rewrites it, and its index is
     * 0 until a value is set.
     */
    public NamedIndex[] customIntervals;


    /**
     * Holds the toolbar, side panel and chart. It is the single child that moves between this
     * panel and detachedFrame.
     */
    private Panel mainPanel;
    private Panel toolbarPanel;
    private LabeledImageButton symbolButton, lookupButton, toolsButton;
    private TextField symbolField;
    private StyledChoice styleChoice, periodChoice;
    private StyledChoice intervalChoice;
    /**
     * Maps a study mode (1 to 7) to that style's position in styleChoice. Slot 0 is not used, and
     * modes whose item was not added keep position 0.
     */
    public int[] periodIndexes = new int[8];
    public PopupMenu toolsMenu, symbolMenu;
    public Menu chartStylesMenu, chartWindowMenu;
    public ChartPanel chartCanvas;
    public CyclingImageButton cursorModeButton;
    public LabeledImageButton zoomInButton, zoomOutButton;
    public Scrollbar scrollbar;
    public Component chartRenderer;
    public ChartOptionsPanel leftPanel;
    public Panel sidePanel;
    public LookupDialog lookupDialog;
    /**
     * For each page position, the symbol prefix taken from that page's code parameter.
     * resolveSymbol and requestSymbol prepend the entry at initialPage.
     */
    public String[] tickerPrefixes = {"", "", "", "", "", "", "", "", "", ""};
    /**
     * For each page position, the left-panel view index (0 equities, 1 futures, 2 options), or -1
     * for a page that has no view of its own.
     */
    public int[] watchListIndexes = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Page titles in page order. Its size is the upper bound the constructor uses when clamping
     * initialPage.
     */
    private Vector watchListNames = new Vector();
    private GlobalContext userSettings;
    private ChartStyleHandler chartSession;
    private Insets panelInsets = new Insets(2, 2, 2, 2);
    /**
     * Blank button face drawn once by createCursorIcons and copied into every cursor-mode image.
     */
    private static Image cursorIcon;
    /**
     * Last accepted position in periodChoice. It is restored when a custom period has no dates.
     */
    private int lastPeriodIndex;
    /**
     * Last accepted position in intervalChoice. It is restored when the custom-interval dialog is
     * cancelled or given an invalid value.
     */
    private int lastIntervalIndex;
    /*
     * Cleared on the first paint, after the "Custom (999)" placeholder item is removed.
     */
    private boolean customItemPending = true;
    /**
     * Time of the last window activation. windowActivated uses it to skip refreshes when two
     * activations come less than a second apart.
     */
    public Date lastActivated = null;

    /**
     * Adds a plain item whose action command is its own label, and registers it in menuItems under
     * that label, so the enable and check helpers and handleMenuCommand can find it by text. A
     * later item with the same label takes the map entry.
     */
    private void addMenuItem(Menu menuItem, String s) {
        MenuItem menuItem1 = new MenuItem(s);
        menuItem1.setActionCommand(s);
        menuItems.put(s, menuItem1);
        menuItem1.addActionListener(this);
        menuItem.add(menuItem1);
    }

    /**
     * Check items report through itemStateChanged, not actionPerformed, so that method also
     * forwards them to handleMenuCommand.
     */
    private void addCheckMenuItem(Menu menuItem, String s, boolean flag) {
        CheckboxMenuItem checkboxmenuitem = new CheckboxMenuItem(s);
        checkboxmenuitem.setActionCommand(s);
        menuItems.put(s, checkboxmenuitem);
        checkboxmenuitem.setState(flag);
        checkboxmenuitem.addItemListener(this);
        menuItem.add(checkboxmenuitem);
    }

    /**
     * Menu items are dispatched by command string. Any other source is compared with each toolbar
     * control in turn, and more than one branch may run for the same source.
     */
    public void actionPerformed(ActionEvent actionevent) {
        if (actionevent.getSource() instanceof MenuItem) {
            String s = ((MenuItem) actionevent.getSource()).getActionCommand();
            handleMenuCommand(s);
            return;
        }
        Component component = (Component) actionevent.getSource();
        if (component == symbolButton) {
            Point point = symbolButton.getLocation();
            // A popup menu can be shown only from a component under its parent, and
            // showToolsMenuAt may have moved these menus to the canvas. Each menu is therefore
            // added back to the toolbar before it is shown; AWT detaches a popup from its old
            // parent when it is added elsewhere.
            toolbarPanel.add(symbolMenu);
            symbolMenu.show(toolbarPanel, point.x, point.y + 24);
            refreshDetached();
        }
        if (component == toolsButton) {
            // Refreshes enabled and checked states so the menu shows the current chart state when
            // it opens.
            updateAllMenus();
            Point point1 = toolsButton.getLocation();
            // The tools menu opens below the button, offset by the height of the tools image.
            int i = toolsImage.getHeight(null);
            toolbarPanel.add(toolsMenu);
            toolsMenu.show(toolbarPanel, point1.x, point1.y + i);
        }
        if (component == symbolField || component == lookupButton) {
            // Clearing textFocused and moving focus off the text field lets the next refreshInput
            // rewrite the field with the symbol that actually loaded.
            textFocused = false;
            lookupButton.requestFocus();
            String s1 = symbolField.getText();
            // A blank entry falls back to the session's symbol, and the page prefix is added where
            // the text has no colon.
            s1 = resolveSymbol(s1);
            if (!DateUtils.isBlank(s1)) {
                // Text starting with "##" is not requested as a symbol; the rest of the text goes
                // to chartCanvas.runCommand, so "##abc" runs "abc".
                if (s1.startsWith("##"))
                    chartCanvas.runCommand(s1.substring(2));
                else {
                    // Only the part before the first comma is requested, so "ABC,xyz" asks for
                    // "ABC".
                    if (s1.indexOf(',') != -1)
                        s1 = s1.substring(0, s1.indexOf(','));
                    chartSession.quoteSource.requestChecked(s1, buildRequestParams());
                }
            }
        }
        if (component == cursorModeButton) {
            // The button's index is the canvas time range. The four images added in the
            // constructor, from createCursorIcon 0 to 3, line up with those index values.
            chartCanvas.setTimeRange(cursorModeButton.getIndex());
            refreshDetached();
        }
        if (component == zoomInButton)
            chartCanvas.zoomIn();
        if (component == zoomOutButton)
            chartCanvas.zoomOut();
    }


    /**
     * The scrollbar value is passed straight to the canvas as the window position.
     */
    public void adjustmentValueChanged(AdjustmentEvent adjustmentevent) {
        Component component = (Component) adjustmentevent.getSource();
        if (component == scrollbar)
            chartCanvas.shiftWindow(scrollbar.getValue());
    }

    /**
     * Reverses detachChart: it stops ads, empties and disposes the detached frame, puts mainPanel
     * back into this panel and returns the window listener to the applet's frame. It does nothing
     * while the chart is already docked.
     */
    public void dockChart() {
        if (detachedFrame == null) return;
        if (adPanel != null && userSettings.adsEnabled) adPanel.stop();
        detachedFrame.hide();
        // Emptying the frame releases mainPanel so it can be added here again, because an AWT
        // component can have only one parent.
        detachedFrame.removeAll();
        setLayout(new GridLayout(1, 1));
        detachedFrame.removeWindowListener(this);
        detachedFrame.dispose();
        // Activation events then come from the applet's frame again, which keeps windowActive tied
        // to the window that shows the chart.
        ChartUtils.findFrame(userSettings.applet).addWindowListener(this);
        add(mainPanel);
        // A null detachedFrame is the docked state that isDetached and the many detached-or-docked
        // branches test.
        detachedFrame = null;
        if (leftPanel.leftButton != null) leftPanel.leftButton.setImage(detachImage);
        validate();
        chartCanvas.requestRedraw();
    }

    /**
     * Acts only while detached, and asks the ad loader for a new ad after user actions. Exceptions
     * are logged rather than thrown, so the event handlers that call it carry on.
     */
    public void refreshDetached() {
        try {
            if (detachedFrame == null) return;
            if (adPanel != null) adPanel.showNewAd();
        } catch (Exception e) {
            Logger.reportException("CP.06: ", e);
        }
    }

    public void refreshPanels() {
        if (needsRefresh)
            refreshInput();
    }

    /**
     * Removes items from position i to the end and drops each from menuItems by its command. The
     * loop runs backwards so a removal never shifts a position not yet visited.
     */
    private void removeMenuItems(Menu menuItem, int i) {
        for (int j = menuItem.getItemCount() - 1; j >= i; j--) {
            MenuItem menuitem = menuItem.getItem(j);
            menuitem.removeActionListener(this);
            menuItem.remove(j);
            String s = menuitem.getActionCommand();
            if (s != null) menuItems.remove(s);
        }

    }

    /**
     * Tears down the canvas, the quote source and the equities view, then takes the session out of
     * the application's childFrames and lets it dispose its windows. Each field is nulled once
     * handled, so a repeated call skips the guarded steps.
     */
    public void destroy() {
        Logger.printIfLevel("CP.destroy", 8);
        if (chartCanvas != null) {
            chartCanvas.destroy();
            chartCanvas = null;
        }
        if (chartSession != null && chartSession.quoteSource != null) {
            chartSession.quoteSource.destroy();
            chartSession.quoteSource = null;
        }
        if (chartPanel3 != null) {
            chartPanel3.redraw();
            chartPanel3 = null;
        }
        userSettings.childFrames.removeElement(chartSession);
        if (chartSession != null) {
            chartSession.disposeWindows();
            chartSession = null;
        }
    }

    /**
     * Stops quote streaming and the ad rotation.
     */

    public void onStop() {
        if (chartSession != null) chartSession.stopStreaming();
        if (adPanel != null && userSettings.adsEnabled) adPanel.stop();
    }

    /**
     * The first call builds a ChartFrame, moves mainPanel into it with an optional ad banner on
     * top, and shifts the window listener to it. Later calls while already detached only make the
     * frame visible.
     */
    public void detachChart() {
        if (detachedFrame != null) {
            detachedFrame.setVisible(true);
        } else if (detachedFrame == null) {
            detachedFrame = ChartFrame.createFor(userSettings, this);
            // Takes mainPanel out of this panel so the frame can adopt it.
            removeAll();
            if (leftPanel.leftButton != null) leftPanel.leftButton.setImage(attachImage);
            LabeledImageButton imagelabel;
            // The ad loader is created on first detach and kept after docking. If it reports no ad
            // available it is discarded, and the next detach tries again.
            if (adPanel == null && userSettings.adsEnabled) {
                adPanel = new AdLoader(userSettings.applet, userSettings.getInt("ad.zone"));
                if (!adPanel.isAvailable()) adPanel = null;
            }
            if (adPanel != null && userSettings.adsEnabled) {
                adContainer = new Panel();
                adContainer.setBackground(Colors.bannerViewColor);
                adContainer.setLayout(new BorderLayout());
                // The logo is optional and loaded once; without it the banner fills the container
                // alone.
                Image iml = loadLogoImage();
                if (iml != null) {
                    imagelabel = new LabeledImageButton(iml, false, false);
                    adContainer.add("West", imagelabel);
                }
                adContainer.add("Center", adPanel.getAdBanner());
            }
            if (adPanel != null && adContainer != null && userSettings.adsEnabled) {
                adPanel.start();
                detachedFrame.add(adContainer, "North");
            }
            detachedFrame.add("Center", mainPanel);
            // Moving the listener means windowActivated and windowDeactivated now describe the
            // detached frame.
            ChartUtils.findFrame(userSettings.applet).removeWindowListener(this);
            detachedFrame.addWindowListener(this);
            // Restores the saved frame bounds before the frame is shown or hidden.
            chartSession.restoreWindowBounds(true);
            // With detachletHidden set, the frame is built and filled but left invisible.
            if (!userSettings.detachletHidden) {
                detachedFrame.toFront();
                detachedFrame.show();
            } else
                detachedFrame.setVisible(false);
            // After the move, the choices and the cursor button are resynced from the canvas, then
            // the frame is laid out and the chart is redrawn.
            syncChoices();
            detachedFrame.validate();
            detachedFrame.repaint();
            chartCanvas.requestRedraw();
        }
    }

    /**
     * Builds the query suffix for the selected period and interval. The periods entry is found by
     * the selected item's text, not by its position in periodChoice.
     */
    public String buildRequestParams() {
        NamedOption periodOption = periods[getPeriodIndex()];
        String params;
        String periodCode = periodOption.label;
        // For a custom period the range comes from the session's start and end dates instead of a
        // duration code.
        if (periodCode.equals("custom")) {
            Date start = chartSession.getCustomStart();
            Date end = chartSession.getCustomEnd();
            // With neither date set, a fixed one-year string is sent instead of a range.
            if ((start == null) && (end == null))
                params = "&duration=1y&frequency=0";
            else {
                params = "";
                if (start != null)
                    params += "&startDate=" + ChartStyleHandler.dateFormat.format(start);
                // The end date is moved one calendar day later before it is formatted, so the
                // request runs past the last chosen day.
                if (end != null) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(end);
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                    Date d = cal.getTime();
                    params += "&endDate=" + ChartStyleHandler.dateFormat.format(d);
                }
                // The interval position indexes customIntervals in intraday mode and intervals
                // otherwise. The list shown in intervalChoice must therefore match the canvas
                // mode, or the position points into the wrong table.
                if (chartCanvas.isIntradayMode())
                    params += "&interval=" + customIntervals[intervalChoice.getSelectedIndex()].index;
                else
                    params += "&frequency=" + intervals[intervalChoice.getSelectedIndex()].kind;
            }
        } else {
            // Example: "5 day" with "5m" selected in intraday mode gives
            // "&duration=5d&interval=5"; in daily mode the kind of the selected interval is sent
            // as frequency instead.
            params = "&duration=" + periodCode;
            if (chartCanvas.isIntradayMode())
                params += "&interval=" + customIntervals[intervalChoice.getSelectedIndex()].index;
            else
                params += "&frequency=" + intervals[intervalChoice.getSelectedIndex()].kind;
        }
        return params;
    }

    /**
     * Builds a start and end range covering i bars back from the first loaded bar, the history a
     * study needs before the chart. The end is that bar's own date.
     */
    public String buildPeriodParms(int i, PriceSeries server) {
        String s = "";
        Date date = (server.getFirstBar().date);
        int days = 1;
        // Intraday: the days needed are the total minutes of i bars divided by the minutes per
        // session, rounded up, plus one.
        if (chartCanvas.isIntradayMode()) {
            int fullInterval = customIntervals[intervalChoice.getSelectedIndex()].index * i;
            // The difference between the two offsets divided by 1000 and 60 gives session minutes;
            // this value must not be zero.
            int barInterval = (server.closeOffset - server.openOffset) / 1000 / 60;
            // Example: 5-minute bars and i = 100 give 500 minutes. Over a 390-minute session that
            // is 500 / 390 = 1 with 110 left over, so days = 1 + 1 + 1 = 3.
            days += fullInterval / barInterval;
            if (fullInterval % barInterval > 0)
                days++;

        } else {
            // Daily kinds: kind 0 sets days to exactly i, dropping the initial 1. Kinds 1 to 4 add
            // 7, 31, 93 or 366 days per bar to it, so weekly with i = 10 gives 71. Any other kind
            // leaves days at 1.
            switch (intervals[intervalChoice.getSelectedIndex()].kind) {
                case 0:
                    days = i;
                    break;
                case 1:
                    days += 7 * i;
                    break;
                case 2:
                    days += 31 * i;
                    break;
                case 3:
                    days += 93 * i;
                    break;
                case 4:
                    days += 366 * i;
                    break;
            }
        }
        // The start is shifted back in working days from the first loaded bar, so weekends are
        // skipped when counting.
        Date date1 = DateUtils.shiftWorkingDays(date, -days);
        String s1 = ChartStyleHandler.dateFormat.format(date1);
        String s2 = ChartStyleHandler.dateFormat.format(date);
        if (chartCanvas.isIntradayMode())
            s += "&interval=" + customIntervals[intervalChoice.getSelectedIndex()].index;
        else
            s += "&frequency=" + intervals[intervalChoice.getSelectedIndex()].kind;
        s += "&startDate=" + s1 + "&endDate=" + s2;
        return s;
    }

    /**
     * Same duration and interval parts as the non-custom path of buildRequestParams, plus an
     * explicit start date. With a custom period the duration code sent is "custom".
     */
    public String buildStartParms(Date date) {
        String s = "&duration=" + periods[getPeriodIndex()].label;
        if (chartCanvas.isIntradayMode())
            s += "&interval=" + customIntervals[intervalChoice.getSelectedIndex()].index;
        else
            s += "&frequency=" + intervals[intervalChoice.getSelectedIndex()].kind;
        s += "&startDate=" + ChartStyleHandler.dateFormat.format(date);
        return s;
    }

    /**
     * Selecting the field's text is also left to paint through selectTextPending, and the repaint
     * here triggers that paint.
     */
    public void focusGained(FocusEvent focusevent) {
        Object obj = focusevent.getSource();
        if (obj == symbolField) {
            selectTextPending = true;
            repaint();
            symbolField.selectAll();
            symbolField.repaint();
        }
        // While one of these controls has focus, refreshInput leaves the symbol field and the
        // focus alone.
        if (obj == styleChoice || obj == periodChoice || obj == intervalChoice || obj == intervalChoice || obj == lookupButton)
            textFocused = true;
    }

    /**
     * Losing focus in any toolbar control, the symbol field included, allows refreshes again.
     */
    public void focusLost(FocusEvent focusevent) {
        Object obj = focusevent.getSource();
        if (obj == symbolField || obj == styleChoice || obj == periodChoice || obj == intervalChoice || obj == intervalChoice || obj == lookupButton)
            textFocused = false;
    }

    /**
     * Brings the symbol field into line with the canvas symbol, then hands focus back to it. It
     * returns at once while refreshEnabled is false or the field or canvas is missing.
     */
    public void refreshInput() {
        if (!refreshEnabled || symbolField == null || chartCanvas == null) return;
        // The field is rewritten only when a refresh is pending, the user is not in a toolbar
        // control and the text differs. The text is then selected so that typing replaces it.
        if (needsRefresh && !textFocused && !symbolField.getText().equals(chartCanvas.getSymbol())) {
            symbolField.setText(chartCanvas.getSymbol());
            if (symbolField.getText().length() > 0)
                symbolField.select(0, symbolField.getText().length());
            // For an option symbol the futures wizard, if one exists, resyncs its selection from
            // the session.
            if (DataEngine.isOptionSymbol(chartCanvas.getSymbol()) && futuresWizard != null)
                futuresWizard.selectFromSession();
        }
        // Focus is taken only while the window is active and the renderer is not drawing.
        // Otherwise needsRefresh stays true and a later call tries again.
        if (needsRefresh && windowActive && !textFocused && !chartCanvas.chartRenderer.isDrawing()) {
            // The window that holds the chart is the detached frame if there is one, otherwise the
            // frame around the session's view.
            Window window = detachedFrame == null ? ChartUtils.findFrame(chartSession.chartView) : detachedFrame;
            if (window == null || window.getFocusOwner() != symbolField)
                symbolField.requestFocus();
            needsRefresh = false;
        }
    }

    /**
     * Draws a 22 by 24 button face: a white fill, light gray and silver inner outlines, and
     * mid-gray and black lines along the bottom and right edges. chartRenderer must be able to
     * create images, which the constructor ensures before it disposes that frame.
     */
    public void createCursorIcons() {
        cursorIcon = chartRenderer.createImage(22, 24);
        if (cursorIcon != null) {
            Graphics g = cursorIcon.getGraphics();
            g.setColor(Colors.plainWhite);
            g.fillRect(0, 0, 22, 24);
            g.setColor(Colors.lightGray);
            g.drawRect(0, 0, 20, 22);
            g.setColor(Colors.silverColor);
            g.drawRect(1, 1, 19, 21);
            g.setColor(Colors.mediumGray);
            g.drawLine(1, 22, 20, 22);
            g.drawLine(20, 1, 20, 22);
            g.setColor(Colors.blackColor);
            g.drawLine(0, 23, 21, 23);
            g.drawLine(21, 0, 21, 23);
            g.dispose();
        }
    }

    /**
     * Copies the shared face and adds red guides: 1 draws a vertical line, 2 a horizontal one, 3
     * both, and 0 leaves it blank. If no image can be created, null is returned; without a face,
     * the image comes back undrawn.
     */
    public Image createCursorIcon(int i) {
        Image image1 = chartRenderer.createImage(22, 24);
        if (image1 != null && cursorIcon != null) {
            Graphics g1 = image1.getGraphics();
            g1.drawImage(cursorIcon, 0, 0, this);
            g1.setColor(Colors.redColor);
            if (i == 2 || i == 3)
                g1.drawLine(2, 11, 19, 11);
            if (i == 1 || i == 3)
                g1.drawLine(10, 2, 10, 21);
            g1.dispose();
        }
        return image1;
    }

    /**
     * Reverse lookup of periodIndexes. It returns the lowest mode whose position equals the
     * selected one, or -1; because unused slots hold 0, position 0 resolves to mode 1.
     */
    public int getStyleIndex() {
        int j = styleChoice.getSelectedIndex();
        for (int i = 1; i < periodIndexes.length; i++)
            if (periodIndexes[i] == j) return i;

        return -1;
    }

    public String getSelectedStyle() {
        return styleChoice.getSelectedItem();
    }

    /**
     * Minutes of the custom slot, 0 until setCustomInterval stores a value.
     */
    public int getLastIntervalMinutes() {
        return customIntervals[customIntervals.length - 1].index;
    }

    public String getDurationCode() {
        String s = periodChoice.getSelectedItem();
        return durationCodeFor(s);
    }

    /**
     * Maps a period's display name to its duration code, such as "1 Yr" to "1y", and returns ""
     * for unknown text.
     */
    public String durationCodeFor(String s) {
        for (int i = 0; i < periods.length; i++)
            if (s.equals(periods[i].name)) return periods[i].label;

        return "";
    }

    /**
     * Returns the index in periods, which differs from the position in periodChoice whenever
     * intraday periods were left out. It returns -1 when no name matches.
     */
    public int getPeriodIndex() {
        String s = periodChoice.getSelectedItem();
        for (int i = 0; i < periods.length; i++)
            if (s.equals(periods[i].name)) return i;

        return -1;
    }

    /**
     * Comma-joined duration codes of every item in periodChoice, for example "1y,2y". On an
     * exception the trace is printed and "" is returned.
     */
    public String getDurationCodes() {
        try {
            String s = "";
            for (int i = 0; i < periodChoice.getItemCount(); i++) {
                String s1 = periodChoice.getItem(i);
                if (s.length() > 0) s += ",";
                s += durationCodeFor(s1);
            }

            return s;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return "";
    }

    /**
     * Upper-cases the canvas symbol and passes null through unchanged.
     */
    private String currentSymbolUpper() {
        String s = chartCanvas.getSymbol();
        if (s != null) s = s.toUpperCase();
        return s;
    }

    public String getFrequencyCode() {
        return frequencyCodeFor(intervalChoice.getSelectedItem());
    }

    /**
     * A daily label maps to its value code. A custom interval name is returned as it is, so "5m"
     * gives "5m"; unknown text gives "".
     */
    public String frequencyCodeFor(String s) {
        for (int i = 0; i < intervals.length; i++)
            if (s.equals(intervals[i].label)) return intervals[i].value;

        for (int j = 0; j < customIntervals.length; j++)
            if (s.equals(customIntervals[j].name)) return customIntervals[j].name;

        return "";
    }

    /**
     * Comma-joined frequency codes of the items currently in intervalChoice, which changes as the
     * list switches between intraday and daily.
     */
    public String getFrequencyCodes() {
        try {
            String s = "";
            for (int i = 0; i < intervalChoice.getItemCount(); i++) {
                String s1 = intervalChoice.getItem(i);
                if (s.length() > 0) s += ",";
                s += frequencyCodeFor(s1);
            }
            return s;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return "";
    }

    public Insets getInsets() {
        return panelInsets;
    }

    /**
     * Valid only while the intraday list is shown, because only then do intervalChoice positions
     * match customIntervals.
     */
    public int getIntervalMinutes() {
        return customIntervals[intervalChoice.getSelectedIndex()].index;
    }

    /**
     * Loads the shared logo once and waits for it to finish before returning. A failure is logged,
     * and the method then returns whatever logoImage holds, possibly null.
     */
    public synchronized Image loadLogoImage() {
        if (logoImage == null) {
            try {
                logoImage = ChartUtils.getImage("images/logo.gif");
                ChartUtils.waitForImages(this);
            } catch (Exception exception) {
                Logger.reportException("CP.07", exception);
            }
        }
        return logoImage;
    }

    /**
     * The dialog's owner is the detached frame or the frame around the view. It returns null when
     * the dialog is not confirmed.
     */
    private String promptWatchlistName() {
        Component parent = null;
        if (detachedFrame == null)
            parent = ChartUtils.findFrame(chartSession.chartView);
        else
            parent = detachedFrame;
        ValueDialog valuedialog = new ValueDialog((Frame) parent, "Create New Watchlist", "Name:", 50);
        valuedialog.show();
        return valuedialog.confirmed ? valuedialog.getValue() : null;
    }

    /**
     * Copies only the other panel's bounds; a null argument is logged and ignored.
     */
    public void copySettingsFrom(ChartPanel2 chartpanel) {
        Logger.debugPrint("chartpanel.getSettingsfrom");
        if (chartpanel != null)
            setBounds(chartpanel.getBounds());
        else
            Logger.debugPrint("chartpanel null");
    }

    public boolean isToolbarVisible() {
        return toolbarPanel.isVisible();
    }

    public boolean isLeftPanelVisible() {
        return leftPanel.isVisible();
    }

    /**
     * In the older AWT event model the left panel sees each event first, and anything it does not
     * consume goes to the default handling.
     */
    public boolean handleEvent(Event e) {
        if (leftPanel != null && leftPanel.handleEvent(e)) return true;
        return super.handleEvent(e);
    }


    /**
     * Cancels any drawing interaction in progress, then matches the command text. Commands that
     * open dialogs return early. All others pass through a first chain (drawing modes, studies,
     * pattern toggles) and then a second chain (pattern masks, styles, watch lists, chart actions,
     * layout, streaming, trading pages).
     */
    private void handleMenuCommand(String s) {
        // Dialogs are owned by the detached frame when there is one, otherwise by the frame around
        // this panel.
        Frame parent = null;
        if (detachedFrame == null)
            parent = ChartUtils.findFrame(this);
        else
            parent = detachedFrame;
        chartCanvas.chartRenderer.cancelInteraction();
        // A visible dialog is hidden first so that show opens it again.
        if (s.equals("Apply Studies...")) {
            if (chartSession.getStudyListDialog().isVisible())
                chartSession.getStudyListDialog().hide();
            chartSession.getStudyListDialog().show();
            refreshDetached();
            return;
        }
        if (s.equals("Comparison Chart")) {
            if (chartSession.getCompareListDialog().isVisible())
                chartSession.getCompareListDialog().hide();
            chartSession.getCompareListDialog().show();
            refreshDetached();
            return;
        }
        if (s.equals("Spreads/Ratios")) {
            if (chartSession.getStudySetsDialog().isVisible())
                chartSession.getStudySetsDialog().hide();
            chartSession.getStudySetsDialog().show();
            refreshDetached();
            return;
        }
        // Drawing commands set renderer mode values; updateDrawingMenuItems maps the same values
        // back to checked items.
        if (s.equals("Trendline"))
            chartSession.chartModel.chartRenderer.setMode(0);
        else if (s.equals("Channel"))
            chartSession.chartModel.chartRenderer.setMode(5);
        else if (s.equals("Price Level (Horiz. Line)"))
            chartSession.chartModel.chartRenderer.setMode(6);
        else if (s.equals("Fibonacci Retracements"))
            chartSession.chartModel.chartRenderer.setMode(2);
        else if (s.equals("Fibonacci Time Series"))
            chartSession.chartModel.chartRenderer.setMode(3);
        else if (s.equals("Fibonacci Arcs"))
            chartSession.chartModel.chartRenderer.setMode(7);
        else if (s.equals("Fibonacci Fans"))
            chartSession.chartModel.chartRenderer.setMode(8);
        else if (s.equals("Customize Fibonacci...")) {
            // All frames are refreshed only when the dialog reports a confirmed change.
            FibonacciDialog dlg = new FibonacciDialog(userSettings, parent);
            if (dlg.showModal())
                userSettings.refreshFrames();
        } else if (s.equals("Text Note"))
            chartSession.chartModel.chartRenderer.setMode(4);
        else if (s.equals("Oval"))
            chartSession.chartModel.chartRenderer.setMode(11);
        else if (s.equals("Delete Last Item"))
            chartSession.chartModel.chartRenderer.deleteLastItem();
        else if (s.equals("Delete All Items"))
            chartSession.chartModel.chartRenderer.deleteAllItems();
        else if (s.equals("Undo Delete"))
            chartSession.chartModel.chartRenderer.undoDelete();
        else if (s.equals("Clear Studies")) {
            // Clears compared symbols, selects study set 0, resets the study list and rebuilds the
            // axes.
            chartSession.getCompareListDialog().clearItems();
            chartSession.getStudyListDialog().selectStudySet(0, true);
            chartSession.getStudyListDialog().reset();
            chartSession.chartModel.rebuildAxes();
        } else if (s.equals("Show Trades"))
            chartSession.chartModel.chartRenderer.setShowTrades(!chartSession.chartModel.chartRenderer.isShowTrades());
        else if (s.equals("Show Recognia Patterns")) {
            // Flips the pattern flag and requests the current symbol again with the current
            // parameters, so the loaded data follows the new setting.
            userSettings.recogniaPatterns = !userSettings.recogniaPatterns;
            chartSession.quoteSource.requestChecked(resolveSymbol(chartSession.chartModel.getSymbol()), buildRequestParams());
        } else if (s.equals("Show Feature Pattern Only")) {
            // Toggles between no feature pattern and the id from the feature-pattern parameter; a
            // missing parameter sets null.
            if (chartSession.chartModel.chartRenderer.getFeaturePattern() != null)
                chartSession.chartModel.chartRenderer.setFeaturePattern(null);
            else {
                String s1 = userSettings.getParameterOr("AutoChartistID", null);
                chartSession.chartModel.chartRenderer.setFeaturePattern(s1);
            }
        } else {
            // Any other command that equals a pattern name toggles that pattern's flag; null names
            // are skipped.
            for (int i = 0; i < ChartPattern.patternNames.length; i++) {
                String s2 = ChartPattern.patternNames[i];
                if (s2 == null || !s.equals(s2)) continue;
                chartSession.chartModel.chartRenderer.toggleFlag(s);
                break;
            }

        }
        // Every command that did not return above is matched again here. The last branch accepts
        // any registered label and applies it as a style only when getStyle finds a style of that
        // name.
        if (s.equals("All Patterns On"))
            chartSession.chartModel.chartRenderer.setPatternMask(ChartPattern.MASK_16 | ChartPattern.SIGN_BIT | ChartPattern.FLAG_BIT_30);
        else if (s.equals("All Patterns Off"))
            chartSession.chartModel.chartRenderer.setPatternMask(0);
        else if (s.equals("Short Term Patterns"))
            chartSession.chartModel.chartRenderer.setHidingItems(!chartSession.chartModel.chartRenderer.isHidingItems());
        else if (s.equals("Long Term Patterns"))
            chartSession.chartModel.chartRenderer.setHidingPatterns(!chartSession.chartModel.chartRenderer.isHidingPatterns());
        else if (s.equals("Save Style...")) {
            // The style dialog opens only when styles are enabled; the delete variant also needs
            // at least one saved style.
            if (userSettings.stylesEnabled) {
                StyleDialog styledialog = new StyleDialog(chartSession, parent, false);
                styledialog.show();
            }
        } else if (s.equals("Delete Style...")) {
            if (userSettings.stylesEnabled && userSettings.getStyleNames().size() > 0) {
                StyleDialog styledialog1 = new StyleDialog(chartSession, parent, true);
                styledialog1.show();
            }
        } else if (s.equals("Add Symbol to List...")) {
            // The symbol is stored in upper case together with the canvas description.
            userSettings.copySymbolToWatchList(parent, currentSymbolUpper(), chartCanvas.getDescription());
        } else if (s.equals("Delete Symbol from List...")) {
            userSettings.deleteFavorite(parent, currentSymbolUpper());
        } else if (s.equals("Create New Watch List...")) {
            // A cancelled or blank name does nothing. If createFavorite returns null, the last
            // server error is shown, or a default message when there is none.
            String watchlist = promptWatchlistName();
            if (!DateUtils.isBlank(watchlist)) {
                Item result = userSettings.createFavorite(watchlist, -1, true);
                if (result == null) {
                    String errorMessage = "Watch list has not been added";
                    if (UserConfigRequests.getLastError() != null)
                        errorMessage = UserConfigRequests.getLastError();
                    MessageDialog dlg = new MessageDialog(parent, "Server Error", errorMessage);
                    dlg.show();
                }
            }
        } else if (s.equals("Delete Watch List...")) {
            // A list is removed only after it is chosen and the confirmation is accepted.
            Item list = userSettings.chooseFavorite(parent, "Delete Watchlist", "Delete Watchlist:");
            if (list != null) {
                MessageDialog messagedialog1 = new MessageDialog(parent, "Delete Watchlist", "Are you sure you want to delete Watch List\n" + list.name + " ?", true);
                messagedialog1.show();
                if (messagedialog1.confirmed) userSettings.removeFavorite(list);
            }
        } else if (s.equals("View By Company Name")) {
            // The view mode is stored as the watchListsBySymbol property, which updateAllMenus
            // reads back with a default of false.
            userSettings.setProperty("watchListsBySymbol", String.valueOf(false), true);
            userSettings.refreshWatchLists();
        } else if (s.equals("View By Symbol")) {
            userSettings.setProperty("watchListsBySymbol", String.valueOf(true), true);
            userSettings.refreshWatchLists();
        } else if (s.equals("Unzoom"))
            chartCanvas.refreshView();
        else if (s.equals("Reset Chart")) {
            // On confirmation, drawings are removed first if the box is checked, then compared
            // symbols are cleared and the style is reset.
            MessageDialog messagedialog2 = new MessageDialog(parent, "Reset Chart", "Resetting the chart will remove studies and set it to 1 year daily.\n" +
                    "If you wish to retain any drawn objects, uncheck the box below",
                    "Delete all drawn objects from this chart", true);
            messagedialog2.show();
            if (messagedialog2.confirmed) {
                if (messagedialog2.checked)
                    chartCanvas.chartRenderer.deleteAllItems();
                chartSession.getCompareListDialog().clearItems();
                chartSession.resetStyle();
            }
        } else if (s.equals("News & Research Links")) {
            try {
                // The research page opens only when the session's tdc flag is set. Failures are
                // logged.
                if (chartSession.getBoolean("tdc")) {
                    String url = "http://www.charts.example/explore/research.jsp?symbol=" + chartCanvas.getSymbol();
                    ChartUtils.showDocument(userSettings, url);
                }
            } catch (Exception exception1) {
                Logger.reportException("CC.DOM.30: ", exception1);
            }
        } else if (s.equals("Detach On/Off")) {
            // One command toggles between detachChart and dockChart depending on the current
            // state.
            if (detachedFrame == null)
                detachChart();
            else
                dockChart();
        } else if (s.equals("Clone"))
            leftPanel.openChartWindow(null, null, true);
        else if (s.equals("Log Scale On/Off"))
            chartCanvas.setLogScale(!chartCanvas.isLogScale());
        else if (s.equals("Color Bars On/Off"))
            chartCanvas.setColorBars(!chartCanvas.colorBars);
        else if (s.equals("Expand On/Off"))
            chartCanvas.setExpanded(!chartCanvas.isExpanded());
        else if (s.equals("Print Chart")) {
            // The print plugin is loaded by class name and receives the chart image and its
            // settings in a Hashtable. The panel repaints afterwards.
            Hashtable hashtable = new Hashtable();
            hashtable.put("chart.image", chartCanvas.createPrintImage(false));
            hashtable.put("chart.symbol", chartSession.getSymbol());
            hashtable.put("chart.duration", getDurationCode());
            hashtable.put("chart.frequency", getFrequencyCode());
            hashtable.put("chart.scope", userSettings.scope);
            hashtable.put("chart.host", userSettings.host);
            hashtable.put("print.script", userSettings.getString("print.script"));
            hashtable.put("applet", userSettings.applet);
            PluginLoader.execute("prophet.plugin.ChartPrinter", hashtable);
            repaint();
        } else if (s.equals("Add Note...")) {
            AddNoteDialog addnotedialog = new AddNoteDialog(parent, chartSession, false);
            addnotedialog.show();
        } else if (s.equals("Save Chart...")) {
            AddNoteDialog addnotedialog1 = new AddNoteDialog(parent, chartSession, true);
            addnotedialog1.show();
        } else if (s.equals("Mail Chart...")) {
            // Same handover as printing, plus the owner frame for the plugin's dialogs.
            Image i1 = chartCanvas.createPrintImage(false);
            Hashtable hashtable1 = new Hashtable();
            hashtable1.put("chart.image", i1);
            hashtable1.put("chart.symbol", chartSession.getSymbol());
            hashtable1.put("chart.scope", userSettings.scope);
            hashtable1.put("chart.host", userSettings.host);
            hashtable1.put("applet", userSettings.applet);
            hashtable1.put("frame", parent);
            PluginLoader.execute("prophet.plugin.ChartMailer", hashtable1);
        } else if (s.equals("Send Feedback...")) {
            Hashtable hashtable2 = new Hashtable();

            // Each system property is read in its own try block, so a refused read leaves
            // "unknown" for that value only.
            String osVersion = "unknown";
            try {
                osVersion = System.getProperty("os.name") + System.getProperty("os.version");
            } catch (Exception e) {
                Logger.reportException("CP.04", e);
            }

            String javaVersion = "unknown";
            try {
                javaVersion = System.getProperty("java.version");
            } catch (Exception e) {
                Logger.reportException("CP.05", e);
            }

            String vendor = "unknown";
            try {
                vendor = System.getProperty("java.vendor");
            } catch (Exception e) {
                Logger.reportException("CP.05", e);
            }
            hashtable2.put("message",
                    "CodeURL:" + chartSession.app.codeBase + "\n" +
                            "PageURL:" + chartSession.app.documentBase + "\n" +
                            "Version: " + "1.9.9" + ".4329" + "\n" +
                            "Streamer Version: " + StreamingUtil.getVersion() + "\n" +
                            "OS Version: " + osVersion + "\n" +
                            "Java Vendor: " + vendor + "\n" +
                            "Java Version: " + javaVersion + "\n" +
                            "AuthKey: " + GlobalContext.authKey + "\n" +
                            "User Name: " + userSettings.userName + "\n" +
                            "ConfigScript: " + "/servlet/UserConfigServer?realm=JC&version=1&action=config.get" + "\n" +
                            "QuoteScript: " + "/servlet/QuoteDataServer?format=BINARY2&version=1" + "\n"
            );
            hashtable2.put("applet", userSettings.applet);
            hashtable2.put("mailAddress", userSettings.feedbackEmail);
            hashtable2.put("frame", parent);
            PluginLoader.execute("prophet.plugin.Feedback", hashtable2);
        } else if (s.equals("Standard")) {
            // Standard and Wide set the left panel width to 140 or 200. Hiding and showing the
            // panel around the change makes the layout pick it up, and updateAllMenus checks the
            // items by the same widths.
            leftPanel.setVisible(false);
            leftPanel.imageWidth = 140;
            leftPanel.setVisible(true);
            revalidateAll();
        } else if (s.equals("Wide")) {
            leftPanel.setVisible(false);
            leftPanel.imageWidth = 200;
            leftPanel.setVisible(true);
            revalidateAll();
        } else if (s.equals("Hidden")) {
            leftPanel.setVisible(false);
            revalidateAll();
        } else if (s.equals("Small"))
            chartCanvas.setZoomIndex(0);
        else if (s.equals("Medium"))
            chartCanvas.setZoomIndex(1);
        else if (s.equals("Large"))
            chartCanvas.setZoomIndex(2);
        else if (s.equals("Super"))
            chartCanvas.setZoomIndex(3);
        else if (s.equals("Look Up Symbol..."))
            showLookupDialog();
        else if (s.equals("Futures Wizard...")) {
            // Wizard dialogs are handled like the study dialogs: hidden if visible, shown again,
            // then the ad is refreshed.
            if (chartSession.getFuturesWizard().isVisible())
                chartSession.getFuturesWizard().hide();
            chartSession.getFuturesWizard().show();
            refreshDetached();
            return;
        } else if (s.equals("Options Wizard...")) {
            if (chartSession.getOptionsWizard().isVisible())
                chartSession.getOptionsWizard().hide();
            chartSession.getOptionsWizard().show();
            refreshDetached();
            return;
        } else if (s.equals("Standard Streaming")) {
            // The streaming mode is saved as the fastStreaming property and streaming is restarted
            // to apply it.
            userSettings.setProperty("fastStreaming", String.valueOf(false), true);
            userSettings.restartStreaming();
        } else if (s.equals("Turbo Streaming")) {
            userSettings.setProperty("fastStreaming", String.valueOf(true), true);
            userSettings.restartStreaming();
        } else if (s.equals("Trade This Stock"))
            ChartUtils.showDocument(userSettings, userSettings.tradeUrl + "?symbol=" + chartCanvas.getSymbol());
        else if (s.equals("Place Order"))
            ChartUtils.showDocument(userSettings, userSettings.getSecureBaseUrl() + "/trade/brokerOrderForm.jsp?symbol=" + chartCanvas.getSymbol());
        else if (s.equals("Balance Details"))
            ChartUtils.showDocument(userSettings, userSettings.getSecureBaseUrl() + "/trade/brokerBalance.jsp");
        else if (s.equals("Order History"))
            ChartUtils.showDocument(userSettings, userSettings.getSecureBaseUrl() + "/trade/brokerOrders.jsp");
        else if (s.equals("Account Activity"))
            ChartUtils.showDocument(userSettings, userSettings.getSecureBaseUrl() + "/trade/brokerActivity.jsp");
        else if (menuItems.containsKey(s)) {
            // A label that matches no command above is treated as a saved style name.
            String stylename = userSettings.getStyle(s);
            if (stylename != null)
                chartSession.applyStyle(stylename, false);
        }
    }

    /**
     * Builds the page list (watchListNames, watchListIndexes, tickerPrefixes) and sets the
     * per-asset enabled flags. When API.version is "1.1" it reads a comma-separated page list;
     * otherwise it reads the older per-asset yes/no parameters.
     */
    private void initWizardTabs() {
        String s = userSettings.applet.getParameter("API.version");
        if (s != null && s.equals("1.1")) {
            int i = 0;
            String s1;
            // The page list comes from "wizards", falling back to "signup".
            s1 = userSettings.getParameter("wizards");
            if (s1 == null) s1 = userSettings.getParameter("signup");
            if (!DateUtils.isBlank(s1)) {
                // Example: "Eq,Fu" gives page 0 as Equities with view 0 and page 1 as Futures with
                // view 1, and the remaining slots stay at -1.
                for (Tokenizer tokenizer1 = new Tokenizer(s1, ','); tokenizer1.hasMore(); ) {
                    String s2 = tokenizer1.nextToken();
                    // Each page's code comes from "wizard<code>.code" or "signup<code>", and its
                    // title from "wizard<code>.title" or "title<code>".
                    String s3 = userSettings.getParameter("wizard" + s2 + ".code");
                    if (s3 == null)
                        s3 = userSettings.getParameter("signup" + s2);
                    String s4 = userSettings.getParameter("wizard" + s2 + ".title");
                    if (s4 == null)
                        s4 = userSettings.getParameter("title" + s2);
                    // A missing title defaults to "Equities" for Eq, "Futures" for Fu, and
                    // otherwise to the code itself.
                    if (DateUtils.isBlank(s4))
                        if (s2.equals("Eq"))
                            s4 = "Equities";
                        else if (s2.equals("Fu"))
                            s4 = "Futures";
                        else
                            s4 = s2;
                    if (DateUtils.isBlank(s3))
                        s3 = "";
                    if (!DateUtils.isBlank(s4)) {
                        // The code string is split on '|': the first token becomes this page's
                        // ticker prefix and the second is read and dropped. Exceptions from
                        // missing tokens are ignored, so the prefix stays "".
                        Tokenizer tokenizer2 = new Tokenizer(s3, '|');
                        try {
                            String s5 = tokenizer2.nextToken();
                            if (s5 != null)
                                tickerPrefixes[i] = s5;
                        } catch (Exception _ex) {
                        }
                        try {
                            tokenizer2.nextToken();
                        } catch (Exception _ex) {
                        }
                        // Eq, Fu and Op pages get views 0, 1 and 2 and enable their asset type.
                        // Any other code adds a title but keeps view -1. The counter advances only
                        // here, so each prefix stays aligned with its page.
                        if (s2.equals("Eq")) {
                            watchListNames.addElement(s4);
                            watchListIndexes[i++] = 0;
                            userSettings.equitiesEnabled = true;
                        } else if (s2.equals("Fu")) {
                            watchListNames.addElement("Futures");
                            watchListIndexes[i++] = 1;
                            userSettings.futuresEnabled = true;
                        } else if (s2.equals("Op")) {
                            watchListNames.addElement("Options");
                            watchListIndexes[i++] = 2;
                            userSettings.optionsEnabled = true;
                        } else {
                            watchListNames.addElement(s4);
                            i++;
                        }
                    }
                }

                // An Equities page is always appended when the list did not include one.
                if (!userSettings.equitiesEnabled) {
                    watchListNames.addElement("Equities");
                    watchListIndexes[i++] = 0;
                }
            } else {
                // With no page list at all there is a single Equities page at position 0.
                watchListNames.addElement("Equities");
                watchListIndexes[i] = 0;
                userSettings.equitiesEnabled = true;
            }
        } else {
            Logger.warn(" Eq=" + userSettings.getParameter("signupEq") + " Fu=" + userSettings.getParameter("signupFu") + " Op=" + userSettings.getParameter("signupOp"));
            int j = 0;
            String s6 = userSettings.applet.getParameter("signupEq");
            // In the older parameters, equities are on unless signupEq is "no", while futures and
            // options need an explicit "yes".
            if (s6 == null || !s6.equals("no")) {
                watchListNames.addElement("Equities");
                watchListIndexes[j++] = 0;
                userSettings.equitiesEnabled = true;
            }
            String s7 = userSettings.applet.getParameter("signupFu");
            if (s7 != null && s7.equals("yes")) {
                watchListNames.addElement("Futures");
                watchListIndexes[j++] = 1;
                userSettings.futuresEnabled = true;
            }
            String s8 = userSettings.applet.getParameter("signupOp");
            if (s8 != null && s8.equals("yes")) {
                watchListNames.addElement("Options");
                watchListIndexes[j++] = 2;
                userSettings.optionsEnabled = true;
            }
        }
    }

    /**
     * Shows the view mapped to initialPage, treating -1 (a page without a view) as view 0, and
     * only when wizard.yes is set. Errors are logged with the page and its mapping.
     */
    public void updateLeftPanel(boolean flag) {
        try {
            if (userSettings.getBoolean("wizard.yes")) {
                int j = watchListIndexes[initialPage];
                if (j == -1)
                    j = 0;
                if (leftPanel.leftButton != null)
                    if (detachedFrame != null)
                        leftPanel.leftButton.setImage(attachImage);
                    else
                        leftPanel.leftButton.setImage(detachImage);
                leftPanel.showChartView(j);
                // When the futures view is shown, the futures wizard resyncs from the session.
                if (j == 1)
                    futuresWizard.selectFromSession();
            }
        } catch (Exception exception) {
            Logger.reportException("CP.02: " + initialPage + " " + watchListIndexes[initialPage], exception);
        }
    }

    /**
     * true raises the existing detached frame, redraws and restarts ads; false stops ads and hides
     * the frame. Neither case creates or disposes a frame.
     */
    public void setDetached(boolean flag) {
        if (flag) {
            Logger.debugPrint("detachedFrame=" + detachedFrame);
            if (detachedFrame != null) {
                chartCanvas.requestRedraw();
                detachedFrame.toFront();
                detachedFrame.show();
                if (adPanel != null && userSettings.adsEnabled) adPanel.start();
            }
        } else {
            if (adPanel != null && userSettings.adsEnabled) adPanel.stop();
            if (chartSession.chartView.detachedFrame != null)
                chartSession.chartView.detachedFrame.hide();
        }
    }

    /**
     * The dialog is created on first use with the owner frame current at that time, and that owner
     * is kept afterwards.
     */
    public void showLookupDialog() {
        Component component;
        if (lookupDialog == null) {
            if (detachedFrame == null)
                component = ChartUtils.findFrame(chartSession.chartView);
            else
                component = detachedFrame;
            lookupDialog = new LookupDialog(chartSession, (Frame) component);
        }
        lookupDialog.symbolField.requestFocus();
        lookupDialog.show();
    }

    /**
     * Moves the tools popup onto the canvas so it opens at canvas coordinates i and j;
     * actionPerformed moves it back before opening it from the toolbar.
     */
    public void showToolsMenuAt(int i, int j) {
        updateAllMenus();
        chartSession.chartModel.add(toolsMenu);
        toolsMenu.show(chartSession.chartModel, i, j);
    }

    /**
     * Handles a style, period or interval change. A period or interval change recomputes the
     * intraday mode and interval, rebuilds the interval list when the mode flips, sets the chart
     * type, reloads every study symbol and, when flag is set and a quote exists, the main symbol.
     */
    public void applyPeriodChange(Component component, boolean flag) {
        if (component == styleChoice) {
            chartCanvas.setStudyMode(getStyleIndex());
            refreshDetached();
        }
        if (component == periodChoice || component == intervalChoice) {
            try {
                // flag1 marks a user-driven change on a chart that already has a quote; only then
                // is the custom wizard opened and the main symbol requested again.
                boolean flag1 = flag && chartSession.chartModel.currentQuote != null;
                // Intraday mode for a preset period is simply its enabled flag.
                boolean flag2 = periods[getPeriodIndex()].enabled;
                int j = 0;
                // A preset period picks the interval position stored in its size field.
                if (component == periodChoice && !isCustomPeriod())
                    j = periods[getPeriodIndex()].size;
                else if (component == periodChoice && isCustomPeriod() && flag1) {
                    // Picking "Custom..." opens the duration wizard. If the custom period was
                    // already the selection, nothing else happens.
                    if (chartSession.getCustomDurationWizard().isVisible())
                        chartSession.getCustomDurationWizard().hide();
                    chartSession.getCustomDurationWizard().show();
                    if (lastPeriodIndex == periodChoice.getSelectedIndex())
                        return;
                }
                if (isCustomPeriod()) {
                    Date date = chartSession.getCustomStart();
                    Date date1 = chartSession.getCustomEnd();
                    // Without both custom dates the previous period is selected again and nothing
                    // is requested.
                    if (date == null || date1 == null) {
                        periodChoice.select(lastPeriodIndex);
                        return;
                    }
                    // Whole days between the custom dates, at least 1.
                    int j1 = Math.max(1, (int) ((date1.getTime() - date.getTime()) / 1000L / 60L / 60L / 24L));
                    // Working days from the custom end to now; it must fit within intradayDays for
                    // the range to be loaded as intraday.
                    int k1 = DateUtils.countWorkingDays(date1, new Date());
                    flag2 = j1 <= 30 && k1 <= userSettings.intradayDays;
                    // Intraday when at most 30 days and recent enough: the first custom interval
                    // whose minutes are at least the day count is chosen, so 5 days picks "5m" at
                    // position 4. The custom slot's 0 never qualifies. Otherwise over 3650 days
                    // picks position 2, over 730 picks 1 and the rest 0, so 1000 days gives 1.
                    if (flag2) {
                        for (int i2 = 0; i2 < customIntervals.length; i2++)
                            if (customIntervals[i2].index >= j1) {
                                j = i2;
                                break;
                            }

                    } else if (j1 > 3650)
                        j = 2;
                    else if (j1 > 730)
                        j = 1;
                    else
                        j = 0;
                }
                // The interval list is rebuilt only when the mode flips. The daily rebuild leaves
                // out the last intervals entry, the placeholder.
                if (flag2 != chartCanvas.isIntradayMode()) {
                    intervalChoice.removeAll();
                    if (flag2) {
                        for (int k = 0; k < customIntervals.length; k++)
                            intervalChoice.addItem(customIntervals[k].name);

                    } else {
                        for (int l = 0; l < intervals.length - 1; l++)
                            intervalChoice.addItem(intervals[l].label);

                    }
                }
                // pending is raised and the cache is cleared before any request; the polling loop
                // below waits on pending.
                chartSession.quoteSource.pending = true;
                chartSession.quoteSource.quoteCache.clear();
                // Only a period change moves the interval selection to j and records the new
                // period position.
                if (component == periodChoice) {
                    lastPeriodIndex = periodChoice.getSelectedIndex();
                    intervalChoice.select(j);
                }
                lastIntervalIndex = intervalChoice.getSelectedIndex();
                // The chart type is the minutes of the selected intraday interval, or the kind of
                // the selected daily interval.
                int l1 = flag2 ? customIntervals[intervalChoice.getSelectedIndex()].index : intervals[intervalChoice.getSelectedIndex()].kind;
                chartCanvas.setChartType(l1, flag2);
                // Each study entry is requested in turn. The loop then polls every 50 ms until
                // quoteSource.pending turns false or 30 seconds pass. The calling thread is held
                // for the whole loop; when called from itemStateChanged, that is the AWT event
                // thread. A failure on one entry is swallowed so that the rest still load.
                for (int l2 = 0; l2 < chartSession.chartModel.studyList.size(); l2++) {
                    try {
                        Criterion criterion = (Criterion) chartSession.chartModel.studyList.elementAt(l2);
                        chartSession.quoteSource.requestSilent(criterion.values[0], buildRequestParams());
                        ChartUtils.sleep(50L);
                        long l = System.currentTimeMillis();
                        while (chartSession.quoteSource.pending && System.currentTimeMillis() - l < 30000L)
                            ChartUtils.sleep(50L);
                    } catch (Exception _ex) {
                    }
                }

                // The main symbol is requested again only for a user-driven change, after the
                // studies have loaded.
                if (flag1 && !DateUtils.isBlank(chartSession.getSymbol())) {
                    String s1 = resolveSymbol(chartSession.getSymbol());
                    if (!DateUtils.isBlank(s1))
                        chartSession.quoteSource.requestChecked(s1, buildRequestParams());
                }
            } catch (Exception exception) {
                Logger.reportException("CP.03: ", exception);
            }
            refreshDetached();
        }
    }

    /**
     * Updates the drawing menu from the renderer state. Delete items need a last drawn item, and
     * Undo needs something deleted. All tool items are unchecked first, then the item for the
     * current mode is checked.
     */
    private void updateDrawingMenuItems() {
        boolean flag = chartSession.chartModel.chartRenderer.hasLastDrawItem();
        setMenuItemEnabled("Delete Last Item", flag);
        setMenuItemEnabled("Delete All Items", flag);
        setMenuItemEnabled("Undo Delete", chartSession.chartModel.chartRenderer.hasDeleted());
        int i = chartSession.chartModel.chartRenderer.getMode();
        setMenuItemChecked("Trendline", false);
        // With extra drawing tools enabled, every tool is enabled only while trendlines are
        // visible. If they are hidden, no tool item is checked.
        if (userSettings.drawingToolsEnabled) {
            setMenuItemChecked("Channel", false);
            setMenuItemChecked("Price Level (Horiz. Line)", false);
            setMenuItemChecked("Fibonacci Retracements", false);
            setMenuItemChecked("Fibonacci Time Series", false);
            setMenuItemChecked("Fibonacci Arcs", false);
            setMenuItemChecked("Fibonacci Fans", false);
            setMenuItemChecked("Text Note", false);
            setMenuItemChecked("Oval", false);
            boolean flag1 = chartCanvas.chartRenderer.isTrendlinesVisible();
            setMenuItemEnabled("Trendline", flag1);
            setMenuItemEnabled("Channel", flag1);
            setMenuItemEnabled("Price Level (Horiz. Line)", flag1);
            setMenuItemEnabled("Fibonacci Retracements", flag1);
            setMenuItemEnabled("Fibonacci Time Series", flag1);
            setMenuItemEnabled("Fibonacci Arcs", flag1);
            setMenuItemEnabled("Fibonacci Fans", flag1);
            setMenuItemEnabled("Text Note", flag1);
            setMenuItemEnabled("Oval", flag1);
            if (!chartCanvas.chartRenderer.isTrendlinesVisible())
                return;
        }
        // Mode values mirror those set in handleMenuCommand: 0 Trendline, 5 Channel, 6 Price
        // Level, 2 to 3 and 7 to 8 the Fibonacci tools, 4 Text Note, 11 Oval.
        switch (i) {
            case 0:
                setMenuItemChecked("Trendline", true);
                break;

            case 5:
                setMenuItemChecked("Channel", true);
                break;

            case 6:
                setMenuItemChecked("Price Level (Horiz. Line)", true);
                break;

            case 2:
                setMenuItemChecked("Fibonacci Retracements", true);
                break;

            case 3:
                setMenuItemChecked("Fibonacci Time Series", true);
                break;

            case 7:
                setMenuItemChecked("Fibonacci Arcs", true);
                break;

            case 8:
                setMenuItemChecked("Fibonacci Fans", true);
                break;

            case 4:
                setMenuItemChecked("Text Note", true);
                break;

            case 11:
                setMenuItemChecked("Oval", true);
                break;

            default:
                break;
        }
    }

    /**
     * Acts only when patterns are enabled. Checks and enables the pattern items from the renderer
     * mask and the settings.
     */
    private void updatePatternMenuItems() {
        if (!userSettings.patternsEnabled)
            return;
        setMenuItemChecked("Show Recognia Patterns", userSettings.recogniaPatterns);
        // While a feature pattern is set, the mask controls and each pattern item are disabled.
        boolean flag = chartSession.chartModel.chartRenderer.getFeaturePattern() != null;
        if (userSettings.getParameterOr("AutoChartistID", null) != null)
            setMenuItemChecked("Show Feature Pattern Only", flag);
        setMenuItemEnabled("All Patterns On", !flag);
        setMenuItemEnabled("All Patterns Off", !flag);
        setMenuItemEnabled("Short Term Patterns", !flag && userSettings.shortTermPatternsEnabled);
        setMenuItemChecked("Short Term Patterns", chartSession.chartModel.chartRenderer.isHidingItems() && userSettings.shortTermPatternsEnabled);
        setMenuItemEnabled("Long Term Patterns", !flag && userSettings.longTermPatternsEnabled);
        setMenuItemChecked("Long Term Patterns", chartSession.chartModel.chartRenderer.isHidingPatterns() && userSettings.longTermPatternsEnabled);
        for (int i = 0; i < ChartPattern.patternNames.length; i++) {
            String s = ChartPattern.patternNames[i];
            if (s != null) {
                // A pattern is checked when the renderer mask has that pattern's flag bit set.
                int j = ChartPattern.patternFlag(s);
                setMenuItemChecked(s, (chartSession.chartModel.chartRenderer.getPatternMask() & j) != 0);
                setMenuItemEnabled(s, !flag);
            }
        }

    }

    /**
     * Copies the canvas study mode and time range back into the toolbar and the left panel.
     * Exceptions are ignored, so a call before setup is complete does nothing.
     */
    public void syncChoices() {
        try {
            styleChoice.select(periodIndexes[chartCanvas.getStudyMode()]);
            cursorModeButton.setIndex(chartCanvas.getTimeRange());
            leftPanel.syncOptionStates();
        } catch (Exception _ex) {
        }
    }

    /**
     * Keeps the first two items (Save and Delete) and rebuilds the saved style names after a
     * separator. Delete is enabled only when at least one style exists.
     */
    private void updateStyleMenu() {
        if (chartStylesMenu == null)
            return;
        removeMenuItems(chartStylesMenu, 2);
        Vector vector = userSettings.getStyleNames();
        setMenuItemEnabled("Delete Style...", vector.size() > 0);
        if (vector.size() > 0) {
            chartStylesMenu.addSeparator();
            for (int i = 0; i < vector.size(); i++) {
                String s = (String) vector.elementAt(i);
                addMenuItem(chartStylesMenu, s);
            }
        }
    }

    /**
     * Brings every tools menu item in line with the chart and settings. It runs before each tools
     * menu is shown.
     */
    public void updateAllMenus() {
        updateDrawingMenuItems();
        updatePatternMenuItems();
        updateStyleMenu();
        String s = chartCanvas.getSymbol();
        // Print, save and note need an applet context.
        setMenuItemEnabled("Print Chart", userSettings.applet.getAppletContext() != null);
        setMenuItemEnabled("Save Chart...", userSettings.applet.getAppletContext() != null);
        setMenuItemEnabled("Add Note...", userSettings.applet.getAppletContext() != null);
        // Research links also need a non-empty symbol with no colon, the tdc flag, and a symbol
        // that DataEngine does not class as dollar-prefixed, option, dot-prefixed or mutual fund.
        setMenuItemEnabled("News & Research Links", userSettings.applet.getAppletContext() != null &&
                s != null && s.length() > 0 && s.indexOf(":") == -1 && chartSession.getBoolean("tdc") &&
                !DataEngine.isDollarPrefixed(s) && !DataEngine.isOptionSymbol(s) &&
                !DataEngine.isDotPrefixed(s) && !DataEngine.isMutualFund(s));
        // Widths 140 and 200 match the Standard and Wide commands.
        setMenuItemChecked("Standard", leftPanel.isVisible() && leftPanel.imageWidth == 140);
        setMenuItemChecked("Wide", leftPanel.isVisible() && leftPanel.imageWidth == 200);
        setMenuItemChecked("Hidden", !leftPanel.isVisible());
        setMenuItemChecked("Detach On/Off", detachedFrame != null);
        setMenuItemChecked("Log Scale On/Off", chartCanvas.isLogScale());
        setMenuItemChecked("Color Bars On/Off", chartCanvas.colorBars);
        setMenuItemChecked("Expand On/Off", chartCanvas.isExpanded());
        // Sizes 0 to 3 are the values the Small to Super commands pass to setZoomIndex.
        setMenuItemChecked("Small", chartCanvas.getZoomIndex() == 0);
        setMenuItemChecked("Medium", chartCanvas.getZoomIndex() == 1);
        setMenuItemChecked("Large", chartCanvas.getZoomIndex() == 2);
        setMenuItemChecked("Super", chartCanvas.getZoomIndex() == 3);
        // Defaults to false, so company-name view is checked unless the property says otherwise.
        boolean flag = userSettings.getBooleanProperty("watchListsBySymbol", false);
        setMenuItemChecked("View By Company Name", !flag);
        setMenuItemChecked("View By Symbol", flag);
        // fastStreaming defaults to true, matching the constructor, which checks Turbo at first.
        if (userSettings.streamingEnabled && !userSettings.forceStandardStreaming) {
            boolean streaming = userSettings.getBooleanProperty("fastStreaming", true);
            setMenuItemChecked("Standard Streaming", !streaming);
            setMenuItemChecked("Turbo Streaming", streaming);
        }
        if (userSettings.tradesEnabled)
            setMenuItemChecked("Show Trades", chartCanvas.chartRenderer.isShowTrades());
    }

    /**
     * Names not registered in menuItems are ignored, so optional items left out by the constructor
     * need no checks. A CheckboxMenuItem is also a MenuItem, so this works for both kinds.
     */
    private void setMenuItemEnabled(String s, boolean flag) {
        if (menuItems.get(s) != null && (menuItems.get(s) instanceof MenuItem)) {
            ((MenuItem) menuItems.get(s)).setEnabled(flag);
        }
    }

    /**
     * Acts only on check items; a plain item with this name is left alone.
     */
    private void setMenuItemChecked(String s, boolean flag) {
        if (menuItems.get(s) != null && (menuItems.get(s) instanceof CheckboxMenuItem)) {
            ((CheckboxMenuItem) menuItems.get(s)).setState(flag);
        }
    }

    /**
     * Lays out and repaints the view and, when detached, the frame as well, because mainPanel may
     * sit in either.
     */
    public void revalidateAll() {
        chartSession.chartView.validate();
        chartSession.chartView.repaint();
        if (detachedFrame != null) {
            detachedFrame.validate();
            detachedFrame.repaint();
        }
    }

    /**
     * Reads the period by the selected text, so it follows getPeriodIndex.
     */
    public boolean isCustomPeriod() {
        String s = periods[getPeriodIndex()].label;
        return s.equals("custom");
    }

    public boolean isDetached() {
        return detachedFrame != null;
    }

    /**
     * Only a streaming chart gets bars still to come. A custom period keeps its own end date.
     */
    public boolean usesServerTime() {
        return chartSession.isStreaming() && !isCustomPeriod();
    }


    /**
     * Check menu items go to handleMenuCommand. Choice changes go to applyPeriodChange as
     * user-driven, with the custom interval handled first.
     */
    public void itemStateChanged(ItemEvent itemevent) {
        if (itemevent.getSource() instanceof CheckboxMenuItem) {
            String s = ((CheckboxMenuItem) itemevent.getSource()).getActionCommand();
            handleMenuCommand(s);
            return;
        }
        Component component = (Component) itemevent.getSource();
        // Picking the custom interval asks for minutes, prefilled with the current value unless it
        // is 0.
        if (component == intervalChoice && intervalChoice.getSelectedItem().startsWith("Custom")) {
            Component component1 = null;
            if (detachedFrame == null)
                component1 = ChartUtils.findFrame(chartSession.chartView);
            else
                component1 = detachedFrame;
            ValueDialog valuedialog = new ValueDialog((Frame) component1, "Custom Interval", "Enter interval number in minutes", 3);
            int j = customIntervals[intervalChoice.getSelectedIndex()].index;
            if (j != 0)
                valuedialog.textField.setText(String.valueOf(j));
            valuedialog.show();
            // Cancelling selects the previous interval again and applies nothing.
            if (!valuedialog.confirmed) {
                intervalChoice.select(lastIntervalIndex);
                return;
            }
            try {
                int k = Integer.parseInt(valuedialog.textField.getText());
                // Accepted values run from 1 to 240: "45" becomes "Custom (45m)". "0", "300" or
                // text that is not a number show an error and restore the previous interval.
                if (k < 1 || k > 240) throw new Exception("Invalid Interval");
                setCustomInterval(k);
                lastIntervalIndex = intervalChoice.getSelectedIndex();
            } catch (Exception _ex) {
                new MessageDialog((Frame) component1, "Invalid Interval", "Interval is a number from 1 through 240").show();
                intervalChoice.select(lastIntervalIndex);
                return;
            }
        }
        applyPeriodChange(component, true);
    }

    /**
     * Fills a blank symbol from the session and adds the page prefix to symbols without a colon.
     * Example: with prefix "P:", "abc" becomes "P:abc" and "Q:abc" stays as it is.
     */
    public String resolveSymbol(String s) {
        String s1;
        if (DateUtils.isBlank(s))
            s = chartSession.getSymbol();
        s1 = s;
        if (!DateUtils.isBlank(tickerPrefixes[initialPage]) && s1.indexOf(":") < 0)
            s1 = tickerPrefixes[initialPage] + s1;
        // For one partner id with liveonly set, a symbol starting "IX:" gets the page prefix in
        // front, and "GB:" is replaced by "CI:", so "GB:XYZ" becomes "CI:XYZ".
        if (userSettings.partnerId.equals("examplebroker") && userSettings.getBoolean("liveonly")) {
            if (s1.startsWith("IX:"))
                s1 = tickerPrefixes[initialPage] + s1;
            if (s1.startsWith("GB:"))
                s1 = "CI:" + s1.substring(3);
        }
        return s1;
    }

    public void paint(Graphics g) {
        super.paint(g);
        // Records the paint thread; requestRefresh runs refreshInput directly only when called on
        // this thread.
        uiThread = Thread.currentThread();
        // Runs the symbol-field selection set up in focusGained, then clears the request.
        if (selectTextPending) {
            symbolField.selectAll();
            symbolField.repaint();
            selectTextPending = false;
        }
        // The placeholder interval is removed once, on the first paint, and only while its label
        // (containing "999") is still the last item.
        if(customItemPending) {
            int last = intervalChoice.getItemCount() - 1;
            if(last >= 0 && intervalChoice.getItem(last).indexOf("999") >= 0) {
                try {
                    intervalChoice.remove(last);
                } catch(Exception e) {}
            }
            customItemPending = false;
        }
        // When a streaming session has a polling error, every path below ends in
        // clearPollingReason, so each error is consumed by one paint.
        if (chartSession != null && chartSession.isStreaming() &&
                chartSession.getPollingError() != null) {
            Component component;
            if (detachedFrame == null)
                component = ChartUtils.findFrame(this);
            else
                component = detachedFrame;
            userSettings.getBooleanProperty("DontShowStreamError", false);
            if (1 == 0) {
                MessageDialog streamErrorDialog = new MessageDialog((Frame) component, "Quote Streaming Error",
                        chartSession.getPollingError() +
                                "\nSwitched to data polling mode.",
                        "Don't show me this message again", false);
                chartSession.clearPollingReason();
                streamErrorDialog.show();
                if (streamErrorDialog.checked)
                    userSettings.setProperty("DontShowStreamError", String.valueOf(true), true);
            } else
                chartSession.clearPollingReason();
        }
    }

    /**
     * Runs the interval path again as a user-driven change, which reloads the studies and the main
     * symbol.
     */
    public void reapplyInterval() {
        applyPeriodChange(intervalChoice, true);
    }

    /**
     * Marks a refresh as due. Off the paint thread only the flag is set, and refreshPanels or a
     * later call does the work.
     */
    public void requestRefresh() {
        needsRefresh = true;
        if (uiThread == Thread.currentThread())
            refreshInput();
    }

    /**
     * Sets the study mode and its choice position. flag also runs the style path of
     * applyPeriodChange, which only reads the new selection.
     */
    public void selectPeriod(int i, boolean flag) {
        try {
            chartCanvas.setStudyMode(i);
            styleChoice.select(periodIndexes[i]);
            if (flag)
                applyPeriodChange(styleChoice, false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return;
    }

    /**
     * Selects the style by its item text. With flag set, it then applies the style path of
     * applyPeriodChange.
     */
    public void selectStyle(String stylename, boolean flag) {
        try {
            styleChoice.select(stylename);
            if (flag)
                applyPeriodChange(styleChoice, false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void refreshLeftPanel() {
        leftPanel.resetLeftButton();
    }

    /**
     * Rewrites the custom slot (the last customIntervals entry) with i minutes. For example 45
     * gives "Custom (45m)" and 0 gives "Custom...". The shown item is replaced at the end of the
     * list and selected again if it was selected.
     */
    public void setCustomInterval(int i) {
        int j = customIntervals.length - 1;
        boolean flag = intervalChoice.getSelectedIndex() == j;
        NamedIndex nameindex = customIntervals[j];
        nameindex.index = i;
        nameindex.name = i == 0 ? "Custom..." : "Custom (" + i + "m)";
        // Changes the list only when the item at the slot's position is a custom one, which holds
        // while the intraday list is shown.
        if (j < intervalChoice.getItemCount() && intervalChoice.getItem(j).startsWith("Custom")) {
            intervalChoice.remove(j);
            intervalChoice.addItem(nameindex.name);
            if (flag) intervalChoice.select(j);
        }
    }

    /**
     * Finds the period whose duration code is s, selects it by name and applies the change with
     * flag. An unknown code does nothing, and failures return quietly.
     */
    public void selectPeriodByCode(String s, boolean flag) {
        try {
            for (int i = 0; i < periods.length; i++) {
                if (!s.equals(periods[i].label))
                    continue;
                String s1 = periods[i].name;
                try {
                    periodChoice.select(s1);
                    applyPeriodChange(periodChoice, flag);
                    return;
                } catch (Exception _ex) {
                    return;
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return;
    }

    /**
     * Selects an interval by its daily value code, or by a custom interval's minutes or name, then
     * sets the chart type. For a custom match the type is its minutes and intraday is true; for a
     * daily match it is the array position.
     */
    public void selectInterval(String s) {
        try {
            String s1 = null;
            int i = -1;
            boolean flag = false;
            // The loop has no break, so a later match wins.
            for (int j = 0; j < intervals.length; j++)
                if (s.equals(intervals[j].value)) {
                    s1 = intervals[j].label;
                    i = j;
                    flag = false;
                }

            // Custom intervals are searched only when no daily value matched.
            if (s1 == null) {
                for (int k = 0; k < customIntervals.length; k++)
                    if (s.equals(String.valueOf(customIntervals[k].index)) || s.equals(String.valueOf(customIntervals[k].name))) {
                        s1 = customIntervals[k].name;
                        i = customIntervals[k].index;
                        flag = true;
                    }
            }
            if (s1 != null) {
                // select() ignores a label that is not in the list currently shown, such as an
                // intraday code while the daily list is up; then nothing changes.
                intervalChoice.select(s1);
                if (!s1.equals(intervalChoice.getSelectedItem())) return;
                lastIntervalIndex = intervalChoice.getSelectedIndex();
                chartCanvas.setChartType(i, flag);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void setToolbarVisible(boolean flag) {
        toolbarPanel.setVisible(flag);
        validate();
    }

    /**
     * Both layouts are refreshed because the panel may be docked or detached.
     */
    public void setLeftPanelVisible(boolean flag) {
        leftPanel.setVisible(flag);
        revalidateAll();
    }

    /**
     * Unlike resolveSymbol, a blank symbol is not replaced by the session's, and the page prefix
     * is added whenever the text has no colon. A blank result sends nothing.
     */
    public void requestSymbol(String s) {
        if (s.indexOf(":") < 0)
            s = tickerPrefixes[initialPage] + s;
        if (userSettings.partnerId.equals("examplebroker") && userSettings.getBoolean("liveonly")) {
            if (s.startsWith("IX:"))
                s = tickerPrefixes[initialPage] + s;
            if (s.startsWith("GB:"))
                s = "CI:" + s.substring(3);
        }
        if (!DateUtils.isBlank(s))
            chartSession.quoteSource.requestChecked(s, buildRequestParams());
    }

    /**
     * Builds the whole UI in a fixed order: link the session, make the canvas, load the images,
     * fill the tables, read the page parameters, build the toolbar and menus, then the bottom
     * strip and side views, and finally the layout. flag is passed to the left panel and, together
     * with detachletMode, decides whether the Chart Window menu offers detaching.
     */
    public ChartPanel2(ChartStyleHandler chartsession, boolean flag) {
        setBackground(Colors.chartBackground);
        userSettings = chartsession.app;
        chartSession = chartsession;
        // The session must point at this view and, just below, the canvas before child components
        // are built, because those constructors receive the session.
        chartsession.chartView = this;
        uiThread = Thread.currentThread();
        chartCanvas = new ChartPanel(chartsession);
        chartsession.chartModel = chartCanvas;
        Logger.logEvent("Images are loading...");
        try {
            // A packed frame is displayable, so createImage on it returns off-screen images for
            // the cursor icons. It is disposed at the end of the constructor.
            chartRenderer = new Frame();
            ((Frame) chartRenderer).pack();
        } catch (Exception exception) {
            Logger.reportException("CP.01A: ", exception);
        }
        try {
            // Images are static and shared by every panel; each construction loads them again.
            goImage = ChartUtils.getImage("images/go.gif");
            cloneImage = ChartUtils.getImage("images/clone.gif");
            clone2Image = ChartUtils.getImage("images/clone2.gif");
            dropdownImage = ChartUtils.getImage("images/dropdown.gif");
            attachImage = ChartUtils.getImage("images/attach.gif");
            detachImage = ChartUtils.getImage("images/detach.gif");
            closeImage = ChartUtils.getImage("images/close.gif");
            newsImage = ChartUtils.getImage("images/news.gif");
            toolsImage = ChartUtils.getImage("images/tools.gif");
            zoomInImage = ChartUtils.getImage("images/mag+.gif");
            zoomOutImage = ChartUtils.getImage("images/mag-.gif");
            String s = userSettings.getParameter("watermark");
            if (s != null) watermarkImage = ChartUtils.getImage(s);
            // Blocks until the images have loaded, so later sizing such as the tools image height
            // can read them.
            ChartUtils.waitForImages(chartRenderer);
        } catch (Exception exception1) {
            Logger.reportException("CP.01: ", exception1);
        }
        Logger.logEvent("Images loaded.");
        Logger.printIfLevel("Images loaded.", 4);
        // The default selection is the "1y" entry; the short-day entries appear only when intraday
        // data is enabled.
        periods = new NamedOption[]{
                new NamedOption("1 day", "1d", 1, 0, true),
                new NamedOption("2 day", "2d", 2, 1, true),
                new NamedOption("3 day", "3d", 3, 2, true),
                new NamedOption("4 day", "4d", 4, 3, true),
                new NamedOption("5 day", "5d", 5, 4, true),
                new NamedOption("10 day", "10d", 10, 5, true),
                new NamedOption("15 day", "15d", 15, 7, true),
                new NamedOption("20 day", "20d", 20, 8, true),
                new NamedOption("25 day", "25d", 25, 8, true),
                new NamedOption("30 day", "30d", 30, 8, true),
                new NamedOption("35 day", "35d", 35, 8, true),
                new NamedOption("40 day", "40d", 40, 8, true),
                new NamedOption("45 day", "45d", 45, 8, true),
                new NamedOption("50 day", "50d", 50, 9, true),
                new NamedOption("55 day", "55d", 55, 9, true),
                new NamedOption("60 day", "60d", 60, 9, true),
                new NamedOption("YTD", "ytd", 0, false),
                new NamedOption("1 Mo", "1m", 0, false),
                new NamedOption("3 Mo", "3m", 0, false),
                new NamedOption("6 Mo", "6m", 0, false),
                new NamedOption("9 Mo", "9m", 0, false),
                new NamedOption("1 Yr", "1y", 0, false),
                new NamedOption("2 Yr", "2y", 0, false),
                new NamedOption("3 Yr", "3y", 1, false),
                new NamedOption("4 Yr", "4y", 1, false),
                new NamedOption("5 Yr", "5y", 1, false),
                new NamedOption("10 Yr", "10y", 2, false),
                new NamedOption("12 Yr", "12y", 2, false),
                new NamedOption("15 Yr", "15y", 2, false),
                new NamedOption("20 Yr", "20y", 2, false),
                new NamedOption("All", "all", 2, false),
                new NamedOption("Custom...", "custom", 0, false)
        };
        // The final placeholder is added to intervalChoice below and taken out again on the first
        // paint.
        intervals = new LabeledValue[]{
                new LabeledValue("D   ", 0, "d"),
                new LabeledValue("W   ", 1, "w"),
                new LabeledValue("M   ", 2, "m"),
                new LabeledValue("Q   ", 3, "q"),
                new LabeledValue("Y   ", 4, "y"),
                new LabeledValue("Custom (999)", -1, "")};
        // Positions here must match intervalChoice positions while the intraday list is shown, and
        // the last entry must stay the custom slot.
        customIntervals = new NamedIndex[]{
                new NamedIndex("1m", 1),
                new NamedIndex("2m", 2),
                new NamedIndex("3m", 3),
                new NamedIndex("4m", 4),
                new NamedIndex("5m", 5),
                new NamedIndex("10m", 10),
                new NamedIndex("13m", 13),
                new NamedIndex("15m", 15),
                new NamedIndex("30m", 30),
                new NamedIndex("60m", 60),
                new NamedIndex("90m", 90),
                new NamedIndex("2h", 120),
                new NamedIndex("Custom...", 0)};

        toolbarPanel = new Panel();
        toolbarPanel.setLayout(new FlowLayout(0, 0, 0));
        toolbarPanel.setBackground(Colors.chartBackground);
        toolbarPanel.setForeground(Colors.chartForeground);
        LabeledImageButton imagelabel1 = new LabeledImageButton(2, 8);
        ChartUtils.styleComponent(imagelabel1);
        toolbarPanel.add(imagelabel1);
        // The page list must exist before initialPage is read, because initialPage is clamped to
        // its size.
        initWizardTabs();
        // A page number past the last page falls back to 0.
        initialPage = userSettings.getIntParameter("initialPage", 0);
        if (initialPage >= watchListNames.size())
            initialPage = 0;
        Panel panel1 = new Panel();
        panel1.setLayout(new FlowLayout(0, 0, 0));
        symbolButton = new LabeledImageButton(UiConstants.compactLayout ? "Sym:" : "Symbol:", UiConstants.compactLayout ? 30 : 45, 16, true);
        symbolButton.setDropDown(true);
        symbolButton.setClickable(true);
        symbolButton.setActionListener(this);
        panel1.add(symbolButton);
        symbolField = new TextField("", 5);
        symbolField.addFocusListener(this);
        symbolField.addKeyListener(new ArrowKeyListener(this));
        ChartUtils.styleComponent(symbolField);
        symbolField.addActionListener(this);
        panel1.add(symbolField);
        toolbarPanel.add(panel1);
        lookupButton = new LabeledImageButton(goImage);
        lookupButton.setActionListener(this);
        toolbarPanel.add(lookupButton);

        // initialPriceStyle is a position in styleChoice, and the study mode is set as that
        // position plus 1.
        int i = userSettings.getIntParameter("initialPriceStyle", 0);
        styleChoice = new StyledChoice();
        styleChoice.addFocusListener(this);
        // Each style's position is recorded just before its item is added, so periodIndexes tracks
        // the optional entries too.
        periodIndexes[1] = styleChoice.getItemCount();
        styleChoice.addItem("Bar");
        periodIndexes[2] = styleChoice.getItemCount();
        styleChoice.addItem("Line");
        periodIndexes[3] = styleChoice.getItemCount();
        styleChoice.addItem("Area");
        periodIndexes[4] = styleChoice.getItemCount();
        styleChoice.addItem("Candle");
        periodIndexes[5] = styleChoice.getItemCount();
        styleChoice.addItem(UiConstants.compactLayout ? "Perf." : "Percent");
        if (userSettings.otacatsEnabled) {
            periodIndexes[6] = styleChoice.getItemCount();
            styleChoice.addItem("OTACATS");
        }
        if (userSettings.heikinAshiEnabled) {
            periodIndexes[7] = styleChoice.getItemCount();
            styleChoice.addItem("Heikin-Ashi");
        }
        styleChoice.select(i);
        chartCanvas.setStudyMode(i + 1);
        styleChoice.addItemListener(this);
        toolbarPanel.add(styleChoice);

        periodChoice = new StyledChoice();
        periodChoice.addFocusListener(this);
        int j = 0;
        int k = 0;
        // Intraday periods come first and only when intraday data is enabled. Each needs
        // intradayDays to be at least its order.
        if (userSettings.intradayEnabled) {
            for (j = 0; j < periods.length; j++)
                if (periods[j].enabled && userSettings.intradayDays >= periods[j].order)
                    periodChoice.addItem(periods[j].name);
        }
        // Daily periods follow, and k records the position of "1y" for the default selection.
        for (j = 0; j < periods.length; j++)
            if (!periods[j].enabled) {
                if (periods[j].label.equals("1y"))
                    k = periodChoice.getItemCount();
                periodChoice.addItem(periods[j].name);
            }
        periodChoice.select(k);
        lastPeriodIndex = periodChoice.getSelectedIndex();
        periodChoice.addItemListener(this);
        toolbarPanel.add(periodChoice);

        intervalChoice = new StyledChoice();
        intervalChoice.addFocusListener(this);
        // The full intervals table is added, including the placeholder, which paint removes later.
        for (j = 0; j < intervals.length; j++)
            intervalChoice.addItem(intervals[j].label);

        intervalChoice.addItemListener(this);
        toolbarPanel.add(intervalChoice);
        toolsMenu = new PopupMenu("Tools");
        toolbarPanel.add(toolsMenu);
        // The watch list menu, and the style menu when styles are enabled, exist only with
        // profile.yes.
        if (userSettings.getBoolean("profile.yes")) {
            Menu menu = new Menu("Watch Lists");
            toolsMenu.add(menu);
            addMenuItem(menu, "Add Symbol to List...");
            addMenuItem(menu, "Delete Symbol from List...");
            menu.addSeparator();
            addMenuItem(menu, "Create New Watch List...");
            addMenuItem(menu, "Delete Watch List...");
            menu.addSeparator();
            addCheckMenuItem(menu, "View By Company Name", true);
            addCheckMenuItem(menu, "View By Symbol", false);
            if (userSettings.stylesEnabled) {
                Menu menu1 = new Menu("Chart Styles");
                toolsMenu.add(menu1);
                addMenuItem(menu1, "Save Style...");
                addMenuItem(menu1, "Delete Style...");
                chartStylesMenu = menu1;
            }
        }
        Menu menu2 = new Menu("Studies");
        toolsMenu.add(menu2);
        addMenuItem(menu2, "Apply Studies...");
        addMenuItem(menu2, "Clear Studies");
        addMenuItem(menu2, "Comparison Chart");
        if (userSettings.spreadFormulasEnabled)
            addMenuItem(menu2, "Spreads/Ratios");
        Menu menu4 = new Menu("Drawing Tools");
        toolsMenu.add(menu4);
        // Trendline is always offered; the other tools depend on drawingToolsEnabled and
        // fibDrawingsEnabled.
        addCheckMenuItem(menu4, "Trendline", true);
        if (userSettings.drawingToolsEnabled) {
            addCheckMenuItem(menu4, "Channel", false);
            addCheckMenuItem(menu4, "Price Level (Horiz. Line)", false);
            addCheckMenuItem(menu4, "Text Note", false);
            addCheckMenuItem(menu4, "Oval", false);
            if (userSettings.fibDrawingsEnabled) {
                menu4.addSeparator();
                addCheckMenuItem(menu4, "Fibonacci Retracements", false);
                addCheckMenuItem(menu4, "Fibonacci Time Series", false);
                addCheckMenuItem(menu4, "Fibonacci Arcs", false);
                addCheckMenuItem(menu4, "Fibonacci Fans", false);
                addMenuItem(menu4, "Customize Fibonacci...");
            }
            menu4.addSeparator();
        }
        addMenuItem(menu4, "Delete Last Item");
        addMenuItem(menu4, "Delete All Items");
        addMenuItem(menu4, "Undo Delete");
        if (userSettings.patternsEnabled) {
            toolsMenu.addSeparator();
            Menu menu5 = new Menu("Chart Patterns");
            toolsMenu.add(menu5);
            addMenuItem(menu5, "All Patterns On");
            addMenuItem(menu5, "All Patterns Off");
            menu5.addSeparator();
            addCheckMenuItem(menu5, "Short Term Patterns", userSettings.shortTermPatternsEnabled);
            addCheckMenuItem(menu5, "Long Term Patterns", userSettings.longTermPatternsEnabled);
            String s1 = userSettings.getParameterOr("AutoChartistID", null);
            if (s1 != null) {
                menu5.addSeparator();
                chartsession.chartModel.chartRenderer.setFeaturePattern(s1);
                addCheckMenuItem(menu5, "Show Feature Pattern Only", true);
            }
            menu5.addSeparator();
            for (int i1 = 0; i1 < ChartPattern.patternNames.length; i1++)
                if (ChartPattern.patternNames[i1] != null)
                    addCheckMenuItem(menu5, ChartPattern.patternNames[i1], true);

        }
        // The pattern toggle item exists only when the pattern flag starts out set.
        if (userSettings.recogniaPatterns)
            addCheckMenuItem(toolsMenu, "Show Recognia Patterns", true);
        toolsMenu.addSeparator();
        addMenuItem(toolsMenu, "Unzoom");
        addMenuItem(toolsMenu, "Reset Chart");
        // The Options menu appears only without wizard.yes, and the Chart Window menu only with
        // it, so "Detach On/Off" is registered at most once.
        if (!userSettings.getBoolean("wizard.yes")) {
            toolsMenu.addSeparator();
            Menu menu3 = new Menu("Options");
            toolsMenu.add(menu3);
            addCheckMenuItem(menu3, "Log Scale On/Off", true);
            addCheckMenuItem(menu3, "Color Bars On/Off", true);
            addCheckMenuItem(menu3, "Expand On/Off", true);
            addCheckMenuItem(menu3, "Detach On/Off", true);
        }
        // The separator is added only when at least one of the four optional items is visible.
        if (!userSettings.getBooleanParameter("tdc.hide", false) || !userSettings.getBooleanParameter("print.hide", false) || !userSettings.getBooleanParameter("mail.hide", false) || !userSettings.getBooleanParameter("feedback.hide", false)) {
            toolsMenu.addSeparator();
            if (!userSettings.getBooleanParameter("tdc.hide", false))
                addMenuItem(toolsMenu, "News & Research Links");
            if (!userSettings.getBooleanParameter("print.hide", false))
                addMenuItem(toolsMenu, "Print Chart");
            if (userSettings.saveChartEnabled) {
                addMenuItem(toolsMenu, "Save Chart...");
                addMenuItem(toolsMenu, "Add Note...");
            }
            if (!userSettings.getBooleanParameter("mail.hide", false))
                addMenuItem(toolsMenu, "Mail Chart...");
            if (!userSettings.getBooleanParameter("feedback.hide", false))
                addMenuItem(toolsMenu, "Send Feedback...");
        }
        if (userSettings.getBoolean("wizard.yes")) {
            toolsMenu.addSeparator();
            Menu menu6 = new Menu("Chart Window");
            chartWindowMenu = menu6;
            toolsMenu.add(menu6);
            Menu menu7 = new Menu("Left-Panel Size");
            addCheckMenuItem(menu7, "Standard", true);
            addCheckMenuItem(menu7, "Wide", false);
            addCheckMenuItem(menu7, "Hidden", false);
            menu6.add(menu7);
            menu6.addSeparator();
            if (userSettings.detachletMode == 0 && flag)
                addCheckMenuItem(menu6, "Detach On/Off", false);
            addMenuItem(menu6, "Clone");
        }
        toolsMenu.addSeparator();
        Menu menu8 = new Menu("Expanded Area Size");
        toolsMenu.add(menu8);
        addCheckMenuItem(menu8, "Small", true);
        addCheckMenuItem(menu8, "Medium", false);
        addCheckMenuItem(menu8, "Large", false);
        addCheckMenuItem(menu8, "Super", false);
        if (userSettings.streamingEnabled && !userSettings.forceStandardStreaming) {
            Menu menu9 = new Menu("Settings");
            toolsMenu.addSeparator();
            toolsMenu.add(menu9);
            addCheckMenuItem(menu9, "Standard Streaming", false);
            addCheckMenuItem(menu9, "Turbo Streaming", true);
        }
        if ((userSettings.tradingEnabled && userSettings.tradeUrl != null) || userSettings.tradesEnabled) {
            toolsMenu.addSeparator();
            if (userSettings.tradingEnabled && userSettings.tradeUrl != null)
                addMenuItem(toolsMenu, "Trade This Stock");
            if (userSettings.tradesEnabled)
                addCheckMenuItem(toolsMenu, "Show Trades", false);
        }
        // Symbol menu entries follow the asset types enabled by initWizardTabs.
        symbolMenu = new PopupMenu("Symbol");
        toolbarPanel.add(symbolMenu);
        if (userSettings.getBoolean("search.yes") && userSettings.equitiesEnabled)
            addMenuItem(symbolMenu, "Look Up Symbol...");
        if (userSettings.futuresEnabled)
            addMenuItem(symbolMenu, "Futures Wizard...");
        if (userSettings.optionsEnabled)
            addMenuItem(symbolMenu, "Options Wizard...");
        toolsButton = new LabeledImageButton(toolsImage);
        toolsButton.setActionListener(this);
        toolbarPanel.add(toolsButton);
        chartCanvas.setBackgroundImage(watermarkImage);
        Panel panel2 = new Panel();
        panel2.setLayout(new BorderLayout());
        panel2.setBackground(Colors.chartBackground);
        Panel panel3 = new Panel();
        panel3.setLayout(new GridLayout(0, 3, 0, 0));
        // initialCursorMode defaults to 1. The icons are made here, while the temporary frame can
        // still create images.
        int l = userSettings.getIntParameter("initialCursorMode", 1);
        cursorModeButton = new CyclingImageButton();
        chartCanvas.setTimeRange(l);
        createCursorIcons();
        cursorModeButton.addImage(createCursorIcon(0));
        cursorModeButton.addImage(createCursorIcon(1));
        cursorModeButton.addImage(createCursorIcon(2));
        cursorModeButton.addImage(createCursorIcon(3));
        cursorModeButton.setIndex(l);
        cursorModeButton.setActionListener(this);
        panel3.add(cursorModeButton);
        zoomInButton = new LabeledImageButton(zoomInImage);
        zoomInButton.setActionListener(this);
        panel3.add(zoomInButton);
        zoomOutButton = new LabeledImageButton(zoomOutImage);
        zoomOutButton.setActionListener(this);
        panel3.add(zoomOutButton);
        LabeledImageButton imagelabel2 = new LabeledImageButton(40, 8);
        imagelabel2.setBackground(Colors.chartBackground);
        panel2.add("West", panel3);
        scrollbar = new Scrollbar(0);
        scrollbar.addAdjustmentListener(this);
        panel2.add("Center", scrollbar);
        panel2.add("East", imagelabel2);
        // The session links are set again after the toolbar and menus, before the side panel views
        // are built from the session.
        chartsession.chartModel = chartCanvas;
        chartsession.chartView = this;
        leftPanel = new ChartOptionsPanel(chartsession, flag, null);
        chartPanel3 = new ChartPanel3(chartsession);
        if (userSettings.futuresEnabled)
            futuresWizard = new ContractSelector(chartsession);
        if (userSettings.optionsEnabled)
            optionsWizard = new OptionSymbolPanel(chartsession);
        // The pages are cards named by their view index (0 equities, 1 futures, 2 options), as updateLeftPanel shows them.
        leftPanel.addChartView(0, chartPanel3);
        if (userSettings.futuresEnabled) leftPanel.addChartView(1, futuresWizard);
        if (userSettings.optionsEnabled) leftPanel.addChartView(2, optionsWizard);
        LabeledImageButton imagelabel3 = new LabeledImageButton(3, 100);
        ChartUtils.styleComponent(imagelabel3);
        LabeledImageButton imagelabel4 = new LabeledImageButton(3, 100);
        ChartUtils.styleComponent(imagelabel4);
        sidePanel = new Panel();
        sidePanel.setLayout(new BorderLayout());
        sidePanel.add("West", imagelabel3);
        sidePanel.add("Center", leftPanel);
        sidePanel.add("East", imagelabel4);
        // The starting view is shown before the side panel is placed into the layout.
        updateLeftPanel(true);
        mainPanel = new Panel();
        mainPanel.setLayout(new BorderLayout());
        // control.hide leaves the toolbar out, and wizard.yes adds the side panel.
        if (!userSettings.getBooleanParameter("control.hide", false))
            mainPanel.add("North", toolbarPanel);
        if (userSettings.getBoolean("wizard.yes"))
            mainPanel.add("West", sidePanel);
        Panel panel4 = new Panel();
        panel4.setLayout(new BorderLayout());
        panel4.add("Center", chartCanvas);
        panel4.add("South", panel2);
        mainPanel.add("Center", panel4);
        setLayout(new GridLayout(1, 1));
        add(mainPanel);
        validate();
        // Disposes the temporary frame now that every image that needed it has been created.
        try {
            ((Frame) chartRenderer).dispose();
        } catch (Exception exception2) {
            Logger.reportException("CP.01B: ", exception2);
        }
        Logger.logEvent("CC build");
    }

    /**
     * Marks the window active and requests a refresh, except when the previous activation was
     * under a second ago.
     */
    public void windowActivated(WindowEvent windowevent) {
        windowActive = true;
        Date date = new Date();
        if (lastActivated == null || date.getTime() - lastActivated.getTime() > 1000L)
            requestRefresh();
        lastActivated = date;
    }

    /**
     * While inactive, refreshInput does not take focus for the symbol field.
     */
    public void windowDeactivated(WindowEvent windowevent) {
        windowActive = false;
    }

    public void windowClosing(WindowEvent windowevent) {
    }

    public void windowClosed(WindowEvent windowevent) {
    }

    public void windowIconified(WindowEvent windowevent) {
    }

    public void windowDeiconified(WindowEvent windowevent) {
    }

    public void windowOpened(WindowEvent windowevent) {
    }

    /**
     * The detached window, or null while the chart sits in this panel.
     */
    public ChartFrame detachedFrame;
    /**
     * Set while a toolbar choice or the lookup button has focus; refreshInput then leaves the
     * field and the focus alone.
     */
    public boolean textFocused;
    /**
     * Maps each label to its menu item, for the enable and check helpers and for the style
     * fallback in handleMenuCommand.
     */
    public Hashtable menuItems = new Hashtable();
    public int queuedCount = 0;
    public static Image goImage = null;
    public static Image attachImage = null;
    public static Image detachImage = null;
    public static Image closeImage = null;
    public static Image cloneImage = null;
    public static Image newsImage = null;
    public ChartPanel3 chartPanel3;
    public ContractSelector futuresWizard;
    public OptionSymbolPanel optionsWizard;
    public static Image zoomInImage = null;
    public static Image zoomOutImage = null;
    public static Image watermarkImage = null;
    public static Image logoImage = null;
    public static Image toolsImage = null;
    public static Image clone2Image = null;
    public static Image dropdownImage = null;
    /**
     * Page position used for the ticker prefix and the starting left view, clamped to the page
     * count in the constructor.
     */
    public int initialPage;
    /**
     * Set on symbol field focus; paint selects the field's text and clears it.
     */
    public boolean selectTextPending = false;
    /**
     * Tracks activation of the window that holds the chart; it is required before refreshInput
     * takes focus.
     */
    public boolean windowActive = true;
    /**
     * refreshInput does nothing while this is false.
     */
    public boolean refreshEnabled = false;
    /**
     * Set by requestRefresh and cleared by refreshInput once focus has been handled.
     */
    public boolean needsRefresh = true;
    /**
     * Thread that last painted or built the panel; requestRefresh compares against it.
     */
    public Thread uiThread = null;
    public int defaultHeight = 100;
    /**
     * Screen position set through the applet's setLocation. ChartFrame.createFor uses it when the
     * panel's own position on screen is negative or unknown.
     */
    public int savedX, savedY;
    public int minHeight = 100;
    public int defaultWidth = 640;
    public int minWidth = 640;
    /**
     * Created on first detach when ads are enabled and available, and kept after docking.
     */
    public AdLoader adPanel;
    /**
     * Holds the optional logo and the ad banner above the chart in the detached frame.
     */
    public Panel adContainer;
}
