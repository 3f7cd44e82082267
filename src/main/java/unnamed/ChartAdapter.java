/*
 * Implements ChartAxis by forwarding each query to one of two public collaborators. Date, bar and
 * width questions go to the ScheduleCursor, and price and pixel conversions go to the ChartPane.
 * It keeps no state beyond those two references.
 */
package unnamed;

import java.util.Date;

/**
 * Answers ChartAxis queries from the ScheduleCursor for dates and bars and from the ChartPane for
 * prices and pixels.
 */
public class ChartAdapter implements ChartAxis
{
  public ScheduleCursor model;
  public ChartPane view;

  public ChartAdapter(ScheduleCursor model, ChartPane view)
  {
    this.model = model;
    this.view = view;
  }

  public final int getXOfDate(Date date)
  {
    return this.model.findIndex(date, true);
  }

  public final int getBarIndex(Date date)
  {
    return this.model.intValueAt(date);
  }

  public final String formatPrice(double value)
  {
    return this.view.formatValue(value);
  }

  public final int getWidth()
  {
    return this.model.periodLength();
  }

  public final Date getLastDate()
  {
    return this.model.settings.lastBarDate();
  }

  public final int getBarCount()
  {
    return this.model.right;
  }

  public final int getRightEdge()
  {
    return this.view.labelHeight;
  }

  public final int getHeight()
  {
    return this.model.left;
  }

  public final int getLeftEdge()
  {
    return this.view.top;
  }

  public final Date getDateAt(int index)
  {
    // An index at or past the schedule's size yields null instead of reaching dateAt; a negative
    // index is passed on unchanged.
    if (index >= this.model.schedule.size())
      return null;
    return this.model.dateAt(index);
  }

  public final int[] computeSpan(Date from, Date to, boolean flag)
  {
    double[] range = this.model.rangeValues(from, to, flag, true);
    if (range == null)
      return (int[])null;
    // Adding 0.5 before the int cast rounds non-negative values to the nearest integer, e.g. 3.5
    // becomes 4 and 3.4 becomes 3; a null range passes through as null.
    return new int[] { (int)(range[0] + 0.5D), (int)(range[1] + 0.5D) };
  }

  public final int getYOfPrice(double price)
  {
    return this.view.scaleToPixel(price);
  }

  public final Date indexToDate(int x)
  {
    int i = this.model.indexContaining(x);
    // -1 from indexContaining means no slot holds x, which is reported as null.
    if (i == -1)
      return null;
    return this.model.dateAt(i);
  }

  public final double getPriceAt(int y)
  {
    return this.view.pixelToValue(y);
  }
}
