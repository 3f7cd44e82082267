/*
 * Holds shared static values for the chart interface: notice text lines, a save endpoint path with
 * its action parameter URL-encoded, fonts sized by a Java version check, and number formats. As
 * interface fields they are implicitly static and final, but the arrays and DecimalFormat objects
 * they refer to can still be changed.
 */
package unnamed;

import java.awt.Font;
import java.net.URLEncoder;
import java.text.DecimalFormat;

public abstract interface UiConstants
{
  public static String[] copyrightLines = { "© 1998-2004 ", "Example Charting Corp.", " | ", "Terms of use", " apply." };
  public static String[] termsLines = { "© 1998-2004 Example Charting Corp. | charts.example | ", "Terms of use" };

  public static String[] declineMessages = { "Authorization declined.", "", "Click here to use Example Charts.", "", "To license this applet, contact Example Charting Corp. (www.charts.example)", "at partners@charts.example." };

  public static String saveUrl = new StringBuffer().append("/servlet/UserConfigServer?realm=JC&version=1&action=").append(URLEncoder.encode("trendline.save")).toString();

  public static boolean compactLayout = ChartUtils.isMacOs();

  /**
   * Style 0 is plain and 1 is bold; the size is 11 when ChartUtils.isJava14 is true, else 10.
   */
  public static Font labelFont = new Font("Helvetica", 0, ChartUtils.isJava14() ? 11 : 10);
  public static Font boldDialogFont = new Font("Dialog", 1, ChartUtils.isJava14() ? 11 : 10);
  public static Font smallFont = new Font("Helvetica", 0, 9);
  public static Font boldSmallFont = new Font("Helvetica", 1, 9);
  public static Font titleFont = new Font("Helvetica", 0, 20);
  /**
   * Shows two to four decimal places: 1.5 becomes 1.50 and 1.23456 becomes 1.2346.
   */
  public static DecimalFormat priceFormat = new DecimalFormat("0.00##");
  public static DecimalFormat signedPriceFormat = new DecimalFormat("0.00##;-0.00##");
  public static DecimalFormat plainSignedFormat = new DecimalFormat("0.00;-0.00");

  /**
   * Indexed by the number of decimal places, 0 to 5, so decimalFormats[2] shows 3.14159 as 3.14.
   */
  public static DecimalFormat[] decimalFormats = { new DecimalFormat("0"), new DecimalFormat("0.0"), new DecimalFormat("0.00"), new DecimalFormat("0.000"), new DecimalFormat("0.0000"), new DecimalFormat("0.00000") };
}
