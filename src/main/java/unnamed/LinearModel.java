package unnamed;

/**
 * Represents a line by its slope and intercept.
 */
public class LinearModel {
  double slope;
  double intercept;
  
  /**
   * Example: slope 2, intercept 1 and x 3 give 7.
   */
  public final double valueAt(int x) {
    return slope * x + intercept;
  }
}
