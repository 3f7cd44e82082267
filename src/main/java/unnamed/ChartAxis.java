package unnamed;

import java.util.Date;

/**
 * Interface implemented by classes that want to render stocks. Includes
 * positional information, functions for mapping data to pixels, and
 * date-handling functions.
 * 
 */
public abstract interface ChartAxis {

  /**
   * Returns the pixel corresponding to the given date.
   */
  public abstract int getXOfDate(final Date date);

  /**
   * Returns the price represented by the given row.
   */
  public abstract double getPriceAt(final int row);

  /**
   * Returns the span covered by the two dates.
   */
  public abstract int[] computeSpan(final Date startDate, final Date endDate,
      final boolean logScaling);

  /**
   * Returns the date represented by x.
   */
  public abstract Date getDateAt(final int x);

  /**
   * Returns the date at the given index.
   */
  public abstract Date indexToDate(final int i);

  /**
   * Returns the index of the given date.
   */
  public abstract int getBarIndex(final Date date);

  /**
   * Formats a price for display.
   */
  public abstract String formatPrice(final double price);

  /**
   * Returns the current width of the pane.
   */
  public abstract int getWidth();

  /**
   * Returns the date at the right edge.
   */
  public abstract Date getLastDate();

  /**
   * Returns the current number of bars on the chart.
   */
  public abstract int getBarCount();

  /**
   * Returns the lower y bound of the view.
   */
  public abstract int getRightEdge();

  /**
   * Returns the current height of the pane.
   */
  public abstract int getHeight();

  /**
   * Returns the upper y bound of the view.
   */
  public abstract int getLeftEdge();

  /**
   * Returns the y offset asssociated with the price specified by the argument.
   */
  public abstract int getYOfPrice(final double price);
}
