package unnamed;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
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

    /** What the data server stand-in keeps for its users (its per-user store, a private field). */
    public static Properties store() throws Exception {
        return (Properties) field(server(), "store");
    }

    /** Opens the chart in the browser stand-in with the page's name=value parameters. */
    public static Browser open(String... params) throws Exception {
        server();
        Browser b = new Browser(params);
        b.open();
        waitFor(() -> "true".equals(b.call("isReady", java.util.List.of())), 20000);
        return b;
    }

    /** Opens the chart of IBM for the user, with further name=value parameters. */
    public static Browser openAs(String user, String... more) throws Exception {
        String[] params = new String[more.length + 2];
        params[0] = "USERNAME=" + user;
        params[1] = "symbol=IBM";
        System.arraycopy(more, 0, params, 2, more.length);
        return open(params);
    }

    /** Opens the chart of IBM for the user, granted intraday charts with 60 days of intraday data. */
    public static Browser openIntraday(String user) throws Exception {
        server().grant(user, "javacharts.intradayCharts", "true");
        server().grant(user, "quote.intradayDuration", "60");
        return open("USERNAME=" + user, "symbol=IBM");
    }

    /**
     * Starts the chart as an application (JavaChart.main) on the data server at localhost, with
     * these name=value parameters, and returns it once its frame shows it ready.
     */
    public static JavaChart startApplication(String... params) throws Exception {
        server();
        String[] args = new String[params.length + 1];
        args[0] = "localhost";
        System.arraycopy(params, 0, args, 1, params.length);
        JavaChart.main(args);
        JavaChart[] chart = new JavaChart[1];
        waitFor(() -> {
            for (Frame f : Frame.getFrames())
                if (f.getTitle().equals("JavaChart") && f.getComponentCount() > 0) chart[0] = (JavaChart) f.getComponent(0);
            return chart[0] != null && "true".equals(chart[0].isReady());
        }, 20000);
        return chart[0];
    }

    public static JavaChart chart(Browser b) throws Exception {
        return (JavaChart) b.getApplets().nextElement();
    }

    /** The engine behind the applet (the applet's only field of its type). */
    public static ChartController engine(Browser b) throws Exception {
        return engine(chart(b));
    }

    public static ChartController engine(JavaChart chart) throws Exception {
        java.lang.reflect.Field f = JavaChart.class.getDeclaredField("engine");
        f.setAccessible(true);
        return (ChartController) f.get(chart);
    }

    /** The chart's handler (the engine's only field of its type), which holds canvas, toolbar and context. */
    public static ChartStyleHandler handler(Browser b) throws Exception {
        return handler(chart(b));
    }

    public static ChartStyleHandler handler(JavaChart chart) throws Exception {
        java.lang.reflect.Field f = ChartController.class.getDeclaredField("chartHolder");
        f.setAccessible(true);
        return (ChartStyleHandler) f.get(engine(chart));
    }

    /** The handler of the page's chart, once the chart shows its first series. */
    public static ChartStyleHandler loadedHandler(Browser b) throws Exception {
        ChartStyleHandler h = handler(b);
        waitForChart(h);
        return h;
    }

    /** Waits until the chart shows a series of more than 200 bars. */
    public static void waitForChart(ChartStyleHandler h) throws Exception {
        waitFor(() -> h.chartModel.currentQuote != null && h.chartModel.currentQuote.getCount() > 200, 20000);
    }

    /** Waits until the chart has replaced the series `old` and no load is pending. */
    public static void waitReloaded(ChartStyleHandler h, PriceSeries old) throws Exception {
        waitFor(() -> h.chartModel.currentQuote != old && !h.quoteSource.pending, 20000);
    }

    /** Calls a script method of the page's chart with these words (each as String.valueOf). */
    public static Object callScript(Browser b, String method, Object... args) throws Exception {
        List<String> words = new ArrayList<>();
        for (Object a : args) words.add(String.valueOf(a));
        return b.call(method, words);
    }

    /** The symbol the page's chart has loaded, as the script reads it. */
    public static String loadedSymbol(Browser b) throws Exception {
        return (String) b.call("getLoadedSymbol", List.of());
    }

    /** The value of a (private) field, declared by the object's class or one of its superclasses. */
    public static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) { }
        throw new NoSuchFieldException(name);
    }

    /** Puts an event on the AWT event queue, as the system does with the user's input. */
    public static void post(AWTEvent e) {
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
    }

    /** Posts a mouse click on a component (as on a painted button): enter, press, release. */
    public static void postClick(Component c) {
        long t = System.currentTimeMillis();
        post(new MouseEvent(c, MouseEvent.MOUSE_ENTERED, t, 0, 2, 2, 0, false));
        post(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, 2, 2, 1, false, MouseEvent.BUTTON1));
        post(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
    }

    /** Posts the action event of a pressed button (its label as the command). */
    public static void postPress(Button button) {
        post(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
    }

    /** Waits up to 10 s for a showing dialog with exactly this title, and returns it. */
    public static Dialog showingDialog(String title) throws Exception {
        return showingDialog(Dialog.class, title);
    }

    /** Waits up to 10 s for a showing dialog of this type with exactly this title, and returns it. */
    public static <T extends Dialog> T showingDialog(Class<T> type, String title) throws Exception {
        List<T> found = new ArrayList<>();
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing() && title.equals(((Dialog) w).getTitle())) { found.add(type.cast(w)); return true; }
            return false;
        }, 10000);
        return found.get(0);
    }

    /** The components of this type in the container, depth first. */
    public static <T extends Component> List<T> components(Container c, Class<T> type) {
        List<T> all = new ArrayList<>();
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) all.add(type.cast(k));
            if (k instanceof Container) all.addAll(components((Container) k, type));
        }
        return all;
    }

    public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(50);
        }
    }
}
