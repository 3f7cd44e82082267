/*
 * Exposes a charting component as an applet whose public string getters, setters and lifecycle
 * methods each forward to the one ChartController held in engine. Page script or a host program
 * sees a flat, string-valued interface, while the controller does the work. Most forwarding
 * methods are wrapped in Enter/Leave trace lines that print only when debugEnabled is set. main
 * runs the same class as a desktop program. It fills the static applicationMode, hostOverride and
 * authKey, gives the applet a stub that answers parameters from the command line, and drives init,
 * start, stop and destroy in browser order from a Frame.
 */
package prophet.chart;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Event;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Hashtable;

import unnamed.ChartController;
import unnamed.DateUtils;
import unnamed.Logger;

public class JavaChart extends Applet {
   // Enables the Enter/Leave trace lines of this class.
   private static boolean debugEnabled = false;

   /**
    * Created in the constructor and never reassigned, so every method below can call it without a
    * null check; init hands it this applet.
    */
   private ChartController engine;

   // True when running outside a browser; getHost() then returns hostOverride.
   private static boolean applicationMode = false;

   /**
    * Set only by main, from its first argument; because it is static, it applies to every instance
    * in the JVM.
    */
   private static String hostOverride;

   /**
    * Set by main from any argument with no '=' after its first character; if several such
    * arguments appear, the last one wins, and in a browser it stays null.
    */
   private static String authKey = null;

   private boolean initialized = false;

   public JavaChart() {
		engine = new ChartController();
   }

   public final void closeAllClones() {
      // Trace lines like this one cost only a static boolean test while debugEnabled is false.
      if (debugEnabled) Logger.printStatus("JavaChart.closeAllClones() Enter");
      engine.refreshAll();
      if (debugEnabled) Logger.printStatus("JavaChart.closeAllClones() Leave");
   }

   /**
    * Called by the applet host on unload, and by main's window-closing handler right after stop.
    */
   public final void destroy() {
      if (debugEnabled) Logger.printStatus("JavaChart.destroy() Enter");
      engine.destroy();      
      if (debugEnabled) Logger.printStatus("JavaChart.destroy() Leave");
	}

   /**
    * Static, so code can read the key without a reference to the applet.
    */
   public static final String getAuthKey() {
      return authKey;
   }

   /**
    * getChartStyle and getChartType return the same controller value, getChartCount(), and their
    * setters below both call changeChartIndex, so the two names read and write one setting.
    */
   public final String getChartStyle() {
		return engine.getChartCount();
   }

   public final String getChartType() {
		return engine.getChartCount();
   }

   public final String getCloneCount() {
      if (debugEnabled) Logger.printStatus("JavaChart.getCloneCount() Enter");
		// The value comes from the controller's getVisibleChartCount(), already as a string.
		String val = engine.getVisibleChartCount();
      if (debugEnabled) Logger.printStatus("JavaChart.getCloneCount()=" + val + " Leave");
		return val;
   }

   public final String getColorType() {
		return engine.getColorBars();
   }

   public final String getCursorType() {
		return engine.getCursorType();
   }

   public final String getDuration() {
		// The Duration property is read from the controller's getChartState(); setDuration below
		// writes it through setSymbol().
		return engine.getChartState();
   }

   public final String getDurationList() {
		return engine.getChartData();
   }

   public final String getExpandedMode() {
      return engine.getExpandChart();
   }

   public final String getExternalStudySetList() {
		return engine.getStudySetNames();
   }

   public final String getFrequency() {
		return engine.getSymbol();
   }

   public final String getFrequencyList() {
		return engine.getChartTitle();
   }

   /**
    * In application mode this returns hostOverride exactly as typed, without lowercasing;
    * otherwise it returns the host part of the code base in lowercase, so a code base on host
    * Chart.Host gives "chart.host".
    */
   public final String getHost() {
      if(applicationMode){
         return hostOverride;
      }
		return getCodeBase().getHost().toLowerCase();
   }

   public final String getInterval() {
		return engine.getTicker();
   }

   public final String getLoadedSymbol() {
		return engine.getSpreadFormulas();
   }

   public final String getLocationSize() {
      if (debugEnabled) Logger.printStatus("JavaChart.getLocationSize() Enter");
		String val = engine.getChartConfigs();
      if (debugEnabled) Logger.printStatus("JavaChart.getLocationSize()=" + val + " Leave");
		return val;
   }

   /**
    * Applet.getParameter reads through the stub; under main that stub returns the value of a
    * matching name=value argument, or null when none was given.
    */
   public final String getParameter(String name) {
		return super.getParameter(name);
   }

   /**
    * Constant "0"; setQuoteType below stores nothing, so this value never changes.
    */
   public final String getQuoteType() {
		return "0";
   }

   public final String getScaleType() {
		return engine.getLogScale();
   }

   public final String getShowControls() {
		return engine.getAutoScale();
   }

   public final String getShowDrawings() {
		return engine.getTrendlinesFlag();
   }

   public final String getShowLeftPanel() {
		return engine.getStreamingFlag();
   }

   public final String getShowOptions() {
		return engine.isStudiesShown();
   }

   public final String getShowStudies() {
		return engine.getStudiesFlag();
   }

   public final String getShowVolume() {
      return engine.getVolumeFlag();
   }

   public final String getStyle() {
      return engine.getChartXml();
   }

   public final String getSymbol() {
		return engine.getSpreadFormulaText();
   }

   /**
    * Same effect as calling showDetachlet(true).
    */
   public final void go() {
      if (debugEnabled) Logger.printStatus("JavaChart.go() Enter");
      showDetachlet(true);      
      if (debugEnabled) Logger.printStatus("JavaChart.go() Leave");
   }

   /**
    * Every AWT 1.0-style event goes to the controller, and its boolean result is what AWT receives
    * as the handled flag.
    */
   public final boolean handleEvent(Event evt) {
		return engine.dispatchEvent(evt);
   }

   public final void init() {
      if (debugEnabled) Logger.printStatus("JavaChart.init() Enter");
      // The Logger settings are read before engine.init, so anything the controller logs while
      // initialising already follows them.
      Logger.echoToConsole = DateUtils.parseBoolean(getParameter("debug"), false);
      Logger.logLevel = DateUtils.parseInt(getParameter("debuglevel"), 0);
      // any non-zero debug level also turns on console output
      if (Logger.logLevel != 0){
         // For example, debug=false with debuglevel=2 still echoes to the console.
         Logger.echoToConsole = true;
      }

      engine.init(this);
      if (debugEnabled) Logger.printStatus("JavaChart.init() Leave");
   }

   public static final boolean isApplication() {
      // True only after main has run in this JVM.
      return applicationMode;
   }

   /**
    * Constant, so cloning is always reported as available.
    */
   public final String isClonable() {
		return "true";
   }

   public final String isReady() {
      if (debugEnabled) Logger.printStatus("JavaChart.isReady() Enter");
		String val = engine.isReady();
      if (debugEnabled) Logger.printStatus("JavaChart.isReady()=" + val + " Leave");
		return val;
   }

   public final String isStreaming() {
		// The Streaming property is backed by the controller's isDetached() value.
		return engine.isDetached();
   }

   public final void loadExternalStudySets(String studySets) {
		if (debugEnabled) Logger.printStatus("loadExternalStudySets:" + studySets);
		// The study-set list string is passed unchanged to the controller's loginAccount().
		engine.loginAccount(studySets);
   }

   public final void loadSymbol(String symbol) {
      if (debugEnabled) Logger.printStatus("JavaChart.loadSymbol(" + symbol + ") Enter");
      engine.loadSymbol(symbol);      
      if (debugEnabled) Logger.printStatus("JavaChart.loadSymbol(" + symbol + ") Leave");
   }

   public final void requestFocusAllClones() {
      if (debugEnabled) Logger.printStatus("JavaChart.requestFocusAllClones() Enter");
      engine.bringToFront();
      if (debugEnabled) Logger.printStatus("JavaChart.requestFocusAllClones() Leave");
   }

   public final void setChartStyle(String value) {
		engine.changeChartIndex(value);
   }

   public final void setChartType(String value) {
		engine.changeChartIndex(value);
   }

   public final void setColorType(String value) {
      engine.setColorBars(value);
   }

   public final void setCursorType(String value) {
		engine.setCursorType(value);
   }

   public final void setDuration(String value) {
      if (debugEnabled) Logger.printStatus("JavaChart.setDuration(" + value + ") Enter");
		// Writes the Duration property through the controller's setSymbol().
		engine.setSymbol(value);
      if (debugEnabled) Logger.printStatus("JavaChart.setDuration(" + value + ") Leave");
   }

   public final void setExpandedMode(String value) {
		engine.setExpandChart(value);
   }

   public final void setExternalStudySet(String value) {
		engine.setStudySet(value);
   }

   public final void setFrequency(String value) {
		engine.setChartName(value);
   }

   public final void setIndicator(String value) {
		engine.setChartData(value);
   }

   public final void setInterval(String value) {
		engine.setTitle(value);
   }

   /**
    * Overrides Component.setLocation without calling super, so the position is handed to the
    * controller instead of moving this component.
    */
   public final void setLocation(int x, int y) {
		engine.setLocation(x, y);
   }

   public final void setQuoteType(String value) {
   }

   public final void setScaleType(String value) {
		engine.setLogScale(value);
   }

   public final void setShowControls(String value) {
		engine.setAutoScale(value);
   }

   public final void setShowDrawings(String value) {
		engine.setTrendlinesHidden(value);
   }

   public final void setShowLeftPanel(String value) {
		engine.setExpanded(value);
   }

   public final void setShowOptions(String value) {
		engine.setStudiesShown(value);
   }

   public final void setShowStudies(String value) {
		engine.setStudiesHidden(value);
   }

   public final void setShowVolume(String value) {
		engine.setVolumeHidden(value);
   }
	
   /**
    * Like setLocation, this overrides Component.setSize without calling super; the size main sets
    * is on the Frame and does not pass through here.
    */
   public final void setSize(int width, int height) {
		engine.setSize(width, height);
   }

	public final void setStyle(String value) {
		engine.setChartFlag(value);
	}
   
   public final void setSymbolToAllClones(String symbol) {
      if (debugEnabled) Logger.printStatus("JavaChart.setSymbolToAllClones(" + symbol + ") Enter");
		engine.broadcastSymbol(symbol);
      if (debugEnabled) Logger.printStatus("JavaChart.setSymbolToAllClones() Leave");
   }

   /**
    * Unboxes the flag, so a null Boolean throws NullPointerException before the controller is
    * reached.
    */
   public final void showDetachlet(Boolean show) {
      if (debugEnabled) Logger.printStatus("JavaChart.showDetachlet(" + show + ") Enter");
      engine.showDetachlet(show.booleanValue());
      if (debugEnabled) Logger.printStatus("JavaChart.showDetachlet(" + show + ") Leave");
   }

   public final void showDetachlet(String panel_name) {
      if (debugEnabled) Logger.printStatus("JavaChart.showDetachlet(" + panel_name + ") Enter");
      // The String overload goes to showDetachletFromText rather than the boolean path.
      engine.showDetachletFromText(panel_name);
      if (debugEnabled) Logger.printStatus("JavaChart.showDetachlet(" + panel_name + ") Leave");
   }

   public final void showDetachlet(boolean show) {
      if (debugEnabled) Logger.printStatus("JavaChart.showDetachlet(" + show + ") Enter");
      engine.showDetachlet(show);      
      if (debugEnabled) Logger.printStatus("JavaChart.showDetachlet(" + show + ") Enter");
   }

   public final void showWindow(String first, String second, String third, String fourth, String fifth, String sixth) {
      if (debugEnabled) Logger.printStatus("JavaChart.showWindow(" + first + "," + second + "," + third + "," + fourth + "," + fifth + "," + sixth  + ") Enter");
      // The six strings reach setWindowBounds unparsed and in the same order.
      engine.setWindowBounds(first, second, third, fourth, fifth, sixth);
      if (debugEnabled) Logger.printStatus("JavaChart.showWindow() Leave");
   }

   public final void start() {
      if (debugEnabled) Logger.printStatus("JavaChart.start() Enter");
      engine.start();
      if (debugEnabled) Logger.printStatus("JavaChart.start() Leave");
	}

   public final void startStreaming() {
      // startStreaming maps to the controller's waitForRepaint(), and stopStreaming below maps to
      // refresh().
      engine.waitForRepaint();
   }

   public final void stop() {
      if (debugEnabled) Logger.printStatus("JavaChart.stop() Enter");              
		engine.stop();
      if (debugEnabled) Logger.printStatus("JavaChart.stop() Leave");
	}

   public final void stopStreaming() {
      engine.refresh();
   }

   /**
    * Application mode: JavaChart host [authKey] [name=value ...]. The arguments give the data
    * server's host, an optional auth key and the applet parameters; there is no applet context.
    */
   public static void main(String[] args) throws Exception {
      // Set first so that getHost and isApplication already answer for application mode when init
      // runs.
      applicationMode = true;
      // At least one argument is required; with none, this throws ArrayIndexOutOfBoundsException.
      hostOverride = args[0];
      final Hashtable params = new Hashtable();
      for (int i = 1; i < args.length; i++) {
         int eq = args[i].indexOf('=');
         // An argument is a parameter only if an '=' follows at least one character, and it is
         // split at the first '=': "width=800" maps width to "800" and "a=b=c" maps a to "b=c",
         // while "key" or "=x" becomes the auth key.
         if (eq > 0) params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
         else authKey = args[i];
      }
      // The host argument becomes both the code base and the document base; a host that makes an
      // invalid URL throws MalformedURLException out of main.
      final URL base = new URL("http://" + hostOverride + "/");
      final JavaChart chart = new JavaChart();
      // setStub must come before init, because init's getParameter calls are answered by this
      // stub.
      chart.setStub(new AppletStub() {
         public boolean isActive() { return true; }
         public URL getDocumentBase() { return base; }
         public URL getCodeBase() { return base; }
         public String getParameter(String name) { return (String) params.get(name); }
         // There is no applet context here, so any caller asking for one receives null.
         public AppletContext getAppletContext() { return null; }
         // Resize requests are ignored; only the Frame controls the window size.
         public void appletResize(int width, int height) { }
      });
      final Frame frame = new Frame("JavaChart");
      frame.addWindowListener(new WindowAdapter() {
         // Follows the browser's sequence: stop, then destroy, then release the window and end the
         // JVM.
         public void windowClosing(WindowEvent e) {
            chart.stop();
            chart.destroy();
            frame.dispose();
            System.exit(0);
         }
      });
      frame.add(chart);
      frame.setSize(800, 600);
      // init runs before the frame is shown and start after it, in the order a browser uses.
      chart.init();
      frame.setVisible(true);
      chart.start();
   }
   
}
