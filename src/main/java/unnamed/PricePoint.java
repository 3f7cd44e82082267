package unnamed;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Stores a date/price pair. Provides some functions to extract the data.
 * 
 */
public class PricePoint {

  /**
   * Format used to describe historical dates/times.
   */
  private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
      "M/d/yyyy HH:mm:ss");

  /**
   * Format used to describe historical dates.
   */
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
      "M/d/yyyy");

  /**
   * Format used to serialize prices.
   */
  private static final DecimalFormat priceFormat = new DecimalFormat(
      "0.00##");

  /**
   * Date and time of the PricePoint.
   */
  Date date;

  /**
   * Price of the PricePoint.
   */
  double value;

  /**
   * Initializes a PricePoint with the specified date and price.
   */
  public PricePoint(Date initDate, double initPrice) {
    this.date = initDate;
    this.value = initPrice;
  }

  /**
   * Initializes a PricePoint by copying
   * another (as in cloning).
   */
  public PricePoint(PricePoint clonee) {
    // The Date object is shared, not copied, so changing it through either point changes both.
    this.date = clonee.getDate();
    this.value = clonee.getValue();
  }

  /**
   * Constructs a PricePoint from a StringTokenizer. Returns null if the data
   * isn't available.
   */
  public static final PricePoint parse(StringTokenizer in,
      TimeZone timeZone) {
    Date date = ChartDate.parseNextDate(in, timeZone);
    // The value token is read before the null check, so a row with no date still consumes its
    // price token.
    String valueStr = in.nextToken();

    if ((date == null) || (valueStr.length() == 0)
        || valueStr.equalsIgnoreCase("null")) {
      return null;
    }

    double val = new Double(valueStr).doubleValue();

    return new PricePoint(date, val);
  }

  /**
   * Returns the date component of the PricePoint.
   */
  public final Date getDate() {
    return this.date;
  }

  /**
   * Returns a string displaying the formatted date/time.
   */
  public final String formatDate() {
    return hasTimeOfDay() ? dateTimeFormat.format(this.date)
        : dateFormat.format(this.date);
  }

  /**
   * Returns the PricePoint's date and time as milliseconds.
   */
  public final long getTime() {
    return this.date.getTime();
  }

  //Returns a friendly description of this PricePoint.
  public final String describe(ChartAxis axis) {
    return "at " + this.formatValue(axis) + " on " + this.formatDate();
  }

  /**
   * Returns the price component of the PricePoint.
   */
  public final double getValue() {
    return this.value;
  }

  /**
   * Returns a string displaying the formatted price.
   */
  public final String formatValue(ChartAxis axis) {
    return axis.formatPrice(this.value);
  }

  /**
   * Checks to see if the PricePoint has time data, which is useful for
   * displaying it properly.
   */
  public final boolean hasTimeOfDay() {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(this.date);

    // HOUR is the 12-hour field, so noon reads as 0; the AM_PM test makes 12:00:00 count as a time
    // of day. The Calendar uses the default time zone.
    return (calendar.get(Calendar.HOUR) != 0)
        || (calendar.get(Calendar.MINUTE) != 0)
        || (calendar.get(Calendar.SECOND) != 0)
        || (calendar.get(Calendar.MILLISECOND) != 0)
        || (calendar.get(Calendar.AM_PM) != 0);
}

  /**
   * Makes this a clone of another PricePoint.
   */
  public final void set(PricePoint clonee) {
    this.date = clonee.getDate();
    this.value = clonee.getValue();
  }

  /**
   * Serializes PricePoint into a string.
   */
  public final String toString() {
    // DecimalFormat follows the default locale. Turning a decimal comma into a dot keeps the price
    // from splitting into two comma-separated fields. E.g. 1.23456 gives 1.2346 and 3.5 gives
    // 3.50.
    String valueStr = priceFormat.format(this.value).replace(',',
        '.');

    // The date comes first, then the price, the order parse reads them back.
    return ((this.hasTimeOfDay() ? dateTimeFormat.format(this.date) : dateFormat
        .format(this.date))
        + "," + valueStr);
  }
}
