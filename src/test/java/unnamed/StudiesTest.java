/*
 * Tests the study editor dialog, study sets and studies set by the page script. It also covers the
 * study catalogue, breadth, relative and swing studies, and preloaded history. The helpers imitate
 * user actions by changing a component and dispatching its event on the event thread with
 * invokeAndWait. Results are read from the chart model: activeStudies holds the plotted Criterion
 * objects, and computed waits until one has values. Many checks recompute a study from the quote
 * series, for example a moving average through meanOfLast, and compare it with the chart's value.
 * Privileges and saved study sets go through ChartHarness.server and ChartHarness.store, under
 * keys prefixed with the user name.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.ChartHarness.field;
import static unnamed.ChartHarness.store;

import java.awt.*;
import java.awt.event.*;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import browser.Browser;

/** Jobs F 52-65: the study editor, study sets, studies by script, the catalogue, breadth, relative and swing studies, preload. */
public class StudiesTest {

    // ---- small helpers: drive the dialogs as a user would (events on their components) ----

    static Browser open(String user, boolean premium, String... more) throws Exception {
        // Premium study groups appear in the editor only when this privilege is granted before the
        // page opens.
        if (premium) ChartHarness.server().grant(user, "javacharts.premiumStudies", "true");
        Browser b = ChartHarness.openAs(user, more);
        ChartHarness.waitForChart(ChartHarness.handler(b));
        return b;
    }

    /** Chooses a Tools menu item. */
    static void menu(ChartStyleHandler h, String label) throws Exception {
        // Unlike the print test's choose, this does not refresh menu states or check that the item
        // is enabled. It also waits for the action, which is fine for the non-modal study editor.
        MenuItem mi = (MenuItem) ((java.util.Hashtable) field(h.chartView, "menuItems")).get(label);
        assertNotNull("menu item " + label, mi);
        EventQueue.invokeAndWait(() -> mi.dispatchEvent(new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, label)));
    }

    static void press(Component c) throws Exception {
        // Components are sent an empty action command.
        EventQueue.invokeAndWait(() -> c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, "")));
    }

    static void choose(Choice c, String item) throws Exception {
        EventQueue.invokeAndWait(() -> {
            // select fires no item listeners, so the event is dispatched as well.
            c.select(item);
            c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
        });
    }

    static void choose(java.awt.List l, int index) throws Exception {
        EventQueue.invokeAndWait(() -> {
            // The event's item is the index, as for a user's selection in a List.
            l.select(index);
            l.dispatchEvent(new ItemEvent(l, ItemEvent.ITEM_STATE_CHANGED, index, ItemEvent.SELECTED));
        });
    }

    static void tick(Checkbox c, boolean state) throws Exception {
        EventQueue.invokeAndWait(() -> {
            c.setState(state);
            c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c.getLabel(), state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
        });
    }

    static void type(TextField f, String text) throws Exception {
        // Only the text is set, with no key event. The dialog reads the field when Add or Update
        // is pressed.
        EventQueue.invokeAndWait(() -> f.setText(text));
    }

    /** Opens Tools > Studies > Apply Studies... */
    static StudyDialog editor(ChartStyleHandler h) throws Exception {
        menu(h, "Apply Studies...");
        StudyDialog d = h.getStudyListDialog();
        // The dialog is shown asynchronously, so the method waits until it is visible.
        ChartHarness.waitFor(d::isVisible, 5000);
        return d;
    }

    /** Picks a study in the selector, types its first parameter (null keeps the default), chooses Apply To and presses Add. */
    static void add(StudyDialog d, String study, String param, String applyTo) throws Exception {
        choose((Choice) field(d, "studySelector"), study);
        // Index 1 of paramFields is the first parameter, matching the labels checked in the
        // parameter-label test.
        if (param != null) type(((TextField[]) field(d, "paramFields"))[1], param);
        if (applyTo != null) choose(d.applyToChoice, applyTo);
        press((Component) field(d, "addButton"));
    }

    static String[] listed(StudyDialog d) throws Exception {
        return ((java.awt.List) field(d, "indicatorList")).getItems();
    }

    @SuppressWarnings("unchecked")
    static Vector<Criterion> plotted(ChartStyleHandler h) throws Exception {
        return (Vector<Criterion>) field(h.chartModel, "activeStudies");
    }

    /** Waits until the chart has computed the study (key with parameters, e.g. "MA,20") and returns it. */
    static Criterion computed(ChartStyleHandler h, String key) throws Exception {
        // A one-element array carries the match out of the polling lambda.
        Criterion[] found = new Criterion[1];
        // A study counts as computed once its key matches, its chart exists and column 0 has at
        // least one value that is neither zero nor the empty marker.
        ChartHarness.waitFor(() -> {
            for (Criterion c : plotted(h))
                if (c.key().equals(key) && c.chart != null && nonZero(c, 0) > 0) { found[0] = c; return true; }
            return false;
        }, 10000);
        return found[0];
    }

    static int nonZero(Criterion c, int column) {
        // Counts values from the first to the last index, inclusive, skipping zero and
        // Double.MIN_VALUE, which both count as no value.
        int n = 0;
        for (int i = c.chart.getFirstIndex(); i <= c.chart.getLastIndex(); i++)
            if (c.chart.values[column][i] != 0 && c.chart.values[column][i] != Double.MIN_VALUE) n++;
        return n;
    }

    static double last(Criterion c) {
        return c.chart.values[0][c.chart.getLastIndex()];
    }

    /** Mean of the last n values of a series array (oldest first). */
    static double meanOfLast(double[] values, int lastIndex, int n) {
        // Sums indices lastIndex-n+1 through lastIndex. For lastIndex 9 and n 5, that is indices 5
        // to 9 divided by 5. lastIndex must be at least n-1.
        double s = 0;
        for (int i = lastIndex - n + 1; i <= lastIndex; i++) s += values[i];
        return s / n;
    }

    // ---- open the study editor (premium groups only with the privilege) ----

    @Test
    public void toolsMenuOpensTheStudyEditorWithBasicStudiesUnlessPremiumIsGranted() throws Exception {
        Browser b = open("st52a", false);
        try {
            StudyDialog d = editor(ChartHarness.handler(b));
            assertEquals("Technical Studies", d.getTitle());
            // The editor is not modal, so menu and press can wait on the event thread without
            // blocking.
            assertFalse(d.isModal());
            Choice sel = (Choice) field(d, "studySelector");
            assertEquals(28, sel.getItemCount()); // prompt + 27 basic studies
            // A premium study is missing without the privilege.
            assertFalse(Arrays.asList(items(sel)).contains("Arms Index(TRIN)"));
        } finally {
            b.close();
        }
        // The same variable is reused for a second page opened by a premium user.
        b = open("st52b", true);
        try {
            Choice sel = (Choice) field(editor(ChartHarness.handler(b)), "studySelector");
            assertTrue(Arrays.asList(items(sel)).containsAll(List.of("Arms Index(TRIN)", "Beta", "Fib-Gann Projections Change %")));
        } finally {
            b.close();
        }
    }

    static String[] items(Choice c) {
        String[] r = new String[c.getItemCount()];
        for (int i = 0; i < r.length; i++) r[i] = c.getItem(i);
        return r;
    }

    // ---- add a study (on price, on volume, on another study; oscillator-only refused) ----

    @Test
    public void parameterFieldsAreLabelledWithTheStudysParameterNames() throws Exception {
        Browser b = open("st53p", true);
        try {
            StudyDialog d = editor(ChartHarness.handler(b));
            Label[] labels = (Label[]) field(d, "paramLabels");
            TextField[] fields = (TextField[]) field(d, "paramFields");
            choose((Choice) field(d, "studySelector"), "Bollinger Bands");
            assertEquals("Bar Period:", labels[1].getText());
            assertEquals("Deviations:", labels[2].getText());
            // a study without parameters shows no field, and none goes into the list
            add(d, "Advance/Decline Line", null, null);
            assertFalse(fields[1].isVisible());
            // The list entry is padded, so it is trimmed before comparing.
            assertEquals("Advance/Decline Line", listed(d)[0].trim());
        } finally {
            b.close();
        }
    }

    @Test
    public void addedStudyIsComputedOnTheChart() throws Exception {
        Browser b = open("st53", false);
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            StudyDialog d = editor(h);
            add(d, "Simple Moving Avg.", "20", null);
            assertEquals("Simple Moving Avg. (20)", listed(d)[0]);
            PriceSeries q = h.chartModel.currentQuote;
            // The 20-bar average is checked against the mean of the last 20 closes, within 1e-6.
            assertEquals(meanOfLast(q.closes, q.getLastIndex(), 20), last(computed(h, "MA,20")), 1e-6);
        } finally {
            b.close();
        }
    }

    @Test
    public void studyAppliedToVolumeOrToAnotherStudyRunsOnThatSeries() throws Exception {
        Browser b = open("st53b", true);
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            StudyDialog d = editor(h);
            // an oscillator-only study cannot be added while there is no oscillator
            choose((Choice) field(d, "studySelector"), "Inverse Fisher Transform");
            assertTrue(d.applyToChoice.getItem(0).startsWith("Can only be applied to an oscillator"));
            assertFalse(((Button) field(d, "addButton")).isEnabled());

            add(d, "Simple Moving Avg.", "10", "Volume");
            assertEquals("Simple Moving Avg. (10) on Volume", listed(d)[0]);
            PriceSeries q = h.chartModel.currentQuote;
            double[] volumes = new double[q.getLastIndex() + 1];
            // Volumes are copied element by element into a double array for meanOfLast.
            for (int i = 0; i < volumes.length; i++) volumes[i] = q.volumes[i];
            // The study on volume carries ";Volume" in its key, and its tolerance is looser than
            // for closes.
            assertEquals(meanOfLast(volumes, q.getLastIndex(), 10), last(computed(h, "MA,10;Volume")), 1e-3);

            add(d, "RSI, Wilder", null, null);
            // Once RSI is plotted, the oscillator-only study can be applied to it.
            add(d, "Inverse Fisher Transform", null, "RSI, Wilder (14)");
            assertTrue(listed(d)[2], listed(d)[2].endsWith(" on RSI, Wilder (14)"));
            Criterion ifish = null;
            // The study is found by its instrument key, because its full key includes its input.
            for (Criterion c : plotted(h)) if (c.instrument.key.equals("IFISH")) ifish = c;
            // An effectively final copy for the lambda.
            Criterion f = ifish;
            ChartHarness.waitFor(() -> f.chart != null && nonZero(f, 0) > 0, 10000);
            // The study's label names its input study.
            assertEquals("RSI,14", f.getLabel());
        } finally {
            b.close();
        }
    }

    // ---- update, remove one / remove all ----

    @Test
    public void updateChangesTheSelectedStudyAndRemoveTakesItsDependentsAlong() throws Exception {
        Browser b = open("st54", true);
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            StudyDialog d = editor(h);
            add(d, "Simple Moving Avg.", "20", null);
            choose((java.awt.List) field(d, "indicatorList"), 0);
            type(((TextField[]) field(d, "paramFields"))[1], "5");
            press((Component) field(d, "updateButton"));
            // Update replaces the selected study's parameter, and the list shows the new period.
            assertEquals("Simple Moving Avg. (5)", listed(d)[0]);
            PriceSeries q = h.chartModel.currentQuote;
            assertEquals(meanOfLast(q.closes, q.getLastIndex(), 5), last(computed(h, "MA,5")), 1e-6);

            add(d, "RSI, Wilder", null, null);
            add(d, "Inverse Fisher Transform", null, "RSI, Wilder (14)");
            // The set now holds the average, RSI and the study applied to RSI.
            assertEquals(3, h.currentStudySet.studies.size());
            choose((java.awt.List) field(d, "indicatorList"), 1);
            // Removing RSI also removes the study applied to it, which leaves only the average.
            press((Component) field(d, "removeButton"));
            assertEquals(List.of("Simple Moving Avg. (5)"), Arrays.asList(listed(d)));
            ChartHarness.waitFor(() -> plotted(h).size() == 1, 5000);

            press((Component) field(d, "removeAllButton"));
            assertEquals(0, listed(d).length);
            // Remove All empties both the list and the current study set.
            assertEquals(0, h.currentStudySet.studies.size());
            ChartHarness.waitFor(() -> plotted(h).isEmpty(), 5000);
        } finally {
            b.close();
        }
    }

    // ---- clear all studies and comparisons ----

    @Test
    public void clearStudiesRemovesStudiesAndComparisons() throws Exception {
        Browser b = open("st56", false);
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            b.call("setIndicator", List.of("MA,20|RSI,14"));
            computed(h, "RSI,14");
            // A comparison is added, which makes studyList hold one entry.
            h.getCompareListDialog().addItems("MSFT");
            assertEquals(1, h.chartModel.studyList.size());
            // Clear Studies empties the study set, the comparisons and the editor's list.
            menu(h, "Clear Studies");
            assertEquals(0, h.currentStudySet.studies.size());
            assertEquals(0, h.chartModel.studyList.size());
            assertEquals(0, listed(h.getStudyListDialog()).length);
            ChartHarness.waitFor(() -> plotted(h).isEmpty(), 5000);
        } finally {
            b.close();
        }
    }

    // ---- superimpose lower studies / show last value ----

    @Test
    public void superimposePutsLowerStudiesOnOnePaneAndShowLastIsKeptInTheSet() throws Exception {
        Browser b = open("st57", false);
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            StudyDialog d = editor(h);
            add(d, "RSI, Wilder", null, null);
            add(d, "CCI", null, null);
            Criterion rsi = computed(h, "RSI,14"), cci = computed(h, plotted(h).get(1).key());
            // Before superimposing, each lower study has its own palette.
            assertNotSame(rsi.palette, cci.palette);

            tick((Checkbox) field(d, "superimposeBox"), true);
            // Superimposed, both studies share one palette, and it is not the price axis.
            ChartHarness.waitFor(() -> plotted(h).size() == 2 && plotted(h).get(0).palette == plotted(h).get(1).palette
                && plotted(h).get(0).palette != h.chartModel.priceAxis, 5000);
            // The spec's PREFS part records impose and, by default, last.
            assertTrue(h.currentStudySet.getSpec().endsWith("PREFS=impose.last"));

            tick((Checkbox) field(d, "showLastValueBox"), false);
            assertFalse(h.currentStudySet.useLast);
            // Unticking Show Last Value drops ".last" from the spec.
            assertTrue(h.currentStudySet.getSpec().endsWith("PREFS=impose"));
        } finally {
            b.close();
        }
    }

    // ---- select, save, delete a study set ----

    @Test
    public void studySetIsSavedOnTheServerSelectedAgainAndDeleted() throws Exception {
        Browser b = open("st58", false);
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            StudyDialog d = editor(h);
            add(d, "Simple Moving Avg.", "20", null);
            saveAs(d, "Trend");
            // The set is stored under the user-prefixed key as its spec.
            assertEquals("MA,20|PREFS=.last", store().getProperty("st58.studyset.Trend"));
            assertEquals("Trend", d.getSelectedStudyName());

            press((Component) field(d, "removeAllButton")); // edits go to the unnamed set
            // Removing every study does not change the saved set.
            assertEquals("MA,20|PREFS=.last", store().getProperty("st58.studyset.Trend"));
            ChartHarness.waitFor(() -> plotted(h).isEmpty(), 5000);

            // Choosing the saved set makes it current and plots its studies again.
            choose(d.studySetChoice, "Trend");
            assertEquals("Trend", h.currentStudySet.name);
            computed(h, "MA,20");

            // an update goes to the unnamed set's own copy of the study: the saved set keeps MA,20
            choose((java.awt.List) field(d, "indicatorList"), 0);
            type(((TextField[]) field(d, "paramFields"))[1], "5");
            press((Component) field(d, "updateButton"));
            computed(h, "MA,5");
            choose(d.studySetChoice, "Trend");
            // Choosing the set again shows its saved parameter of 20, not the updated 5.
            assertEquals("Simple Moving Avg. (20)", listed(d)[0]);

            press(d.deleteSetButton);
            // Delete removes the stored set and leaves only the prompt in the choice.
            assertNull(store().getProperty("st58.studyset.Trend"));
            assertEquals(List.of("Custom study sets..."), Arrays.asList(items(d.studySetChoice)));
        } finally {
            b.close();
        }
    }

    @Test
    public void cancelledOrBlankStudySetNameSavesNothing() throws Exception {
        Browser b = open("st58b", false);
        try {
            StudyDialog d = editor(ChartHarness.handler(b));
            add(d, "Simple Moving Avg.", "20", null);
            // A name made only of spaces counts as blank.
            saveAs(d, "  ");
            assertEquals(1, d.studySetChoice.getItemCount());
            // No key with this user's prefix was stored.
            assertTrue(store().stringPropertyNames().stream().noneMatch(k -> k.startsWith("st58b.")));
        } finally {
            b.close();
        }
    }

    /** Save... opens the modal "Study Set Name" dialog; the name is typed there and OK pressed. */
    static void saveAs(StudyDialog d, String name) throws Exception {
        // Save opens a modal dialog, and press waits on the event thread until that dialog closes.
        // It therefore runs on a thread of its own while this thread fills in the name.
        Thread t = new Thread(() -> {
            try { press(d.saveButton); } catch (Exception e) { throw new RuntimeException(e); }
        });
        t.start();
        ValueDialog[] v = new ValueDialog[1];
        // Polls for the showing ValueDialog. If several are showing, the last in the window list
        // is kept.
        ChartHarness.waitFor(() -> {
            for (Window w : Window.getWindows()) if (w instanceof ValueDialog && w.isShowing()) v[0] = (ValueDialog) w;
            return v[0] != null;
        }, 5000);
        assertEquals("Study Set Name", v[0].getTitle());
        // Posted with invokeLater, so the modal dialog's event loop handles the text and the OK
        // press.
        EventQueue.invokeLater(() -> {
            v[0].textField.setText(name);
            v[0].okButton.dispatchEvent(new ActionEvent(v[0].okButton, ActionEvent.ACTION_PERFORMED, "OK"));
        });
        // Waits up to ten seconds for the press, and so the save, to finish.
        t.join(10000);
    }

    // ---- studies by spec from the page's script ----

    @Test
    public void setIndicatorFromTheScriptReplacesTheStudiesAndSkipsUnknownKeys() throws Exception {
        Browser b = open("st59", false);
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            b.call("setIndicator", List.of("MA,20|NOSUCH,3|RSI,14|PREFS=impose"));
            // The unknown key is dropped, and ".last" is added to the preferences as the default.
            assertEquals("MA,20|RSI,14|PREFS=impose.last", h.currentStudySet.getSpec());
            computed(h, "MA,20");
            computed(h, "RSI,14");
            assertEquals(List.of("Simple Moving Avg. (20)", "RSI, Wilder (14)"), Arrays.asList(listed(h.getStudyListDialog())));

            // A new spec replaces all earlier studies.
            b.call("setIndicator", List.of("EMA,10"));
            ChartHarness.waitFor(() -> plotted(h).size() == 1, 5000);
            computed(h, "EMA,10");
        } finally {
            b.close();
        }
    }

    // ---- external study sets: the licence server refuses, so no set is offered ----

    @Test
    public void externalStudySetsStopAtTheLicenceServer() throws Exception {
        Browser b = open("st60", false);
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            b.call("loadExternalStudySets", List.of("4711"));
            // With the licence server refusing, no external set is listed.
            assertEquals("", b.call("getExternalStudySetList", List.of()));
            b.call("setExternalStudySet", List.of("Trend"));
            // Asking for an external set adds no studies.
            assertEquals(0, h.currentStudySet.studies.size());
        } finally {
            b.close();
        }
    }

    // ---- every study of the catalogue is computed ----

    @Test
    public void everyStudyOfTheCatalogueIsComputed() throws Exception {
        Browser b = open("st61", true);
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            List<String> keys = new java.util.ArrayList<>();
            // Collects each distinct series key of the non-header catalogue entries that have a
            // spec.
            for (Object o : StudyGroup.registry) {
                StudyGroup g = (StudyGroup) o;
                SeriesSpec s = SeriesSpec.findByKey(g.label);
                if (!g.isHeader && s != null && !keys.contains(s.key)) keys.add(s.key);
            }
            assertTrue("" + keys.size(), keys.size() > 150);
            List<String> noValues = new java.util.ArrayList<>();
            // Studies are set in batches of 8. With 160 keys, the last batch starts at 152 and
            // holds keys 152 to 159.
            for (int i = 0; i < keys.size(); i += 8) {
                List<String> batch = keys.subList(i, Math.min(keys.size(), i + 8));
                b.call("setIndicator", List.of(String.join("|", batch)));
                try {
                    // Waits for every study in the batch to show values. When the wait times out,
                    // the AssertionError is caught and each key is checked on its own.
                    ChartHarness.waitFor(() -> {
                        if (plotted(h).size() != batch.size()) return false;
                        for (Criterion c : plotted(h))
                            if (!shown(c)) return false;
                        return true;
                    }, 5000);
                } catch (AssertionError e) {
                    // Records each key in the failed batch that has no plotted study with values.
                    for (String key : batch) {
                        boolean ok = false;
                        for (Criterion c : plotted(h)) ok |= c.instrument.key.equals(key) && shown(c);
                        if (!ok) noValues.add(key);
                    }
                }
            }
            // HPI needs open interest, which a stock has none of
            assertEquals(List.of("HPI"), noValues);
        } finally {
            b.close();
        }
    }

    /** Values in the first column (KVOH fills its histogram column only), or swings drawn by a projection. */
    static boolean shown(Criterion c) throws Exception {
        // && binds tighter than ||, so the chart must exist, and then any one of three things is
        // enough: values in column 0, KVOH values in column 1, or swings drawn by the study.
        return c.chart != null && (nonZero(c, 0) > 0 || c.instrument.key.equals("KVOH") && nonZero(c, 1) > 0
            || c.study != null && !((java.util.Hashtable) field(c.study, "swings")).isEmpty());
    }

    // ---- breadth studies ask for the index series ----

    @Test
    public void breadthStudiesLoadTheIndexSeries() throws Exception {
        Browser b = open("st62", true);
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            // Breadth studies make the chart load the index series behind them.
            b.call("setIndicator", List.of("ADL|UDV|NHNL"));
            Criterion nhnl = computed(h, "NHNL");
            computed(h, "ADL");
            computed(h, "UDV");
            PriceSeries nh = series(h, "$NHIN"), nl = series(h, "$NLON");
            for (String s : List.of("$ADVN", "$DECN", "$UVOL", "$DVOL")) assertTrue(s, series(h, s).getCount() > 200);
            // The last NHNL value must equal the last close of $NHIN minus that of $NLON, exactly.
            ChartHarness.waitFor(() -> last(nhnl) == nh.closes[nh.getLastIndex()] - nl.closes[nl.getLastIndex()], 5000);
            // a symbol of four letters or more takes the other breadth series, daily as well
            b.call("loadSymbol", List.of("MSFT"));
            // Each of the other breadth series must be loaded with more than 200 bars.
            for (String s : List.of("$ADVT", "$DECT", "$UVOT", "$DVOT")) assertTrue(s, series(h, s).getCount() > 200);
        } finally {
            b.close();
        }
    }

    /** The series the chart asked the server for on behalf of a study (cached under "symbol=" + symbol + period). */
    static PriceSeries series(ChartStyleHandler h, String symbol) throws Exception {
        // Cache keys start with "symbol=", then the symbol and "&", so searching for MSFT does not
        // match a key for MSFTX. Only a series with bars counts, and the last such key wins.
        PriceSeries[] found = new PriceSeries[1];
        ChartHarness.waitFor(() -> {
            for (Object k : h.quoteSource.quoteCache.keySet().toArray()) // a copy taken under the table's lock: loads add keys meanwhile
                if (k.toString().startsWith("symbol=" + symbol + "&")) {
                    // Entries are read from the cache itself, while the keys come from the
                    // snapshot taken above.
                    PriceSeries p = (PriceSeries) h.quoteSource.quoteCache.get(k);
                    if (p.getCount() > 0) found[0] = p;
                }
            return found[0] != null;
        }, 10000);
        return found[0];
    }

    // ---- studies relative to another symbol ----

    @Test
    public void relativeStudiesLoadTheirSymbolAndAnUnknownOneLeavesTheStudyEmpty() throws Exception {
        Browser b = open("st63", true);
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            b.call("setIndicator", List.of("RS,msft|BETA"));
            Criterion rs = computed(h, "RS,msft");
            computed(h, plotted(h).get(1).key());
            PriceSeries msft = series(h, "MSFT"), ibm = h.chartModel.currentQuote;
            series(h, "$SPX");
            // Relative strength is IBM's last close divided by MSFT's last close.
            ChartHarness.waitFor(() -> last(rs) == ibm.closes[ibm.getLastIndex()] / msft.closes[msft.getLastIndex()], 5000);

            b.call("setIndicator", List.of("RS,nosuch"));
            // With an unknown symbol, the study's chart is still created.
            ChartHarness.waitFor(() -> plotted(h).size() == 1 && plotted(h).get(0).chart != null, 5000);
            // Gives a late load time to arrive before the check that every value stays zero.
            Thread.sleep(1000);
            assertEquals(0, nonZero(plotted(h).get(0), 0));
        } finally {
            b.close();
        }
    }

    @Test
    public void moneyFlowIndexWeighsEachBarByItsOwnVolume() throws Exception {
        Browser b = open("st66", true);
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            b.call("setIndicator", List.of("MFI,14"));
            Criterion mfi = computed(h, "MFI,14");
            ChartHarness.waitFor(() -> {
                // The quote is aligned to the study's offset, so index j refers to the same bar in
                // both series.
                PriceSeries2 q = h.chartModel.currentQuote.alignTo(h.chartModel.studyOffset(mfi));
                double up = 0, down = 0;
                // Covers the 14 bars that end at the study's last index. Each bar is compared with
                // the one before it, so lastIndex-14 must not be negative.
                for (int j = mfi.chart.getLastIndex() - 13; j <= mfi.chart.getLastIndex(); j++) {
                    // The typical price is the mean of high, low and close.
                    double tp = (q.highs[j] + q.lows[j] + q.closes[j]) / 3, previous = (q.highs[j - 1] + q.lows[j - 1] + q.closes[j - 1]) / 3;
                    // Each bar's money flow is its typical price times its own volume. A bar
                    // counts as up or down by comparing its typical price with the previous bar's,
                    // and an equal price counts as neither.
                    if (tp > previous) up += tp * q.volumes[j];
                    if (tp < previous) down += tp * q.volumes[j];
                }
                // With an up flow of 300 and a down flow of 100, the index is 100 - 100/4 = 75.
                return Math.abs(last(mfi) - (100 - 100 / (1 + up / down))) < 1e-6;
            }, 5000);
        } finally {
            b.close();
        }
    }

    @Test
    public void historicalVolatilityIsComputedOnMonthlyBars() throws Exception {
        Browser b = open("st67", true);
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            PriceSeries old = h.chartModel.currentQuote;
            // The monthly item is chosen by its exact label, trailing spaces included.
            choose((Choice) field(h.chartView, "intervalChoice"), "M   ");
            // Waits until the model has replaced the old series with the monthly one.
            ChartHarness.waitReloaded(h, old);
            b.call("setIndicator", List.of("HV,20"));
            computed(h, "HV,20");
        } finally {
            b.close();
        }
    }

    // ---- swing projections ----

    @Test
    public void swingProjectionsDrawConfirmedSwingsAndProjections() throws Exception {
        Browser b = open("st64", true);
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            for (String key : List.of("FGPC", "FGPR")) {
                // Each swing study is set with the same three parameters after its key.
                b.call("setIndicator", List.of(key + ",5,0.25,2"));
                ChartHarness.waitFor(() -> {
                    Object p = plotted(h).size() == 1 && plotted(h).get(0).instrument.key.equals(key) ? plotted(h).get(0).study : null;
                    // confirmed swing lines; FGPC (change %) also has projections inside the chart's dates
                    return p instanceof SwingProjection && ((java.util.Hashtable) field(p, "swings")).containsKey("con1")
                        && (key.equals("FGPR") || !((java.util.Hashtable) field(p, "markers")).isEmpty());
                }, 5000);
            }
        } finally {
            b.close();
        }
    }

    // ---- preload extra history ----

    @Test
    public void preloadGivesStudiesTheirLookbackBeforeTheFirstBar() throws Exception {
        Browser b = open("st65", false);
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            b.call("setIndicator", List.of("MA,50"));
            // The source series is set once the preloaded history has arrived.
            ChartHarness.waitFor(() -> h.chartModel.currentQuote.source != null, 10000);
            PriceSeries q = h.chartModel.currentQuote;
            // The source starts at an earlier date than the displayed series.
            assertTrue(q.source.dates[q.source.getFirstIndex()] < q.dates[q.getFirstIndex()]);
            Criterion ma = computed(h, "MA,50");
            ChartHarness.waitFor(() -> ma.chart.getFirstIndex() > 0, 5000);
            PriceSeries2 aligned = q.alignTo(h.chartModel.studyOffset(ma)); // the bars the chart computed on
            int first = ma.chart.getFirstIndex();
            // The first computed value equals the mean of the 50 aligned closes that end at that
            // index, so the preloaded bars supply its lookback.
            assertEquals(meanOfLast(aligned.closes, first, 50), ma.chart.values[0][first], 1e-6);
        } finally {
            b.close();
        }
    }

    @Test
    public void withoutPreloadTheStudyStartsAfterItsLookback() throws Exception {
        // The page parameters turn the initial preload off and keep preloading optional.
        Browser b = open("st65b", false, "initialPreloadMode=false", "optionalPreloadMode=true");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            b.call("setIndicator", List.of("MA,50"));
            Criterion ma = computed(h, "MA,50");
            // Without preload, the series has no source.
            assertNull(h.chartModel.currentQuote.source);
            // Without preload, the study has no value at index 0.
            assertEquals(0, ma.chart.values[0][0], 0);

            tick(h.chartView.leftPanel.preloadBox, true); // left panel "Preload Studies"
            ChartHarness.waitFor(() -> h.chartModel.currentQuote.source != null, 10000);
            // With preload, the study's first value moves past index 0.
            ChartHarness.waitFor(() -> plotted(h).get(0).chart != null && plotted(h).get(0).chart.getFirstIndex() > 0, 5000);
        } finally {
            b.close();
        }
    }

    @Test
    public void savedWeeklyStyleWithStudiesLoadsWhenNoHistoryIsLeftToPreload() throws Exception {
        ChartHarness.server().grant("st65w", "javacharts.savedStyles", "true");
        // A saved default style asks for three years of weekly bars with Bollinger Bands.
        store().setProperty("st65w.style.(default)", "durCode=3y|freqCode=w|studySet=BB,20,2");
        Browser b = ChartHarness.openAs("st65w");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            // three years weekly start at the server's first bar: the preload finds none
            ChartHarness.waitFor(() -> h.chartModel.currentQuote != null && h.chartModel.currentQuote.getCount() > 100
                    && !h.quoteSource.pending, 20000);
            computed(h, "BB,20,2");
            // The preload leaves no load pending once the study is computed.
            assertFalse(h.quoteSource.pending);
        } finally {
            b.close();
        }
    }
}
