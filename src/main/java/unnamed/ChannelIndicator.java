/*
 * Draws a price channel: a base line between two price points plus a parallel line through a third
 * point, with a description of the channel height in price and percent. Points arrive one at a
 * time through onPointUpdated until all three exist, after which isSelectable is true and further
 * updates are ignored. toString writes the line, the type code, the third point and the label as
 * comma-separated tokens, in the order the package-private constructor reads them back.
 */
package unnamed;

import java.awt.Graphics;
import java.text.DecimalFormat;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class ChannelIndicator extends NamedTool
{
  public static final DecimalFormat FORMAT = new DecimalFormat("0.##;-0.##");
  
  DrawingPoints channelLine;
  PricePoint thirdPoint;
  double height;

  ChannelIndicator(int key, boolean markup, String value, TimeZone zone, DrawingRenderer context)
  {
    super("Channel", 5, key, markup, context);

    StringTokenizer tokenizer = new StringTokenizer(value, ",");
    this.channelLine = DrawingPoints.parse(tokenizer, zone);
    
    // Skips the type code that toString writes between the line and the third point.
    tokenizer.nextToken();
    this.thirdPoint = PricePoint.parse(tokenizer, zone);
    
    // The label is optional; with no trailing token the label text is not set here.
    if(tokenizer.hasMoreTokens())
      this.setLabelText(tokenizer.nextToken());
  }

  public ChannelIndicator(String name, int key, PricePoint start, PricePoint end, PricePoint thirdPoint, boolean markup, DrawingRenderer context)
  {
    super("Channel", 5, name, key, markup, context);
    this.channelLine = new DrawingPoints(start, end);
    this.thirdPoint = thirdPoint;
  }

  /**
   * While the line end is null the point becomes the line end; after that it replaces the third
   * point, which makes isSelectable true when the start exists.
   */
  public final void onPointUpdated(PricePoint p)
  {
    if(isSelectable()) 
    {
      return; 
    }
    else 
    {
      if(this.channelLine.getEnd() == null) 
      {
        this.channelLine.setEnd(p); 
      }
      else 
      {
        this.thirdPoint = p; 
      }

      return; 
    }
  }

  public final void paint(Graphics g, int flags, Vector channels)
  {    
    int[] points = computeEndpoints(this.area, this.channelLine.getStart(), this.channelLine.getEnd(), this.selected);
    if(points == null)
      return;
    
    int lineStart_x;
    int lineStart_y;
    int lineEnd_x;
    int lineEnd_y;

    lineStart_x = points[0];
    lineStart_y = points[1];
    lineEnd_x = points[2];
    lineEnd_y = points[3];

    // A vertical base line is not drawn; it would also divide by zero in the slope below.
    if (lineStart_x == lineEnd_x) 
      return; 

    boolean isSelected = (flags & 1) != 0;

    // Until a third point exists, only the base line is drawn.
    if (this.thirdPoint == null) 
    {
      this.setDescription(this.channelLine.describeChange());

      this.getContext().drawLineWithLabel(g, lineStart_x, lineStart_y, lineEnd_x, lineEnd_y, isSelected, null, this, channels); 

      return; 
    }
    else 
    {
      // Only the first two returned values, the third point's pixel position, are used; the line
      // end is tried when pairing with the start yields no span.
      points = computeEndpoints(this.area, this.thirdPoint, this.channelLine.getStart(), false);

      if (points == null)
        points = computeEndpoints(this.area, this.thirdPoint, this.channelLine.getEnd(), false);

      if (points == null)
        return;

      int thirdPoint_x = points[0];
      int thirdPoint_y = points[1];

      // Y of the base line at the third point's x, using integer arithmetic before widening.
      // Example: start (100,200), end (300,100), third at (200,250) gives 100*-100/200 + 200 =
      // 150, so height_pxl is 100.
      double parl_y = (thirdPoint_x - lineStart_x) * (lineEnd_y - lineStart_y) / (lineEnd_x - lineStart_x) + lineStart_y;

      int height_pxl = (int)(thirdPoint_y - parl_y);
      double _price = this.thirdPoint.getValue();
      // price_y is the base line's price at the third point's x, so height is the vertical price
      // gap between the two lines.
      double price_y = this.area.getPriceAt(thirdPoint_y - height_pxl);

      this.height = Math.abs(_price - price_y);

      // The percent height is taken relative to that base line price.
      this.setDescription("Height,$=" + this.area.formatPrice(_price - price_y) + " Height,%=" + ChannelIndicator.FORMAT.format(100 * (_price - price_y) / price_y));

      // Flag bit 2 adds a price label running from the third point to the base line.
      if ((flags & 2) != 0)
        this.getContext().drawPriceLabel(g, thirdPoint_x, thirdPoint_y, thirdPoint_x, thirdPoint_y - height_pxl, null, this, channels); 

      // When the third point lies outside the base line's x range, both lines are stretched to
      // reach its x while the far end stays fixed; otherwise both span the base line's x range.
      if (thirdPoint_x < lineStart_x)
      {
        this.getContext().drawLineWithLabel(g, thirdPoint_x, thirdPoint_y - height_pxl, lineEnd_x, lineEnd_y, isSelected, null, this, channels); 
        this.getContext().drawLineWithLabel(g, thirdPoint_x, thirdPoint_y, lineEnd_x, lineEnd_y + height_pxl, isSelected, null, this, channels);  
      }
      else if (thirdPoint_x > lineEnd_x)
      {
        this.getContext().drawLineWithLabel(g, lineStart_x, lineStart_y, thirdPoint_x, thirdPoint_y - height_pxl, isSelected, null, this, channels); 
        this.getContext().drawLineWithLabel(g, lineStart_x, lineStart_y + height_pxl, thirdPoint_x, thirdPoint_y, isSelected, null, this, channels);  
      }
      else 
      {
        this.getContext().drawLineWithLabel(g, lineStart_x, lineStart_y, lineEnd_x, lineEnd_y, isSelected, null, this, channels); 
        this.getContext().drawLineWithLabel(g, lineStart_x, lineStart_y + height_pxl, lineEnd_x, lineEnd_y + height_pxl, isSelected, null, this, channels);  
      }
      return;
    }
  }

  /**
   * Returns the point most recently set: the third point if present, else the line end.
   */
  public final PricePoint createState()
  {
    return this.thirdPoint == null ? this.channelLine.getEnd() : this.thirdPoint;
  }

  public final String getDescription()
  {
    // height comes from the last paint that had a third point, and is 0 before any such paint.
    return this.getName() + '\n' + this.channelLine.formatRange(this.area, this.isSelected()) + '\n' + "Height: " + this.area.formatPrice(this.height);
  }

  public final boolean isSelectable()
  {
    return this.channelLine.getStart() != null && this.channelLine.getEnd() != null && this.thirdPoint != null;
  }

  public final void onReset()
  {}

  public final String toString()
  {
    StringBuffer s = new StringBuffer();
    s.append(this.channelLine.toString());
    s.append(',').append(this.encodeType());
    s.append(',').append(this.thirdPoint.toString());
    s.append(',').append(this.getEscapedLabel());
    return s.toString();
  }
}
