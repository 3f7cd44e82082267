/*
 * Moves the panel's calendar to the year picked in yearChoice, keeping the month and the day where
 * possible, and then refreshes the panel. With noFuture it also pulls any date after today back to
 * today.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;

public final class YearListener implements ItemListener {

  private final CalendarPanel panel;
  /**
   * Today's day, month and year as captured when the panel was built, used as the no-future limit.
   */
  private final int dayOfMonth;
  private final int month;
  private final int year;

  public YearListener(CalendarPanel panel, int dayOfMonth, int month, int year) {
    this.panel = panel;
    this.dayOfMonth = dayOfMonth;
    this.month = month;
    this.year = year;
  }

  public final void itemStateChanged(ItemEvent event) {
    int chosenYear = Integer.parseInt(panel.yearChoice.getSelectedItem());
    int chosenMonth = panel.calendar.get(Calendar.MONTH);
    // In the current year, a month later than today's is pulled back to today's month.
    if (panel.noFuture && chosenYear == year && chosenMonth > month)
    {
      chosenMonth = month;
    }
    int chosenDay = panel.calendar.get(Calendar.DATE);
    panel.calendar.set(chosenYear,chosenMonth,1);
    panel.calendar.add(Calendar.MONTH,1);
    panel.calendar.add(Calendar.DATE,-1);
    int maxDay = panel.calendar.get(Calendar.DATE);
    chosenDay = Math.min(chosenDay,maxDay);
    // The day is clamped first to the month length and then to today. For example, with today June
    // 10, switching a September 20 selection to the current year gives June 10.
    if (panel.noFuture && chosenYear == year && chosenMonth == month && chosenDay > dayOfMonth)
    {
      chosenDay = dayOfMonth;
    }
    panel.calendar.set(Calendar.DATE,chosenDay);
    panel.refresh();
  }

}
