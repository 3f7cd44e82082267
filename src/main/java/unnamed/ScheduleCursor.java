/*
 * Translates dates from a DateSchedule into horizontal pixel positions on a chart and back, over
 * an inclusive window of schedule indices from startIndex to endIndex. positionOf spreads that
 * window evenly across the ChartPanel's plot width, starting at left. valueAt and intValueAt find
 * a date's bar with the binary search in indexAt, then place it at the bar's start, optionally
 * offset by fractionWithin. periodCount, minutesBetween and rangeAmount measure spans that fall
 * outside the window, so rangeValues can return off-screen coordinates. Set the window first with
 * seek, scroll, resize, advanceEnd or the setters, because every position depends on startIndex
 * and visibleCount.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public class ScheduleCursor     {
    /**
     * left is the pixel where startIndex is drawn, right bounds the last bar's hit area in
     * indexContaining, and width is only printed by toString.
     */
    public int left;
    public int right;
    public int width;
    /**
     * Both indices are inclusive and index schedule.dates; nothing here clamps them.
     */
    private int startIndex = 0;
    private int endIndex = 0;
    public DateSchedule schedule = new DateSchedule();
    public ChartPanel settings;

    //====================================================================
    /** Creates a new instance of ScheduleCursor */
    public ScheduleCursor(ChartPanel settings) {
        this.settings = settings;
    }
    //====================================================================
    private long lastLogTime = 0;
    //====================================================================
    public final double valueAt(Date date) {
        // A date past the schedule's last visible date is pinned half a bar past that bar's start.
        // A date before the first returns -1, the same marker used for failure.
        if (date.after( schedule.dates[( schedule.getVisibleCount() )-1] ))
            return positionOf(schedule.getVisibleCount()-1) + (settings.barWidth / 2);
        if (date.before( schedule.dates[0] ))
            return -1;
        final int i = indexAt (date);
        if( i != -1 )   {
            try {
                // With barWidth 10 and an exact match (fraction 0.5), a bar starting at 60 gives
                // 65.0.
                final double fraction = fractionWithin(i, date);
                final double pos1 = intPositionOf(i);
                return pos1 + settings.barWidth * fraction;
            }   catch( Exception e )    {
                // lastLogTime is shared with intValueAt, so the two report at most one exception
                // per minute between them.
                if( System.currentTimeMillis() - lastLogTime > 60 * 1000 )  {
                    Logger.reportException( "XV.999: " + i + " | " + toString(), e );
                    lastLogTime = System.currentTimeMillis();
                }
            }
        }
        return -1;
    }
    //====================================================================
    public final int indexOf(Date date) {
        // A linear counterpart of indexAt: a date later than the last visible date gives -1 here
        // instead of that date's index.
        return findIndex(date, false);
    }

    public final int findIndex(Date date, boolean useSize) {
        if( schedule == null )
            return -1;
        Date lastDate = null;
        int mx = (useSize) ? schedule.size() : schedule.getVisibleCount();
        for( int i=0; i<mx; i++ )   {
            Date date1 = schedule.dates[ i ];
            if( date.equals( date1 ) )
                return i;
            if( lastDate != null )  {
                // Dates equal to an entry were already caught by equals, so this handles only
                // dates strictly between two entries and returns the earlier index.
                if( date.after( lastDate ) && date.before( date1 ) )
                    return i-1;
            }
            lastDate = date1;
        }
        return -1;
    }

    public final int intValueAt( final Date date ) {
        // Uses the same bounds as valueAt, but snaps to bar starts with no fractional offset.
        if( date.after( schedule.dates[ schedule.getVisibleCount()-1 ] ) )
            return intPositionOf(schedule.getVisibleCount()-1);
        if( date.before( schedule.dates[0] ) )
            return -1;
        final int i = indexAt( date );
        if( i != -1 ){
            try {
                return intPositionOf(i);
            }   catch( Exception e )    {
                if( System.currentTimeMillis() - lastLogTime > 60 * 1000 )  {
                    Logger.reportException( "XV.999: " + i + " | " + toString(), e );
                    lastLogTime = System.currentTimeMillis();
                }
            }
        }
        return -1;
    }
    //====================================================================
    public final int periodCount(Date d1, Date d2) {
        // In intraday mode chartTypeIndex divides minutes, so 390 minutes with index 5 gives 78.
        if (settings.isIntradayMode())
            return minutesBetween(d1, d2) / settings.getChartTypeIndex();
        // Otherwise it divides the working-day count by 1, 5, 21, 63 or 252 and rounds up: dif 11
        // with index 1 gives ceil(2.2) = 3. Other indexes, or a non-positive count, yield 0.
        final int dif = DateUtils.countWorkingDays( d1, d2 );
        if( dif > 0 )   {
            switch( settings.getChartTypeIndex() )  {
                case 0:
                    return dif;
                case 1:
                    return (int) Math.ceil( dif / 5.0 );
                case 2:
                    return (int) Math.ceil( dif / 21.0 );
                case 3:
                    return (int) Math.ceil( dif / 63.0 );
                case 4:
                    return (int) Math.ceil( dif / 252.0 );
            }
        }
        return 0;
    }
    //====================================================================
    public final int minutesBetween(Date d1, Date d2) {
        int dif = DateUtils.countWorkingDays( d1, d2 );
        if( dif <= 0 )
            return 0;
        // When both dates are at midnight, d2 steps back one millisecond so its time becomes 23:59
        // and is clamped to the session end. Otherwise 00:00 would count nothing on the last day.
        if(d1.equals( DateUtils.truncateToDay(d1) ) &&
                d2.equals( DateUtils.truncateToDay(d2) ))
            d2 = new Date(d2.getTime()-1);
        int mx;
        // The first and last days are covered by the two partial terms below, so only dif - 2
        // whole windows are added.
        if (dif <=2)
            mx = 0;
        else
            mx = (dif - 2) * schedule.getWindowMinutes();
        final Calendar c = Calendar.getInstance();
        c.setTime(d1);
        int dStart = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        // Clamping to startMinutes and endMinutes makes time outside the session add nothing.
        dStart = Math.max(schedule.startMinutes, dStart);
        c.setTime(d2);
        int dEnd = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        dEnd = Math.min(schedule.endMinutes, dEnd);
        // With startMinutes 570, endMinutes 960, window 390 and dif 3, going from 10:00 (600) to
        // 11:00 (660) gives 390 + 360 + 90 = 840. With dif 1 the same times give 60.
        if( dif > 1 )
            return mx + Math.max(0, schedule.endMinutes - dStart) + Math.max(0, dEnd - schedule.startMinutes);
        else
            return dEnd - dStart;
    }
    //====================================================================
    public final int rangeAmount(Date d1, Date d2) {
        // Gives the spacing between the first and last of c bars: 4 periods at 8 pixels per bar
        // give 24.
        int c = periodCount( d1, d2 );
        if( c == 0 )
            return 0;
        return (int) ((c-1) * settings.pixelsPerBar);
    }
    //====================================================================
    public final int indexAt(Date date) {
        // Binary search over the visible dates, which must be ascending. It returns the exact
        // index or the latest earlier index, and -1 outside the first and last visible dates.
        if( schedule == null || schedule.getVisibleCount() <= 0)
            return -1;
        final long t = date.getTime();
        int i1 = 0, i2 = schedule.getVisibleCount()-1;
        if (t > schedule.dates[i2].getTime() ||
            t < schedule.dates[i1].getTime() ) return -1;
        // i0 stays strictly between i1 and i2, so i0 - 1 and i0 + 1 are in range. The loop breaks
        // as soon as t lies between the midpoint and a neighbour.
        while( i2 - i1 > 1 ){
            int i0 = (i1 + i2) / 2;
            long dt0 = schedule.dates[i0].getTime();
            if( dt0 == t )
                return i0;
            if( dt0 < t )
                if (schedule.dates[i0 + 1].getTime() > t){
                    i2 = i0 + 1;
                    i1 = i0;
                    break;
                } else {
                    i1 = i0 + 1;
                    // If stepping past the midpoint would collapse the range to one index, i1
                    // stays at the midpoint so a bracketing pair remains.
                    if (i1 == i2) i1 = i0;
                }
            else if( dt0 > t )
                if (schedule.dates[i0 - 1].getTime() < t){
                    i1 = i0 - 1;
                    i2 = i0;
                    break;
                } else {
                    i2 = i0 - 1;
                    if (i1 == i2) i2 = i0;
                }
        }
        // For times 10, 20, 30, 40 and t 25, the midpoint 20 is below t and 30 is above it, so the
        // result is index 1.
        if( schedule.dates[i1].getTime() == t ){
            return i1;
        } else if( schedule.dates[i2].getTime() == t ){
            return i2;
        } else return i1;
    }
    //====================================================================
    public final int periodLength() {
        return settings.barWidth;
    }
    //====================================================================
    public final int visibleCount() {
        // Both ends count, so startIndex 3 and endIndex 7 give 5.
        return endIndex - startIndex + 1;
    }
    //====================================================================
    public final Date startDate() {
        return schedule.dates[startIndex];
    }

    public final int firstIndex() {
        return startIndex;
    }
    //====================================================================
    public final double fractionWithin(int index, Date date) {
        final Date d1 = schedule.dates[index];
        // An exact match, or a zero-length interval below, returns 0.5, the bar centre. After the
        // last entry, the interval is taken as one day.
        if( d1.equals( date ) )
            return 0.5;
        Date d2;
        if( index < schedule.size()-1 )
            d2 = schedule.dates[ index+1 ];
        else
            d2 = new Date(d1.getTime() + (24 * 60 * 60 * 1000));
        final boolean includeTime = !date.equals(DateUtils.truncateToDay(date));
        final long dif;
        // Minutes are used in intraday mode or when date has a time of day, otherwise working
        // days. A 390-minute interval with date 78 minutes in gives 0.2.
        if (settings.isIntradayMode() || includeTime) {
            dif = minutesBetween( d1, d2 );
            if( dif > 0 ) {
                final long inner = minutesBetween(d1, date);
                return inner / (double) dif;
            } else return 0.5;
        } else {
            dif = DateUtils.countWorkingDays( d1, d2 );
            if( dif > 0 ) {
                final int inner = DateUtils.countWorkingDays(d1, date);
                return inner / (double) dif;
            } else return 0.5;
        }
    }
    //====================================================================
    public final Date endDate() {
        return schedule.dates[endIndex];
    }
    //====================================================================
    public final int lastIndex() {
        return endIndex;
    }
    //====================================================================
    public final Date dateAt( final int index ) {
        return schedule.dates[index];
    }
    //====================================================================
    public final double positionOf(int index) {
        // Maps the window linearly onto plotWidth(); max(..., 1) avoids dividing by zero when
        // endIndex is below startIndex. With left 10, plotWidth 500 and 50 bars, startIndex + 5
        // lands at 60.
        return left + ( (double) settings.plotWidth() * (index - startIndex) / Math.max(visibleCount(), 1) );
    }
    //====================================================================
    public final int intPositionOf(int index) {
        return (int) positionOf(index);
    }
    //====================================================================
    public final void scroll(int amt) {
        // Shifts the window without changing its length.
        startIndex += amt;
        endIndex += amt;
    }
    //====================================================================
    public final void resize(int amt) {
        // Moves only the start, so the bar count changes and positionOf rescales the spacing.
        startIndex += amt;
    }
    //====================================================================
    public final void advanceEnd(int amt) {
        endIndex += amt;
    }
    //====================================================================
    public final double[] rangeValues(Date d1, Date d2, boolean extrapolate, boolean interpolated)  {
        // Returns null when endIndex is outside the schedule, when the range starts after the
        // window, when it ends before it and extrapolate is false, or when either end maps to -1.
        if( endIndex < 0 || endIndex >= schedule.size() )
            return null;
        final Date wd1 = schedule.dates[startIndex];
        final Date wd2 = schedule.dates[endIndex];
        if( d1.after( wd2 ) )
            return null;
        if( !extrapolate && d2.before( wd1 ) )
            return null;
        double x1;
        // An end before the window becomes a negative pixel distance from rangeAmount, not a plot
        // position.
        if( d1.before( wd1 ) )
            x1 = -rangeAmount(d1, wd1);
        else {
            if (interpolated)
                x1 = valueAt(d1);
            else
                x1 = intValueAt(d1);
        }
        double x2;
        // Past the window end, x2 is a span: measured from the window start if d1 also precedes
        // it, otherwise added to x1. Before the window start it is a negative distance.
        if( d2.after( wd2 ) )
            if( d1.before( wd1 ) )
                x2 = rangeAmount(wd1, d2);
            else
                x2 = x1 + rangeAmount(d1, d2);
        else if( d2.before( wd1 ) )
            x2 = -rangeAmount(d2, wd1);
        else {
            if (interpolated)
                x2 = valueAt( d2 );
            else
                x2 = intValueAt( d2 );
        }
        if(x1 == -1 || x2 == -1) return null;
        return new double[] { x1, x2 };
    }
    //====================================================================
    public final void seek(final Date d1, final Date d2) {
        // startIndex lands on the first date at or after d1, searching all dates. endIndex then
        // finds the first date at or after d2 but stops at the visible count, so it can equal that
        // count.
        startIndex = 0;
        final long dt1 = d1.getTime();
        final long dt2 = d2.getTime();
        while( startIndex < schedule.size() && schedule.dates[startIndex].getTime() < dt1 )
            startIndex++;
        endIndex = startIndex;
        while( (endIndex < schedule.getVisibleCount()) && (schedule.dates[endIndex].getTime() < dt2) )
            endIndex++;
    }
    //====================================================================
    public final void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public final void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }
    //====================================================================
    public final String toString() {
        // This string is appended to the exception reports in valueAt and intValueAt, capped at
        // 100 dates.
        String rv = left + " " + right + " " + width
        + "|" + startIndex + " " + endIndex + " " + visibleCount() +
        "|" + schedule.dates.length;
        for( int i=0; i < Math.min( schedule.dates.length, 100 ); i++ )
            rv += "#" + schedule.dates[i];
        return rv;
    }
    //====================================================================
    public final int indexContaining(int x) {
        // Scans only the window and returns the first bar whose span covers x. It returns -1 when
        // x falls in no bar, such as gaps where bar spacing exceeds barWidth.
        for( int i = startIndex; i <= endIndex; i++ )   {
            // The last bar reaches out to right, so points past its width still hit it.
            int x1 = intPositionOf( i ), x2 = (i < endIndex) ? x1 + settings.barWidth : right;
            if( x1 <= x && x <= x2 )
                return i;
        }
        return -1;
    }
}
