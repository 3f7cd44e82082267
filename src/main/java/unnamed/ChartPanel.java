/*
 * Draws an interactive price chart on an AWT panel: a price pane, an optional volume pane and one
 * pane per study. Everything is rendered into a back image and composed onto a front image, which
 * paint copies to the screen. Loaded results reach onResult, which caches the series, rebuilds the
 * x-axis schedule through updateRange and requests a redraw. refreshChart then lays out panes,
 * computes scales and draws every layer into backImage, and paintBuffer overlays the title,
 * errors, live price and cursor. Streamed bars and quotes update the last bar and the crosshair
 * bar in place, with buffers, series and layout guarded by lock.
 */
package unnamed;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import prophet.chart.JavaChart;

public class ChartPanel extends Panel implements UiConstants, ChartListener {

   /**
    * Parameter arrays for the two EMA criteria and the MACDH criterion that setStudyMode builds
    * for study mode 6; only the first slot of each EMA array is filled.
    */
   private static final String[] emaParams = {"50", "", ""};
   private static final String[] ema200Params = {"200", "", ""};
   private static final String[] smaParams = {"9", "", ""};
   private static final String[] rsiParams = {"12", "", ""};
   private static final String[] macdParams = {"12", "26", "9"};
   /**
    * Built once on the first switch to study mode 6 and reused. drawPriceSeries shape 6 reads
    * their chart results to colour bars and momentum dots, so computeStudies must have filled them
    * before that shape draws.
    */
   private Criterion ema50Criterion;
   private Criterion ema200Criterion;
   private Criterion macdCriterion;

   /**
    * Indexed by zoomIndex, which setZoomIndex keeps within the array. In expanded view
    * scrollToLatest treats the value as a percentage of the last bar's slot, while updateRange
    * hands it to the schedule builders as a step count.
    */
   private static final int[] zoomSteps = {7, 20, 56, 100};
   /**
    * Powers of ten indexed by the digit count in drawYAxis. Positive counts truncate labels to
    * that many decimals and negative counts truncate to tens, hundreds and so on, so the count
    * must stay between -5 and 5.
    */
   private static final double[] scaleSteps = {1.0, 10.0, 100.0, 1000.0, 10000.0, 100000.0};

   /**
    * Y-axis label format with at most six decimals and no trailing zeros.
    */
   private static final DecimalFormat priceFormat2 = new DecimalFormat("#.######");
   /**
    * SimpleDateFormat is not thread-safe, so every use of these shared formats is wrapped in
    * synchronized on the format itself. dateTimeFormat keeps the JVM default zone; the other two
    * get EST and CST in the static block.
    */
   private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
   private static final SimpleDateFormat estDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
   private static final SimpleDateFormat cstDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

   /**
    * Used only by logQuote: prices with up to two decimals, and volume with thousands separators.
    */
   private static final DecimalFormat twoDecimalFormat = new DecimalFormat("#.##");

   private static final DecimalFormat wholeNumberFormat = new DecimalFormat("#,###");

   /**
    * Symbol of the current chart, set when a main request succeeds or fails. findQuoteData does
    * not record it as an extra symbol, and applyStreamBar ignores updates for any other symbol.
    */
   private String symbol = "";
   /**
    * Set once data for the main symbol has arrived. refreshChart draws series, and arrangeAxes
    * computes scales, only while it is true; onError clears it so the error text shows instead.
    */
   public boolean redrawPending = false;
   public boolean colorBars = false;
   public boolean showVolume = true;
   public boolean expanded = false;
   public boolean barStyle = false;
   public boolean compareMode = false;
   /**
    * Set by scrollToLatest and cleared by scrollToEnd. While true, range rebuilds and newly
    * appended streamed bars keep the newest bar in view.
    */
   public boolean scrolledToEnd = false;
   public boolean showStudies = true;
   /**
    * Cleared by resetCrosshair(true). While true, paintBuffer overlays the live price label and
    * the bar still being built, and applySeriesRange widens the price range to include that bar.
    */
   public boolean autoZoom = false;
   public boolean hasPanelData = false;
   /**
    * Bar interval index set with setChartType. buildDayTicks starts its label search at this mode,
    * and the HV study divides intraday session minutes by it.
    */
   private int chartType = 0;
   private boolean intradayMode = false;
   /**
    * Shape passed to drawPriceSeries for the main series: 1 OHLC bars, 2 line, 3 filled area, 4
    * candles, 5 percent change line, 6 bars coloured by the EMA and MACDH studies, 7 candles built
    * from averaged values.
    */
   private int studyMode = 1;
   private int timeRange = 1;
   private boolean logScale = false;
   /**
    * When true, onResult and rebuildStudies request extra earlier bars so studies have enough
    * lookback before the first visible bar.
    */
   private boolean preloadEnabled = false;

   /**
    * Main series being drawn. Many drawing and streaming paths dereference it without a null
    * check, so they must only be reached after data has loaded.
    */
   public PriceSeries currentQuote = null;

   /**
    * Comparison symbols. Each Criterion's values[0] names a series looked up in quoteCache and
    * drawn on priceAxis as relative performance; a non-empty list also hides study lines on the
    * price pane.
    */
   public Vector studyList = new Vector<>();
   /**
    * When false, any comparison series found switches priceAxis to the percent scale in
    * computeScales.
    */
   public boolean adjustedScale = false;
   public CrosshairHandler mouseHandler;
   public ChartMenuListener chartRenderer;
   public Color[] seriesColors;

   private DayInfoCanvas volumeCanvas;
   /**
    * Symbols other than the main one looked up through findQuoteData, with the symbol as both key
    * and value. computeScales clears it every pass, and sendQuoteUpdate streams every entry.
    */
   private Hashtable requestedSymbols = new Hashtable<>();
   /**
    * Criteria rebuilt from host.currentStudySet by rebuildStudies, plus the three study mode 6
    * criteria. Each gets a result series in computeStudies and a pane in palette.
    */
   private Vector activeStudies = new Vector<>();
   /**
    * Parallel vectors: each rectangle bounds a clickable piece of link text drawn by
    * drawLinkLabel, and the element at the same index in annotationKeys is its target. Both are
    * cleared before error or authorization text is drawn.
    */
   private Vector annotationLabels = new Vector<>();
   private Vector annotationKeys = new Vector<>();

   /**
    * Bounds of the clickable pieces of the footer text. drawIndicatorLabels reuses and rewrites
    * them on each draw; they stay null until the first footer is drawn.
    */
   private Rectangle leftButtonBounds = null;
   private Rectangle rightButtonBounds = null;

   private boolean offscreenReady = false;
   private Image backgroundImage = null;
   private String errorMessage = null;
   /**
    * Shared with the host. It guards the image buffers, the series, the layout and every draw and
    * update path.
    */
   private Object lock = null;
   /**
    * frontImage is what paint copies to the screen. backImage holds the chart body drawn by
    * refreshChart, which paintBuffer copies into frontImage before adding overlays.
    */
   private Image frontImage;
   private Image backImage;
   private Graphics frontGraphics;
   private Graphics backGraphics;
   /**
    * Measured from backGraphics in prepareBuffers, so they are null until the first buffers exist;
    * arrangeAxes and both tick builders depend on them.
    */
   private FontMetrics labelMetrics;
   private FontMetrics boldMetrics;
   private FontMetrics buttonMetrics;
   private int lineHeight;
   /**
    * priceAxis is the top pane. axes holds the panes below it in display order, with volumeAxis
    * first when shown, and axisByName maps "Volume" or a study key to its pane.
    */
   public ChartPane priceAxis;
   public ChartPane volumeAxis;
   public ChartPane compareAxis;
   public Vector axes;
   public Hashtable axisByName;
   public ScheduleCursor xAxis;
   public ChartPane spareAxis = null;
   private int canvasWidth = 0;
   private int canvasHeight = 0;
   /**
    * Width reserved to the right of the plot for y-axis labels: the width of "99999.99" plus 3
    * pixels.
    */
   private int priceLabelWidth = 0;
   /**
    * While printing is true, prepareBuffers sizes the buffers to printWidth by printHeight instead
    * of the component size.
    */
   private boolean printing = false;
   private int printWidth = 0;
   private int printHeight = 0;
   /**
    * Session open and close as millisecond offsets from midnight, widened by updateRange to cover
    * every comparison series; buildTimeTicks derives the closing hour from studyOffsetEnd.
    */
   private int studyOffsetStart;
   private int studyOffsetEnd;
   /**
    * Tracks the bar still being built from streamed prices: close is the latest price, and high
    * and low widen with each quote. A date of 0 means no price has been set since the last reset.
    */
   private Bar crosshair = new Bar(new Date(0L), 0.0, 0.0, 0.0, 0.0, 0L, 0L);
   private int zoomIndex;
   /**
    * barWidth is the pixel width of one schedule slot, at least 1, and barHalfWidth is half of it;
    * pixelsPerBar is plotWidth divided by the visible slot count.
    */
   public int barWidth;
   public int barHalfWidth;
   public double pixelsPerBar;
   private GlobalContext settings;
   private ChartStyleHandler host;
   private ChartPanel2 toolbar;
   private DataEngine dataCache;
   /**
    * Redraw flags read and cleared through the static accessors. markRepaint always sets
    * repaintNeeded, and sets fullRedraw only when its argument is true.
    */
   private boolean repaintNeeded = false;
   private boolean fullRedraw = true;
   /**
    * Set by destroy and reported by isStopped.
    */
   private boolean stopped = false;
   private WorkerThread loaderThread = null;
   /**
    * Replay thread created by the "r" command. It is stopped by "s" and by destroy, and dropped
    * when a main result arrives without a request time.
    */
   public StreamThread cloneWindow;
   public static final SimpleDateFormat staticDateFormat;
   /**
    * Set when main data arrives and cleared by resetCrosshair; "streamdata" results are ignored
    * while it is false.
    */
   public boolean dataChanged = false;

   static {
      // Zones for exchange-time formatting: isMacdStyle sends styles 3 to 6 to CST and all others
      // to EST.
      estDateFormat.setTimeZone(TimeZone.getTimeZone("EST"));
      cstDateFormat.setTimeZone(TimeZone.getTimeZone("CST"));
      staticDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
   }

   /**
    * Registers itself as the host's chartModel and shares the host lock, data engine and settings;
    * log scale and preload are read with true as the default. volumeAxis becomes the first pane in
    * axes. chartRenderer is built last because it takes the name map, the axes and the colours
    * created above.
    */
   public ChartPanel(ChartStyleHandler chart) {
      Logger.logEvent("chart.constr.start");
      host = chart;
      lock = chart.lock;
      toolbar = chart.chartView;
      dataCache = chart.quoteSource;
      settings = chart.app;
      chart.chartModel = this;
      xAxis = new ScheduleCursor(this);
      priceAxis = new ChartPane(this);
      logScale = settings.getBooleanParameter("initialLogMode", true);
      preloadEnabled = settings.getBooleanParameter("initialPreloadMode", true);
      volumeAxis = new ChartPane(this);

      axes = new Vector<>();
      axisByName = new Hashtable<>();

      axes.addElement(volumeAxis);
      axisByName.put("Volume", volumeAxis);

      volumeCanvas = new DayInfoCanvas(this);
      mouseHandler = new CrosshairHandler(this);

      seriesColors = Colors.seriesColors;

      showVolume = settings.getBoolean("volume.yes")
            && chart.getBoolean("volume.yes");
      Logger.logEvent("chart.constr.end");

      loaderThread = new WorkerThread(this);
      loaderThread.start();

      chartRenderer = new ChartMenuListener(settings, chart, axisByName, xAxis, priceAxis, volumeAxis, this, seriesColors);
   }

   /**
    * These static accessors take the panel as an argument and read or write its private fields
    * directly, without taking lock.
    */
   public static final boolean isStopped(ChartPanel chartPanel) {
      return chartPanel.stopped;
   }

   public static final boolean isRepaintNeeded(ChartPanel chartPanel) {
      return chartPanel.repaintNeeded;
   }

   public static final Rectangle getButtonBounds(ChartPanel chartPanel) {
      return chartPanel.rightButtonBounds;
   }

   public static final Vector getAnnotationLabels(ChartPanel chartPanel) {
      return chartPanel.annotationLabels;
   }

   public static final Vector getAnnotationKeys(ChartPanel chartPanel) {
      return chartPanel.annotationKeys;
   }

   /**
    * Calls doRecalc, which only schedules a repaint.
    */
   public static final void recalcChart(ChartPanel chartPanel) {
      chartPanel.doRecalc();
   }

   public static final GlobalContext getSettings(ChartPanel chartPanel) {
      return chartPanel.settings;
   }

   public static final Graphics getFrontGraphics(ChartPanel chartPanel) {
      return chartPanel.frontGraphics;
   }

   public static final String getErrorMessage(ChartPanel chartPanel) {
      return chartPanel.errorMessage;
   }

   public static final int getTimeRange(ChartPanel chartPanel) {
      return chartPanel.timeRange;
   }

   public static final int getStudyMode(ChartPanel chartPanel) {
      return chartPanel.studyMode;
   }

   public static final Graphics getBackGraphics(ChartPanel chartPanel) {
      return chartPanel.backGraphics;
   }

   public static final boolean isFullRedraw(ChartPanel chartPanel) {
      return chartPanel.fullRedraw;
   }

   public static final Vector getActiveStudies(ChartPanel chartPanel) {
      return chartPanel.activeStudies;
   }

   public static final FontMetrics getBoldMetrics(ChartPanel chartPanel) {
      return chartPanel.boldMetrics;
   }

   public static final FontMetrics getLabelMetrics(ChartPanel chartPanel) {
      return chartPanel.labelMetrics;
   }

   public static final ChartPanel2 getToolbar(ChartPanel chartPanel) {
      return chartPanel.toolbar;
   }

   public static final void setFullRedraw(ChartPanel chartPanel, boolean newValue) {
      chartPanel.fullRedraw = newValue;
   }

   public static final void setRepaintNeeded(ChartPanel chartPanel, boolean newValue) {
      chartPanel.repaintNeeded = newValue;
   }

   public static final DayInfoCanvas getVolumeCanvas(ChartPanel cp) {
      return cp.volumeCanvas;
   }

   public static final Object getLock(ChartPanel cp) {
      return cp.lock;
   }

   public static final Rectangle getLeftButtonBounds(ChartPanel cp) {
      return cp.leftButtonBounds;
   }

   public static final ChartStyleHandler getHost(ChartPanel chartPanel) {
      return chartPanel.host;
   }

   /**
    * Highlights target inside a line the caller has already drawn. It redraws the head in the
    * current colour, then draws the target in the highlight colour with an underline two pixels
    * below its baseline, and records the target's bounds and href. Nothing happens when target is
    * absent or starts the line at index 0. The highlight colour stays set on frontGraphics
    * afterwards.
    */
   private final void drawLinkLabel(String line, String target, int x, int y,
         String href, Vector labels, Vector keys) {
      int ix = line.indexOf(target);
      if (ix > 0) {
         String head = line.substring(0, ix);
         frontGraphics.drawString(head, x, y);
         // The target starts where the head ends; with x at 10 and a head 120 pixels wide, it is
         // drawn at 130.
         int targetX = x + frontGraphics.getFontMetrics().stringWidth(head);
         frontGraphics.setColor(Colors.agreementHighlightColor);
         frontGraphics.drawString(target, targetX, y);
         // The bounds run from one font height above the baseline down to the baseline, matching
         // where drawString places the text, so clicks over the glyphs fall inside.
         Rectangle bounds = new Rectangle(targetX, y - frontGraphics.getFontMetrics().getHeight(),
               frontGraphics.getFontMetrics().stringWidth(target),
               frontGraphics.getFontMetrics().getHeight());
         frontGraphics.drawLine(bounds.x, bounds.y + bounds.height + 2, bounds.x
               + bounds.width, bounds.y + bounds.height + 2);
         labels.addElement(bounds);
         keys.addElement(href);
      }
   }

   /**
    * Records the link in this panel's own annotation vectors.
    */
   private final void drawLinkLabel(String line, String target, int x, int y,
         String href) {
      drawLinkLabel(line, target, x, y, href, annotationLabels, annotationKeys);
   }

   /**
    * Computes the vertical ranges of the price and volume panes for the visible slots. On
    * priceAxis, maxValue serves as the running low and displayMin as the running high, while
    * scaleMin and minValue hold the low and high fractional change. They start at opposite
    * extremes so the first bar replaces them. Study panes are ranged first, then the main series
    * and each comparison widen the price range.
    */
   private final void computeScales() {
      try {
         priceAxis.maxValue = 2147483647;
         priceAxis.displayMin = -2147483647;
         priceAxis.percentScale = false;
         priceAxis.scaleMin = 2147483647;
         priceAxis.minValue = -2147483647;
         volumeAxis.maxValue = 0.0;
         volumeAxis.displayMin = Long.MIN_VALUE;
         requestedSymbols.clear();

         // computeStudies calls applyCriterionRange, which may widen priceAxis for studies drawn
         // on it, so it must run after the reset above.
         computeStudies();
         // currentQuote must be loaded here. A null series throws, and the catch leaves the scales
         // partly computed.
         applySeriesRange(currentQuote, true);

         // Each comparison found in the cache turns on the percent scale unless adjustedScale is
         // set, and widens the ranges as a non-master series.
         for (int idx = 0; idx < studyList.size(); idx++) {
            PriceSeries series = findQuoteData(((Criterion) studyList.elementAt(idx)).values[0]);
            if (series != null) {
               priceAxis.percentScale = !adjustedScale;
               applySeriesRange(series, false);
            }
         }

         // empty range: fall back to a unit scale
         if (!priceAxis.percentScale && priceAxis.maxValue > priceAxis.displayMin
               || priceAxis.percentScale && priceAxis.scaleMin > priceAxis.minValue) {
            // Both extremes are still at their starting values when no visible slot had a bar, for
            // example a low of 2147483647 above a high of -2147483647.
            priceAxis.maxValue = 0.0;
            priceAxis.displayMin = 1.0;
            priceAxis.scaleMin = 0.0;
            priceAxis.minValue = 1.0;
            volumeAxis.maxValue = 0.0;
            volumeAxis.displayMin = 1.0;
         }

         // Study mode 5 draws the main series as a percent line, so the axis must be in percent
         // too.
         if (studyMode == 5) {
            priceAxis.percentScale = true;
         }

         // Turns the fractional change into a ratio, which drawYAxis converts back with (ratio -
         // 1) * 100. A range of -0.05 to 0.10 becomes 0.95 to 1.10, labelled -5% to 10%.
         priceAxis.minValue += 1.0;
         priceAxis.scaleMin += 1.0;
         // scaleSpan is the width of the percent range, and valueRange the width of the price
         // range, high minus low.
         priceAxis.scaleSpan = priceAxis.minValue - priceAxis.scaleMin;
         priceAxis.valueRange = priceAxis.displayMin - priceAxis.maxValue;
         volumeAxis.valueRange = volumeAxis.displayMin - volumeAxis.maxValue;
         return;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Sets a study pane's range from its result series, using maxValue as the low and displayMin as
    * the high as computeScales does. The compare pane keeps a fixed ratio range of 1 to 2. Studies
    * with minCount 7 get an inverted range of -4 to 4, studies with weights get weights[0] to
    * weights[1], and the rest scan their results.
    */
   private final void applyCriterionRange(Criterion criterion, TimeSeriesData series) {
      ChartPane scale = criterion.palette;

      if (scale == compareAxis) {
         compareAxis.scaleMin = 1.0;
         compareAxis.minValue = 2.0;
         compareAxis.scaleSpan = 1.0;
      }

      // minCount 9 marks a fixed scale, which makes drawYAxis use a single step and leave the
      // bounds unrounded.
      if (criterion.instrument.minCount == 9) {
         scale.fixedScale = true;
      }

      if (criterion.instrument.minCount == 7) {
         scale.maxValue = -4.0;
         scale.displayMin = 4.0;
         scale.inverted = true;
      } else if (criterion.instrument.weights == null) {
         // Scans every result column at each visible slot. Sentinel values are skipped, and so are
         // non-positive values on the price pane, so they cannot pull the price range to or below
         // zero.
         for (int barIndex = xAxis.firstIndex(); barIndex <= xAxis.lastIndex(); barIndex++) {
            int seriesIndex = series.indexForDate(xAxis.schedule.dates[barIndex]);
            if (seriesIndex != -1) {
               for (int valueIndex = 0; valueIndex < series.size(); valueIndex++) {
                  double value = series.valueAt(seriesIndex, valueIndex);
                  if ((scale != priceAxis || !(value <= 0.0)) && value != Double.MIN_VALUE
                        && value != -1.7976931348623157E308) {
                     if (value < scale.maxValue) {
                        scale.maxValue = value;
                     }
                     if (value > scale.displayMin) {
                        scale.displayMin = value;
                     }
                  }
               }
            }
         }
      } else {
         // The compare pane keeps its ratio range. The weights still go into the series stats,
         // which overlay drawing reads through scaleToPixelIn.
         if (scale != compareAxis) {
            scale.maxValue = criterion.instrument.weights[0];
            scale.displayMin = criterion.instrument.weights[1];
         }
         series.stats.minLow = criterion.instrument.weights[0];
         series.stats.maxHigh = criterion.instrument.weights[1];
         // autoScale stops drawYAxis from rounding the step when the pane has only one row.
         scale.autoScale = true;
      }
      // The price pane never shows a negative low.
      if (scale == priceAxis && scale.maxValue < 0.0) {
         scale.maxValue = 0.0;
      }

      scale.valueRange = scale.displayMin - scale.maxValue;
   }

   /**
    * master marks the chart's own quote. Only the master sets priceAxis.baseValue and the volume
    * high. The fractional change is (close - baseClose) / baseClose, measured from the first
    * visible close. For example, a base of 50 and a close of 55 give 0.10.
    */
   private final void applySeriesRange(PriceSeries series, boolean master) {
      double baseClose = -1.0;
      // Returns with the ranges unchanged when the first and last visible index are both 0, as in
      // an empty view.
      if (xAxis.firstIndex() == 0 && xAxis.lastIndex() == 0) {
         return;
      }

      // With autoZoom on and the newest bar in view, the live bar's high and low also widen the
      // price range, so the building bar stays inside the pane.
      if (autoZoom && hasCrosshairOffset() && crosshair != null && crosshair.high != 0.0
            && crosshair.low != 0.0) {
         if (crosshair.high > priceAxis.displayMin) {
            priceAxis.displayMin = crosshair.high;
         }
         if (crosshair.low < priceAxis.maxValue) {
            priceAxis.maxValue = crosshair.low;
         }
      }

      for (int barIndex = xAxis.firstIndex(); barIndex <= xAxis.lastIndex(); barIndex++) {
         Bar seriesBar = series.findBarExact(xAxis.dateAt(barIndex));
         if (seriesBar != null) {
            // The first visible bar fixes baseClose; only the main series publishes it as
            // priceAxis.baseValue.
            if (baseClose == -1.0) {
               baseClose = seriesBar.close;
               if (master) {
                  priceAxis.baseValue = baseClose;
               }
            }
            if (seriesBar.high > priceAxis.displayMin) {
               priceAxis.displayMin = seriesBar.high;
            }
            if (seriesBar.low < priceAxis.maxValue) {
               priceAxis.maxValue = seriesBar.low;
            }
            // The volume high comes from the main series only.
            if (master && seriesBar.volume > volumeAxis.displayMin) {
               volumeAxis.displayMin = seriesBar.volume;
            }
            double factor = (seriesBar.close - baseClose) / baseClose;
            if (factor > priceAxis.minValue) {
               priceAxis.minValue = factor;
            }
            if (factor < priceAxis.scaleMin) {
               priceAxis.scaleMin = factor;
            }
         }
      }

      // Recurses into an enabled parent series as a non-master. Its bars widen the price and
      // percent ranges but leave the base value and the volume alone.
      if (series.parent != null && series.enabled) {
         applySeriesRange(series.parent, false);
      }
   }

   /**
    * Lays out the panes vertically and sets the plot width. The price pane gets three height units
    * and each lower pane one, with compare mode counting at most two lower panes. Fields act as y
    * positions: top is a pane's plot top, labelHeight its plot bottom, bottom the plot height,
    * drawLeft to drawRight the title strip, and labelWidth the baseline for x-axis labels below
    * the pane.
    */
   private final void arrangeAxes() {
      // Keeps the volume pane's membership in axes and axisByName in step with showVolume; when
      // shown, it is always element 0.
      if (!showVolume) {
         axes.removeElement(volumeAxis);
         axisByName.remove("Volume");
      } else if (!axes.contains(volumeAxis)) {
         axes.insertElementAt(volumeAxis, 0);
         axisByName.put("Volume", volumeAxis);
      }

      try {
         // Height is capped at 1200 pixels and width at 1600; capHeight holds the capped width.
         int studyHeight = Math.min(canvasHeight, 1200) - 5;
         int capHeight = Math.min(canvasWidth, 1600);

         priceLabelWidth = labelMetrics.stringWidth("99999.99") + 3;

         int indent = lineHeight + 3;
         int rowHeight = lineHeight;

         xAxis.left = 0;
         xAxis.right = capHeight - host.getInt("margin.right") - priceLabelWidth;
         xAxis.width = xAxis.right - xAxis.left;

         int axisCount = axes.size();
         if (compareMode && axisCount > 1) {
            axisCount = 2;
         }

         // Example with canvasHeight 605, lineHeight 15 and one lower pane: studyHeight is 600 and
         // indent 18. axisHeight is (600 - 15 - 18) / 4 = 141 and offset is 600 - (15 + 4 * 141) =
         // 21, so the price pane ends at 3 * 141 = 423.
         int axisHeight = (studyHeight - rowHeight - indent) / (axisCount + 3);
         int offset = studyHeight - (rowHeight + (axisCount + 3) * axisHeight);

         priceAxis.items = new Vector<>();

         priceAxis.top = host.getInt("margin.top") + indent + indent;
         priceAxis.labelHeight = 3 * axisHeight + (axisCount == 0 ? offset : 0);

         // With no lower panes, the price pane loses an indent and its x-axis labels go just below
         // it.
         if (!showVolume && axes.size() == 0) {
            priceAxis.labelHeight -= indent;
            priceAxis.labelWidth = priceAxis.labelHeight + indent - 2;
         }

         priceAxis.bottom = priceAxis.labelHeight - priceAxis.top;

         // Baseline of the title line drawn by drawTitle, one line below the top margin.
         priceAxis.colorIndex = host.getInt("margin.top") + lineHeight;
         priceAxis.drawLeft = host.getInt("margin.top") + indent;
         priceAxis.drawRight = host.getInt("margin.top") + indent + indent;
         priceAxis.drawWidth = priceAxis.drawRight - priceAxis.drawLeft;

         for (int i = 0; i < axes.size(); i++) {
            ChartPane axis = (ChartPane) axes.elementAt(i);
            axis.items = new Vector<>();
            // Panes after the second get a 5-pixel gap above them. Every pane after the first is
            // pushed down by the leftover pixels that pane 0 absorbs.
            int gap = i > 1 ? 5 : 0;
            int topMargin = priceAxis.labelHeight + rowHeight + i * axisHeight + gap + (i > 0 ? offset : 0);

            axis.drawLeft = topMargin;
            axis.drawRight = topMargin + indent;
            axis.drawWidth = axis.drawRight - axis.drawLeft;

            axis.top = topMargin + (i > 0 ? indent : 0);
            if (i == 0) {
               axis.top += indent;
            }

            // Continuing the example, pane 0 starts at 423 + 15 = 438, with its title strip
            // running to 456. Its plot ends at 438 + 141 + 21 - 18 = 582, a height of 126.
            axis.labelHeight = topMargin + axisHeight - gap
                  + (i == 0 ? offset : 0) + (i == 0 ? -indent : 0);

            axis.bottom = axis.labelHeight - axis.top;
            axis.labelWidth = axis.labelHeight + indent - 2;
         }
         // Exceptions here are swallowed, for instance when labelMetrics is still null before the
         // first buffers exist, and the previous layout stays.
         chartRenderer.onDataChanged();
      } catch (Exception e) {
      }

      // Scales depend on the visible range and are only computed once data has arrived.
      if (redrawPending) {
         computeScales();
      }
   }

   public final void clearSymbol() {
      symbol = "";
      currentQuote = null;
   }

   public final void clearAnnotations() {
      annotationLabels.removeAllElements();
      annotationKeys.removeAllElements();
   }

   /**
    * Rebuilds the x-axis schedule to span the main series and every cached comparison series, then
    * shows the whole schedule without a repaint. The session window starts at the main series'
    * open and close offsets and widens to each comparison's. In expanded view the schedule is
    * extended past the last bar.
    */
   public final void updateRange(PriceSeries quoteSeries) {
      try {
         // These sentinels let Math.min and Math.max work when the main series is empty; they
         // survive only if no series has bars.
         long firstDate = quoteSeries.getCount() > 0 ? quoteSeries.stats.minTime : Long.MAX_VALUE;
         long lastDate = quoteSeries.getCount() > 0 ? quoteSeries.stats.maxTime : Long.MIN_VALUE;

         studyOffsetStart = quoteSeries.openOffset;
         studyOffsetEnd = quoteSeries.closeOffset;

         try {
            for (int idx = 0; idx < studyList.size(); idx++) {
               PriceSeries series = findQuoteData(((Criterion) studyList.elementAt(idx)).values[0]);
               if (series != null && series.getCount() > 0) {
                  series.computeStats();
                  firstDate = Math.min(firstDate, series.stats.minTime);
                  lastDate = Math.max(lastDate, series.stats.maxTime);
                  // Intraday comparisons in the other time zone style are shifted by an hour. With
                  // an EST-style main series and a CST-style comparison, compare is -3600000, so a
                  // comparison opening at 8:30 counts as 9:30 on the main series' clock.
                  int compare = intradayMode ? timeZoneShift(quoteSeries.timeZoneStyle, series.timeZoneStyle) : 0;
                  studyOffsetStart = Math.min(studyOffsetStart, series.openOffset - compare);
                  studyOffsetEnd = Math.max(studyOffsetEnd, series.closeOffset - compare);
               }
            }
         } catch (Exception ex) {
            Logger.reportException("CC.15:" + firstDate + " " + lastDate, ex);
         }

         // No series has any bar, so the previous schedule is kept.
         if (firstDate == Long.MAX_VALUE && lastDate == Long.MIN_VALUE) {
            return;
         }

         Date startPtr = new Date(firstDate);
         Date endPtr = new Date(lastDate);
         Date pivot = endPtr;
         // With server time in use, the schedule runs to the current time when that is later than
         // the last bar.
         if (toolbar.usesServerTime()) {
            Date pointer = host.currentTime();
            if (pointer != null && pointer.after(pivot)) {
               pivot = pointer;
            }
         }

         try {
            if (intradayMode) {
               int steps = getExpandSteps();
               xAxis.schedule.generateIntervalSchedule(startPtr, endPtr, pivot, steps, studyOffsetStart, studyOffsetEnd,
                     chartType, quoteSeries, studyList, dataCache.quoteCache);
               if (scrolledToEnd) {
                  scrollToLatest();
               }
            } else {
               // In expanded view, the daily schedule's end moves past the last bar by the zoom
               // step in working days.
               if (isExpanded()) {
                  pivot = DateUtils.addWorkingDays(startPtr, pivot, zoomSteps[zoomIndex]);
               }
               xAxis.schedule.generateSchedule(startPtr, endPtr, pivot, studyOffsetStart, studyOffsetEnd,
                     chartType, quoteSeries, studyList, dataCache.quoteCache);
            }
            // An empty schedule makes the end index -1, which throws and lands in the catch below.
            setRange(xAxis.schedule.dates[0], xAxis.schedule.dates[xAxis.schedule.size() - 1], false);
         } catch (Exception e) {
            e.printStackTrace();
         }
      } catch (Exception e) {
         Logger.reportException("CC.18", e);
      }
   }

   /**
    * Handles text commands. "r" starts a replay of the last bar's day and requests data dated at
    * the chosen bar, and "s" stops the replay. showWindow opens two windows from six
    * comma-separated values; the second is named with "1" appended and has 50 added to the fifth
    * and sixth values.
    */
   public final void runCommand(String cmd) {
      if (cmd.equals("r")) {
         if (cloneWindow != null) {
            cloneWindow.stopped = true;
         }
         // Requires currentQuote with bars; the day of the last bar decides which bars qualify.
         Date ts = DateUtils.truncateToDay(lastBarDate());
         Date useTs = null;
         int count = 0;
         for (int idx = currentQuote.getFirstIndex(); idx <= currentQuote.getLastIndex(); idx++) {
            Date dailyTs = new Date(currentQuote.dates[idx]);
            if (DateUtils.truncateToDay(dailyTs).equals(ts)) {
               useTs = dailyTs;
               // count++ == 1 is true on the second match, so the loop stops at the day's second
               // bar; a day with one bar keeps that bar.
               if (count++ == 1) {
                  break;
               }
            }
         }
         // The replay object is created even when no bar matched, but data is only requested when
         // useTs was found.
         cloneWindow = new StreamThread(this, currentQuote, useTs);
         if (useTs != null) {
            host.quoteSource.requestDated(symbol, toolbar.buildRequestParams(), useTs);
         }
         return;
      }
      if (cmd.equals("s")) {
         if (cloneWindow != null) {
            cloneWindow.stopped = true;
            cloneWindow = null;
         }
      } else if (cmd.equals("closeAllClones")) {
         ((JavaChart) settings.applet).closeAllClones();
      } else if (cmd.equals("getLocationSize")) {
         Logger.recordErrorLine(((JavaChart) settings.applet).getLocationSize());
      } else if (cmd.startsWith("showWindow(")) {
         // The text after "showWindow(" (11 characters) is split on commas and the closing
         // parenthesis. Fewer than six tokens throws NoSuchElementException, and non-numeric fifth
         // or sixth values throw NumberFormatException.
         StringTokenizer tok = new StringTokenizer(cmd.substring(11), ",)");
         String s1 = tok.nextToken();
         String s2 = tok.nextToken();
         String s3 = tok.nextToken();
         String s4 = tok.nextToken();
         String s5 = tok.nextToken();
         String s6 = tok.nextToken();
         ((JavaChart) settings.applet).showWindow(s1, s2, s3, s4, s5, s6);
         ((JavaChart) settings.applet).showWindow(s1 + "1", s2, s3, s4,
               String.valueOf(Integer.parseInt(s5.trim()) + 50), String.valueOf(Integer.parseInt(s6.trim()) + 50));
      } else {
         cmd.equals("bt");
      }
   }

   /**
    * Sets stopped first so isStopped reports it, then stops any replay, waits for the worker
    * thread to end and releases the buffers. An interrupt while waiting skips straight to the
    * release.
    */
   public final void destroy() {
      stopped = true;
      if (cloneWindow != null) {
         cloneWindow.stopped = true;
      }
      try {
         loaderThread.join();
      } catch (InterruptedException ie) {
      }
      disposeBuffers(true);
   }

   /**
    * Does nothing when neither image exists. Under lock it disposes both graphics contexts and
    * drops the images, then asks the JVM to run finalization and garbage collection;
    * prepareBuffers creates new buffers on the next draw.
    */
   private final void disposeBuffers(boolean mainThread) {
      if (backImage == null && frontImage == null) {
         return;
      }
      synchronized (lock) {
         Logger.logEvent("chart.destroy.dispose ");
         if (frontGraphics != null) {
            frontGraphics.dispose();
         }
         frontGraphics = null;
         frontImage = null;
         if (backGraphics != null) {
            backGraphics.dispose();
         }
         backGraphics = null;
         backImage = null;
         System.runFinalization();
         System.gc();
      }
   }

   /**
    * Makes the last schedule slot the visible end. The scrollbar keeps its value and visible
    * amount, and its maximum becomes the new last visible index; scrolledToEnd is cleared.
    */
   public final void scrollToEnd() {
      xAxis.schedule.resetMinDistance();
      xAxis.setEndIndex(xAxis.schedule.size() - 1);
      int end = toolbar.scrollbar.getValue();
      int visible = toolbar.scrollbar.getVisible();
      toolbar.scrollbar.setValues(end, visible, 0, xAxis.lastIndex());
      scrolledToEnd = false;
   }

   /**
    * Starts a new live bar with date 0 and clears dataChanged; with wipe true it also turns
    * autoZoom off. A view pinned to the end is re-pinned through scrollToEnd.
    */
   public final void resetCrosshair(boolean wipe) {
      if (wipe) {
         autoZoom = false;
      }
      dataChanged = false;
      crosshair = new Bar(new Date(0L), 0.0, 0.0, 0.0, 0.0, 0L, 0L);

      if (scrolledToEnd) {
         scrollToEnd();
      }
   }

   /**
    * Draws the grids, axes and x-axis labels for all panes. The x-axis labels go under the pane
    * directly below the price pane: volumeAxis when shown, else the first study pane, else the
    * price pane itself.
    */
   private final void drawSeries() {
      Vector items = intradayMode ? buildTimeTicks() : buildDayTicks();

      drawVerticalGrid(priceAxis, items);

      // The y axis is drawn only when the low lies below the high, that is, when a range was
      // found.
      if (priceAxis.maxValue < priceAxis.displayMin) {
         drawYAxis(priceAxis);
      }

      ChartPane labelAxis = priceAxis;
      if (showVolume) {
         labelAxis = volumeAxis;
      } else if (axes.size() > 0) {
         labelAxis = (ChartPane) axes.elementAt(0);
      }

      drawXLabels(labelAxis, items);

      if (showVolume) {
         drawVerticalGrid(volumeAxis, items);
         drawVolumeLabel(volumeAxis);
      }

      // The volume pane was handled above with its scaled label, so the loop starts after it.
      for (int i = showVolume ? 1 : 0; i < axes.size(); i++) {
         ChartPane axis = (ChartPane) axes.elementAt(i);
         drawVerticalGrid(axis, items);
         // Uses the same empty-range test as computeScales, with the percent bounds for percent
         // panes.
         if (!axis.percentScale && axis.maxValue < axis.displayMin
               || axis.percentScale && axis.scaleMin < axis.minValue) {
            drawYAxis(axis);
         }
      }
   }

   /**
    * Fills the canvas background, then each pane's title strip and plot in the view colour, then
    * outlines the same rectangles in the border colour.
    */
   private final void drawGrid() {
      backGraphics.setColor(Colors.chartBackground);
      backGraphics.fillRect(0, 0, canvasWidth, canvasHeight);

      backGraphics.setColor(Colors.chartViewColor);
      backGraphics.fillRect(xAxis.left, host.getInt("margin.top"), xAxis.width, priceAxis.top);
      backGraphics.fillRect(xAxis.left, priceAxis.top, xAxis.width, priceAxis.bottom);

      for (int i = 0; i < axes.size(); i++) {
         ChartPane axis = (ChartPane) axes.elementAt(i);
         backGraphics.fillRect(xAxis.left, axis.drawLeft, xAxis.width, axis.drawWidth);
         backGraphics.fillRect(xAxis.left, axis.top, xAxis.width, axis.bottom);
      }

      backGraphics.setColor(Colors.chartBorderColor);
      backGraphics.drawRect(xAxis.left, host.getInt("margin.top"), xAxis.width, priceAxis.top);
      backGraphics.drawRect(xAxis.left, priceAxis.top, xAxis.width, priceAxis.bottom);

      for (int i = 0; i < axes.size(); i++) {
         ChartPane axis = (ChartPane) axes.elementAt(i);
         backGraphics.drawRect(xAxis.left, axis.drawLeft, xAxis.width, axis.drawWidth);
         backGraphics.drawRect(xAxis.left, axis.top, xAxis.width, axis.bottom);
      }
   }

   /**
    * Redraws the pane borders over the drawn layers. It adds lighter one-pixel lines under each
    * plot and down the right edge of each pane.
    */
   private final void drawCrosshairLines() {
      backGraphics.setColor(Colors.chartBorderColor);
      backGraphics.drawRect(xAxis.left, priceAxis.top, xAxis.width, priceAxis.bottom);
      backGraphics.setColor(Colors.chartBorderColor.brighter());
      backGraphics.fillRect(xAxis.left + 2, priceAxis.labelHeight + 1, xAxis.width - 1, 1);
      backGraphics.fillRect(xAxis.right + 1, 2, 1, priceAxis.bottom + 2 * priceAxis.drawWidth);

      for (int i = 0; i < axes.size(); i++) {
         ChartPane axis = (ChartPane) axes.elementAt(i);
         backGraphics.setColor(Colors.chartBorderColor);
         backGraphics.drawRect(xAxis.left, axis.drawLeft, xAxis.width, axis.bottom + axis.drawWidth);
         backGraphics.setColor(Colors.chartBorderColor.brighter());
         backGraphics.fillRect(xAxis.left + 2, axis.labelHeight + 1, xAxis.width - 1, 1);
         backGraphics.fillRect(xAxis.right + 1, axis.drawLeft + 2, 1, axis.bottom + axis.drawWidth);
      }
   }

   /**
    * Draws the symbol, then the last price, the change (down colour when it starts with "-") and
    * the percent change. These come from label, format and description, which applyQuoteValues fills.
    * Drawing stops at the first piece that would reach xAxis.right.
    */
   private final void drawTitle() {
      String label = currentQuote.symbol;

      frontGraphics.setColor(Colors.infoCompanyColor);
      frontGraphics.setFont(boldDialogFont);
      int startX = xAxis.left + 3;
      int endY = priceAxis.colorIndex;
      frontGraphics.drawString(label, startX, endY);
      // A 15-pixel gap separates the symbol from the price.
      startX += boldMetrics.stringWidth(label) + 15;

      int rightX = xAxis.right;

      if (currentQuote.format != null) {
         int w = boldMetrics.stringWidth(currentQuote.label);
         if (startX + w >= rightX) {
            return;
         }
         frontGraphics.setColor(Colors.infoPriceColor);
         frontGraphics.drawString(currentQuote.label, startX, endY);
         startX += w + 5;

         w = boldMetrics.stringWidth(currentQuote.format);
         if (startX + w >= rightX) {
            return;
         }
         if (currentQuote.format.startsWith("-")) {
            frontGraphics.setColor(Colors.infoPriceDownColor);
         } else {
            frontGraphics.setColor(Colors.infoPriceUpColor);
         }
         frontGraphics.drawString(currentQuote.format, startX, endY);
         startX += w + 10;

         // The percent change keeps the up or down colour chosen for the change.
         if (startX + boldMetrics.stringWidth(currentQuote.description) >= rightX) {
            return;
         }
         frontGraphics.drawString(currentQuote.description, startX, endY);
      }
   }

   /**
    * Draws the footer row under the price pane unless the "applet.depricated" parameter is true,
    * and centres it when it fits. For one configured broker name, the second string becomes the
    * right link. Otherwise the second and fourth strings become the left and right links, and
    * their bounds are recorded for clicks.
    */
   private final void drawIndicatorLabels() {
      int startX = xAxis.left + 5;
      int startY = priceAxis.labelHeight + lineHeight;

      if (!DateUtils.parseBoolean(settings.getParameter("applet.depricated"), false)) {
         if (leftButtonBounds == null) {
            leftButtonBounds = new Rectangle();
         }
         if (rightButtonBounds == null) {
            rightButtonBounds = new Rectangle();
         }
         // Without lower panes the x-axis labels take the row just below the price pane, so the
         // footer moves one line further down.
         if (!showVolume && axes.size() == 0) {
            startY += lineHeight + 4;
         }

         backGraphics.setFont(smallFont);

         String[] strings = copyrightLines;
         if (settings.brokerName != null && settings.brokerName.equals("ExampleBroker")) {
            strings = termsLines;
         }

         int amount = 0;
         for (int i = 0; i < strings.length; i++) {
            amount += buttonMetrics.stringWidth(strings[i]);
         }

         // Centred start: with a plot 600 wide and strings 400 wide in total, drawing starts 100
         // pixels in.
         if (xAxis.width >= amount) {
            startX = xAxis.left + (xAxis.width - amount) / 2;
         }

         for (int i = 0; i < strings.length; i++) {
            Rectangle bounds = null;
            if (settings.brokerName != null && settings.brokerName.equals("ExampleBroker")) {
               if (i == 1) {
                  bounds = rightButtonBounds;
               }
            } else {
               if (i == 1) {
                  bounds = leftButtonBounds;
               }
               if (i == 3) {
                  bounds = rightButtonBounds;
               }
            }

            // Link bounds run from startY - lineHeight + 2 to startY + 2, around the baseline at
            // startY - 2 where the string is drawn.
            if (bounds != null) {
               bounds.x = startX;
               bounds.y = startY - lineHeight + 2;
               bounds.width = buttonMetrics.stringWidth(strings[i]);
               bounds.height = lineHeight;
               backGraphics.setColor(Colors.linkColor);
            } else {
               backGraphics.setColor(Colors.copyrightColor);
            }
            backGraphics.drawString(strings[i], startX, startY - 2);
            startX += buttonMetrics.stringWidth(strings[i]);
         }

         // Restores the label font that other drawing code expects on backGraphics.
         backGraphics.setFont(labelFont);
         return;
      }
      backGraphics.setColor(Colors.chartDeprecatedMessageColor);
      backGraphics.drawString("This version is depricated. Ha Ha", startX, startY - 2);
   }

   /**
    * Draws a progress strip straight onto the screen, bypassing the buffers: a 20-pixel band
    * ending at the price pane's bottom, filled in proportion to done. For a 600-pixel plot at 50,
    * the fill is 600 * 0.5 - 2 = 298 pixels. At 100 the message is centred, otherwise
    * left-aligned. Drawing errors are swallowed, and the graphics context is always disposed.
    */
   public static final void drawLoadingBar(ChartPanel parent, String message, int done) {
      if (parent == null) {
         Logger.reportError("CC.21");
         return;
      }
      Graphics graph = null;
      try {
         graph = parent.getGraphics();
         if (graph != null) {
            graph.setColor(Colors.chartMessageBackground);
            graph.fillRect(parent.xAxis.left + 1, parent.priceAxis.labelHeight - 20, parent.xAxis.width - 2, 20);
            graph.setColor(Colors.chartMessageForeground);
            graph.fillRect(parent.xAxis.left + 1, parent.priceAxis.labelHeight - 20,
                  (int) (parent.xAxis.width * (done / 100.0) - 2.0), 20);
            int startX = done == 100
                  ? (parent.xAxis.width - parent.labelMetrics.stringWidth(message)) / 2
                  : parent.xAxis.left + 5;
            graph.setColor(Colors.chartMessageTextColor);
            graph.drawString(message, startX, parent.priceAxis.labelHeight - 6);
         }
      } catch (Exception ex) {
      } finally {
         if (graph != null) {
            graph.dispose();
         }
      }
   }

   /**
    * Draws buy and sell arrows for a study whose instrument has bit 2 of maxCount set. price holds
    * the previous plotted value, seeded from the point before the first index when that exists, so
    * crossings at the first visible point are detected. Each instrument key has its own crossing
    * rule. black true draws an upward arrow in the up colour; otherwise a downward arrow in the
    * down colour is drawn.
    */
   private final void drawMarkers(ChartPane yAxis, TimeSeriesData series, Criterion caller, boolean baseLine) {
      double price = Double.MIN_VALUE;
      double prevClose = Double.MIN_VALUE;
      double prevSignal = Double.MIN_VALUE;
      try {
         if (series.timeAt(series.getFirstIndex() - 1) != Long.MIN_VALUE) {
            price = series.priceAt(series.getFirstIndex() - 1);
         }
      } catch (Exception ex) {
      }

      // For an overlay, positions are scaled by the stats of the study this one is drawn on, as in
      // drawStudyLines.
      BaseSeries useCache = series;
      if (baseLine && caller.getLabel() != null) {
         for (int idx = 0; idx < activeStudies.size(); idx++) {
            Criterion crit2 = (Criterion) activeStudies.elementAt(idx);
            if (crit2.key().equals(caller.getLabel())) {
               useCache = crit2.chart;
            }
         }
      }

      boolean trixMarker = false;
      boolean ttfMarker = false;
      for (int idx = series.getFirstIndex(); idx <= series.getLastIndex(); idx++) {
         long useTime = series.timeAt(idx);
         if (useTime != Long.MIN_VALUE) {
            int dateIndex = xAxis.schedule.indexForTime(useTime);
            if (dateIndex != -1) {
               double argValue = series.priceAt(idx);
               double signalValue = series.size() > 1 ? series.valueAt(idx, 1) : Double.MIN_VALUE;
               if (argValue != Double.MAX_VALUE && argValue != Double.MIN_VALUE) {
                  int dotLeft = xAxis.intPositionOf(dateIndex) + barHalfWidth;
                  // Points left of the plot only update the previous value.
                  if (dotLeft < xAxis.left) {
                     price = argValue;
                  } else {
                     // dotX holds the value's y pixel; the MA and EMA rules place their arrows 30
                     // pixels from it.
                     int dotX = baseLine
                           ? yAxis.scaleToPixelIn(argValue, useCache.stats.minLow, useCache.stats.maxHigh)
                           : yAxis.scaleToPixel(argValue);
                     int dotY = Integer.MIN_VALUE;
                     boolean black = false;
                     String code = caller.instrument.key;

                     // Level crossings: rising through values[0] puts an up arrow 15 pixels below
                     // that level, and falling through values[1] puts a down arrow 15 pixels above
                     // it. With values[0] at 20, a move from 18 to 22 triggers the up arrow.
                     if (code.equals("STO_BS") || code.equals("RSI_BS")) {
                        if (price != Double.MIN_VALUE) {
                           if (price < caller.instrument.values[0] && argValue >= caller.instrument.values[0]) {
                              dotY = yAxis.scaleToPixel(caller.instrument.values[0]) + 15;
                              black = true;
                           } else if (price > caller.instrument.values[1] && argValue <= caller.instrument.values[1]) {
                              dotY = yAxis.scaleToPixel(caller.instrument.values[1]) - 15;
                           }
                        }
                     } else if (code.equals("MACDH_BS") || code.equals("MOM_BS") || code.equals("CCI_BS")) {
                        // Zero-line crossings: rising through zero gives an up arrow below the
                        // line, and falling through zero gives a down arrow above it.
                        if (price != Double.MIN_VALUE) {
                           if (price > 0.0 && argValue <= 0.0) {
                              dotY = yAxis.scaleToPixel(0.0) - 15;
                           } else if (price < 0.0 && argValue >= 0.0) {
                              black = true;
                              dotY = yAxis.scaleToPixel(0.0) + 15;
                           }
                        }
                     } else if (code.equals("MA_BS") || code.equals("EMA_BS")) {
                        // Compares the study value with the main bar's close at the same time, so
                        // currentQuote must have a bar there. prevClose starts empty, so the first
                        // point never marks.
                        Bar bar = currentQuote.findBarExact(useTime);
                        if (prevClose != Double.MIN_VALUE && price != Double.MIN_VALUE) {
                           if (price > prevClose && argValue <= bar.close) {
                              black = true;
                              dotY = dotX + 30;
                           } else if (price < prevClose && argValue >= bar.close) {
                              dotY = dotX - 30;
                           }
                        }
                        prevClose = bar.close;
                     } else if (code.equals("TRIX2")) {
                        // Marks the study crossing above its signal column with an up arrow, then
                        // the next downturn with a down arrow; trixMarker makes a down arrow
                        // follow only an up arrow.
                        if (price != Double.MIN_VALUE && prevSignal != Double.MIN_VALUE) {
                           if (argValue > signalValue && price <= prevSignal && argValue > price) {
                              dotY = yAxis.scaleToPixel(argValue) + 15;
                              black = true;
                              trixMarker = true;
                           } else if (argValue < price && trixMarker) {
                              dotY = yAxis.scaleToPixel(argValue) - 15;
                              trixMarker = false;
                           }
                        }
                     } else if (code.equals("TTF") && price != Double.MIN_VALUE) {
                        // Marks rises through 100 and falls through -100. The two flags make the
                        // marks alternate between up and down, starting with either.
                        if (argValue > price && price < 100.0 && argValue >= 100.0 && (!trixMarker || !ttfMarker)) {
                           dotY = yAxis.scaleToPixel(argValue) + 15;
                           black = true;
                           trixMarker = true;
                           ttfMarker = true;
                        } else if (argValue < price && price > -100.0 && argValue <= -100.0
                              && (!trixMarker || ttfMarker)) {
                           dotY = yAxis.scaleToPixel(argValue) - 15;
                           trixMarker = true;
                           ttfMarker = false;
                        }
                     }

                     // Arrows are clamped inside the pane's plot.
                     if (dotY != Integer.MIN_VALUE) {
                        if (dotY < yAxis.top) {
                           dotY = yAxis.top;
                        }
                        if (dotY > yAxis.labelHeight) {
                           dotY = yAxis.labelHeight;
                        }
                        if (black) {
                           backGraphics.setColor(Colors.infoPriceUpColor);
                           backGraphics.drawLine(dotLeft, dotY, dotLeft, dotY - 5);
                           backGraphics.drawLine(dotLeft - 2, dotY - 3, dotLeft + 2, dotY - 3);
                           backGraphics.drawLine(dotLeft - 1, dotY - 4, dotLeft + 1, dotY - 4);
                        } else {
                           backGraphics.setColor(Colors.infoPriceDownColor);
                           backGraphics.drawLine(dotLeft, dotY, dotLeft, dotY + 5);
                           backGraphics.drawLine(dotLeft - 2, dotY + 3, dotLeft + 2, dotY + 3);
                           backGraphics.drawLine(dotLeft - 1, dotY + 4, dotLeft + 1, dotY + 4);
                        }
                     }
                     // Only points on the plot become the previous value for the next comparison.
                     price = argValue;
                     prevSignal = signalValue;
                  }
               }
            }
         }
      }
   }

   /**
    * Marks each corporate action with a triangle at the nearest bar, skipping slots outside the
    * plot. A close in the upper half of the pane puts the triangle a quarter pane height below it,
    * pointing up. A close in the lower half puts it a quarter pane height above, pointing down.
    */
   private final void drawSplitMarkers() {
      Enumeration corporateActions = currentQuote.actionElements();
      while (corporateActions.hasMoreElements()) {
         int lastX = 1;
         int triangleY = 1;
         int triangleHeight = 1;
         CorporateAction action = (CorporateAction) corporateActions.nextElement();
         if (action != null) {
            Bar eventBar = currentQuote.findBarNear(action.date);
            if (eventBar != null) {
               try {
                  lastX = xAxis.intValueAt(eventBar.date);
                  triangleHeight = 5;
                  if (lastX >= xAxis.left && lastX + barWidth <= xAxis.right) {
                     boolean pointUp = true;
                     lastX += barHalfWidth;
                     triangleY = priceAxis.scaleToPixel(eventBar.close);
                     if (triangleY > priceAxis.top + priceAxis.bottom / 2) {
                        pointUp = false;
                     }
                     if (pointUp) {
                        triangleY += priceAxis.bottom / 4;
                     } else {
                        triangleY -= priceAxis.bottom / 4;
                     }
                     Polygon triangle = new Polygon();
                     triangle.addPoint(lastX, triangleY);
                     if (pointUp) {
                        triangle.addPoint(lastX - triangleHeight, triangleY + 2 * triangleHeight);
                        triangle.addPoint(lastX + triangleHeight, triangleY + 2 * triangleHeight);
                     } else {
                        triangle.addPoint(lastX - triangleHeight, triangleY - 2 * triangleHeight);
                        triangle.addPoint(lastX + triangleHeight, triangleY - 2 * triangleHeight);
                     }
                     backGraphics.setColor(Colors.chartSplitColor);
                     backGraphics.fillPolygon(triangle);
                     backGraphics.setColor(Colors.chartSplitBorderColor);
                     backGraphics.drawPolygon(triangle);
                  }
               } catch (Exception ex) {
                  // A failure is logged with its coordinates, and the loop continues with the next
                  // action.
                  Logger.reportException("CC.10.loop:" + priceAxis + " " + eventBar + " " + action + " "
                        + lastX + " " + triangleY + " " + triangleHeight, ex);
               }
            }
         }
      }
   }

   /**
    * Draws the volume axis in a unit chosen from the magnitude of the volume high, then the pane
    * title with that unit's name. " and Open Interest" is added for option symbols. Nothing is
    * drawn when valueRange is negative, as when no volume was seen.
    */
   private final void drawVolumeLabel(ChartPane axis) {
      if (axis.valueRange < 0.0) {
         return;
      }
      int idx = DateUtils.magnitudeIndex(axis.displayMin);
      double unit = DateUtils.scaleFactors[idx];

      // draw the scale in thousands/millions, then restore the raw values
      axis.maxValue /= unit;
      axis.displayMin /= unit;
      axis.valueRange /= unit;
      drawYAxis(axis);
      // drawYAxis rounds the bounds in place, so the restored values are the rounded ones
      // multiplied back.
      axis.maxValue *= unit;
      axis.displayMin *= unit;
      axis.valueRange *= unit;

      String name = DateUtils.unitNames[idx];
      backGraphics.setColor(Colors.chartVolumeTitleColor);
      backGraphics.setFont(boldDialogFont);
      backGraphics.drawString("Volume" + (DateUtils.isBlank(name) ? "" : name)
            + (DataEngine.isOptionSymbol(currentQuote.getSymbol()) ? " and Open Interest" : ""),
            xAxis.left + 5, axis.drawRight - 2);
      backGraphics.setFont(labelFont);
   }

   /**
    * Draws the tick labels at the pane's labelWidth baseline, switching fonts only when the weight
    * changes, with weight 1 in bold. A label narrower than a bar is centred in it; a wider one
    * starts at the tick. Labels with null text get no text.
    */
   private final void drawXLabels(ChartPane axis, Vector items) {
      int lastMode = 0;
      backGraphics.setFont(labelFont);
      FontMetrics metrics = labelMetrics;

      for (int idx = 0; idx < items.size(); idx++) {
         TickLabel item = (TickLabel) items.elementAt(idx);
         if (lastMode != item.weight) {
            if (item.weight == 1) {
               backGraphics.setFont(boldDialogFont);
               metrics = boldMetrics;
            } else {
               backGraphics.setFont(labelFont);
               metrics = labelMetrics;
            }
            lastMode = item.weight;
         }
         if (item.text != null) {
            backGraphics.setColor(Colors.chartXAxisColor);
            backGraphics.drawString(item.text,
                  item.x + Math.max((barWidth - metrics.stringWidth(item.text)) / 2, 0), axis.labelWidth);
         }
      }
      if (lastMode == 1) {
         backGraphics.setFont(labelFont);
      }
   }

   /**
    * Draws a grid line per tick across the pane's plot. Weight 1 ticks get a second line one pixel
    * to the right, unless every tick has weight 1, so heavy ticks stand out only when mixed with
    * normal ones.
    */
   private final void drawVerticalGrid(ChartPane axis, Vector items) {
      boolean allBold = true;
      for (int idx = 0; idx < items.size(); idx++) {
         if (((TickLabel) items.elementAt(idx)).weight != 1) {
            allBold = false;
         }
      }

      for (int idx = 0; idx < items.size(); idx++) {
         TickLabel item = (TickLabel) items.elementAt(idx);
         backGraphics.setColor(Colors.chartScaleColor);
         backGraphics.drawLine(item.x, axis.top + 1, item.x, axis.labelHeight - 1);
         if (item.weight == 1 && !allBold) {
            backGraphics.drawLine(item.x + 1, axis.top + 1, item.x + 1, axis.labelHeight - 1);
         }
      }
   }

   /**
    * Rounds a pane's bounds to a step and draws labelled grid lines from the low to the high, with
    * up to 15 rows of one line height plus 2 pixels. It changes the axis fields in place, so it
    * must run once per computeScales pass; in the percent branch a second call would subtract 1
    * again. Labels closer than a line height to the previous one are skipped.
    */
   private final void drawYAxis(ChartPane axis) {
      boolean debugPercent = false;
      boolean debug = false;
      if (axis.valueRange == 0.0) {
         return;
      }
      // Bounds at or beyond plus or minus 1e100 are not drawn.
      if (!(axis.maxValue <= -1E100) && !(axis.displayMin >= 1E100)) {
         boolean resetToStep = false;
         int rows = axis.bottom / (lineHeight + 2);
         if (rows == 0) {
            return;
         }
         if (rows > 15) {
            rows = 15;
         }
         if (debug) {
            Logger.debugPrint("drawYAxis.begin steps=" + rows + " " + axis + " " + axis.bottom + " "
                  + axis.maxValue + " " + axis.displayMin + " " + axis.percentScale);
         }

         double intervalPrice;
         double startPrice;
         if (axis.percentScale) {
            double rate = axis.scaleSpan / rows;
            if (debugPercent) {
               Logger.debugPrint("ystep0/%=" + rate + " " + axis.scaleMin + " " + axis.minValue);
            }
            // Percent branch: the step comes from the ratio span per row, in percent. The bounds
            // are converted from ratios to percents and rounded outward to the step, so a ratio
            // range of 0.95 to 1.10 becomes -5 to 10 before rounding.
            intervalPrice = DateUtils.roundUpNice(rate * 100.0);
            axis.scaleMin = DateUtils.roundToStep((axis.scaleMin - 1.0) * 100.0, intervalPrice, false);
            axis.minValue = DateUtils.roundToStep((axis.minValue - 1.0) * 100.0, intervalPrice, true);
            axis.scaleSpan = axis.minValue - axis.scaleMin;
            // A range under 0.001 percent is widened so the span stays positive.
            if (axis.scaleSpan < 0.001) {
               axis.minValue = axis.scaleMin + 0.001;
               axis.scaleSpan = 0.001;
               if (intervalPrice < 1e-05) {
                  intervalPrice = axis.scaleSpan / rows;
               }
            }
            startPrice = axis.scaleMin;
            if (debugPercent) {
               Logger.debugPrint("ystep/%=" + intervalPrice + " " + axis.scaleMin + " " + axis.minValue);
            }
         } else {
            if (axis.fixedScale) {
               rows = 1;
            }
            intervalPrice = (axis.displayMin - axis.maxValue) / rows;
            if (debug) {
               Logger.debugPrint("ystep0=" + intervalPrice + " " + axis.maxValue + " " + axis.displayMin);
            }
            // The fixed -4 to 4 range snaps its step to 1, 2, 4 or 8: with 5 rows the raw step 8 /
            // 5 = 1.6 becomes 2.
            if (axis.inverted) {
               if (intervalPrice > 4.0) {
                  intervalPrice = 8.0;
               } else if (intervalPrice > 2.0) {
                  intervalPrice = 4.0;
               } else if (intervalPrice > 1.0) {
                  intervalPrice = 2.0;
               } else {
                  intervalPrice = 1.0;
               }
            } else if (!axis.fixedScale && !axis.autoScale || rows > 1) {
               intervalPrice = DateUtils.roundUpNice(intervalPrice);
            }
            if (debug) {
               Logger.debugPrint("ystep1=" + intervalPrice);
            }
            // On a log scale, when rounding the low down to the step gives 0, the low is instead
            // truncated to at most three decimals, and the first step jumps from it straight to
            // one step. If that happens for a low of 3.7 with step 5, the low becomes 3 and the
            // labels run 3, 5, 10 and onward.
            if (axis.logScale && axis.maxValue >= 0.0) {
               if (DateUtils.roundToStep(axis.maxValue, intervalPrice, false) == 0.0) {
                  resetToStep = true;
                  if (axis.maxValue >= 1.0) {
                     axis.maxValue = (int) axis.maxValue;
                  } else if (axis.maxValue >= 0.1) {
                     axis.maxValue = (int) (10.0 * axis.maxValue) / 10.0;
                  } else if (axis.maxValue >= 0.01) {
                     axis.maxValue = (int) (100.0 * axis.maxValue) / 100.0;
                  } else if (axis.maxValue >= 0.001) {
                     axis.maxValue = (int) (1000.0 * axis.maxValue) / 1000.0;
                  }
                  axis.displayMin = DateUtils.roundToStep(axis.displayMin, intervalPrice, true);
               } else {
                  axis.maxValue = DateUtils.roundToStep(axis.maxValue, intervalPrice, false);
                  axis.displayMin = DateUtils.roundToStep(axis.displayMin, intervalPrice, true);
               }
               // Keeps a log-scale low strictly positive.
               if (axis.maxValue < 1e-05) {
                  axis.maxValue = 1e-05;
               }
            } else if (!axis.fixedScale) {
               axis.maxValue = DateUtils.roundToStep(axis.maxValue, intervalPrice, false);
               axis.displayMin = DateUtils.roundToStep(axis.displayMin, intervalPrice, true);
            }
            axis.valueRange = axis.displayMin - axis.maxValue;
            // A range under 1e-05 is widened so it stays positive.
            if (axis.valueRange < 1e-05) {
               axis.displayMin = axis.maxValue + 1e-05;
               axis.valueRange = 1e-05;
            }
            startPrice = axis.maxValue;
         }
         if (debug) {
            Logger.debugPrint("ystep2=" + intervalPrice + " " + axis.maxValue + " " + axis.displayMin + " "
                  + axis.valueRange + " " + startPrice);
         }

         // Label precision is the larger of the step's digit count and the smaller bound's, so
         // small prices keep enough decimals.
         int digits = DateUtils.digitsOf(intervalPrice);
         double smallest = Math.min(Math.abs(axis.maxValue), Math.abs(axis.displayMin));
         if (axis.percentScale) {
            smallest = Math.min(Math.abs(axis.scaleMin), Math.abs(axis.minValue));
         }
         if (smallest != 0.0) {
            digits = Math.max(digits, DateUtils.digitsOf(smallest));
         }
         if (debugPercent) {
            Logger.debugPrint("ystep3=" + intervalPrice + " " + axis.maxValue + " " + axis.displayMin + " "
                  + digits + " " + startPrice);
         }

         if (axis.percentScale) {
            backGraphics.setColor(Colors.chartLevelColor);
            // Percent panes get a level line at 0%.
            int y1 = axis.priceToPixel(0.0);
            backGraphics.drawLine(xAxis.left, y1, xAxis.right, y1);
         }

         int lastLabelY = -1;
         double maxLabel = axis.percentScale ? axis.minValue : axis.displayMin;
         if (debugPercent) {
            Logger.debugPrint("yvalueMax=" + maxLabel);
         }
         if (axis.percentScale && axis == priceAxis) {
            backGraphics.drawString("%", xAxis.right + 5, priceAxis.colorIndex + labelMetrics.getDescent());
         }

         while (startPrice <= maxLabel) {
            double clipPrice = startPrice;
            int labelY = axis.percentScale ? axis.priceToPixel(startPrice) : axis.scaleToPixel(startPrice);
            String label = "";
            // Values within 1e-05 of zero print as "0". Others get a 1e-06 nudge away from zero
            // before truncation, so 0.2999999 with one digit still prints 0.3.
            if (Math.abs(clipPrice) < 1e-05) {
               label = "0";
            } else {
               double nudge = clipPrice < 0.0 ? -1e-06 : 1e-06;
               if (digits > 0) {
                  double factor = scaleSteps[digits];
                  clipPrice = (int) ((clipPrice + nudge) * factor) / factor;
                  label = priceFormat2.format(clipPrice);
               } else if (digits <= 0) {
                  // Non-positive digit counts truncate to a multiple of a power of ten: with
                  // digits -2, 1234 prints as 1200.
                  double factor = scaleSteps[-digits];
                  clipPrice = (int) ((clipPrice + nudge) / factor) * factor;
                  label = String.valueOf((int) clipPrice);
               }
            }
            if (debugPercent) {
               Logger.debugPrint("label=" + label + " " + clipPrice + " " + axis.maxValue + ":"
                     + axis.displayMin + " " + axis.top + " " + axis.bottom);
            }
            // Price rises upward, so each label's y is smaller; a label is drawn only when it sits
            // more than a line height above the last one drawn.
            if (lastLabelY == -1 || lastLabelY - labelY > lineHeight) {
               if (debugPercent) {
                  Logger.debugPrint("!label " + label + " " + labelY + " + " + labelMetrics.getDescent());
               }
               backGraphics.setColor(Colors.chartYAxisColor);
               if (axis == compareAxis) {
                  label = label + "%";
               }
               backGraphics.drawString(label, xAxis.right + 5, labelY + labelMetrics.getDescent());
               if (debugPercent) {
                  Logger.debugPrint("!grid " + labelY);
               }
               backGraphics.setColor(Colors.chartScaleColor);
               backGraphics.drawLine(xAxis.left + 1, labelY, xAxis.right - 1, labelY);
               lastLabelY = labelY;
            }
            // After the truncated log-scale low, the next label is the first whole step.
            if (resetToStep) {
               startPrice = intervalPrice;
               resetToStep = false;
               continue;
            }
            startPrice += intervalPrice;
         }
         return;
      }
   }

   /**
    * Places the end two slots past the last bar. In expanded view the end also moves by the zoom
    * percentage. For example, offset 200 at step 20 gives 240, capped at the last schedule slot.
    * The scrollbar extent is kept wide enough to reach the offset.
    */
   private final void scrollToLatest() {
      if (lastBarDate() == null) {
         return;
      }
      int offset = xAxis.schedule.indexOf(lastBarDate());
      if (offset == -1) {
         return;
      }
      if (isExpanded()) {
         offset += offset * zoomSteps[zoomIndex] / 100;
         if (offset >= xAxis.schedule.size()) {
            offset = xAxis.schedule.size() - 1;
         }
      }
      xAxis.schedule.setEnd(offset + 2);
      // When the newest bar is in view, the visible end index also moves to the last visible slot.
      if (hasCrosshairOffset()) {
         xAxis.setEndIndex(xAxis.schedule.getVisibleCount() - 1);
      }
      int start = toolbar.scrollbar.getValue();
      // Example: with value 100, visible 50 and offset 240, the extent becomes max(150, 240) - 100
      // = 140 and the maximum 240.
      int extent = Math.max(toolbar.scrollbar.getVisible() + start, offset) - start;
      toolbar.scrollbar.setValues(start, extent, 0, offset);
      scrolledToEnd = true;
   }

   public final void attachPanel(ChartPanel other) {
   }

   public final int getStudyMode() {
      return studyMode;
   }

   /**
    * Seven pixels narrower for intraday charts while streaming.
    */
   public final int plotWidth() {
      int w = xAxis.width;
      if (intradayMode && host.isStreaming()) {
         w -= 7;
      }
      return w;
   }

   public final boolean isColorBars() {
      return colorBars;
   }

   public final String getCurrentSymbol() {
      if (currentQuote != null) {
         return currentQuote.symbol;
      }
      return null;
   }

   /**
    * The loaded series' name, as sent by the server, for example to label a watch-list entry.
    */
   public final String getDescription() {
      if (currentQuote != null) {
         return currentQuote.name;
      }
      return null;
   }

   public final int getTimeRange() {
      return timeRange;
   }

   public final int getZoomIndex() {
      return zoomIndex;
   }

   public final boolean isExpanded() {
      return expanded;
   }

   public final int getChartTypeIndex() {
      return chartType;
   }

   /**
    * Time of the main series' last bar as a new Date, or null when there is no data.
    */
   public final Date lastBarDate() {
      if (currentQuote != null && currentQuote.getLastIndex() != -1) {
         return new Date(currentQuote.timeAt(currentQuote.getLastIndex()));
      }
      return null;
   }

   /**
    * Packs the series' last bar into a QuoteSnapshot for streaming, only for intraday series with
    * a non-zero last time. Its setters serve as plain slots: price holds the open, bid the high,
    * ask the low, last the close, end time the volume and size the time zone style. logQuote and
    * applyQuoteSnapshot read them back the same way.
    */
   private final QuoteSnapshot buildLastBarQuote(PriceSeries series) {
      if (intradayMode && series != null && series.getCount() != 0 && series.getLastTime() != 0L) {
         QuoteSnapshot bar = new QuoteSnapshot();
         // The bar time is reinterpreted in the exchange zone of its style.
         Date ts = toExchangeTime(new Date(series.getLastTime()), series.timeZoneStyle);
         // 432000000 ms is five days; a last bar further than that from now is logged but still
         // sent.
         long window = 432000000L;
         long nowMillis = new Date().getTime();
         if (ts.before(new Date(nowMillis - window)) || ts.after(new Date(nowMillis + window))) {
            Logger.recordErrorLine("Strange last mniute bar date (EST): " + ts.toString());
            Logger.recordErrorLine("Quote data size: " + series.getCount());
            Logger.recordErrorLine("Last quote data date: " + new Date(series.getLastTime()).toString());
         }
         bar.setStartTime(ts.getTime());
         bar.setBid(series.getLastHigh());
         bar.setPrice(series.getLastOpen());
         bar.setAsk(series.getLastLow());
         bar.setLast(series.getLastClose());
         bar.setEndTime(series.getLastVolume());
         bar.setSize(series.timeZoneStyle);
         return bar;
      }
      return null;
   }

   /**
    * Looks up a cached series, recording any symbol other than the main one in requestedSymbols. A
    * request-style key is cut to the text between "symbol=" and the next "&", so
    * "a?symbol=XYZ&p=1" is recorded and looked up as XYZ. Such a key must contain "&" after the
    * symbol.
    */
   public final PriceSeries findQuoteData(String symbol) {
      if (!symbol.equals(this.symbol)) {
         if (symbol.indexOf("symbol=") >= 0) {
            String sub = symbol.substring(symbol.indexOf("symbol=") + "symbol=".length());
            symbol = sub.substring(0, sub.indexOf("&"));
         }
         requestedSymbols.put(symbol, symbol);
      }
      return (PriceSeries) dataCache.quoteCache.get(symbol);
   }

   /**
    * Joins the requested symbols with commas in Hashtable enumeration order, which is unspecified,
    * and returns null when there are none.
    */
   public final String getRequestedSymbols() {
      String symbols = null;
      Enumeration elements = requestedSymbols.elements();
      while (elements.hasMoreElements()) {
         String next = (String) elements.nextElement();
         if (symbols == null) {
            symbols = next;
            continue;
         }
         symbols = symbols + "," + next;
      }
      return symbols;
   }

   public final boolean isLogScale() {
      return logScale;
   }

   public final String getSymbol() {
      return symbol;
   }

   /**
    * Null or "Price" selects the price pane; any other label looks up its named pane, which may be
    * null.
    */
   private final ChartPane axisFor(String label) {
      if (label != null && !label.equals("Price")) {
         return (ChartPane) axisByName.get(label);
      }
      return priceAxis;
   }

   /**
    * Copies a streamed bar into the series. An existing bar at that date has each changed field
    * overwritten; otherwise a new bar is appended. Returns true when anything changed. Open
    * interest is never compared.
    */
   private final boolean updateSeriesValue(Quote rec, PriceSeries2 target) {
      boolean dirty = false;
      int idx = target.indexForDate(rec.date);
      if (idx != -1) {
         if (target.opens[idx] != rec.open) {
            target.opens[idx] = rec.open;
            dirty = true;
         }
         if (target.highs[idx] != rec.high) {
            target.highs[idx] = rec.high;
            dirty = true;
         }
         if (target.lows[idx] != rec.low) {
            target.lows[idx] = rec.low;
            dirty = true;
         }
         if (target.closes[idx] != rec.close) {
            target.closes[idx] = rec.close;
            dirty = true;
         }
         if (target.volumes[idx] != rec.volume) {
            target.volumes[idx] = rec.volume;
            dirty = true;
         }
      } else {
         target.addBar(new Bar(rec.date, rec.open, rec.high, rec.low, rec.close, rec.volume, rec.openInterest));
         dirty = true;
      }
      return dirty;
   }

   /**
    * Only failed quote requests are handled. For the main request, the unprefixed message is kept
    * for display in place of the chart. The symbol switches to the failed one so the error belongs
    * to it, and the log gets the prefixed text. A preload without bars arrives here too and is
    * handed on as an empty preload.
    */
   public final void onError(Marker result, Exception ex) {
      try {
         if (result.name.equals("preloaddata")) {
            // A failed preload goes through the normal preload path, which detaches the preload
            // source when the series has no bars.
            onResult(result);
         }
         if (result.name.equals("quotedata")) {
            LoadRequest request = (LoadRequest) result.highValue;
            PriceSeries2 series = (PriceSeries) result.extraValue;
            synchronized (lock) {
               // The request is removed before the failure is handled.
               dataCache.removeRequest((RequestHandle) result.lowValue);
               if (!request.failed) {
                  requestRedraw();
                  errorMessage = result.text;
                  redrawPending = false;
                  result.text = request.status + "/" + series.symbol + " " + result.text;
                  Logger.logEvent(result.text);
                  symbol = request.status;
                  // A streaming chart resets its live bar and stops its streamers.
                  if (host.isStreaming()) {
                     resetCrosshair(false);
                     host.stopStreamers();
                  }
                  chartRenderer.onTextChanged(symbol);
                  requestRedraw();
               }
            }
         }
      } catch (Exception e) {
         Logger.reportException("CC.34", e);
      }
   }

   /**
    * Dispatches results by name. "preloaddata" attaches earlier bars to the main series.
    * "quotedata" caches a series and, for the main request, makes it the chart's series.
    * "streamdata" applies streamed bar and quote messages once main data has arrived.
    */
   public final void onResult(Marker data) {
      try {
         if (data.name.equals("preloaddata")) {
            LoadRequest request = (LoadRequest) data.highValue;
            PriceSeries series = (PriceSeries) data.extraValue;
            Logger.printIfLevel("preload data arrived: size=" + series.getCount(), 4);
            if (series.getCount() > 0) {
               Logger.printIfLevel("; range=" + new Date(series.dates[series.getFirstIndex()]) + "-"
                     + new Date(series.dates[series.getLastIndex()]), 4);
            }
            dataCache.removeRequest((RequestHandle) data.lowValue);
            synchronized (lock) {
               // The first attached preload refreshes the view, and later ones only redraw. An
               // empty preload detaches the source.
               if (currentQuote != null) {
                  if (currentQuote.source == null) {
                     currentQuote.source = series.getCount() > 0 ? series : null;
                     refreshView();
                  } else {
                     currentQuote.source = series.getCount() > 0 ? series : null;
                     requestRedraw();
                  }
               }
            }
         } else if (data.name.equals("quotedata")) {
            LoadRequest request = (LoadRequest) data.highValue;
            PriceSeries series = (PriceSeries) data.extraValue;
            series.getCount();
            synchronized (lock) {
               // The error text is cleared when the result carries a request handle or any bars.
               if (data.lowValue != null || series.getCount() != 0) {
                  errorMessage = null;
               }
               clearAnnotations();
               series.computeStats();

               // On an option chart, a result for a special symbol becomes the parent series,
               // drawn alongside the option instead of replacing it.
               if (currentQuote != null && DataEngine.isOptionSymbol(symbol)
                     && DataEngine.isSpecialSymbol(request.status)) {
                  currentQuote.parent = series;
               } else {
                  dataCache.quoteCache.put(request.status, series);
                  // Results with failed set are also cached under "symbol=" plus the status and
                  // the series' duration attribute.
                  if (request.failed) {
                     String duration = (String) series.getAttribute("duration");
                     String key = "symbol=" + request.status + duration;
                     dataCache.quoteCache.put(key, series);
                  }
               }

               // Main results rebuild the schedule, reset the live bar, switch to the new symbol
               // and notify the renderer.
               if (!request.failed) {
                  updateRange(series);
                  crosshair = new Bar(new Date(0L), 0.0, 0.0, 0.0, 0.0, 0L, 0L);
                  // A change to a mutual fund or "$FX" symbol switches the toolbar to price style 2 (Line).
                  if ((symbol == null || !request.status.equals(symbol))
                        && (DataEngine.isMutualFund(request.status)
                              || request.status.toUpperCase().startsWith("$FX"))) {
                     toolbar.selectPeriod(2, false);
                  }
                  symbol = request.status;
                  currentQuote = series;
                  chartRenderer.onTextChanged(symbol);
                  dataChanged = true;

                  // A replay set up by the "r" command starts when the result answers a dated
                  // request; otherwise any replay is stopped and dropped.
                  if (request.time != null && cloneWindow != null) {
                     cloneWindow.start();
                  } else if (cloneWindow != null) {
                     cloneWindow.stopped = true;
                     cloneWindow = null;
                  }

                  // Fast streaming is on unless the property turns it off or standard streaming is
                  // forced; it resubscribes right away with the new last bar.
                  boolean fastStream = settings.getBooleanProperty("fastStreaming", true) && !settings.forceStandardStreaming;
                  if (host.isStreaming() && fastStream) {
                     resetCrosshair(false);
                     sendQuoteUpdate();
                  }
                  // Comparisons need their own data, so studies are rebuilt when not streaming.
                  if (studyList.size() > 0 && !host.isStreaming()) {
                     rebuildStudies(false, false);
                  }
               } else if (host.isStreaming() && host.canStream()
                     && (requestedSymbols.containsKey(request.status) || isStudySymbol(request.status))) {
                  // Secondary results for a requested or comparison symbol resubscribe while
                  // streaming, so the stream includes their last bars.
                  sendQuoteUpdate();
               }

               dataCache.removeRequest((RequestHandle) data.lowValue);
               if (data.lowValue != null || series.getCount() > 0) {
                  redrawPending = true;
               }
               Logger.addEvent(data.text, false);

               // When studies need lookback and preload is on, the refresh waits for the preload
               // result, which calls refreshView; otherwise the view is refreshed now.
               int bars = maxStudyOffset();
               if (!request.failed && preloadEnabled && bars > 0) {
                  dataCache.requestPreload(toolbar.resolveSymbol(symbol), toolbar.buildPeriodParms(bars, currentQuote));
               } else {
                  refreshView();
               }
            }
         } else if (data.name.startsWith("streamdata") && dataChanged) {
            // All streamed messages are applied under lock.
            synchronized (lock) {
               boolean refresh = false;
               // An intraday view not yet pinned to the newest bar is pinned first.
               if (!scrolledToEnd && intradayMode) {
                  scrollToLatest();
                  refresh = true;
               }
               // Iterates over a copy of the message list.
               Vector messages = (Vector) ((Vector) data.extraValue).clone();
               for (int idx = 0; idx < messages.size(); idx++) {
                  String message = (String) messages.elementAt(idx);
                  // "bar|" messages carry whole bars with their time kept. While a replay exists,
                  // messages are applied only when the result has no owner.
                  if (message.startsWith("bar|") && (cloneWindow == null || data.owner == null)) {
                     applyBar(parseQuoteMessage(message, true, true), intradayMode);
                     refresh = true;
                  }
                  if (message.startsWith("quote|")) {
                     // "quote|" ticks keep their time only in intraday mode, and for the main
                     // symbol they update the title, info panel and live bar. A live price still
                     // inside the price pane only needs a repaint; one outside it needs a redraw.
                     Quote rec = parseQuoteMessage(message, intradayMode, false);
                     if (symbol.equals(rec.symbol) && (cloneWindow == null || data.owner == null)) {
                        applyQuote(rec);
                        volumeCanvas.paintInfo();
                        volumeCanvas.repaint();
                        int y = priceAxis.scaleToPixel(crosshair.close);
                        if (priceAxis.top <= y && y <= priceAxis.labelHeight && !refresh) {
                           doRecalc();
                        } else {
                           refresh = true;
                        }
                     }
                  }
                  if (message.startsWith("status")) {
                     Logger.debugPrint(message);
                  }
                  // "end" records the result's timestamp with the monitor service.
                  if (message.startsWith("end")) {
                     ((MonitorService) MonitorService.getInstance()).addSample(data.timestamp);
                  }
               }
               // markRepaint(false) sets repaintNeeded without fullRedraw.
               if (refresh) {
                  markRepaint(false);
               }
               repaint();
               return;
            }
         }
      } catch (Exception e) {
         Logger.reportException("CC.onResult", e);
      }
   }

   /**
    * Time zone styles 3 to 6 are formatted in CST, and all others in EST.
    */
   private static final boolean isMacdStyle(int timeStampStyle) {
      return timeStampStyle >= 3 && timeStampStyle <= 6;
   }

   /**
    * Formats a time in the exchange zone of the given style, holding that format's monitor.
    */
   private static final String formatExchangeTime(int timeZoneStyle, long time) {
      SimpleDateFormat format = isMacdStyle(timeZoneStyle) ? cstDateFormat : estDateFormat;
      synchronized (format) {
         return format.format(new Date(time));
      }
   }

   /**
    * True when any comparison's symbol equals the given one.
    */
   private final boolean isStudySymbol(String studySymbol) {
      for (int i = 0; i < studyList.size(); i++) {
         if (((Criterion) studyList.elementAt(i)).values[0].equals(studySymbol)) {
            return true;
         }
      }
      return false;
   }

   public final boolean isIntradayMode() {
      return intradayMode;
   }

   /**
    * True when the main series' latest time has a schedule slot at or left of the last visible
    * slot. Requires currentQuote.
    */
   private final boolean hasCrosshairOffset() {
      if (xAxis.schedule.indexForTime(currentQuote.stats.maxTime) != -1) {
         return xAxis.lastIndex() >= xAxis.schedule.indexForTime(currentQuote.stats.maxTime);
      }
      return false;
   }

   /**
    * Forwards key presses to mouseHandler.
    */
   public final boolean keyDown(Event event, int key) {
      return mouseHandler.handleKeyPress(event, key);
   }

   /**
    * Formats the date's fields in the JVM default zone and parses them back as EST or CST wall
    * time. The result is the instant at which the exchange clock shows the same fields. Returns
    * null when the text cannot be parsed.
    */
   private static final Date toExchangeTime(Date date, int timeZoneStyle) {
      try {
         String text;
         synchronized (dateTimeFormat) {
            text = dateTimeFormat.format(date);
         }
         SimpleDateFormat format = isMacdStyle(timeZoneStyle) ? cstDateFormat : estDateFormat;
         synchronized (format) {
            return format.parse(text);
         }
      } catch (ParseException e) {
         return null;
      }
   }

   /**
    * The AWT 1.0 mouse callbacks forward to mouseHandler and return its handled flag; mouseEnter
    * goes to handleMove and mouseMove to handleMouseDown.
    */
   public final boolean mouseDown(Event event, int x, int y) {
      return mouseHandler.beginDrag(event, x, y);
   }

   public final boolean mouseDrag(Event event, int x, int y) {
      return mouseHandler.handleDrag(event, x, y);
   }

   public final boolean mouseEnter(Event event, int x, int y) {
      return mouseHandler.handleMove(event, x, y);
   }

   public final boolean mouseExit(Event event, int x, int y) {
      return mouseHandler.handleMouseExit(event, x, y);
   }

   public final boolean mouseMove(Event event, int x, int y) {
      return mouseHandler.handleMouseDown(event, x, y);
   }

   public final boolean mouseUp(Event event, int x, int y) {
      return mouseHandler.handleMouseUp(event, x, y);
   }

   /**
    * Subscribes to streaming. With an intraday last bar, it first adds every comparison symbol to
    * requestedSymbols. It then sends snapshots of the main series and of each other requested
    * symbol that has one. Otherwise it subscribes the main symbol by name.
    */
   private final void sendQuoteUpdate() {
      QuoteSnapshot bar = buildLastBarQuote(currentQuote);
      if (bar != null) {
         Hashtable map = new Hashtable<>();
         map.put(symbol, bar);
         for (int i = 0; i < studyList.size(); i++) {
            Criterion crit = (Criterion) studyList.elementAt(i);
            requestedSymbols.put(crit.values[0], crit.values[0]);
         }
         Enumeration symbols = requestedSymbols.elements();
         while (symbols.hasMoreElements()) {
            String other = (String) symbols.nextElement();
            if (!other.equals(symbol)) {
               QuoteSnapshot otherBar = buildLastBarQuote(findQuoteData(other));
               if (otherBar != null) {
                  map.put(other, otherBar);
               }
            }
         }
         host.streamSymbols(map);
         return;
      }
      host.streamSymbol(symbol);
   }

   /**
    * Copies the current front image, then recomposes it with paintBuffer, so the screen shows the
    * previous composition until the next paint; update recomposes first. Nothing is drawn before
    * the first buffers exist.
    */
   public final void paint(Graphics graph) {
      synchronized (lock) {
         if (frontImage != null) {
            graph.drawImage(frontImage, 0, 0, this);
            paintBuffer();
            toolbar.refreshPanels();
         }
      }
   }

   /**
    * Reads fixed positions of a "MM/dd/yyyy HH:mm" text: month at 0-1, day at 3-4, year at 6-9,
    * hour at 11-12 and minute at 14-15, with seconds set to 0. The deprecated Date constructor
    * interprets the fields in the JVM default zone.
    */
   private final Date parseDateString(String line) {
      return new Date(DateUtils.parseInt(line.substring(6, 10), 0) - 1900,
            DateUtils.parseInt(line.substring(0, 2), 0) - 1, DateUtils.parseInt(line.substring(3, 5), 0),
            DateUtils.parseInt(line.substring(11, 13), 0), DateUtils.parseInt(line.substring(14, 16), 0), 0);
   }

   /**
    * Parses a "|"-separated message: kind, symbol, time text, open, high, low, close and volume,
    * with spaces removed from the volume. Quote messages also carry change, bid, ask, bid size and
    * ask size. keepTime false truncates the date to the day.
    */
   private final Quote parseQuoteMessage(String line, boolean keepTime, boolean chartBar) {
      Tokenizer tok = new Tokenizer(line, '|');
      tok.nextToken();
      String quoteSymbol = tok.nextToken();
      String label = tok.nextToken();
      double open = DateUtils.parseDoubleOr(tok.nextToken(), 0.0);
      double high = DateUtils.parseDoubleOr(tok.nextToken(), 0.0);
      double low = DateUtils.parseDoubleOr(tok.nextToken(), 0.0);
      double close = DateUtils.parseDoubleOr(tok.nextToken(), 0.0);
      long volume = DateUtils.parseLong(DateUtils.removeSpaces(tok.nextToken()), 0L);
      Date d = parseDateString(label);
      Quote r = new Quote(keepTime ? d : DateUtils.truncateToDay(d), open, high, low, close, volume, 0L);
      r.symbol = quoteSymbol;
      if (!chartBar) {
         r.change = !chartBar ? DateUtils.parseDoubleOr(tok.nextToken(), 0.0) : 0.0;
         r.bid = DateUtils.parseDoubleOr(tok.nextToken(), 0.0);
         r.ask = DateUtils.parseDoubleOr(tok.nextToken(), 0.0);
         r.bidSize = DateUtils.parseInt(tok.nextToken(), 0);
         r.askSize = DateUtils.parseInt(tok.nextToken(), 0);
      }
      r.timeText = label;
      return r;
   }

   /**
    * The zoom step in expanded view, otherwise 0.
    */
   public final int getExpandSteps() {
      return isExpanded() ? zoomSteps[zoomIndex] : 0;
   }

   /**
    * The largest lookback among the active studies, 0 when there are none.
    */
   public final int maxStudyOffset() {
      int offset = 0;
      for (int idx = 0; idx < activeStudies.size(); idx++) {
         int stack = studyOffset((Criterion) activeStudies.elementAt(idx));
         if (stack > offset) {
            offset = stack;
         }
      }
      return offset;
   }

   /**
    * Lookback for one study: its own computeIndex, or its own plus that of a study drawn on it,
    * whichever is larger. A study needing 14 bars with a study needing 20 drawn on it gives 34.
    */
   public final int studyOffset(Criterion agent) {
      String key = agent.key();
      int offset = agent.computeIndex();
      for (int i = 0; i < activeStudies.size(); i++) {
         Criterion study = (Criterion) activeStudies.elementAt(i);
         if (study.getLabel() != null && study.getLabel().equals(key)) {
            int stack = study.computeIndex() + agent.computeIndex();
            if (stack > offset) {
               offset = stack;
            }
         }
      }
      return offset;
   }

   /**
    * Picks x-axis labels for daily and longer charts. It tries ever coarser modes from chartType
    * upward and returns the first whose labels do not overlap. Mode 7 produces no labels, so at
    * worst the search ends with an empty list.
    */
   private final Vector buildDayTicks() {
      Vector items = new Vector<>();
      // try ever coarser label granularities until the labels no longer overlap
      for (int mode = chartType; mode <= 7; mode++) {
         boolean overlap = false;
         items.removeAllElements();
         int lastYear = -1;
         int lastMonth = -1;
         int lastWeekday = -1;
         int nextFree = -1;
         for (int idx = xAxis.firstIndex(); idx <= xAxis.lastIndex(); idx++) {
            Date ts = xAxis.schedule.dates[idx];
            int year = ts.getYear();
            int month = ts.getMonth();
            int date = ts.getDate();
            int day = ts.getDay();
            // Weekday counted from Monday as 0, with Sunday as 6.
            int weekday = day == 0 ? 6 : day - 1;
            // On daily bars, a week starts where the weekday drops, and a month starts before the
            // 10th of a later month. A year starts when the year grows. On chart types at or above
            // 1, 2 and 4 respectively, the week, month and year flags are always true.
            boolean newWeek = !(chartType < 1 && (idx == 0 || weekday >= lastWeekday));
            boolean newMonth = !(chartType < 2 && (idx == 0 || month <= lastMonth && year <= lastYear || date >= 10));
            boolean newYear = !(chartType < 4 && (idx == 0 || year <= lastYear));
            String label = null;
            switch (mode) {
               case 0:
                  label = DateUtils.pad2(month + 1) + "/" + DateUtils.pad2(date);
                  break;
               case 1:
                  if (newWeek) {
                     label = DateUtils.pad2(month + 1) + "/" + DateUtils.pad2(date);
                  }
                  break;
               case 2:
                  if (newMonth) {
                     // January shows the year instead of the month name.
                     label = month == 0 ? DateUtils.yearLabel(year) : DateUtils.monthNames[month];
                  }
                  break;
               case 3:
                  if (newMonth && month % 3 == 0) {
                     label = month == 0 ? DateUtils.yearLabel(year) : DateUtils.monthNames[month];
                  }
                  break;
               case 4:
                  if (newYear) {
                     label = DateUtils.yearLabel(year);
                  }
                  break;
               case 5:
                  if (newYear && year % 5 == 0) {
                     label = DateUtils.yearLabel(year);
                  }
                  break;
               case 6:
                  if (newYear && year % 10 == 0) {
                     label = DateUtils.yearLabel(year);
                  }
                  break;
               default:
                  break;
            }
            if (label != null) {
               int slot = xAxis.intPositionOf(idx);
               // A label starting before the previous label's end plus 5 pixels rejects this mode.
               if (nextFree != -1 && slot < nextFree) {
                  overlap = true;
                  break;
               }
               items.addElement(new TickLabel(this, label, slot, 0));
               nextFree = slot + labelMetrics.stringWidth(label) + 5;
            }
            lastYear = year;
            lastMonth = month;
            lastWeekday = weekday;
         }
         if (!overlap) {
            return items;
         }
      }
      return items;
   }

   /**
    * Renders the chart into a new image for printing. With large true the size is capped at the
    * settings' maximum, and null is returned when no cap was needed. The time range is set to 0
    * for the print; the finally block restores it and redraws the screen.
    */
   public final Image createPrintImage(boolean large) {
      int mode = timeRange;
      try {
         synchronized (lock) {
            canvasWidth = size().width;
            canvasHeight = size().height;
            if (large) {
               boolean resized = false;
               if (canvasWidth > settings.maxWidth) {
                  canvasWidth = settings.maxWidth;
                  resized = true;
               }
               if (canvasHeight > settings.maxHeight) {
                  canvasHeight = settings.maxHeight;
                  resized = true;
               }
               // Returning null here still runs the finally block, which restores the range and
               // redraws.
               if (!resized) {
                  return null;
               }
            }
            Graphics graphics = getGraphics();
            graphics.setColor(Colors.chartPrintingMessageColor);
            graphics.drawString("Creating Printable Image", xAxis.left + 5, priceAxis.labelHeight - 6);
            graphics.dispose();
            Image image = createImage(canvasWidth, canvasHeight);
            if (image != null) {
               printWidth = canvasWidth;
               printHeight = canvasHeight;
               printing = true;
               // refreshChart now draws into buffers of the print size because printing is set.
               setTimeRange(0);
               refreshChart();
               Graphics printGraphics = image.getGraphics();
               printGraphics.drawImage(frontImage, 0, 0, this);
               paint(printGraphics);
               printGraphics.dispose();
               // Waits until the image is complete before returning it.
               MediaTracker tracker = new MediaTracker(this);
               tracker.addImage(image, 0);
               tracker.waitForAll();
            }
            return image;
         }
      } catch (Exception e) {
         Logger.reportException("CC.02", e);
         return null;
      } finally {
         printing = false;
         setTimeRange(mode);
         refreshChart();
      }
   }

   /**
    * Picks x-axis labels for intraday charts, trying modes from fine to coarse and returning the
    * first without overlaps. Mode 0 shows day names, hours and quarter hours; 1 days, hours and
    * half hours; 2 days and hours; 3 days and odd hours; 4 days only; 5 Mondays as month/day; 6
    * and 7 nothing.
    */
   private final Vector buildTimeTicks() {
      Vector items = new Vector<>();
      // The closing hour comes from the session end offset; 57600000 ms gives 16, and hour labels
      // at or after it are skipped.
      int closeHour = studyOffsetEnd / 3600000;
      for (int mode = 0; mode <= 7; mode++) {
         boolean overlap = false;
         items.removeAllElements();
         int lastDay = -1;
         int lastHour = -1;
         int nextFree = -1;
         // Set whenever a day label is produced. The next overlap after that, whether the day
         // label itself or a later label, is dropped instead of rejecting the mode.
         boolean forceNext = false;
         boolean alternate = false;
         boolean showText = true;
         for (int i = xAxis.firstIndex(); i <= xAxis.lastIndex(); i++) {
            Date ts = xAxis.schedule.dates[i];
            int day = ts.getDay();
            int hour = ts.getHours();
            int minute = ts.getMinutes();
            String label = null;
            int weight = 0;
            switch (mode) {
               case 0:
                  if (lastDay != day && hour < closeHour - 1) {
                     forceNext = true;
                     label = DateUtils.dayNames[day];
                     weight = 1;
                     break;
                  }
                  if (lastHour != -1 && lastHour != hour && hour < closeHour) {
                     if (minute == 30) {
                        label = DateUtils.hourNames[hour] + ":30";
                        break;
                     }
                     label = DateUtils.hourNames[hour] + ":00";
                     break;
                  }
                  if (minute % 15 == 0 && hour < closeHour) {
                     label = DateUtils.hourNames[hour] + ":" + DateUtils.pad2(minute);
                  }
                  break;
               case 1:
                  if (lastDay != day && hour < closeHour - 1) {
                     forceNext = true;
                     label = DateUtils.dayNames[day];
                     weight = 1;
                     break;
                  }
                  if (lastHour != -1 && lastHour != hour && hour < closeHour) {
                     if (minute == 30) {
                        label = DateUtils.hourNames[hour] + ":30";
                        break;
                     }
                     label = DateUtils.hourNames[hour] + ":00";
                     break;
                  }
                  if (minute == 30 && hour < closeHour) {
                     label = DateUtils.hourNames[hour] + ":30";
                  }
                  break;
               case 2:
                  if (lastDay != day) {
                     forceNext = true;
                     label = DateUtils.dayNames[day];
                     weight = 1;
                     break;
                  }
                  if (lastHour != -1 && lastHour != hour && hour < closeHour) {
                     label = DateUtils.hourNames[hour];
                  }
                  break;
               case 3:
                  if (lastDay != day) {
                     forceNext = true;
                     label = DateUtils.dayNames[day];
                     weight = 1;
                     break;
                  }
                  if (lastHour != -1 && lastHour != hour && hour % 2 == 1 && hour < closeHour) {
                     label = DateUtils.hourNames[hour];
                  }
                  break;
               case 4:
                  if (lastDay != day) {
                     label = DateUtils.dayNames[day];
                     weight = 1;
                  }
                  break;
               case 5:
                  if (lastDay != day) {
                     if (day == 1) {
                        forceNext = true;
                        label = (ts.getMonth() + 1) + "/" + ts.getDate();
                        weight = 1;
                     }
                     // Mode 5 tracks every day change, so only the first slot of a Monday is
                     // labelled.
                     lastDay = day;
                  }
                  break;
               default:
                  break;
            }
            if (label != null) {
               int slot = xAxis.intPositionOf(i);
               if (alternate) {
                  items.addElement(new TickLabel(this, showText ? label : null, slot, weight));
                  nextFree = slot + labelMetrics.stringWidth(label) + 5;
                  showText = !showText;
               } else if (nextFree != -1 && slot < nextFree) {
                  if (!forceNext) {
                     overlap = true;
                     break;
                  }
                  forceNext = false;
               } else {
                  items.addElement(new TickLabel(this, label, slot, weight));
                  nextFree = slot + labelMetrics.stringWidth(label) + 5;
               }
               // The previous hour and day only advance when a label is produced.
               lastHour = hour;
               lastDay = day;
            }
         }
         if (!overlap) {
            return items;
         }
      }
      return items;
   }

   /**
    * Computes a result series for each active study and ranges its pane. A study drawn on the
    * volume pane runs on volumes, and one drawn on another study runs on that pane's first
    * computed result. Other studies run on the main series aligned to their lookback. The first
    * indicator in settings.studies that accepts the key does the calculation.
    */
   private final void computeStudies() {
      if (!showStudies) {
         return;
      }
      if (host.currentStudySet == null) {
         return;
      }
      try {
         for (int idx = 0; idx < activeStudies.size(); idx++) {
            Criterion crit = (Criterion) activeStudies.elementAt(idx);
            // The low starts at Double.MAX_VALUE and the high at its negative, so the first value
            // replaces both.
            if (crit.palette != priceAxis && crit.palette != volumeAxis && crit.shaded) {
               ChartPane axis = crit.palette;
               axis.maxValue = Double.MAX_VALUE;
               axis.displayMin = -1.7976931348623157E308;
            }
         }

         for (int idx = 0; idx < activeStudies.size(); idx++) {
            Criterion studyCriterion = (Criterion) activeStudies.elementAt(idx);
            TimeSeriesData resultSeries = null;
            boolean baseCalc = true;
            PriceSeries2 tmpSeries = null;
            double[] origCloses = null;
            try {
               if (studyCriterion.getLabel() != null) {
                  ChartPane axis = axisFor(studyCriterion.getLabel());
                  if (axis == volumeAxis) {
                     // studies on the volume pane run on volumes instead of closes
                     tmpSeries = currentQuote.alignTo(studyOffset(studyCriterion));
                     double[] volume = new double[tmpSeries.closes.length];
                     for (int i = 0; i < tmpSeries.closes.length; i++) {
                        volume[i] = tmpSeries.volumes[i];
                     }
                     // The substituted closes are put back in the finally block below.
                     origCloses = tmpSeries.closes;
                     tmpSeries.closes = volume;
                  } else {
                     Criterion base = null;
                     for (int idx2 = 0; idx2 < activeStudies.size(); idx2++) {
                        Criterion ck = (Criterion) activeStudies.elementAt(idx2);
                        if (ck.palette == axis && ck.chart != null) {
                           base = ck;
                           break;
                        }
                     }
                     // IFISH receives the base study's key through values[2], which is cleared
                     // again after the calculation.
                     if (base != null && studyCriterion.instrument.key.equals("IFISH")) {
                        studyCriterion.values[2] = base.instrument.key;
                     }
                     // A labelled study whose pane has no computed study yet is skipped.
                     if (base == null) {
                        continue;
                     }
                     tmpSeries = currentQuote.alignTo(studyOffset(base));
                     origCloses = tmpSeries.closes;
                     tmpSeries.closes = base.chart.values[0];
                  }
               } else {
                  tmpSeries = currentQuote.alignTo(studyOffset(studyCriterion));
               }

               // alignTo returns the quote with extra leading bars for the study's lookback. extra
               // counts them, and setFirstIndex(extra) starts the result after them, so it spans the
               // bars of currentQuote. For example, 520 aligned bars against 500 quote bars gives extra
               // 20.
               int extra = tmpSeries.getCount() - currentQuote.getCount();
               // When extra is positive, the duration attribute records the start of the aligned
               // data; otherwise the main series' duration is reused when none is set.
               if (extra > 0) {
                  tmpSeries.setAttribute("duration",
                        toolbar.buildStartParms(new Date(tmpSeries.dates[tmpSeries.getFirstIndex()])));
               } else if (tmpSeries.getAttribute("duration") == null) {
                  tmpSeries.setAttribute("duration", currentQuote.getAttribute("duration"));
               }

               // RMA takes its column count from values[2]; a value below 1 skips the calculation.
               if (studyCriterion.instrument.key.equals("RMA")) {
                  int period = DateUtils.parseInt(studyCriterion.values[2], 0);
                  if (period < 1) {
                     baseCalc = false;
                  } else {
                     resultSeries = new TimeSeriesData(tmpSeries.getLastIndex() + 1, period);
                  }
               } else {
                  resultSeries = new TimeSeriesData(tmpSeries.getLastIndex() + 1, studyCriterion.instrument.index);
               }

               // HV gets its annualising period in values[1]: 262 for daily, 52 weekly, 12
               // monthly, 4 quarterly, 1 yearly. Intraday, it is session minutes divided by
               // chartType times 262, so a 390-minute session at 5 gives 78 * 262 = 20436.
               // values[1] is cleared afterwards.
               if (studyCriterion.instrument.key.equals("HV")) {
                  if (!intradayMode) {
                     String code = toolbar.getFrequencyCode();
                     if (code.equals("d")) {
                        studyCriterion.values[1] = "262";
                     } else if (code.equals("w")) {
                        studyCriterion.values[1] = "52";
                     } else if (code.equals("m")) {
                        studyCriterion.values[1] = "12";
                     } else if (code.equals("q")) {
                        studyCriterion.values[1] = "4";
                     } else if (code.equals("y")) {
                        studyCriterion.values[1] = "1";
                     }
                  } else {
                     int minutes = (studyOffsetEnd - studyOffsetStart) / 1000 / 60;
                     studyCriterion.values[1] = String.valueOf(minutes / getChartTypeIndex() * 262);
                  }
               }

               // FGPC and FGPR are handled by a SwingProjection bound to the study's pane instead
               // of an indicator; FGPC uses the range scale and FGPR the price scale.
               if (!studyCriterion.instrument.key.equals("FGPC") && !studyCriterion.instrument.key.equals("FGPR")) {
                  if (baseCalc) {
                     baseCalc = false;
                     for (int j = 0; j < settings.studies.size(); j++) {
                        baseCalc = ((Indicator) settings.studies.elementAt(j)).calculate(host,
                              studyCriterion.instrument.key, tmpSeries, resultSeries, studyCriterion.values);
                        if (baseCalc) {
                           break;
                        }
                     }
                  }
               } else {
                  int projectionMode = studyCriterion.instrument.key.equals("FGPC")
                        ? SwingProjection.SCALE_RANGE : SwingProjection.SCALE_PRICE;
                  SwingProjection analyzer = new SwingProjection(studyCriterion, chartRenderer.getSource());
                  analyzer.setArea(new ChartAdapter(xAxis, studyCriterion.palette));
                  studyCriterion.study = analyzer;
                  analyzer.reset(currentQuote, resultSeries, projectionMode, studyCriterion.values);
                  baseCalc = true;
               }

               // EMAD takes a negative displacement from values[1]: "-3" drops the last three
               // result points. Positive or unparsable values leave the result as it is.
               if (studyCriterion.instrument.key.equals("EMAD")) {
                  int shift = 0;
                  try {
                     shift = -Integer.parseInt(studyCriterion.values[1]);
                     if (shift < 0) {
                        shift = 0;
                     }
                  } catch (NumberFormatException ex) {
                  }
                  resultSeries.setLastIndex(resultSeries.getLastIndex() - shift);
               } else if (studyCriterion.instrument.key.equals("HV")) {
                  studyCriterion.values[1] = null;
               } else if (studyCriterion.instrument.key.equals("IFISH")) {
                  studyCriterion.values[2] = null;
               }

               // A successful result becomes the study's chart, and a shaded study gets the data
               // range for the visible dates and a pane range.
               if (baseCalc) {
                  resultSeries.setFirstIndex(extra);
                  studyCriterion.chart = resultSeries;
                  if (studyCriterion.shaded) {
                     resultSeries.updateRange(xAxis.startDate(), xAxis.endDate());
                     applyCriterionRange(studyCriterion, resultSeries);
                  }
                  continue;
               }
               // RG_HI still ranges its pane when no calculation succeeded.
               if (studyCriterion.instrument.key.equals("RG_HI")) {
                  applyCriterionRange(studyCriterion, resultSeries);
               }
            } catch (Exception e) {
               // A failing study is logged with its state, and the loop continues with the next
               // one.
               String msg = "CC.13:" + studyCriterion + "|" + baseCalc + "|";
               if (currentQuote != null) {
                  msg = msg + "qd:" + currentQuote.getCount() + "[" + currentQuote.getFirstIndex() + "-"
                        + currentQuote.getLastIndex() + "]";
               }
               String detail = msg + "|ri:" + resultSeries;
               if (resultSeries != null) {
                  detail = detail + " " + resultSeries.getCount();
               }
               Logger.reportException(detail, e);
            } finally {
               if (tmpSeries != null && origCloses != null) {
                  tmpSeries.closes = origCloses;
               }
            }
         }
         return;
      } catch (Exception ex) {
         Logger.reportException("CC.14", ex);
      }
   }

   /**
    * Logs a snapshot's time in its exchange zone, with its bar values in the slot order described
    * at buildLastBarQuote.
    */
   public static final void logQuote(QuoteSnapshot quote, String remark) {
      String time = formatExchangeTime(quote.getSize(), quote.getStartTime());
      Logger.recordErrorLine(remark + " T:" + time + " O:" + twoDecimalFormat.format(quote.getPrice())
            + " H:" + twoDecimalFormat.format(quote.getBid()) + " L:" + twoDecimalFormat.format(quote.getAsk())
            + " C:" + twoDecimalFormat.format(quote.getLast()) + " V:" + wholeNumberFormat.format(quote.getEndTime()));
   }

   /**
    * Merges a streamed bar into its cached comparison series, and into the main series when the
    * symbol matches. When the merge appends a new last bar and the view is pinned to the end, the
    * window advances by the slots gained and the live bar restarts at the new close. Returns
    * whether the main series changed.
    */
   private final boolean applyBar(Quote quote, boolean updateChart) {
      PriceSeries series = findQuoteData(quote.symbol);
      if (series != null && series != currentQuote) {
         updateSeriesValue(quote, series);
      }
      boolean dirty = false;
      if (currentQuote.getSymbol().equals(quote.symbol)) {
         // Outside intraday mode, the title values are refreshed and the series is marked dirty,
         // so its last bar draws in the live colours.
         if (!updateChart) {
            applyQuoteValues(quote);
            currentQuote.dirty = true;
         }
         Date fromDay = lastBarDate();
         dirty = updateSeriesValue(quote, currentQuote);
         Date toDay = lastBarDate();
         // Requires main data, since lastBarDate is null without bars.
         if (toDay.after(fromDay)) {
            int fromIdx = xAxis.indexOf(fromDay);
            int toIdx = xAxis.findIndex(toDay, true);
            if (scrolledToEnd && updateChart && fromIdx != -1 && toIdx != -1) {
               // zoomedIn means fewer slots are visible than the schedule holds; timeOk means the
               // old last bar lies within the visible end.
               boolean zoomedIn = xAxis.lastIndex() - xAxis.firstIndex() + 1 < xAxis.schedule.size();
               boolean timeOk = !fromDay.after(xAxis.dateAt(xAxis.lastIndex()));
               // Example: the old bar at slot 100, the new one at 101 and the last visible slot at
               // 100 of 120 give advance min(1, 20) = 1; growth is further capped by the slots not
               // yet visible.
               int advance = Math.min(toIdx - fromIdx, xAxis.schedule.size() - xAxis.lastIndex());
               int growth = Math.min(advance, xAxis.schedule.size() - xAxis.schedule.getVisibleCount());
               xAxis.schedule.setEnd(xAxis.schedule.getVisibleCount() + growth);
               if (zoomedIn && timeOk) {
                  setRange(xAxis.dateAt(xAxis.firstIndex() + advance), xAxis.dateAt(xAxis.lastIndex() + advance));
               } else if (!zoomedIn) {
                  scrollToLatest();
                  setRange(xAxis.startDate(), xAxis.dateAt(xAxis.lastIndex() + growth));
               }
            }
            setCrosshairPrice(quote.date.getTime(), quote.close);
         }
      }
      return dirty;
   }

   /**
    * Applies a streamed quote to the title, starts the live bar on the first quote, and passes the
    * quote to the info panel with only the time part of its text. When the panel accepts it, the
    * live bar's high and low widen to the price and its close becomes the price.
    */
   private final void applyQuote(Quote page) {
      applyQuoteValues(page);
      if (crosshair.date.getTime() == 0L) {
         setCrosshairPrice(page.date.getTime(), page.close);
      }
      int unused = 0;
      QuotePanel table = host.chartView.leftPanel.infoPanel;
      String time = page.timeText;
      int spaceIdx = time.indexOf(' ');
      if (spaceIdx != -1) {
         time = time.substring(spaceIdx + 1);
      }
      if (table.setQuote(page.symbol, page.close, page.change, page.open, page.high, page.low, page.volume,
            page.bid, page.bidSize, page.ask, page.askSize, time)) {
         // The quote's own date loses its seconds.
         page.date.setSeconds(0);
         crosshair.high = Math.max(crosshair.high, page.close);
         crosshair.low = Math.min(crosshair.low, page.close);
         crosshair.close = page.close;
      }
   }

   /**
    * Redraws the whole chart body into backImage and composes the front image. It returns early
    * while the controller is not running or data is pending. It also returns when, outside
    * printing, the canvas is at most 150 by 100 pixels, or when buffers cannot be made. Layers go
    * in order: layout and grid, background image, footer, axes, the renderer's lower layer, price,
    * volume, studies, comparisons, splits, parent series, borders and the renderer's upper layer.
    */
   public final void refreshChart() {
      if (!((ChartController) host.lookup("adapter")).running || dataCache.pending) {
         return;
      }
      // The "applet.deleted" parameter replaces the chart with an obsolescence message.
      if (DateUtils.parseBoolean(settings.getParameter("applet.deleted"), false)) {
         errorMessage = "Your version of JavaChart is obsolete";
         redrawPending = false;
      }
      synchronized (lock) {
         if (!printing) {
            sizeCanvas(-1, -1);
            if (canvasWidth <= 150 || canvasHeight <= 100) {
               return;
            }
         }
         if (!printing) {
            if (!prepareBuffers(-1, -1)) {
               return;
            }
         } else if (!prepareBuffers(printWidth, printHeight)) {
            return;
         }
         try {
            showVolume = settings.getBoolean("volume.yes") && host.getBoolean("volume.yes");
            // Mutual funds never show volume once their data is loaded.
            if (redrawPending && !DateUtils.isBlank(symbol) && currentQuote != null
                  && currentQuote.getCount() > 0 && DataEngine.isMutualFund(symbol)) {
               showVolume = false;
            }
            arrangeAxes();
            drawGrid();

            if (backgroundImage != null) {
               backGraphics.setClip(xAxis.left, priceAxis.top, xAxis.width, priceAxis.bottom);
               // One configured scope draws the background image at the plot's left edge, 15
               // pixels down; others centre it. The clip keeps it inside the price plot.
               if (settings.scope.equals("examplehouse")) {
                  backGraphics.drawImage(backgroundImage, xAxis.left, priceAxis.top + 15, this);
               } else {
                  backGraphics.drawImage(backgroundImage,
                        xAxis.left + (xAxis.width - backgroundImage.getWidth(this)) / 2,
                        priceAxis.top + (priceAxis.bottom - backgroundImage.getHeight(this)) / 2, this);
               }
               backGraphics.setClip(0, 0, canvasWidth, canvasHeight);
            }

            // Example: a 700-pixel plot with 100 visible slots gives 7 pixels per bar, a barWidth
            // of 7 and a barHalfWidth of 3.
            pixelsPerBar = (double) plotWidth() / Math.max(xAxis.visibleCount(), 1);
            priceAxis.logScale = logScale;

            try {
               if (redrawPending && !DateUtils.isBlank(symbol) && currentQuote != null
                     && currentQuote.getCount() > 0) {
                  barWidth = Math.max(1, (int) pixelsPerBar);
                  barHalfWidth = barWidth / 2;
                  try {
                     drawIndicatorLabels();
                  } catch (Exception ex) {
                     Logger.reportException("CC.06.cright", ex);
                  }
                  try {
                     drawSeries();
                  } catch (Exception ex) {
                     Logger.reportException("CC.03.axis", ex);
                  }
                  if (errorMessage == null) {
                     chartRenderer.paintLayer(backGraphics, true);
                  }

                  int mode = studyMode;
                  try {
                     // A percent axis forces the percent line, so the main series matches the
                     // comparisons.
                     if (priceAxis.percentScale) {
                        mode = 5;
                     }
                     drawPriceSeries(mode, priceAxis, currentQuote, Colors.chartPriceColor, 0);
                  } catch (Exception ex) {
                     Logger.reportException("CC.03.r-price", ex);
                  }

                  try {
                     if (showVolume) {
                        drawVolumeBars(0, volumeAxis, currentQuote);
                     }
                  } catch (Exception ex) {
                     Logger.reportException("CC.03.r-vol", ex);
                  }

                  if (showStudies && host.currentStudySet != null) {
                     try {
                        Hashtable ypos = new Hashtable<>();
                        int xpos = xAxis.left + 3;
                        for (int idx = 0; idx < activeStudies.size(); idx++) {
                           Criterion crit = (Criterion) activeStudies.elementAt(idx);
                           // Each study's clip covers its title strip and plot, so labels cannot
                           // spill into neighbouring panes.
                           if (crit.shaded && (crit.palette != volumeAxis || showVolume)) {
                              backGraphics.setClip(xAxis.left, crit.palette.drawLeft, xAxis.width,
                                    crit.palette.labelHeight - crit.palette.drawLeft);
                              String label = crit.toString();
                              // With the study set's useLast option, overlays on the price pane
                              // add their last value to the label.
                              if (host.currentStudySet.useLast && crit.chart != null && crit.palette == priceAxis) {
                                 int lastIdx = crit.chart.getLastIndex();
                                 if (crit.chart.timeAt(lastIdx) != Long.MIN_VALUE) {
                                    double price = crit.chart.priceAt(crit.chart.getLastIndex());
                                    label = label + " Last=" + crit.palette.formatValue(price);
                                 }
                              }
                              // ypos stacks labels within each pane one line apart, starting a
                              // line below the pane top.
                              Integer ym = (Integer) ypos.get(crit.palette);
                              if (ym == null) {
                                 ym = new Integer(crit.palette.top + lineHeight);
                                 ypos.put(crit.palette, ym);
                              }
                              backGraphics.setColor(crit.colorAt(0));
                              // Labelled studies without bit 8 list their name at the top of the
                              // pane they are drawn on. Studies with bit 1 clear title their own
                              // pane's strip. Price overlays are listed only when no comparisons
                              // are shown.
                              if (crit.getLabel() != null && (crit.instrument.maxCount & 8) == 0) {
                                 backGraphics.drawString(label, xAxis.left + 3, ym.intValue());
                                 ypos.put(crit.palette, new Integer(ym.intValue() + lineHeight));
                              } else if ((crit.instrument.maxCount & 1) == 0) {
                                 if (!compareMode) {
                                    backGraphics.setFont(boldDialogFont);
                                 }
                                 backGraphics.setColor(Colors.chartStudyTitleColor);
                                 if (!compareMode && crit.chart != null) {
                                    // The title gets the unit name of the result's scale index.
                                    label = label + DateUtils.unitNames[crit.chart.scaleIndex];
                                 }
                                 if (compareMode) {
                                    backGraphics.setColor(crit.colorAt(0));
                                    String suffix = crit.describe();
                                    backGraphics.drawString(suffix, xpos, crit.palette.drawRight - 3);
                                    xpos += labelMetrics.stringWidth(suffix) + 5;
                                 } else {
                                    backGraphics.drawString(label, xAxis.left + 3, crit.palette.drawRight - 3);
                                    if (crit.instrument.labels != null) {
                                       xpos = xAxis.left + 3 + boldMetrics.stringWidth(label);
                                       for (int li = 0; li < crit.instrument.labels.length; li++) {
                                          String suffix = crit.instrument.labels[li];
                                          backGraphics.setColor(crit.colorAt(li));
                                          backGraphics.drawString(suffix, xpos + 5, crit.palette.drawRight - 3);
                                          xpos += 5 + boldMetrics.stringWidth(suffix);
                                       }
                                    }
                                 }
                              } else if (studyList.size() == 0) {
                                 backGraphics.drawString(label, xAxis.left + 3, ym.intValue());
                                 ypos.put(crit.palette, new Integer(ym.intValue() + lineHeight));
                              }
                              backGraphics.setFont(labelFont);

                              // minCount 7 draws the base series as OHLC bars on the study's pane,
                              // minCount 10 lets the study paint itself, and the rest draw their
                              // result lines.
                              if (crit.instrument.minCount == 7) {
                                 drawPriceSeries(1, crit.palette, currentQuote.baseSeries,
                                       (Color) crit.colors.elementAt(0), 0);
                              } else if (crit.instrument.minCount == 10) {
                                 drawCustomStudy(crit.palette, crit);
                              } else {
                                 TimeSeriesData series1 = crit.chart;
                                 // Study lines on the price pane are hidden while comparisons are
                                 // shown, and volume-pane studies are hidden while volume is
                                 // hidden.
                                 if (series1 != null && (crit.palette != priceAxis || studyList.size() == 0)
                                       && (crit.palette != volumeAxis || showVolume)) {
                                    boolean baseLine = compareMode && crit.palette != priceAxis
                                          && crit.palette != volumeAxis;
                                    drawStudyLines(crit.instrument.minCount, crit.palette, series1, crit, baseLine);
                                 }
                              }
                           }
                        }
                     } catch (Exception e) {
                        Logger.reportException("CC.03.r-study", e);
                     } finally {
                        backGraphics.setClip(0, 0, canvasWidth, canvasHeight);
                     }
                  }

                  try {
                     backGraphics.setClip(xAxis.left, priceAxis.top, xAxis.width, priceAxis.bottom);
                     int ym = priceAxis.top + lineHeight;
                     for (int idx = 0; idx < studyList.size(); idx++) {
                        Criterion crit = (Criterion) studyList.elementAt(idx);
                        PriceSeries studySeries = findQuoteData(crit.values[0]);
                        if (studySeries != null) {
                           // Comparison bars are looked up with the hour shift between the two
                           // time zone styles. Each comparison gets a legend line naming the
                           // symbol, or saying it was not found.
                           int compare = timeZoneShift(currentQuote.timeZoneStyle, studySeries.timeZoneStyle);
                           drawPriceSeries(mode, priceAxis, studySeries, crit.colorAt(0), compare);
                        }
                        backGraphics.setColor(crit.colorAt(0));
                        backGraphics.setFont(boldDialogFont);
                        backGraphics.drawString(crit.values[0]
                              + (studySeries != null ? " Relative Performance" : " Symbol not found"),
                              xAxis.left + 3, ym);
                        ym += lineHeight;
                     }
                  } catch (Exception ex) {
                     Logger.reportException("CC.03.r-compare", ex);
                  } finally {
                     backGraphics.setClip(0, 0, canvasWidth, canvasHeight);
                  }

                  try {
                     currentQuote.actionCount();
                     // Split markers are not drawn on the percent scale.
                     if (currentQuote.actionCount() > 0 && !priceAxis.percentScale) {
                        drawSplitMarkers();
                     }
                  } catch (Exception ex) {
                     Logger.reportException("CC.03.split", ex);
                  }

                  try {
                     // An option chart with an enabled parent series draws that series as a line.
                     if (DataEngine.isOptionSymbol(currentQuote.getSymbol()) && currentQuote.parent != null
                           && currentQuote.enabled) {
                        drawPriceSeries(2, priceAxis, currentQuote.parent, Colors.chartFutureColor, 0);
                     }
                  } catch (Exception ex) {
                     Logger.reportException("CC.03.cash", ex);
                  }
               }
            } catch (Exception e) {
               Logger.reportException("CC.03", e);
            }

            // These run even without data, so the empty frame and the renderer's upper layer still
            // appear.
            drawCrosshairLines();
            if (errorMessage == null) {
               chartRenderer.paintLayer(backGraphics, false);
            }
            paintBuffer();
            repaint();
         } catch (Exception e) {
            Logger.reportException("CC.04: " + frontGraphics + " " + dataCache + " " + currentQuote, e);
         }
         return;
      }
   }

   private final void drawCustomStudy(ChartPane axis, Criterion criterion) {
      criterion.study.paint(backGraphics, 0, axis.items);
   }

   /**
    * Draws one price series in the given shape on a pane, walking every visible slot. The first
    * bar found in the visible range seeds the starting y. baseY, the pixel of the pane's low, is
    * the floor for the area shape. Intraday series are looked up at slot time plus offset.
    */
   private final void drawPriceSeries(int shape, ChartPane axis, PriceSeries target, Color color, int offset) {
      if (target == null) {
         return;
      }
      Bar firstBar = null;
      int lastRight = 0;
      int idx = xAxis.firstIndex();
      while (idx <= xAxis.lastIndex()) {
         lastRight = xAxis.intPositionOf(idx);
         Date seriesDate = xAxis.dateAt(idx);
         if (intradayMode && offset != 0) {
            seriesDate = new Date(seriesDate.getTime() + offset);
         }
         firstBar = target.findBarExact(seriesDate);
         if (firstBar == null) {
            idx++;
            continue;
         }
         if (idx != xAxis.firstIndex() || xAxis.firstIndex() == 0) {
         }
         break;
      }
      if (firstBar == null) {
         return;
      }

      int prevY = axis.scaleToPixel(firstBar.close);
      int baseY = axis.scaleToPixel(axis.maxValue);
      int bodyInset = barWidth / 8;
      double firstClose = firstBar.close;

      try {
         int nextY = 0;
         // Clipped to the pane's plot; the finally block restores the full clip even on failure.
         backGraphics.setClip(xAxis.left, axis.top, xAxis.width, axis.bottom);
         backGraphics.setColor(color);
         // The percent line starts from the 0% level.
         if (shape == 5) {
            prevY = priceAxis.priceToPixel(0.0);
         }
         int prevMomentumIndex = -1;
         Bar previousBar = null;
         for (int barIndex = xAxis.firstIndex(); barIndex <= xAxis.lastIndex(); barIndex++) {
            Date seriesDate = xAxis.dateAt(barIndex);
            if (intradayMode && offset != 0) {
               seriesDate = new Date(seriesDate.getTime() + offset);
            }
            int x = xAxis.intPositionOf(barIndex);
            if (intradayMode) {
               // skip bars outside the trading session of this series
               Date dayStart = DateUtils.truncateToDay(seriesDate);
               long span = seriesDate.getTime() - dayStart.getTime();
               if (span < target.openOffset || span > target.closeOffset) {
                  lastRight = Integer.MIN_VALUE;
                  continue;
               }
               // After a gap, the first slot back inside the session only sets the start point and
               // is not drawn, so lines do not bridge the gap.
               if (lastRight == Integer.MIN_VALUE) {
                  lastRight = x;
                  continue;
               }
            }
            Bar bar = target.findBarExact(seriesDate);
            if (bar != null) {
               int barRight;
               // Line, area and percent shapes end at the bar's middle; bar and candle shapes span
               // the full bar.
               if (shape != 1 && shape != 4 && shape != 7 && shape != 6) {
                  barRight = x + barHalfWidth;
               } else {
                  barRight = x + barWidth;
               }
               int right = Math.min(barRight, xAxis.right);
               // The live bar is the series' last bar while streaming has marked the series dirty.
               boolean liveBar = target.dirty && bar.date.getTime() == target.getLastBar().date.getTime();

               // Colour priority: shape 6 compares the two EMA results, then the live bar follows
               // the sign of the change text, then colorBars compares with the previous close,
               // else the given colour is used. The area shape always keeps the given colour.
               if (shape != 3) {
                  if (shape == 6 && showStudies) {
                     int idxFast = ema50Criterion.chart.indexForDate(seriesDate);
                     int idxSlow = ema200Criterion.chart.indexForDate(seriesDate);
                     if (ema50Criterion.chart.priceAt(idxFast) > ema200Criterion.chart.priceAt(idxSlow)) {
                        backGraphics.setColor(Colors.chartOtacatGreenBarColor);
                     } else {
                        backGraphics.setColor(Colors.chartOtacatRedBarColor);
                     }
                  } else if (liveBar) {
                     if (target.format.startsWith("-")) {
                        backGraphics.setColor(Colors.chartLiveDownColor);
                     } else {
                        backGraphics.setColor(Colors.chartLiveUpColor);
                     }
                  } else if (colorBars && studyList.size() == 0) {
                     if (previousBar != null && previousBar.close > bar.close) {
                        backGraphics.setColor(Colors.chartPriceDownColor);
                     } else {
                        backGraphics.setColor(Colors.chartPriceUpColor);
                     }
                  } else {
                     backGraphics.setColor(color);
                  }
               }

               switch (shape) {
                  case 1:
                  case 6: {
                     int yO = axis.scaleToPixel(bar.open);
                     int yH = axis.scaleToPixel(bar.high);
                     int yL = axis.scaleToPixel(bar.low);
                     int yC = axis.scaleToPixel(bar.close);
                     int centerX;
                     int dotSize;
                     // barStyle draws a filled body a third of the bar wide. Bars under 12 pixels,
                     // where barHalfWidth / 6 is 0, fall back to thin lines.
                     if (barStyle) {
                        if (barHalfWidth / 6 == 0) {
                           centerX = x + barHalfWidth;
                           dotSize = Math.min(barWidth, 6);
                           backGraphics.drawLine(centerX, yL, centerX, yH);
                           backGraphics.drawLine(x, yO, x + barHalfWidth, yO);
                           backGraphics.drawLine(right - barHalfWidth, yC, right, yC);
                        } else {
                           centerX = x + barWidth / 3 + barWidth / 3 / 2;
                           dotSize = barWidth / 2;
                           backGraphics.fillRect(centerX - barWidth / 3 / 2, yH, barWidth / 3, yL - yH + 1);
                           backGraphics.drawLine(x + barHalfWidth / 3, yO, x + barHalfWidth, yO);
                           backGraphics.drawLine(right - barHalfWidth / 3, yC, right - barHalfWidth, yC);
                        }
                     } else {
                        centerX = x + barHalfWidth;
                        dotSize = Math.max(2, Math.min(barWidth, 6));
                        backGraphics.drawLine(centerX, yL, centerX, yH);
                        backGraphics.drawLine(x, yO, x + barHalfWidth, yO);
                        backGraphics.drawLine(right - barHalfWidth, yC, right, yC);
                     }
                     // Dot colour comes from the MACDH value against the previous dated value:
                     // rising and positive is green, falling and positive yellow, falling and not
                     // positive red, and rising and not positive blue. Dots over 4 pixels are
                     // round, sizes 3 and 4 draw a 3-pixel square, and smaller ones a 2-pixel
                     // square.
                     if (shape == 6 && showStudies) {
                        int momentumIndex = macdCriterion.chart.indexForDate(seriesDate);
                        if (momentumIndex >= 0 && prevMomentumIndex >= 0) {
                           double current = macdCriterion.chart.priceAt(momentumIndex);
                           double previous = macdCriterion.chart.priceAt(prevMomentumIndex);
                           if (current > previous && current > 0.0) {
                              backGraphics.setColor(Colors.chartOtacatGreenDotColor);
                           } else if (current <= previous && current > 0.0) {
                              backGraphics.setColor(Colors.chartOtacatYellowDotColor);
                           } else if (current <= previous && current <= 0.0) {
                              backGraphics.setColor(Colors.chartOtacatRedDotColor);
                           } else {
                              backGraphics.setColor(Colors.chartOtacatBlueDotColor);
                           }
                           if (dotSize > 4) {
                              backGraphics.fillOval(centerX - dotSize / 2, yC - dotSize / 2, dotSize, dotSize);
                           } else if (dotSize != 3 && dotSize != 4) {
                              backGraphics.fillRect(centerX, yC, 2, 2);
                           } else {
                              backGraphics.fillRect(centerX - 1, yC - 1, 3, 3);
                           }
                        }
                        if (momentumIndex >= 0) {
                           prevMomentumIndex = momentumIndex;
                        }
                     }
                     break;
                  }
                  case 2:
                     // A line from the previous end point to this bar's close.
                     nextY = axis.scaleToPixel(bar.close);
                     backGraphics.drawLine(lastRight, prevY, right, nextY);
                     break;
                  case 3: {
                     nextY = axis.scaleToPixel(bar.close);
                     Polygon polygon = new Polygon();
                     polygon.addPoint(lastRight, prevY);
                     polygon.addPoint(right, nextY);
                     polygon.addPoint(right, baseY);
                     polygon.addPoint(lastRight, baseY);
                     backGraphics.fillPolygon(polygon);
                     break;
                  }
                  case 4:
                  case 7: {
                     // age is the body direction: close minus open, or for shape 7 the change
                     // between the averaged values.
                     double age = bar.close - bar.open;
                     int yOpen;
                     int yClose;
                     int yHigh;
                     int yLow;
                     if (shape == 4) {
                        yOpen = axis.scaleToPixel(bar.open);
                        yClose = axis.scaleToPixel(bar.close);
                        yHigh = axis.scaleToPixel(bar.high);
                        yLow = axis.scaleToPixel(bar.low);
                     } else {
                        // Shape 7 needs a previous bar, so the first visible bar is not drawn.
                        if (previousBar == null) {
                           break;
                        }
                        // The open is the midpoint of the previous bar's open and close, and the
                        // close is the average of this bar's four prices; high and low stretch to
                        // include both.
                        double prevOpen = (previousBar.open + previousBar.close) / 2.0;
                        double curOpen = (bar.open + bar.close + bar.high + bar.low) / 4.0;
                        age = curOpen - prevOpen;
                        yOpen = axis.scaleToPixel(prevOpen);
                        yClose = axis.scaleToPixel(curOpen);
                        yHigh = axis.scaleToPixel(Math.max(bar.high, Math.max(prevOpen, curOpen)));
                        yLow = axis.scaleToPixel(Math.min(bar.low, Math.min(prevOpen, curOpen)));
                     }
                     int top = yClose < yOpen ? yClose : yOpen;
                     int bottom = yClose < yOpen ? yOpen : yClose;
                     if (liveBar) {
                        if (age < 0.0) {
                           backGraphics.setColor(Colors.chartLiveDownColor);
                        } else {
                           backGraphics.setColor(Colors.chartLiveUpColor);
                        }
                     } else if (colorBars && studyList.size() == 0) {
                        if (age < 0.0) {
                           backGraphics.setColor(Colors.chartPriceDownColor);
                        } else {
                           backGraphics.setColor(Colors.chartPriceUpColor);
                        }
                     } else {
                        backGraphics.setColor(color);
                     }
                     // Rising bodies are hollow and falling or flat ones filled, each inset by an
                     // eighth of the bar on both sides.
                     if (age > 0.0) {
                        backGraphics.drawRect(x + bodyInset, top, barWidth - 2 * bodyInset, Math.max(bottom - top, 1));
                     } else {
                        backGraphics.fillRect(x + bodyInset, top, barWidth - 2 * bodyInset,
                              Math.max(bottom - top + 1, 1));
                     }
                     backGraphics.drawLine(x + barHalfWidth, yHigh, x + barHalfWidth, top);
                     backGraphics.drawLine(x + barHalfWidth, bottom, x + barHalfWidth, yLow);
                     break;
                  }
                  case 5:
                     // Percent change from the first visible close: a first close of 50 and a
                     // close of 55 plot at 10%.
                     nextY = priceAxis.priceToPixel((bar.close / firstClose - 1.0) * 100.0);
                     backGraphics.drawLine(lastRight, prevY, right, nextY);
                     break;
                  default:
                     break;
               }
               lastRight = right;
               // prevY only matters for the line, area and percent shapes, which set nextY.
               prevY = nextY;
               previousBar = bar;
            }
         }
         return;
      } catch (Exception ex) {
         Logger.reportException("CC.07", ex);
      } finally {
         backGraphics.setClip(0, 0, canvasWidth, canvasHeight);
      }
   }

   /**
    * Draws a study's result columns on a pane. Level lines at the instrument's values come first
    * unless the study is an overlay. Each column is drawn by mode: 4 dots, 5 a histogram from
    * zero, 6 an area to zero, 9 steps, and lines otherwise. Markers are added when bit 2 of
    * maxCount is set.
    */
   private final void drawStudyLines(int mode, ChartPane yAxis, TimeSeriesData data, Criterion criterion,
         boolean overlay) {
      backGraphics.setClip(xAxis.left, yAxis.top, xAxis.width, yAxis.bottom);

      if (!overlay && criterion.instrument.values != null) {
         for (int idx = 0; idx < criterion.instrument.values.length; idx++) {
            int levelY = yAxis.scaleToPixel(criterion.instrument.values[idx]);
            backGraphics.setColor(Colors.chartStudyLevelColor);
            backGraphics.drawLine(xAxis.left, levelY, xAxis.right, levelY);
         }
      }

      int shift = 0;
      // DMA reads a displacement from values[1]; a negative one sends the last points through the
      // renderer's source instead of plain lines.
      if (criterion.instrument.key.equals("DMA")) {
         try {
            shift = Integer.parseInt(criterion.values[1]);
         } catch (NumberFormatException exc) {
         }
      }

      BaseSeries cache = data;
      // An overlay is scaled by the stats of the study it is drawn on, so both share one vertical
      // range.
      if (overlay && criterion.getLabel() != null && (criterion.instrument.maxCount & 8) == 0) {
         for (int idx = 0; idx < activeStudies.size(); idx++) {
            Criterion crit2 = (Criterion) activeStudies.elementAt(idx);
            if (crit2.key().equals(criterion.getLabel())) {
               cache = crit2.chart;
            }
         }
      }

      int zeroY = overlay ? yAxis.scaleToPixelIn(0.0, cache.stats.minLow, cache.stats.maxHigh) : yAxis.scaleToPixel(0.0);

      for (int columnIndex = 0; columnIndex < data.size(); columnIndex++) {
         boolean dashed = mode == 2 && columnIndex > 0;
         if (mode == 1) {
            backGraphics.setColor(criterion.colorAt(0));
         } else {
            backGraphics.setColor(criterion.colorAt(columnIndex));
         }
         // For MACDH2, the columns after the first are drawn as lines in the previous column's
         // colour, and column 2 goes through the dashed path. mode stays 2 for the remaining
         // columns.
         if (criterion.instrument.key.equals("MACDH2") && columnIndex > 0) {
            mode = 2;
            dashed = columnIndex == 2;
            backGraphics.setColor(criterion.colorAt(columnIndex - 1));
         }

         int lastX = 0;
         int lastY = 0;
         for (int idx2 = data.getFirstIndex(); idx2 <= data.getLastIndex(); idx2++) {
            long time = data.timeAt(idx2);
            if (time != Long.MIN_VALUE) {
               int dateIndex = xAxis.schedule.indexForTime(time);
               if (dateIndex != -1) {
                  int x = xAxis.intPositionOf(dateIndex) + barHalfWidth;
                  double value = data.valueAt(idx2, columnIndex);
                  // On the price pane, a line does not start on a non-positive value.
                  if (value != Double.MAX_VALUE && value != Double.MIN_VALUE && value != -1.7976931348623157E308
                        && (lastY != 0 || yAxis != priceAxis || !(value <= 0.0))) {
                     int y = overlay
                           ? yAxis.scaleToPixelIn(value, cache.stats.minLow, cache.stats.maxHigh)
                           : yAxis.scaleToPixel(value);
                     if (x > xAxis.left) {
                        switch (mode) {
                           case 4:
                              backGraphics.fillOval(x, y, 3, 3);
                              break;
                           case 5:
                              // Histogram bars above zero use the first colour, and bars below
                              // zero the second.
                              if (zeroY - y > 0) {
                                 backGraphics.setColor(criterion.colorAt(0));
                                 backGraphics.fillRect(x - barHalfWidth / 2, y, Math.max(barHalfWidth, 1), zeroY - y);
                                 break;
                              }
                              backGraphics.setColor(criterion.colorAt(1));
                              backGraphics.fillRect(x - barHalfWidth / 2, zeroY, Math.max(barHalfWidth, 1), y - zeroY);
                              break;
                           case 6:
                              if (lastY != 0) {
                                 Polygon poly = new Polygon();
                                 poly.addPoint(lastX, lastY);
                                 poly.addPoint(x, y);
                                 poly.addPoint(x, zeroY);
                                 poly.addPoint(lastX, zeroY);
                                 backGraphics.fillPolygon(poly);
                              }
                              break;
                           default:
                              // When a line starts after the first index, it begins from the
                              // previous value one bar to the left, so lines run in from the left
                              // edge.
                              if (lastY == 0 && idx2 > 0) {
                                 double prev = data.valueAt(idx2 - 1, columnIndex);
                                 if (prev != Double.MAX_VALUE && prev != Double.MIN_VALUE
                                       && prev != -1.7976931348623157E308 && (yAxis != priceAxis || prev > 0.0)) {
                                    lastY = overlay
                                          ? yAxis.scaleToPixelIn(prev, cache.stats.minLow, cache.stats.maxHigh)
                                          : yAxis.scaleToPixel(prev);
                                    lastX = x - barWidth;
                                 }
                              }
                              if (lastY != 0) {
                                 // Dashed columns, and DMA points past the displacement, are drawn
                                 // through drawPriceLabel of the renderer's source.
                                 if (!dashed && (shift >= 0 || idx2 <= data.getLastIndex() + shift)) {
                                    if (mode == 9) {
                                       // Step mode draws a doubled horizontal line at the previous
                                       // level, then a doubled vertical line to the new level.
                                       backGraphics.drawLine(lastX, lastY, x, lastY);
                                       backGraphics.drawLine(lastX, lastY - 1, x, lastY - 1);
                                       if (lastY != y) {
                                          backGraphics.drawLine(x, lastY, x, y);
                                          backGraphics.drawLine(x + 1, lastY, x + 1, y);
                                       }
                                       break;
                                    }
                                    backGraphics.drawLine(lastX, lastY, x, y);
                                    break;
                                 }
                                 chartRenderer.getSource().drawPriceLabel(backGraphics, lastX, lastY + 1, x, y + 1,
                                       null, null, null);
                              }
                              break;
                        }
                     }
                     lastX = x;
                     lastY = y;
                  }
               }
            }
         }
      }

      if ((criterion.instrument.maxCount & 2) != 0) {
         drawMarkers(yAxis, data, criterion, overlay);
      }
      backGraphics.setClip(0, 0, canvasWidth, canvasHeight);
   }

   /**
    * Bars rise from the zero line, half a bar wide and inset a quarter bar. With colorBars set,
    * they are coloured by whether the close fell. For option symbols, open interest is drawn as a
    * line scaled to its own range.
    */
   private final void drawVolumeBars(int shape, ChartPane axis, PriceSeries series) {
      // A quarter-bar inset: a 12-pixel bar gives a 3-pixel inset and a 6-pixel-wide volume bar.
      int horizontalNibble = barWidth / 4;
      int zeroY = axis.scaleToPixel(0.0);
      backGraphics.setClip(xAxis.left, axis.top, xAxis.width, axis.bottom);

      try {
         int lastOptionX = -1;
         int lastOptionY = -1;
         Bar lastBar = null;
         backGraphics.setColor(Colors.chartVolumeColor);
         for (int idx2 = xAxis.firstIndex(); idx2 <= xAxis.lastIndex(); idx2++) {
            Date date = xAxis.dateAt(idx2);
            if (date != null) {
               Bar bar = series.findBarExact(date);
               if (bar != null) {
                  int x0 = xAxis.intPositionOf(idx2);
                  int y0 = axis.scaleToPixel(bar.volume);
                  if (colorBars) {
                     if (lastBar != null && lastBar.close > bar.close) {
                        backGraphics.setColor(Colors.chartVolumeDownColor);
                     } else {
                        backGraphics.setColor(Colors.chartVolumeUpColor);
                     }
                  } else {
                     backGraphics.setColor(Colors.chartVolumeColor);
                  }
                  backGraphics.fillRect(x0 + horizontalNibble, y0, Math.max(barHalfWidth, 1), zeroY - y0);
                  lastBar = bar;
               }
            }
         }
      } catch (Exception ex) {
         Logger.reportException("CC.08", ex);
      }

      try {
         if (DataEngine.isOptionSymbol(series.getSymbol())) {
            backGraphics.setColor(Colors.chartFutureColor);
            int lastOptionX = -1;
            int lastOptionY = -1;
            for (int idx2 = xAxis.firstIndex(); idx2 <= xAxis.lastIndex(); idx2++) {
               Date date = xAxis.dateAt(idx2);
               if (date != null) {
                  Bar bar = series.findBarExact(date);
                  if (bar != null && bar.openInterest != 0L) {
                     int x = xAxis.intPositionOf(idx2) + barHalfWidth;
                     // Open interest is scaled to its own minimum and maximum rather than to the
                     // volume range; zero values are skipped.
                     int y = axis.scaleToPixelIn(bar.openInterest, series.stats.minOpenInterest, series.stats.maxOpenInterest);
                     if (lastOptionY >= 0) {
                        backGraphics.drawLine(lastOptionX, lastOptionY, x, y);
                     }
                     lastOptionX = x;
                     lastOptionY = y;
                  }
               }
            }
         }
      } catch (Exception ex) {
         Logger.reportException("CC.09", ex);
      }
      backGraphics.setClip(0, 0, canvasWidth, canvasHeight);
   }

   /**
    * Any resize to a non-negative size requests a full redraw, so the buffers and layout follow
    * the new size.
    */
   public final void reshape(int newX, int newY, int w, int h) {
      if (Logger.echoToConsole) {
         Logger.debugPrint("shape " + newX + " " + newY + " " + w + " " + h);
      }
      super.reshape(newX, newY, w, h);
      if (w >= 0 && h >= 0) {
         requestRedraw();
         return;
      }
   }

   /**
    * Scrolls so deltaIndex becomes the first visible slot, keeping the width; a forward move stops
    * at the schedule's end. With slots 10 to 59 of 100 visible, deltaIndex 60 shifts by 40 instead
    * of 50, showing 50 to 99.
    */
   public final void shiftWindow(int deltaIndex) {
      int shift = deltaIndex - xAxis.firstIndex();
      if (shift > 0) {
         shift = Math.min(shift, xAxis.schedule.size() - 1 - xAxis.lastIndex());
      }
      int newDisplayMin = xAxis.firstIndex() + shift;
      int newDisplayMax = xAxis.lastIndex() + shift;
      setRange(xAxis.schedule.dates[newDisplayMin], xAxis.schedule.dates[newDisplayMax]);
   }

   /**
    * Builds the three mode 6 criteria once. It adds them to activeStudies when entering mode 6 and
    * removes them when leaving, then rebuilds the panes and studies.
    */
   public final void setStudyMode(int newMode) {
      studyMode = newMode;
      if (studyMode == 6 && ema50Criterion == null) {
         ema50Criterion = new Criterion(SeriesSpec.findByKey("EMA"), emaParams, null, false);
         ema200Criterion = new Criterion(SeriesSpec.findByKey("EMA"), ema200Params, null, false);
         macdCriterion = new Criterion(SeriesSpec.findByKey("MACDH"), macdParams, null, false);
      }
      if (studyMode == 6 && ema50Criterion != null && activeStudies.indexOf(ema50Criterion) == -1) {
         activeStudies.addElement(ema50Criterion);
         activeStudies.addElement(ema200Criterion);
         activeStudies.addElement(macdCriterion);
      } else if (studyMode != 6 && ema50Criterion != null && activeStudies.indexOf(ema50Criterion) != -1) {
         activeStudies.removeElement(ema50Criterion);
         activeStudies.removeElement(ema200Criterion);
         activeStudies.removeElement(macdCriterion);
      }
      rebuildAxes();
      requestRedraw();
   }

   public final void setColorBars(boolean newFlag) {
      colorBars = newFlag;
      requestRedraw();
   }

   public final void setTimeRange(int newRange) {
      timeRange = newRange;
      requestRedraw();
   }

   /**
    * Applies a streamed quote for the main symbol; other symbols and a missing time are ignored.
    * Sentinel and NaN fields become 0, and open interest is not used. The time is formatted in the
    * exchange zone of its style and parsed back into local fields. A live price still inside the
    * price pane gets a repaint; otherwise a redraw is requested.
    */
   public final void applyStreamBar(String quoteSymbol, int timeZoneStyle, long time, double open, double high,
         double low, double close, long volume, double change, long openInterest, double bid, double ask,
         int bidSize, int askSize) {
      if (!symbol.equals(quoteSymbol)) {
         return;
      }
      if (time == Long.MIN_VALUE) {
         return;
      }
      if (open == Double.MIN_VALUE || Double.isNaN(open)) {
         open = 0.0;
      }
      if (high == Double.MIN_VALUE || Double.isNaN(high)) {
         high = 0.0;
      }
      if (low == Double.MIN_VALUE || Double.isNaN(low)) {
         low = 0.0;
      }
      if (close == Double.MIN_VALUE || Double.isNaN(close)) {
         close = 0.0;
      }
      if (volume == Long.MIN_VALUE) {
         volume = 0L;
      }
      if (change == Double.MIN_VALUE || Double.isNaN(change)) {
         change = 0.0;
      }
      if (openInterest == Long.MIN_VALUE) {
         long ignored = 0L;
      }
      if (bid == Double.MIN_VALUE || Double.isNaN(bid)) {
         bid = 0.0;
      }
      if (ask == Double.MIN_VALUE || Double.isNaN(ask)) {
         ask = 0.0;
      }
      if (bidSize == Integer.MIN_VALUE) {
         bidSize = 0;
      }
      if (askSize == Integer.MIN_VALUE) {
         askSize = 0;
      }

      String timeText = formatExchangeTime(timeZoneStyle, time);
      Quote quote = new Quote(parseDateString(timeText), open, high, low, close, volume, 0L);
      quote.symbol = quoteSymbol;
      quote.timeText = timeText;
      quote.change = change;
      quote.bid = bid;
      quote.ask = ask;
      quote.bidSize = bidSize;
      quote.askSize = askSize;

      synchronized (lock) {
         boolean redraw = false;
         if (!scrolledToEnd && intradayMode) {
            scrollToLatest();
            redraw = true;
         }
         applyQuote(quote);
         volumeCanvas.paintInfo();
         volumeCanvas.repaint();
         int crosshairPosition = priceAxis.scaleToPixel(crosshair.close);
         if (priceAxis.top <= crosshairPosition && crosshairPosition <= priceAxis.labelHeight) {
            doRecalc();
            repaint();
         } else {
            redraw = true;
         }
         if (redraw) {
            requestRedraw();
         }
      }
   }

   /**
    * Out-of-range indexes are ignored; a valid one rebuilds the schedule and refreshes the view.
    */
   public final void setZoomIndex(int index) {
      if (index >= 0 && index < zoomSteps.length) {
         zoomIndex = index;
         if (currentQuote != null) {
            updateRange(currentQuote);
         }
         refreshView();
      }
   }

   public final void setExpanded(boolean flag) {
      expanded = flag;
      if (currentQuote != null) {
         updateRange(currentQuote);
      }
      refreshView();
   }

   /**
    * Only stores the values; nothing is rebuilt or redrawn here.
    */
   public final void setChartType(int chartName, boolean intradayMode) {
      this.chartType = chartName;
      this.intradayMode = intradayMode;
   }

   /**
    * Fills the title fields: last price, signed change, and percent change against the previous
    * close, which is close minus change. A close of 55 with a change of 5 gives 5 / 50 * 100 = 10.
    */
   private final void applyQuoteValues(Quote rec) {
      DataEngine.isOptionSymbol(symbol);
      currentQuote.label = priceFormat.format(rec.close);
      currentQuote.format = signedPriceFormat.format(rec.change);
      currentQuote.description = plainSignedFormat.format(rec.change / (rec.close - rec.change) * 100.0) + "%";
   }

   /**
    * Applies a streamed bar snapshot laid out as described at buildLastBarQuote. Snapshots with a
    * missing or NaN time, open, high, low or close are dropped, and so are bars whose time is not
    * a schedule slot.
    */
   public final void applyQuoteSnapshot(String quoteSymbol, QuoteSnapshot snapshot) {
      if (snapshot.getStartTime() == Long.MIN_VALUE) {
         return;
      }
      if (snapshot.getPrice() == Double.MIN_VALUE || Double.isNaN(snapshot.getPrice())) {
         return;
      }
      if (snapshot.getBid() == Double.MIN_VALUE || Double.isNaN(snapshot.getBid())) {
         return;
      }
      if (snapshot.getAsk() == Double.MIN_VALUE || Double.isNaN(snapshot.getAsk())) {
         return;
      }
      if (snapshot.getLast() == Double.MIN_VALUE || Double.isNaN(snapshot.getLast())) {
         return;
      }
      String timeText = formatExchangeTime(snapshot.getSize(), snapshot.getStartTime());
      Date ts = parseDateString(timeText);
      synchronized (lock) {
         if (xAxis.schedule.indexOf(ts) != -1) {
            logQuote(snapshot, "Got new mbar of " + quoteSymbol + " from strm ");
            Quote stash = new Quote(ts, snapshot.getPrice(), snapshot.getBid(), snapshot.getAsk(),
                  snapshot.getLast(), snapshot.getEndTime(), 0L);
            stash.symbol = quoteSymbol;
            stash.timeText = timeText;
            applyBar(stash, intradayMode);
            requestRedraw();
         }
      }
   }

   /**
    * Turning preload off detaches the preloaded bars; studies and panes are rebuilt either way.
    */
   public final void setPreloadEnabled(boolean preloadDay) {
      preloadEnabled = preloadDay;
      if (currentQuote != null && !preloadDay) {
         currentQuote.source = null;
      }
      rebuildAxes();
   }

   public final void setLogScale(boolean logScale) {
      this.logScale = logScale;
      requestRedraw();
   }

   public final void setInfoText(String text) {
      DayInfoCanvas.setNote(volumeCanvas, text);
      volumeCanvas.paintInfo();
   }

   /**
    * Shows the given range and requests a full redraw.
    */
   public final void setRange(Date from, Date to) {
      setRange(from, to, true);
   }

   /**
    * The scrollbar value is the first slot and its visible amount the slot count, so slots 20 to
    * 69 give 50; its maximum is the schedule size.
    */
   public final void setRange(Date from, Date to, boolean repaint) {
      xAxis.seek(from, to);
      int start = xAxis.indexOf(from);
      int end = xAxis.indexOf(to);
      toolbar.scrollbar.setValues(start, end - start + 1, 0, xAxis.schedule.size());
      if (repaint) {
         requestRedraw();
      }
   }

   public final void setBackgroundImage(Image imageElement) {
      this.backgroundImage = imageElement;
   }

   /**
    * Sizes the buffers and creates them when missing or when the size changed, measuring the fonts
    * from the new back graphics. Creation uses whichever of this panel, the toolbar and the applet
    * is displayable, with the last one checked taking precedence. Returns true only when both
    * images and both graphics exist.
    */
   private final boolean prepareBuffers(int width, int height) {
      synchronized (lock) {
         try {
            sizeCanvas(width, height);
            // A zero or negative size becomes 10 pixels, so createImage gets a valid size.
            if (canvasWidth <= 0) {
               canvasWidth = 10;
            }
            if (canvasHeight <= 0) {
               canvasHeight = 10;
            }
            if (frontImage != null
                  && (canvasWidth != frontImage.getWidth(null) || canvasHeight != frontImage.getHeight(null))) {
               disposeBuffers(false);
            }
            if (backImage == null || frontImage == null) {
               Component c = null;
               if (isDisplayable()) {
                  c = this;
               }
               if (toolbar.isDisplayable()) {
                  c = toolbar;
               }
               if (((JavaChart) host.lookup("applet")).isDisplayable()) {
                  c = (Applet) host.lookup("applet");
               }
               if (c == null) {
                  Logger.reportError("C.01.peer: " + c + " " + canvasWidth + " " + canvasHeight);
                  return false;
               }
               backImage = c.createImage(canvasWidth, canvasHeight);
               if (backImage != null) {
                  backGraphics = backImage.getGraphics();
                  backGraphics.setFont(boldDialogFont);
                  boldMetrics = backGraphics.getFontMetrics();
                  backGraphics.setFont(smallFont);
                  buttonMetrics = backGraphics.getFontMetrics();
                  backGraphics.setFont(labelFont);
                  labelMetrics = backGraphics.getFontMetrics();
                  lineHeight = labelMetrics.getHeight();
               }
               frontImage = c.createImage(canvasWidth, canvasHeight);
               if (frontImage != null) {
                  frontGraphics = frontImage.getGraphics();
               }
            }
         } catch (Exception ex) {
            Logger.reportException("CC.01: " + canvasWidth + " " + canvasHeight, ex);
         }
         if (backImage != null && frontImage != null && backGraphics != null && frontGraphics != null) {
            return true;
         }
         Logger.reportError("CC.01.nullimage: " + canvasWidth + " " + canvasHeight);
         return false;
      }
   }

   /**
    * -1 for both arguments means the component's current size.
    */
   private final void sizeCanvas(int width, int height) {
      if (width == -1 && height == -1) {
         canvasWidth = size().width;
         canvasHeight = size().height;
      } else {
         canvasWidth = width;
         canvasHeight = height;
      }
   }

   /**
    * Starts the live bar at one price: open, high, low and close are all set to it, and volume to
    * 0.
    */
   private final void setCrosshairPrice(long timeStamp, double price) {
      crosshair.date = new Date(timeStamp);
      crosshair.close = crosshair.open = crosshair.high = crosshair.low = price;
      crosshair.volume = 0L;
   }

   /**
    * Offset in milliseconds between time zone styles: from EST style to CST style is -1 hour, the
    * reverse +1 hour, otherwise 0.
    */
   private static final int timeZoneShift(int fromStyle, int toStyle) {
      int shift = 0;
      int hour = 3600000;
      if (!isMacdStyle(fromStyle) && isMacdStyle(toStyle)) {
         shift = -hour;
      } else if (isMacdStyle(fromStyle) && !isMacdStyle(toStyle)) {
         shift = hour;
      }
      return shift;
   }

   /**
    * Shows the whole schedule and re-pins to the newest bar if the view was pinned. Once a symbol
    * is set, it makes a hidden enclosing frame visible unless the settings keep it hidden.
    */
   public final void refreshView() {
      if (xAxis.schedule.size() > 0) {
         setRange(xAxis.schedule.dates[0], xAxis.schedule.dates[xAxis.schedule.size() - 1]);
         if (scrolledToEnd) {
            scrollToLatest();
         }
      }
      Component container = toolbar.detachedFrame == null ? ChartUtils.findFrame(host.chartView) : toolbar.detachedFrame;
      if (!DateUtils.isBlank(symbol) && container != null && !container.isVisible() && !settings.detachletHidden) {
         container.setVisible(true);
      }
   }

   /**
    * Composes the front buffer before paint copies it.
    */
   public final void update(Graphics g) {
      paintBuffer();
      paint(g);
   }

   /**
    * Requests a full redraw.
    */
   public final void requestRedraw() {
      markRepaint(true);
   }

   public final void markRepaint(boolean flag) {
      if (flag) {
         fullRedraw = true;
      }
      repaintNeeded = true;
   }

   /**
    * Only schedules a repaint; no scales are recomputed.
    */
   private final void doRecalc() {
      repaint();
   }

   /**
    * Composes the front image. It copies the back image, then draws the title when data is shown,
    * or else the authorization or error text, then the live price overlay and the cursor. A null
    * authKey sets the authorization message. Nothing happens while the controller is not running
    * or buffers cannot be made.
    */
   private final void paintBuffer() {
      synchronized (lock) {
         if (((ChartController) host.lookup("adapter")).running) {
            if (!printing) {
               if (!prepareBuffers(-1, -1)) {
                  return;
               }
            } else if (!prepareBuffers(printWidth, printHeight)) {
               return;
            }
            if (frontGraphics == null) {
               return;
            }
            try {
               if (backImage != null) {
                  frontGraphics.drawImage(backImage, 0, 0, this);
               }
               int ym = lineHeight;
               if (GlobalContext.authKey == null) {
                  errorMessage = "Illegal authorization";
               }

               if (redrawPending && !dataCache.pending && currentQuote != null && currentQuote.symbol != null) {
                  String tmpSym = currentQuote.getSymbol();
                  if (tmpSym.startsWith("US:")) {
                     tmpSym.substring(3);
                  }
                  drawTitle();
               } else if (errorMessage == "Illegal authorization") {
                  // This branch is reached through a reference comparison, which matches because
                  // both sides are the same interned literal assigned above. Annotations are
                  // cleared before the message and its links are drawn.
                  clearAnnotations();
                  try {
                     frontGraphics.setFont(labelFont);
                     frontGraphics.setColor(Colors.agreementColor);
                     int y = priceAxis.top + ym + 30;
                     for (int li = 0; li < declineMessages.length; li++) {
                        frontGraphics.setColor(Colors.agreementColor);
                        frontGraphics.drawString(declineMessages[li], xAxis.left + 10, y);
                        // Each message line is checked for both link targets; only lines
                        // containing a target get a link.
                        drawLinkLabel(declineMessages[li], "Vendor Charts", xAxis.left + 10, y,
                              "http://www.vendor.example/analyze/javacharts.jsp");
                        drawLinkLabel(declineMessages[li], "www.vendor.example", xAxis.left + 10, y,
                              "http://www.vendor.example/");
                        y += ym + 2;
                     }
                  } catch (Exception ex) {
                     Logger.reportException("CC.05: ", ex);
                  }
               } else if (errorMessage != null) {
                  clearAnnotations();
                  frontGraphics.setColor(Colors.agreementColor);
                  String title = "";
                  String message = errorMessage;
                  // Text before a "#" becomes the title: "Timeout#Server busy" shows "Error
                  // Timeout:" above "Server busy". Message lines split on newlines are drawn one
                  // per row.
                  int ix = errorMessage.indexOf("#");
                  if (ix > 0) {
                     message = errorMessage.substring(ix + 1);
                     title = " " + errorMessage.substring(0, ix);
                  }
                  frontGraphics.setFont(boldDialogFont);
                  frontGraphics.drawString("Error" + title + ":", xAxis.left + 10, priceAxis.top + (ym + 6));
                  frontGraphics.setFont(labelFont);
                  String[] lines = DateUtils.split(message, '\n');
                  for (int li = 0; li < lines.length; li++) {
                     frontGraphics.drawString(lines[li], xAxis.left + 15, priceAxis.top + (2 + li) * (ym + 6));
                  }
                  drawLinkLabel("If this problem persists please email help@vendor.example", "help@vendor.example",
                        xAxis.left + 15, priceAxis.top + (2 + lines.length) * (ym + 6),
                        "mailto:help@vendor.example");
               }

               // With autoZoom on and the newest bar in view, the live price is drawn in a black
               // box beside the right axis.
               if (autoZoom) {
                  int crosshairPosition = priceAxis.scaleToPixel(crosshair.close);
                  if (hasCrosshairOffset() && crosshair.close > 0.0) {
                     String label = priceFormat.format(crosshair.close);
                     frontGraphics.setFont(labelFont);
                     frontGraphics.setColor(Color.black);
                     int left = xAxis.right + 4;
                     frontGraphics.fillRect(left, crosshairPosition + labelMetrics.getDescent()
                           - labelMetrics.getHeight() + 3, priceLabelWidth + 5, labelMetrics.getHeight());
                     frontGraphics.setColor(Color.white);
                     frontGraphics.drawString(label, left + 5 - 4, crosshairPosition + labelMetrics.getDescent());

                     if (intradayMode && lastBarDate() != null) {
                        // draw the bar that is still building from streamed quotes
                        Bar selectedBar = currentQuote.getLastBar();
                        frontGraphics.setColor(Color.black);
                        if (studyMode != 6 || !showStudies) {
                           // Outside mode 6, the building bar is green above the last bar's close
                           // and red below it, with a 1e-05 tolerance.
                           if (crosshair.close > selectedBar.close + 1e-05) {
                              frontGraphics.setColor(Color.green.darker());
                           }
                           if (crosshair.close < selectedBar.close - 1e-05) {
                              frontGraphics.setColor(Color.red);
                           }
                        }
                        int halfWid = Math.max(1, barHalfWidth);
                        // The building bar is centred in the slot after the last bar and clipped
                        // to the plot.
                        int endBarCenter = xAxis.intValueAt(lastBarDate()) + barWidth + halfWid;
                        int endBarRight = Math.min(xAxis.right, endBarCenter);
                        int bxEnd = Math.min(xAxis.right, endBarCenter + halfWid);
                        int bxStart = Math.max(xAxis.left, endBarCenter - halfWid);
                        int yHi = Math.max(priceAxis.top, priceAxis.scaleToPixel(crosshair.high));
                        int yLo = Math.min(priceAxis.labelHeight, priceAxis.scaleToPixel(crosshair.low));
                        int yOp = priceAxis.scaleToPixel(crosshair.open);
                        int yCl = priceAxis.scaleToPixel(crosshair.close);
                        Math.abs(crosshair.open - crosshair.close);
                        // Open and close are clamped between the clipped high and low.
                        int yOpen = Math.min(yLo, Math.max(yHi, yOp));
                        int yClose = Math.min(yLo, Math.max(yHi, yCl));
                        if (bxStart < xAxis.right) {
                           // A bar with height draws an open tick, a high-low line and a close
                           // tick; a flat one draws a single line at the close.
                           if (yHi < yLo) {
                              if (yOpen > priceAxis.top && yOpen < priceAxis.labelHeight) {
                                 frontGraphics.drawLine(bxStart, yOpen, endBarRight, yOpen);
                              }
                              if (endBarCenter < xAxis.right && yLo > priceAxis.top && yHi < priceAxis.labelHeight) {
                                 frontGraphics.drawLine(endBarCenter, yHi, endBarCenter, yLo);
                              }
                              if (yClose > priceAxis.top && yClose < priceAxis.labelHeight) {
                                 frontGraphics.drawLine(endBarRight, yClose, bxEnd, yClose);
                              }
                           } else if (yClose > priceAxis.top && yClose < priceAxis.labelHeight) {
                              frontGraphics.drawLine(bxStart, yClose, bxEnd, yClose);
                           }
                        }
                     }
                  }
               }

               // Failures in cursor or info drawing do not stop the composition.
               try {
                  if (errorMessage == null) {
                     mouseHandler.paintCursor();
                  }
               } catch (Exception ex) {
                  Logger.reportException("CC.06.dom", ex);
               }
               try {
                  if (errorMessage == null) {
                     volumeCanvas.paintInfo();
                  }
               } catch (Exception ex) {
               }
            } catch (Exception ex) {
            }
            return;
         }
         return;
      }
   }

   /**
    * Rebuilds studies and requests the main data again when comparisons exist, without rebuilding
    * the range.
    */
   public final void rebuildAxes() {
      rebuildStudies(true, false);
   }

   /**
    * Rebuilds activeStudies and the panes from the current study set. Unlabelled definitions come
    * first, so studies drawn on them are computed after them. A preload is requested when studies
    * need more lookback than the attached preload has, and the redraw then waits for it.
    * Comparisons are requested and assigned to the price pane. Each shaded study gets the pane
    * named by its label, the price pane, the shared compare pane or a new pane.
    */
   public final void rebuildStudies(boolean needData, boolean hint) {
      activeStudies.removeAllElements();
      for (int i = 0; i < host.currentStudySet.studies.size(); i++) {
         SpreadSpec studyDef = (SpreadSpec) host.currentStudySet.studies.elementAt(i);
         if (studyDef.getComment() == null) {
            activeStudies.addElement(new Criterion(studyDef.series, studyDef.parameters, studyDef.getComment()));
         }
      }
      for (int i = 0; i < host.currentStudySet.studies.size(); i++) {
         SpreadSpec studyDef = (SpreadSpec) host.currentStudySet.studies.elementAt(i);
         if (studyDef.getComment() != null) {
            activeStudies.addElement(new Criterion(studyDef.series, studyDef.parameters, studyDef.getComment()));
         }
      }
      if (studyMode == 6) {
         activeStudies.addElement(ema50Criterion);
         activeStudies.addElement(ema200Criterion);
         activeStudies.addElement(macdCriterion);
      }

      boolean fetchSecondary = false;
      int stack = maxStudyOffset();
      if (currentQuote != null && preloadEnabled && stack > 0
            && (currentQuote.source == null || currentQuote.source.getCount() < stack)) {
         dataCache.requestPreload(toolbar.resolveSymbol(symbol), toolbar.buildPeriodParms(stack, currentQuote));
         fetchSecondary = true;
      }

      compareMode = host.currentStudySet.impose;
      if (compareMode && compareAxis != null && axes.contains(compareAxis)) {
         axes.removeElement(compareAxis);
      }
      // Panes are reset to the volume pane alone before studies add theirs.
      axes.removeAllElements();
      axisByName.clear();
      axes.addElement(volumeAxis);
      axisByName.put("Volume", volumeAxis);
      priceAxis.colorIndex = 0;
      volumeAxis.colorIndex = 0;

      // With comparisons and needData set, the main symbol is requested again when not streaming.
      if (needData && studyList.size() > 0 && !host.isStreaming()) {
         dataCache.requestChecked(toolbar.resolveSymbol(symbol), toolbar.buildRequestParams());
      }

      for (int i = 0; i < studyList.size(); i++) {
         Criterion criterion = (Criterion) studyList.elementAt(i);
         criterion.palette = priceAxis;
         dataCache.requestSilent(criterion.values[0], toolbar.buildRequestParams());
         redrawPending = true;
         criterion.fillColors(false);
      }

      // Each rebuild creates a fresh compare pane, starting at a ratio range of 1 to 2.
      if (compareMode) {
         compareAxis = new ChartPane(this);
         compareAxis.percentScale = true;
         compareAxis.scaleMin = 1.0;
         compareAxis.minValue = 2.0;
         compareAxis.scaleSpan = 1.0;
      }

      if (showStudies && host.currentStudySet != null) {
         for (int i = 0; i < activeStudies.size(); i++) {
            Criterion criterion = (Criterion) activeStudies.elementAt(i);
            if (criterion.shaded) {
               if (criterion.getLabel() != null && (criterion.instrument.maxCount & 8) == 0) {
                  criterion.palette = (ChartPane) axisByName.get(criterion.getLabel());
               } else if ((criterion.instrument.maxCount & 1) != 0) {
                  criterion.palette = priceAxis;
               } else if (compareMode) {
                  criterion.palette = compareAxis;
                  if (!axes.contains(compareAxis)) {
                     axes.addElement(compareAxis);
                  }
                  axisByName.put(criterion.key(), compareAxis);
               } else {
                  ChartPane axis = new ChartPane(this);
                  axes.addElement(axis);
                  axisByName.put(criterion.key(), axis);
                  criterion.palette = axis;
                  axis.dataSeries = criterion;
               }
               criterion.fillColors(compareMode);
            }
         }
      }

      // hint rebuilds the schedule right away.
      if (hint && currentQuote != null) {
         updateRange(currentQuote);
      }

      if (!fetchSecondary) {
         requestRedraw();
      }
   }

   /**
    * Passes half the visible count to resize when more than 5 slots are shown. When empty slots
    * follow the newest bar, the view scrolls back by half their count if that is less than the new
    * width.
    */
   public final void zoomIn() {
      if (xAxis.visibleCount() > 5) {
         int half = xAxis.visibleCount() / 2;
         int last = xAxis.indexOf(lastBarDate());
         int diff = xAxis.lastIndex() - last;
         if (half > 0) {
            xAxis.resize(half);
            if (diff > 0 && diff / 2 < half) {
               xAxis.scroll(-diff / 2);
            }
            setRange(xAxis.startDate(), xAxis.endDate());
         }
      }
   }

   /**
    * Passes minus half the visible count to resize and advances the end by the same amount. If
    * fewer than that many empty slots followed the newest bar, it scrolls back by the difference,
    * at most to slot 0, then clamps the window inside the schedule.
    */
   public final void zoomOut() {
      int count = xAxis.visibleCount() / 2;
      if (count > 0) {
         int last = xAxis.indexOf(lastBarDate());
         int diff = xAxis.lastIndex() - last;
         xAxis.resize(-count);
         xAxis.advanceEnd(count);
         if (diff > 0 && diff < count) {
            int shift = count - diff;
            if (shift > xAxis.firstIndex()) {
               shift = xAxis.firstIndex();
            }
            xAxis.scroll(-shift);
         }
         if (xAxis.lastIndex() > xAxis.schedule.size() - 1) {
            int shift = xAxis.lastIndex() - (xAxis.schedule.size() - 1);
            xAxis.scroll(-shift);
         }
         if (xAxis.firstIndex() < 0) {
            xAxis.setStartIndex(0);
         }
         setRange(xAxis.startDate(), xAxis.endDate());
      }
   }
}
