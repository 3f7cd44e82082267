package unnamed;

import java.awt.Graphics;
import java.util.Vector;

/**
 * Base class for drawable chart objects
*/
public abstract class DrawableObject implements Drawable {
	int				type,
					zOrder;
	ChartAxis		area;
	String			label,
					tooltip,
					note;
	boolean			selected;
	private final DrawingRenderer renderer;
	/** DrawableObject()
		@param type int
		@param zOrder int
		@param selected boolean
		@param context DrawingRenderer
	**/
	public DrawableObject(int type, int zOrder, boolean selected, DrawingRenderer context) {
		this(type, null, zOrder, selected, context);
	}
	/** DrawableObject()
		@param type int
		@param label String
		@param zOrder int
		@param selected boolean
		@param context DrawingRenderer
	**/
	public DrawableObject(int type, String label, int zOrder, boolean selected, DrawingRenderer context) {
		this.type = type;
		this.label = label;
		this.zOrder = zOrder;
		this.selected = selected;
		renderer = context;
	}

	/** DrawableObject()
	**/
	public DrawableObject(int type, DrawingRenderer context) {
		this(type, null, 0, false, context);
	}
	/** Draw the object. All derived classes must implement this
		@param g Graphics
	**/
	public abstract void paint(Graphics g, int paintFlags, Vector clickMap);

	/** Return true if this object is clickable
	**/
	public boolean isClickable() {
		return true;
	}
	/** isResizable()
	**/
	public boolean isResizable() {
		return false;
	}

	protected String encodeType() {
		// Bits are packed as type in the low bits, 0x80 for selected, and zOrder from bit 8 up.
		// For example, type 9, selected, zOrder 2 gives 9|0x80|0x200 = 649. A type of 0x80 or more
		// would overlap the selected bit.
		int bitFlags = type;										// encode type and zorder as bit flags

		if (isSelected())
			bitFlags |= 0x0080;

		if (zOrder != 0)
			bitFlags |= (zOrder << 8);

		return String.valueOf(bitFlags);
	}

	// onPointUpdated()
	// Called when one of our edit points has been modified
	public void onPointUpdated(PricePoint pt) {}

	/** getEscapedLabel()
	**/
	protected final String getEscapedLabel() {
		// Commas become semicolons because encoded info is split on commas. setLabelText reverses
		// this, so a label that already held ';' comes back with ','.
		return (label != null) ? label.replace(',', ';') : null;
	}

	/** return whether masked drawable object is visible
	**/
	public boolean isVisible() {
		return true;
	}
	/** getZOrder()
		@return int
	**/
	public final int getZOrder() {
		return zOrder;
	}
	/** getContext()
		@return DrawingRenderer
	**/
	public final DrawingRenderer getContext() {
		return renderer;
	}
	/** get drawable tooltip
	**/
	public final String getTooltip() {
		return tooltip;
	}
	/** get drawable description
	**/
	public String getDescription() {
		return null;
	}
	/** get chart note
	**/
	public final String getSeriesName() {
		return note;
	}
	/** getType()
	**/
	public final int getType() {
		return type;
	}
	/** getArea()
		@return ChartAxis
	**/
	public final ChartAxis getArea() {
		return area;
	}

	/** getLabel()
	**/
	public final String getLabel() {
		return label;
	}
	/** isEmpty()
		@return boolean
	**/
	public boolean isEmpty() {
		return false;
	}

	/** setLabel()
		@param label String
	**/
	protected final void setLabelText(String label) {
		// A null label throws here. The literal text "null" is read back as no label.
		this.label = label.replace(';', ',');
		if (this.label.equals("null"))
			this.label = null;
	}

	/**
		Change zorder
	**/
	public final void setZOrder(int zorder) {
		zOrder = zorder;
		}

	/**
	 * Returns whether the object is selected or not
	 */
	public final boolean isSelected() {
		return selected;
		}

	/**
		Mark as selected or not
	**/
	public final void setSelected(boolean selected) {
		this.selected = selected;
		}

	/** set chart note text
	**/
	public final void setNote(String note) {
		this.note = note;
		}

	/** setArea()
		@param area ChartAxis
	**/
	public final void setArea(ChartAxis area) {
		this.area = area;
		}

	// computeEndpoints()
	// returns int[4] array with x1, y1, x2, y2 values for connecting PricePoint pair (pt1, pt2)
	// when clipping, extends the line to the right edge of the screen
	protected final int[] computeEndpoints(ChartAxis area, PricePoint pt1, PricePoint pt2, boolean clipToScreen) {
		// The points are ordered by time so computeSpan always gets the earlier date first. The
		// swap flag puts the result back into the caller's order.
		boolean swap = false;

		if (pt2.getTime() < pt1.getTime()) {
			PricePoint tmpPt = pt1;
			pt1 = pt2;
			pt2 = tmpPt;
			swap = true;
		}
		int[] xy = area.computeSpan(pt1.getDate(), pt2.getDate(), clipToScreen);

		if (xy == null)
			return null;

		int	y1 = area.getYOfPrice(pt1.getValue()),
			y2 = area.getYOfPrice(pt2.getValue());

		// when clipping, extend the end point to the right edge keeping the slope
		if (clipToScreen && (xy[1]) != (xy[0])) {
			double slope = ((double) y2 - y1) / ((double) (xy[1]) - xy[0]);
			xy[1] = area.getBarCount();				// right-most point of screen
			y2 = y1 + (int) (slope * ((double) xy[1]-xy[0]));
			}
		else if (clipToScreen && xy[1] == xy[0])
			return null;

		int x1 = xy[0], x2 = xy[1];
		if (swap) {
			return new int[] {x2, y2, x1, y1};
			}
		else {
			return new int[] {x1, y1, x2, y2};
			}
		}

}
