/*
 * Shows a month grid of day cells with month and year pickers for choosing one date, and can bar
 * dates after today. The constructor stores the date in the shared calendar, then builds the
 * header, the grid and the pickers. Listeners and day cells move the calendar and then call
 * refresh. Refresh rebuilds the grid, re-syncs the pickers and reports back to the owner through
 * adjustDates. The calendar field is shared working state: buildDayGrid walks it through the shown
 * month and then resets it to selectedDate.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.util.Calendar;
import java.util.Date;

public class CalendarPanel extends Panel
{

  public Calendar calendar;  /* working calendar */
  public DayLabel selectedCell;  /* cell containing currently selected date */
  public Panel dayGrid;  /* panel containing day table */
  public Date selectedDate;  /* currently selected date */
  public String title;  /* calendar title */
  public Label header;  /* current date header */
  public Choice monthChoice;  /* month selector */
  public Choice yearChoice;  /* year selector */
  public boolean noFuture;  /* don't allow dates greater than today */

  private final DateRangePicker owner; /* parent dialog */

  /**
   * Constructor.  Builds a calendar panel.
   *
   * @param owner parent dialog box
   * @param title string description of panel
   * @param date date of interest
   * @param noFuture don't allow dates later than today
   */
  public CalendarPanel(DateRangePicker owner,
                      String title,
                      Date date,
                      boolean noFuture)
  {

    this.owner = owner;
    this.noFuture = noFuture;

    /* initialize calendar */
    calendar = Calendar.getInstance();
    // Today's year, month and day are read before setTime overwrites the calendar, and are handed
    // to YearListener as its no-future limit.
    int thisYear = calendar.get(Calendar.YEAR);
    int thisMonth = calendar.get(Calendar.MONTH);
    int thisDate = calendar.get(Calendar.DATE);
    selectedDate = date;

    /* build current date calendar */
    calendar.setTime(date);

    /* build panel layout manager */
    setLayout(new BorderLayout());

    /* add title */
    this.title = title;
    header = new Label(title + ChartStyleHandler.dateFormat.format(date));
    add("North",header);

    /* add calendar */
    buildDayGrid();

    /* add month and year choice pickers */
    Panel buttonPanel = new Panel();
    buttonPanel.setLayout(new GridLayout(1,2));
    monthChoice = new Choice();
    monthChoice.addItemListener(new MonthListener(this));
    populateMonths();
    yearChoice = new Choice();
    // With noFuture, years after the current year are left out of the list.
    for (int i = DateRangePicker.minYear; i <= DateRangePicker.maxYear; i += 1)
      if (!noFuture || i <= thisYear)
        yearChoice.addItem(String.valueOf(i));
    yearChoice.select(String.valueOf(calendar.get(Calendar.YEAR)));
    yearChoice.addItemListener(new YearListener(this,thisDate,thisMonth,thisYear));
    buttonPanel.add(monthChoice);
    buttonPanel.add(yearChoice);
    add("South",buttonPanel);

  }

  /**
   * Adds a new seven-column grid to the center, laid out as one row of day initials, blanks before
   * the weekday of the 1st, one DayLabel per day, and blanks up to 42 day cells (six weeks). For
   * example, if the 1st is a Tuesday (DAY_OF_WEEK 3), two blanks come first.
   */
  public final void buildDayGrid() {
    Calendar currentDate = Calendar.getInstance();
    int thisYear = currentDate.get(Calendar.YEAR);
    int thisMonth = currentDate.get(Calendar.MONTH);
    int thisDate = currentDate.get(Calendar.DATE);
    /* add day numbers */
    dayGrid = new Panel();
    add("Center",dayGrid);
    dayGrid.setLayout(new GridLayout(0,7));
    String dayNames[] = {"S", "M", "T", "W", "T", "F", "S"};
    for (int i = 1; i <= 7; i += 1)
    {
      Label label = new Label(dayNames[i-1]);
      label.setBackground(Color.gray);
      label.setForeground(Color.white);
      dayGrid.add(label);
    }
    // Moving to the 1st makes DAY_OF_WEEK give the number of leading blanks. DAY_OF_WEEK is 1 for
    // Sunday, which matches the "S" first column.
    calendar.set(Calendar.DATE, 1);
    int date = 1;
    // iterator is one more than the number of day cells placed so far, which is why the padding
    // loop runs while it is at most 42.
    int iterator = 1;
    while (iterator < calendar.get(Calendar.DAY_OF_WEEK))
    {
      Label label = new Label("");
      label.setBackground(Color.white);
      dayGrid.add(label);
      iterator++;
    }
    // Finds the month length by moving to the 1st of the next month and stepping back one day, so
    // February in a leap year gives 29. The calendar's lenient roll turns month 12 into January of
    // the next year.
    int month = (calendar.get(Calendar.MONTH));
    calendar.set(Calendar.MONTH,month+1);
    calendar.add(Calendar.DATE,-1);
    int maxDate = calendar.get(Calendar.DATE);
    calendar.set(Calendar.DATE,1);
    while (date <= maxDate)
    {
      calendar.set(Calendar.DATE,date);
      DayLabel label = new DayLabel(this,calendar.getTime(),date);
      label.setBackground(Color.white);
      if (!DateUtils.isBusinessDay(calendar.getTime()))
        label.setForeground(Color.red);
      // The calendar keeps the time of day from selectedDate, so only the selected day's cell
      // matches, and that cell is bolded and remembered as selectedCell.
      if (calendar.getTime().equals(this.selectedDate))
      {
        label.setFont(UiConstants.boldDialogFont);
        this.selectedCell = label;
      }
      else
        label.setFont(UiConstants.smallFont);
      // The pickers already keep out later years and months, so only days after today in the
      // current month are disabled. DayClickListener ignores disabled cells.
      if (noFuture && calendar.get(Calendar.YEAR) == thisYear
          && calendar.get(Calendar.MONTH) == thisMonth
          && date > thisDate) {
        label.setEnabled(false);
        label.setForeground(Color.gray);
      }
      dayGrid.add(label);
      calendar.add(Calendar.DATE, 1);
      date += 1;
      iterator += 1;
    }
    /* pad the grid to 42 day cells (iterator started at 1) */
    while (iterator <= 42)
    {
      Label label = new Label("");
      label.setBackground(Color.white);
      dayGrid.add(label);
      iterator++;
    }
    // Puts the calendar back on the selected date after the walk, so the listeners read the right
    // year, month and day.
    calendar.setTime(this.selectedDate);
  }

  /**
   * Refills the month list. With noFuture and the calendar in the current year, the list stops at
   * the current month. Each index still equals the Calendar month number (0 = January), and
   * MonthListener relies on this.
   */
  public final void populateMonths() {
    Calendar now = Calendar.getInstance();
    int nowY = now.get(Calendar.YEAR);
    int nowM = now.get(Calendar.MONTH);
    monthChoice.removeAll();
    int max = 12;
    for (int i = 0; i < max; i++) {
      if (noFuture && calendar.get(Calendar.YEAR) == nowY && i > nowM) {
        break;
      }
      monthChoice.addItem(DateUtils.monthNames[i]);
    }
    monthChoice.select(calendar.get(Calendar.MONTH));
  }

  /**
   * Refresh calendar display after incrementing.
   */
  public final void refresh()
  {
    // By now a listener or a day click has already moved the calendar, and its date becomes the
    // selection.
    selectedDate = calendar.getTime();
    header.setText(title + ChartStyleHandler.dateFormat.format(selectedDate));
    // Removes the old grid so it does not stay a child of the panel once buildDayGrid adds a new
    // one.
    remove(dayGrid);

    Calendar now = Calendar.getInstance();
    int nowY = now.get(Calendar.YEAR);
    // The month list is rebuilt only when its length no longer fits the year: a short list outside
    // the current year, or a full list inside it.
    if (noFuture && ((monthChoice.getItemCount() < 12 && calendar.get(Calendar.YEAR) != nowY)
                     || (monthChoice.getItemCount() == 12 && calendar.get(Calendar.YEAR) == nowY))) {
      populateMonths();
    }
    monthChoice.select(calendar.get(Calendar.MONTH));
    yearChoice.select(String.valueOf(calendar.get(Calendar.YEAR)));

    buildDayGrid();
    validate();
    // The owner is told only after the grid and the pickers match the new date.
    owner.adjustDates(this);

  }

}
