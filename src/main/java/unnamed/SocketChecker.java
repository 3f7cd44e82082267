/*
 * Background thread that checks a status endpoint every 300000 ms and tracks the outcome in the
 * static connected flag. Log warnings are written only when that flag changes state. Each check
 * runs as a Marker request whose results come back through onResult or onError.
 */
package unnamed;

import java.util.Vector;

public class SocketChecker extends ManagedThread implements ChartListener {

	public static boolean connected;
	private RequestHandle connection;
	public static ManagedThread instance;

	private SocketChecker() {
		super("SocketChecker");
		connection= null;
	}

	/**
	 * Expects marker.highValue to hold a String.
	 */
	public final void onError(Marker marker, Exception e) {
		Logger.logEvent("handleException:" + (String) marker.highValue);
	}

	/**
	 * Expects extraValue to be a Vector of Strings, each logged twice.
	 */
	public final void onResult(Marker marker) {
		Vector tokens= (Vector)marker.extraValue;
		for( int q=0; q<tokens.size(); q++) {
			String message=(String)tokens.elementAt( q);
			Logger.debugPrint( message);
			Logger.logEvent( message);
		}
	}

	public final void run() {
		int requestNumber= 1;
		Logger.debugPrint( "## SocketChecker started");
		int cnt=0;
		while (running) {
			try {
				long globalStart= System.currentTimeMillis();
				// The next check is scheduled from the start of this round, so a slow request
				// shortens the sleep that follows.
				long nextTime= globalStart + 300000;
				try {
					// The random cachekey gives each check a distinct URL.
					Marker marker= new Marker( requestNumber++, "status", "/servlet/StatusServer?&cachekey=" + Math.random(), null, this);
					connection= new DataRequest().map( marker);
					// A check that times out is cancelled and logs nothing; only completed
					// checks or exceptions report.
					if( connection.awaitDone( 15000)) {
						String message = "Socket OK " + (System.currentTimeMillis()-globalStart);
						if( connected == false) {
							connected= true;
							// a recovery is only reported after the first check
							if( cnt != 0) {
								Logger.warn( "SocketCheckerService " + message);
							}
						}

						Logger.debugPrint( "SocketCheckerService" + message);
						Logger.logEvent( "SocketCheckerService" + message);
					} else connection.cancel();
				} catch( Exception e) {
					String message = "Socket error " + (System.currentTimeMillis()-globalStart) + " " + e.getMessage();
					if( connected == true) {
						connected= false;
						Logger.warn( "SocketCheckerService" + message);
					}
					if( connection != null) {
						connection.cancel();
					}
					Logger.debugPrint( "SocketCheckerService" + message);
					Logger.logEvent( "SocketCheckerService" + message);
				}
				cnt++;
				Thread.sleep( nextTime - System.currentTimeMillis());
			} catch (InterruptedException ie) {
				break;
			}
		}
		Logger.debugPrint("## SocketChecker finished");
	}

	public final synchronized void shutdown() {
		// Stops the thread held in the static instance field, which need not be this object, and
		// clears that field so that later calls do nothing.
		if (instance != null) {
			instance.running = false;
			try {
				instance.interrupt();
			} catch (Exception e) {
			}
			instance = null;
		}
	}

	static {
		connected= false;
		instance= null;
	}

}
