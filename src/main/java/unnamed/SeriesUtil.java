/*
 * Helpers that append points to a mutable series, and that load another series through a Lookup
 * and sample its closes at the comparator's times. They also parse numbers with fallbacks. Lookups
 * use the comparator's "duration" attribute, and each loader ends in sampleAtTimes, so the result
 * has one entry per comparator point.
 */
package unnamed;

/**
* class for creating and loading PriceSeries2 objects
**/
public class SeriesUtil {

public static final void appendPoint(MutableSeries series, long time, double value) {
	// Raising the last index first makes the new slot part of the series; the time goes through
	// setOpenInterest and the value into sub-series 0.
	int index = series.getLastIndex()+1;
	series.setLastIndex(index);
	series.setOpenInterest(index, time);
	series.setValueAt(index, 0, value);
	}

private static final double[] sampleAtTimes(PriceSeries2 series, PriceSeries2 comparator, boolean includeInvalidValues) {
	int size = comparator.getCount();
	double[] data = new double[size];
	// A missing or empty series gives an all-zero array, even when invalid values are requested.
	if ((series == null) || (series.getCount() == 0))
		return data;

	for (int i = 0; i < size; i++) {
		// Unmatched points stay 0 by default, or Double.MIN_VALUE when includeInvalidValues is
		// set; a zero comparator time is never looked up.
		if (includeInvalidValues)
			data[i] = Double.MIN_VALUE;

		long time = comparator.timeAt(i);

		if (time != 0) {
			int index = series.indexForTime(time);
			if (index != -1) {
				data[i] = series.closes[index];
			}
		}
	}

	return data;
	}

public static final double[] loadValues(Lookup lookup, PriceSeries2 comparator, String targetSymbol) {
	return loadValuesFromSource(lookup, comparator, targetSymbol, false);
}

/** loadValuesForInterval()
	@param lookup
	@param comparator
	@param defaultSymbol
	@param comparatorInterval
	@return double[]
* load value data aligned to the times of comparator
**/
public static final double[] loadValuesForInterval(Lookup lookup, PriceSeries2 comparator, String defaultSymbol, String comparatorInterval) {
	return loadAlignedValues(lookup, comparator, defaultSymbol, comparatorInterval, false);
	}

public static final double[] loadAlignedValues(Lookup lookup, PriceSeries2 comparator, String defaultSymbol, String comparatorInterval, boolean allowIncompleteValues) {
	PriceSeries2 series = null;
	String duration = (String) comparator.getAttribute("duration");
	// Comparator symbols of three characters or fewer use defaultSymbol; longer ones use
	// comparatorInterval as the lookup key.
	if (comparator.getSymbol().length() <= 3)
		series = lookup.lookup(defaultSymbol, duration);
	else
		series = lookup.lookup(comparatorInterval, duration);

	return sampleAtTimes(series, comparator, allowIncompleteValues);
	}

public static final double[] loadValuesFromSource(Lookup lookup, PriceSeries2 comparator, String targetSymbol, boolean includeInvalidValues) {
	String duration = (String) comparator.getAttribute("duration");
	PriceSeries2 series = lookup.lookup(targetSymbol, duration);

	return sampleAtTimes(series, comparator, includeInvalidValues);
}

public static final double parseDoubleOr(String doubleStr, double defaultValue) {
	try {
		return new Double(doubleStr).doubleValue();
		}
	catch (Exception e) {}

	return defaultValue;
}

/**
 * Parses an int from string, ignoring anything from the first comma on
 */
public static final int parseIntOr(String intStr, int defaultValue) {
	int n = defaultValue;

	try {
		// For example, "12,5" gives 12, while null or "x" falls back to defaultValue.
		int index = intStr.indexOf(',');
		if (index != -1)
			intStr = intStr.substring(0, index);
		n = Integer.parseInt(intStr);
	} catch (Exception ex) {}

	return n;
}

}
