package unnamed;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

import browser.Browser;

/**
 * Its own JVM: a failed first socket connection turns socket streaming off for the JVM's lifetime.
 */
public class StreamingFallbackTest {
    @Test
    public void anUnreachableStreamingPortFallsBackToPolling() throws Exception {
        Browser b = StreamingTest.openStreaming("fall1", "streamingPorts=1");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            b.call("startStreaming", List.of());
            // the polled quote reaches the quote box
            ChartHarness.waitFor(() -> !StreamingTest.quoteTime(h).isEmpty(), 15000);
            assertEquals("1", b.call("isStreaming", List.of()));
            assertNull(ChartHarness.field(h, "barStreamer"));
        } finally {
            b.close();
        }
    }
}
