package unnamed;

import java.util.Date;

/** Contains properties which define a historical bar of a symbol. Some bars may contain volume and open interest information. */
public class Bar {
   /** Date of this bar. */
   public Date date;

   /** Price at which the period started. */
   public double open;

   /** Highest price of period. */
   public double high;

   /** Lowest price of period. */
   public double low;

   /** Price at which the period completed. */
   public double close;

   /** Volume of period. */
   public long volume;

   /** Open interest for tool. */
   public long openInterest;

   /**
    * Leaves date null and every number 0. PriceSeries2.addBar reads date, so set it before adding.
    */
   public Bar() {
   }

   /** Initializes fields. */
   public Bar(final Date date, final double open, final double high, final double low, final double close, final long volume, final long openInterest) {
      this.date = date;
      this.open = open;
      this.high = high;
      this.low = low;
      this.close = close;
      this.volume = volume;
      this.openInterest = openInterest;
   }

   /** Returns string representation of this object. */
   public final String toString() {
      // Open interest is left out of this text.
      return "D:" + this.date + " O:" + this.open + " H:" + this.high + " L:" +
         this.low + " C:" + this.close + " V:" + this.volume;
   }
}
