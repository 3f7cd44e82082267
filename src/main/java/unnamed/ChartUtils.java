/*
 * Static helpers for the chart's AWT interface: cached image loading, Java and OS queries, loading
 * text lines, opening pages, reading lines from a byte stream, and coloring and styling
 * components. getImage loads a classpath resource through loadImage when JavaChart.isApplication()
 * is true, and otherwise uses the applet's getImage relative to the code base. Both paths put each
 * non-null image into imageCache, and waitForImages waits on every cached image.
 */
package unnamed;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.TextField;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import prophet.chart.JavaChart;

public class ChartUtils {

  /**
   * Maps an image path string to its Image. getImage and loadImage add entries and nothing removes
   * them, so a path already cached is not fetched again.
   */
  private static final Hashtable imageCache = new Hashtable();

  /**
   * In-place bubble sort by String.compareTo. Pass i carries the largest remaining string to index
   * i, and a pass with no swap returns early. Example ["c","a","b"]: pass i=2 gives a,c,b then
   * a,b,c; pass i=1 swaps nothing and returns. Elements must be non-null Strings.
   */
  public static final void sortStrings(Vector strings) {
    for (int i = strings.size() - 1; i >= 0; i--) {
      boolean isSorted = true;
      for (int j = 0; j < i; j++) {
        String a = (String) strings.elementAt(j);
        String b = (String) strings.elementAt(j + 1);
        if (a.compareTo(b) > 0) {
          strings.setElementAt(b, j);
          strings.setElementAt(a, j + 1);
          isSorted = false;
        }
      }
      if (isSorted) {
        return;
      }
    }
  }

  public static final Image getImage(String prophetImageUrl) {
    Image result;
    if (JavaChart.isApplication()) {
      result = loadImage(prophetImageUrl);
    } else {
      if (prophetImageUrl == null) {
        return null;
      }
      result = (Image) imageCache.get(prophetImageUrl);
      if (result == null) {
        try {
          GlobalContext context = GlobalContext.getInstance();
          result = context.applet.getImage(context.codeBase, prophetImageUrl);
          if (result != null) {
            imageCache.put(prophetImageUrl, result);
          }
        } catch (java.lang.NullPointerException e) {
          Logger.debugPrint("U.01A: " + prophetImageUrl + " " + e);
        } catch (Exception e) {
          Logger.debugPrint("U.01: " + prophetImageUrl);
        }
      }
    }
    if (result == null) {
      Logger.debugPrint("unable to load image: " + prophetImageUrl);
    }
    return result;
  }

  public static final Image loadImage(String prophetImageUrl) {
    if (prophetImageUrl == null) {
      return null;
    }
    Image result = (Image) imageCache.get(prophetImageUrl);
    if (result == null) {
      try {
        // Resource names resolve against this class: a name without a leading '/' is looked up in
        // the unnamed package directory, and one with '/' from the classpath root.
        Class cl = new ChartUtils().getClass();
        if (Logger.echoToConsole) {
          Logger.debugPrint(prophetImageUrl + " " + cl.getName());
        }
        // A missing resource gives null here; the exception that follows is caught below, logged
        // as U.02, and null is returned.
        InputStream is = cl.getResourceAsStream(prophetImageUrl);
        try {
          if (Logger.echoToConsole) {
            Logger.debugPrint(prophetImageUrl + " " + is.available());
          }
          ByteArrayOutputStream bytes = new ByteArrayOutputStream();
          byte[] buf = new byte[4096];
          int n;
          while ((n = is.read(buf)) != -1) {
            bytes.write(buf, 0, n);
          }
          result = Toolkit.getDefaultToolkit().createImage(bytes.toByteArray());
        } finally {
          is.close();
        }
        if (result != null) {
          imageCache.put(prophetImageUrl, result);
        }
      } catch (Exception e) {
        Logger.debugPrint("U.02: " + prophetImageUrl);
      }
    }
    return result;
  }

  public static final String javaVersion() {
    try {
      String version = System.getProperty("java.version");
      if (version != null) {
        return version;
      }
    } catch (Throwable t) {
      // does nothing
    }
    return "Unknown Java";
  }

  public static final String osName() {
    try {
      String name = System.getProperty("os.name");
      if (name != null) {
        return name;
      }
    } catch (Throwable t) {
      // does nothing
    }
    return "Unknown OS";
  }

  public static final boolean isJava14() {
    final String version = javaVersion();
    // A plain prefix test; the "Unknown Java" fallback gives false.
    return version.startsWith("1.4");
  }

  public static final boolean isMacOs() {
    return osName().indexOf("Mac") >= 0;
  }

  public static final Frame findFrame(Component component) {
    Component parent = component;
    // Starts at the parent, so a Frame passed in is not itself returned; gives null when no
    // ancestor is a Frame.
    while ((parent = parent.getParent()) != null && !(parent instanceof Frame)) {
    }
    return (Frame) parent;
  }

  public static final String elapsedLabel(String message, long startTime) {
    long current = System.currentTimeMillis();
    // Example: 1500 ms elapsed passes 1.5 to formatDouble.
    return message + "=<" + DateUtils.formatDouble((double) (current - startTime) / 1000) + "> ";
  }

  /**
   * Reads lines from a path resolved against the code base and drops lines that are exactly "*".
   * On any failure the error is logged and the lines read so far are returned, so the result is
   * never null.
   */
  public static final Vector loadLines(String url) {
    Vector result = new Vector();
    try {
      GlobalContext context = GlobalContext.getInstance();
      URL fullURL = new URL(context.codeBase, url);
      if (Logger.echoToConsole) {
        Logger.debugPrint("Load data from " + fullURL.toString());
      }
      URLConnection connection = fullURL.openConnection();
      DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
      try {
        String inputLine = null;
        while ((inputLine = in.readLine()) != null) {
          if (!inputLine.equals("*")) {
            result.addElement(inputLine);
          }
        }
      } finally {
        in.close();
      }
    } catch (Exception e) {
      Logger.reportException("U.06: ", e);
    }
    return result;
  }

  public static final boolean showDocument(GlobalContext context, String urlString) {
    try {
      if (context.applet.getAppletContext() != null) {
        URL url = new URL(urlString);
        // Opens the page in a new window. Returns true only when an applet context exists and the
        // URL parses; a bad URL is logged and gives false.
        context.applet.getAppletContext().showDocument(url, "_blank");
        return true;
      }
    } catch (Exception e) {
      Logger.reportException("U.07: ", e);
    }
    return false;
  }

  /**
   * Reads bytes up to a line feed, skips carriage returns and casts each byte to a char, so only
   * single-byte text comes through intact. Example, bytes "ab\r\ncd" then end of stream: the calls
   * return "ab", then "cd", then null. An empty line returns "", not null.
   */
  public static final String readLineWithTimeout(InputStream stream, long timeoutMs) throws IOException {
    StringBuffer line = new StringBuffer(120);
    int c;
    while ((c = stream.read()) != -1) {
      if (c == 13) {
        continue;
      }
      if (c == 10) {
        return line.toString();
      }
      line.append((char) c);
    }
    if (line.length() == 0) {
      return null;
    }
    return line.toString();
  }

  public static final void applyBackground(Container container, Color color) {
    container.setBackground(color);
    for (int i = 0; i < container.getComponents().length; i++) {
      container.getComponents()[i].setBackground(color);
      container.getComponents()[i].repaint();
      if (container.getComponents()[i] instanceof Container) {
        applyBackground((Container) container.getComponents()[i], color);
      }
    }
  }

  public static final void styleComponent(Component component) {
    try {
      if (component instanceof Choice) {
        component.setBackground(Colors.choiceBackground);
        component.setForeground(Colors.choiceForeground);
      } else if (component instanceof Checkbox) {
        component.setBackground(Colors.checkboxBackground);
        component.setForeground(Colors.checkboxForeground);
      } else if (component instanceof LabeledImageButton
              || component instanceof Button) {
        component.setBackground(Colors.buttonBackground);
        component.setForeground(Colors.buttonForeground);
      } else if (component instanceof TextField) {
        component.setBackground(Colors.textFieldBackground);
        component.setForeground(Colors.textFieldForeground);
      }
      component.setFont(UiConstants.labelFont);
    } catch (Exception e) {
      Logger.reportException("U.05: " + component, e);
    }
  }

  public static final void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (Exception e) {
      // does nothing
    }
  }

  // Waits until all cached images are loaded.
  public static final void waitForImages(Component component) {
    try {
      MediaTracker tracker = new MediaTracker(component);
      Enumeration en = imageCache.keys();
      // Ids run from 0, so each image gets its own id. waitForAll returns once each image is
      // complete or has failed, and failures are not checked.
      int imageId = 0;
      while (en.hasMoreElements()) {
        tracker.addImage((Image) imageCache.get(en.nextElement()), imageId++);
      }
      tracker.waitForAll();
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }
}
