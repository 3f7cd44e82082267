package unnamed;

import java.util.Date;

/**
* data structure for holding time-indexed (x,y) values for one or more data series
**/
public class TimeSeriesData extends MutableSeries {
	// data series members
	public long  	times[];
	public double	values[][];
	public int 		scaleIndex = 0;

	/**
	 * The last index starts at len-1, so every slot counts as filled even before any value is set.
	 */
	public TimeSeriesData(int len, int width) {
		times = new long[len];
		values = new double[width][len];
		setLastIndex(len-1);
	}

	/** updateRange()
		@param startTime Date
		@param endTime Date
	* compute the range of values between startTime and endTime
	**/
	public final void updateRange(Date startTime, Date endTime) {
		boolean reset = true;
		int index, i;

		// The loop stops at the first time past endTime, which relies on times being ascending.
		for (index = getFirstIndex(); index <= getLastIndex(); index++) {
			long time = timeAt(index);

			if (time < startTime.getTime())
				continue;
			else if (time > endTime.getTime())
				break;

			if (reset) {
				stats.minTime = stats.maxTime = time;
				reset = false;
			}
			else {
				if (time < stats.minTime)
					stats.minTime = time;
				if (time > stats.maxTime)
					stats.maxTime = time;
			}

			for (i = 0; i < size(); i++) {
				double value = valueAt(index, i);
				// Double.MIN_VALUE and the two infinite-range sentinels mark missing values and
				// never widen the range. Existing stats.minLow and stats.maxHigh are not reset, so the
				// range only widens.
				if (value != Double.MIN_VALUE && value != -Double.MAX_VALUE && value != Double.MAX_VALUE) {
					stats.minLow = Math.min(stats.minLow, value);
					stats.maxHigh = Math.max(stats.maxHigh, value);
					}
				}
			}
		}

	/** recalculate()
	**/
	public final void recalculate() {
		// The range starts at 0 and uses absolute values, so an empty series gets the scale for 0.
		// Each call divides the values again.
		int i, j;
		double maxValue = 0;
		// compute range of scaled values
		for (i = getFirstIndex(); i <= getLastIndex(); i++)
			for (j = 0; j < size(); j++)
				maxValue = Math.max(maxValue, Math.abs(valueAt(i, j)));

		scaleIndex = DateUtils.magnitudeIndex(maxValue);

		double scaleFactor = DateUtils.scaleFactors[scaleIndex];
		// divide the values by the chosen scale factor
		for (i = getFirstIndex(); i <= getLastIndex(); i++)
			for (j = 0; j < size(); j++)
				setValueAt(i, j, valueAt(i, j)/scaleFactor);
		}

	public final void setBounds(double minValue, double maxValue) {
		stats.minLow = minValue;
		stats.maxHigh = maxValue;
	}
	/** size()
		@return int
	**/
	public final int size() {
		return values.length;
	}

	public final int indexForTime(long time) {
		return searchIndex(time, getFirstIndex(), getLastIndex());
	}

	public final long timeAt(int index) {
		return times[index];
	}
	public final double priceAt(int index) {
		return values[0][index];
	}
	public final double valueAt(int index, int series) {
		return values[series][index];
	}
	/**
	 * This stores the time of the point, not a value.
	 */
	public final void setOpenInterest(int index, long value) {
		times[index] = value;
	}

	/**
	 * This writes value series 0.
	 */
	public final void setHigh(int index, double value) {
		values[0][index] = value;
	}

	public final void setValueAt(int index, int series, double value) {
		values[series][index] = value;
	}
}
