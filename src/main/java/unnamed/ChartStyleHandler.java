/*
 * Keeps one chart window's settings in step with a flat style string of key=value pairs separated
 * by '|', and manages that window's dialogs and live quote streaming. applyStyle reads each known
 * key, where a forced application parameter can win in global mode. It compares each value with
 * what chartView and chartModel show, pushes only the differences and then picks the lightest
 * refresh that covers them. getStyleValue and buildStyleString read the same settings back so a
 * style can be saved or embedded in a clone tag. Study sets, the custom date range, window bounds
 * and streaming state live in fields here and are shared by these paths, and chartModel and
 * chartView start null, so they must be assigned before most methods run.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One instance serves one chart. The constructor registers it in app.childFrames, while
 * disposeWindows removes it from GlobalContext.instances and clears app.
 */
public class ChartStyleHandler extends ConfigScope implements UiConstants, Lookup {
    public GlobalContext app = null;
    public ChartPanel chartModel = null;
    /**
     * Guards quoteStreamer and barStreamer: stopStreamers, streamSymbol and streamSymbols all hold
     * it while closing or replacing them, and those are the only places the two fields change.
     */
    public Object lock = new Object();
    public ChartPanel2 chartView = null;
    /**
     * Created lazily by getAppletCloneHtml from Math.random and then kept, so every clone tag from
     * this chart carries the same win value.
     */
    public String windowId = null;
    public DataEngine quoteSource = null;
    private StudyDialog studyListDialog = null;
    private CompareDialog compareListDialog = null;
    private SpreadDialog studySetsDialog = null;
    private ChartDialog futuresWizard = null;
    private ChartDialog optionsWizard = null;
    private ChartDialog customDurationWizard = null;
    private DateRangePicker customDurationModel = null;
    /**
     * Saved frame bounds as the text "x,y,w,h". It is set by captureWindowBounds or by a style's
     * windowBounds key, and getWindowRect turns it back into a Rectangle.
     */
    private String windowBounds = null;
    /**
     * The custom duration range. getStyleValue reports customDur only when both dates are
     * non-null.
     */
    private Date customStart, customEnd;
    /**
     * True between startStreaming and stopStreaming, and reported as the streaming style key;
     * disableStreaming clears it but then calls startStreaming, which sets it again.
     */
    private boolean streaming = false;
    /**
     * Cleared by switchToPolling and set back to true at the start of every startStreamer;
     * canStream refuses while it is false.
     */
    private boolean streamingAllowed = true;
    /**
     * Text of the streaming failure that caused the switch to polling, returned by getPollingError
     * until clearPollingReason drops it.
     */
    private String pollingReason = null;
    /**
     * The forwarder and the bar streamer are created together in startStreamer, the forwarder
     * first because the bar streamer is built around it, and stopStreamers tears both down.
     */
    private QuoteForwarder quoteStreamer = null;
    private QuoteStreamer barStreamer = null;

    /**
     * defaultStudySet answers index 0 in getStudySet; currentStudySet is the set whose spec
     * applyStyle compares with an incoming studySet and which getStyleValue reports.
     */
    public StudySet defaultStudySet = null;
    public StudySet currentStudySet = null;

    public static final SimpleDateFormat dateFormat =
        new SimpleDateFormat("MM/dd/yyyy");

    /**
     * Text written for true and false flags by getStyleValue; readBooleanParam also accepts "true"
     * and "false" when reading a style.
     */
    private static String trueValue = "1";
    private static String falseValue = "0";
    /**
     * Fixed order of the keys written by buildStyleString. applyStyle reads keys in its own order,
     * so this order only shapes the output string.
     */
    private final static String[] styleKeys = {
        "type", "durCode", "customDur", "customFreq", "freqCode", "studySet",
        "studySetTitle", "compareListStyle", "cursorType", "logScale",
        "expandChart", "expandWidth", "colorBars", "streaming", "hideStudies",
        "hideTrendlines", "hideVolume", "findPatterns", "patternMask",
        "windowBounds", "leftPanelWidth", "showTrades"
    };

    public ChartStyleHandler (GlobalContext app) {
        super ("chart", app);
        this.app = app;
        app.childFrames.addElement (this);
        this.quoteSource = new DataEngine (this);
        // Guarantees getStudyCount is at least one before the default set is built, so the title
        // search in applyStyle always covers slot 0, which getStudySet answers with
        // defaultStudySet.
        if (app.getStudyCount() == 0) {
            app.addStudySet (new StudySet ("Custom study sets..."));
        }
        // chartView is still null at this point, so createStudySet skips adding a profile item for
        // this default set.
        this.createStudySet ("Custom study sets...", null, true);
    }

    /**
     * Each key is read and applied inside its own try block, so a missing key, an unparsable value
     * or a failing call leaves that one setting alone and the rest still apply. With global true a
     * null style is allowed and only forced style.force.* parameters take effect; with global
     * false a null style does nothing at all.
     */
    public final void applyStyle (String style, boolean global) {
        if (style == null && ! global) {
            return;
        }
        // dataChanged means the data must be reloaded and displayChanged that the axes must be
        // rebuilt; together they choose the refresh done at the end.
        boolean dataChanged = false, displayChanged = false;
        try {
            String typeValue = this.readStyleParam (style, "type", global);
            if (! this.chartView.getSelectedStyle().equals (typeValue)) {
                this.chartView.selectStyle (typeValue, true);
            }
        } catch (Exception ex) {
        }
        try {
            // customDur holds two MM/dd/yyyy dates joined by one character, as getStyleValue
            // writes them. The first ten characters are the start and everything after index 10 is
            // the end; a shorter string throws and the step is skipped.
            String customPeriod = this.readStyleParam (style, "customDur", global);
            Date startDate =
                ChartStyleHandler.dateFormat.parse (customPeriod.substring (0, 10));
            Date endDate =
                ChartStyleHandler.dateFormat.parse (customPeriod.substring (11));
            // The range is rejected when it is reversed, ends more than a hundred years from now,
            // or starts before the 1900 bound set below; a rejected range leaves the stored dates
            // untouched.
            boolean valid = true;
            if (startDate.after (endDate)) {
                valid = false;
            }
            Calendar c = Calendar.getInstance();
            c.add (Calendar.YEAR, 100);
            if (endDate.after (c.getTime())) {
                valid = false;
            }
            // c still carries the current time of day; only year, month and day are replaced to
            // form the lower bound.
            c.set (1900, 1, 1);
            if (startDate.before (c.getTime())) {
                valid = false;
            }
            if (valid) {
                // A valid range replaces the stored start and end and flags a data reload.
                if ((startDate != this.customStart) || ((this.customStart != null) &&
                                                        ! this.customStart.equals (startDate))) {
                    dataChanged = true;
                    this.customStart = startDate;
                }
                if ((endDate != this.customEnd) || ((this.customEnd != null) &&
                                                    ! this.customEnd.equals (endDate))) {
                    dataChanged = true;
                    this.customEnd = endDate;
                }
            }
        } catch (Exception ex) {
        }
        try {
            String value = this.readStyleParam (style, "durCode", global);
            if (! this.chartView.getDurationCode().equals (value)) {
                this.chartView.selectPeriodByCode (value, false);
                dataChanged = true;
            }
        } catch (Exception ex) {
        }
        try {
            // The value is an integer string handed to setCustomInterval and compared with
            // getStyleValue's customFreq text; a non-numeric value throws and is skipped.
            String customBar = this.readStyleParam (style, "customFreq", global);
            if (! this.getStyleValue ("customFreq").equals (customBar)) {
                this.chartView.setCustomInterval (Integer.parseInt (customBar));
                dataChanged = true;
            }
        } catch (Exception ex) {
        }
        try {
            String barValue = this.readStyleParam (style, "freqCode", global);
            if (! this.chartView.getFrequencyCode().equals (barValue)) {
                this.chartView.selectInterval (barValue);
                dataChanged = true;
            }
        } catch (Exception ex) {
        }
        // buildStyleString writes the spec with ':' because '|' would end the value inside
        // readStyleParam; this turns it back into the '|' form that getSpec and parseStudyEntries
        // use.
        try {
            // replace presumed ':' separators by '|' characters
            String studySpec = this.readStyleParam (style, "studySet", global).replace (':',
                '|');
            if (! studySpec.equals (this.currentStudySet.getSpec())) {
                // An existing set with the given title and the same spec is reused; otherwise a
                // new unnamed custom set is built from the spec and made current. Either way
                // displayChanged is set.
                boolean replaceable = false;
                try {
                    String setTitle = this.readStyleParam (style, "studySetTitle", global);
                    // The search stops at the first set whose name matches, even when its spec
                    // differs, and a missing studySetTitle throws out of the whole search.
                    for (int s = 0; s < this.app.getStudyCount(); s++) {
                        StudySet set = this.getStudySet (s);
                        if (set.name.equals (setTitle)) {
                            if (studySpec.equals (set.getSpec())) {
                                this.currentStudySet = set;
                                try {
                                    // Keeps the study dialog's selection in step. The getter
                                    // creates the dialog if needed, and any failure here is
                                    // ignored.
                                    this.getStudyListDialog().selectStudySetByName (setTitle, false);
                                } catch (Exception ex3) {
                                }
                                replaceable = true;
                            }
                            break;
                        }
                    }
                } catch (Exception ex2) {
                }
                if (! replaceable) {
                    this.createStudySet (null, studySpec, true);
                    try {
                        this.getStudyListDialog().selectStudySetByName ("Custom study sets...",
                            false);
                    } catch (Exception ex4) {
                    }
                }
                displayChanged = true;
            }
        } catch (Exception ex3) {
        }
        try {
            // A comma-separated list whose items refill the compare dialog from scratch. It sets
            // neither refresh flag.
            String compareListStyle = this.readStyleParam (style, "compareListStyle", global);
            if (! compareListStyle.equals (this.getStyleValue ("compareListStyle"))) {
                String[] list = DateUtils.split (compareListStyle, ',');
                this.getCompareListDialog().clearItems();
                for (int i = 0; i < list.length; i++) {
                    this.getCompareListDialog().addItems (list[i]);
                }
            }
        } catch (Exception ex5) {
        }
        try {
            int cursorType = Integer.parseInt (this.readStyleParam (style,
                                                                    "cursorType", global));
            if (cursorType != this.chartModel.getTimeRange()) {
                this.chartModel.setTimeRange (cursorType);
            }
        } catch (Exception ex6) {
        }
        try {
            boolean logScale = this.readBooleanParam (style, "logScale", global);
            if (logScale != this.chartModel.isLogScale()) {
                this.chartModel.setLogScale (logScale);
            }
        } catch (Exception ex7) {
        }
        try {
            boolean expanded = this.readBooleanParam (style, "expandChart", global);
            if (expanded != this.chartModel.isExpanded()) {
                this.chartModel.setExpanded (expanded);
            }
        } catch (Exception ex8) {
        }
        try {
            int zoomIndex = Integer.parseInt (this.readStyleParam (style, "expandWidth",
                global));
            if (zoomIndex != this.chartModel.getZoomIndex()) {
                this.chartModel.setZoomIndex (zoomIndex);
            }
        } catch (Exception ex9) {
        }
        try {
            boolean colorBars = this.readBooleanParam (style, "colorBars", global);
            if (colorBars != this.chartModel.isColorBars()) {
                this.chartModel.setColorBars (colorBars);
            }
        } catch (Exception ex10) {
        }
        try {
            // The streaming checkbox is set to the requested state even when streaming was already
            // in that state.
            boolean toggleStreaming = this.readBooleanParam (style, "streaming", global);
            if (this.isStreaming() != toggleStreaming) {
                if (toggleStreaming) {
                    this.startStreaming();
                } else {
                    this.stopStreaming();
                }
            }
            this.chartView.leftPanel.streamingBox.setState (toggleStreaming);
        } catch (Exception ex11) {
        }
        try {
            // The style stores hide flags while the model stores show flags, so each of these
            // comparisons negates the value read.
            boolean hide = this.readBooleanParam (style, "hideStudies", global);
            if (! hide != this.chartModel.showStudies) {
                this.chartModel.showStudies = ! hide;
                displayChanged = true;
            }
        } catch (Exception ex12) {
        }
        try {
            boolean hide = this.readBooleanParam (style, "hideTrendlines", global);
            if (! hide != this.chartModel.chartRenderer.isTrendlinesVisible()) {
                // Trendline visibility is read through isTrendlinesVisible but written through
                // setEnabled.
                this.chartModel.chartRenderer.setEnabled (! hide);
            }
        } catch (Exception ex13) {
        }
        try {
            boolean hide = this.readBooleanParam (style, "hideVolume", global);
            // Volume visibility lives in this scope's volume.yes setting rather than on the model.
            if (! hide != this.getBoolean ("volume.yes")) {
                this.putBoolean ("volume.yes", ! hide);
                displayChanged = true;
            }
        } catch (Exception ex14) {
        }
        try {
            int patternMask;
            // findPatterns false means a mask of 0. When it is true, patternMask must also be
            // present and numeric or the whole step is skipped. This mirrors getStyleValue, which
            // reports findPatterns as 1 exactly when the mask is non-zero.
            if (this.readBooleanParam (style, "findPatterns", global)) {
                patternMask = Integer.parseInt (this.readStyleParam (style,
                    "patternMask", global));
            } else {
                patternMask = 0;
            }
            if (patternMask != this.chartModel.chartRenderer.getPatternMask()) {
                this.chartModel.chartRenderer.setPatternMask (patternMask);
                dataChanged = true;
            }
        } catch (Exception ex15) {
        }
        try {
            // Only the stored string changes here; restoreWindowBounds moves the frame later.
            String value = this.readStyleParam (style, "windowBounds", global);
            if ((this.currentWindowBounds() == null) || ! this.currentWindowBounds().equals (
                    value)) {
                this.windowBounds = value;
            }
        } catch (Exception ex16) {
        }
        try {
            boolean showTrades = this.readBooleanParam (style, "showTrades", global);
            if (showTrades != this.chartModel.chartRenderer.isShowTrades()) {
                this.chartModel.chartRenderer.setShowTrades (showTrades);
                dataChanged = true;
            }
        } catch (Exception ex17) {
        }
        try {
            // A width of 0 means a hidden left panel, matching getStyleValue, which reports 0
            // whenever the panel is hidden.
            int panelWidth = Integer.parseInt (this.readStyleParam (style, "leftPanelWidth",
                global));
            if (panelWidth == 0) {
                if (this.chartView.leftPanel.isVisible() ||
                    (this.chartView.leftPanel.imageWidth != panelWidth)) {
                    this.chartView.leftPanel.setVisible (false);
                    this.chartView.revalidateAll();
                }
            } else if (! this.chartView.leftPanel.isVisible() ||
                       (this.chartView.leftPanel.imageWidth != panelWidth)) {
                // For a new or restored width the panel is hidden, resized and shown again before
                // the whole layout is revalidated.
                this.chartView.leftPanel.setVisible (false);
                this.chartView.leftPanel.imageWidth = panelWidth;
                this.chartView.leftPanel.setVisible (true);
                this.chartView.revalidateAll();
            }
        } catch (Exception ex18) {
        }
        this.chartView.syncChoices();
        this.chartView.requestRefresh();
        // Choices are synced and a refresh is requested in every case. A data change reapplies the
        // interval and, when the display also changed, rebuilds the axes; a display-only change
        // just rebuilds the axes; otherwise a plain redraw is enough.
        if (dataChanged) {
            this.chartView.reapplyInterval();
            if (displayChanged) {
                this.chartModel.rebuildAxes();
            }
        } else {
            if (displayChanged) {
                this.chartModel.rebuildAxes();
            } else {
                this.chartModel.requestRedraw();
            }
        }
    }

    /**
     * Only clears the text from getPollingError; streamingAllowed stays as it is.
     */
    public final void clearPollingReason() {
        this.pollingReason = null;
    }

    /**
     * Both streamers are closed under lock and nulled, so a repeated call does nothing. Only
     * closing the bar streamer is logged.
     */
    public final void stopStreamers() {
        synchronized (this.lock) {
            if (this.quoteStreamer != null) {
                this.quoteStreamer.detach();
                this.quoteStreamer = null;
            }
            if (this.barStreamer != null) {
                this.barStreamer.execute();
                this.barStreamer = null;
                Logger.printStatus ("Streamer closed");
            }
        }
    }

    /**
     * Each of sub, parent and alias starts as futSpec's value in text form, or null, and is
     * replaced by the matching argument unless DateUtils.isBlank reports that argument blank. For
     * example, a blank newSub keeps futSpec.sub, while newParent "X" replaces the parent.
     */
    public final SpreadSpec createSymbolRequest (SeriesSpec futSpec, String newSub,
                                                        String newParent, String newAlias,
                                                        String contract, String param) {
        String sub = null, parent = null, alias = null;
        if (futSpec.sub != null) {
            sub = String.valueOf (futSpec.sub);
        }
        if (futSpec.parent != null) {
            parent = String.valueOf (futSpec.parent);
        }
        if (futSpec.alias != null) {
            alias = String.valueOf (futSpec.alias);
        }
        if (! DateUtils.isBlank (newSub)) {
            sub = newSub;
        }
        if (! DateUtils.isBlank (newParent)) {
            parent = newParent;
        }
        if (! DateUtils.isBlank (newAlias)) {
            alias = newAlias;
        }
        SpreadSpec spec = new SpreadSpec (futSpec, new String[] { sub, parent, alias}, param);
        return spec;
    }

    /**
     * Streaming stops and the data engine is destroyed before each existing dialog is hidden and
     * disposed. Every field is nulled, so a second call only repeats the null checks.
     */
    public final void disposeWindows() {
        this.stopStreamers();
        if (this.quoteSource != null) {
            this.quoteSource.destroy();
            this.quoteSource = null;
        }
        if (this.optionsWizard != null) {
            this.optionsWizard.setVisible (false);
            this.optionsWizard.dispose();
            this.optionsWizard = null;
        }
        if (this.futuresWizard != null) {
            this.futuresWizard.setVisible (false);
            this.futuresWizard.dispose();
            this.futuresWizard = null;
        }
        if (this.studyListDialog != null) {
            this.studyListDialog.setVisible (false);
            this.studyListDialog.dispose();
            this.studyListDialog = null;
        }
        if (this.compareListDialog != null) {
            this.compareListDialog.setVisible (false);
            this.compareListDialog.dispose();
            this.compareListDialog = null;
        }
        if (this.studySetsDialog != null) {
            this.studySetsDialog.setVisible (false);
            this.studySetsDialog.dispose();
            this.studySetsDialog = null;
        }
        if (this.customDurationWizard != null) {
            this.customDurationWizard.setVisible (false);
            this.customDurationWizard.dispose();
            this.customDurationWizard = null;
        }
        // app is cleared last because the steps above still go through it.
        if (this.app != null) {
            GlobalContext.instances.removeElement (this);
            this.app = null;
        }
    }

    /**
     * The owner is the detached frame when the chart is detached, otherwise the frame found around
     * chartView. An AWT dialog keeps the owner it was built with, so when the chart has moved to
     * another frame the old dialog is hidden, disposed and rebuilt; the other dialog getters
     * follow the same pattern.
     */
    public final synchronized CompareDialog getCompareListDialog() {
        Frame parentFrame = (this.chartView.detachedFrame == null)
                            ? ChartUtils.findFrame (this.chartView)
                            : this.chartView.detachedFrame;
        if (this.compareListDialog == null) {
            this.compareListDialog = new CompareDialog (parentFrame,
                this);
        } else if (this.compareListDialog.getParent() != parentFrame) {
            this.hideCompareDialog();
            this.compareListDialog.dispose();
            this.compareListDialog = new CompareDialog (parentFrame,
                this);
        }
        return this.compareListDialog;
    }

    public final Date getCustomEnd() {
        return this.customEnd;
    }

    public final Date getCustomStart() {
        return this.customStart;
    }

    /**
     * The DateRangePicker model is built once and survives dialog rebuilds, so a change of owner
     * keeps the picked range.
     */
    public final synchronized ChartDialog getCustomDurationWizard() {
        if (this.customDurationModel == null) {
            this.customDurationModel = new DateRangePicker (this);
        }
        Frame parentFrame = (this.chartView.detachedFrame == null)
                            ? ChartUtils.findFrame (this.chartView)
                            : this.chartView.detachedFrame;
        if (this.customDurationWizard == null) {
            this.customDurationWizard =
                new ChartDialog (parentFrame, this,
                                 this.customDurationModel, "Custom Duration");
        } else if (this.customDurationWizard.getParent() != parentFrame) {
            this.hideCustomDurationWizard();
            this.customDurationWizard.dispose();
            this.customDurationWizard =
                new ChartDialog (parentFrame, this,
                                 this.customDurationModel, "Custom Duration");
        }
        return this.customDurationWizard;
    }

    /**
     * Returns null unless the chart sits in a visible ChartFrame. The bounds come from the stored
     * windowBounds, otherwise from capturing the frame now, and otherwise straight from the frame.
     */
    public final String getAppletCloneHtml() {
        // a random id names this window in the clone tag
        if (this.windowId == null) {
            this.windowId = String.valueOf (Math.random());
        }
        Frame parentFrame = (this.chartView.detachedFrame == null)
                            ? ChartUtils.findFrame (this.chartView)
                            : this.chartView.detachedFrame;
        if ((parentFrame != null) && (parentFrame instanceof ChartFrame) &&
            parentFrame.isVisible()) {
            Rectangle r = this.getWindowRect (false);
            if (r == null) {
                this.captureWindowBounds();
                r = this.getWindowRect (false);
            }
            if (r == null) {
                r = parentFrame.getBounds();
            }
            // The style includes studySet and compareListStyle in ':' form but leaves out
            // windowBounds, whose numbers go to the width, height, xpos and ypos attributes
            // instead. The symbol goes first, and the whole string is escaped to fit the
            // double-quoted attribute.
            String style = this.buildStyleString (true, false);
            String symbolStyle = "symbol=" + this.chartModel.getSymbol() + "|" +
                                 style;
            return
                "<AppletClone applet=\"JavaChart\" win=\"" + this.windowId +
                "\" style=\"" + escapeXml (symbolStyle) + "\" width=\"" + r.width +
                "\" height=\"" + r.height + "\" xpos=\"" + r.x + "\" ypos=\"" + r.y +
                "\" />";
        }
        return null;
    }

    /**
     * Wraps chartView.futuresWizard in a ChartDialog, rebuilt when the owner frame changes as in
     * getCompareListDialog.
     */
    public final synchronized ChartDialog getFuturesWizard() {
        Frame parentFrame = (this.chartView.detachedFrame == null)
                            ? ChartUtils.findFrame (this.chartView)
                            : this.chartView.detachedFrame;
        if (this.futuresWizard == null) {
            this.futuresWizard =
                new ChartDialog (parentFrame, this,
                                 this.chartView.futuresWizard, "Futures Wizard");
        } else if (this.futuresWizard.getParent() != parentFrame) {
            this.hideFuturesWizard();
            this.futuresWizard.dispose();
            this.futuresWizard =
                new ChartDialog (parentFrame, this,
                                 this.chartView.futuresWizard, "Futures Wizard");
        }
        return this.futuresWizard;
    }

    /**
     * The id handed to the bar streamer for a symbol table is the chart's current interval from
     * getIntervalMinutes.
     */
    public final int getStreamId() {
        return this.chartView.getIntervalMinutes();
    }

    /**
     * Wraps chartView.optionsWizard in a ChartDialog, rebuilt when the owner frame changes as in
     * getCompareListDialog.
     */
    public final synchronized ChartDialog getOptionsWizard() {
        Frame parentFrame = (this.chartView.detachedFrame == null)
                            ? ChartUtils.findFrame (this.chartView)
                            : this.chartView.detachedFrame;
        if (this.optionsWizard == null) {
            this.optionsWizard =
                new ChartDialog (parentFrame, this,
                                 this.chartView.optionsWizard, "Options Wizard");
        } else if (this.optionsWizard.getParent() != parentFrame) {
            this.hideOptionsWizard();
            this.optionsWizard.dispose();
            this.optionsWizard =
                new ChartDialog (parentFrame, this,
                                 this.chartView.optionsWizard, "Options Wizard");
        }
        return this.optionsWizard;
    }

    public final PriceSeries getDataModel() {
        return this.chartModel.currentQuote;
    }

    /**
     * Gives the current value of one styleKeys entry as text, in the form applyStyle reads back.
     * Flags use trueValue and falseValue, and an unknown key gives null.
     */
    public final String getStyleValue (String paramName) {
        if (paramName.equals ("type")) {
            return this.chartView.getSelectedStyle();
        } else if (paramName.equals ("durCode")) {
            return this.chartView.getDurationCode();
        } else if (paramName.equals ("customDur")) {
            // Null unless both custom dates are set; otherwise it is start and end joined by '-',
            // which is the form applyStyle splits at index 10.
            String value = null;
            if ((this.customStart != null) && (this.customEnd != null)) {
                value = ChartStyleHandler.dateFormat.format (this.customStart);
                value = value + "-";
                value = value + ChartStyleHandler.dateFormat.format (this.customEnd);
            }
            return value;
        } else if (paramName.equals ("customFreq")) {
            return String.valueOf (this.chartView.getLastIntervalMinutes());
        } else if (paramName.equals ("freqCode")) {
            return this.chartView.getFrequencyCode();
        } else if (paramName.equals ("studySet")) {
            return this.currentStudySet.getSpec();
        } else if (paramName.equals ("studySetTitle")) {
            return this.currentStudySet.name;
        } else if (paramName.equals ("compareListStyle")) {
            String value = "";
            // Takes the first value of each Criterion in studyList, separated by commas; an empty
            // list gives an empty string.
            for (int i = 0; i < this.chartModel.studyList.size(); i++) {
                if (i > 0) {
                    value = value + ",";
                }
                Criterion cr = (Criterion)this.chartModel.studyList.elementAt (i);
                value = value + cr.values[0];
            }
            return value;
        } else if (paramName.equals ("cursorType")) {
            return String.valueOf (this.chartModel.getTimeRange());
        } else if (paramName.equals ("logScale")) {
            return this.chartModel.isLogScale() ? ChartStyleHandler.trueValue
                                                   : ChartStyleHandler.falseValue;
        } else if (paramName.equals ("expandChart")) {
            return this.chartModel.isExpanded() ? ChartStyleHandler.trueValue
                                                  : ChartStyleHandler.falseValue;
        } else if (paramName.equals ("expandWidth")) {
            return String.valueOf (this.chartModel.getZoomIndex());
        } else if (paramName.equals ("colorBars")) {
            return this.chartModel.isColorBars() ? ChartStyleHandler.trueValue
                                                : ChartStyleHandler.falseValue;
        } else if (paramName.equals ("streaming")) {
            return this.isStreaming() ? ChartStyleHandler.trueValue
                                      : ChartStyleHandler.falseValue;
        } else if (paramName.equals ("hideStudies")) {
            return ! this.chartModel.showStudies ? ChartStyleHandler.trueValue
                                                 : ChartStyleHandler.falseValue;
        } else if (paramName.equals ("hideTrendlines")) {
            return ! this.chartModel.chartRenderer.isTrendlinesVisible()
                   ? ChartStyleHandler.trueValue
                   : ChartStyleHandler.falseValue;
        } else if (paramName.equals ("hideVolume")) {
            return ! this.getBoolean ("volume.yes")
                   ? ChartStyleHandler.trueValue
                   : ChartStyleHandler.falseValue;
        } else if (paramName.equals ("findPatterns")) {
            return this.chartModel.chartRenderer.getPatternMask() != 0
                   ? ChartStyleHandler.trueValue
                   : ChartStyleHandler.falseValue;
        } else if (paramName.equals ("patternMask")) {
            return String.valueOf (this.chartModel.chartRenderer.
                                   getPatternMask());
        } else if (paramName.equals ("windowBounds")) {
            return this.windowBounds;
        } else if (paramName.equals ("leftPanelWidth")) {
            // A hidden panel reports 0 whatever imageWidth holds, which applyStyle reads as "hide
            // the panel".
            return String.valueOf (this.chartView.leftPanel.isVisible()
                                   ? this.chartView.leftPanel.imageWidth
                                   : 0);
        } else if (paramName.equals ("showTrades")) {
            return this.chartModel.chartRenderer.isShowTrades() ?
                ChartStyleHandler.trueValue : ChartStyleHandler.falseValue;
        }
        return null;
    }

    /**
     * Same owner-tracking rebuild as getCompareListDialog, applied to the study sets dialog.
     */
    public final synchronized SpreadDialog getStudySetsDialog() {
        Frame parentFrame = (this.chartView.detachedFrame == null)
                            ? ChartUtils.findFrame (this.chartView)
                            : this.chartView.detachedFrame;
        if (this.studySetsDialog == null) {
            this.studySetsDialog = new SpreadDialog (parentFrame, this);
        } else if (this.studySetsDialog.getParent() != parentFrame) {
            this.hideStudySetsDialog();
            this.studySetsDialog.dispose();
            this.studySetsDialog = new SpreadDialog (parentFrame, this);
        }
        return this.studySetsDialog;
    }

    /**
     * A new dialog selects currentStudySet by name when there is one. A rebuilt dialog reselects
     * whatever set the old one showed before it was disposed.
     */
    public final synchronized StudyDialog getStudyListDialog() {
        Frame parentFrame = (this.chartView.detachedFrame == null)
                            ? ChartUtils.findFrame (this.chartView)
                            : this.chartView.detachedFrame;
        if (this.studyListDialog == null) {
            this.studyListDialog = new StudyDialog (parentFrame, this);
            if (this.currentStudySet != null) {
                this.studyListDialog.selectStudySetByName (this.currentStudySet.
                    name, false);
            }
        } else if (this.studyListDialog.getParent() != parentFrame) {
            String selectedStudySet =
                this.studyListDialog.getSelectedStudyName();
            this.hideStudyListDialog();
            this.studyListDialog.dispose();
            this.studyListDialog = new StudyDialog (parentFrame, this);
            this.studyListDialog.selectStudySetByName (selectedStudySet, false);
        }
        return this.studyListDialog;
    }

    /**
     * Index 0 always maps to defaultStudySet, so whatever app holds at slot 0 is never returned
     * here.
     */
    public final StudySet getStudySet (int setIndex) {
        if (setIndex == 0) {
            return this.defaultStudySet;
        }
        return this.app.getStudySet (setIndex);
    }

    /**
     * Throws when the key is absent so callers can skip it. With forceExpanded, an application
     * parameter style.force.<key> wins even over a null style. A "chartstyle."-prefixed key is
     * tried before the bare key. The value runs from after the '=' to the next '|' or the end: for
     * "durCode=1y|freqCode=d" and key freqCode, the bare prefix is found at 11, '=' at 19 and no
     * '|' follows, so the result is "d".
     */
    private final String readStyleParam (String style, String key,
            boolean forceExpanded) throws Exception {
        if (forceExpanded) {
            String forcedValue =
                this.app.getParameter ("style.force." + key);
            if (forcedValue != null) {
                return forcedValue;
            }
        }
        if (style == null) {
            throw new Exception();
        }
        String prefix = "chartstyle." + key + "=";
        int p = style.indexOf (prefix);
        if (p < 0) {
            prefix = key + "=";
            p = style.indexOf (prefix);
        }
        if (p < 0) {
            throw new Exception();
        }
        // cannot be < 0 as prefix contains '='
        p = style.indexOf ('=', p);
        int p2 = style.indexOf ('|', p);
        if (p2 < 0) {
            return style.substring (p + 1);
        }
        return style.substring (p + 1, p2);
    }

    /**
     * Accepts "true" or "1" and "false" or "0". Any other text throws just like a missing key, so
     * applyStyle leaves that flag unchanged.
     */
    private final boolean readBooleanParam (String style, String key,
                                                   boolean forceExpanded) throws
        Exception {
        String value = this.readStyleParam (style, key, forceExpanded);
        if (value.equals ("true") || value.equals ("1")) {
            return true;
        } else if (value.equals ("false") || value.equals ("0")) {
            return false;
        } else {
            throw new Exception();
        }
    }

    /**
     * Walks styleKeys in order, skips null values such as an unset customDur, and joins key=value
     * pairs with '|'. replaceSeparator gates both studySet and compareListStyle, since the study
     * spec only fits once its '|' become ':'. includeWindowBounds gates windowBounds. With both
     * false, those three keys are left out and all others with a value are written.
     */
    public final String buildStyleString (boolean replaceSeparator,
                                                 boolean includeWindowBounds) {
        String style = "";
        for (int i = 0; i < ChartStyleHandler.styleKeys.length; i++) {
            String value = this.getStyleValue (ChartStyleHandler.styleKeys[i]);
            if (value != null) {
                boolean accept = true;
                if (ChartStyleHandler.styleKeys[i].equals ("studySet")) {
                    if (replaceSeparator) {
                        // replace '|' characters by ':'
                        value = value.replace ('|', ':');
                    } else {
                        accept = false;
                    }
                } else if (ChartStyleHandler.styleKeys[i].equals (
                        "compareListStyle")) {
                    accept = replaceSeparator;
                } else if (ChartStyleHandler.styleKeys[i].equals ("windowBounds")) {
                    accept = includeWindowBounds;
                }
                if (accept) {
                    if (style.length() > 0) {
                        style = style + "|";
                    }
                    style = style + ChartStyleHandler.styleKeys[i] + "=" + value;
                }
            }
        }
        return style;
    }

    /**
     * Parses windowBounds as x,y,w,h. Returns null when it is unset, when the chart is not in a
     * ChartFrame, or when the text holds fewer than four integers. Negative x and y become 0;
     * height and an off-screen y are always pulled back, width and x only with forceVisible; both
     * sides are at least 20. For "-5,900,300,200" on an 800 by 600 screen without forceVisible: x
     * 0, y 600-200=400, size 300 by 200.
     */
    public final Rectangle getWindowRect (boolean forceVisible) {
        if (this.windowBounds != null) {
            String[] rectStr = DateUtils.split (this.windowBounds, ',');
            Frame parentFrame = (this.chartView.detachedFrame == null)
                                ? ChartUtils.findFrame (this.chartView)
                                : this.chartView.detachedFrame;
            if ((parentFrame != null) && (parentFrame instanceof ChartFrame)) {
                try {
                    int x = Integer.parseInt (rectStr[0]);
                    int y = Integer.parseInt (rectStr[1]);
                    int w = Integer.parseInt (rectStr[2]);
                    int h = Integer.parseInt (rectStr[3]);
                    Dimension d =
                        Toolkit.getDefaultToolkit().getScreenSize();
                    if (x < 0) {
                        x = 0;
                    }
                    if (y < 0) {
                        y = 0;
                    }
                    if (forceVisible && (w > d.width)) {
                        w = d.width;
                    }
                    if (h > d.height) {
                        h = d.height;
                    }
                    if (forceVisible && (x > d.width)) {
                        x = d.width - w;
                    }
                    if (y > d.height) {
                        y = d.height - h;
                    }
                    if (w < 20) {
                        w = 20;
                    }
                    if (h < 20) {
                        h = 20;
                    }
                    return new Rectangle (x, y, w, h);
                } catch (Exception ex) {
                }
            }
        }
        return null;
    }

    public final String getSymbol() {
        return this.chartModel.getSymbol();
    }

    public final String getPollingError() {
        return this.pollingReason;
    }

    /**
     * Formats the ChartFrame's bounds as x,y,w,h. A frame lying wholly left of or above the screen
     * origin gives null, for example x -800 with width 800, so such a position is never captured.
     */
    public final String currentWindowBounds() {
        Frame parentFrame = (this.chartView.detachedFrame == null)
                            ? ChartUtils.findFrame (this.chartView)
                            : this.chartView.detachedFrame;
        if ((parentFrame != null) && (parentFrame instanceof ChartFrame)) {
            Rectangle r = parentFrame.getBounds();
            if ((r.x > - r.width) && (r.y > - r.height)) {
                return r.x + "," + r.y + "," + r.width + "," + r.height;
            }
        }
        return null;
    }

    /**
     * Like the other hide methods, it only hides a dialog that exists and is showing; the dialog
     * object is kept for reuse.
     */
    public final void hideCompareDialog() {
        if ((this.compareListDialog != null) &&
            this.compareListDialog.isVisible()) {
            this.compareListDialog.hide();
        }
    }

    public final void hideCustomDurationWizard() {
        if ((this.customDurationWizard != null) &&
            this.customDurationWizard.isVisible()) {
            this.customDurationWizard.hide();
        }
    }

    public final void hideFuturesWizard() {
        if ((this.futuresWizard != null) && this.futuresWizard.isVisible()) {
            this.futuresWizard.hide();
        }
    }

    public final void hideOptionsWizard() {
        if ((this.optionsWizard != null) && this.optionsWizard.isVisible()) {
            this.optionsWizard.hide();
        }
    }

    public final void hideStudySetsDialog() {
        if ((this.studySetsDialog != null) &&
            this.studySetsDialog.isVisible()) {
            this.studySetsDialog.hide();
        }
    }

    public final void hideStudyListDialog() {
        if ((this.studyListDialog != null) && this.studyListDialog.isVisible()) {
            this.studyListDialog.hide();
        }
    }

    public final boolean isStreaming() {
        return this.streaming;
    }

    /**
     * The current time, up to which a streaming chart leaves room for bars still to come.
     */
    public final Date currentTime() {
        return new Date();
    }

    /**
     * fastStreaming defaults to true when the parameter is absent; the user's stored choice (Tools
     * Settings, Standard or Turbo Streaming) wins over the parameter. forceStandardStreaming on the application
     * blocks streaming whatever the other flags say.
     */
    public final boolean canStream() {
        boolean fastStreamingFlag = this.app.getBooleanProperty ("fastStreaming",
            this.app.getBooleanParameter ("fastStreaming", true));
        return this.streamingAllowed && fastStreamingFlag &&
            ! this.app.forceStandardStreaming;
    }

    /**
     * Series are cached under "symbol=" + symbol + period. A hit in chartModel is returned as is;
     * otherwise an empty series for the symbol is put into quoteSource.quoteCache and a silent
     * request for that symbol and period is issued before it is returned.
     */
    public final PriceSeries2 lookup (String symbol,
                                            String period) {
        boolean cacheable = true;
        String cacheKey = "symbol=" + symbol + period;
        // check if such quotes already exist
        PriceSeries quotes = this.chartModel.findQuoteData (cacheKey);
        if (quotes != null) {
            // validate compatibility
            String tmpPeriod = (String)quotes.getAttribute ("duration");
            if ((tmpPeriod != null) && ! tmpPeriod.equals (period)) {
                // can this happen?
            }
        }
        // not cached yet: create the series and request its data
        if (quotes == null) {
            quotes = new PriceSeries (symbol, "");
            if (cacheable) {
                this.quoteSource.quoteCache.put (cacheKey,
                    quotes);
            }
            this.quoteSource.requestSilent (symbol, period);
        }
        return quotes;
    }

    /**
     * Both entry points hold lock for the whole stop-and-restart done in startStreamer, so two
     * callers can't interleave building streamer pairs.
     */
    public final void streamSymbol (String symbol) {
        synchronized (this.lock) {
            this.startStreamer (symbol, (Hashtable)null);
        }
    }

    public final void streamSymbols (Hashtable symbolTable) {
        synchronized (this.lock) {
            this.startStreamer (null, symbolTable);
        }
    }

    /**
     * Marks the checkbox on, closes any previous streamers and resets streamingAllowed, so
     * canStream then depends only on the fastStreaming setting and forceStandardStreaming.
     */
    private final void startStreamer (String symbol, Hashtable symbolTable) {
        this.chartView.leftPanel.streamingBox.setState (true);
        this.stopStreamers();
        this.streamingAllowed = true;
        String str;
        if (this.canStream()) {
            // compute ports
            Vector portList = new Vector();
            // streamingPorts is a comma-separated list with each item trimmed; blank text leaves
            // the port list empty.
            str = this.app.getParameterOr ("streamingPorts", "1127");
            if ((str != null) && ! str.trim().equals ("")) {
                StringTokenizer st = new StringTokenizer (str, ",");
                while (st.hasMoreTokens()) {
                    portList.addElement (st.nextToken().trim());
                }
            }
            // The streamer connects to the host the applet's code was loaded from.
            String host = this.app.applet.getCodeBase().getHost();
            try {
                this.quoteStreamer = new QuoteForwarder (this);
                // A symbol table streams bars for all its keys, tagged with the interval id; a
                // single symbol is wrapped in a one-item Vector and opened without an id.
                if (symbolTable != null) {
                    Integer streamId = new Integer (this.getStreamId());
                    Enumeration en = symbolTable.keys();
                    String symbolStr = null;
                    while (en.hasMoreElements()) {
                        // The keys are joined with commas only for the log line; the table itself
                        // goes to the streamer.
                        if (symbolStr == null) {
                            symbolStr = (String)en.nextElement();
                        } else {
                            symbolStr = symbolStr + "," + (String)en.nextElement();
                        }
                    }
                    Logger.printStatus (
                        "Opening quote & bar streamer for symbol(s): " + symbolStr);
                    this.barStreamer =
                        new QuoteStreamer (this.quoteStreamer,
                                           symbolTable, streamId, host, portList,
                                           GlobalContext.authKey);
                } else {
                    Vector symbolVec = new Vector();
                    symbolVec.addElement (symbol);
                    Logger.printStatus ("Opening quote streamer for " + symbol);
                    this.barStreamer =
                        new QuoteStreamer (this.quoteStreamer,
                                           symbolVec, host, portList,
                                           GlobalContext.authKey);
                }
                // After the streamer starts, the model is flagged for zoom and data changes, and a
                // redraw and a refresh are requested.
                this.barStreamer.start();
                this.chartModel.autoZoom = true;
                this.chartModel.dataChanged = true;
                this.chartModel.requestRedraw();
                this.chartView.requestRefresh();
            } catch (StreamingException exc) {
                exc.printStackTrace();
                // If streamingAllowed is still true, the failure text moves the chart to polling
                // mode; otherwise streaming is simply disabled.
                if (this.streamingAllowed) {
                    this.switchToPolling (exc.toString());
                } else {
                    this.disableStreaming();
                }
            }
        }
    }

    /**
     * A null code registers nothing. Otherwise the name is added to the study sets dialog's
     * presets, creating that dialog if needed, and the code is stored under the name in
     * app.spreadFormulas.
     */
    public final void registerStudy (String studyName, String code) {
        if (code != null) {
            this.getStudySetsDialog().presets.add (studyName);
            this.app.spreadFormulas.put (studyName, code);
        }
    }

    /**
     * A null name gives the custom placeholder title. A selected set becomes both current and
     * default without joining app's list; an unselected one is appended to app's list. Only named
     * sets on a view with a volume canvas get a "My Studies" profile item.
     */
    public final void createStudySet (String setName, String symbolSpec,
                                             boolean selected) {
        StudySet set = new StudySet (setName == null
                                        ? "Custom study sets..."
                                        : setName);
        this.parseStudyEntries (set, symbolSpec);
        if (selected) {
            this.currentStudySet = this.defaultStudySet = set;
        } else {
            this.app.addStudySet (set);
        }
        if ((setName != null) && (this.chartView != null) &&
            (ChartPanel.getVolumeCanvas (this.chartView.chartCanvas) != null)) {
            this.app.addProfileItem ("My Studies", setName, setName);
        }
    }

    /**
     * The spec is a '|'-separated list of entries of the form key,sub,parent,alias;opt;opt. For
     * example "K,10;a;b" gives option "a,b", key "K" and sub "10", with parent and alias left
     * null. A null spec leaves the set empty.
     */
    private final void parseStudyEntries (StudySet set, String specStr) {
        if (specStr != null) {
            Tokenizer st = new Tokenizer (specStr, '|');
            while (st.hasMore()) {
                String str = st.nextToken();
                String option = null;
                int p = str.indexOf (';');
                // p > 0 means a ';' at index 0 is not taken as the start of options.
                if (p > 0) {
                    option = str.substring (p + 1).replace (';', ',');
                    str = str.substring (0, p);
                }
                Tokenizer st2 = new Tokenizer (str, ',');
                String compKey = null, sub = null, parent = null, alias = null;
                // Fields read before any failure are kept; the rest stay null, so short entries
                // still produce a request.
                try {
                    compKey = st2.nextToken();
                    sub = st2.nextToken();
                    parent = st2.nextToken();
                    alias = st2.nextToken();
                } catch (Exception ex1) {
                }
                if (compKey == null) {}
                else if (compKey.startsWith ("PREFS=")) {
                    if (compKey.indexOf ("impose") >= 0) {
                        set.impose = true;
                    }
                    if (compKey.indexOf ("last") >= 0) {
                        set.useLast = true;
                    }
                } else {
                    // Keys SeriesSpec does not know give no study and are dropped without notice.
                    SeriesSpec compSpec = SeriesSpec.findByKey (compKey);
                    if (compSpec != null) {
                        SpreadSpec symSpec =
                            this.createSymbolRequest (compSpec, sub,
                                                      parent, alias, "", option);
                        set.studies.addElement (symSpec);
                    }
                }
            }
        }
    }

    public final void repaintChart() {
        this.chartModel.requestRedraw();
    }

    /**
     * Skipped while chartView has no left panel; otherwise the resolved symbol is requested again
     * with the view's current request parameters.
     */
    public final void refreshData() {
        if (this.chartView.leftPanel != null) {
            this.quoteSource.requestChecked (this.chartView.resolveSymbol (this.getSymbol()),
                                      this.chartView.buildRequestParams());
        }
    }

    /**
     * Only durCode, freqCode and studySet are given, so every other setting keeps its state. The
     * empty studySet value replaces a non-empty current spec with a new empty custom set.
     */
    public final void resetStyle() {
        this.applyStyle ("durCode=1y|freqCode=d|studySet=", false);
    }

    /**
     * Stops the socket streamers and flushes the data engine, then calls startStreaming, which
     * sets streaming back to true and requests data through quoteSource instead.
     */
    public final void disableStreaming() {
        this.streaming = false;
        this.stopStreamers();
        this.quoteSource.flush();
        this.startStreaming();
    }

    /**
     * A null name saves under the default style name. The error dialog appears only when saving
     * fails for an explicit, non-default name, and shows the last server error when there is one.
     */
    public final void saveStyle (String paramName,
                                        boolean replaceSeparator,
                                        boolean includeWindowBounds) {
        if (! this.app.saveStyle ( (paramName != null) ? paramName
                                                           : GlobalContext.defaultStyleName,
                                     this.buildStyleString (replaceSeparator,
                includeWindowBounds)) && (paramName != null) &&
            ! paramName.equals (GlobalContext.defaultStyleName)) {
            Frame parentFrame = (this.chartView.detachedFrame == null)
                                ? ChartUtils.findFrame (this.chartView)
                                : this.chartView.detachedFrame;
            String errMsg = "Style has not been saved";
            if (UserConfigRequests.getLastError() != null) {
                errMsg = UserConfigRequests.getLastError();
            }
            new MessageDialog (parentFrame, "Server Error",
                               errMsg).show();
        }
    }

    /**
     * Unlike customDur in applyStyle, the dates are stored without range checks and no reload is
     * triggered.
     */
    public final void setCustomDates (Date startDate, Date endDate) {
        this.customStart = startDate;
        this.customEnd = endDate;
    }

    /**
     * Runs applyStyle on a one-entry style, so only that key can change, and with global false no
     * forced parameter applies.
     */
    public final void applyStyleParam (String paramName, String value) {
        this.applyStyle (paramName + "=" + value, false);
    }

    /**
     * Requests data for the resolved symbol through quoteSource and shows the streaming checkbox
     * and quote box. The socket streamers themselves are opened separately by streamSymbol or
     * streamSymbols.
     */
    public final void startStreaming() {
        this.streaming = true;
        // request real-time data with streaming
        String symbol = this.chartView.resolveSymbol (this.chartModel.getSymbol());
        this.quoteSource.requestFlagged (symbol,
                                         this.chartView.buildRequestParams(), false, false);
        this.chartModel.autoZoom = true;
        this.chartModel.dataChanged = true;
        this.chartView.leftPanel.streamingBox.setState (true);
        // The quote box shows while streaming; it starts blank for this symbol until quotes arrive.
        this.chartView.leftPanel.showInfo (this.chartModel.getSymbol());
        this.chartView.leftPanel.setInfoVisible (true);
        this.chartView.requestRefresh();
    }

    /**
     * Undoes startStreaming: it closes the streamers, hides the quote box, flushes the data
     * engine, and asks for a redraw and a refresh.
     */
    public final void stopStreaming() {
        this.streaming = false;
        this.stopStreamers();
        this.chartView.leftPanel.streamingBox.setState (false);
        this.chartView.leftPanel.setInfoVisible (false);
        this.quoteSource.flush();
        this.chartModel.requestRedraw();
        this.chartView.requestRefresh();
    }

    /**
     * streamingAllowed is cleared before disableStreaming runs, and the reason is stored after it,
     * so getPollingError reports it once the switch is complete.
     */
    public final void switchToPolling (String reason) {
        this.streamingAllowed = false;
        this.disableStreaming();
        Logger.printStatus ("Switched to polling mode");
        this.pollingReason = reason;
        this.chartView.repaint();
    }

    /**
     * Keeps the previous value when the frame's bounds can't be read, for example when the chart
     * is not in a ChartFrame.
     */
    public final void captureWindowBounds() {
        if (this.currentWindowBounds() != null) {
            this.windowBounds = this.currentWindowBounds();
        }
    }

    /**
     * Moves the ChartFrame to the stored bounds, clamped by getWindowRect. Layout and repaint are
     * redone only for a visible frame.
     */
    public final void restoreWindowBounds (boolean forceVisible) {
        Rectangle r = this.getWindowRect (forceVisible);
        Frame parentFrame = (this.chartView.detachedFrame == null)
                            ? ChartUtils.findFrame (this.chartView)
                            : this.chartView.detachedFrame;
        if ((r != null) && (parentFrame != null) &&
            (parentFrame instanceof ChartFrame)) {
            parentFrame.setBounds (r);
            if (parentFrame.isVisible()) {
                parentFrame.validate();
                parentFrame.repaint();
            }
        }
    }

    /**
     * Null gives "". The five XML special characters are replaced one by one, so "a\"b&c" becomes
     * "a&quot;b&amp;c" and the text fits inside a double-quoted attribute.
     */
    public final static String escapeXml (final String string) {
        if (string == null) {
            return "";
        }

        int len = string.length();
        // The capacity is only a starting size; each entity longer than one character grows the
        // buffer as needed.
        StringBuffer buf = new StringBuffer (len);

        for (int i = 0; i < len; i++) {
            char ch = string.charAt (i);
            switch (ch) {
                case '"':
                    buf.append ("&quot;");
                    break;
                case '\'':
                    buf.append ("&apos;");
                    break;
                case '<':
                    buf.append ("&lt;");
                    break;
                case '>':
                    buf.append ("&gt;");
                    break;
                case '&':
                    buf.append ("&amp;");
                    break;
                default:
                    buf.append (ch);
            }
        }
        return buf.toString();
    }

}
