package unnamed;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/** Base class implementation for price series. Provides {@linkplain #getFirstIndex start} and {@linkplain #getLastIndex end} indices.
  * @see MutableSeries
  */
public abstract class PriceSeries2 extends BaseSeries implements DataSeries {
   /** Cursor index. */
   public int cursorIndex = -1;

   /** Time of each bar. */
   public long[] dates;

   /** Starting (open) price for each bar. */
   public double[] opens;

   /** Highest (peak) price for each bar. */
   public double[] highs;

   /** Lowest (trough) price for each bar. */
   public double[] lows;

   /** Ending (close) price for each bar. */
   public double[] closes;

   /** Number shares traded during each period. */
   public long[] volumes;

   /** Open interest for each period. */
   public long[] openInterests;

   /**
    * Keyed by each action's date.
    */
   protected LongHashtable actions = null;

   /** Additional entries. */
   public Vector entries;

   /** Initializes fields.
     */
public PriceSeries2(final String symbol) { super();
      this.symbol = symbol;

      this.actions = new LongHashtable();

      this.entries = new Vector();
   }

   /** Appends a new item to dependent arrays. It simply appends an item to the end of each dependent array.
     * @param bar New instance.
     */
   public final void addBar(final Bar bar) {
      // addSlot grows the arrays and moves the last index before the setters write at i. bar.date
      // must not be null.
      int i = this.addSlot();
      this.setTime(i, bar.date.getTime());
      this.setOpen(i, bar.open);
      this.setHigh(i, bar.high);
      this.setLow(i, bar.low);
      this.setClose(i, bar.close);
      this.setVolume(i, bar.volume);
      this.setOpenInterest(i, bar.openInterest);
   }

   /** Adds a new corpoate action to this record. */
   public final void addCorporateAction(final CorporateAction action) {
      this.actions.putValue(action.date, action);
   }

   /** Iterates over each bar and updates the minimum and maximum values in stats. */
   public final void computeStats() {
      // Only widens the existing stats and never resets them, so bounds from earlier bars or calls
      // remain.
      int beginIndex = this.getFirstIndex();
      int endIndex = this.getLastIndex();

      for (int i=beginIndex; i<=endIndex; i++) {
         // times
         long time = this.dates[i];
         if (time < this.stats.minTime) {
            this.stats.minTime = time;
         }
         if (time > this.stats.maxTime) {
            this.stats.maxTime = time;
         }

         // min/max prices
         if (this.lows[i] < this.stats.minLow) {
            this.stats.minLow = this.lows[i];
         }
         if (this.highs[i] > this.stats.maxHigh) {
            this.stats.maxHigh = this.highs[i];
         }

         // min/max volume
         if (this.volumes[i] < this.stats.minVolume) {
            this.stats.minVolume = this.volumes[i];
         }
         if (this.volumes[i] > this.stats.maxVolume) {
            this.stats.maxVolume = this.volumes[i];
         }

         // min/max open interest
         if (this.openInterests[i] > this.stats.maxOpenInterest) {
            this.stats.maxOpenInterest = this.openInterests[i];
         }
         if (this.openInterests[i] < this.stats.minOpenInterest) {
            this.stats.minOpenInterest = this.openInterests[i];
         }
      }
   }

   /** Ensures consistent capacities in dependent arrays. */
   protected final double[] ensureCapacity(double[] values, final int newSize) {
      // Grows to newSize + 50 so the next additions reuse the space: resize(101) on 100 slots
      // gives 151. It never shrinks.
      if (values == null) {
         // create new array
         values = new double[newSize+50];
      } else if (newSize > values.length) {
         // create new array, retaining old
         double[] bk = values;
         values = new double[newSize+50];
         if (this.getCount() != 0) {
            // Copies positions 0 to getLastIndex(), so the last index must still be the old one when
            // this runs.
            System.arraycopy(bk, 0, values, 0, this.getLastIndex() + 1);
         }
      }

      return values;
   }

   /** Ensures consistent capacities in dependent arrays. */
   protected final long[] ensureCapacity(long[] values, final int newSize) {
      if (values == null) {
         // create new array
         values = new long[newSize+50];
      } else if (newSize > values.length) {
         // create new array, retaining old
         long[] bk = values;
         values = new long[newSize+50];
         if (this.getCount() != 0) {
            // Same copy rule as the double overload.
            System.arraycopy(bk, 0, values, 0, this.getLastIndex() + 1);
         }
      }

      return values;
   }

   /** Returns true if the specified index is a valid array position. */
   protected final boolean isValidIndex(final int index) {
      // Checks 0..getCount()-1, not the first..last index range.
      return index >= 0 && index < this.getCount();
   }

   /** Ensures internal storage is large enough for another item and extends the last index.
     * @return Array index of the new bin.
     */
   public final int addSlot() {
      // An empty series gives i = 0 and, with no arrays yet, 51 slots.
      int i = this.getLastIndex() + 1;
      if (this.dates == null || i >= this.dates.length) {
         // Runs before setLastIndex because ensureCapacity copies through getLastIndex(); with the new
         // last index it would read one past the old array.
         this.resize(i + 1);
      }

      this.setLastIndex(i);

      return i;
   }

   /** Forces internal dependent arrays to grow. */
   public final void resize(final int count) {
      // All seven arrays grow together so an index valid in one is valid in all.
      this.dates = this.ensureCapacity(this.dates, count);
      this.opens = this.ensureCapacity(this.opens, count);
      this.highs = this.ensureCapacity(this.highs, count);
      this.lows = this.ensureCapacity(this.lows, count);
      this.closes = this.ensureCapacity(this.closes, count);

      this.volumes = this.ensureCapacity(this.volumes, count);
      this.openInterests = this.ensureCapacity(this.openInterests, count);
   }

   /** Returns bar nearest to the specified time. */
   public final Bar findBarNear(final long time) {
      if (this.getCount() == 0) {
         return null;
      } else if (time < this.dates[this.getFirstIndex()]) {
         // A time before the first bar returns index 0; a time after the last returns the last
         // bar.
         return this.barAt(0);
      } else if (time > this.dates[this.getLastIndex()]) {
         return this.barAt(this.getLastIndex());
      }

      int i = this.getFirstIndex();
      int j = this.getLastIndex();
      while (i <= j) {
         int k = (i + j) / 2;

         long match = this.dates[k];
         if (match == time) {
            return this.barAt(k);
         }

         if (match < time) {
            i = k + 1;
         }

         if (match > time) {
            j = k - 1;
         }
      }

      // Without an exact match, i ends on the next later bar even when an earlier one is closer.
      // Times 10, 20, 30 and a search for 12 give the bar at 20. Requires ascending dates.
      return this.barAt(i);
   }

   /** Fast search for bar having a date exactly matching the specified value.
     * @return Bar having the specified date or null if no bar matches.
     */
   public final Bar findBarExact(final long time) {
      // short-circuit lookups that will definitely fail
      if (this.getCount() == 0) {
         return null;
      } else if (time < this.dates[this.getFirstIndex()]) {
         return null;
      } else if (time > this.dates[this.getLastIndex()]) {
         return null;
      }

      // attempt to find exact match for search time
      int i = this.getFirstIndex();
      int j = this.getLastIndex();
      // Binary search; dates must ascend across first..last.
      while (i <= j) {
         int k = (i + j) / 2;

         long match = this.dates[k];
         if (match == time) {
            return this.barAt(k);
         }

         if (match < time) {
            i = k + 1;
         }

         if (match > time) {
            j = k - 1;
         }
      }

      return null;
   }

   /** Fast search for bar having a date exactly matching the specified value.
     * @return Bar having the specified date or null if no bar matches.
     */
   public final Bar findBarExact(final java.util.Date time) {
      return this.findBarExact(time.getTime());
   }

   /** Returns the first (oldest) bar in this series. */
   public final Bar getFirstBar() {
      return this.barAt(this.getFirstIndex());
   }

   /** Returns enumeration of corporate action generated for this series. */
   public final Enumeration actionElements() {
      return this.actions.elements();
   }

   /** Returns time of bar at the specified index. */
   public final long timeAt(final int index) {
      // Returns 0 for an index outside 0..getCount()-1, which cannot be told apart from a stored
      // time of 0.
      if (this.isValidIndex(index)) {
         return this.dates[index];
      } else {
         return 0;
      }
   }

   /** Returns number of corporate actions. */
   public final int actionCount() {
      return this.actions.size();
   }

   /** Returns ending (close) price for last bar. */
   public final double getLastClose() {
      if (this.getCount() > 0) {
         // Uses the last index. An empty series gives 0.
         return this.closes[this.getLastIndex()];
      }
      return 0;
   }

   /** Returns time of last data point. */
   public final long getLastTime() {
      if (this.getCount() > 0) {
         return this.dates[this.getLastIndex()];
      }
      return 0;
   }

   /** Returns highest (peak) price for last bar. */
   public final double getLastHigh() {
      if (this.getCount() > 0) {
         return this.highs[this.getLastIndex()];
      }
      return 0;
   }

   /** Returns lowest (trough) price for last bar. */
   public final double getLastLow() {
      if (this.getCount() > 0) {
         return this.lows[this.getLastIndex()];
      }
      return 0;
   }

   /** Returns starting (open) price for last bar. */
   public final double getLastOpen() {
      if (this.getCount() > 0) {
         return this.opens[this.getLastIndex()];
      }
      return 0;
   }

   /** Returns total number of units traded during last bar. */
   public final long getLastVolume() {
      if (this.getCount() > 0) {
         return this.volumes[this.getLastIndex()];
      }
      return 0;
   }

   /** Returns a bin for the specified index or null if none. */
   public abstract Bar barAt(final int index);

   /** Returns this series with up to size earlier bars put in front, for a study's lookback. */
   public abstract PriceSeries2 alignTo(final int size);

   /** Returns value at specified index for the specified field. */
   public final double valueAt(final int index, final int columnIndex) {
      if (this.isValidIndex(index)) {
         // Column codes: 0 open, 1 high, 2 low, 3 close, 4 volume, 5 open interest. Any other
         // code, or an invalid index, gives 0. Long values widen to double.
         switch (columnIndex) {
            case 0:
               return this.opens[index];
            case 1:
               return this.highs[index];
            case 2:
               return this.lows[index];
            case 3:
               return this.closes[index];
            case 4:
               return this.volumes[index];
            case 5:
               return this.openInterests[index];
         }
      }

      return 0;
   }

   /** Returns the most recent bar for this series. */
   public final Bar getLastBar() {
      return this.barAt(this.getLastIndex());
   }

   /** Changes the closing price for the bar at the specified index to the new specified value. */
   public final void setClose(final int index, final double newValue) {
      // These setters check no range against the count. The index only has to fall within the
      // arrays allocated by addSlot or resize.
      this.closes[index] = newValue;
   }

   /** Sets the time for the bin at the specified index. */
   public final void setTime(final int index, final long time) {
      this.dates[index] = time;
   }

   /** Sets the open for the bar at the specified index to the new specified value. */
   public final void setOpen(final int index, final double newValue) {
      this.opens[index] = newValue;
   }

   /** Sets the high for the bin at the specified index. */
   public final void setHigh(final int index, final double value) {
      this.highs[index] = value;
   }

   /** Sets the low for the bin at the specified index. */
   public final void setLow(final int index, final double value) {
      this.lows[index] = value;
   }

   /** Sets the volume for the bin at the specified index. */
   public final void setVolume(final int index, final long value) {
      this.volumes[index] = value;
   }

   /** Sets the open interest for the bin at the specified index. */
   public final void setOpenInterest(final int index, final long value) {
      this.openInterests[index] = value;
   }
}
