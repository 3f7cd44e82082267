/*
 * Registers a single indicator code and, in calculate, copies source bar times into the output's
 * open-interest column from the start bar onwards; calculate returns false whichever code it
 * receives.
 */
package unnamed;

/**
 * Heat Index function.
 */
public class HeatIndexFunction implements Indicator {
    private static SeriesSpec[] INDICATORS = {
        new SeriesSpec("RG_HI", "Heat Index", 0x00, "0", 7, 0x00, null),
    };
    
    public final boolean calculate(Lookup lookup, String code, PriceSeries2 source, MutableSeries output, String[] inputs) {
        int count = source.getCount();
        int max = count;

        // The start bar is read from the first input, with 0 passed to parseIntOr as the fallback.
        int start = SeriesUtil.parseIntOr(inputs[0], 0);
        SeriesUtil.parseIntOr(inputs[1], 0);
        SeriesUtil.parseIntOr(inputs[2], 0);
        
        for (int i = start; i < max; i++) {
            output.setOpenInterest(i, source.timeAt(i));
        }
        
        // Heat Index
        if (code.equals("RG_HI")) {
            return false;
            
            // Unknown indicator
        } else {
            return false;
        }
    }
    
    public final SeriesSpec[] getIndicators() {
        return INDICATORS;
    }
}
