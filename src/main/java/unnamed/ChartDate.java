/*
 * Parses date strings with the legacy Date string constructor. When a time zone is given, its ID
 * is appended first, and the result is shifted one hour earlier if that zone is in daylight time.
 */
package unnamed;

import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class ChartDate extends Date {

private ChartDate(String dateStr) {
	super(dateStr);
	}

static final Date parseDate(String dateStr, TimeZone timezone) {

	if (timezone == null)
		return new Date(dateStr);

	// append the timezone id to the date string
	dateStr = new StringBuffer(String.valueOf(dateStr)).append(" ").append(timezone.getID()).toString();

	Date d = new ChartDate(dateStr);

	if (timezone.inDaylightTime(d))
		d.setTime(d.getTime() - 3600000L);

	return d;
	}

/** parseNextDate()
	@param st StringTokenizer
	@return Date
 **/
static final Date parseNextDate(StringTokenizer st, TimeZone timezone) {
	String dateStr = st.nextToken();

	// An empty token or "null" in any letter case means no date.
	if ((dateStr.length() == 0) || dateStr.equalsIgnoreCase("null"))
		return null;
	else
		return parseDate(dateStr, timezone);
	}

}
