/*
 * Holds one int, one long and two doubles parsed from text. Each starts at its no-value sentinel,
 * and a parsed -1 is stored as that sentinel, NaN for the doubles. Text that fails to parse throws
 * NumberFormatException and leaves the old value.
 */
package unnamed;

/**
 * Class - holder of parsed values
 */
public class ParsedValues extends Quote2 {

  private static final int NO_VALUE = Integer.MIN_VALUE;
  private static final long NO_LONG_VALUE = Long.MIN_VALUE;
  private static final double NO_DOUBLE_VALUE = Double.NaN;

  private int intValue = NO_VALUE;
  private long longValue = NO_LONG_VALUE;
  private double doubleB = NO_DOUBLE_VALUE;
  private double doubleA = NO_DOUBLE_VALUE;

  public final void setDoubleA(String value) throws NumberFormatException {
    doubleA = new Double(value).doubleValue();
    if (doubleA == -1.0) {
      doubleA = Double.NaN;
    }
  }

  public final void setDoubleB(String value) throws NumberFormatException {
    doubleB = new Double(value).doubleValue();
    if (doubleB == -1.0) {
      doubleB = Double.NaN;
    }
  }

  public final void setIntValue(String value) throws NumberFormatException {
    // Example: "-2" stays -2, while " 5" with a space throws.
    intValue = Integer.parseInt(value);
    if (intValue == -1) {
      intValue = NO_VALUE;
    }
  }

  public final void setLongValue(String value) throws NumberFormatException {
    longValue = Long.parseLong(value);
    if (longValue == -1) {
      longValue = NO_LONG_VALUE;
    }
  }

}
