/*
 * Drives the chart through the browser harness to check sign-in privileges, a style saved on
 * close, the stop and start cycle, a frame's close event, the page's info getters, load and error
 * counters, server error text and the OK/Cancel dialog's keys. Each test opens a page for a user
 * name and symbol with ChartHarness.open, then either reaches into the live handler or calls page
 * functions with callScript. Each test closes its browser in a finally block, so a failed
 * assertion does not leave a window open. Privileges are granted on the shared test server before
 * the page that needs them is opened.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.ChartHarness.callScript;

import java.awt.Event;

import org.junit.Test;

import browser.Browser;

/** Start-up, privileges, profile, life cycle, page events, info getters and diagnostics. */
public class LifecycleTest {

    @Test
    public void signInAppliesOnlyTheGrantedPrivileges() throws Exception {
        // Only the intraday privilege is granted to this user, so the style and streaming flags
        // checked below must stay false while the intraday flag is true.
        ChartHarness.server().grant("priv", "javacharts.intradayCharts", "true");
        Browser b = ChartHarness.open("USERNAME=priv", "symbol=IBM");
        try {
            GlobalContext app = ChartHarness.handler(b).app;
            assertNotNull(GlobalContext.authKey);
            assertEquals("priv", app.screenName);
            assertTrue(app.intradayEnabled);
            assertFalse(app.stylesEnabled);
            assertFalse(app.streamingEnabled);
        } finally {
            b.close();
        }
    }

    @Test
    public void defaultStyleSavedAtDestroyIsAppliedAtTheNextStart() throws Exception {
        ChartHarness.server().grant("styler", "javacharts.savedStyles", "true");
        Browser b = ChartHarness.open("USERNAME=styler", "symbol=IBM");
        // setDuration can take effect later than the call returns, so the test polls getDuration
        // for up to ten seconds before it closes the browser.
        callScript(b, "setDuration", "2y");
        ChartHarness.waitFor(() -> "2y".equals(callScript(b, "getDuration")), 10000);
        // Closing this browser is the destroy step the test name refers to; the next open for the
        // same user must read the saved two-year duration back.
        b.close();
        Browser again = ChartHarness.open("USERNAME=styler", "symbol=IBM");
        try {
            assertEquals("2y", callScript(again, "getDuration"));
        } finally {
            again.close();
        }
        // without the privilege nothing is saved, and the next start has the default duration
        Browser unpaid = ChartHarness.open("USERNAME=unpaid", "symbol=IBM");
        callScript(unpaid, "setDuration", "2y");
        ChartHarness.waitFor(() -> "2y".equals(callScript(unpaid, "getDuration")), 10000);
        unpaid.close();
        Browser next = ChartHarness.open("USERNAME=unpaid", "symbol=IBM");
        try {
            // This user has no saved-styles privilege, so nothing was saved and the duration is
            // back at 1y, the value the test takes as the default.
            assertEquals("1y", callScript(next, "getDuration"));
        } finally {
            next.close();
        }
    }

    @Test
    public void stopEndsReadinessAndStartRestoresIt() throws Exception {
        Browser b = ChartHarness.open("USERNAME=cycler", "symbol=MSFT");
        try {
            // isReady answers with the text "true" or "false", so both checks compare strings
            // rather than booleans.
            callScript(b, "stop");
            assertEquals("false", callScript(b, "isReady"));
            callScript(b, "start");
            assertEquals("true", callScript(b, "isReady"));
        } finally {
            b.close();
        }
    }

    @Test
    public void closeEventFromAFrameDocksTheDetachedChart() throws Exception {
        Browser b = ChartHarness.open("USERNAME=docker", "symbol=IBM");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            // detachChart runs on the AWT event thread through invokeAndWait, so the detach has
            // finished before isDetached is read.
            java.awt.EventQueue.invokeAndWait(() -> h.chartView.detachChart());
            assertTrue(h.chartView.isDetached());
            // A raw AWT 1.0 Event with id 9101 and no argument goes to the chart's handleEvent;
            // the call must report it as handled and dock the chart again.
            assertTrue(ChartHarness.chart(b).handleEvent(new Event(this, 9101, null)));
            assertFalse(h.chartView.isDetached());
        } finally {
            b.close();
        }
    }

    @Test
    public void infoGettersAnswerFromThePage() throws Exception {
        Browser b = ChartHarness.open("USERNAME=Reader", "symbol=IBM");
        try {
            assertEquals("localhost", callScript(b, "getHost"));
            assertEquals("Reader", callScript(b, "getParameter", "USERNAME"));
            // getParameter returns null for a name the page does not set, not an empty string.
            assertNull(callScript(b, "getParameter", "nothing"));
            assertEquals("true", callScript(b, "isClonable"));
            assertEquals("0", callScript(b, "getQuoteType"));
            // The symbol can still be loading, so it is polled for rather than asserted at once.
            ChartHarness.waitFor(() -> "IBM".equals(callScript(b, "getSymbol")), 10000);
        } finally {
            b.close();
        }
    }

    @Test
    public void eachLoadIsCountedAndAnErrorDumpNamesTheCounts() throws Exception {
        Browser b = ChartHarness.open("USERNAME=stats", "symbol=IBM");
        try {
            GlobalContext app = ChartHarness.handler(b).app;
            // The count is taken before the load, so the wait passes only after at least one more
            // load has been counted.
            int loads = app.loadCount;
            callScript(b, "loadSymbol", "MSFT");
            ChartHarness.waitFor(() -> app.loadCount > loads, 10000);
            // Logger's counter and log are static and shared by every test, so the check compares
            // with the value before the call rather than with a fixed number.
            int errors = Logger.errorCount;
            Logger.reportException("test failure", new IllegalStateException("boom"));
            assertEquals(errors + 1, Logger.errorCount);
            assertTrue(Logger.errorLog.lastElement().toString().contains("test failure"));
        } finally {
            b.close();
        }
    }

    @Test
    public void serverErrorTextIsKeptForTheErrorDialog() throws Exception {
        Browser b = ChartHarness.open("USERNAME=erring", "symbol=IBM");
        try {
            GlobalContext app = ChartHarness.handler(b).app;
            // 999 is a watch list id the test expects not to exist; the call returns false and the
            // server's error text is kept for getLastError.
            assertFalse(UserConfigRequests.updateWatchlistSymbols(app, 999, "IBM", true));
            assertEquals("Error: no such watch list", UserConfigRequests.getLastError());
            assertTrue(UserConfigRequests.saveSpreadFormula(app, "s1", "( 1 * ES ) -( 1 * GC )"));
            // A call that succeeds clears the stored error, so getLastError returns null again.
            assertNull(UserConfigRequests.getLastError());
        } finally {
            b.close();
        }
    }

    @Test
    public void okCancelDialogConfirmsOnlyOnEnterAndHidesOnEscape() throws Exception {
        // A throwaway Frame is the dialog's parent; both are disposed in finally.
        java.awt.Frame parent = new java.awt.Frame();
        OkCancelDialog d = new OkCancelDialog(parent, "Confirm", false);
        try {
            d.show();
            // The key argument of this event is 10, the key the test name calls Enter; it must set
            // confirmed and hide the dialog.
            d.handleEvent(new Event(d, 0, 402, 0, 0, 10, 0));
            assertTrue(d.confirmed);
            assertFalse(d.isVisible());
            // Showing the dialog again resets confirmed to false, so an earlier confirmation does
            // not carry over.
            d.show();
            assertFalse(d.confirmed);
            // Key 27, the Escape of the test name, hides the dialog and leaves confirmed false.
            d.handleEvent(new Event(d, 0, 402, 0, 0, 27, 0));
            assertFalse(d.confirmed);
            assertFalse(d.isVisible());
        } finally {
            d.dispose();
            parent.dispose();
        }
    }
}
