/*
 * Detects price swings bar by bar and stores them as dated swing lines and Fibonacci projection
 * markers for painting. reset clears all state and then walks every bar through onBar. onBar
 * shifts the bar-relative pivot offsets, seeds the first swing with initSwing, tests for a
 * reversal with checkReversal and tracks new extremes with updateExtremes. Each state change goes
 * through emitEvent, which stores lines in the swings table by tag and raises flags that make
 * onBar call drawProjections, which fills the markers table. paint only reads these two tables, so
 * it shows whatever the last reset produced.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A class used to display developing and final swings and their projections
 * based on Fibonacci extension ratios.
 */
public class SwingProjection extends IndicatorBase {
    
    /**
     * Used on ratios multiplied by 100 with at most two decimals, so 0.0537 is shown as 5.37.
     */
    public static final DecimalFormat percentFormat = new DecimalFormat("0.##;-0.##");
    /**
     * Of these event codes, only EVENT_BAR makes onBar shift the stored bar offsets back by one.
     */
    public static int EVENT_NONE = 0;
    public static int EVENT_BAR = 1;
    public static int EVENT_RESET = 2;
    
    /**
     * Picks the divisor in checkReversal: SCALE_PRICE divides the retrace by the size of the last
     * swing, and SCALE_RANGE divides it by the extreme price itself.
     */
    public static int SCALE_PRICE = 0;
    public static int SCALE_RANGE = 1;
    
    /**
     * Decides whether primary and secondary read closes or highs and lows; reset resolves the
     * choice.
     */
    public static int SOURCE_CLOSE = 0;
    public static int SOURCE_HIGH = 1;
    public static int SOURCE_LOW = 2;
    
    /**
     * These tags are used as swing-table keys and are compared by reference in emitEvent and
     * drawProjections, so callers must pass these constants and not equal strings.
     */
    public static String CONFIRMED_TAG  = "con";
    public static String DEVELOPING_TAG = "dev1";
    public static String DEVELOPING_TAG2 = "dev2";
    
    /**
     * trend holds one of these labels or null, compared by reference: LOW_LABEL means the swing is
     * rising and tracks new highs, and HIGH_LABEL means it is falling and tracks new lows.
     */
    public static String LOW_LABEL = "L";
    public static String HIGH_LABEL = "H";
    
    boolean active = true;
    
    /**
     * initSwing needs 2*window bars of history, and onBar runs checkReversal only once more than
     * window bars have passed since the last extreme.
     */
    int window = 1;
    
    int mode = SCALE_RANGE;
    /**
     * The minimum retrace ratio for a reversal; reset sets it from a percentage, so "5" gives
     * 0.05.
     */
    double threshold = .05;
    
    int spacing = 2;
    Color confirmedColor = Color.blue;
    Color developingColor = Color.yellow.darker();
    
    /**
     * Numbers confirmed swing keys "con1", "con2" and so on; onBar wraps it once it passes 100, so
     * later confirmed swings overwrite keys from the start.
     */
    int counter = 0;
    
    /**
     * projectionCount is how many recent pivots get projection levels, step is the amount added to
     * a pivot price's square root per level, and projectionDepth is the number of levels on each
     * side of the pivot.
     */
    int projectionCount = 1;
    double step = .25;
    int projectionDepth = 2;
    
    int highSource = SOURCE_CLOSE;
    int lowSource = SOURCE_CLOSE;
    
    /**
     * Bar offsets relative to the current bar, where 0 is the current bar and negatives are
     * earlier. Integer.MIN_VALUE marks unset. prevPivot and pivot are the ends of the current
     * swing, and pivotOffset and swingIndex are the ends of the counter-move.
     */
    int prevPivot = Integer.MIN_VALUE;
    int pivot     = Integer.MIN_VALUE;
    int pivotOffset = Integer.MIN_VALUE;
    int swingIndex = Integer.MIN_VALUE;
    
    /**
     * Prices at those offsets: baseValue at prevPivot, extremeValue at pivot, pivotValue at
     * pivotOffset and pending at swingIndex. Double.MIN_VALUE, the smallest positive double, marks
     * unset.
     */
    double baseValue    = Double.MIN_VALUE;
    double extremeValue = Double.MIN_VALUE;
    double pivotValue   = Double.MIN_VALUE;
    double pending      = Double.MIN_VALUE;
    
    double pivotValues[] = new double[7];
    String trend = null;
    boolean started = false;
    /**
     * Counts bars since the last new extreme or reversal; updateExtremes and checkReversal reset
     * it to 0.
     */
    int barsSinceSwing = 0;
    
    /**
     * History of the last seven pivots, newest at index 0. A confirmed swing shifts it right and
     * drops the oldest entry, while a developing swing overwrites slot 0 in place.
     */
    int[]    pivotIndexes = new int[7];
    double[] pivotPrices = new double[7];
    
    /**
     * Ratio j pairs with label j. drawProjections uses all ten and anchors ratios 2 to 5 at the
     * older pivot, and getDescription maps a marker key back to one of them.
     */
    double[] fibRatios =    {     .382, 1.618,    .5, 1.732,   .618,   2.0,   .707, 2.618,    1., 3.    };
    String[] fibLabels =    { "DR",     "DR",     "C",   "C",  "DC",   "DC", "A1",   "A1",  "A2",   "A2"  };
    
    /**
     * Set by emitEvent so that onBar draws projections only after updateExtremes has finished with
     * the current bar.
     */
    boolean pendingConfirm = false;
    boolean pendingDevelop = false;
    
    int lastIndex = 0;
    /**
     * primary is searched for highs and secondary for lows; reset picks each from highSource and
     * lowSource.
     */
    double[] primary;
    double[] secondary;
    PriceSeries2 series;
    TimeSeriesData chart;
    
    /**
     * offset is the current bar's absolute position in the series arrays and is advanced by reset
     * after each onBar; valueAt and the date lookups add it to relative offsets.
     */
    int currentBar;
    int offset;
    
    /**
     * Created swing lines for confirmed and developing trends
     */
    Hashtable swings;
    
    /**
     * Projection markers by key
     */
    Hashtable markers;
    
    /**
     * The owning criterion
     */
    Criterion criterion;
    
    
    /**
     * Only creates the empty tables; reset must run before onBar, because the arrays and the
     * series are set there.
     */
    public SwingProjection(Criterion criterion, DrawingRenderer renderer) {
        super(renderer);
        
        swings = new Hashtable();
        markers = new Hashtable();
        this.criterion = criterion;
    }
    
    /**
     * Seeds the first swing from the last 2*window bars: whichever extreme lies farther from
     * baseValue sets the trend and the swing end, and the current close starts the counter-move.
     * Returns true once trend is set; with too few bars it returns false and onBar retries on the
     * next bar.
     */
    final boolean initSwing() {
        
        // Needs at least two windows of bars
        
        if (offset >= window * 2) {
            int bar = currentBar;
            int high = bar;
            int low  = bar;
            
            double highValue   = valueAt(0, primary);
            double lowValue    = valueAt(0, secondary);
            
            // Scans n from 0 down to -(2*window-1), so bars 0 and -1 when window is 1; the offset
            // check above keeps offset+n at 1 or more. The comparisons are strict, so on ties the
            // most recent bar is kept.
            for (int i = bar, n = 0; n > -window * 2; n--, i--)  {
                if (valueAt(  n, primary) > highValue) {
                    highValue = valueAt(  n, primary);
                    high   = i;
                }
                if (valueAt(  n, secondary) < lowValue) {
                    lowValue = valueAt(  n, secondary);
                    low   = i;
                }
            }
            
            // Example: base 100, high 106 and low 97 give 6 against 3, so the move counts as
            // rising, trend becomes LOW_LABEL and the high becomes the pivot.
            double distToHigh   = highValue - baseValue;
            double distToLow    = baseValue - lowValue;
            
            if (distToHigh > distToLow) {
                trend = LOW_LABEL;
                // Subtracting bar turns the found bar into a relative offset of 0 or below.
                pivot       = high - bar;
                extremeValue   = highValue;
                
                emitEvent(DEVELOPING_TAG);
                
                pivotOffset = pivot;
                pivotValue = highValue;
                
                swingIndex = 0;
                
                pending = valueAt(bar, series.closes);
                emitEvent(DEVELOPING_TAG2);
                
            } else {
                trend = HIGH_LABEL;
                pivot  = low - bar;
                extremeValue = lowValue;
                
                emitEvent(DEVELOPING_TAG);
                
                pivotOffset = pivot;
                pivotValue = lowValue;
                
                swingIndex = 0;
                pending = valueAt(bar, series.closes);
                emitEvent(DEVELOPING_TAG2);
                
            }
        } else {
            return false;
        }
        
        if (trend != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Takes the current bar's primary and secondary values. A value beyond extremeValue in the
     * trend's direction moves the swing end to this bar and redraws dev1. pending then follows the
     * opposite side: it restarts from this bar when barsSinceSwing is 0, and otherwise changes
     * only on a further counter-move, each time setting swingIndex to 0.
     */
    final void updateExtremes(double high, double low) {
        if (trend == LOW_LABEL) {
            if (high >= extremeValue) {
                barsSinceSwing = 0;
                pivot  = 0;
                extremeValue = high;
                emitEvent(DEVELOPING_TAG);
                
                pivotOffset = 0;
                pivotValue = high;
            }
            
        } else if (trend == HIGH_LABEL) {
            if (low  <= extremeValue) {
                barsSinceSwing = 0;
                pivot = 0;
                extremeValue = low;
                
                
                emitEvent(DEVELOPING_TAG);
                
                pivotOffset = 0;
                pivotValue = low;
            }
        }
        
        // A falling swing (HIGH_LABEL) has an upward counter-move, so pending starts from this
        // bar's high; a rising swing starts it from the low.
        if (barsSinceSwing == 0) {
            swingIndex = 0;
            if (trend == HIGH_LABEL) {
                pending = high;
            } else if (trend == LOW_LABEL) {
                pending = low;
            }
            
        } else if (trend == HIGH_LABEL) {
            if (high >= pending) {
                pending = high;
                swingIndex = 0;
            }
            
        } else if (trend == LOW_LABEL) {
            
            if (low <= pending) {
                pending = low;
                swingIndex = 0;
            }
        }
        
        // Emitted on every call, so the counter-move line always reflects the current bar.
        emitEvent(DEVELOPING_TAG2);
    }
    
    /**
     * Rebuilds everything from the series: it clears the tables and the chart highs, reads
     * threshold (as a percent), step and depth from values, resets every pivot to unset, and
     * replays every bar through onBar(0, EVENT_BAR).
     */
    public final void reset(PriceSeries2 series, TimeSeriesData data,
            int scale, String[] values) {
        
        // Set all open values as the time series values
        for (int i = 0; i < series.getCount(); i++) {
            // Each bar gets its time, and its high is set to Double.MIN_VALUE before addMarker
            // raises highs for markers.
            data.setOpenInterest(i, series.timeAt(i));
            data.setHigh(i, Double.MIN_VALUE);
        }
        
        // Clear graphics
        swings.clear();
        markers.clear();
        
        mode = scale;
        // Catching Exception also covers a null or short values array, so each of these three
        // settings keeps its previous value on its own.
        try {
            threshold = new Double(values[0]).doubleValue() / 100.;
            
        } catch (Exception e) {
        } // ignore
        
        
        try {
            step = new Double(values[1]).doubleValue();
            
        } catch (Exception e) {
        } // ignore
        
        try {
            projectionDepth = Integer.parseInt(values[2]);
            
        } catch (Exception e) {
        } // ignore
        
        this.series = series;
        this.chart = data;
        
        for (int i = 0; i < 7; i++) {
            pivotIndexes[i] = Integer.MIN_VALUE;
            pivotPrices[i] = 0;
            pivotValues[i] = 0;
        }
        
        if (highSource == SOURCE_CLOSE) {
            primary = series.closes;
        } else {
            primary = series.highs;
        }
        
        if (lowSource == SOURCE_CLOSE) {
            secondary = series.closes;
        } else {
            secondary = series.lows;
        }
        
        started = false;
        trend = null;
        prevPivot = Integer.MIN_VALUE;
        pivot = Integer.MIN_VALUE;
        pivotOffset = Integer.MIN_VALUE;
        swingIndex = Integer.MIN_VALUE;
        baseValue = Double.MIN_VALUE;
        extremeValue = Double.MIN_VALUE;
        pivotValue = Double.MIN_VALUE;
        pending = Double.MIN_VALUE;
        barsSinceSwing = 0;
        offset = 0;
        // Each bar is processed with index 0 and with offset pointing at it, so relative offsets
        // always count back from that bar.
        for (int i = 0; i < series.getCount(); i++) {
            onBar(0, EVENT_BAR);
            ++ offset;
        }
    }
    
    /**
     * Skips when the counter-move has not left the swing-end bar. With SCALE_RANGE, a pivot at 100
     * and pending at 94 give 0.06, which at threshold 0.05 flips the trend and confirms the swing.
     * With SCALE_PRICE the divisor is the swing size, so a 4-point retrace of a 10-point swing
     * gives 0.4.
     */
    final void checkReversal() {
        if (pivot == swingIndex) {
            return;
        }
        
        double timeMove = 0;
        if (mode == SCALE_PRICE) {
            timeMove = Math.abs(pivotValue - pending)/ Math.abs(extremeValue - baseValue);
        } else {
            timeMove = Math.abs(pivotValue - pending) / extremeValue;
        }
        
        if (trend == LOW_LABEL && timeMove >= threshold) {
            barsSinceSwing = 0;
            trend = HIGH_LABEL;
            // trend is flipped before this call, so emitEvent already sees the new direction.
            emitEvent(CONFIRMED_TAG);
            
        } else if (trend == HIGH_LABEL  && timeMove >= threshold) {
            barsSinceSwing = 0;
            trend = LOW_LABEL;
            emitEvent(CONFIRMED_TAG);
        }
    }
    
    /**
     * changeRatio is the swing's change over its base, so base 100 and extreme 110 give 0.1.
     * retraceRatio compares the newest recorded leg to the one before it, and stays 0 when that
     * earlier leg is flat.
     */
    final void emitEvent(String tag) {
        double changeRatio = (extremeValue - baseValue) / baseValue;
        double retraceRatio = 0;
        if (pivotPrices[1] - pivotPrices[2] != 0) {
            retraceRatio = Math.abs(pivotPrices[0] - pivotPrices[1]) /
            Math.abs(pivotPrices[1] - pivotPrices[2]);
        }
        
        
        // Stores the finished swing under "con"+counter, then promotes: the old extreme becomes
        // the new base, the counter-move end becomes the new extreme, and that extreme is pushed
        // onto the pivot history.
        if (tag == CONFIRMED_TAG) {
            ++counter;
            addSwingLine(prevPivot, baseValue, pivot, extremeValue, confirmedColor,
                    tag + counter, changeRatio, retraceRatio);
            
            prevPivot = pivotOffset;
            baseValue  = pivotValue;
            pivot = swingIndex;
            extremeValue  = pending;
            
            pivotOffset = pivot;
            pivotValue = extremeValue;
            
            System.arraycopy(pivotIndexes, 0, pivotIndexes, 1, pivotIndexes.length - 1);
            System.arraycopy(pivotPrices, 0, pivotPrices, 1, pivotPrices.length - 1);
            
            pivotIndexes[0] = pivot;
            pivotPrices[0] = extremeValue;
            
            // trend has already been flipped by checkReversal, so this picks the side for the new
            // swing's direction.
            if (trend == HIGH_LABEL) {
                pending = valueAt(currentBar, secondary);
                
            } else if (trend == LOW_LABEL) {
                pending = valueAt(currentBar, primary);
            }
            
            System.arraycopy(pivotValues, 0, pivotValues, 1, pivotValues.length - 1);
            pivotValues[0] = pivotValue;
            
            // Needs seven recorded pivots, because drawProjections reads up to pivotIndexes[i + 5]
            // with i up to 1.
            if (pivotIndexes[6] != Integer.MIN_VALUE) {
                pendingConfirm = true;
            }
        }
        // The developing line runs from the base to the current extreme and overwrites history
        // slot 0 rather than shifting it.
        if (tag == DEVELOPING_TAG) {
            addSwingLine(prevPivot, baseValue, pivot, extremeValue, developingColor,
                    tag, changeRatio, retraceRatio);
            pivotIndexes[0] = pivot;
            pivotPrices[0] = extremeValue;
            if (pivotIndexes[6] != Integer.MIN_VALUE && currentBar >= -1) {
                pendingDevelop = true;
            }
        }
        
        if (tag == DEVELOPING_TAG2) {
            if ((pivotOffset == 0 || pivotOffset == swingIndex)) {
                // Removed while the counter-move has no length: its start is the current bar or
                // lies on its end.
                removeSwing(tag);
                
            } else {
                // When the side tracked for the counter-move reads closes, the line always ends at
                // the current close rather than at the stored pending value.
                if ((trend == HIGH_LABEL && highSource == SOURCE_CLOSE) ||
                        (trend == LOW_LABEL && lowSource == SOURCE_CLOSE)) {
                    swingIndex = 0;
                    pending = valueAt(0, series.closes);
                }
                
                // Example: pivot 100 and pending 96 give -0.04.
                changeRatio = (pending - pivotValue) / pivotValue;
                
                retraceRatio = 0;
                if (pivotPrices[0] - pivotPrices[1] != 0) {
                    retraceRatio = Math.abs(pending - pivotPrices[0]) /
                    Math.abs(pivotPrices[0] - pivotPrices[1]);
                }
                addSwingLine(pivotOffset, pivotValue, swingIndex, pending, developingColor,
                        tag, changeRatio, retraceRatio);
                
            }
        }
    }
    
    /**
     * Reads the pivot history from slot i, which is 0 for developing and 1 for confirmed to skip
     * the newly started swing. It places markers at Fibonacci time projections and at
     * square-root-spaced price levels. size is the level count, so depth 2 gives 5.
     */
    final void drawProjections(String event) {
        
        int size = projectionDepth * 2 + 1;
        int[] locations = new int[10];
        int[] lengths = new int[10];
        
        // Confirmed projections start one pivot further back
        int i = 0;
        if (event == CONFIRMED_TAG) {
            i = 1;
        }
        
        // Bar distances between recorded pivots, one per ratio pair; the indexes are relative
        // offsets, so newer minus older is positive.
        lengths[0] = (pivotIndexes[i] - pivotIndexes[i + 1]);
        lengths[1] = (pivotIndexes[i] - pivotIndexes[i + 1]);
        lengths[2] = (pivotIndexes[i + 1] - pivotIndexes[i + 3]);
        lengths[3] = (pivotIndexes[i + 1] - pivotIndexes[i + 3]);
        lengths[4] = (pivotIndexes[i + 1] - pivotIndexes[i + 5]);
        lengths[5] = (pivotIndexes[i + 1] - pivotIndexes[i + 5]);
        lengths[6] = (pivotIndexes[i + 1] - pivotIndexes[i + 2]);
        lengths[7] = (pivotIndexes[i + 1] - pivotIndexes[i + 2]);
        lengths[8] = (pivotIndexes[i + 3] - pivotIndexes[i + 4]);
        lengths[9] = (pivotIndexes[i + 3] - pivotIndexes[i + 4]);
        
        // The j loop's body is the k loop, so this clears every "dev1" marker key across all
        // projections, ratios and levels.
        if (event == CONFIRMED_TAG) {
            for (int j = 0; j < projectionCount; j++)
            // Remove the previous developing set
            for (int k = 0; k < 10; k++) {
                for (int l = 0; l < size; l++) {
                    removeMarker("dev1Proj" + j + k + l);
                }
            }
        }
        
        // Bar location: pivot index plus swing length times ratio
        for (int j = 0; j < 10; j++) {
            if (j >= 2 && j <= 5) {
                locations[j] = (int)Math.round((lengths[j] * fibRatios[j] + pivotIndexes[i + 1]));
            } else {
                locations[j] = (int)Math.round((lengths[j] * fibRatios[j] + pivotIndexes[i]));
            }
        }
        
        // Price levels per projection: array [projection][level]
        double[][] pivotStore = new double[projectionCount][];
        for (int k = 0; k < projectionCount; k++) {
            pivotStore[k] = new double[size];
        }
        
        for (int k = 0; k < projectionCount; k++) {
            // Levels are squares of the pivot price's root plus multiples of the step.
            double root = Math.sqrt(pivotPrices[k + i]);
            double offset = step * projectionDepth;
            
            for (int j = 0; j < size; j++) {
                pivotStore[k][j] = (root + offset ) * (root + offset );
                offset -= step;
            }
        }
        
        for (int k = 0; k < projectionCount; k++) {
            for (int j = 0; j < 10; j++) {
                for (int l = 0; l < size; l++) {
                    Color projColor;
                    int style;
                    
                    if (event == CONFIRMED_TAG) {
                        projColor = developingColor;
                        style = 0;
                    } else {
                        projColor = Color.red;
                        style = 1;
                    }  // Developing projections are red
                    
                    // For odd size this gives size/2, e.g. 2 of 5 levels: the level equal to the
                    // pivot price itself.
                    if (l == (int)((size / 2.) - .5)) {
                        if (event == CONFIRMED_TAG) {
                            projColor = confirmedColor;
                            
                            style = 0;
                        } else {
                            projColor = Color.green;
                            
                            style = 1;
                        }
                    } // The middle level gets its own colour
                    
                    // Each key joins the projection, ratio and level digits after event+"Proj";
                    // getDescription reads the ratio digit back from that position.
                    addMarker(locations[j], pivotStore[k][l], style, projColor, event + "Proj" + k+j+l);
                }
            }
        }
    }
    
    /**
     * Draws every stored swing, skipping those for which computeEndpoints returns null, with a
     * label giving its kind (from the "con" key prefix), its change and, when positive, its
     * retrace. Then draws every marker at its date's bar and price, with size being the area width
     * clamped between 2 and 7.
     */
    public final void paint(Graphics g, int index, Vector consumedBoxes) {
        Enumeration keys = swings.keys();
        String key;
        
        while (keys.hasMoreElements()) {
            key = (String)keys.nextElement();
            SwingLine line = (SwingLine)swings.get(key);
            
            int[] coords = computeEndpoints(getArea(), line.start, line.end, false);
            if (coords != null) {
                int x1 = coords[0];
                int y1 = coords[1];
                int x2 = coords[2];
                int y2 = coords[3];
                
                g.setColor(line.color);
                String label = "";
                
                if (key.startsWith("con")) {
                    label += "Confirmed Swing\n";
                } else {
                    label += "Developing Swing\n";
                }
                
                label += "Changed: " + percentFormat.format(line.changeRatio * 100) + "%";
                
                if (line.retraceRatio > 0) {
                    label += "\nRetraced: " + percentFormat.format(line.retraceRatio * 100) + "%";
                }
                
                getContext().drawLineWithLabel(g, x1, y1, x2, y2, true, label, this, consumedBoxes);
            }
        }
        
        Enumeration keys2 = markers.keys();
        while (keys2.hasMoreElements()) {
            key = (String)keys2.nextElement();
            Marker2 marker = (Marker2)markers.get(key);
            int x = getArea().getBarIndex(marker.point.getDate());
            int y = getArea().getYOfPrice(marker.point.getValue());
            
            g.setColor(marker.color);
            int size = Math.max(2, Math.min(getArea().getWidth(),7));
            getContext().drawPriceMarker(g, x, y, marker.slot, size, key, this, consumedBoxes);
        }
    }
    
    /**
     * Converts relative offsets to dates using the current offset, so the line stays anchored when
     * offset later moves; if either bar has no date, any line under key is dropped instead.
     */
    final void addSwingLine(int index1, double val1, int index2, double val2,
            Color color, String key,
            double changeRatio, double retraceRatio) {
        
        Date date1 = getArea().getDateAt(offset + index1);
        Date date2 = getArea().getDateAt(offset + index2);
        
        if (date1 == null || date2 == null) {
            swings.remove(key);
            return;
        }
        
        PricePoint point1 = new PricePoint(date1, val1);
        PricePoint point2 = new PricePoint(date2, val2);
        
        SwingLine line =
        new SwingLine(point1, point2, color, changeRatio, retraceRatio);
        swings.put(key, line);
    }
    
    /**
     * When the bar has a date, this also widens the chart data there: a value above priceAt raises
     * the high, and one below it is written to column 1. A bar with no date removes any existing
     * marker with that key.
     */
    final void addMarker(int index, double val, int slot, Color color, String key) {
        int offsetIndex = offset + index;
        
        Date date = getArea().getDateAt(offsetIndex);
        
        if (date != null) {
            // Stretch the chart data at this bar to include the marker's value
            if (offsetIndex < chart.size()) {
                if (val > chart.priceAt(offsetIndex))
                    chart.setHigh(offsetIndex, val);
                if (val < chart.priceAt(offsetIndex))
                    chart.setValueAt(offsetIndex, 1, val);
            }
            
            PricePoint point =
                    new PricePoint(date, val);
            
            Marker2 marker =
                    new Marker2(point, slot, color);
            markers.put(key, marker);
            
        } else if (markers.containsKey(key)) {
            markers.remove(key);
        }
    }
    
    public final String getName() {
        return criterion.key();
    }
    
    /**
     * Example: for "conProj031", "Proj" starts at 3, so position 8 holds ratio digit 3, giving
     * 1.732 (C). This requires a single projection digit before it. Other series names replace the
     * criterion text entirely.
     */
    public final String getDescription() {
        String message = criterion.toString() + "\n";
        
        if (getSeriesName().indexOf("Proj") >= 0) {
            if (getSeriesName().startsWith("con")) {
                message += "Confirmed Swing Projection\n";
            } else {
                message += "Developing Swing Projection\n";
            }
            
            int i = getSeriesName().indexOf("Proj") + 5;
            int n = Integer.parseInt(getSeriesName().substring(i, i +1));
            
            message += "Fibonacci Number: " + fibRatios[n] + " (" + fibLabels[n] + ")";
            
        } else {
            message = getSeriesName();
        }
        
        return message;
    }
    
    /**
     * offset here is relative to the current bar, and negatives reach back (-1 is the previous
     * bar); the parameter shadows the field, which is read through this.offset.
     */
    public final double valueAt(int offset, double[] array) {
        return array[this.offset + offset];
    }
    
    /**
     * The order matters. Offsets shift first so stored pivots keep pointing at the same bars. Then
     * come initialisation, the reversal test (only after more than window bars since the last
     * extreme), the extreme updates, and finally any projections flagged on this bar.
     */
    public final void onBar(int index, int event) {
        currentBar = index;
        double hi = valueAt(index, primary);
        double lo = valueAt(index, secondary);
        double currentValue = valueAt(index, series.closes);
        
        if (event == EVENT_BAR) {
            
            if (counter > 100) {
                counter = 0;
            }
            
            // Only set offsets are decremented, so Integer.MIN_VALUE stays the unset mark instead
            // of wrapping around to the maximum int.
            if (prevPivot != Integer.MIN_VALUE) {
                -- prevPivot;
            }
            
            if (pivot != Integer.MIN_VALUE) {
                -- pivot;
            }
            
            if (pivotOffset != Integer.MIN_VALUE) {
                --pivotOffset;
            }
            
            if (swingIndex != Integer.MIN_VALUE) {
                -- swingIndex;
            }
            
            for (int i = 0; i < 7; i++) {
                if (pivotIndexes[i] != Integer.MIN_VALUE) {
                    --pivotIndexes[i];
                }
            }
        }
        
        if (prevPivot == Integer.MIN_VALUE) {
            prevPivot = 0;
        }
        
        // The first bar's close becomes the base that the initial swing is measured from.
        if (baseValue == Double.MIN_VALUE) {
            baseValue = currentValue;
        }
        if (!started) {
            started = initSwing();
        }
        
        if (event == EVENT_BAR) {
            barsSinceSwing++;
            if (barsSinceSwing > window) {
                checkReversal();
                
                // Redraw the developing swings after a possible reversal
                if (started) {
                    emitEvent(DEVELOPING_TAG);
                    emitEvent(DEVELOPING_TAG2);
                }
            }
        }
        
        updateExtremes(hi, lo);
        
        if (pendingConfirm) {
            pendingConfirm = false;
            drawProjections(CONFIRMED_TAG);
        }
        
        if (pendingDevelop) {
            pendingDevelop = false;
            drawProjections(DEVELOPING_TAG);
        }
        
        if (index >= -1) {
            double temp = Math.abs(pivotPrices[0] - pivotPrices[1]);
            temp = temp/ Math.abs(pivotPrices[1] - pivotPrices[2]) * 100.0;
        }
        
    }
    
    final void removeSwing(String key) {
        swings.remove(key);
    }
    
    final void removeMarker(String key) {
        markers.remove(key);
    }
}
