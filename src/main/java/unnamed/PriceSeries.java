/*
 * Price series that can place a number of earlier bars from a source series in front of its own
 * bars, and can read one bar at a time as a Bar object. It also carries display and session
 * settings.
 */
package unnamed;

import java.util.Date;

public class PriceSeries extends PriceSeries2 {

	public String name;
	public int openOffset;
	public int closeOffset;
	public int timeZoneStyle;
	public boolean enabled;
	public PriceSeries parent;
	public boolean visible;
	public PriceSeries baseSeries;
	public boolean dirty;
	public String label;
	public String format;
	public String description;
	public PriceSeries source;
	public int decimals;

	@Override
	public final PriceSeries2 alignTo(int size) {
		PriceSeries data;
		if (source == null) {
			return(this);
		}
		if (size == 0) {
			return(this);
		}
		data = new PriceSeries(symbol, name);

		data.setFirstIndex(getFirstIndex());

		int startIndex = -1;
		long firstDate = dates[getFirstIndex()];
		for (int q = source.getFirstIndex(); q <= source.getLastIndex(); q++) {
			if (source.dates[q] >= firstDate) {
				startIndex = q;
				break;
			}
		}
		if (startIndex == -1) {
			return(this);
		}
		// Takes at most size source bars, all dated before this series starts. For example, with
		// size 3, startIndex 10 and a source starting at 8, only bars 8 and 9 are prepended.
		int fromIndex = Math.max(source.getFirstIndex(), startIndex - size);
		data.resize(Math.max(0, startIndex - fromIndex) + getCount());

		for (int q = fromIndex; q < startIndex; q++) {
			data.addBar(source.barAt(q));
		}
		for (int q = 0; q < getCount(); q++) {
			data.addBar(barAt(getFirstIndex() + q));
		}
		return(data);
	}

	public final int size() {
		return(4);
	}

	public final Bar barAt(int index) {
		Bar bar = null;
		try
		{
			if (dates != null) {
				// An index outside the filled range falls back to the first bar instead of
				// failing.
				if (index < getFirstIndex() || index > getLastIndex()) {
					index = getFirstIndex();
				}
				bar = new Bar(new Date(dates[index]), opens[index],super.highs[index],super.lows[index],super.closes[index], volumes[index], openInterests[index]);
				return bar;
			}
		} catch( ArrayIndexOutOfBoundsException ex) {
			Logger.reportException( "QD.01: " + index + " " + this.symbol, ex);
		} catch (Exception ex) {
			Logger.reportException( "QD.02: " + index + " " + this.symbol + " " + super.getCount(), ex);
		}
		// Reached when dates is null or reading fails; it returns an all-zero bar stamped with the
		// current time.
		bar = new Bar(new Date(), 0, 0, 0, 0, 0, 0);
		return bar;
	}

	@Override
	public final String toString() {
			Bar lastDay = getLastBar();
			StringBuffer out = new StringBuffer();
			out.append( "id=").append( cursorIndex ).append( " ").append( symbol).append( " ").append( getCount()).append( " days").append( " D=[").append( DateUtils.formatDate( new Date( stats.minTime))).append( " , ").append( DateUtils.formatDate( new Date( stats.maxTime))).append( "]");
			out.append( " Y=[").append(DateUtils.format( stats.minLow)).append(" , ").append( DateUtils.format( stats.maxHigh)).append( "]").append(" LD=[").append(lastDay != null ? lastDay.toString() : "null").append( "]");
			return( out.toString());
	}

	public PriceSeries( String instrumentId, String name) {
		super( instrumentId);
		this.openOffset = 34200000;
		this.closeOffset = 57600000;
		this.timeZoneStyle = -1;
		this.enabled = true;
		this.parent = null;
		this.visible = true;
		this.baseSeries = null;
		this.dirty = false;
		this.label = null;
		this.format = null;
		this.description = null;
		this.source = null;
		this.decimals = 2;
		this.name = name;
	}
}
