/*
 * Passes each kind of streamed quote event to the session's chart model, turning every record type
 * into the same applyStreamBar call, or for keyed snapshots into applyQuoteSnapshot. The first
 * nine arguments are always symbol, exchange, timestamp, open, high, low, close, volume and
 * change. The types differ only in what fills the last five slots: one long, two doubles and two
 * ints, with 0L, 0.0 and 0 where a type has no value. Error and unsupported-symbol notices instead
 * make the session switch to polling. detach and every handler share the session's lock, so once
 * detach returns, no event reaches the model.
 */
package unnamed;

// ------------------------------------------------------------------------- //
// class QuoteForwarder
// ------------------------------------------------------------------------- //
// Forwards streamed quote events to the session's chart model.
// ------------------------------------------------------------------------- //
public class QuoteForwarder implements EventSink, KeyedEventSink {
   /**
    * Becomes null after detach; handlers copy it to a local first, because another thread may
    * clear it at any moment.
    */
   private ChartStyleHandler session;
   /**
    * Raised by the IndexQuote, ToolSettings and keyed-snapshot handlers, and held at 3 once it
    * gets there.
    */
   private int error_count;
// ------------------------------------------------------------------------- //
// QuoteForwarder()
// ------------------------------------------------------------------------- //
   public QuoteForwarder(ChartStyleHandler s) {
      session = s;
   }
   
// ------------------------------------------------------------------------- //
// detach()
// ------------------------------------------------------------------------- //
   public final void detach() {
      // Taking the lock waits for any update already inside a handler to finish before the session
      // is cleared.
      synchronized(session.lock) {
         session = null;
      }
   }
   
// ------------------------------------------------------------------------- //
// logMessage(String msg)
// ------------------------------------------------------------------------- //
   public final void logMessage(String msg) {
      Logger.printStatus("quoteError recvd: " + msg);
      // The local copy supplies a lock even if detach clears the field meanwhile; the second check
      // inside the lock then drops the event if detach got there first.
      ChartStyleHandler s = session;
      if(s == null) return;
      synchronized(s.lock) {
         // Only this path passes the message on; logError and logInfo call switchToPolling with
         // null.
         if(session != null) session.switchToPolling(msg);
      }
   }
   

   public final void onUpdate(ToolAttributes data) {
      ChartStyleHandler s = session;
      if(s == null) return;
      synchronized(s.lock) {
         if(session != null) {
            // The long slot is 0L here; getHighPrice2 and getLowPrice2 fill the doubles, and the
            // int slots get getEndIndex before getStartIndex, the reverse of the order in the
            // ToolSettings handler.
            session.chartModel.applyStreamBar(data.getSymbol(), 
                                      data.getExchange(),
                                      data.getTimestamp(),
                                      data.getOpenPrice(),
                                      data.getHighPrice(),
                                      data.getLowPrice(),
                                      data.getClosePrice(),
                                      data.getVolume(),
                                      data.getChange(),
                                      0L,
                                      data.getHighPrice2(),
                                      data.getLowPrice2(),
                                      data.getEndIndex(),
                                      data.getStartIndex());
         }
      }
   }
   
   public final void onUpdate(FutureQuote data) {
      ChartStyleHandler s = session;
      if(s == null) return;
      synchronized(s.lock) {
         if(session != null) {
            // Futures put the settlement price and the open interest in the double slots and leave
            // both int slots at 0.
            session.chartModel.applyStreamBar(data.getSymbol(), 
                                      data.getExchange(),
                                      data.getTimestamp(),
                                      data.getOpenPrice(),
                                      data.getHighPrice(),
                                      data.getLowPrice(),
                                      data.getClosePrice(),
                                      data.getVolume(),
                                      data.getChange(),
                                      0L,
                                      data.getSettlementPrice(),
                                      data.getOpenInterest(),
                                      0,
                                      0);
         }
      }
   }
   
   public final void onUpdate(OptionQuote2 data) {
      ChartStyleHandler s = session;
      if(s == null) return;
      synchronized(s.lock) {
         if(session != null) {
            // The trade count fills the long slot, the open and close fill the doubles, and the
            // bid and ask sizes fill the ints.
            session.chartModel.applyStreamBar(data.getSymbol(), 
                                      data.getExchange(),
                                      data.getTimestamp(),
                                      data.getOpenPrice(),
                                      data.getHighPrice(),
                                      data.getLowPrice(),
                                      data.getClosePrice(),
                                      data.getVolume(),
                                      data.getChange(),
                                      data.getTradeCount(),
                                      data.getOpen(),
                                      data.getClose(),
                                      data.getBidSize(),
                                      data.getAskSize());
         }
      }
   }
   
   public final void onUpdate(IndexQuote data) {
      // Counted before the session check, so events arriving after detach still raise it until it
      // reaches 3.
      if(error_count < 3) error_count++;
      ChartStyleHandler s = session;
      if(s == null) return;
      synchronized(s.lock) {
         if(session != null) {
            // Only the nine common fields carry data; the other five slots are zero.
            session.chartModel.applyStreamBar(data.getSymbol(), 
                                      data.getExchange(),
                                      data.getTimestamp(),
                                      data.getOpenPrice(),
                                      data.getHighPrice(),
                                      data.getLowPrice(),
                                      data.getClosePrice(),
                                      data.getVolume(),
                                      data.getChange(),
                                      0L,
                                      0.0,
                                      0.0,
                                      0,
                                      0);
         }
      }
   }
   

   public final void onKeyedValue(String symbol, QuoteSnapshot snapshot) {
      if(error_count < 3) error_count++;
      ChartStyleHandler s = session;
      if(s == null) return;
      synchronized(s.lock) {
         if(session != null) {
            // Snapshots bypass applyStreamBar and go to applyQuoteSnapshot under the symbol passed
            // with the event.
            session.chartModel.applyQuoteSnapshot(symbol, snapshot);
         }
      }
   }
   
   public final void onUpdate(ParsedValues data) {
      ChartStyleHandler s = session;
      if(s == null) return;
      synchronized(s.lock) {
         if(session != null) {
            // Same zero-filled tail as the IndexQuote handler.
            session.chartModel.applyStreamBar(data.getSymbol(), 
                                      data.getExchange(),
                                      data.getTimestamp(),
                                      data.getOpenPrice(),
                                      data.getHighPrice(),
                                      data.getLowPrice(),
                                      data.getClosePrice(),
                                      data.getVolume(),
                                      data.getChange(),
                                      0L,
                                      0.0,
                                      0.0,
                                      0,
                                      0);
         }
      }
   }
   
   public final void onUpdate(DoubleFieldsRecord data) {
      ChartStyleHandler s = session;
      if(s == null) return;
      synchronized(s.lock) {
         if(session != null) {
            // Also zero-filled beyond the nine common fields.
            session.chartModel.applyStreamBar(data.getSymbol(), 
                                      data.getExchange(),
                                      data.getTimestamp(),
                                      data.getOpenPrice(),
                                      data.getHighPrice(),
                                      data.getLowPrice(),
                                      data.getClosePrice(),
                                      data.getVolume(),
                                      data.getChange(),
                                      0L,
                                      0.0,
                                      0.0,
                                      0,
                                      0);
         }
      }
   }
   
   /**
    * Here the open interest, which getAskSize returns, goes into the slot that the other types fill
    * with the trade count or 0L.
    */
   public final void onUpdate(OptionQuoteData data) {
      ChartStyleHandler s = session;
      if(s == null) return;
      synchronized(s.lock) {
         if(session != null) {
            // getBidPrice2 and getStrikePrice fill the double slots, and getOpenInterest and
            // getVolume2 fill the int slots.
            session.chartModel.applyStreamBar(data.getSymbol(), 
                                      data.getExchange(),
                                      data.getTimestamp(),
                                      data.getOpenPrice(),
                                      data.getHighPrice(),
                                      data.getLowPrice(),
                                      data.getClosePrice(),
                                      data.getVolume(),
                                      data.getChange(),
                                      data.getAskSize(),
                                      data.getBidPrice2(),
                                      data.getStrikePrice(),
                                      data.getOpenInterest(),
                                      data.getVolume2());
         }
      }
   }
   

   public final void onUpdate(ChartSettings data) {
      ChartStyleHandler s = session;
      if(s == null) return;
      synchronized(s.lock) {
         if(session != null) {
            // The alternate and main double values fill the double slots in that order, and the
            // alternate and main int values fill the int slots.
            session.chartModel.applyStreamBar(data.getSymbol(), 
                                      data.getExchange(),
                                      data.getTimestamp(),
                                      data.getOpenPrice(),
                                      data.getHighPrice(),
                                      data.getLowPrice(),
                                      data.getClosePrice(),
                                      data.getVolume(),
                                      data.getChange(),
                                      0L,
                                      data.getDoubleAlt(),
                                      data.getDoubleValue(),
                                      data.getIntAlt(),
                                      data.getIntValue());
         }
      }
   }
   

   public final void onUpdate(ToolSettings data) {
      if(error_count < 3) error_count++;

      ChartStyleHandler s = session;
      if(s == null) return;
      synchronized(s.lock) {
         if(session != null) {
            // The stop and limit prices fill the doubles; the int slots take getStartIndex and
            // then getEndIndex.
            session.chartModel.applyStreamBar(data.getSymbol(), 
                                      data.getExchange(),
                                      data.getTimestamp(),
                                      data.getOpenPrice(),
                                      data.getHighPrice(),
                                      data.getLowPrice(),
                                      data.getClosePrice(),
                                      data.getVolume(),
                                      data.getChange(),
                                      0L,
                                      data.getStopPrice(),
                                      data.getLimitPrice(),
                                      data.getStartIndex(),
                                      data.getEndIndex());
         }
      }
   }
   
   // ignored
   public final void onUpdate(PriceBar data) {
   }
   
   // ------------------------------------------------------------------------ //
   public final void logError(String msg) {
      // An unrecognized-symbol notice moves the session to polling without passing the message
      // text on.
      Logger.printStatus("unrecognizedQuoteSymbol recvd: " + msg);
      ChartStyleHandler s = session;
      if(s == null) return;
      synchronized(s.lock) {
         if(session != null) session.switchToPolling(null);
      }
   }
   // ------------------------------------------------------------------------ //
   public final void logInfo(String msg) {
      // The same switch to polling happens when streaming is not supported for a symbol.
      Logger.printStatus("streaming is not supported for " + msg);
      ChartStyleHandler s = session;
      if(s == null) return;
      synchronized(s.lock) {
         if(session != null) session.switchToPolling(null);
      }
   }
}
