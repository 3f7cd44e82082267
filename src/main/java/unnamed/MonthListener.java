/*
 * Moves the panel's calendar to the month picked in monthChoice, keeping the year and the day
 * where possible, and then refreshes the panel.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;

public final class MonthListener implements ItemListener {

  private final CalendarPanel panel;

  public MonthListener(CalendarPanel panel) {
    this.panel = panel;
  }

  public final void itemStateChanged(ItemEvent event) {
    int chosenYear = panel.calendar.get(Calendar.YEAR);
    // The index equals the Calendar month number because populateMonths adds months in order
    // starting from January.
    int chosenMonth = panel.monthChoice.getSelectedIndex();
    int chosenDay = panel.calendar.get(Calendar.DATE);
    panel.calendar.set(chosenYear,chosenMonth,1);
    panel.calendar.add(Calendar.MONTH,1);
    panel.calendar.add(Calendar.DATE,-1);
    int maxDay = panel.calendar.get(Calendar.DATE);
    // Clamps the day to the new month's length, so March 31 changed to February in a non-leap year
    // becomes February 28.
    chosenDay = Math.min(chosenDay,maxDay);
    panel.calendar.set(Calendar.DATE,chosenDay);
    panel.refresh();
  }
}
