package unnamed;

/**
 * Indicator that compares the current value with the last recorded one,
 * flags whether it rose, fell or stayed the same, and tracks the time
 * elapsed between updates.
 *
 */

public class TimedMomentumIndicator extends OptionQuote2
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
     * This method prepares the indicator to check the current value
     * against the last value.
     */
    public final void recordValue()
    {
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
            // A NaN value clears the flags. Otherwise, for example, 10.5 after 10.0 gives +0.5 and
            // calls markEnabled.
            double trend = currentValue - getLastValue();
            if (trend > 0d)
                markEnabled();
            else if (trend < 0d)
                markDisabled();
            else
                clearFlags();
        }
        else
            clearFlags();
    }

    /**
     * This method stores the time elapsed since the last recorded time,
     * or Long.MIN_VALUE if it is unknown or negative.
     */
    public final void updateElapsed()
    {
        long currentTime = getVolume();
        // Long.MIN_VALUE is the "unknown" marker for both times and for the stored result.
        if (lastTime == Long.MIN_VALUE || currentTime == Long.MIN_VALUE)
        {
            setEventTime(Long.MIN_VALUE);
        }
        else
        {
            // Example: 1000 then 1500 stores 500. A backwards step stores Long.MIN_VALUE.
            long trend = currentTime - lastTime;
            if (trend >= 0)
                setEventTime(trend);
            else
                setEventTime(Long.MIN_VALUE);
            // The reference time advances even when the gap was negative, but not when either time
            // is unknown.
            lastTime = currentTime;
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
        lastTime = getVolume();
        super.setVolume(indicatorName);
    }

    /* HELPER VALUES */
    private long lastTime = 0;
    private double lastValue = 0;
}
