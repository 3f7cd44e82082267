package unnamed;

/**
 * Indicator that compares the current value with the last recorded one
 * and also tracks the time elapsed between updates.
 *
 */

public class TimedTrendIndicator extends ToolAttributes
{
    /**
     * This method gets the last value associated with this indicator.
     * @return the last value associated with this indicator.
     */
    private final double getLastValue()
    {
        return lastValue;
    }

    /**
     * This method prepares the indicator to check the current value against the last value.
     */
    public final void recordValue()
    {
        // lastValue starts at 0, so before the first recordValue the comparison is made against 0.
        lastValue = getClosePrice();
    }

    /**
     * This method determines whether the current value is ascending or descending.
     */
    public final void evaluateTrend()
    {
        double currentValue = getClosePrice();
        if (!Double.isNaN(currentValue))
        {
            double trend = currentValue - getLastValue();
            // A rise calls setCleared, a fall calls setDefined, and no change or NaN calls
            // setUndefined.
            if (trend > 0d)
                setCleared();
            else if (trend < 0d)
                setDefined();
            else
                setUndefined();
        }
        else
            setUndefined();
    }

    /**
     * This method stores the time elapsed since the last recorded time,
     * or Long.MIN_VALUE if it is unknown or negative.
     */
    public final void updateElapsed()
    {
        long currentTime = getVolume();
        // Long.MIN_VALUE is the "unknown" marker for both times and for the stored result.
        if (lastTime2 == Long.MIN_VALUE || currentTime == Long.MIN_VALUE)
        {
            setEndTime(Long.MIN_VALUE);
        }
        else
        {
            // Example: 1000 then 1500 stores 500. A backwards step stores Long.MIN_VALUE.
            long trend = currentTime - lastTime2;
            if (trend >= 0)
                setEndTime(trend);
            else
                setEndTime(Long.MIN_VALUE);
            // The reference time advances even when the gap was negative, but not when either time
            // is unknown.
            lastTime2 = currentTime;
        }
    }

    /**
     * Records the current time before passing the value on to the superclass.
     *
     * @param indicatorName the value passed to the superclass.
     */
    public final void setVolume(String indicatorName) throws NumberFormatException
    {
        // The time is taken before the superclass parses the value, so the next updateElapsed
        // measures from just before this parse.
        lastTime2 = getVolume();
        super.setVolume(indicatorName);
    }

    /* HELPER VALUES */
    private long lastTime2 = 0;
    private double lastValue = 0;
}
