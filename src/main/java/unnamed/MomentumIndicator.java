package unnamed;

/**
 * Indicator that compares the current value with the last recorded one
 * and flags whether it rose, fell or stayed the same.
 *
 */

public class MomentumIndicator extends IndexQuote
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
    public final void updateDirection()
    {
        double currentValue = getClosePrice();
        // A NaN value clears the flags. Otherwise, for example, 10.5 after 10.0 gives +0.5 and
        // calls markEnabled.
        if (!Double.isNaN(currentValue))
        {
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

    /* HELPER VALUE */
    private double lastValue = 0;
}
