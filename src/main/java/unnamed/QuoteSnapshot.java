package unnamed;

/**
 * Every field starts at a "not set" value: NaN for doubles and MIN_VALUE for ints and longs. The
 * setters map -1 to the same value.
 */
public class QuoteSnapshot implements Cloneable
{
	/**
	 Precision value for this <code>QuoteSnapshot</code> object.
    */
	private int precision = 22;

	/**
     @see #getStartTime()
     @see #setStartTime(long)
    */
	private long startTime = Long.MIN_VALUE;

	/**
     @see #getSize
     @see #setSize
    */
	private int size = Integer.MIN_VALUE;

	/**
     @see #getPrice
     @see #setPrice
    */
	private double price = Double.NaN;

	/**
     @see #getBid
     @see #setBid
    */
	private double bid = Double.NaN;

	/**
     @see #getAsk
     @see #setAsk
    */
	private double ask = Double.NaN;

	/**
     @see #getLast
     @see #setLast
    */
	private double last = Double.NaN;

	/**
     @see #getEndTime()
     @see #setEndTime(long)
    */
	private long endTime = Long.MIN_VALUE;


	/**
	 Creates a new instance of QuoteSnapshot
	*/
	public QuoteSnapshot()
	{
	}


	/**
	 Clones this object.

	 @return A clone of this object is returned, or null if cloning fails.
	*/
	public final Object clone()
	{
		try
		{
			// All fields are primitives, so the field copy made by Object.clone shares no state
			// with the original.
			return super.clone();
		}

		catch (Exception ex)
		{
			return null;
		}
	}


	/**
	 Returns the last value for this quote object

	 @return Returns the last value.  Values of -1.0 are translated to <code>Double.NaN</code>.
	*/
	public final double getLast()
	{
		return last;
	}


	/**
	 Returns the size for this tick object

	 @return Returns the size.  Values of -1 are translated to <code>Integer.MIN_VALUE</code>.
	*/
	public final int getSize()
	{
		return size;
	}


	/**
	 Returns the bid value for this quote object

	 @return Returns the bid.  Values of -1.0 are translated to <code>Double.NaN</code>.
	*/
	public final double getBid()
	{
		return bid;
	}


	/**
	 Returns the ask value for this quote object

	 @return Returns the ask.  Values of -1.0 are translated to <code>Double.NaN</code>.
	*/
	public final double getAsk()
	{
		return ask;
	}


	/**
	 Returns the price for this quote

	 @return Returns the price.  Values of -1.0 are translated to <code>Double.NaN</code>.
	*/
	public final double getPrice()
	{
		return price;
	}


	/**
	 Returns the start time

	 @return Returns the start time.
	*/
	public final long getStartTime()
	{
		return startTime;
	}


	/**
	 Returns the end time

	 @return Returns the end time.
	*/
	public final long getEndTime()
	{
		return endTime;
	}


	/**
	 Sets the last value for this quote object

	 @param last The last value to be set.
	*/
	public final void setLast(double last)
	{
		// The int -1 is promoted to -1.0 for this test. A NaN argument is not equal to -1, so it
		// is stored as NaN.
		if (last != -1)
		{
			this.last = last;
		}

		else
		{
			this.last = Double.NaN;
		}
	}


	/**
	 Sets the size for this tick object

	 @param size The size to be set.
	*/
	public final void setSize(int size)
	{
		if (size != -1)
		{
			this.size = size;
		}

		else
		{
			this.size = Integer.MIN_VALUE;
		}
	}


	/**
	 Sets the bid value for this object

	 @param bid The bid value to be set.
	*/
	public final void setBid(double bid)
	{
		if (bid != -1)
		{
			this.bid = bid;
		}

		else
		{
			this.bid = Double.NaN;
		}
	}


	/**
	 Sets the ask value for this object

	 @param ask The ask value to be set.
	*/
	public final void setAsk(double ask)
	{
		if (ask != -1)
		{
			this.ask = ask;
		}

		else
		{
			this.ask = Double.NaN;
		}
	}


	/**
	 Sets the price for this object

	 @param price The price value to be set
	*/
	public final void setPrice(double price)
	{
		if (price != -1)
		{
			this.price = price;
		}

		else
		{
			this.price = Double.NaN;
		}
	}


	/**
	 Sets the start time

	 @param startTime The start time value
	*/
	public final void setStartTime(long startTime)
	{
		// Only exactly -1 is mapped. Other negative times are stored unchanged.
		if (startTime != -1)
		{
			this.startTime = startTime;
		}

		else
		{
			this.startTime = Long.MIN_VALUE;
		}
	}


	/**
	 Sets the end time

	 @param endTime The end time value
	*/
	public final void setEndTime(long endTime)
	{
		if (endTime != -1)
		{
			this.endTime = endTime;
		}

		else
		{
			this.endTime = Long.MIN_VALUE;
		}
	}

}
