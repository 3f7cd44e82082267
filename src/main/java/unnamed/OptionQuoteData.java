/*
 * Mutable option quote fields layered on Quote2. Every numeric field starts as an unknown sentinel
 * (Long.MIN_VALUE, Integer.MIN_VALUE or NaN), and the parsing setters map an input of -1 to that
 * same sentinel, so readers test for the sentinel. The setters fill these fields: setAsk fills
 * strikePrice, setStrikePrice fills askPrice, setAskSize fills volume2, setBidSize fills
 * openInterest and setOpenInterest fills askSize.
 */
package unnamed;

public class OptionQuoteData extends Quote2
{

	/**
	 * markAsk sets bidFlag and markBid sets askFlag, each clearing the other, so at most one of
	 * the two is true.
	 */
	private boolean bidFlag;
	private boolean askFlag;
	private long timestamp3;
	private String symbol2;
	private String underlying;
	private String expiry;
	private String monthCode;
	/**
	 * setPut and setCall keep these two flags exclusive; both stay false until one of them is
	 * called.
	 */
	private boolean putFlag;
	private boolean callFlag;
	private int marketType;
	private double bidPrice2;
	private double strikePrice;
	private int volume2;
	private int openInterest;
	private double askPrice;
	private int askSize;
	private long closeTime;
	private long lastTradeTime;
	private int tradeCount;
	private long prevVolume;

	public OptionQuoteData()
	{
		super();
		this.bidFlag = false;
		this.askFlag = false;
		this.timestamp3 = Long.MIN_VALUE;
		this.symbol2 = null;
		this.underlying = null;
		this.expiry = null;
		this.monthCode = null;
		this.putFlag = false;
		this.callFlag = false;
		this.marketType = Integer.MIN_VALUE;
		this.bidPrice2 = Double.NaN;
		this.strikePrice = Double.NaN;
		this.volume2 = Integer.MIN_VALUE;
		this.openInterest = Integer.MIN_VALUE;
		this.askPrice = Double.NaN;
		this.askSize = Integer.MIN_VALUE;
		this.closeTime = Long.MIN_VALUE;
		this.lastTradeTime = Long.MIN_VALUE;
		this.tradeCount = Integer.MIN_VALUE;
		this.prevVolume = Long.MIN_VALUE;
	}

	public final double getStrikePrice()
	{
		return strikePrice;
	}

	public final int getVolume2()
	{
		return volume2;
	}

	public final double getBidPrice2()
	{
		return bidPrice2;
	}

	public final int getOpenInterest()
	{
		return openInterest;
	}

	public final long getTimestamp2()
	{
		return timestamp3;
	}

	public final int getAskSize()
	{
		return askSize;
	}

	public final double getAskPrice()
	{
		return askPrice;
	}

	public final long getLastTradeTime()
	{
		return lastTradeTime;
	}

	/**
	 * Only market types 13, 14 and 15 pass through; anything else, including unknown, gives 0.
	 */
	public final int getMessageType()
	{
		int type = 0;
		if (marketType
				== 13) {
			type = 13;
		} else if (marketType
				== 14) {
			type = 14;
		} else if (marketType
				== 15) {
			type = 15;
		}
		return type;
	}

	public final String getSymbol2()
	{
		return symbol2;
	}

	public final boolean isPut()
	{
		return putFlag;
	}

	public final void setAsk(String strikePriceStr)
			throws NumberFormatException
	{
		// Bad text throws NumberFormatException. Only exactly -1.0 becomes NaN, and other
		// negatives are kept.
		strikePrice = Double.valueOf(strikePriceStr).doubleValue();
		if (strikePrice == -1.0) {
			strikePrice = Double.NaN;
		}
	}

	public final void setAskSize(String volumeStr)
			throws NumberFormatException
	{
		// Only exactly -1 becomes unknown; other negative counts are stored as given.
		volume2 = Integer.parseInt(volumeStr);
		if (volume2 == -1) {
			volume2 = Integer.MIN_VALUE;
		}
	}

	public final void setBid(String bidPriceStr)
			throws NumberFormatException
	{
		bidPrice2 = Double.valueOf(bidPriceStr).doubleValue();
		if (bidPrice2 == -1.0) {
			bidPrice2 = Double.NaN;
		}
	}

	public final void setBidSize(String openInterestStr)
			throws NumberFormatException
	{
		openInterest = Integer.parseInt(openInterestStr);
		if (openInterest == -1) {
			openInterest = Integer.MIN_VALUE;
		}
	}

	public final void setCall()
	{
		callFlag = true;
		putFlag = false;
	}

	public final void markBid()
	{
		askFlag = true;
		bidFlag = false;
	}

	public final void setTimestamp3(String timestampStr)
			throws NumberFormatException
	{
		// Unlike the other setters, any negative value here, not only -1, becomes unknown.
		timestamp3 = Long.parseLong(timestampStr);
		if (timestamp3 < 0) {
			timestamp3 = Long.MIN_VALUE;
		}
	}

	public final void clearFlags()
	{
		askFlag = false;
		bidFlag = false;
	}

	public final void setTradeCount(String tradeCountStr)
			throws NumberFormatException
	{
		tradeCount = Integer.parseInt(tradeCountStr);
		if (tradeCount == -1) {
			tradeCount = Integer.MIN_VALUE;
		}
	}

	public final void setOpenInterest(String askSizeStr)
			throws NumberFormatException
	{
		askSize = Integer.parseInt(askSizeStr);
		if (askSize == -1) {
			askSize = Integer.MIN_VALUE;
		}
	}

	public final void setMonthCode(String monthCode2)
	{
		monthCode = monthCode2;
	}

	public final void setUnderlying(String symbol)
	{
		underlying = symbol;
	}

	public final void setExpiry(String expiry2)
	{
		expiry = expiry2;
	}

	public final void setCloseTime(String closeTimeStr)
			throws NumberFormatException
	{
		closeTime = Long.parseLong(closeTimeStr);
		if (closeTime == -1) {
			closeTime = Long.MIN_VALUE;
		}
	}

	public final void setPut()
	{
		putFlag = true;
		callFlag = false;
	}

	public final void setStrikePrice(String askPriceStr)
			throws NumberFormatException
	{
		askPrice = Double.valueOf(askPriceStr).doubleValue();
		if (askPrice == -1.0) {
			askPrice = Double.NaN;
		}
	}

	/**
	 * Takes a computed value rather than text; -1 becomes unknown and Long.MIN_VALUE stays
	 * unknown.
	 */
	public final void setLastTradeTime(long tradeTime)
	{
		if (tradeTime != -1) {
			lastTradeTime = tradeTime;
		} else {
			lastTradeTime = Long.MIN_VALUE;
		}
	}

	public final void parseLastTradeTime(String lastTradeTimeStr)
			throws NumberFormatException
	{
		lastTradeTime = Long.parseLong(lastTradeTimeStr);
		if (lastTradeTime == -1) {
			lastTradeTime = Long.MIN_VALUE;
		}
	}

	public final void setPrevVolume(String prevVolumeStr)
			throws NumberFormatException
	{
		prevVolume = Long.parseLong(prevVolumeStr);
		if (prevVolume == -1) {
			prevVolume = Long.MIN_VALUE;
		}
	}

	/**
	 * Same -1 rule as parseMarketType, but for an already parsed int.
	 */
	public final void setMarketType(int mType)
	{
		if (mType != -1) {
			marketType = mType;
		} else {
			marketType = Integer.MIN_VALUE;
		}
	}

	public final void parseMarketType(String marketTypeStr)
			throws NumberFormatException
	{
		marketType = Integer.parseInt(marketTypeStr);
		if (marketType == -1) {
			marketType = Integer.MIN_VALUE;
		}
	}

	public final void setSymbol2(String optionCode)
	{
		symbol2 = optionCode;
	}

	public final void markAsk()
	{
		bidFlag = true;
		askFlag = false;
	}
}
