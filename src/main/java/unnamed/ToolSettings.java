package unnamed;

/**
 * Stores data about various price indicators associated with stock.
 * 
 */
public class ToolSettings extends Quote2 {

  /**
   * Indicates the data associated with this instance has been cleared.
   */
  private boolean cleared = false;

  /**
   * Indicates data associated with this instance is defined.
   */
  private boolean defined = false;

  /**
   * Stop price in this instance's data.
   */
  private double stopPrice = Double.NaN;

  /**
   * Limit price in this instance's data.
   */
  private double limitPrice = Double.NaN;

  /**
   * Beginning sample index in this instance's data.
   */
  private int startIndex = Integer.MIN_VALUE;

  /**
   * Ending sample index in this instance's data.
   */
  private int endIndex = Integer.MIN_VALUE;

  /**
   * Beginning sample time in this instance's data.
   */
  private long startTime = Long.MIN_VALUE;

  /**
   * Ending sample time in this instance's data.
   */
  private long endTime = Long.MIN_VALUE;

  /**
   * Sample period in this instance's data.
   */
  private int period = Integer.MIN_VALUE;

  /**
   * Visibility flag in this instance's data.
   */
  private boolean visible = false;

  /**
   * Time stamp in this instance's data.
   */
  private long timestamp2 = Long.MIN_VALUE;

  // Getter methods (these reveal data about this class instance)
  /**
   * Returns limit price data.
   */
  public final double getLimitPrice() {
    // Returns NaN when unset or when -1 was supplied.
    return this.limitPrice;
  }

  /**
   * Returns end index position.
   */
  public final int getEndIndex() {
    // Returns Integer.MIN_VALUE when unset or when -1 was supplied.
    return this.endIndex;
  }

  /**
   * Returns stop price data.
   */
  public final double getStopPrice() {
    return this.stopPrice;
  }

  /**
   * Returns start index data.
   */
  public final int getStartIndex() {
    return this.startIndex;
  }

  /**
   * Returns end time data.
   */
  public final long getEndTime() {
    return this.endTime;
  }

  // Setter methods (for altering values that then will reflect when access occurs)
  /**
   * Sets the time stamp parameter.
   */
  public final void setAverage(String value) throws NumberFormatException {
    // Every setter maps an input of exactly -1 to the field's unset value, the same one the field
    // starts with: MIN_VALUE for integers and times, NaN for prices. A string that does not parse
    // throws before assignment and leaves the old value.
    this.timestamp2 = Long.parseLong(value);

    if (this.timestamp2 == -1L) {
      this.timestamp2 = Long.MIN_VALUE;
    }
  }

  /**
   * Sets the limit price parameter.
   */
  public final void setAsk(String value) throws NumberFormatException {
    this.limitPrice = Double.valueOf(value).doubleValue();

    // NaN never compares equal, even to itself, so callers must test unset prices with
    // Double.isNaN. Only -1.0 exactly is mapped; other negatives are kept.
    if (this.limitPrice == -1.0) {
      this.limitPrice = Double.NaN;
    }
  }

  /**
   * Sets the end index parameter.
   */
  public final void setAskSize(String value) throws NumberFormatException {
    this.endIndex = Integer.parseInt(value);

    if (this.endIndex == -1) {
      this.endIndex = Integer.MIN_VALUE;
    }
  }

  /**
   * Sets the stop price parameter.
   */
  public final void setBid(String value) throws NumberFormatException {
    this.stopPrice = Double.valueOf(value).doubleValue();

    if (this.stopPrice == -1.0) {
      this.stopPrice = Double.NaN;
    }
  }

  /**
   * Sets the start index  parameter.
   */
  public final void setBidSize(String value) throws NumberFormatException {
    this.startIndex = Integer.parseInt(value);

    if (this.startIndex == -1) {
      this.startIndex = Integer.MIN_VALUE;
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
   * Sets defined indicator to false.
   */
  public final void setUndefined() {
    this.defined = false;
    this.cleared = false;
  }

  /**
   * Sets the period parameter.
   */
  public final void setTradeCount(String value) throws NumberFormatException {
    this.period = Integer.parseInt(value);

    if (this.period == -1) {
      this.period = Integer.MIN_VALUE;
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
   * Sets the visible parameter.
   */
  public final void setVisible(String value) {
    // Only a case-insensitive "true" yields true; null and any other text give false.
    this.visible = Boolean.valueOf(value).booleanValue();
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
}
