package unnamed;

/**
 This class represents a future stream object
*/
public class FutureQuote extends Quote2
{
	/**
     @see #getSettlementPrice
     @see #setSettlementPrice
    */
	private double settlementPrice = Double.NaN;

	/**
     @see #getOpenInterest
     @see #setOpenInterest
    */
	private double openInterest = Double.NaN;

	/**
     @see #setContractSize
    */
	private int contractSize = Integer.MIN_VALUE;

	/**
     @see #setMultiplier
    */
	private int multiplier = 0;


	/**
	 Constructs the FutureQuote object.
	*/
	public FutureQuote()
	{
	}

    /**
     Returns the open interest value for this object

     @return Returns the open interest.
    */
    public final double getOpenInterest()
    {
        return openInterest;
    }


	/**
     Returns the settlement value for this object

     @return Returns the settlement price.
    */
    public final double getSettlementPrice()
    {
        return settlementPrice;
    }


    /**
     Sets the open interest value for this object

     @param openinterest The open interest value to be set
    */
    public final void setOpenInterest(String openinterest) throws NumberFormatException
    {
        // Open interest is parsed as a double, so fractional text is accepted. A -1 from the feed
        // becomes NaN.
        openInterest = Double.valueOf(openinterest).doubleValue();
            
        if(openInterest == -1.0)
        { 
            openInterest = Double.NaN;
        }
    }


	/**
     Sets the settlement value for this object

     @param settlementprice The settlement price to be set
    */
    public final void setSettlementPrice(String settlementprice) throws NumberFormatException
    {
        settlementPrice = Double.valueOf(settlementprice).doubleValue();
            
        if(settlementPrice == -1.0)
        { 
            settlementPrice = Double.NaN;
        }
    }

	/**
     Sets the contract size value for this object

     @param contractsize The contract size to be set
    */
    public final void setContractSize(String contractsize) throws NumberFormatException
    {
        // Contract size is an int, so fractional text throws. Only -1 becomes Integer.MIN_VALUE.
        contractSize = Integer.parseInt(contractsize);

            
        if(contractSize == -1)
        { 
            contractSize = Integer.MIN_VALUE;
        }
    }


	/**
     Sets the multiplier value for this object; -1 is stored as 0.

     @param multiplier The multiplier to be set
    */
    public final void setMultiplier(String multiplier) throws NumberFormatException
    {
        // Unlike the other fields, both the default and a -1 from the feed are stored as 0, not
        // MIN_VALUE. A missing multiplier cannot be told apart from a real 0, and arithmetic with
        // it yields 0 rather than a sentinel.
        this.multiplier = Integer.parseInt(multiplier);
            
        if(this.multiplier == -1)
        { 
            this.multiplier = 0;
        }
    }
}
