package unnamed;

import java.awt.Color;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * DateUtils
 * utility functions for working with dates, numbers and strings
 */
public class DateUtils {

    /**
     * addWorkingDays
     * moves the due date forward by a percentage of the span between the start and due dates,
     * counting only business days
     */
    public static final Date addWorkingDays(Date startDate, Date dueDate, int percentageComplete) {
        // calculate the difference between the two date timestamps
        long diff = dueDate.getTime() - startDate.getTime();
        // Integer division truncates at each stage: a 36-hour span gives 2160 minutes, 36 hours
        // and 1 day.
        long diffInMinutes = diff / 1000 / 60;
        long diffInHours = diffInMinutes / 60;
        long diffInDays = diffInHours / 24;

        // round the difference up to the nearest day
        int difference = (int) diffInDays;
        // Minutes beyond the whole days; for 36 hours, 2160 - 1440 = 720, so difference rounds up
        // to 2.
        long diffMinutesRemainingAfterDays = diffInMinutes - difference * 24 * 60;
        if (diffMinutesRemainingAfterDays > 0) {
            difference++;  // if any minutes remain, add a day
        }
        // Spans under one minute, including equal dates, leave difference at 0.
        if (difference == 0) {
            difference = 1; // use at least one day to seed the calculation
        }

        // the percentage of the span in calendar days
        int daysElapsed = Math.max(1, (difference * percentageComplete) / 100);

        // the percentage of the span in business days
        int daysActuallyElapsed = Math.max(1, (DateUtils.countWorkingDays(startDate, dueDate) * percentageComplete) / 100);

        // fast-forward the due date by the approximate number of calendar days
        Calendar calendar = Calendar.getInstance();
        // The shift is added after the due date, not measured from the start. Both counts above
        // are clamped to at least 1, so even 0 percent moves the date one working day; 50 percent
        // of a 10-day span gives daysElapsed 5.
        calendar.setTime(dueDate);  // set it to the original due date
        calendar.add(Calendar.DATE, daysElapsed);
        int actualWorkingDays = DateUtils.countWorkingDays(dueDate, calendar.getTime());

        // if too many working days have elapsed, we need to move the new end date back
        // otherwise we need to move the new end date forward
        int increment = +1;
        // The direction is fixed once; the loop then steps a day at a time until the working days
        // counted from dueDate match daysActuallyElapsed.
        if (actualWorkingDays > daysActuallyElapsed) {
            increment = -1;
        }

        // now we need to make sure there really are the appropriate number of elapsed *working days*
        // we may have to add Saturday/Sunday to make the math work
        while (actualWorkingDays != daysActuallyElapsed) {
            calendar.add(Calendar.DATE, increment);
            // Weekend days and holidays are crossed without changing the count, which is how they
            // get added to the span.
            if (DateUtils.isBusinessDay(calendar.getTime())) {
                actualWorkingDays += increment;
            }
        }

        // return the adjusted end date
        return calendar.getTime();
    }

    // used by magnitudeIndex()
    public static double[] scaleFactors = {
        1d,   // no scaling
        1000d,  // thousands
        1000000d, // millions
        1000000000d, // billions
        0.000000000001d, // trillionths
        0.000000001d, // billionths
        0.000001d, // millionths
        0.001d // thousandths
    };

    // labels matching scaleFactors
    public static String[] unitNames = {
        "",
        " (Thousands)",
        " (Millions)",
        " (Billions)",
        " x1.e-12",
        " x1.e-9",
        " x1.e-6",
        " x1.e-3"
    };

    /**
     * Indexed like Date.getDay(), 0 for Sunday; Calendar.DAY_OF_WEEK values start at 1 and need 1
     * subtracted.
     */
    public static final String[] dayNames = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    public static final String[] dayAbbreviations = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    public static final String[] dayShortNames = {"Su", "Mn", "Tu", "Wd", "Th", "Fr", "Sa"};
    /**
     * The index is the 24-hour value from getHours(), so 0 maps to 12AM.
     */
    public static final String[] hourLabels = {"12AM", "1AM", "2AM", "3AM", "4AM", "5AM", "6AM", "7AM", "8AM", "9AM", "10AM", "11AM", "12PM", "1PM", "2PM", "3PM", "4PM", "5PM", "6PM", "7PM", "8PM", "9PM", "10PM", "11PM"};
    public static final String[] hourNames = {"12", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"};
    /**
     * Zero-based, matching Date.getMonth() and Calendar.MONTH.
     */
    public static final String[] monthNames = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    public static final String[] monthAbbreviations = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    public static final String[] monthTwoLetterNames = {"Ja", "Fe", "Mr", "Ap", "My", "Jn", "Jl", "Au", "Sp", "Oc", "Nv", "De"};

    /**
     * getHolidays
     * returns the holidays falling between two dates
     */
    public static final Vector getHolidays(Date startDate, Date endDate) {
        // Holidays are produced year by year from startYear to endYear, in holidayRules order
        // within each year. An end date on an earlier day than the start yields an empty Vector.
        Vector holidays = new Vector();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        int startYear = calendar.get(Calendar.YEAR);
        calendar.setTime(endDate);
        int endYear = calendar.get(Calendar.YEAR);
        for (int i = startYear; i <= endYear; i++) {
            collectHolidays(i, holidays, startDate, endDate);
        }
        return holidays;
    }

    private static final void collectHolidays(int year, Vector holidays, Date startDate, Date endDate) {
        Calendar calendar = Calendar.getInstance();
        // Truncating the start bound to midnight lets a holiday on the start day count even when
        // startDate carries a time of day. A null bound leaves that side open.
        Date truncatedStartDate = (startDate != null ? truncateToDay(startDate) : null);
        Date truncatedEndDate = (endDate != null ? truncateToDay(endDate) : null);
        // add holidays for the year specified, if they still qualify
        for (int m = 0; m < holidayRules.length; m++) {
            Date holiday = holidayRules[m].toDate(year, calendar);
            if ((truncatedStartDate == null || !holiday.before(truncatedStartDate))
                    && (truncatedEndDate == null || !holiday.after(truncatedEndDate))) {
                holidays.addElement(holiday); // add the holiday
            }
        }
    }

    /**
     * Each entry becomes a date through DateRule.toDate for every year in a range.
     */
    static DateRule[] holidayRules = new DateRule[]{
        new DateRule(Calendar.JANUARY, 1), // New Years
        new DateRule(Calendar.JANUARY, 2, 3), // Martin Luther King Day
        new DateRule(Calendar.FEBRUARY, 2, 3), // Presidents Day
        new DateRule(-1, 6),
        new DateRule(Calendar.MAY, 2, -1), // Memorial Day
        new DateRule(Calendar.JULY, 4), // Independence Day
        new DateRule(Calendar.SEPTEMBER, 2, 1), // Labor Day
        new DateRule(Calendar.NOVEMBER, 5, 4), // Thanksgiving
        new DateRule(Calendar.DECEMBER, 25), // Christmas
    };

    /**
     * truncateToDay
     * i.e., set the time portion to zero
     */
    public static final Date truncateToDay(Date date) {
        // Rebuilt from the deprecated fields in the default time zone, so hours, minutes, seconds
        // and milliseconds all drop to zero; year is since 1900 and month zero-based, as the
        // constructor expects.
        int year = date.getYear();
        int month = date.getMonth();
        int day = date.getDate();
        Date truncatedDate = new Date(year, month, day);
        return truncatedDate;
    }

    /**
     * indexInList
     * returns the index where a date occurs within a sorted Vector of dates
     * returns -1 if not found
     */
    public static final int indexInList(Date date, Vector holidays) {
        // Matches exact millisecond times, so the Vector must be sorted ascending, and a date that
        // differs only in time of day will not match. An empty Vector returns -1.
        long time = date.getTime();
        int lo = 0;
        int hi = holidays.size() - 1;
        while (lo <= hi) {
            int mid = (lo + hi) / 2;
            long midTime = ((Date) holidays.elementAt(mid)).getTime(); // compare
            if (midTime == time) {
                return mid; // numbers are equal
            } else if (midTime < time) {
                lo = mid + 1; // too low
            }
            if (midTime > time) {
                hi = mid - 1; // too high
            }
        }
        return -1;
    }

    /**
     * isBlank
     * returns true if a String is blank
     */
    public static final boolean isBlank(String s) {
        // Whitespace-only strings count as blank, as do null and empty ones.
        return s == null || s.trim().equals("");
    }

    /**
     * isBusinessDay
     * a weekday that is not a holiday
     */
    public static final boolean isBusinessDay(Date date) {
        return DateUtils.isWeekday(date) && !DateUtils.isHoliday(date);
    }

    /**
     * isHoliday
     * is the date specified a holiday?
     */
    public static final boolean isHoliday(Date date) {
        // The date is both bounds, so it counts as a holiday only when exactly one rule lands on
        // that day. Each call rebuilds the holidays for the date's year, and day-by-day loops pay
        // that cost on every step.
        Vector holidays = DateUtils.getHolidays(date, date);
        return holidays.size() == 1;
    }

    public static final boolean isWeekday(Date date) {
        // getDay() is 0 for Sunday and 6 for Saturday, in the default time zone.
        int dayOfWeek = date.getDay();
        return dayOfWeek != 6 && dayOfWeek != 0;
    }

    /**
     * countWorkingDays
     * number of business days between two dates
     */
    public static final int countWorkingDays(Date dateA, Date dateB) {

        // make sure the dates are in the correct order
        if (dateA.after(dateB)) {
            // After the swap the result does not depend on argument order and the day count is
            // never negative; shiftWorkingDays relies on this when counting backwards.
            Date temp = dateA; // swap them if out of order
            dateA = dateB;
            dateB = temp;
        }

        // normalize the dates so the times are zero
        Date truncatedDateA = DateUtils.truncateToDay(dateA);
        Date truncatedDateB = DateUtils.truncateToDay(dateB);

        // get the whole number of days between them
        int difference = (int) Math.round((truncatedDateB.getTime() - truncatedDateA.getTime()) / (1000d * 60 * 60 * 24));

        // count one more day if either date has a time portion
        if (!truncatedDateA.equals(dateA) || !truncatedDateB.equals(dateB)) {
            // A partial day counts as a whole one: Monday 00:00 to Wednesday 12:00 gives 2 full
            // days plus 1, so 3.
            difference++;
        }

        // get the number of full week blocks between the two dates
        int weeks = difference / 7;
        // Any run of 7 consecutive days holds exactly 5 weekdays, whatever day it starts on, so
        // only the leftover days need a calendar check.
        int workingDays = weeks * 5; // working days = trivial weekday calculation

        // the days left over after the whole weeks
        int remainingDays = difference - weeks * 7;

        // get ready to do some calendar math!
        Calendar calendar = Calendar.getInstance();
        // The whole-week blocks and this backward walk together cover the difference days ending
        // on dateB's day, so the end day counts and the start day does not. Monday to Friday, both
        // at midnight, gives difference 4, weeks 0, and the walk checks Friday back to Tuesday for
        // 4.
        calendar.setTime(dateB); // start from the end of the date range

        for (int m = 0; m < remainingDays; m++) {
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            if (dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY) {
                workingDays++;
            }
            calendar.add(Calendar.DATE, -1);
        }

        // figure out the range of years for use later
        calendar.setTime(dateA);
        int startYear = calendar.get(Calendar.YEAR);
        calendar.setTime(dateB);
        int endYear = calendar.get(Calendar.YEAR);

        // if the dates fall within the same or adjacent years, just subtract the holidays in-between
        if (endYear - startYear <= 1) {
            workingDays -= DateUtils.countWeekdayHolidays(dateA, dateB);
        } else {
            int firstYearHolidays = 0;
            int lastYearHolidays = 0;
            int inBetweenYearHolidays = 0;
            // get the # of holidays from the start date to the end of its year
            calendar.set(startYear, Calendar.DECEMBER, 31);
            firstYearHolidays = DateUtils.countWeekdayHolidays(dateA, calendar.getTime());
            // get the # of holidays from the start of the last year to the end date
            calendar.set(endYear, Calendar.JANUARY, 1);
            lastYearHolidays = DateUtils.countWeekdayHolidays(calendar.getTime(), dateB);
            // get the holidays in between
            calendar.set(startYear + 1, Calendar.JANUARY, 1);
            Date firstFullYearStart = calendar.getTime();
            calendar.set(endYear - 1, Calendar.DECEMBER, 31);
            inBetweenYearHolidays = DateUtils.countWeekdayHolidays(firstFullYearStart, calendar.getTime()); // weekday holidays in the full years
            workingDays -= (firstYearHolidays + lastYearHolidays + inBetweenYearHolidays); // subtract from total
        }

        // return the result!
        return workingDays;
    }

    private static int countWeekdayHolidays(Date startDate, Date endDate) {
        Vector holidays = DateUtils.getHolidays(startDate, endDate);
        int count = 0;
        for (int i = 0; i < holidays.size(); i++) {
            if (DateUtils.isWeekday((Date) holidays.elementAt(i))) {
                count++;
            }
        }
        return count;
    }

    /**
     * magnitudeIndex
     * index into scaleFactors that best fits the magnitude of a number
     */
    public final static int magnitudeIndex(double number) {
        // The sign is ignored; zero returns index 0.
        number = Math.abs(number);
        if (number == 0) {
            return 0;
        }
        // Fractional scales are tried first, taking the first whose scaled value lies in [0.1,
        // 100): 0.05 / 0.001 = 50 gives index 7. Any number of 0.1 or more fails every test here,
        // because dividing by a tiny factor only makes it larger.
        for (int m = 4; m < scaleFactors.length; m++) {
            if ((number / scaleFactors[m] >= 0.1d) && (number / scaleFactors[m] < 100)) {
                return m;
            }
        }
        // Checked from billions down so the largest fitting factor wins: 2,500,000 gives 2. Values
        // under 1000 and values below every fractional band return 0.
        for (int m = 3; m >= 1; m--) {
            if (number >= scaleFactors[m]) {
                return m;
            }
        }
        return 0;
    }

    /**
     * formatVolume
     * add thousand-separator commas to a number before it is returned as a string
     */
    public static final String formatVolume(long numberToConvert) {
        boolean isPositive = true;
        if (numberToConvert >= 0) {
            isPositive = true;
        } else {
            isPositive = false;
        }
        String number = String.valueOf(Math.abs(numberToConvert));
        String returnValue = "";
        int loopCount = 0;

        // loop thru, one character at a time ("converting right-to-left and inserting a comma every third character")
        for (int i = number.length(); i > 0; i--) {
            returnValue = number.substring(i - 1, i) + returnValue;
            loopCount++;
            // i > 1 stops a comma before the leading digit: 123456 gives "123,456", not
            // ",123,456".
            if (loopCount == 3 && i > 1) {
                returnValue = "," + returnValue;
                loopCount = 0;
            }
        }

        // prefix a minus sign for negative numbers
        returnValue = (isPositive ? "" : "-") + returnValue;
        return returnValue;
    }

    /**
     * formatMonthDayYear
     * formats a zero-based month, day and year (since 1900) as MM/DD/YY
     */
    public final static String formatMonthDayYear(int month, int day, int year) {
        // Year is counted from 1900, so 105 becomes 05. Only the month is shifted and day is used
        // as given: month 0, day 5, year 105 gives "01/05/05".
        if (year > 99) {
            year = year - 100;   // drop the century for years after 1999
        }
        month = month + 1;
        return (month < 10 ? "0" + month : String.valueOf(month)) + "/" + (day < 10 ? "0" + day : String.valueOf(day)) + "/" + (year < 10 ? "0" + year : String.valueOf(year));
    }

    public final static String formatDate(Date date) {
        return formatMonthDayYear(date.getMonth(), date.getDate(), date.getYear());
    }

    public final static String formatDateTime(Date date) {
        // Gives e.g. "01/05/2005 09:03:07.045".
        return formatDateWithSeparator(date, "/") + " " + DateUtils.formatTimeWithMillis(date, ":");
    }

    public final static String formatDateWithSeparator(Date date, String separator) {
        // Full four-digit year, unlike formatDate: "01-05-2005" with "-".
        int year = date.getYear() + 1900;
        int month = date.getMonth() + 1;
        int day = date.getDate();
        String dateString = "";
        if (month < 10) {
            dateString += "0" + month;
        } else {
            dateString += month;
        }
        dateString += separator;
        if (day < 10) {
            dateString += "0" + day;
        } else {
            dateString += day;
        }
        dateString += separator;
        dateString += year;
        return dateString;
    }

    public static final String formatTime(Date date) {
        // Includes milliseconds despite the shorter name.
        return formatTimeWithMillis(date, ":");
    }

    public static final String formatTimeWithMillis(Date date, String separator) {
        int hours = date.getHours();
        int minutes = date.getMinutes();
        int seconds = date.getSeconds();
        int milliSeconds = (int) (date.getTime() % 1000);
        String theString = "";
        // Uses a 24-hour clock. The separator goes between fields, but milliseconds always follow
        // a '.' and are padded to three digits: 9:03:07.045 gives "09:03:07.045".
        if (hours < 10) {
            theString += "0" + hours;
        } else {
            theString += hours;
        }
        theString += separator;
        if (minutes < 10) {
            theString += "0" + minutes;
        } else {
            theString += minutes;
        }
        theString += separator;
        if (seconds < 10) {
            theString += "0" + seconds;
        } else {
            theString += seconds;
        }
        // shows milliseconds in the time display!
        if (milliSeconds < 10) {
            theString += ".00" + milliSeconds;
        } else if (milliSeconds < 100) {
            theString += ".0" + milliSeconds;
        } else {
            theString += "." + milliSeconds;
        }
        return theString;
    }

    public static final String formatClock(Date date) {
        return formatTimeAmPmWithSeparator(date, ":");
    }

    public static final String formatTimeAmPmWithSeparator(Date date, String separator) {
        String theString = "";
        int hours = date.getHours();
        int minutes = date.getMinutes();
        String minutesString = (minutes >= 10 ? String.valueOf(minutes) : "0" + minutes);
        // Hour 0 shows as 12AM and hour 12 as 12PM. Hours are not padded and no space precedes the
        // suffix: 13:05 gives "1:05PM".
        if (hours < 12) {
            theString += (hours == 0 ? 12 : hours) + separator + minutesString + "AM";
        } else {
            theString += (hours == 12 ? hours : hours - 12) + separator + minutesString + "PM";
        }
        return theString;
    }

    public final static String formatNumberAuto(double f, boolean signed) {
        // signed only selects four decimals and adds no plus sign. Otherwise magnitudes under 1
        // get three decimals and the rest two: 0.5 gives "0.500", 2.5 gives "2.50".
        if (signed) {
            return formatFourDecimals(f, false);
        }
        if (Math.abs(f) < 1.0) {
            return formatThreeDecimals(f, false);
        }
        return formatTwoDecimals(f, false);
    }

    public final static String format(double f) {
        return DateUtils.formatNumberAuto(f, false);
    }

    /**
     * formatTwoDecimals
     * rounds to two decimals; postSpace pads single-digit integer parts with a leading space
     */
    public final static String formatTwoDecimals(double f, boolean postSpace) {
        boolean isPositive = (f >= 0);
        f = Math.abs(f);
        // Half of the last unit is added before truncating, so rounding is half up on the
        // magnitude, and the sign is put back afterwards: -1.234 gives "-1.23".
        f = f + 0.005d;
        int integerPart = (int) f;
        String tempString = "";
        tempString += ((isPositive) ? "" : "-");
        if (postSpace) {
            tempString += (integerPart < 10) ? " " + integerPart + "." : integerPart + ".";
        } else {
            tempString += integerPart + ".";
        }
        // The scaled, truncated fraction lies in 0..99 and is padded to two digits: 2.05 gives
        // "2.05", not "2.5".
        int integerDecimalPart = (int) (100 * (f - integerPart));
        if (integerDecimalPart < 10) {
            tempString += "0" + integerDecimalPart;
        } else {
            tempString += integerDecimalPart;
        }
        return tempString;
    }

    public final static String formatDouble(double f) {
        return DateUtils.formatThreeDecimals(f, true);
    }

    /**
     * formatThreeDecimals
     * rounds to three decimals; postSpace pads single-digit integer parts with a leading space
     */
    public final static String formatThreeDecimals(double f, boolean postSpace) {
        boolean isPositive = (f >= 0);
        f = Math.abs(f);
        f = f + 0.0005d;
        int integerPart = (int) f;
        String tempString = "";
        tempString += ((isPositive) ? "" : "-");
        if (postSpace) {
            tempString += (integerPart < 10) ? " " + integerPart + "." : integerPart + ".";
        } else {
            tempString += integerPart + ".";
        }
        int integerDecimalPart = (int) (1000 * (f - integerPart));
        if (integerDecimalPart < 10) {
            tempString += "00" + integerDecimalPart;
        } else if (integerDecimalPart < 100) {
            tempString += "0" + integerDecimalPart;
        } else {
            tempString += integerDecimalPart;
        }
        return tempString;
    }

    /**
     * formatFourDecimals
     * rounds to four decimals; postSpace pads single-digit integer parts with a leading space
     */
    public final static String formatFourDecimals(double f, boolean postSpace) {
        boolean isPositive = (f >= 0);
        f = Math.abs(f);
        f = f + 0.00005d;
        int integerPart = (int) f;
        String tempString = "";
        tempString += ((isPositive) ? "" : "-");
        if (postSpace) {
            tempString += (integerPart < 10) ? " " + integerPart + "." : integerPart + ".";
        } else {
            tempString += integerPart + ".";
        }
        int integerDecimalPart = (int) (10000 * (f - integerPart));
        if (integerDecimalPart < 10) {
            tempString += "000" + integerDecimalPart;
        } else if (integerDecimalPart < 100) {
            tempString += "00" + integerDecimalPart;
        } else if (integerDecimalPart < 1000) {
            tempString += "0" + integerDecimalPart;
        } else {
            tempString += integerDecimalPart;
        }
        return tempString;
    }

    /**
     * randomLong
     * a random non-negative long
     */
    public static final long randomLong() {
        long seed = 0;
        try {
            // Math.random() is in [0, 1), so the result is in [0, 10^18), well within long range.
            seed = (long) (Math.random() * 1000000000000000000d);
        } catch (Exception e) {
            // do nothing
        }
        return seed;
    }

    /**
     * pad2
     * pads a number below 10 with a leading zero
     */
    public final static String pad2(int number) {
        // Values of 10 and up are returned unchanged, so 123 stays "123".
        if (number < 10) {
            return "0" + String.valueOf(number);
        }
        return String.valueOf(number);
    }

    public final static String padThreeDigits(int number) {
        if (number < 10) {
            return "00" + String.valueOf(number);
        }
        if (number < 100) {
            return "0" + String.valueOf(number);
        }
        return String.valueOf(number);
    }

    public final static String pad(long number) {
        if (number < 10) {
            return "0" + String.valueOf(number);
        }
        return String.valueOf(number);
    }

    public final static String padMillis(long number) {
        if (number < 10) {
            return "00" + String.valueOf(number);
        }
        if (number < 100) {
            return "0" + String.valueOf(number);
        }
        return String.valueOf(number);
    }

    /**
     * toTimeParam
     * formats a time of day given as hours * 100 + minutes as four digits, so 930 gives "0930"
     */
    public final static String toTimeParam(int time) {
        return pad2(time / 100) + pad2(time % 100);
    }

    /**
     * yearLabel
     * two-digit form of a year counted since 1900
     */
    public final static String yearLabel(int year) {

        // 105 gives "05" and 99 gives "99".
        if (year > 99) {
            year = year - 100;   // drop the century for years after 1999
        }

        return pad2(year);
    }

    /**
     * shiftWorkingDays
     * shift a date forward or back a certain number of working days, skipping weekends and holidays
     */
    public final static Date shiftWorkingDays(Date startDate, int days) {
        Calendar calendar = Calendar.getInstance(); // calendar to do the calculations
        calendar.setTime(startDate);
        // First guess: add two weekend days per started five-day week, e.g. 7 working days gives
        // weeks 2 and 11 calendar days. The loop below corrects any overshoot or shortfall caused
        // by holidays or the starting weekday.
        int weeks = Math.abs(days) / 5;
        if (Math.abs(days) % 5 > 0) {
            weeks++; // round up the # of weeks (5-day)
        }
        int calendarDays;
        if (days > 0) {
            calendarDays = days + (2 * weeks); // tack on a couple of weekend days
        } else {
            calendarDays = days - (2 * weeks); // tack on a couple of weekend days
        }

        calendar.add(Calendar.DATE, calendarDays); // add the days, and then we must adjust the # of days to make the math come out correct
        // countWorkingDays ignores argument order, so for negative days this count is positive too
        // and is compared with the absolute value.
        int calendarWorkingDays = DateUtils.countWorkingDays(startDate, calendar.getTime());

        // increment is the change wanted in the count; step is the calendar direction. Moving away
        // from startDate raises the count, so for a target before startDate the two have opposite
        // signs.
        int increment = +1;
        if (calendarWorkingDays > Math.abs(days)) {
            increment = -1;
        }
        // the calendar steps in the opposite direction when the target lies before the start date
        int step = increment;
        if (startDate.after(calendar.getTime())) {
            step = -increment;
        }

        while (calendarWorkingDays != Math.abs(days)) {
            // Days that are not business days move the date without changing the count, so
            // weekends and holidays are skipped over.
            calendar.add(Calendar.DATE, step); // step one day until the working day count matches
            if (DateUtils.isBusinessDay(calendar.getTime())) {
                calendarWorkingDays += increment;
            }
        }
        return calendar.getTime();
    }

    /**
     * parseColor
     * parse a Web-style color string into a Java Color, returns default color if there's an error
     */
    public final static Color parseColor(String colorString, Color defaultColor) {
        try {
            if (colorString != null) {
                // Accepts "#FF8000" or "FF8000". Null, unparseable text, or hex above 7FFFFFFF
                // such as eight Fs yield defaultColor; Color(int) takes the low 24 bits as RGB and
                // is fully opaque.
                if (colorString.startsWith("#")) {
                    colorString = colorString.substring(1);
                }
                int intValue = Integer.parseInt(colorString, 16);
                return new Color(intValue);
            }
        } catch (Exception e) {
            // do nothing
        }

        // use the default color if this color string can't be parsed
        return defaultColor;
    }

    public final static int digitsOf(double d) {
        int places = 0;
        // Zero and negatives fall into the first branch and get 5. 0.25, one of roundUpNice's
        // steps, gets 2 so it is not cut to one place; 1 and above get 0.
        if (d < 0.0001d) {
            places = 5;
        } else if (d < 0.001d) {
            places = 4;
        } else if (d < 0.01d) {
            places = 3;
        } else if (d < 0.1d || d == 0.25d) {
            places = 2;
        } else if (d < 1.0d) {
            places = 1;
        }

        return places;
    }

    /**
     * parseBoolean
     * leniently parse boolean values
     */
    public static final boolean parseBoolean(String stringValue, boolean defaultValue) {
        boolean returnValue = defaultValue;
        try {
            // Words match case-insensitively and digits exactly. Anything else, including text
            // with surrounding spaces, keeps defaultValue, and so does a null string, which
            // reaches the catch.
            if (stringValue.equalsIgnoreCase("on") || stringValue.equalsIgnoreCase("true") || stringValue.equalsIgnoreCase("yes") || stringValue.equals("1")) {
                returnValue = true;
            }
            if (stringValue.equalsIgnoreCase("off") || stringValue.equalsIgnoreCase("false") || stringValue.equalsIgnoreCase("no") || stringValue.equals("0")) {
                returnValue = false;
            }
        } catch (Exception e) {
        }
        return returnValue;
    }

    public static final double parseDoubleOr(String stringValue, double defaultValue) {

        double returnValue = defaultValue;

        try {
            // A null or unparseable string gives defaultValue; surrounding whitespace is accepted,
            // and forms such as "1e3" and "NaN" parse.
            Double doubleValue = new Double(stringValue);
            returnValue = doubleValue.doubleValue();
        } catch (Exception e) {
        }

        return returnValue;
    }

    /**
     * parseInt
     * leniently parse int values
     */
    public static final int parseInt(String stringValue, int defaultValue) {

        // start by assuming I'll return the default value
        int returnValue = defaultValue;

        try {
            // strip anything after the first comma
            int commaPos = stringValue.indexOf(',');
            // Cutting at the first comma means "1,234" parses as 1, not 1234. Null, overflow and
            // other bad text return defaultValue.
            if (commaPos != -1) {
                stringValue = stringValue.substring(0, commaPos);
            }
            // parse int string
            returnValue = Integer.parseInt(stringValue);
        } catch (Exception e) {
        }

        return returnValue;
    }

    public static final long parseLong(String stringValue, long defaultValue) {
        // start by assuming I'll return the default value
        long returnValue = defaultValue;

        try {
            // strip anything after the first comma
            int commaPos = stringValue.indexOf(',');
            // Same comma rule as parseInt: "5,000" gives 5.
            if (commaPos != -1) {
                stringValue = stringValue.substring(0, commaPos);
            }
            // parse long string
            returnValue = Long.parseLong(stringValue);
        } catch (Exception e) {
        }

        return returnValue;
    }

    /**
     * Text substitutions applied to display names from the server: the XML entities that
     * ChartStyleHandler.escapeXml writes, decoded back to their characters. "&amp;" comes last so
     * "&amp;lt;" gives "&lt;", not "<".
     */
    public static final String[] replaceFrom = {"&quot;", "&apos;", "&lt;", "&gt;", "&amp;"};
    public static final String[] replaceTo = {"\"", "'", "<", ">", "&"};

    /**
     * replaceText
     * replaces every occurrence of target in source with replacement
     */
    public static final String replaceText(String source, String target, String replacement) {
        int index = source.indexOf(target);
        if (index != -1) {
            // The target is plain text, not a regular expression. The replacement is never
            // rescanned, so replacing "a" with "aa" still ends; recursion goes one level deeper
            // per occurrence.
            return source.substring(0, index) + replacement + replaceText(source.substring(index + target.length()), target, replacement);
        }
        return source;
    }

    /**
     * roundUpNice
     * rounds a value up to a "nice" step size
     */
    public final static double roundUpNice(double d) {
        // Each band returns the smallest listed step at or above d. The amounts added are just
        // under one unit, so exact multiples stay put: 3.0 gives 3, 3.2 gives 4, 7 gives 10, 73
        // gives 80 and 730 gives 800.
        if (d <= 0.00005d) {
            return ((int) ((d + 9.999999999999999e-06d) * 100000d) / 100000d);
        } else if (d <= 0.0001d) {
            return 0.0001d;
        } else if (d <= 0.0005d) {
            return ((int) ((d + 9.999999999999999e-05d) * 10000d) / 10000d);
        } else if (d <= 0.001d) {
            return 0.001d;
        } else if (d <= 0.005d) {
            return ((int) ((d + 0.0009999999999999998d) * 1000d) / 1000d);
        } else if (d <= 0.01d) {
            return 0.01d;
        } else if (d <= 0.05d) {
            return ((int) ((d + 0.009999999999999998d) * 100d) / 100d);
        } else if (d <= 0.1d) {
            return 0.1d;
        } else if (d <= 0.2d) {
            return 0.2d;
        } else if (d <= 0.25d) {
            return 0.25d;
        } else if (d <= 0.5d) {
            return 0.5d;
        } else if (d <= 1d) {
            return 1d;
        } else if (d <= 5d) {
            return ((int) (d + 0.9999999999999999d));
        } else if (d <= 10d) {
            return 10d;
        } else if (d <= 20d) {
            return 20d;
        } else if (d <= 25d) {
            return 25d;
        } else if (d <= 50d) {
            return 50d;
        } else if (d <= 100d) {
            return (int) ((d + 9.999999999999998d) / 10) * 10d;
        } else if (d <= 1000d) {
            return (int) ((d + 99.99999999999999d) / 100) * 100d;
        }
        return (int) ((d + 999.9999999999999d) / 1000) * 1000d;
    }

    /**
     * roundToStep
     * rounds a value to a multiple of increment, toward positive infinity if roundUp, else toward negative infinity
     */
    public final static double roundToStep(double d, double increment, boolean roundUp) {
        double returnValue = 0;
        // A negative value is rounded by magnitude with the direction flipped, then the sign is
        // restored, so rounding up still moves toward positive infinity: -2.3 with increment 1 and
        // roundUp gives -2.
        double prefix = (d < 0 ? -1 : 1);
        if (d < 0) {
            roundUp = !roundUp;
        }
        d = Math.abs(d);
        // calculate the increment as an integer, so I'm not dealing with a repeating decimal
        if (increment < 0.001) {
            // Both sides are scaled by 10^6 so the increment becomes a whole number; the increment
            // is truncated to whole millionths.
            d = d * 1000000.0d;
            int incrementAsInteger = (int) (increment * 1000000);
            double roundedValue = (int) (d / incrementAsInteger) * incrementAsInteger;
            if (roundUp && roundedValue < d) {
                roundedValue += incrementAsInteger;
            }
            if (!roundUp && roundedValue > d) {
                roundedValue -= incrementAsInteger;
            }
            returnValue = roundedValue / 1000000.0d;
        } // calculate the increment as an integer, so I'm not dealing with a repeating decimal
        else if (increment < 1.0) {
            // With thousandths: increment 0.25 becomes 250 and d 1.1 becomes 1100, which floors to
            // 1000 and rounds up to 1250, giving 1.25.
            d = d * 1000.0d;
            int incrementAsInteger = (int) (increment * 1000);
            double roundedValue = (int) (d / incrementAsInteger) * incrementAsInteger;
            if (roundUp && roundedValue < d) {
                roundedValue += incrementAsInteger;
            }
            if (!roundUp && roundedValue > d) {
                roundedValue -= incrementAsInteger;
            }
            returnValue = roundedValue / 1000d;
        } else {
            double roundedValue = (int) (d / increment) * increment;
            if (roundUp && roundedValue < d) {
                roundedValue = roundedValue + increment;
            }
            if (!roundUp && roundedValue > d) {
                roundedValue = roundedValue - increment;
            }
            returnValue = roundedValue;
        }
        return prefix * returnValue;
    }

    /**
     * cleanValue
     * trims a String, passing null through
     */
    public final static String cleanValue(String s) {
        if (s != null) {
            s = s.trim();
        }
        return s;
    }

    /**
     * split
     * splits a String into tokens at the delimiter
     */
    public static final String[] split(String stringToSplit, char delimiter) {
        Vector v = new Vector();
        Tokenizer st = new Tokenizer(stringToSplit, delimiter);
        while (st.hasMore()) {
            v.addElement(st.nextToken());
        }
        // The array has exactly one slot per token, in the order they were returned.
        String[] a = new String[v.size()]; // convert to an array so it's easy to index
        v.copyInto(a);
        return a;
    }

    /**
     * removeSpaces
     * returns a String without ASCII spaces (32)
     */
    public static final String removeSpaces(String stringToFilter) {
        if (stringToFilter == null) {
            return null;
        }

        // allocate a String builder large enough to hold the filtered string
        StringBuffer sb = new StringBuffer(stringToFilter.length());

        // strip out all instances of the ASCII 32 ("space") character
        for (int i = 0; i < stringToFilter.length(); i++) {
            char c = stringToFilter.charAt(i);
            // Only char 32 is removed; tabs, newlines and other whitespace are kept. The buffer is
            // sized to the input because the output is never longer.
            if (c != (char) 32) {
                sb.append(c);
            }
        }

        // send it back as a String
        return sb.toString();
    }
}
