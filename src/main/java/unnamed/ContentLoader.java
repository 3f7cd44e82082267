/*
 * Reads a line-based text response from the connection on its own worker thread. The lines go into
 * a vector that is shared with the marker, and the marker is handed to a listener. Reading stops
 * at a content-length byte count, at end of stream, at a "response.end" line, or at an "end" line
 * when no length is known. In timed mode each line is delivered and the buffer cleared at once.
 * setMessage stops the reader by clearing the running flag and closing the connection.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

public class ContentLoader extends DataLoader implements UiConstants {


	private Vector pending = new Vector();

	private boolean timedRead = false;

	private volatile boolean running = false;

	private long startTime2 = System.currentTimeMillis();

	public ContentLoader(Marker marker, boolean timedRead) {

		this.source = marker;
		this.timedRead = timedRead;
		super.connection = connection;

		// highValue holds either the symbol alone or a {symbol, host} pair.
		if (marker.highValue instanceof String) {
			super.symbol = (String) marker.highValue;

		} else {
			String[] parts = (String[]) marker.highValue;
			super.symbol = parts[0];
			super.host = parts[1];
		}

		super.sink = (ChartListener) marker.owner;
		// The marker carries the pending vector, so listeners read the lines from
		// marker.extraValue.
		marker.extraValue = pending;
	}


	public static Class loaderClass;
	/**
	 * Wraps Class.forName, turning a missing class into a NoClassDefFoundError.
	 */
	public static final Class classForName(String cn) {
		try {
			return Class.forName(cn);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	protected final boolean doLoad() {

		try {
			BufferedReader reader = null;
			
			// Timed mode reads the raw stream with a 30-second per-line timeout instead of through
			// a buffered reader.
			if (!timedRead) {
				reader = new BufferedReader(new InputStreamReader(super.input));
			}

			//
			// If we have content-length, we'll get our data there,
			// otherwise, we'll look for an "end" marker.
			//
			long inputLength  = super.connection.lastModified();
			long inputRead    = 0;
			String currString = null;
			
			// The connection reports Content-Length through lastModified. Both -1 and 0 become 0,
			// meaning no length, which turns on the "end"-line check.
			if (inputLength == -1) {
				inputLength = 0;
			}

			for (;;) {

				if (!this.running) {
					break;
				}

				if (inputLength != -1 && inputLength != 0) {
					if (inputRead >= inputLength) {
						break;
					}
				}

				if (timedRead) {
					currString = ChartUtils.readLineWithTimeout(super.input, 30 * 1000);
				} else {
					currString = reader.readLine();
				}

				if (currString == null) {
					break;

				} else {
					// End marker lines are stored in pending too, before the loop breaks.
					this.pending.addElement(currString);

					if (currString.equals("response.end")) {
						break;

					} else if (inputLength == 0) {
						if (currString.equals("end")) {
							break;
						}
					}

					// In timed mode each line is delivered and then dropped, so pending holds one
					// line at delivery time.
					if (this.running && this.timedRead) {
						if (super.sink != null) {
							super.sink.onResult(super.source);
						}
						this.pending.removeAllElements();
					}

					// Counts two extra bytes per line for the stripped line ending; a 10-character
					// line adds 12 toward inputLength.
					inputRead += currString.length() + 2;
				}
			}

			return true;

		} catch (Exception e) {
			// The exception is kept. It is logged only while still running, because a stop closes
			// the connection and makes the pending read throw.
			super.error = e;
			
			if (this.running) {
            			Logger.reportException("CL.01", e);
			}
			
			return false;
		}
	}


	protected final void report(
		String what, String key, Exception e, boolean bool) {

		super.report(what, key, e, bool);
	}


	/**
	 * Labels the marker with the transport name and the milliseconds since construction, e.g.
	 * "socket Trq=350", then notifies the sink.
	 */
	protected final boolean onFinished() {

		long elapsed = System.currentTimeMillis() - this.startTime2;

		super.source.text = super.connection.getName() +" Trq="+ elapsed;
		super.source.timestamp = elapsed;

		if (super.sink != null) {
			super.sink.onResult(super.source);
		}

		return true;
	}


	protected final boolean prepare() {

		// A random cachekey parameter makes each request URL differ; the new symbol is written
		// back to the marker.
		super.symbol = super.symbol +"&cachekey="+ DateUtils.randomLong();

		super.source.highValue = super.symbol;

		return true;
	}


	public final void start() {
		super.start();
		int tid = 0;

try {
	synchronized( (loaderClass != null) ? loaderClass : (loaderClass = classForName("unnamed.ContentLoader")) ) {
		tid = 0;
 	}
 } catch( Exception e ) {
 }

		// running must be true before the thread starts, or doLoad would leave at its first check.
		this.running = true;

		super.worker = new Thread(this, "ContentLoader-"+ tid);

		super.worker.start();
	}


	/**
	 * Does nothing when idle. A non-null message is put on the marker and reported to the sink as
	 * an error.
	 */
	public final void setMessage(String message) {

		if (super.isIdle()) {
			return;
		}

		super.setMessage(message);

		if (message != null) {
			super.source.text = message;

			if (super.sink != null) {
				super.sink.onError(super.source, new Exception("CL.stop"));
			}
		}

		this.running = false;

		this.pending.removeAllElements();

		try {
			// On SocketTransport, closing the socket unblocks a pending read.
			super.connection.close();

		} catch (Exception e) {
		}
	}
}
