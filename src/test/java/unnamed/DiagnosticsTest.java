/*
 * Checks two diagnostic paths against a live chart. A reported error makes the client mail a dump
 * through the data server, while a warning sends nothing. With streaming started and debug on, the
 * monitor logs its start in the event log and then a sample line within about a minute.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

import browser.Browser;

/** Jobs N 122 and 124: a recorded error's dump mailed to help, the stream's statistics each minute. */
public class DiagnosticsTest {
    @Test
    public void recordedErrorMailsItsFullDumpToHelpAndAWarningMailsNothing() throws Exception {
        Browser b = ChartHarness.open("USERNAME=diag1", "symbol=IBM");
        try {
            ChartHarness.waitForChart(ChartHarness.handler(b));
            // The data server is shared across tests, so the count before the error lets the new
            // message be picked by its index.
            int before = ChartHarness.server().mailSent().size();
            Logger.warn("DG.02 a warning");
            Logger.reportError("DG.01 an error");
            ChartHarness.waitFor(() -> ChartHarness.server().mailSent().size() > before, 10000);
            String mail = ChartHarness.server().mailSent().get(before);
            assertTrue(mail, mail.contains("from=diag1@vendor.example, to=help@vendor.example, subject=1.9.9.4308 DG.01 an error,"));
            // the body is the dump: the error, the counts, the recorded errors, the context and the event log
            assertTrue(mail, mail.contains("DG.01 an error\r\n Errors=") && mail.contains("user=diag1") && mail.contains("Event."));
            // A further second of quiet must bring no second mail, which shows the warning sent
            // nothing.
            Thread.sleep(1000);
            assertEquals(before + 1, ChartHarness.server().mailSent().size());
        } finally {
            b.close();
        }
    }

    @Test
    public void polledStreamSamplesAreLoggedOnceAMinute() throws Exception {
        Browser b = StreamingTest.openStreaming("diag2", "streamingPorts=1", "debug=true");
        try {
            b.call("startStreaming", List.of());
            ChartHarness.waitFor(() -> logged("MonitorService started"), 15000);
            // Up to 75 seconds allows for a full minute between samples plus start-up time.
            ChartHarness.waitFor(() -> logged("MonitorService: "), 75000);
        } finally {
            b.close();
        }
    }

    /**
     * Walks the whole log on each call; the wait loops above call it every 50 ms until some line
     * contains the text.
     */
    static boolean logged(String text) {
        for (Object line : Logger.eventLog.toArray()) if (line.toString().contains(text)) return true;
        return false;
    }
}
