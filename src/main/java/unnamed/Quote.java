/*
 * Mutable market quote record; the constructor sets only the date and the OHLC, volume and open
 * interest values.
 */
package unnamed;

import java.util.Date;

public class Quote {

       public String symbol;
       public Date date;
       public double open;
       public double high;
       public double low;
       public double close;
       public long volume;
       public long openInterest;
       public double change;
       public double bid;
       public double ask;
       public int bidSize;
       public int askSize;
       public String timeText;

       /**
        * Prints the date, the four prices and the volume only. Open interest and the bid and ask
        * fields are left out.
        */
       public final String toString() {
               return( new StringBuffer("quote: ").append( date).append( " ").append( DateUtils.format( open)).append(" ").append( DateUtils.format( high)).append( " ").append( DateUtils.format( low)).append( " ").append( DateUtils.format( close)).append( " ").append( volume).toString());
       }

       /**
        * change, bid, ask, the sizes, symbol and timeText keep the language defaults of 0 or null.
        */
       public Quote(Date date, double open, double high, double low, double close, long vol, long opint) {
               super();
               this.openInterest= -1;
               this.date= date;
               this.open= open;
               this.high= high;
               this.low= low;
               this.close= close;
               this.volume= vol;
               this.openInterest= opint;
       }
}
