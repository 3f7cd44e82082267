package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Sends one quote request per connection and reconnects in run(). The Hashtable constructors start
 * one SeriesUpdater per symbol to receive routed quotes.
 */
public class QuoteStreamer extends DataRequest2
{
	private static StreamingUtil logger = new StreamingUtil();

	/**
	 * Shared QuoteParser instance.
	 */
	private static QuoteParser parser = new QuoteParser();

	/**
	 Default {@link StreamingClient} connection object.

	 @see     #getConnection()
	*/
	private StreamingClient connection = null;

	/**
	 Flag that is used to indicate the connection status. When true the streamer is running.
	*/
	private volatile boolean running = true;

	/**
	 Collection of threads that update the series.
	*/
	private Hashtable threads = null;

	/**
	 Indicates whether this is a demo stream. True if the requested symbols contain "DEMO".
	*/
	private boolean demo = false;


	/**
	 Constructs the QuoteStreamer object with data retrieval specifications.

	 @param listener   The listener object ot be notified of events during the retrieval.
	 @param symbols    An <code>Vector</code> of symbols that are to be retrieved.
	 @param hosts      A <code>String</code> of stream hosts.
	 @param ports      An <code>Vector</code> of stream ports.
	 @param index      The index
	 @param context    An utility object
	*/
	public QuoteStreamer(EventSink listener, Vector symbols, int index, String hosts, Vector ports, Object context) throws StreamingException
	{
		super(listener, symbols, index, hosts, ports, context);
		connection = new StreamingClient(hosts, ports);
	}

	/**
	 Constructs the QuoteStreamer object with data retrieval specifications.

	 @param listener   The listener object ot be notified of events during the retrieval.
	 @param symbols    An <code>Vector</code> of symbols that are to be retrieved.
	 @param hosts      A <code>String</code> of stream hosts.
	 @param ports      An <code>Vector</code> of stream ports.
	 @param context    An utility object
	*/
	public QuoteStreamer(EventSink listener, Vector symbols, String hosts, Vector ports, Object context) throws StreamingException
	{
		this(listener, symbols, -1, hosts, ports, context);
	}


	/**
	 Constructs the QuoteStreamer object with data retrieval specifications, using a
	 {@link KeyedEventSink} and starting one {@link SeriesUpdater} thread per symbol.

	 @param listener   The listener object ot be notified of events during the retrieval.
	 @param symbols    A <code>Hashtable</code> of symbols that are to be retrieved.
	 @param requestId  The unique request id
	 @param hosts      A <code>String</code> of stream hosts.
	 @param ports      An <code>Vector</code> of stream ports.
	 @param index      The index
	 @param context    An utility object
	*/
	public QuoteStreamer(KeyedEventSink listener, Hashtable symbols, Integer requestId, int index, String hosts, Vector ports, Object context) throws StreamingException
	{
		super(listener, symbols, requestId, index, hosts, ports, context);
		connection = new StreamingClient(hosts, ports);
		// Sized at twice the symbol count.
		threads = new Hashtable(getKeys().size() * 2);

		for (Enumeration e = getKeys().elements(); e.hasMoreElements(); )
		{
			String symbol = (String)e.nextElement();
			// Updater threads are registered and started here, before run() begins.
			Thread thread = new SeriesUpdater(this, symbol, lookup(symbol), getRequestId());
			threads.put(symbol, thread);
			thread.start();
		}
	}


	/**
	 Constructs the QuoteStreamer object with data retrieval specifications, using a
	 {@link KeyedEventSink} and starting one {@link SeriesUpdater} thread per symbol.

	 @param listener   The listener object ot be notified of events during the retrieval.
	 @param symbols    A <code>Hashtable</code> of symbols that are to be retrieved.
	 @param requestId  The unique request id
	 @param hosts      A <code>String</code> of stream hosts.
	 @param ports      An <code>Vector</code> of stream ports.
	 @param context    An utility object
	*/
	public QuoteStreamer(KeyedEventSink listener, Hashtable symbols, Integer requestId, String hosts, Vector ports, Object context) throws StreamingException
	{
		this(listener, symbols, requestId, -1, hosts, ports, context);
	}


	/**
	 Closes the connection to the remote host and shuts down the series updater threads. This method calls
	 {@link #closeConnection()} to close all input/output streams.
	*/
	public final void execute()
	{
		// Cleared first, so the run loop stops retrying and routeMessage drops any later quotes.
		running = false;
		closeConnection();

		if (threads != null)
		{
			// threads stays null for the Vector constructors, so those have no updaters to stop.
			for (Enumeration e = threads.keys(); e.hasMoreElements(); )
			{
				SeriesUpdater su = (SeriesUpdater)threads.get((String)e.nextElement());
				su.shutdown();
			}
		}
	}


	/**
	 Sends the terminating "." line, then attempts to close the connection's reader, writer and socket.

	 @see #execute()
	*/
	private final void closeConnection()
	{
		// Each step has its own try, so one failure does not skip the rest. The "." line is sent
		// while the writer is still open.
		try
		{
			StreamingUtil.writeLine(connection.getWriter(), ".");
		}

		catch (Exception ex)
		{
		}

		try
		{
			connection.getReader().close();
		}

		catch (Exception ex)
		{
		}

		try
		{
			connection.getWriter().close();
		}

		catch (Exception ex)
		{}

		try
		{
			connection.getSocket().close();
		}

		catch (Exception ex)
		{
		}
	}


	/**
	 Returns the {@link StreamingClient} connection object.

	 @return   The StreamingClient object.
	*/
	public final StreamingClient getConnection()
	{
		return connection;
	}


	/**
	 Indicates if this is a demo stream.

	 @return True if this is a demo stream, false otherwise.
	*/
	public final boolean isDemo()
	{
		return demo;
	}


	/**
	 Indicates if the stream is running.
	*/
	public final boolean isRunning()
	{
		return running;
	}


	/**
	 Connects to the stream host and port and continously reads streams. This method is used internally and should not be called by the user.
	*/
	public final void run()
	{
		try
		{
			// Comma-joined symbol list; for example, keys A and B give "A,B".
			String name = "";

			for (Enumeration e = getKeys().elements(); e.hasMoreElements(); )
			{
				name += (String)e.nextElement();

				if (e.hasMoreElements())
				{
					name += ",";
				}
			}

			// The countdown runs from 300 to 0, so at most 301 passes without a successful
			// reconnect.
			int connectionRetries = 300;
			boolean delay = false;
			String method = null;

			// Matches "DEMO" anywhere in the joined list, including inside a longer symbol.
			if (name.indexOf("DEMO") > -1)
			{
				demo = true;
				method = "demoQuote=";
			}

			else if (hasIndex() == true)
			{
				// The context must be a String. Any other type throws ClassCastException, which
				// the outer catch logs before execute() stops the stream.
				method = "authKey=" + ((String)getContext()) + "&ticks=" + getIndex() + "&quote=";
			}

			else
			{
				method = "authKey=" + ((String)getContext()) + "&quote=";
			}

			method += name;

			boolean connected = true;

			for (; connectionRetries >= 0 && running; connectionRetries--)
			{
				if (connected)
				{
					try
					{
						// Issue Quote Request...

						StreamingUtil.writeLine(connection.getWriter(), method);

						// Read the first line...
						// If the first line begins with 'ERROR:' then this is a
						// problem message which should not be retried.

						String line = StreamingUtil.readLine(connection.getReader());

						// An ERROR reply is not retried. The return still runs both finally
						// blocks, which close the connection and call execute().
						if (line.startsWith("ERROR:"))
						{
							StringTokenizer st = new StringTokenizer(line, ":");
							st.nextToken();
							String message = st.nextToken();
							getListener().logMessage(message);
							return;
						}

						// A false result from parseQuotes triggers the sleep and reconnect.
						// An exception that skips this line triggers them as well.
						delay = (!QuoteParser.parseQuotes(connection.getReader(), this, getListener(), line));
					}

					catch (Exception ex)
					{
						// A failed request or read leads to a reconnect while the stream is running
						delay = true;
					}

					finally
					{
						// The connection is closed after every attempt, so each retry needs a new
						// StreamingClient.
						closeConnection();
					}
				}

				if ((running) && delay)
				{
					try
					{
						Thread.sleep(3000);
					}

					catch (Exception e)
					{}

					try
					{
						connection = new StreamingClient(getTitle(), getParams());

						connected = true;
						// The loop's decrement brings this to 300, restoring the full retry budget
						// after every successful reconnect.
						connectionRetries = 301;
					}

					catch (StreamingException streamingException)
					{
						// While connected is false, later passes skip the request and only sleep
						// and try to reconnect, each spending one retry.
						connected = false;
						StreamingUtil.log("QuoteStreamer", "Retry Countdown: " + connectionRetries);
					}
				}
			}
		}

		catch (Exception ex)
		{
			StreamingUtil.log("QuoteStreamer", "Data stream info: " + ex.getMessage());
		}

		finally
		{
			// Runs on every exit path, stopping the updater threads.
			execute();
		}
	}


	/**
	 Message routing method used to route messages to the appropriate SeriesUpdater object for processing.

	 @param quote
	*/
	public final void routeMessage(Quote2 quote)
	{
		if (running && threads != null)
		{
			// The quote's symbol must be one of the requested keys. Otherwise get returns null and
			// onQuote throws NullPointerException.
			SeriesUpdater seriesUpdater = (SeriesUpdater)threads.get(quote.getSymbol());
			seriesUpdater.onQuote(quote);
		}
	}
}
