/*
 * Draws a bordered box of labeled quote rows and briefly highlights values that changed. setQuote
 * stores a new quote under a shared lock, flags each field that differs from the previous quote
 * for the same symbol, stamps the flash time and repaints. paint takes the same lock, drops the
 * highlights once three seconds have passed since that stamp, derives the panel height from the
 * font's line height and lays out the chart view again when it differs, then draws the rows top to
 * bottom by advancing a baseline cursor.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.DecimalFormat;

/**
 * The color-coded box showing last, change, bid, ask, etc. of a quote.
 */
public class QuotePanel
        extends Canvas implements UiConstants {

  private GlobalContext settings;
  private ChartStyleHandler owner;

  /**
   * Guards the quote fields and change flags shared between setQuote and paint.
   */
  private Object lock = new Object();

  // drawing
  private FontMetrics metrics;
  private int width;
  private int lineHeight;
  private int cursorY;

  // quote content
  private String symbol;
  private double last, change, open, high, low;
  private long volume;
  private double bid, ask;
  private int bidSize, askSize;
  private String lastTrade = "";

  // change highlighting
  private long flashTime;
  private boolean lastChanged;
  private boolean changeChanged;
  private boolean openChanged;
  private boolean highChanged;
  private boolean lowChanged;
  private boolean volumeChanged;
  private boolean bidChanged;
  private boolean askChanged;
  private boolean sizeChanged;

  /**
   * Reported by getMinimumSize; the constructor's estimate is replaced by the font-based value on
   * the first paint.
   */
  private int height = 0;

  private static final DecimalFormat PRICE_FORMAT = new DecimalFormat("#0.0000");

  public QuotePanel(ChartStyleHandler owner) {
    this.settings = owner.app;
    this.owner = owner;
    setBackground(Colors.quotePanelBackground);
    setForeground(Colors.quotePanelForeground);
    // set initial height
    if (this.settings.extendedQuotes) {
      this.height = 136;
    } else {
      this.height = 96;
    }
  }

  private final void clearChangeFlags() {
    lastChanged = false;
    changeChanged = false;
    bidChanged = false;
    askChanged = false;
    openChanged = false;
    highChanged = false;
    lowChanged = false;
    volumeChanged = false;
    sizeChanged = false;
  }

  private final void drawRowColor(Graphics g, String lab, String val, Color color, boolean highlight) {
    drawRowDetail(g, lab, val, null, 0, color, highlight);
  }

  private final void drawRowDetail(Graphics g, String lab, String val, String val2, int margin, Color color, boolean highlight) {
    // A blank label or value skips the row entirely without advancing the cursor, e.g. an empty
    // last-trade string leaves no gap.
    if (DateUtils.isBlank(lab) || DateUtils.isBlank(val)) {
      return;
    }
    if (highlight) {
      g.setColor(Colors.quotePanelBackground.brighter());
      // cursorY is the text baseline, so the band starts a line height above it, offset by 2, and
      // covers that row.
      g.fillRect(2, cursorY - lineHeight + 2, width - 4, lineHeight);
    }
    g.setColor(Colors.quotePanelForeground);
    g.drawString(lab, 2, cursorY);
    if (color != null) {
      g.setColor(color);
    }
    // Right-aligns the value 2 pixels from the edge, shifted left by margin so a second value can
    // sit right-aligned after it.
    g.drawString(val, width - 2 - metrics.stringWidth(val) - margin, cursorY);
    if (val2 != null) {
      g.drawString(val2, width - 2 - metrics.stringWidth(val2), cursorY);
    }
    cursorY += lineHeight;
  }

  private final void drawRowSimple(Graphics g, String lab, String val, boolean highlight) {
    drawRowColor(g, lab, val, null, highlight);
  }

  public final Dimension getMinimumSize() {
    return new Dimension(140, this.height);
  }

  public final Dimension getPreferredSize() {
    return getMinimumSize();
  }

  public final void paint(Graphics g) {
    synchronized (this.lock) {
      // reset change highlighting after timeout
      if (System.currentTimeMillis() - this.flashTime > 3000) {
        clearChangeFlags();
        this.flashTime = 0;
      }

      g.setFont(UiConstants.labelFont);
      this.metrics = g.getFontMetrics();
      this.width = getSize().width;
      this.lineHeight = this.metrics.getHeight();
      this.cursorY = lineHeight;

      // Seven rows, or ten with bid, ask and size, plus 8 pixels, e.g. a 13-pixel line gives 99 or
      // 138.
      int newHeight = (this.settings.extendedQuotes ? 10 : 7) * lineHeight + 8;
      if (this.height != newHeight) {
        // getMinimumSize reports the stored height, so the layout is invalidated whenever it
        // changes and the chart view is laid out again.
        this.owner.chartView.leftPanel.setVisible(false);
        this.height = newHeight;
        invalidate();
        this.owner.chartView.leftPanel.setVisible(true);
        this.owner.chartView.revalidateAll();
      }

      // draw frame
      g.setColor(Color.black);
      g.drawRect(0, 0, size().width - 1, size().height - 3);

      String vals[] = new String[]{
              PRICE_FORMAT.format(this.last),
              PRICE_FORMAT.format(this.change),
              PRICE_FORMAT.format(this.bid),
              PRICE_FORMAT.format(this.ask),
              PRICE_FORMAT.format(this.open),
              PRICE_FORMAT.format(this.high),
              PRICE_FORMAT.format(this.low)
      };
      // strip a trailing zero from all values while all end in zero, 2 rounds
      for (int j = 0; j < 2; j++) {
        // A round drops one final character from all seven values only if every one ends in 0, so
        // the #0.0000 output keeps at least two decimals, e.g. 12.5000 and 0.2500 become 12.50 and
        // 0.25, while a single 12.5001 stops the trimming at once.
        boolean allZeros = true;
        for (int i = 0; i < vals.length; i++) {
          if (!vals[i].endsWith("0")) {
            allZeros = false;
            break;
          }
        }
        if (!allZeros) {
          break;
        }
        for (int i = 0; i < vals.length; i++) {
          vals[i] = vals[i].substring(0, vals[i].length() - 1);
        }
      }

      drawRowSimple(g, "Last: ", vals[0], lastChanged);

      Color changeColor = Colors.quotePanelForeground;
      if (this.change > 0) {
        changeColor = Colors.chartBsfUpColor;
      }
      if (this.change < 0) {
        changeColor = Colors.chartBsfDownColor;
      }
      drawRowColor(g, "Change: ", vals[1], changeColor, changeChanged);
      if (this.settings.extendedQuotes) {
        drawRowSimple(g, "Bid: ", vals[2], bidChanged);
        drawRowSimple(g, "Ask: ", vals[3], askChanged);
        // Integer.MIN_VALUE in either size marks it as missing and shows N/A.
        if (this.bidSize != Integer.MIN_VALUE && this.askSize != Integer.MIN_VALUE) {
          drawRowSimple(g, "Size: ", new StringBuffer(String.valueOf(this.bidSize)).append(" x ").append(String.valueOf(this.askSize)).toString(), sizeChanged);
        } else {
          drawRowSimple(g, "Size: ", "N/A", sizeChanged);
        }
      }
      drawRowSimple(g, "Open: ", vals[4], openChanged);
      drawRowSimple(g, "High: ", vals[5], highChanged);
      drawRowSimple(g, "Low: ", vals[6], lowChanged);
      drawRowSimple(g, "Total Vol: ", DateUtils.formatVolume(this.volume), volumeChanged);
      drawRowSimple(g, "Last Trade: ", this.lastTrade, false);
    }
  }

  public final boolean setQuote(String symbol, double last, double chg,
                                double open, double high, double low, long vol,
                                double bid, int bidSize, double ask, int askSize,
                                String lastTrade) {
    boolean changed = false;
    synchronized (this.lock) {
      // Flags are reset on every call, so highlights show only the differences from the
      // immediately previous quote.
      clearChangeFlags();
      if (this.symbol == null || !this.symbol.equals(symbol)) {
        // A new symbol counts as changed but sets no field flag, so it repaints without
        // highlighting anything.
        changed = true;
      } else {
        if (this.last != last) {
          changed = true;
          lastChanged = true;
        }
        if (this.change != chg) {
          changed = true;
          changeChanged = true;
        }
        if (this.open != open) {
          changed = true;
          openChanged = true;
        }
        if (this.high != high) {
          changed = true;
          highChanged = true;
        }
        if (this.low != low) {
          changed = true;
          lowChanged = true;
        }
        if (this.volume != vol) {
          changed = true;
          volumeChanged = true;
        }
        if (this.bid != bid) {
          changed = true;
          bidChanged = true;
        }
        if (this.ask != ask) {
          changed = true;
          askChanged = true;
        }
        if (this.bidSize != bidSize) {
          changed = true;
          sizeChanged = true;
        }
        if (this.askSize != askSize) {
          changed = true;
          sizeChanged = true;
        }
        // A new last-trade text counts as a change without any row highlight.
        if (!this.lastTrade.equals(lastTrade)) {
          changed = true;
        }
      }
      this.symbol = symbol;
      this.last = last;
      this.change = chg;
      this.open = open;
      this.high = high;
      this.low = low;
      this.volume = vol;
      this.bid = bid;
      this.ask = ask;
      this.bidSize = bidSize;
      this.askSize = askSize;
      this.lastTrade = lastTrade;
      if (changed) {
        this.flashTime = System.currentTimeMillis();
        repaint();
      }
      // Repaints again while a highlight window is open, so the flags cleared at the top of this
      // call reach the screen even when nothing changed.
      if (this.flashTime != 0) {
        repaint();
      }
    }
    // True when the symbol or any field differs from the stored quote.
    return changed;
  }
}
