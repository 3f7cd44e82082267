/*
 * Contract for indicator sets: getIndicators lists the codes that calculate handles.
 */
package unnamed;

/**
 Technical indicator functions.
*/
public interface Indicator {
    public boolean calculate(Lookup i, String cmd,
            PriceSeries2 source, MutableSeries dest, String[] values);
    
    public SeriesSpec[] getIndicators();
}
