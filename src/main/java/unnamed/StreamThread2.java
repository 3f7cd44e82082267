/*
 * Runs a polling loop for a streaming chart in which each round may send an intraday bar request
 * and then always sends a quote-tick request. Each request goes through DataRequest with its own
 * Backoff timeout; a timeout counts a failure and cancels the request, and a quote timeout also
 * cancels the bar request. The round then sleeps out the refresh interval, or the pacing backoff
 * after an error, plus 100 ms. The loop ends when stopped, when streaming ends, when the handler
 * or chart panel is missing, or on an interrupt.
 */
package unnamed;

import java.util.Date;

/**
 * A thread which periodically makes bar- and quote-stream requests while a chart
 * is streaming.
 */
public class StreamThread2
        extends StreamSucker {

  /**
   * Handle of the latest bar request; the quote request is kept in the inherited stopTarget.
   */
  private RequestHandle activeStream = null;

  public StreamThread2(boolean bars) {
    super(bars);
  }

  public final Throwable getError() {
    RequestHandle quote = this.stopTarget;
    // The quote request's error takes precedence; the bar request's error is reported only when
    // the quote request has none.
    Throwable error = quote != null ? quote.getError() : null;
    RequestHandle bars = this.activeStream;
    if (error == null && bars != null) {
      error = bars.getError();
    }
    return error;
  }

  public final void run() {
    int numBarSuccess = 0, numBarFailure = 0;
    int numSuccess = 0, numFailure = 0;
    int id = 1;
    RequestHandle h;
    int sinceLastGet = 0;
    while (!this.stopped && request.spec.isStreaming()) {
      ChartStyleHandler handler = this.request != null ? request.spec : null;
      if (handler == null) {
        break;
      }
      ChartPanel chartPanel = handler != null ? handler.chartModel : null;
      if (chartPanel == null) {
        break;
      }
      try {
        // bar stream; errors other than interrupts are ignored
        try {
          int lastKnownTime = 0;
          Date lastDate;
          if (chartPanel.isIntradayMode()) {
            // sinceLastGet counts down about 60 s in refresh intervals, e.g. a 5000 ms interval
            // sends a bar request on the first round and then on every 12th.
            sinceLastGet -= handler.app.refreshInterval;
          }
          if (chartPanel.isIntradayMode() && sinceLastGet <= 0) {
            sinceLastGet = 60000;
            lastDate = chartPanel.lastBarDate();
            // hhmm
            if (lastDate != null) {
              lastKnownTime = (lastDate.getHours() * 100) + lastDate.getMinutes();
            }
            // A missing last bar, or one at 00:00, sends no bar request this round.
            if (lastKnownTime != 0) {
              // Steps back one minute in hhmm form so bar.start lies a minute before the last bar:
              // 1035 becomes 1034, and 1000 becomes 959 because subtracting 41 crosses the hour.
              if (lastKnownTime % 100 == 0) {
                lastKnownTime -= 41;
              } else {
                lastKnownTime--;
              }
              String symbol = request.status;
              String requestedSymbols = chartPanel.getRequestedSymbols();
              if (requestedSymbols != null) {
                symbol += "," + requestedSymbols;
              }
              String url = "/servlet/QuoteStreamServer2?symbol=" + symbol
                      + "&authkey=" + GlobalContext.authKey
                      + "&bar.start=" + DateUtils.toTimeParam(lastKnownTime)
                      + "&bar.interval=" + handler.getStreamId()
                      + "&content=bar,info";
              Marker m = new Marker(id++, "streamdata", url, null, listener);
              this.activeStream = new DataRequest(Backoff.barStreamBackoff).map(m);
              if (!this.activeStream.awaitDone(Backoff.barStreamBackoff.getCurrentValue())) {
                numBarFailure++;
                // Unlike the quote stream, the bar backoff grows only when streamdata.timeout is
                // enabled; the failure is counted either way.
                if (DateUtils.parseBoolean(handler.app.getString("streamdata.timeout"), false)) {
                  Logger.debugPrint("SP.01.timeout: g=" + numBarSuccess + " b=" + numBarFailure
                          + " t=" + Backoff.barStreamBackoff.getCurrentValue());
                  Logger.reportError("SP.01.timeout: g=" + numBarSuccess + " b=" + numBarFailure
                          + " t=" + Backoff.barStreamBackoff.getCurrentValue());
                  Backoff.barStreamBackoff.increase();
                }
                this.activeStream.cancel();
              } else {
                numBarSuccess++;
              }
            }
          }
        } catch (InterruptedException e) {
          break;
        } catch (Exception e) {
        } catch (Throwable tt) {
        }

        // tick (quote) stream; errors other than interrupts skip to the next round
        try {
          String url = "/servlet/com.prophetfinance.quote.StreamingQuoteServlet?symbol="
                  + request.status + "&authkey=" + GlobalContext.authKey;
          // Deadline for the next round, taken before the request so the request's own duration
          // counts toward the interval.
          long requestTime = System.currentTimeMillis() + handler.app.refreshInterval;
          Marker m = new Marker(id++, "streamdata", url, null, listener);
          this.stopTarget = new DataRequest(Backoff.quoteStreamBackoff).map(m);
          if (!this.stopTarget.awaitDone(Backoff.quoteStreamBackoff.getCurrentValue())) {
            numFailure++;
            if (DateUtils.parseBoolean(handler.app.getString("streamdata.timeout"), false)) {
              Logger.reportError("SP.05.timeout: g=" + numSuccess + " b=" + numFailure
                      + " t=" + Backoff.quoteStreamBackoff.getCurrentValue());
              Logger.debugPrint("SP.05.timeout: g=" + numSuccess + " b=" + numFailure
                      + " t=" + Backoff.quoteStreamBackoff.getCurrentValue());
            }
            Backoff.quoteStreamBackoff.increase();
            this.stopTarget.cancel();
            if (this.activeStream != null) {
              this.activeStream.cancel();
            }
          } else {
            numSuccess++;
          }

          // pace requests, backing off after errors
          h = this.stopTarget;
          try {
            long timeLeft = requestTime - System.currentTimeMillis();
            if (h != null) {
              // After an error the wait becomes the current pacing backoff, which then grows; a
              // clean response shrinks it.
              if (h.getError() != null) {
                timeLeft = Backoff.pacingBackoff.getCurrentValue();
                Backoff.pacingBackoff.increase();
              } else {
                Backoff.pacingBackoff.decrease();
              }
            }
            // An interrupt during this sleep is absorbed by the surrounding catch and does not end
            // the loop.
            if (timeLeft > 0 && !this.stopped) {
              Thread.sleep(timeLeft);
            }
          } catch (Exception e) {
          }

          // Fixed pause each round; an interrupt here ends the loop.
          Thread.sleep(100);
          continue;
        } catch (InterruptedException e) {
          break;
        } catch (Exception e) {
          continue;
        } catch (Throwable tt) {
          continue;
        }
      } catch (Exception e) {
        Logger.debugPrint("SP.09 stream error " + handler + " " + e.toString());
        Logger.reportException("SP.09 stream error " + handler + " ", e);
        continue;
      } catch (Throwable tt) {
        Logger.reportError("SP.10 stream error");
        continue;
      }
    }
  }

  /**
   * After the base class's cancel, also cancels and forgets the bar request.
   */
  public final void cancel() {
    super.cancel();
    if (this.activeStream != null) {
      this.activeStream.cancel();
    }
    this.activeStream = null;
  }
}
