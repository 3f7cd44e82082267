package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * A holiday rule: Good Friday, a fixed date shifted off weekends, or the Nth or last given weekday
 * of a month.
 */
class DateRule {

    int month;       // -1 for Good Friday

    int dayOrNth;    // Day of month, or Nth instance of weekday in month ( -1 for last instance )

    int weekday;

    /**
     * Fixed-date rule. month is the 0-based Calendar month.
     */
    DateRule(int month, int day) {
        this.month= month;
        this.dayOrNth= day;
        this.weekday= -1;
    }

    /**
     * The second argument is the Calendar weekday (1..7) and the third is N, or -1 for the last
     * one.
     */
    DateRule(int month, int day, int dayOrNth) {
        this.month= month;
        this.weekday= day;
        this.dayOrNth= dayOrNth;
    }

    /**
     * Mutates the caller's Calendar and returns its time.
     */
    final Date toDate(int year, Calendar cal) {
        cal.set(cal.MILLISECOND, 0);

        if (month == -1) {
            // Gregorian Easter Sunday computation
            int century= year / 100;
            int goldenNumber= year % 19;
            int correction= (century - 17) / 25;
            int paschalMoon= (century - century / 4 - (century - correction) / 3 + 19 * goldenNumber + 15) % 30;
            int adjustedMoon= paschalMoon - paschalMoon / 28 * (1 - paschalMoon / 28 * (29 / (paschalMoon + 1)) * ((21 - goldenNumber) / 11));
            int easterOffset= adjustedMoon - (year + year / 4 + adjustedMoon + 2 - century + century / 4) % 7;
            // easterMonth is 3 or 4. easterOffset 3 gives month 3, day 31; easterOffset 20 gives
            // month 4, day 20+28-31=17.
            int easterMonth= 3 + (easterOffset + 40) / 44;
            cal.set(year, easterMonth - 1, easterOffset + 28 - 31 * (easterMonth / 4), 0, 0, 0);

            // Good Friday is two days before Easter Sunday
            cal.add(Calendar.DATE, -2);
        }
        else if (weekday == -1) {
            // Simple, fixed date.
            cal.set(year, month, dayOrNth, 0, 0, 0);

            // Saturday moves back to Friday and Sunday forward to Monday. A date moved to Friday
            // cannot trip the Sunday check.
            if (cal.get(cal.DAY_OF_WEEK) == cal.SATURDAY)
                cal.add(cal.DATE, -1);  // Move back a day if weekend

            if (cal.get(cal.DAY_OF_WEEK) == cal.SUNDAY)
                cal.add(cal.DATE, 1);  // Move forwards a day if weekend
        }
        else if (dayOrNth != -1) {
            // Compute the date from a rule (e.g. Labor Day)
            // Set calendar to first day of month
            cal.set(year, month, 1, 0, 0, 0);

            // Determine day of week of first day of month
            int        firstDayOfWeek=  cal.get(cal.DAY_OF_WEEK);

            // Compute first offset to day instance, works for Sunday=1 thru Saturday=7
            int        dayOffset= (weekday - firstDayOfWeek + 7) % 7;

            // Bring to nth instance (could be 1st, 2nd, 3rd, etc.)
            dayOffset += (7 * (dayOrNth - 1));

            // Move forward day_offset days to get nth instance of day of week
            cal.set(year, month, 1 + dayOffset);
        }
        else {
            // Special handling for last instance of weekday, e.g. last Monday
            // in May.

            // First, move to first day of next month
            cal.set(year, month, 1, 0, 0, 0);
            // add rolls December over into January of the next year.
            cal.add(Calendar.MONTH, 1);

            // Then back up a day to last day of current month
            cal.add(Calendar.DATE, -1);

            // Now back up to last instance of correct weekday

            int        dayOfWeek=           cal.get(cal.DAY_OF_WEEK);
            // Example: the 31st is Wednesday (4) and Monday (2) is wanted: offset 2, so day 29.
            int        offset=  ((7 + dayOfWeek - weekday) % 7);
            int        day= cal.get(cal.DATE) - offset;

            cal.set(year, month, day);
        }

        return cal.getTime();
    }
}
