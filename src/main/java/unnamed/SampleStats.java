/*
 * Keeps the running count, sum, minimum and maximum of added samples; reset also stamps startedAt.
 */
package unnamed;

import java.util.Date;

public class SampleStats {

     public Date startedAt=null;

     public int count=0;

     public double total=0;
     public double min=Double.MAX_VALUE;
     /**
      * With no samples, min stays Double.MAX_VALUE; max starts at 0, so adding only negative
      * samples leaves it at 0.
      */
     public double max=0;

     public final void add(double data) {

        count++;

        total+=data;
        min=Math.min(min,data);
        max=Math.max(max,data);
     }

     public final void reset() {

        startedAt=new Date();

        count=0;

        total=0;
        min=Double.MAX_VALUE;
        max=0;
     }
}
