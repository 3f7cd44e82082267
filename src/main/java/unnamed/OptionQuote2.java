package unnamed;

/**
 This class represents an option quote.
*/
public class OptionQuote2 extends Quote2
{
    /**
     Set by markEnabled(); cleared by markDisabled() and clearFlags().
    */
    private boolean enabled = false;
    
    /**
     Set by markDisabled(); cleared by markEnabled() and clearFlags().
    */
    private boolean disabled = false;
    
	/**
     @see #getOpen()
     @see #setBid(java.lang.String)
    */
	private double open = Double.NaN;

	/**
     @see #getClose()
     @see #setAsk(java.lang.String)
    */
	private double close = Double.NaN;

	/**
     @see #getBidSize()
     @see #setBidSize(java.lang.String)
    */
	private int bidSize = Integer.MIN_VALUE;

	/**
     @see #getAskSize()
     @see #setAskSize(java.lang.String)
    */
	private int askSize = Integer.MIN_VALUE;

	/**
     @see #setStartTime(java.lang.String)
    */
	private long startTime = Long.MIN_VALUE;

	/**
     @see #getEventTime()
     @see #setEventTime(java.lang.String)
    */
	private long eventTime = Long.MIN_VALUE;

	/**
     @see #setDayHigh(java.lang.String)
    */
	private int dayHigh = Integer.MIN_VALUE;

	/**
     @see #getTradeCount()
     @see #setTradeCount(java.lang.String)
    */
	private int tradeCount = Integer.MIN_VALUE;

	/**
     @see #setDayLow(java.lang.String)
    */
	private int dayLow = Integer.MIN_VALUE;

	/**
     @see #setSettlePrice(java.lang.String)
    */
	private double settlePrice = Double.NaN;

	/**
     @see #setAveragePrice(java.lang.String)
    */
	private double averagePrice2 = Double.NaN;
    
    /**
     Creates a new instance of OptionQuote2
    */
    public OptionQuote2(){}

    
    /**
     Returns the close value for this option object

     @return Returns the close value.
    */
    public final double getClose()
    {
        // Returns NaN when close was never set or arrived as -1.
        return close;
    }


    /**
     Returns the ask size for this option object

     @return Returns the ask size.
    */
    public final int getAskSize()
    {
        return askSize;
    }


    /**
     Returns the open value for this option object

     @return Returns the open value.
    */
    public final double getOpen()
    {
        return open;
    }


    /**
     Returns the bid size for this option object

     @return Returns the bid size.
    */
    public final int getBidSize()
    {
        // Integer.MIN_VALUE means no bid size. Test for it before using the value in arithmetic.
        return bidSize;
    }


    /**
     Returns the trade count for this option object

     @return Returns the trade count.
    */
    public final int getTradeCount()
    {
        return tradeCount;
    }


    /**
     Returns the event time for this option object

     @return Returns the event time.
    */
    public final long getEventTime()
    {
        return eventTime;
    }


    /**
     Sets the close value for this option object

     @param value The close value to be set
    */
    public final void setAsk(String value) throws NumberFormatException
    {
        // The feed sends -1 for a missing value. Doubles store it as NaN, ints and longs as their
        // MIN_VALUE. These match the field defaults, so "never set" and "sent as -1" look the
        // same. If parsing throws, the assignment never happens and the field keeps its previous
        // value.
        close = Double.valueOf(value).doubleValue();
            
        // The comparison is exact. "-1", "-1.0" and "-1e0" all become NaN, while -1.5 and other
        // negatives are stored as given.
        if(close == -1.0)
        { 
            close = Double.NaN;
        }
    }


    /**
     Sets the ask size for this option object

     @param value The ask size to be set
    */
    public final void setAskSize(String value) throws NumberFormatException
    {
        // parseInt rejects fractional text such as "5.0" and anything outside the int range.
        askSize = Integer.parseInt(value);
            
        if(askSize == -1)
        { 
            askSize = Integer.MIN_VALUE;
        }
    }


    /**
     Sets the open value for this option object

     @param value The open value to be set
    */
    public final void setBid(String value) throws NumberFormatException
    {
        open = Double.valueOf(value).doubleValue();
            
        if(open == -1.0)
        { 
            open = Double.NaN;
        }
    }


    /**
     Sets the bid size for this option object

     @param value The bid size to be set
    */
    public final void setBidSize(java.lang.String value) throws NumberFormatException
    {
        bidSize = Integer.parseInt(value);
            
        if(bidSize == -1)
        { 
            bidSize = Integer.MIN_VALUE;
        }
    }

    /**
     * markDisabled and markEnabled never leave both flags true. clearFlags is the only way back to
     * both false.
     */
    public final void markDisabled()
    {
        disabled = true;
        enabled = false;
    }

    public final void clearFlags()
    {
	    disabled = false;
	    enabled = false;
    }

    /**
     * dayHigh and dayLow are ints, so a decimal price such as "12.5" throws here, even though the
     * other prices are doubles.
     */
    public final void setDayHigh(String value) throws NumberFormatException
    {
        dayHigh = Integer.parseInt(value);
            
        if(dayHigh == -1)
        { 
            dayHigh = Integer.MIN_VALUE;
        }
    }

    public final void setTradeCount(String value) throws NumberFormatException
    {
        tradeCount = Integer.parseInt(value);
            
        if(tradeCount == -1)
        { 
            tradeCount = Integer.MIN_VALUE;
        }
    }

    public final void setDayLow(String value) throws NumberFormatException
    {
        dayLow = Integer.parseInt(value);
            
        if(dayLow == -1)
        { 
            dayLow = Integer.MIN_VALUE;
        }
    }

    /**
     * This writes this class's own averagePrice2 field. The averagePrice field in Quote2 is left
     * untouched.
     */
    public final void setAveragePrice(String value) throws NumberFormatException
    {
        averagePrice2 = Double.valueOf(value).doubleValue();
            
        if(averagePrice2 == -1.0)
        { 
            averagePrice2 = Double.NaN;
        }
    }

    public final void setStartTime(String value) throws NumberFormatException
    {
        startTime = Long.parseLong(value);
            
        // Only exactly -1 becomes Long.MIN_VALUE. Other negative times are kept, unlike
        // Quote2.setLastTime, which replaces every negative.
        if (startTime == -1L)
        { 
            startTime = Long.MIN_VALUE;
        }
    }

    public final void setSettlePrice(String value) throws NumberFormatException
    {
        settlePrice = Double.valueOf(value).doubleValue();
            
        if(settlePrice == -1.0)
        { 
            settlePrice = Double.NaN;
        }
    }

    /**
     * @param eventTime the eventTime to set
     */
    public final void setEventTime(long eventTime)
    {
        // The long overload applies the same -1 rule as the String overload, without any parsing.
        if(eventTime != -1L)
	    this.eventTime = eventTime;
	else 
            this.eventTime = Long.MIN_VALUE;
    }

    /**
     Sets the event time for this option object

     @param value The event time value
    */
    public final void setEventTime(String value) throws NumberFormatException
    {
        eventTime = Long.parseLong(value);
            
        if (eventTime == -1L)
        { 
            eventTime = Long.MIN_VALUE;
        }
    }
    
    /**
     Marks a unit as enabled and clears the disabled flag.
    */
    public final void markEnabled()
    {
	    enabled = true;
	    disabled = false;
    }
}
