/*
 * Draws Fibonacci time lines: a price label between the earliest and latest points, then vertical
 * lines at bar offsets 1, 1, 2, 3, 5, 8 and onward from the earliest point's bar. Lines continue
 * until an offset runs past the dates in the area or beyond the bar count.
 */
package unnamed;

import java.awt.Graphics;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public class FibonacciTimeSeries extends FibonacciTool
{
  FibonacciTimeSeries(int key, String value, TimeZone zone, DrawingRenderer context)
  {
    super("Fibonacci Time Series", 3, key, true, value, zone, context);
  }

  public FibonacciTimeSeries(String name, int key, PricePoint start, PricePoint end, DrawingRenderer context)
  {
    super("Fibonacci Time Series", 3, name, key, start, end, true, context);
  }

  public final void paint(Graphics g, int flags, Vector fibos)
  {
    int[] points = computeEndpoints(this.area, this.points.getEarliest(), this.points.getLatest(), this.selected);
    if(points == null)
      return;
           
    int upper_x;
    int upper_y;
    int lower_x;
    int lower_y;

    upper_x = points[0]; 
    upper_y = points[1]; 
    lower_x = points[2]; 
    lower_y = points[3];

    // Nothing is drawn when both points share an x.
    if (upper_x == lower_x) 
      return;

    boolean isSelected = (flags & 1) != 0;
    
    this.getContext().drawPriceLabel(g, upper_x, upper_y, lower_x, lower_y, null, this, fibos);

    Date date = this.points.getEarliest().getDate();
    int startIndex = this.area.getXOfDate(date);
    
    // -1 means the earliest date has no bar in the area.
    if (startIndex == -1) 
      return;
     
    int a = 0; 
    int b = 1; 
     
    // a and b step through the sequence; the first two shifts are both 1, so the line at offset 1
    // is drawn twice. The loop ends only through the breaks below.
    while (true) 
    {
      int shift = a + b;

      String text = "Fibonacci Number: " + shift;
      b = a; 
      a = shift;

      Date shiftDate;
      int shiftIndex = startIndex + shift;
              
      // startIndex is not negative here, so a negative index can only come from int overflow once
      // the shift grows very large.
      if (shiftIndex < 0)
        break; 

      shiftDate = this.area.getDateAt(shiftIndex);

      if (shiftDate == null) 
        break;              

      // points[1] serves as the x position of the vertical line. Extrapolating places lines
      // before the view at negative x, so they do not end the loop.
      points = this.area.computeSpan(date, shiftDate, true);

      if (points == null || points[1] > this.area.getBarCount()) 
        break;              

      // The line runs vertically between the y values given by getLeftEdge and getRightEdge.
      upper_y = this.area.getLeftEdge();
      lower_y = this.area.getRightEdge();

      this.getContext().drawLineWithLabel(g, points[1], upper_y, points[1], lower_y, isSelected, text, this, fibos); 
    }
  }
}
