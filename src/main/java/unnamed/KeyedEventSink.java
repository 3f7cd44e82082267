/*
 * Extends the event callbacks with a per-key quote notification.
 */
package unnamed;

public interface KeyedEventSink extends EventSink {

	public void onKeyedValue (String key, QuoteSnapshot quote);

}
