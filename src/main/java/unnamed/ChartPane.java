/*
 * Maps chart values to vertical pixel positions and back for one pane of a ChartPanel, and formats
 * values and hands out series colors for that pane. The scale fields must be set before any
 * conversion, since each mapping divides by a span: scaleMin and scaleSpan serve price and percent
 * mapping, while maxValue, valueRange and displayMin serve value mapping. The bottom pixel row is
 * top+bottom-1, and plotHeight trims the expanded price pane. Formatting prefers the attached data
 * series' own scale, then the current quote's decimal count, then a default price format.
 */
package unnamed;

import java.awt.Color;
import java.util.Vector;

public class ChartPane implements UiConstants {

    public boolean selected=false;

      public int dataIndex;

      public int drawLeft;
      public int drawRight;
      public int drawWidth;

      public int labelWidth;

      /**
       * Width of the value label that DayInfoCanvas draws at the right end of the title strip,
       * kept so the next paint can clear it.
       */
      public int width;

      public int top;
      public int labelHeight;
      public int bottom;

      public double minValue;
      public double maxValue;
      public double valueRange;
      public double scaleMin;
      public double displayMin;
      public double scaleSpan;
      public double baseValue;

      public boolean logScale;
      public boolean percentScale;
      public boolean inverted;
      public boolean autoScale;
      public boolean fixedScale;

      private ChartPanel chart;
      public Criterion dataSeries;

      public Vector items;

      public int labelCount=0;

      /**
       * Index of the next entry nextColor returns from chart.seriesColors; it wraps back to 0
       * after the last one.
       */
      public int colorIndex=0;

      public ChartPane(ChartPanel agent) {

         chart=agent;
      }

      /**
       * Returns null when a data series is attached but has no chart, or when the amount is below
       * -1E300. Otherwise a series chart with scaleIndex 0 prints the plain value, scaleIndex 1 to
       * 3 multiplies by scaleFactors and prints it as a whole-number volume, and scaleIndex above
       * 3 prints the plain value followed by its unitNames entry.
       */
      public final String formatValue(final double amount) {

            if (dataSeries!=null) {

               if (dataSeries.chart!=null) {

                  final TimeSeriesData stream=dataSeries.chart;

                  if (amount>=-1E300) {

                     String result=stream.scaleIndex==0 ?
                                            DateUtils.format(amount) :
                                            DateUtils.formatVolume((long) (amount*DateUtils.scaleFactors[ stream.scaleIndex ]));

                     if (stream.scaleIndex>3) {

                        result=DateUtils.format(amount)+DateUtils.unitNames[stream.scaleIndex];
                     }
                     return result;
                  }
               }
               return null;
            }

          if (chart.priceAxis==this && chart.currentQuote!=null) {

             // The quote's decimals picks the format from decimalFormats; an index outside that
             // table falls back to priceFormat, as do panes other than the price axis.
             int decimalIndex=chart.currentQuote.decimals;

             if (decimalIndex>=0 && decimalIndex<decimalFormats.length) {

                return decimalFormats[ decimalIndex ].format(amount);
             }
             else {

               return priceFormat.format(amount);
             }
          }
          return priceFormat.format(amount);
      }

      /**
       * On the volume axis a color equal to Colors.chartVolumeColor is skipped by recursing to the
       * next one, so no series on that axis gets the volume color.
       */
      public final Color nextColor() {

          final Color color=chart.seriesColors[ colorIndex++ ];

          if (colorIndex>=chart.seriesColors.length) {

              colorIndex=0;
          }

          if (this==chart.volumeAxis && color.equals(Colors.chartVolumeColor)) {

              return nextColor();
          }
          return color;
      }

      public final int plotHeight() {

         // bottom serves as the pane height here, and the expanded chart's price pane loses 30
         // pixels from it.
         return bottom-(chart.expanded &&  this==chart.priceAxis ? 30 : 0);
      }

      /**
       * Linear map with scaleMin on the bottom row top+bottom-1 and scaleMin+scaleSpan near the
       * top. With top=10, bottom=200 and the pane not expanded, scaleMin gives 209 and
       * scaleMin+scaleSpan gives 209-198=11.
       */
      public final double priceToY(final double amount) {

         return top+bottom-1-(plotHeight()-2)*(amount-scaleMin)/scaleSpan;
      }

      public final int priceToPixel(final double amount) {

         return (int) priceToY(amount);
      }

      public final double scaleToY(double amount) {

          double y=0;

          // In percent mode the value is first turned into its percent change from baseValue, so
          // 110 against 100 becomes 10, which priceToY then maps.
          if (percentScale) {

             y=priceToY( (amount/baseValue - 1)*100 );
          }
          else if (logScale && maxValue>=0) {

             // On a log scale, zero and negative values are clamped to the low (maxValue) before taking the log.
             if (amount<=0) {
                amount=maxValue;
              }
              // maxValue and displayMin are the ends of the log scale: maxValue lands on the
              // bottom row top+bottom-1 and displayMin lands plotHeight()-2 pixels above it.
              y=top+bottom-1-(plotHeight()-2)*(Math.log(amount)-Math.log(maxValue))/(Math.log(displayMin)-Math.log(maxValue));
            }
            else {

              // Linear mode uses maxValue as the bottom value and valueRange as the span, not
              // scaleMin and scaleSpan.
              y=top+bottom-1-(plotHeight()-2)*(amount-maxValue)/valueRange;
         }
          return y;
      }

      /**
       * Same mapping as priceToY but against a range the caller gives, leaving the pane's fields
       * untouched; equal tMinValue and tMaxValue make the double division infinite or NaN.
       */
      public final double rangeToY(final double value,final double tMinValue,final double  tMaxValue) {

           return top+bottom-1-(plotHeight()-2)*(value-tMinValue)/(tMaxValue-tMinValue);
      }

      public final int scaleToPixel(final double amount) {

         return (int) scaleToY(amount);
      }

      public final int scaleToPixelIn(final double value,final double tMinValue,final double tMaxValue) {

         return (int) rangeToY(value,tMinValue,tMaxValue);
      }

      /**
       * Inverts the active mode. Percent mode maps back through scaleMin and scaleSpan and then
       * rescales by baseValue, log mode exponentiates the interpolated log, and linear mode adds
       * the matching fraction of valueRange to maxValue.
       */
      public final double yToValue(final double y) {

           if (percentScale) {

              double  percentageValue=scaleMin+(top+bottom-y)*scaleSpan/plotHeight();
                // Turns the percent back into a value, so 10 with baseValue 100 gives 110.
                percentageValue=baseValue*(1+percentageValue/100);
              return percentageValue;
           }
           else if (logScale && maxValue>=0) {

              return Math.pow(Math.E,(top+bottom-y)/plotHeight()*(Math.log(displayMin)-Math.log(maxValue))+Math.log(maxValue));
            }
            else {

              return maxValue+(top+bottom-y)*valueRange/plotHeight();
              }
           }

            public final double pixelToValue(final int y) { return yToValue(y); }
}
