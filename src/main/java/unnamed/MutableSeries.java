package unnamed;

/**
 * Provides read/write methods on a series of financial data.
 */
public abstract class MutableSeries extends BaseSeries implements DataSeries {
   /** Refreshes cached values in memory. */
   public abstract void recalculate();

   /** Returns value at specified index as a price. */
   public abstract double priceAt(final int index);

   /** Change value at specified index for the specified field to a new value. */
   public abstract void setValueAt(final int index, final int columnIndex, final double value);

   /** Returns value at specified index for the specified field. */
   public abstract double valueAt(int index, int valueId);

   /** Changes open interest for the specified index to the new specified value. */
   public abstract void setOpenInterest(final int index, final long newValue);

   /** Sets price series bounds. */
   public abstract void setBounds(final double min, final double max);

   /** Sets the high value for the bin at the specified index. */
   public abstract void setHigh(final int index, final double value);
}
