package unnamed;

import java.io.File;
import java.util.concurrent.Callable;

import browser.Browser;
import prophet.chart.JavaChart;
import server.DataServer;

/**
 * Test helper: one data server stand-in per test JVM (ports 80 and 1127, where the client sends),
 * and the chart opened through the browser stand-in, as a page would open it.
 */
public class ChartHarness {
    public static DataServer server;

    public static synchronized DataServer server() throws Exception {
        if (server == null) {
            File store = File.createTempFile("store", ".properties");
            store.delete();
            server = new DataServer(new File("stubs/data"), store);
            server.start(80, 1127);
        }
        return server;
    }

    /** Opens the chart in the browser stand-in with the page's name=value parameters. */
    public static Browser open(String... params) throws Exception {
        server();
        Browser b = new Browser(params);
        b.open();
        waitFor(() -> "true".equals(b.call("isReady", java.util.List.of())), 20000);
        return b;
    }

    public static JavaChart chart(Browser b) throws Exception {
        return (JavaChart) b.getApplets().nextElement();
    }

    /** The engine behind the applet (the applet's only field of its type). */
    public static ChartController engine(Browser b) throws Exception {
        java.lang.reflect.Field f = JavaChart.class.getDeclaredField("engine");
        f.setAccessible(true);
        return (ChartController) f.get(chart(b));
    }

    /** The chart's handler (the engine's only field of its type), which holds canvas, toolbar and context. */
    public static ChartStyleHandler handler(Browser b) throws Exception {
        java.lang.reflect.Field f = ChartController.class.getDeclaredField("chartHolder");
        f.setAccessible(true);
        return (ChartStyleHandler) f.get(engine(b));
    }

    public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(50);
        }
    }
}
