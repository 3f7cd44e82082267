package unnamed;

/**
 * Simple backoff algorithm helper class.
 * Class is not thread-safe.
 *
 */
public class Backoff {

  private int currentValue;
  private int minValue;
  private int maxValue;
  private int increaseStep;
  private int decreaseStep;

  /**
   * Creates class with preconfigurated increase strategy.
   * @param startValue backoff strategy start value
   * @param minValue min value of backoff strategy
   * @param maxValue max value of backoff strategy
   * @param increaseStep increase step
   * @param decreaseStep decrease step
   */
  public Backoff(int startValue, int minValue, int maxValue, int increaseStep, int decreaseStep) {
    // startValue is not clamped, so it may lie outside [minValue, maxValue] until the first step.
    currentValue = startValue;
    this.minValue = minValue;
    this.maxValue = maxValue;
    this.increaseStep = increaseStep;
    this.decreaseStep = decreaseStep;
  }

  public final void decrease() {
    currentValue = Math.max(currentValue - decreaseStep, minValue);
  }

  /**
   * Clamped at maxValue. For DEFAULT: 60000, 70000, 80000, 90000, then it stays at 90000.
   */
  public final void increase() {
    currentValue = Math.min(currentValue + increaseStep, maxValue);
  }

  /**
   * Returns current value.
   * @return current value of backoff strategy.
   */
  public final int getCurrentValue() {
    return currentValue;
  }

  /**
   * These shared instances are mutable, so every caller using the same constant moves the same
   * value.
   */
  public static final Backoff DEFAULT = new Backoff(60000, 30000, 90000, 10000, 1000);

  public static final Backoff quoteStreamBackoff = new Backoff(3000, 1000, 5000, 1000, 100);

  public static final Backoff barStreamBackoff = new Backoff(10000, 5000, 30000, 1000, 100);

  public static final Backoff pacingBackoff = new Backoff(5000, 5000, 60000, 5000, 1000);
}
