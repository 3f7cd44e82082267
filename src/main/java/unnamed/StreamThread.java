package unnamed;

import java.util.Date;
import java.util.Vector;

/* this class streams series data to the hub */
public class StreamThread extends Thread {

  /**
   * Checked before each entry and after each message.
   */
  public boolean stopped;  /* true to stop streaming */
  public PriceSeries2 series;  /* data series */
  public Date startDate;  /* date to start sending */
  private final ChartPanel hub;  /* parent chart */

  /* constructor */
  public StreamThread(ChartPanel hub, PriceSeries2 series, Date startDate) {
    this.hub = hub;
    this.series = series;
    this.startDate = startDate;
  }

   /* sends each entry from the start date onward to the hub */
  public final void run()
  {
    try {

      /* pause before streaming */
      Thread.sleep(1000);

      /* send data to hub */
      for (int index = series.getFirstIndex();
           !stopped
           && index <= series.getLastIndex();
           index++)
        {

          /* send data if date is later than stream start */
          if (startDate.getTime() <= series.dates[index])
            {

              String time;
              synchronized (ChartPanel.staticDateFormat) {
                time = ChartPanel.staticDateFormat.format(new Date(series.dates[index]));
              }

              /* send quote */
              for (int j = 0; j < 2; j++)
                {

                  /* compose message string */
                  String value = j==1 ? "bar" : "quote";
                  value += "|" + series.getSymbol() + "|" +
                    time + "|" +
                    series.opens[index] + "|" +
                    series.highs[index] + "|" +
                    series.lows[index] + "|" +
                    series.closes[index] + "|" +
                    series.volumes[index];

                  /* append empty trailing fields */
                  if (j < 1) {
                    // Only the quote gets the five extra zero fields.
                    value += "|0|0|0|0|0";
                  }

                  /* send message */
                  Vector parameters = new Vector();
                  parameters.addElement(value);
                  Marker message = new Marker(0, "streamdata", null, parameters, null); 
                  hub.onResult(message);
                  // 100 ms between messages, so each entry takes about 200 ms.
                  sleep(100);

                  /* stop?  if streaming is stopped, break */
                  if (stopped) {
                    break;
                  }

                }
            }

        }

      /* clear reference to current process */
      if (hub.cloneWindow == this)
        hub.cloneWindow = null;

    }
    catch (InterruptedException exception) {}
  }

}
