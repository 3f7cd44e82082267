/*
 * Reads a subscription spec into two field maps, starts a MessageDispatcher2 with them, and hands
 * it each line from the reader until a null or empty line, then shuts it down. Returns true when
 * the stream ends with null or the dispatcher reports failure, and false after an empty line or an
 * exception.
 */
package unnamed;

import java.io.BufferedReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class QuoteParser {

  public static final boolean parseQuotes(BufferedReader in,
          QuoteStreamer quoteStreamer, EventSink eventSink, String subscription) {
    boolean isConnectionClosedByClient = true;
    MessageDispatcher2 messageDispatcher = null;
    try {
      // Tokens come in triples name|field|flag, keyed by field: "Last|4|0|Vol|7|1" gives primary
      // {4=Last} and secondary {7=Vol}. A token count that is not a multiple of three throws, and
      // the method returns false.
      StringTokenizer st = new StringTokenizer(subscription, "|");
      Hashtable primaryFieldsMap = new Hashtable(3);
      Hashtable secondaryFieldsMap = new Hashtable(3);
      while (st.hasMoreTokens()) {
        String name = st.nextToken();
        String field = st.nextToken();
        int isDebugField = Integer.parseInt(st.nextToken());
        if (isDebugField == 0) {
          primaryFieldsMap.put(field, name);
        } else {
          secondaryFieldsMap.put(field, name);
        }
      }

      messageDispatcher = new MessageDispatcher2(eventSink, quoteStreamer, primaryFieldsMap,
              secondaryFieldsMap);
      messageDispatcher.start();
      String receivedDdeMessage = StreamingUtil.readLine(in);
      while (
              (receivedDdeMessage != null) && !receivedDdeMessage.equals("")) {
        messageDispatcher.enqueue(receivedDdeMessage);
        receivedDdeMessage = StreamingUtil.readLine(in);
      }
      if (receivedDdeMessage != null && receivedDdeMessage.equals("")) {
        isConnectionClosedByClient = false;
      }
    } catch (Exception e) {
      isConnectionClosedByClient = false;
      StreamingUtil.log("QuoteParser", "Exception while parsing: " + e.getMessage());
    } finally {
      try {
        messageDispatcher.shutdown();
      } catch (Exception e) {
        // do nothing
      }
      isConnectionClosedByClient = messageDispatcher != null && messageDispatcher.hasFailed() ? true : isConnectionClosedByClient;
    }
    return isConnectionClosedByClient;
  }

}
