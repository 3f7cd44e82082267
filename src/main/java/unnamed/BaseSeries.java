package unnamed;

import java.util.Date;
import java.util.Hashtable;

/** Base class for financial time series. */
public abstract class BaseSeries implements DataSeries {
   /** Country in which the instrument trades. */
   public String country = "US";

   /** Financial instrument tied to quotes. */
   protected String symbol = "$INDU";

   /** Minimum and maximum values. */
   public SeriesStats stats = new SeriesStats();

   /** Index of first bar; maximum value. */
   private int firstIndex = 0; protected double maxValue = - Double.MAX_VALUE;

   /** Index of last bar. */
   private int lastIndex = -1;

   /**
    * Kept equal to lastIndex - firstIndex + 1 by the setters. Empty is lastIndex = firstIndex - 1,
    * as in the initial 0, -1, count 0.
    */
   private int count = 0;

   /** Holds arbitrary, untyped attribute key-value pairs. */
   protected Hashtable attributes = new Hashtable();

   /** Resets starting and ending position. */
   public final void reset() {
      this.firstIndex = 0;
      this.lastIndex = -1;
      this.count = 0;
   }

   /** Returns the index of the bar at the specified time, or -1 if none. */
   public int indexForTime(final long time) {
      // Searches only the current first..last range.
      return this.searchIndex(time, this.getFirstIndex(), this.getLastIndex());
   }

   /** Searches for the specified time between the specified starting and ending offsets. Uses a binary search.
     * @return Array index for input time or -1 if not found.
     */
   public final int searchIndex(final long time, final int fromIndex, final int toIndex) {
      // short-circuit
      if (fromIndex > toIndex) {
         // An empty range, or a time outside the end times, returns -1 without searching.
         return -1;
      } else if (time < this.timeAt(fromIndex)) {
         return -1;
      } else if (time > this.timeAt(toIndex)) {
         return -1;
      }

      // search index
      int i = fromIndex;
      int j = toIndex;
      while (i <= j) {
         // Requires times ascending from fromIndex to toIndex. Only an exact match counts, and
         // with repeated times any one of them may be returned.
         int k = (i + j) / 2;

         long match = this.timeAt(k);
         if (match == time) {
            return k;
         }

         if (match < time) {
            i = k + 1;
         }

         if (match > time) {
            j = k - 1;
         }
      }

      return -1;
   }

   /** Implements indexForDate() */
   public final int indexForDate(final Date date) {
      return this.indexForTime(date.getTime());
   }

   /** Returns an arbitrary attribute for this object. */
   public final Object getAttribute(final String name) {
      return this.attributes.get(name);
   }

   /** Returns number of points in series. */
   public abstract int size();

   /** Returns index of last bar. */
   public final int getLastIndex() {
      return this.lastIndex;
   }

   /** Returns index of first bar. */
   public final int getFirstIndex() {
      return this.firstIndex;
   }

   /** Returns time of bar at the specified index. */
   public abstract long timeAt(final int index);

   /** Returns total number of bins in this series. */
   public final int getCount() {
      return this.count;
   }

   /** Returns symbol information contained in series. */
   public final String getSymbol() {
      return this.symbol;
   }

   /** Returns value at specified index for the specified field. */
   public abstract double valueAt(final int index, final int columnIndex);

   /** Associates an arbitrary value with this object. */
   public final void setAttribute(final String name, final Object value) {
      this.attributes.put(name, value);
   }

   /** Sets the index of the last bar and updates the count. */
   public final void setLastIndex(final int lastIndex) {
      // A last index before the first clamps to an empty range: first 3, setLastIndex(1) gives
      // last 2 and count 0.
      if (lastIndex < this.firstIndex) {
         this.lastIndex = this.firstIndex - 1;
      } else {
         this.lastIndex = lastIndex;
      }

      this.count = this.lastIndex - this.firstIndex + 1;
   }

   /** Sets the index of the first bar and updates the count. */
   public final void setFirstIndex(final int firstIndex) {
      // A first index past the last leaves firstIndex unchanged and empties the range: first 0,
      // last 4, setFirstIndex(6) gives last -1 and count 0.
      if (this.lastIndex < firstIndex) {
         this.lastIndex = this.firstIndex - 1;
      } else {
         this.firstIndex = firstIndex;
      }

      this.count = this.lastIndex - this.firstIndex + 1;
   }
}
