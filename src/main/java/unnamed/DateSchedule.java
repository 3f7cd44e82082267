/*
 * Builds an ascending array of dates for a chart's time axis and answers lookups on it.
 * generateSchedule keeps one date per qualifying day, and generateIntervalSchedule keeps one per
 * fixed-length slot inside each day's window. Both walk day by day from the start and keep a day
 * only when a series has data on it or it lies after the end date, so days past the data are still
 * laid out. minDistance caps how many of the dates count as visible.
 */
package unnamed;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class DateSchedule
{
  /**
   * Set from the caller's Date by generateSchedule, but overwritten in place by
   * generateIntervalSchedule.
   */
  public Date rangeStart;
  public Date rangeEnd;
  public int recurrenceType;
  public Date[] dates;
  public int startMinutes = 0;
  public int endMinutes = 0;
  private int count;
  /**
   * Integer.MAX_VALUE means no cap; setEnd lowers it and getVisibleCount applies it.
   */
  private int minDistance = 2147483647;
  private int lastIndex = 0;

  public final void generateSchedule(Date start, Date end, Date until, int startOffset, int endOffset, int recurrence, PriceSeries series, Vector criteria, Hashtable seriesByKey)
  {
    this.rangeStart = start;
    this.rangeEnd = end;
    this.recurrenceType = recurrence;
    // Offsets arrive in milliseconds and are kept as whole minutes, e.g. 34,200,000 ms gives 570.
    this.startMinutes = (startOffset / 1000 / 60);
    this.endMinutes = (endOffset / 1000 / 60);
    this.minDistance = 2147483647;
    PriceSeries[] allSeries = new PriceSeries[criteria.size() + 1];

    allSeries[0] = series;

    for (int i = 0; i < criteria.size(); i++)
      allSeries[(i + 1)] = ((PriceSeries)seriesByKey.get(((Criterion)criteria.elementAt(i)).values[0]));
    Vector found = new Vector();
    Date day = DateUtils.truncateToDay(start);
    while (day.getTime() <= until.getTime())
      try {
        int k = day.getDate();
        int m = day.getMonth() + 1;
        day.getYear();
        boolean bool = true;
        // Recurrence 0 keeps business days, 1 Mondays, 2 the first of each month, 3 the first of
        // January, April, July and October, and 4 only January 1; any other value keeps every day.
        switch (recurrence)
        {
        case 0:
          bool = DateUtils.isBusinessDay(day);
          break;
        case 1:
          bool = day.getDay() == 1;
          break;
        case 2:
          bool = k == 1; break;
        case 3:
          bool = (k == 1) && ((m == 1) || (m == 4) || (m == 7) || (m == 10));
          break;
        case 4:
          bool = (k == 1) && (m == 1);
        }

        // Keep the day only if some series has a bar on it, or it lies beyond the known range.
        if (bool)
        {
          bool = false;

          for (int i1 = 0; i1 < allSeries.length; i1++)
            if ((allSeries[i1] == null) || 
                (day.after(end)) || 
                (allSeries[i1].findBarExact(day) != null))
            {
              bool = true;
              break;
            }
        }

        if (bool)
          found.addElement(day);

        // nextDay returns a new Date, so the one just stored is never changed.
        day = nextDay(day);
      }
      catch (Exception e)
      {
        Logger.reportException("TL/H.1", e);
        // Advancing here too keeps a failing day from stopping the walk.
        day = nextDay(day);
      }
    this.dates = new Date[found.size()];
    this.count = 0;
    for (int k = 0; k < found.size(); k++)
    {
      Date foundDate = (Date)found.elementAt(k);
      this.dates[(this.count++)] = foundDate;
    }
  }

  public final void generateIntervalSchedule(Date start, Date end, Date until, int padPercent, int startOffset, int endOffset, int intervalMinutes, PriceSeries series, Vector criteria, Hashtable seriesByKey)
  {
    this.minDistance = 2147483647;
    this.startMinutes = (startOffset / 1000 / 60);
    this.endMinutes = (endOffset / 1000 / 60);
    Vector tradedDays = new Vector();
    addDatesFrom(tradedDays, series);
    for (int i = 0; i < criteria.size(); i++)
      addDatesFrom(tradedDays, (PriceSeries)seriesByKey.get(((Criterion)criteria.elementAt(i)).values[0]));
    // Slot length in milliseconds.
    int step = intervalMinutes * 60 * 1000;

    Date startDay = new Date(start.getYear(), start.getMonth(), start.getDate());

    if (this.rangeStart == null)
      this.rangeStart = new Date(0L);
    // Reuses the existing Date and sets it in place, creating one only when the field is null.
    this.rangeStart.setTime(startDay.getTime() + startOffset);

    Date endDay = new Date(end.getYear(), end.getMonth(), end.getDate());

    if (this.rangeEnd == null)
      this.rangeEnd = new Date(0L);
    this.rangeEnd.setTime(endDay.getTime() + endOffset);

    this.count = 0;

    // This first pass only counts slots. Each qualifying day adds one per offset from startOffset
    // up to but excluding endOffset, so a window from 570 to 960 minutes at 30-minute steps gives
    // 13.
    for (Date day = new Date(startDay.getTime()); day.getTime() <= until.getTime(); day = nextDay(day))
    {
      day.getDay();
      if ((DateUtils.isBusinessDay(day)) && ((day.after(endDay)) || (DateUtils.indexInList(day, tradedDays) != -1)))
      {
        for (int offset = startOffset; offset < endOffset; offset += step)
          this.count += 1;
      }
    }
    // Extra slots, as a percentage of the counted ones.
    this.count += this.count * padPercent / 100;

    // With 130 counted slots and padPercent 10, integer arithmetic gives 143 entries.
    this.dates = new Date[this.count];

    Date day = new Date(startDay.getTime());
    int n = 0;
    // This second pass ignores until and runs until the array is full, so padding slots fall on
    // business days after the end date, which always qualify.
    while (n < this.count)
    {
      boolean tradingDay = DateUtils.isBusinessDay(day);
      boolean afterEnd = day.after(endDay);
      day.getDay();
      if (tradingDay && (afterEnd || (DateUtils.indexInList(day, tradedDays) != -1)))
      {
        long l = day.getTime();
        for (int offset = startOffset; (offset < endOffset) && (n < this.count); offset += step)
        {
          Date slot = new Date(l + offset);
          this.dates[(n++)] = slot;
        }
      }
      day = nextDay(day);
    }
  }

  /**
   * Binary search over the first count dates, which are ascending as generated; only an exact
   * millisecond match returns an index, and anything else returns -1.
   */
  public final int indexForTime(long time)
  {
    int i = 0;
    int j = this.count - 1;

    while (i <= j)
    {
      int k = (i + j) / 2;
      long l = this.dates[k].getTime();

      if (l == time)
        return k;
      if (l < time)
      {
        i = k + 1;
      }

      if (l > time) {
        j = k - 1;
      }
    }
    return -1;
  }

  public final int indexOf(Date date)
  {
    return indexForTime(date.getTime());
  }

  public final int getMinDistance()
  {
    return this.minDistance;
  }

  public final int getWindowMinutes()
  {
    return this.endMinutes - this.startMinutes;
  }

  public final int size()
  {
    return this.count;
  }

  // Moves 36 hours ahead and truncates to the start of that day.
  private static final Date nextDay(Date date)
  {
    // The input must be at the start of a day: 36 hours then lands inside the next day even across
    // a 23- or 25-hour day, whereas a late-evening time would skip a day.
    return DateUtils.truncateToDay(
      new Date(date
      .getTime() + 36L * 3600000L));
  }

  /**
   * For example, 200 dates after setEnd(150) give 150, and after resetMinDistance they give 200.
   */
  public final int getVisibleCount()
  {
    return Math.min(this.count, this.minDistance);
  }

  private final void addDatesFrom(Vector days, PriceSeries series)
  {
    if (series != null)
    {
      for (int i = 0; i < series.getCount(); i++)
      {
        // series.dates holds millisecond times; each is cut to its day and added once, checked
        // with a linear search.
        Date day = DateUtils.truncateToDay(
          new Date(series.dates[i]));
        if (DateUtils.indexInList(day, days) == -1)
          days.addElement(day);
      }
    }
  }

  public final void resetMinDistance()
  {
    this.minDistance = 2147483647;
  }

  public final void setEnd(int limit)
  {
    this.minDistance = Math.min(this.count, limit);
  }
}
