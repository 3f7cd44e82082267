package unnamed;

/** Background thread that periodically closes the working snapshot
  * of a symbol and passes it to the streamer's event sink.
  */
public class SeriesUpdater extends Thread {
   /** Update intervals */
   private static final int[] INTERVALS = { 10, 15, 20, 30 };

   private QuoteStreamer source = null;
   private String symbol = null;
   private int exchange = -1;

   private QuoteSnapshot current = null;
   private QuoteSnapshot previous = null;
      
   private long intervalMs = 0;
   private long intervalMinutes = 0;

   private volatile boolean running = true;

   /** Creates a new instance.
     * @param source Data streamer that contains a live event sink.
     * @param symbol Symbol to monitor.
     * @param base Base snapshot.
     * @param intervalMinutes Number of minutes in each interval.
     */
   public SeriesUpdater(final QuoteStreamer source, final String symbol, final QuoteSnapshot base, final int intervalMinutes) {
      this.source = source;
      this.symbol = symbol;

      this.current = base;
      this.previous = this.current;
      this.intervalMinutes = intervalMinutes;
      // Holds seconds, not milliseconds: 5 minutes gives 300. run() multiplies by 1000 wherever
      // milliseconds are needed.
      this.intervalMs = this.intervalMinutes * 60;
   }

   /** Stops updater. */
   public final void shutdown() {
      this.running = false;
   }

   /** Runs updater. */
   public final void run() {
      while (this.running) {
         // calculate end of the current interval (in seconds, then milliseconds)
         long now = System.currentTimeMillis() / 1000;
         // Times are worked in whole seconds. Take a 300-second interval whose snapshot started at
         // second 1000, checked at second 1200. It sleeps (300 - 200) * 1000 = 100000 ms, and mark
         // is 1300000 ms, the start of the next snapshot.
         long base = (this.current.getStartTime() / 1000);
         long mark = (base + this.intervalMs) * 1000;

         // sleep until the end of the interval
         long waitMs = (this.intervalMs - (now - base)) * 1000;
         if (waitMs > 0) {
            try {
               Thread.sleep(waitMs);
            } catch(Exception e) {
            }
         } else if (waitMs < 0) {
            // An overrun interval waits one full interval more, but mark still comes from the old
            // start, so the next snapshot begins at the missed boundary. A wait of exactly 0 does
            // not sleep.
            try {
               Thread.sleep(this.intervalMs * 1000);
            } catch(Exception e) {
            }
         }

         // monitor status of after-hours
         if (this.exchange != -1 && ! this.source.isDemo() && this.running) {
            // Asked only once a quote has moved exchange off -1, outside demo mode, and while
            // running. Boolean.valueOf is true only for "true" in any case, so null or other text
            // keeps the updater going.
            String afterHoursQuery = "afterHours=" + this.current.getStartTime() +
               "&symbol=" + this.symbol + "&exchange=" + this.exchange;

            String afterHoursResponse = StreamingUtil.queryServer(afterHoursQuery, this.source.getTitle(), this.source.getConnection().getPort());
            try {
               if (Boolean.valueOf(afterHoursResponse).booleanValue()) {
                  this.shutdown();
               }
            } catch(Exception e) {
            }
         }

         // create output row and reset short-term sampling fields
         synchronized(this) {
            // Checked under the lock so a shutdown, including the after-hours one above, emits no
            // further snapshot.
            if (! this.running) {
               return;
            }

            // fill missing values from the previous snapshot's last value
            if (Double.isNaN(this.current.getPrice()))
               this.current.setPrice(this.previous.getLast());
            if (Double.isNaN(this.current.getBid()))
               this.current.setBid(this.previous.getLast());
            if (Double.isNaN(this.current.getAsk()))
               this.current.setAsk(this.previous.getLast());
            if (Double.isNaN(this.current.getLast()))
               this.current.setLast(this.previous.getLast());
            // Long.MIN_VALUE marks an end time never set; it is sent as 0.
            if (this.current.getEndTime() == Long.MIN_VALUE)
               this.current.setEndTime(0);

            KeyedEventSink sink = (KeyedEventSink) this.source.getListener();
            // While the streamer is stopped the emission is skipped, but the rollover below still
            // happens, so that interval is dropped.
            if (this.source.isRunning())
               sink.onKeyedValue(this.symbol, (QuoteSnapshot) this.current.clone());

            this.previous = this.current;

            // allocate new snapshot for next time period
            // retain size field and reset highs/lows
            int size = this.current.getSize();

            // Starts at mark, the computed boundary, not the wake-up time, so intervals stay
            // aligned to the base start. Only size carries over.
            this.current = new QuoteSnapshot();
            this.current.setStartTime(mark);
            this.current.setSize(size);

            this.current.setEndTime(0);
         }
      }
   }

   /** Adds quote to compute working snapshot. */
   public final synchronized void onQuote(final Quote2 quote) {
      // The quote's quantity is both the exchange used by the after-hours query in run() and the
      // snapshot size.
      if (quote == null) {
         return;
      }
      this.exchange = quote.getExchange();
      if (this.current == null) {
         return;
      }


      // snapshot existing values
      double curPrice = this.current.getPrice();
      // Read before any setter so the comparisons below see the state from before this quote.
      double curBid = this.current.getBid();
      double curAsk = this.current.getAsk();
      long curEndTime = this.current.getEndTime();

      // update size
      this.current.setSize(this.exchange);

      // update price
      double price = quote.getClosePrice();
      if (! Double.isNaN(price)) {
         if (Double.isNaN(curPrice)) {
            this.current.setPrice(price);
         }
         // Within an interval, bid keeps the highest price, ask the lowest, price the first and
         // last the latest. Quotes 10, 12, 9 give price 10, bid 12, ask 9, last 9.
         if (Double.isNaN(curBid) || price > curBid) {
            this.current.setBid(price);
         }
         if (Double.isNaN(curAsk) || price < curAsk) {
            this.current.setAsk(price);
         }
         if (! Double.isNaN(price)) {
            this.current.setLast(price);
         }
      }

      // update end time
      long endTime = 0;
      quote.getMessageType();
      // Where the end time comes from depends on the message type; unlisted types leave 0. Each
      // cast expects the concrete class that goes with its type code.
      switch (quote.getMessageType()) {
         case 1:
            endTime = ((ToolSettings) quote).getEndTime();
            break;
         case 6:
            endTime = ((ToolAttributes) quote).getEndTime();
            break;
         case 3:
            endTime = ((OptionQuote2) quote).getEventTime();
            break;
         case 7:
            endTime = ((ChartSettings) quote).getLongValue();
            break;
         case 13:
         case 14:
         case 15:
            endTime = ((OptionQuoteData) quote).getLastTradeTime();
            break;
         default:
            break;
      }
      // End times add up within an interval unless the current one is still unset. After run()
      // resets it to 0, quotes giving 5 and 7 leave 12. A quote giving Long.MIN_VALUE changes
      // nothing.
      if (endTime != Long.MIN_VALUE) {
         if (curEndTime == Long.MIN_VALUE)
            this.current.setEndTime(endTime);
         else
            this.current.setEndTime(endTime + curEndTime);
      }
   }
}
