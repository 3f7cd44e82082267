/*
 * A label showing one calendar day's number that keeps its owning calendar panel and date,
 * registers a click listener on itself, and exposes both through static getters.
 */
package unnamed;

import java.awt.Label;
import java.util.Date;

/**
 * A label in a date picker's calendar representing a single calendar day.
 */
public class DayLabel extends Label {

  private final CalendarPanel owner;
  private Date date;

  public DayLabel(CalendarPanel owner, Date date, int day) {
    // Single digits are padded with a leading space, e.g. day 7 is shown as " 7".
    super(day < 10 ? new StringBuffer(" ").append(day).toString() : String.valueOf(day));
    this.owner = owner;
    this.date = date;
    addMouseListener(new DayClickListener(this));
  }

  public static final CalendarPanel getOwner(DayLabel label) {
    return label.owner;
  }

  public static final Date getDate(DayLabel label) {
    return label.date;
  }
}
