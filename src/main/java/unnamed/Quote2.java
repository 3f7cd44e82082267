package unnamed;

/**
 This class represents a quote object.
*/
public class Quote2 implements Cloneable 
{
	/**
	 Field that represents the type of quote.
	*/
	private int code = 22;

	/**
	 Valid flag of this quote.
	*/
	private boolean valid = false;

	/**
	 Active flag of this quote.

	 @see #isActive
	 @see #setResolved
	*/
	private boolean active = false;

	/**
	 Symbol associated with this quote.

	 @see #getSymbol
	 @see #setResolvedName
	*/
	private String symbol = null;

	/**
	 @see #setDescription
	*/
	private String description = null;

	/**
	 @see #getExchange
	 @see #setExchange
	*/
	private int exchange = Integer.MIN_VALUE;

	/**
	 @see #setSequenceNumber
	*/
	private long sequenceNumber = Long.MIN_VALUE;

	/**
	 @see #getTimestamp
	 @see #setTimestamp
	*/
	private long timestamp = Long.MIN_VALUE;

	/**
	 The previous close for this quote.

	  @see #getPreviousClose
	*/
	private double previousClose = Double.NaN;

	/**
	 @see #getHighPrice
	 @see #setHigh
	*/
	private double highPrice = Double.NaN;

	/**
	 @see #getOpenPrice
	 @see #setOpen
	*/
	private double openPrice = Double.NaN;

	/**
	 @see #getClosePrice
	 @see #setClosePrice
	*/
	private double closePrice = Double.NaN;

	/**
	 @see #getLowPrice
	 @see #setLow
	*/
	private double lowPrice = Double.NaN;

	/**
	 @see #getVolume
	 @see #setVolume
	*/
	private long volume = Long.MIN_VALUE;

	/**
	 The change value for this quote.
	*/
	private double change = Double.NaN;

	/**
	 The average price value for this quote.
	*/
	private double averagePrice = Double.NaN;


	/**
	 Constructor
	*/
	public Quote2()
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
			// Object.clone copies every field, including those of subclasses, which inherit this
			// final method. The String fields are shared with the original.
			return super.clone();
		}

		catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 Returns the range value for this quote

	 @return The range value which is <code>Double.NaN</code> if either the high value or low value was missing
	*/
	public final double getRange()
	{
		// For example, high 12.5 and low 10.0 give 2.5. A high or low that arrived as -1 is NaN,
		// so the range is NaN too.
		double dRange = Double.NaN;

		double dHigh = getClosePrice();
		double dLow = getLowPrice();

		if (!Double.isNaN(dHigh) && !Double.isNaN(dLow))
		{
			dRange = dHigh - dLow;
		}

		return dRange;
	}


	/**
	 Returns the exchange code for this quote object

	 @return Returns the exchange code
	*/
	public final int getExchange()
	{
		return exchange;
	}


	/**
	 Returns the high value for this quote object

	 @return Returns the high value
	*/
	public final double getHighPrice()
	{
		return highPrice;
	}


	/**
	 Returns the close value for this quote object

	 @return Returns the close value
	*/
	public final double getClosePrice()
	{
		return closePrice;
	}


	/**
	 Returns the timestamp for this quote object

	 @return Returns the timestamp .
	*/
	public final long getTimestamp()
	{
		return timestamp;
	}


	/**
	 Returns the open value for this quote object

	 @return Returns the open value
	*/
	public final double getOpenPrice()
	{
		return openPrice;
	}


	/**
	 Returns the previous close for this quote object

	 @return Returns the previous close
	*/
	public final double getPreviousClose()
	{
		return previousClose;
	}


	/**
	 Returns the low value for this quote object

	 @return Returns the low value
	*/
	public final double getLowPrice()
	{
		return lowPrice;
	}


	/**
	 Returns the symbol for this object

	 @return Returns the symbol.
	*/
	public final String getSymbol()
	{
		return symbol;
	}


	/**
	 Returns the message type for this quote

	 @return Returns the message type code chosen by the concrete class of this quote, or 0 if none matches.
	*/
	public int getMessageType()
	{
		// The first matching instanceof wins, so a subclass of a listed type gets that type's
		// code. A plain Quote2 or any unlisted type gets 0. The codes do not follow the order of
		// the checks.
		if (this instanceof ToolSettings)
		{
			return 1;
		}

		else if (this instanceof IndexQuote)
		{
			return 2;
		}

		else if (this instanceof OptionQuote2)
		{
			return 3;
		}

		else if (this instanceof OptionQuoteData)
		{
			return ((OptionQuoteData)this).getMessageType();
		}

		else if (this instanceof FutureQuote)
		{
			return 8;
		}

		else if (this instanceof ParsedValues)
		{
			return 5;
		}

		else if (this instanceof DoubleFieldsRecord)
		{
			return 4;
		}

		else if (this instanceof ToolAttributes)
		{
			return 6;
		}

		else if (this instanceof ChartSettings)
		{
			return 7;
		}
		else 
		{
		    return 0;
		}	
	}


	/**
	 Returns the volume for this quote object

	 @return Returns the volume value
	*/
	public final long getVolume()
	{
		return volume;
	}


	/**
	 Returns the change of the current price from the previous close for this quote object

	 @return Returns the change, which is <code>Double.NaN</code> if either price is missing
	*/
	public final double getChange()
	{
		// The current price is kept in closePrice and the previous close in previousClose. A missing
		// price is NaN, so the difference is NaN too.
		return closePrice - previousClose;
	}


	/**
	 Indicates whether this object is active or not

	 @return Returns true if this object is active; otherwise false is returned.
	*/
	public final boolean isActive()
	{
		return active;
	}


	/**
	 Sets the active value for this object

	 @param flag
	*/
	public final void setResolved(boolean flag)
	{
		active = flag;
	}


	/**
	 Sets the description for this object

	 @param desc The description to be set
	*/
	public final void setDescription(String desc)
	{
		this.description = desc;
	}


	/**
	 Sets the exchange code for this object

	 @param value Quantity to be set
	*/
	public final void setExchange(String value) throws NumberFormatException
	{
		// Only -1 is mapped. If parseInt throws, exchange keeps its previous value.
		exchange = Integer.parseInt(value);

		if (exchange == -1)
		{
			exchange = Integer.MIN_VALUE;
		}
	}


	/**
	 Sets the high value for this object

	 @param value The high value to be set
	*/
	public final void setHigh(String value) throws NumberFormatException
	{
		// Only exactly -1.0 becomes NaN. Other negative prices are stored as given.
		highPrice = Double.valueOf(value).doubleValue();

		if (highPrice == -1.0)
		{
			highPrice = Double.NaN;
		}
	}


	/**
	 Sets the close value for this object

	 @param value The close value to be set
	*/
	public final void setClosePrice(String value) throws NumberFormatException
	{
		closePrice = Double.valueOf(value).doubleValue();

		if (closePrice == -1.0)
		{
			closePrice = Double.NaN;
		}
	}


	/**
	 Sets the timestamp; negative values are stored as <code>Long.MIN_VALUE</code>.

	 @param value The timestamp value 
	*/
	public final void setTimestamp(String value) throws NumberFormatException
	{
		timestamp = Long.parseLong(value);

		// Unlike the price and volume setters, every negative value is replaced here, not only -1.
		if (timestamp < 0)
		{
			timestamp = Long.MIN_VALUE;
		}
	}

	/**
	 * Sets the sequence number for this object; negative values are stored as <code>Long.MIN_VALUE</code>.
	 * @param value The sequence number for this object
	 */
	public final void setSequenceNumber(long value)
	{
	    // Zero is kept as a valid sequence number. Only negatives are replaced.
	    if (value >= 0)
		{
			this.sequenceNumber = value;
		}
		
		else
		{
			this.sequenceNumber = Long.MIN_VALUE;
		}

	}
	
	/**
	 Sets the sequence number for this object; negative values are stored as <code>Long.MIN_VALUE</code>.

	 @param value The sequence number value
	 */
	public final void setLastUpdate(String value) throws NumberFormatException
	{
		
		sequenceNumber = Long.parseLong(value);

		if (sequenceNumber < 0)
		{
			sequenceNumber = Long.MIN_VALUE;
		}
	}
	
	/**
	 Sets the open value for this object
	
	 @param value The open value to be set
	*/
	public final void setOpen(String value) throws NumberFormatException
	{
		openPrice = Double.valueOf(value).doubleValue();
	
		if (openPrice == -1.0)
		{
			openPrice = Double.NaN;
		}
	}


	/**
	 Sets the previous close for this object

	 @param value The previous close to be set
	*/
	public final void setPrevClose(String value) throws NumberFormatException
	{
		previousClose = Double.valueOf(value).doubleValue();

		if (previousClose == -1.0)
		{
			previousClose = Double.NaN;
		}
	}


	/**
	 Sets the low value for this object

	 @param value The low value to be set
	*/
	public final void setLow(String value) throws NumberFormatException
	{
		lowPrice = Double.valueOf(value).doubleValue();

		if (lowPrice == -1.0)
		{
			lowPrice = Double.NaN;
		}
	}


	/**
	 Sets the symbol for this object

	 @param symbol The symbol to be set
	*/
	public final void setResolvedName(String symbol)
	{
		this.symbol = symbol;
	}


	/**
	 Sets the volume value for this object

	 @param value The volume value to be set
	*/
	public void setVolume(String value) throws NumberFormatException
	{
		// Volume is a long, so fractional text throws NumberFormatException. The method is not
		// final, so subclasses may change this rule.
		volume = Long.parseLong(value);

		if (volume == -1L)
		{
			volume = Long.MIN_VALUE;
		}
	}

}
