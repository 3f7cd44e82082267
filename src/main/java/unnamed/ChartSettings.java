/*
 * Holds quote values parsed from text: three ints, two longs and two doubles, plus a pair of dirty
 * and clean flags. Each setter parses its string and stores a parsed -1 as that type's no-value
 * sentinel, so a field never set and one set from "-1" read the same. The flag methods always set
 * both flags together, so dirty and clean are never both true.
 */
package unnamed;

public class ChartSettings extends Quote2 {

  /**
   * No-value sentinels; no setter leaves -1 in a field. The double sentinel is NaN, so test it
   * with Double.isNaN, since NaN == NaN is false.
   */
  private static final int NO_VALUE = Integer.MIN_VALUE;
  private static final long NO_LONG_VALUE = Long.MIN_VALUE;
  private static final double NO_DOUBLE_VALUE = Double.NaN;

  private boolean dirty = false;
  private boolean clean = false;

  private int intValue = NO_VALUE;
  private int intValue2 = NO_VALUE;
  private int intValue3 = NO_VALUE;

  private long longValue2 = NO_LONG_VALUE;
  private long longValue = NO_LONG_VALUE;

  private double doubleAlt = NO_DOUBLE_VALUE;
  private double doubleValue = NO_DOUBLE_VALUE;

  public final void markClean() {
    clean = true;
    dirty = false;
  }

  public final double getDoubleValue() {
    return doubleValue;
  }

  /**
   * Returns intValue2, which setAskSize fills; getIntAlt returns intValue.
   */
  public final int getIntValue() {
    return intValue2;
  }

  public final double getDoubleAlt() {
    return doubleAlt;
  }

  public final int getIntAlt() {
    return intValue;
  }

  public final long getLongValue() {
    return longValue;
  }

  public final void setAsk(String value) throws NumberFormatException {
    // If parsing throws NumberFormatException the assignment never happens and the old value
    // stays. "-1", "-1.0" and "-1e0" all give exactly -1.0 and become NaN, while "-0.99" is kept.
    doubleValue = new Double(value).doubleValue();
    if (doubleValue == -1.0) {
      doubleValue = Double.NaN;
    }
  }

  public final void setAskSize(String value) throws NumberFormatException {
    intValue2 = Integer.parseInt(value);
    if (intValue2 == -1) {
      intValue2 = NO_VALUE;
    }
  }

  public final void setBid(String value) throws NumberFormatException {
    doubleAlt = new Double(value).doubleValue();
    if (doubleAlt == -1.0) {
      doubleAlt = Double.NaN;
    }
  }

  public final void setIntAlt(String value) throws NumberFormatException {
    intValue = Integer.parseInt(value);
    if (intValue == -1) {
      intValue = NO_VALUE;
    }
  }

  public final void markDirty() {
    dirty = true;
    clean = false;
  }

  public final void clearDirty() {
    dirty = false;
    clean = false;
  }

  public final void setTradeCount(String value) throws NumberFormatException {
    intValue3 = Integer.parseInt(value);
    if (intValue3 == -1) {
      intValue3 = NO_VALUE;
    }
  }

  public final void setLongValue2(String value) throws NumberFormatException {
    longValue2 = Long.parseLong(value);
    if (longValue2 == -1) {
      longValue2 = NO_LONG_VALUE;
    }
  }

  /**
   * Applies the same -1 rule as setTradeVolume, without parsing.
   */
  public final void addElapsed(long value) {
    // Example: -1 stores Long.MIN_VALUE, 0 stores 0.
    if (value != -1) {
      longValue = value;
    } else {
      longValue = NO_LONG_VALUE;
    }
  }

  public final void setTradeVolume(String value) throws NumberFormatException {
    longValue = Long.parseLong(value);
    if (longValue == -1) {
      longValue = NO_LONG_VALUE;
    }
  }

}
