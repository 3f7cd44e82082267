package unnamed;

import java.awt.Label;
import java.util.Date;

public class DateRangePicker
extends AppWindow
{
  public static int minYear = 1959;
  public static int maxYear = 2029;
  
  public CalendarPanel startField;
  public CalendarPanel   endField;

  public DateRangePicker(ChartStyleHandler host) {
    super (host);
    Date customEnd = host.getCustomEnd();
    // With no custom end, the end defaults to today truncated to the day.
    if (customEnd == null)
      customEnd = DateUtils.truncateToDay(new Date());
    
    Date customStart = host.getCustomStart();
    // With no custom start, the chart's first data date is used, clamped so the start never falls
    // after the end.
    if (customStart == null) {
      customStart = host.chartView.chartCanvas.xAxis.schedule.rangeStart;
      if (customStart == null || customStart.after (customEnd))
        customStart = customEnd;
    }
    
    startField = new CalendarPanel(this, "Start Date: ", customStart, true);
    endField   = new CalendarPanel(this, "End Date: ",   customEnd,   false);

    add("West", startField);
    add("East", endField);
    add("Center", new Label(" "));
  }

  // Passes the selected dates to the chart and switches it to the custom
  // range.
  public final void onUpdate() {
    super.host.setCustomDates(
        startField.selectedDate,
        endField.selectedDate);
    super.host.chartView.selectPeriodByCode("custom", false);
    super.context.requestChecked (super.host.getSymbol(), super.store.buildRequestParams());
  }

  // Called back by the date selector panels. If necessary these adjust
  // the other panel so that the start date does not fall after the end date.
  public final void
  adjustDates(CalendarPanel changedPanel) {

    if (changedPanel == startField) {
      if (startField.selectedDate.after(endField.selectedDate)){
        endField.calendar.setTime(startField.calendar.getTime());
        endField.refresh();
      }
    } else {
      if (endField.selectedDate.before(startField.selectedDate)) {
        Date today = DateUtils.truncateToDay(new Date());
        // When the end lies after today, the start is moved to today rather than to the end date.
        if (endField.calendar.getTime().after(today)) {
          startField.calendar.setTime(today);
        } else {
          startField.calendar.setTime(endField.calendar.getTime());
        }
        startField.refresh();
      }
    }
  }
}
