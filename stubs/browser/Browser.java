/*
 * STAND-IN for a web browser with a Java plug-in, which cannot be had: it does the browser's part
 * and the page's part, no more. The browser's part: an AppletStub with the page's parameters
 * (name=value arguments) and code and document base http://localhost/, an AppletContext whose
 * showDocument prints (and lists in shown) the URL and target it was asked to show, the Frame, and the applet's life
 * cycle (init, start; stop, destroy when the window closes or input ends). The page's script: each
 * line of standard input names a public method of JavaChart with its arguments, e.g.
 *   loadSymbol MSFT
 *   setDuration "1y"
 *   setSize 640 480
 *   showDetachlet true
 * A bare number is an int, bare true/false a boolean, anything else (or "quoted") a String; the
 * call is made and what it returns is printed as "=> value".
 * Run: java -Djdk.net.hosts.file=stubs/hosts -cp target/classes:target/test-classes browser.Browser [name=value ...]
 */
package browser;

import java.applet.*;
import java.awt.*;
import java.awt.event.*;
import java.io.*;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.*;
import java.util.List;

import prophet.chart.JavaChart;

public class Browser implements AppletStub, AppletContext {
    final Map<String, String> params = new HashMap<>();
    final URL base;
    final JavaChart chart = new JavaChart();
    final Frame frame = new Frame("JavaChart - page");
    boolean closed;

    public Browser(String[] args) throws IOException {
        for (String a : args) {
            int eq = a.indexOf('=');
            if (eq > 0) params.put(a.substring(0, eq), a.substring(eq + 1));
        }
        base = new URL("http://localhost/");
    }

    public static void main(String[] args) throws Exception {
        Browser b = new Browser(args);
        b.open();
        b.script(new BufferedReader(new InputStreamReader(System.in)), System.out);
        b.close();
        System.exit(0);
    }

    public void open() {
        chart.setStub(this);
        frame.add(chart);
        frame.setSize(800, 600);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { close(); System.exit(0); }
        });
        chart.init();
        frame.setVisible(true);
        chart.start();
    }

    /** Stops and destroys the applet on the event thread, as the window's close box does. */
    public synchronized void close() {
        if (closed) return;
        closed = true;
        Runnable end = () -> { chart.stop(); chart.destroy(); frame.dispose(); };
        if (EventQueue.isDispatchThread()) end.run();
        else try { EventQueue.invokeAndWait(end); } catch (Exception e) { throw new RuntimeException(e); }
    }

    /** Runs each line as a call on the applet, as a page's script would, and prints the result. */
    public void script(BufferedReader in, PrintStream out) throws IOException {
        String line;
        while ((line = in.readLine()) != null) {
            List<String> words = words(line);
            if (words.isEmpty()) continue;
            try {
                out.println("=> " + call(words.get(0), words.subList(1, words.size())));
            } catch (Exception e) {
                out.println("error: " + (e.getCause() != null ? e.getCause() : e));
            }
        }
    }

    static List<String> words(String line) {
        List<String> words = new ArrayList<>();
        StreamTokenizer t = new StreamTokenizer(new StringReader(line));
        t.resetSyntax();
        t.wordChars(33, 255);
        t.whitespaceChars(0, ' ');
        t.quoteChar('"');
        try {
            while (t.nextToken() != StreamTokenizer.TT_EOF) words.add(t.ttype == '"' ? "\"" + t.sval : t.sval);
        } catch (IOException e) { }
        return words;
    }

    public Object call(String name, List<String> words) throws Exception {
        for (int pass = 0; pass < 2; pass++)
            for (Method m : JavaChart.class.getMethods()) {
                if (!m.getName().equals(name) || m.getParameterCount() != words.size()) continue;
                Object[] args = new Object[words.size()];
                boolean fits = true;
                for (int i = 0; i < args.length && fits; i++) {
                    String w = words.get(i);
                    Class<?> type = m.getParameterTypes()[i];
                    boolean quoted = w.startsWith("\"");
                    if (type == String.class && (quoted || pass == 1)) args[i] = quoted ? w.substring(1) : w;
                    else if (type == int.class && !quoted && w.matches("-?\\d+")) args[i] = Integer.parseInt(w);
                    else if ((type == boolean.class || type == Boolean.class) && !quoted && w.matches("true|false")) args[i] = Boolean.valueOf(w);
                    else fits = false;
                }
                if (fits) return m.invoke(chart, args);
            }
        throw new NoSuchMethodException(name + " with " + words.size() + " arguments");
    }

    // AppletStub
    public boolean isActive() { return !closed; }
    public URL getDocumentBase() { return base; }
    public URL getCodeBase() { return base; }
    public String getParameter(String name) { return params.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { frame.setSize(width, height); }

    // AppletContext
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().createImage(url); }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.enumeration(List.of(chart)); }
    public void showDocument(URL url) { showDocument(url, "_self"); }
    public final List<String> shown = new ArrayList<>();
    public void showDocument(URL url, String target) { shown.add(url + " " + target); System.out.println("showDocument " + url + " " + target); }
    public void showStatus(String status) { System.out.println("status " + status); }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
