package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Stores data about a trading arrow shown on a chart.
 * 
 */
public class TradeArrow extends DrawableObject {

  /**
   * Format used to describe quantities.
   */
  private static final DecimalFormat countFormat = new DecimalFormat(
      "#,###");

  /**
   * Format used to describe prices/currencies.
   */
  private static final DecimalFormat ratioFormat = new DecimalFormat(
      "0.00##");

  /**
   * Format used to describe trading dates/times.
   */
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
      "M/d/yyyy HH:mm:ss");

  /**
   * Color of a sell trade.
   */
  static Color sellColor = Color.red;

  /**
   * Color of a buy trade.
   */
  static Color buyColor = Color.green;

  /**
   * Color of a buy/sell trade outline.
   */
  static Color lineColor = Color.black;

  /**
   * Coordinates of the trade.
   */
  PricePoint point;

  /**
   * Number of shares traded.
   */
  double quantity;

  /**
   * Label describing the purchase/sale.
   */
  String label2;

  /**
   * Initializes a TradeArrow during the drawing-parsing process.
   */
  TradeArrow(String s, TimeZone timeZone, DrawingRenderer dr) {
    super(13, dr);
    // Parse the trade data: point, quantity and label.
    StringTokenizer in = new StringTokenizer(s, ",");
    // PricePoint.parse returns null when the date or price is missing. The label built below
    // dereferences point, so the input must supply both.
    this.point = PricePoint.parse(in, timeZone);
    this.quantity = new Double(in.nextToken()).doubleValue();

    // The label tells whether the trade was a buy or a sell.
    this.label2 = in.nextToken();

    // If the shares were sold, make the quantity negative.
    if (this.label2.toLowerCase().startsWith("sold")
        || this.label2.toLowerCase().startsWith("sell")) {
      // Taking the absolute value first keeps a sell negative even when its quantity already
      // carried a minus sign. Other labels keep the parsed sign.
      this.quantity = -Math.abs(this.quantity);
    }

    // Adjust label to include trade info.
    this.label2 += " " + countFormat.format(Math.abs(this.quantity)) + " at "
        + ratioFormat.format(this.point.getValue()) + " on "
        + dateFormat.format(this.point.getDate());
  }

  /**
   * Draws the trade arrow on the chart. Supports regular drawing or painting to
   * support click handling on the arrow.
   */
  public final void paint(Graphics g, int flags, Vector v) {
    final int X = this.area.getBarIndex(this.point.getDate());
    final int Y = this.area.getYOfPrice(this.point.getValue());
    Object mainE = null;

    if (v != null) {
      int chartElementYCoordinate;
      // The hit box sits below the point for a buy and above it for a sell, matching the direction
      // the arrow is drawn.
      if (this.quantity > 0) {
        // Bought
        chartElementYCoordinate = Y;
      } else {
        // Sold
        chartElementYCoordinate = Y - 10;
      }
      ChartElement chartElement = new ChartElement(4, X - 5,
          chartElementYCoordinate, 10, 10, this.label2, this);

      // Make sure the trade being added isn't under/over another
      // trade.
      // Join multiple trades if so.
      for (int i = 0; i < v.size(); i++) {
        ChartElement e = (ChartElement) v.elementAt(i);

        if ((e.kind == 4) && (e.axis instanceof TradeArrow)) {
          TradeArrow a = (TradeArrow) e.axis;

          // Only arrows of the same direction merge; a zero quantity matches neither test.
          if (((a.quantity > 0) && (this.quantity > 0))
              || ((a.quantity < 0) && (this.quantity < 0))) {
            if (chartElement.isNear(e, 3, 3)) {
              // The earlier element takes this trade's label and this arrow is not drawn, so
              // nearby trades show as one arrow with a combined description.
              e.label += "\n" + this.label2;

              return;
            }
          }
        }
      }

      v.addElement(chartElement);
    }

    // Determine where/how the trade arrow is drawn.
    // Is it a buy or a sell?
    int dir = 1; // direction
    int h0 = 6; // size of the head
    int s0 = h0; // half-width of the head
    int h1 = 4; // size of the tail
    int w1 = 4; // width of the tail

    if (this.quantity < 0) {
      // In case of a sell, draw upside down.
      dir = -1;
      h0 = -h0;
      h1 = -h1;
    }

    // Color the arrow.
    g.setColor(this.isSold() ? sellColor
        : buyColor);

    // Draw the arrowhead.
    for (int i = 0; i != h0; i += dir) {
      // Each row widens by one pixel per side: with h0=6 the rows are 1, 3, 5, 7, 9 and 11 pixels
      // wide.
      g.drawLine(X - i, Y + i, X + i, Y + i);
    }

    // Draw the arrowtail.
    for (int i = h0; i != (h0 + h1); i += dir) {
      g.drawLine(X - (w1 / 2), Y + i, X + (w1 / 2), Y + i);
    }

    // Draw a line around the arrow.
    g.setColor(lineColor);
    // s0 keeps its positive sign, so the outlined head has the same width in both directions.
    g.drawLine(X, Y, X + s0, Y + h0);
    g.drawLine(X, Y, X - s0, Y + h0);
    g.drawLine(X - s0, Y + h0, X - (w1 / 2), Y + h0);
    g.drawLine(X + s0, Y + h0, X + (w1 / 2), Y + h0);
    g.drawLine(X - (w1 / 2), Y + h0, X - (w1 / 2), Y + h0 + h1);
    g.drawLine(X + (w1 / 2), Y + h0, X + (w1 / 2), Y + h0 + h1);
    g.drawLine(X - (w1 / 2), Y + h0 + h1, X + (w1 / 2), Y + h0 + h1);
  }

  /**
   * Returns a short description of the trade arrow for mouseover purposes.
   */
  public final String getDescription() {
    return this.label2;
  }

  /**
   * Indicates a trade arrow cannot be clicked.
   */
  public final boolean isClickable() {
    return false;
  }

  /**
   *  Indicates whether or not the shares traded were Sold or Bought.
   */
  public final boolean isSold() {
    return this.quantity < 0;
  }

  /**
   * Indicates a trade arrow is not visible.
   */
  public final boolean isVisible() {
    return false;
  }
}
