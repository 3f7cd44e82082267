package unnamed;

/**
 * Lowest and highest values for each column in a collection.
 */
public final class SeriesStats {

   public long minTime, maxTime;
   public double minLow, maxHigh;
   public long minVolume, maxVolume;
   public long minOpenInterest, maxOpenInterest;
   public double total;

   /** Creates an instance with empty bounds. */
   public SeriesStats() {
      // Each bound starts past its extreme so the first value compared replaces it. maxVolume and
      // maxOpenInterest start at 0, so negative values never raise them.
      this.minTime = Long.MAX_VALUE;
      this.maxTime = Long.MIN_VALUE + 1;
      this.minLow = Double.MAX_VALUE;
      this.maxHigh = -Double.MAX_VALUE;
      this.minVolume = Long.MAX_VALUE;
      this.maxVolume = 0;
      this.minOpenInterest = Long.MAX_VALUE;
      this.maxOpenInterest = 0;
      this.total = 0;
   }
}
