package unnamed;

import java.util.Date;

/** Defines a collection class for financial time series data. */
public interface DataSeries {
   /** Returns the position of the bar which represents the specified date.
     * @return Bar index in this data series or -1 if none.
     */
   public int indexForDate(Date date);

   /** Returns the specified value at the specified index.
     * @return Specified value at specified index or 0 if invalid.
     */
   public double valueAt(int index, int valueId);
}
