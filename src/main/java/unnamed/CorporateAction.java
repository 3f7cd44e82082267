package unnamed;

import java.util.Date;

/**
 * Holds split, dividend, earnings and ccbn values for a date.
 */
public class CorporateAction {
   /** Date of this corporate action. */
   public long date;

   public int split;

   public int div;

   public int earn;

   public int ccbn;

   /** Returns a copy of this instance. */
   public final Object clone() {
      // Every field is a primitive, so the copy shares nothing with this instance.
      CorporateAction c = new CorporateAction();
      c.date = this.date;
      c.split = this.split;
      c.div = this.div;
      c.earn = this.earn;
      c.ccbn = this.ccbn;

      return c;
   }

   /** Returns textual information about this action. */
   public final String toString() {
      // date holds epoch milliseconds, shown through java.util.Date in the local time zone.
      return "date=" + new Date(this.date) + " split=" + this.split + " div="
         + this.div + " earn=" + this.earn + " ccbn=" + this.ccbn;
   }
}
