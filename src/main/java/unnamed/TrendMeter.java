/*
 * Extends ToolSettings with two derived values. One is the direction of change of the close price
 * since captureValue was last called. The other is the time elapsed between successive getVolume
 * readings, which is passed to setEndTime.
 */
package unnamed;

public class TrendMeter extends ToolSettings {

  private double lastValue = 0;
  /**
   * Long.MIN_VALUE means there is no earlier reading yet.
   */
  private long lastTime = Long.MIN_VALUE;

  public final void setVolume(String s) throws NumberFormatException {
    // The value from before the update is kept, so recordElapsed can measure from it.
    lastTime = getVolume();
    super.setVolume(s);
  }

  private final double getLastValue() {
    return lastValue;
  }

  public final void captureValue() {
    lastValue = getClosePrice();
  }

  public final void evaluateTrend() {
    double curValue = getClosePrice();
    // A rise calls setCleared, a fall calls setDefined, and no change or a NaN close calls
    // setUndefined. lastValue is 0 until captureValue is first called.
    if (!Double.isNaN(curValue)) {
      double d = curValue - getLastValue();
      if (d > 0) {
        setCleared();
      } else if (d < 0) {
        setDefined();
      } else {
        setUndefined();
      }
    } else {
      setUndefined();
    }
  }

  public final void recordElapsed() {

    long time = getVolume();
    long elapsed;
    if (lastTime != Long.MIN_VALUE && time != Long.MIN_VALUE) {
      // With lastTime 100 and time 160, the elapsed value is 60. A negative difference is reported
      // as Long.MIN_VALUE.
      if ((elapsed = (time - lastTime)) >= 0) {
        setEndTime(elapsed);
      } else {
        setEndTime(Long.MIN_VALUE);
      }
      // lastTime moves forward only when both readings are present.
      lastTime = time;
    } else {
      setEndTime(Long.MIN_VALUE);
    }
  }
}
