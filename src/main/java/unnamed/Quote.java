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
       public double vwap;
       public double sum;
       public double mean;
       public int index;
       public int count;
       public String comment;

       /**
        * Prints only date, open, high, low, close and volume; symbol and open interest are left
        * out.
        */
       public final String toString() {
               return( new StringBuffer("quote: ").append( date).append( " ").append( DateUtils.formatPrice( open)).append(" ").append( DateUtils.formatPrice( high)).append( " ").append( DateUtils.formatPrice( low)).append( " ").append( DateUtils.formatPrice( close)).append( " ").append( volume).toString());
       }

       public Quote(Date date, double open, double high, double low, double close, long vol, long opint) {
               super();
               // Always overwritten by opint below.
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
