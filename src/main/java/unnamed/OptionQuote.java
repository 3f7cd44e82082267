/*
 * Option quote that derives extra fields from others. It splits a symbol at its dash into
 * underlying, expiry, month code and put or call, and it builds a description line. It also
 * compares the current close or volume against a stored earlier value to set direction flags and a
 * time delta. updateLastPrice must run before updateDirection for the comparison to use a fresh
 * baseline; setVolume itself saves the old volume that updateTimeDelta compares against.
 */
package unnamed;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OptionQuote extends OptionQuoteData
{

	private long lastTimestamp = 0;
	private double lastPrice2 = 0;

	private final void parseSymbol(String symbol)
	{
		try {
			if (symbol != null) {
				// Text before the first dash is the underlying and the rest is the expiry. A code
				// whose first letter sorts before 'M' is a call, otherwise a put. For example,
				// "XYZ-AB" gives underlying XYZ, expiry AB, month code A and a call.
				int iDash = symbol.indexOf("-");
				setUnderlying(symbol.substring(0, iDash));
				String exp = symbol.substring(iDash + 1);
				setExpiry(exp);
				setMonthCode(exp.substring(0, 1));
				if (exp.charAt(0) < 'M') {
					setCall();
				} else {
					setPut();
				}
			}
		} catch (Exception x) {
			// A missing dash or empty code ends up here; the put and call flags keep their earlier
			// values.
			setUnderlying(null);
			setExpiry(null);
			setMonthCode(null);
		}
	}

	private final double getLastPrice2()
	{
		return lastPrice2;
	}

	public final void updateLastPrice()
	{
		lastPrice2 = getClosePrice();
	}

	public final void updateTitle()
	{
		// Any failure leaves the description unchanged.
		try {
			SimpleDateFormat fmt = new SimpleDateFormat("MMM yyyy");
			String expiryDateStr = fmt.format(new Date(getTimestamp2()));
			NumberFormat f = new DecimalFormat("#######0.00");

			String comment = "";
			comment = "$" + f.format(getAskPrice());
			String putCallString;
			if (isPut()) {
				putCallString = "Put Option";
			} else {
				putCallString = "Call Option";
			}
			setDescription(getSymbol2() + " " + expiryDateStr + " " + comment + " " + putCallString);
		} catch (Exception x) {
		}
	}

	public final void parseOptionCode(String optionCode)
	{
		parseSymbol(optionCode);
	}

	/**
	 * A higher close calls markAsk and a lower one calls markBid; an equal or NaN close clears
	 * both flags. The baseline starts at 0 until updateLastPrice runs.
	 */
	public final void updateDirection()
	{
		double newPrice2 = getClosePrice();
		if (Double.isNaN(newPrice2)) {
			clearFlags();
		} else {
			double delta = newPrice2 - getLastPrice2();

			if (delta > 0) {
				markAsk();
			} else if (delta < 0) {
				markBid();
			} else {
				clearFlags();
			}
		}
	}

	/**
	 * Uses getVolume as the new reading. Either value being unknown, or a negative delta, stores
	 * an unknown trade time. The baseline advances only when both values are known, so for example
	 * 100 then 160 stores 60.
	 */
	public final void updateTimeDelta()
	{
		long newTimestamp = getVolume();
		if (lastTimestamp == Long.MIN_VALUE
				|| newTimestamp == Long.MIN_VALUE) {
			setLastTradeTime(Long.MIN_VALUE);
		} else {
			long delta = newTimestamp - lastTimestamp;
			if (delta >= 0) {
				setLastTradeTime(delta);
			} else {
				setLastTradeTime(Long.MIN_VALUE);
			}
			lastTimestamp = newTimestamp;
		}
	}

	public final void setVolume(String quoteValues) throws NumberFormatException
	{
		// Must run before super.setVolume so the previous value is kept for updateTimeDelta.
		lastTimestamp = getVolume();

		super.setVolume(quoteValues);
	}
}
