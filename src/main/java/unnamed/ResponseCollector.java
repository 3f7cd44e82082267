/*
 * Listener that keeps the line vector from the last delivered marker and logs errors. getCollected
 * returns null until a result arrives.
 */
package unnamed;

import java.util.Vector;

public class ResponseCollector implements ChartListener {


	private Vector collected = null;


	public ResponseCollector() {
		super();
	}


	public final Vector getCollected() {
		return this.collected;
	}


	public final void onError(final Marker marker, final Exception e) {
		Logger.reportException("CACCC.02", e);
	}


	public final void onResult(final Marker marker) {
		this.collected = (Vector) marker.extraValue;
	}
}
