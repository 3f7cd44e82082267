package unnamed;

/**
 * Stores data about various price indicators associated with stock.
 * 
 */
public class ToolAttributes extends Quote2 {

  /**
   * Indicates the data associated with this instance has been cleared.
   */
  private boolean cleared = false;

  /**
   * Indicates whether data associated with this instance is defined.
   */
  private boolean defined = false;

  /**
   * Beginning high price in this instance's data.
   */
  private double highPrice2 = Double.NaN;

  /**
   * Beginning low price in this instance's data.
   */
  private double lowPrice2 = Double.NaN;

  /**
   * Ending sample index in this instance's data.
   */
  private int endIndex = Integer.MIN_VALUE;

  /**
   * Beginning sample index in this instance's data.
   */
  private int startIndex = Integer.MIN_VALUE;

  /**
   * Beginning sample time in this instance's data.
   */
  private long startTime = Long.MIN_VALUE;

  /**
   * Ending sample time in this instance's data.
   */
  private long endTime = Long.MIN_VALUE;

  /**
   * Bar count in this instance's data.
   */
  private int barCount = Integer.MIN_VALUE;

  /**
   * Reference time in this instance's data.
   */
  private long referenceTime = Long.MIN_VALUE;

  /**
   * Reference value in this instance's data.
   */
  private double referenceValue = Double.NaN;

  /**
   * Threshold in this instance's data.
   */
  private double thresholdValue = Double.NaN;

  /**
   * Last time in this instance's data.
   */
  private long lastTime = Long.MIN_VALUE;

  // Getter methods (these reveal data about this class instance)
  /**
   * Returns low price data.
   */
  public final double getLowPrice2() {
    // Returns NaN when unset or when -1 was supplied.
    return this.lowPrice2;
  }

  /**
   * Returns start index data.
   */
  public final int getStartIndex() {
    // Returns Integer.MIN_VALUE when unset or when -1 was supplied.
    return this.startIndex;
  }

  /**
   * Returns high price data.
   */
  public final double getHighPrice2() {
    return this.highPrice2;
  }

  /**
   * Returns end index position.
   */
  public final int getEndIndex() {
    return this.endIndex;
  }

  /**
   * Returns end time data.
   */
  public final long getEndTime() {
    // Returns Long.MIN_VALUE when unset or when -1 was supplied.
    return this.endTime;
  }

  // Setter methods (for altering values that then will reflect when access occurs)
  /**
   * Sets the low price2 parameter.
   */
  public final void setAsk(String value) throws NumberFormatException {
    // Every setter maps an input of exactly -1 to the field's unset value, the same one the field
    // starts with: MIN_VALUE for integers and times, NaN for prices. A string that does not parse
    // throws before assignment and leaves the old value.
    this.lowPrice2 = Double.valueOf(value).doubleValue();

    // NaN never compares equal, even to itself, so callers must test unset prices with
    // Double.isNaN. Only -1.0 exactly is mapped; other negatives are kept.
    if (this.lowPrice2 == -1.0) {
      this.lowPrice2 = Double.NaN;
    }
  }

  /**
   * Sets the start index  parameter.
   */
  public final void setAskSize(String value) throws NumberFormatException {
    this.startIndex = Integer.parseInt(value);

    if (this.startIndex == -1) {
      this.startIndex = Integer.MIN_VALUE;
    }
  }

  /**
   * Sets the high price  parameter.
   */
  public final void setBid(String value) throws NumberFormatException {
    this.highPrice2 = Double.valueOf(value).doubleValue();

    if (this.highPrice2 == -1.0) {
      this.highPrice2 = Double.NaN;
    }
  }

  /**
   * Sets the end index parameter.
   */
  public final void setBidSize(String value) throws NumberFormatException {
    this.endIndex = Integer.parseInt(value);

    if (this.endIndex == -1) {
      this.endIndex = Integer.MIN_VALUE;
    }
  }

  /**
   * Sets the reference time parameter.
   */
  public final void setReferenceTime(String value) throws NumberFormatException {
    this.referenceTime = Long.parseLong(value);

    if (this.referenceTime == -1L) {
      this.referenceTime = Long.MIN_VALUE;
    }
  }

  /**
   * Sets the reference value parameter.
   */
  public final void setReferenceValue(String value)
      throws NumberFormatException {
    this.referenceValue = Double.valueOf(value).doubleValue();

    if (this.referenceValue == -1.0) {
      this.referenceValue = Double.NaN;
    }
  }

  /**
   * Sets defined indicator to true.
   */
  public final void setDefined() {
    // defined and cleared are never both true; setUndefined resets both to false.
    this.defined = true;
    this.cleared = false;
  }

  /**
   * Sets the last time parameter.
   */
  public final void setMaturityDate(String value) throws NumberFormatException {
    this.lastTime = Long.parseLong(value);

    // Unlike the other setters, any negative value counts as unset here; e.g. "-5" gives
    // Long.MIN_VALUE.
    if (this.lastTime < 0) {
      this.lastTime = Long.MIN_VALUE;
    }
  }

  /**
   * Sets defined indicator to false.
   */
  public final void setUndefined() {
    this.defined = false;
    this.cleared = false;
  }

  /**
   * Sets the bar count parameter.
   */
  public final void setTradeCount(String value) throws NumberFormatException {
    this.barCount = Integer.parseInt(value);

    if (this.barCount == -1) {
      this.barCount = Integer.MIN_VALUE;
    }
  }

  /**
   * Sets the start time parameter.
   */
  public final void setStartTime(String value) throws NumberFormatException {
    this.startTime = Long.parseLong(value);

    if (this.startTime == -1L) {
      this.startTime = Long.MIN_VALUE;
    }
  }

  /**
   * Sets the end time parameter.
   */
  public final void setEndTime(long value) {
    // This follows the same mapping as the String overload, without parsing.
    if (value != -1L) {
      this.endTime = value;
    } else {
      this.endTime = Long.MIN_VALUE;
    }
  }

  /**
   * Sets the end time parameter.
   */
  public final void setEndTime(String value) throws NumberFormatException {
    this.endTime = Long.parseLong(value);

    if (this.endTime == -1L) {
      this.endTime = Long.MIN_VALUE;
    }
  }

  /**
   * Sets cleared indicator to true.
   */
  public final void setCleared() {
    this.cleared = true;
    this.defined = false;
  }

  /**
   * Sets the threshold value parameter.
   */
  public final void setThreshold(String value) throws NumberFormatException {
    // The threshold follows the same -1 to NaN mapping as the prices.
    this.thresholdValue = Double.valueOf(value).doubleValue();

    if (this.thresholdValue == -1.0) {
      this.thresholdValue = Double.NaN;
    }
  }
}
