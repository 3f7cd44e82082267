/*
 * Painting callbacks that drawings call with the Graphics, integer coordinates, a text, the
 * calling Drawable and a Vector. The shown drawings pass their paint method's selected Vector
 * through. Oval uses drawLineWithFlags, while the price level and trendline use drawLineWithLabel.
 */
package unnamed;

import java.awt.Graphics;
import java.util.Vector;

public interface DrawingRenderer
{

	public void drawLine( Graphics g, int start, int varY,
						  int end, boolean arrow, boolean diagonal,
						  String note, Drawable source, Vector source2 );

	public void drawPriceLabel( Graphics g, int startX, int startY,
								int radius, int endY, String price,
								Drawable source, Vector source2 );

	public void drawPriceMarker( Graphics g, int pointX, int endX,
								 int pen, int endY, String author,
								 Drawable source, Vector source2 );

	public void drawLineWithFlags( Graphics g, int start, int varY,
								   int end, int varEndY, boolean arrow, boolean diagonal,
								   String note, Drawable source, Vector source2 );

	public void drawLineWithLabel( Graphics g, int start, int varY,
								   int end, int varEndY, boolean arrow,
								   String note, Drawable source, Vector source2 );
}
