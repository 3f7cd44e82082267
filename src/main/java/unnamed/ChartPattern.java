package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Pattern - technical trade pattern object
 */
public class ChartPattern extends ChartBaseDrawing  {
	Date 			startDate;
	Date 			endDate;
	DrawingPoints 	startPoint, endPoint;
	PricePoint 		predictedStart;				// predicted price range of breakout
	PricePoint 		predictedEnd;
	String 			patternName;
	boolean 		hidden,
	 				bullish,
	 				confirmed;

	static Color 	bearishColor = Color.red,
					bullishColor = Color.green;

	public static int				MASK_16 = 0xFFFF,
							   		SIGN_BIT = 0x80000000,
							   		FLAG_BIT_30 = 0x40000000;

	public static final String[] 	patternNames = {
		"Ascending Triangle",
		"Channel Down",
		"Channel Up",
		"Descending Triangle",
		"Falling Wedge",
		null,
		"Head and Shoulders",
		"Inverse Head and Shoulders",
		"Rectangle",
		null,
		"Rising Wedge",
		null,
		"Triangle",
		null,
		"Triple Bottom",
		"Triple Top"};


	ChartPattern(int zOrder, boolean selected, String encodedInfo, TimeZone timezone, DrawingRenderer context) {
		super(9, zOrder, selected, context);

		// Tokens are read in this order: start point, one ignored token, pattern name, end point,
		// start date, end date, predicted start, predicted end, bullish flag, confirmed flag. Too
		// few tokens makes StringTokenizer throw.
		StringTokenizer st = new StringTokenizer(encodedInfo, ",");

		startPoint = DrawingPoints.parse(st, timezone);
		st.nextToken();			// skip
		patternName = st.nextToken();
		endPoint = DrawingPoints.parse(st, timezone);
		startDate = ChartDate.parseNextDate(st, timezone);
		endDate = ChartDate.parseNextDate(st, timezone);
		predictedStart = PricePoint.parse(st, timezone);
		predictedEnd = PricePoint.parse(st, timezone);
		// Only the exact token "1" counts as true; any other text is false.
		bullish = st.nextToken().equals("1") ? true : false;
		confirmed = st.nextToken().equals("1") ? true : false;
	}

	/** draw the pattern
		@param	Graphics g
	**/
	public final void paint(Graphics g, int paintMode, Vector clickMap) {
		if (isHidden())
			return;

		 // compute the ends of the pattern lines

		 int[] xy = computeEndpoints(area, startPoint.getStart(), startPoint.getEnd(), selected);

		 // No x span means the first line would have zero width, so nothing is drawn.
		 if (xy == null)
			 return;
		 else if (xy[0] == xy[2])
			 return;

		 int
			 x1 = xy[0], y1 = xy[1],
			 x2 = xy[2], y2 = xy[3];

		 xy = computeEndpoints(area, endPoint.getStart(), endPoint.getEnd(), false);
		 if (xy == null)
			return;

		 int
			x3 = xy[0], y3 = xy[1],
			x4 = xy[2], y4 = xy[3],
			x5 = x1, y5 = y1,			// x,y coords for start of first pattern line
			x6 = x2, y6 = y2,			// x,y coords for end of first pattern line
			x7 = x3, y7 = y3,			// x,y coords for start of second pattern line
			x8 = x4, y8 = y4;			// x,y coords for end of second pattern line

		// extend the lines to the start and end dates, if given

		if (startDate != null) {
			// A date outside the axis gives -1, and that end of the lines is then left as
			// computed.
			int sessionStartBar = area.getBarIndex(startDate);
			if (sessionStartBar != -1) {
				// The bar index is moved by half of area.getWidth() before it is used as an x
				// coordinate.
				sessionStartBar += area.getWidth()/2;
				x5 = x7 = sessionStartBar;
				// Only non-vertical lines are extended, which avoids dividing by a zero x
				// difference.
				if (x1 != x2)
					y5 = (int) (Math.abs(x5-x2) * ((y2-y1)/(double)(x1-x2))) + y2;
				if (x3 != x4)
					y7 = (int) (Math.abs(x7-x4) * ((y4-y3)/(double)(x3-x4))) + y4;
				}
			}
		// The end extension is skipped entirely when the second line has no x span.
		if (endDate != null && (x3 != x4)) {
			int sessionEndBar = area.getBarIndex(endDate);
			if (sessionEndBar != -1) {
				x6 = x8 = sessionEndBar + area.getWidth()/2;
				if (x1 != x2)
					y6 = (int) (Math.abs(x6-x1) * ((y2-y1) / (double)(x2-x1))) + y1;
				if (x3 != x4)
					y8 = (int) (Math.abs(x8-x3) * ((y4-y3) / (double)(x4-x3))) + y3;
				}
			}

		// bit 0 of the paint mode: draw labels and the prediction box
		boolean deluxePaint = (paintMode & 1) != 0;
		getContext().drawLineWithLabel(g, x5, y5, x6, y6, deluxePaint, patternName, this, clickMap);		// first pattern line
		getContext().drawLineWithLabel(g, x7, y7, x8, y8, deluxePaint, patternName, this, clickMap);	   	// second pattern line

		// The prediction box is drawn only when bit 0 of the paint mode is set and both predicted
		// points exist.
		if (deluxePaint && predictedStart != null && predictedEnd != null) {
			 xy = computeEndpoints(area, predictedStart, predictedEnd, false);

			if (xy != null) {
				x3 = xy[0];
				y3 = xy[1];
				x4 = xy[2];

				 g.setColor(isBullish() ? bullishColor : bearishColor);
				 getContext().drawLineWithLabel(g, x3, y3, x4, y3, true, null, this, clickMap);
				 // The box is drawn as four edges between the two predicted corners.
				 getContext().drawLineWithLabel(g, x4, y3, x4, xy[3], true, null, this, clickMap);
				 getContext().drawLineWithLabel(g, x4, xy[3], x3, xy[3], true, null, this, clickMap);
				 getContext().drawLineWithLabel(g, x3, xy[3], x3, y3, true, null, this, clickMap);
				 // One click region of kind 5 covers the whole box.
				 if (clickMap != null)
				 	clickMap.addElement(new ChartElement(5, x3, xy[3], x4, y3, null, this));
				}
			}
	}
	/** indexOfPattern()
		@param	String
		@return int
		scan through patternNames[], return corresponding index if
		patternName matches
	**/
	public final static int indexOfPattern(String patternName) {
		// The null slots keep the other names at fixed positions, so each index and flag bit stays
		// tied to one name.
		for (int i = 0; i < patternNames.length; i++)
			if ((patternNames[i] != null) && patternName.equals(patternNames[i]))
				return i;

		return -1;
	}
	/** getPatternFlag()
		@return int
		Return pattern name flag for this pattern
	**/
	public final int getPatternFlag() {
		return patternFlag(patternName);
	}
	/** patternFlag()
		@return int
		Return pattern name flag for specified pattern
	**/
	public final static int patternFlag(String patternName) {
		int patternIndex = indexOfPattern(patternName);
		// Each name maps to a single bit, for example "Rectangle" at index 8 gives 256. An unknown
		// name gives 0, so it matches no filter.
		return (patternIndex != -1) ? (1 << patternIndex) : 0;
	}

	public final String getPatternName() {
		return patternName;
	}

	public final String getDescription() {
		return patternName + ". " + (bullish ? "Bullish Pattern" : "Bearish Pattern") +
				"\n" +
				describePrediction();
	}

	public final boolean isBullish() {
		return bullish;
	}

	/** return whether this pattern should be hidden **/
	public final boolean isHidden() {
		return hidden;
	}

	/** return whether this pattern has been confirmed **/
	public final boolean isConfirmed() {
		return confirmed;
	}

	/** return whether this pattern has not been confirmed yet **/
	public final boolean isPending() {
		return !confirmed;
	}

	/** return the predicted price range and period for this pattern as a string **/
	public final String describePrediction() {
		// Formatting the values reads area, so setArea must have been called first.
		return ((predictedStart != null) && (predictedEnd != null)) ?
				"Predicted Price Range: " + predictedStart.formatValue(area) + "..." + predictedEnd.formatValue(area) +
				"\nPrediction Period: " +
				"\nFrom: " + predictedStart.formatDate() +
				"\nTo: " + predictedEnd.formatDate() :
			   "Prediction: No breakout yet";
	}

	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
}
