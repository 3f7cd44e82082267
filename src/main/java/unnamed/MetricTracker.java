/*
 * Adds two trackers to ChartSettings. One compares the close price with an earlier sampled close
 * and marks the state clean, dirty or cleared. The other adds the gap between successive getVolume
 * readings through addElapsed.
 */
package unnamed;

public class MetricTracker extends ChartSettings {
  private long lastTime = 0L;
  private double lastValue = 0;

  private final double getLastValue() {
    return this.lastValue;
  }

  public final void sampleValue() {
    this.lastValue = getClosePrice();
  }

  public final void reportTrend() {
    double currentValue = getClosePrice();
    if (Double.isNaN(currentValue)) {
      clearDirty();
      return;
    }
    // For example, a sample of 10.0 then 10.5 gives markClean; a NaN sample ends in clearDirty,
    // because a NaN difference is neither above nor below zero.
    double change = currentValue - getLastValue();
    if (change > 0.0D) {
      markClean();
      return;
    }
    if (change < 0.0D) {
      markDirty();
      return;
    }
    clearDirty();
  }

  // Long.MIN_VALUE stands for an unknown elapsed time.
  public final void updateElapsed() {
    long now = getVolume();
    if ((this.lastTime == Long.MIN_VALUE) || (now == Long.MIN_VALUE)) {
      addElapsed(Long.MIN_VALUE);
      return;
    }
    // For example, 1000 then 1600 adds 600; lastTime advances only here, so after an unknown
    // reading the old base stays until setVolume.
    long diff = now - this.lastTime;
    if (diff >= 0L)
      addElapsed(diff);
    else
      addElapsed(Long.MIN_VALUE);
    this.lastTime = now;
  }

  public final void setVolume(String arg) throws NumberFormatException {
    // The time is stored before parsing, so the base is set even if super.setVolume throws.
    this.lastTime = getVolume();
    super.setVolume(arg);
  }
}
