/*
 * Holds one bar's timestamp, value, duration, index, level and flag, all set by the constructor,
 * which overwrites the field initializers.
 */
package unnamed;

public class PriceBar 
{
  private boolean flagged   = false;
  private long timestamp    = Long.MIN_VALUE;
  private int index         = Integer.MIN_VALUE; 
  private double value      = Double.NaN;
	private long duration     = Long.MIN_VALUE;
	private int level         = 0;

  public PriceBar(long timestamp, double value, long duration, int index, int level, boolean flagged)
  {
    this.timestamp = timestamp;
    this.value     = value;
	  this.duration  = duration;
    this.index     = index;
	  this.level     = level;
    this.flagged   = flagged;
  }
}
