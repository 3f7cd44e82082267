package unnamed;

import java.awt.Graphics;
import java.util.Vector;

/**
 * Drawable chart object
*/
public interface Drawable {
	/** Draw the object. All derived classes must implement this
		@param g Graphics
	**/
	public void paint(Graphics g, int paintFlags, Vector clickMap);

	/** getZOrder()
		@return int
	**/
	public int getZOrder();

	/** get drawable tooltip
	**/
	public String getTooltip();

	/** get drawable description
	**/
	public String getDescription();

	/**
		Change zorder
	**/
	public void setZOrder(int zorder);

	/** getType()
	**/
	public int getType();

	/** getArea()
		@return ChartAxis
	**/
	public ChartAxis getArea();

	/** getLabel()
	**/
	public String getLabel();

	/** set chart note text
	**/
	public void setNote(String text);

	/** isEmpty()
		@return boolean
	**/
	public boolean isEmpty();

	/** setArea()
		@param area ChartAxis
	**/
	public void setArea(ChartAxis area);

	/** return whether masked drawable object is visible
	**/
	public boolean isVisible();
}
