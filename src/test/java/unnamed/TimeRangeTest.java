/*
 * Checks the chart's duration, frequency, custom-interval and custom-date-range controls, driving
 * each one from the toolbar lists, from script calls made through Browser.call, and from dialogs
 * found by title. Most tests open a Browser for a user, wait for the first symbol to load, and
 * then change a setting. They check the result through the script's getters, the selected list
 * item, and the bars of the series held in chartModel.currentQuote. Each change that reloads is
 * paired with waitReloaded, which gets the series held before the change. Every test closes its
 * browser in a finally block, so a failed assertion still ends the applet and its window.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.ChartHarness.field;
import static unnamed.ChartHarness.post;
import static unnamed.ChartHarness.postPress;
import static unnamed.ChartHarness.showingDialog;
import static unnamed.ChartHarness.waitReloaded;
import static unnamed.SymbolLoadTest.*;

import java.awt.*;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import browser.Browser;

/** Duration, frequency, custom interval and custom date range. */
public class TimeRangeTest {

    /**
     * Reads the private duration list from the chart view by reflection, so the tests see the list
     * item the user sees.
     */
    static Choice period(ChartStyleHandler h) throws Exception {
        return (Choice) field(h.chartView, "periodChoice");
    }

    /**
     * Reads the private interval list the same way; it holds the intraday minutes and the
     * daily-and-longer frequencies.
     */
    static Choice interval(ChartStyleHandler h) throws Exception {
        return (Choice) field(h.chartView, "intervalChoice");
    }

    /** Smallest distance in minutes between neighbouring bars of the loaded series. */
    static long barSpacingMinutes(ChartStyleHandler h) {
        // Bar dates are epoch milliseconds, so each difference is divided by 60000 and truncated
        // to minutes; two bars 300000 ms apart give 5. With fewer than two bars the loop never
        // runs and the result stays Long.MAX_VALUE.
        PriceSeries q = h.chartModel.currentQuote;
        long min = Long.MAX_VALUE;
        for (int i = q.getFirstIndex() + 1; i <= q.getLastIndex(); i++)
            min = Math.min(min, (q.dates[i] - q.dates[i - 1]) / 60000);
        return min;
    }

    /** Chooses a duration in the toolbar and waits for the chart it reloads. */
    static void choosePeriod(ChartStyleHandler h, String item) throws Exception {
        // The series is captured before the choice so that the wait can tell a newly loaded series
        // from the current one.
        PriceSeries old = h.chartModel.currentQuote;
        choose(period(h), item);
        waitReloaded(h, old);
    }

    // ---- duration ----

    @Test
    public void durationChosenInTheToolbarReloadsWithItsDefaultInterval() throws Exception {
        Browser b = ChartHarness.open("USERNAME=tr19", "symbol=IBM");
        try {
            ChartStyleHandler h = handlerOnceLoaded(b, "IBM");
            assertEquals("1y", b.call("getDuration", List.of()));
            choosePeriod(h, "5 Yr");
            assertEquals("5y", b.call("getDuration", List.of()));
            assertEquals("w", b.call("getFrequency", List.of()));
            // Weekly bars must lie at least three days apart, which daily bars over weekdays never
            // do.
            assertTrue(barSpacingMinutes(h) >= 3 * 24 * 60);
            assertTrue(h.chartModel.currentQuote.getCount() > 100);
            choosePeriod(h, "3 Mo");
            assertEquals("d", b.call("getFrequency", List.of()));
            int n = h.chartModel.currentQuote.getCount();
            // About three months of trading days; the bounds leave room for holidays and month
            // lengths.
            assertTrue("3 months of days: " + n, n > 55 && n < 70);
        } finally {
            b.close();
        }
    }

    @Test
    public void durationSetFromTheScriptAppliesToTheNextLoad() throws Exception {
        Browser b = ChartHarness.open("USERNAME=tr19s", "symbol=IBM");
        try {
            ChartStyleHandler h = handlerOnceLoaded(b, "IBM");
            b.call("setDuration", List.of("2y"));
            assertEquals("2y", b.call("getDuration", List.of()));
            // Setting the code from the script also moves the toolbar list to the matching label.
            assertEquals("2 Yr", period(h).getSelectedItem());
            // an unknown code leaves the duration alone
            b.call("setDuration", List.of("7y"));
            assertEquals("2y", b.call("getDuration", List.of()));
            b.call("loadSymbol", List.of("MSFT"));
            waitLoaded(h, "MSFT");
            int n = h.chartModel.currentQuote.getCount();
            // Roughly 252 trading days a year gives about 504 bars; the bounds 480 to 540 allow
            // for holidays and where the range falls.
            assertTrue("2 years of days: " + n, n > 480 && n < 540);
        } finally {
            b.close();
        }
    }

    @Test
    public void intradayDurationsAreListedOnlyWithThePrivilege() throws Exception {
        Browser b = ChartHarness.open("USERNAME=tr19g", "symbol=IBM");
        try {
            ChartStyleHandler h = handlerOnceLoaded(b, "IBM");
            assertTrue(((String) b.call("getDurationList", List.of())).startsWith("ytd,"));
        } finally {
            b.close();
        }
        // A second browser is opened for the same test, this time through the intraday opener, and
        // reuses the same variable after the first one is closed.
        b = ChartHarness.openIntraday("tr19p");
        try {
            ChartStyleHandler h = handlerOnceLoaded(b, "IBM");
            // With the intraday privilege the list starts with day counts, not with ytd.
            assertTrue(((String) b.call("getDurationList", List.of())).startsWith("1d,2d,"));
            choosePeriod(h, "5 day");
            assertTrue(h.chartModel.isIntradayMode());
            assertEquals("1m,2m,3m,4m,5m,10m,13m,15m,30m,60m,90m,2h,Custom...", b.call("getFrequencyList", List.of()));
            assertEquals("5m", interval(h).getSelectedItem());
            // Choosing 5 days switches to intraday mode with a 5-minute default, so neighbouring
            // bars are exactly 5 minutes apart.
            assertEquals(5, barSpacingMinutes(h));
        } finally {
            b.close();
        }
    }

    // ---- frequency ----

    @Test
    public void frequencyFromTheToolbarAndTheScript() throws Exception {
        Browser b = ChartHarness.open("USERNAME=tr20", "symbol=IBM");
        try {
            ChartStyleHandler h = handlerOnceLoaded(b, "IBM");
            assertEquals("d,w,m,q,y", b.call("getFrequencyList", List.of()));
            PriceSeries old = h.chartModel.currentQuote;
            // The item is chosen by its exact list text, trailing spaces included.
            choose(interval(h), "M   ");
            waitReloaded(h, old);
            assertEquals("m", b.call("getFrequency", List.of()));
            // Monthly bars must be at least 28 days apart.
            assertTrue(barSpacingMinutes(h) >= 28 * 24 * 60);
            b.call("setFrequency", List.of("w"));
            assertEquals("w", b.call("getFrequency", List.of()));
            b.call("setInterval", List.of("q"));
            // setFrequency and setInterval both change the same setting; the quarterly code takes
            // effect on the next load.
            assertEquals("q", b.call("getInterval", List.of()));
            b.call("loadSymbol", List.of("MSFT"));
            waitLoaded(h, "MSFT");
            // Quarterly bars must be at least 85 days apart.
            assertTrue(barSpacingMinutes(h) >= 85 * 24 * 60);
        } finally {
            b.close();
        }
    }

    // ---- custom interval ----

    @Test
    public void customIntervalAsksForMinutesAndReloads() throws Exception {
        Browser b = ChartHarness.openIntraday("tr21");
        try {
            ChartStyleHandler h = handlerOnceLoaded(b, "IBM");
            choosePeriod(h, "5 day");
            PriceSeries old = h.chartModel.currentQuote;
            choose(interval(h), "Custom...");
            ValueDialog d = (ValueDialog) showingDialog("Custom Interval");
            // The text is set on the event thread, where Swing and AWT components must be changed.
            EventQueue.invokeAndWait(() -> d.textField.setText("45"));
            postPress(d.okButton);
            waitReloaded(h, old);
            assertEquals("Custom (45m)", interval(h).getSelectedItem());
            assertEquals(45, barSpacingMinutes(h));
            // The request carries the custom minutes as a bare number after the duration code.
            assertEquals("&duration=5d&interval=45", h.chartView.buildRequestParams());
        } finally {
            b.close();
        }
    }

    @Test
    public void customIntervalOutOfRangeIsRefusedAndTheOldIntervalKept() throws Exception {
        Browser b = ChartHarness.openIntraday("tr21e");
        try {
            ChartStyleHandler h = handlerOnceLoaded(b, "IBM");
            choosePeriod(h, "5 day");
            PriceSeries first = h.chartModel.currentQuote;
            // A list interval is chosen first, so that the refused custom value has a known
            // interval to fall back to.
            choose(interval(h), "30m"); // the interval picked from the list is the one kept
            waitReloaded(h, first);
            PriceSeries old = h.chartModel.currentQuote;
            choose(interval(h), "Custom...");
            ValueDialog d = (ValueDialog) showingDialog("Custom Interval");
            EventQueue.invokeAndWait(() -> d.textField.setText("500"));
            postPress(d.okButton);
            // 500 minutes is refused with a message dialog, and no reload starts.
            OkCancelDialog m = (OkCancelDialog) showingDialog("Invalid Interval");
            postPress(m.okButton);
            ChartHarness.waitFor(() -> !m.isShowing(), 5000);
            // An empty task is queued and waited for, so that every event posted before it has
            // been handled before the assertions.
            EventQueue.invokeAndWait(() -> {});
            assertEquals("30m", interval(h).getSelectedItem());
            // The same series object proves that nothing was reloaded.
            assertSame(old, h.chartModel.currentQuote);
            // No quote request is left waiting after the refusal.
            assertFalse(h.quoteSource.pending);
            // Close also keeps the old interval
            choose(interval(h), "Custom...");
            ValueDialog d2 = (ValueDialog) showingDialog("Custom Interval");
            postPress(d2.cancelButton);
            ChartHarness.waitFor(() -> !d2.isShowing(), 5000);
            EventQueue.invokeAndWait(() -> {});
            assertEquals("30m", interval(h).getSelectedItem());
            assertSame(old, h.chartModel.currentQuote);
        } finally {
            b.close();
        }
    }

    // ---- custom date range ----

    /** Posts a click on the cell of that day once the grid shows its month; false, so a wait goes on until the click is seen. */
    static boolean clickDay(CalendarPanel c, Date day) throws Exception {
        // Every click is posted at point (3,3) with one click and button 1. The result is always
        // false, so the caller's waitFor keeps posting clicks until its other condition sees the
        // date taken.
        for (Component cell : c.dayGrid.getComponents())
            if (cell instanceof DayLabel && DayLabel.getDate((DayLabel) cell).equals(day))
                post(new MouseEvent(cell, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 3, 3, 1, false, MouseEvent.BUTTON1));
        return false;
    }

    /**
     * In Date's constructor the year counts from 1900 and the month from 0, so (125, 2, 3) is 3
     * March 2025.
     */
    @Test
    public void customDateRangeChartsTheChosenDays() throws Exception {
        Browser b = ChartHarness.open("USERNAME=tr22", "symbol=IBM");
        try {
            ChartStyleHandler h = handlerOnceLoaded(b, "IBM");
            choose(period(h), "Custom...");
            OkCancelDialog d = (OkCancelDialog) showingDialog("Custom Duration");
            DateRangePicker p = (DateRangePicker) field(h, "customDurationModel");
            choose(p.startField.yearChoice, "2025");
            choose(p.startField.monthChoice, "March");
            // The month change reaches the calendar asynchronously, so the test waits for it
            // before it clicks a day.
            ChartHarness.waitFor(() -> p.startField.selectedDate.getYear() == 125 && p.startField.selectedDate.getMonth() == 2, 5000);
            // the day grid follows the month asynchronously: click until day 3 is taken
            ChartHarness.waitFor(() -> p.startField.selectedDate.equals(new Date(125, 2, 3)) || clickDay(p.startField, new Date(125, 2, 3)), 5000);
            PriceSeries old = h.chartModel.currentQuote;
            postPress(d.okButton);
            waitReloaded(h, old);
            // A custom range reports the duration code custom and keeps Custom... selected.
            assertEquals("custom", b.call("getDuration", List.of()));
            assertEquals("Custom...", period(h).getSelectedItem());
            PriceSeries q = h.chartModel.currentQuote;
            Date first = new Date(q.dates[q.getFirstIndex()]);
            assertEquals(new Date(125, 2, 3), first);
            // The range ends at the last bar available, 16 December 2026, because only the start
            // was changed.
            assertEquals(new Date(126, 11, 16), new Date(q.dates[q.getLastIndex()]));
        } finally {
            b.close();
        }
    }

    /**
     * Clicking 5 June 2025 in the end calendar falls before the start, so the wait below checks
     * the start calendar until it has been pulled back to that day.
     */
    @Test
    public void endDateBeforeTheStartPullsTheStartBackToIt() throws Exception {
        Browser b = ChartHarness.open("USERNAME=tr22e", "symbol=IBM");
        try {
            ChartStyleHandler h = handlerOnceLoaded(b, "IBM");
            choose(period(h), "Custom...");
            OkCancelDialog d = (OkCancelDialog) showingDialog("Custom Duration");
            DateRangePicker p = (DateRangePicker) field(h, "customDurationModel");
            choose(p.endField.yearChoice, "2025");
            choose(p.endField.monthChoice, "June");
            ChartHarness.waitFor(() -> p.endField.selectedDate.getYear() == 125 && p.endField.selectedDate.getMonth() == 5, 5000);
            ChartHarness.waitFor(() -> p.startField.selectedDate.equals(new Date(125, 5, 5)) || clickDay(p.endField, new Date(125, 5, 5)), 5000);
            PriceSeries old = h.chartModel.currentQuote;
            postPress(d.okButton);
            waitReloaded(h, old);
            PriceSeries q = h.chartModel.currentQuote;
            // With the start equal to the end, exactly one daily bar is charted.
            assertEquals(1, q.getCount());
            assertEquals(new Date(125, 5, 5), new Date(q.dates[q.getFirstIndex()]));
        } finally {
            b.close();
        }
    }

    // ---- error paths of durations and intervals ----

    @Test
    public void workingDaysAcrossFullYearsSubtractOnlyTheHolidaysInside() {
        // 1 Jan 2011 is a Saturday: its holiday falls on 31 Dec 2010, inside the range and counted once
        assertEquals(561, DateUtils.countWorkingDays(new Date(110, 4, 17), new Date(112, 7, 6)));
    }

    /**
     * Opening the custom dialog with no dates chosen yet puts the list back on the period charted
     * before, here 2 Yr.
     */
    @Test
    public void customDurationWithoutDatesRestoresThePeriodOfAnUnpaidUser() throws Exception {
        Browser b = ChartHarness.open("USERNAME=tr22c", "symbol=IBM");
        try {
            ChartStyleHandler h = handlerOnceLoaded(b, "IBM");
            choosePeriod(h, "2 Yr");
            choose(period(h), "Custom...");
            showingDialog("Custom Duration");
            // no dates chosen yet: the list goes back to the period charted
            ChartHarness.waitFor(() -> "2 Yr".equals(period(h).getSelectedItem()), 5000);
        } finally {
            b.close();
        }
    }

    /**
     * The interval is set first and then a quarterly frequency that the intraday list lacks; the
     * 15-minute interval must survive it.
     */
    @Test
    public void frequencyCodeMissingFromTheIntradayListIsIgnored() throws Exception {
        Browser b = ChartHarness.openIntraday("tr20q");
        try {
            ChartStyleHandler h = handlerOnceLoaded(b, "IBM");
            b.call("setDuration", List.of("2d"));
            b.call("setInterval", List.of("15"));
            b.call("setFrequency", List.of("q"));
            assertEquals("15m", interval(h).getSelectedItem());
            b.call("loadSymbol", List.of("MSFT"));
            waitLoaded(h, "MSFT");
            // The next load uses 15-minute bars, confirming that the ignored frequency changed
            // nothing.
            assertEquals(15, barSpacingMinutes(h));
        } finally {
            b.close();
        }
    }

    /**
     * Moving the start year past the end year drags the end along, to 2026.
     */
    @Test
    public void startMovedPastTheEndLeavesTheEndItsOwnCalendar() throws Exception {
        Browser b = ChartHarness.open("USERNAME=tr22s", "symbol=IBM");
        try {
            ChartStyleHandler h = handlerOnceLoaded(b, "IBM");
            choose(period(h), "Custom...");
            showingDialog("Custom Duration");
            DateRangePicker p = (DateRangePicker) field(h, "customDurationModel");
            choose(p.endField.yearChoice, "2025");
            ChartHarness.waitFor(() -> p.endField.selectedDate.getYear() == 125, 5000);
            choose(p.startField.yearChoice, "2026"); // past the end: the end follows
            ChartHarness.waitFor(() -> p.endField.selectedDate.getYear() == 126, 5000);
            // Moving the start back to 2024 leaves the end at 2026.
            choose(p.startField.yearChoice, "2024");
            ChartHarness.waitFor(() -> p.startField.selectedDate.getYear() == 124, 5000);
            choose(p.endField.monthChoice, "June");
            ChartHarness.waitFor(() -> p.endField.selectedDate.getMonth() == 5, 5000);
            // Changing only the end month keeps its year, so the end calendar holds its own state
            // apart from the start.
            assertEquals(126, p.endField.selectedDate.getYear());
        } finally {
            b.close();
        }
    }
}
