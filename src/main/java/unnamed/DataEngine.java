/*
 * Queues quote-data requests for the owning chart and offers static string tests that classify
 * ticker symbols. Each public request method forwards to queueRequest with a fixed set of flags.
 * queueRequest builds a LoadRequest, a PriceSeries with a fresh id and a Marker, hands the Marker
 * to a DataRequest or StreamThread2 mapper, and keeps the returned RequestHandle in requests.
 * flush and removeRequest cancel those handles, and pending tracks whether a non-streaming request
 * is outstanding.
 */
package unnamed;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class DataEngine implements UiConstants {
	private ChartStyleHandler owner;

	/**
	 * RequestHandles of outstanding loads; clearRequests cancels them and empties the vector.
	 */
	private Vector requests;

	public Hashtable quoteCache;

	public boolean pending;

	/**
	 * Shared by all instances and guarded by idLock, so each PriceSeries gets a distinct
	 * cursorIndex.
	 */
	private static int nextId;

	private static final Object idLock= new Object();

	public DataEngine(ChartStyleHandler owner) {
		this.owner= owner;
		this.quoteCache= new Hashtable();
		this.requests= new Vector();
	}

	public final void destroy() {
		Logger.printIfLevel("DataEngine.destroy", 8);
		flush();
		this.quoteCache.clear();
	}

	public static final boolean isSpecialSymbol(String s) {
		return s.endsWith("9413");
	}

	/**
	 * Accepts leading letters followed by exactly one digit, one digit plus one letter, or four
	 * digits, with nothing after: "AB1" and "AB1C" pass, "AB123" fails, "AB1234" passes.
	 */
	public static final boolean isOptionSymbol(String s) {
		int i= 0;
		int length= s.length();
		for (; i < length
				&& Character.isLetter(s.charAt(i)); i++)
			;
		if (i == length)
			return false; // if it's all letters then it's not an option
		if (!Character.isDigit(s.charAt(i++)))
			return false; // not an option
		if (i == length)
			return true; // if it's left with one digit it may be an option
		char c= s.charAt(i++);
		if (Character.isLetter(c) && i == length) {
			return true;
			// if after a digit a letter followed and it's the end of string
		}
		if (!Character.isDigit(c)) {
			return false; // not an option if a digit followed by a character other
			// than letter or digit
		}
		for (int j= 0; j < 2; j++) {
			if (i == length)
				return false; // two more digits are required after two digits
			if (!Character.isDigit(s.charAt(i++)))
				return false; // strike price must be digit
		}
		if (i == length)
			return true; // end
		return false; // anything left over means it's not an option
	}

	public static final boolean isDollarPrefixed(String s) {
		return s.startsWith("$");
	}

	/**
	 * Requires exactly five letters with X as the last, in either case, so "abcdx" passes.
	 */
	public static final boolean isMutualFund(String symbol) {
		int length= symbol.length();

		if (length != 5)
			return false;

		for (int i= 0; i < length; i++) {
			char c= symbol.charAt(i);
			if (!Character.isLetter(c))
				return false;
		}

		return symbol.toUpperCase().charAt(4) == 'X';
	}

	public static final boolean isDotPrefixed(String s) {
		return s.startsWith(".");
	}

	/**
	 * flag is true, so earlier requests stay queued; autoRefresh is false, so the model's autoZoom
	 * is turned off.
	 */
	public final void requestQuiet(String s, String s1) {
		queueRequest(s, null, s1, true, false, false, false, null);
	}

	/**
	 * Like requestQuiet but leaves autoZoom unchanged.
	 */
	public final void requestSilent(String s, String s1) {
		queueRequest(s, null, s1, true, true, false, false, null);
	}

	public final void requestData(String s, String s1, String s2) {
		queueRequest(s, s1, s2, false, false, false, false, null);
	}

	public final void requestChecked(String s, String s1) {
		this.owner.chartView.chartPanel3.showMessage(s);
		queueRequest(s, null, s1, false, false, false, false, null);
	}

	private final void queueRequest(String symbol, String label, String url,
			boolean flag, boolean autoRefresh, boolean streamControl,
			boolean host, Date date) {
		if (DateUtils.isBlank(symbol))
			return;
		final String symbolUP= symbol.toUpperCase();
		try {
			// A request without flag replaces any outstanding ones: they are cancelled and the
			// crosshair is reset without model init.
			if (flag || this.requests.size() == 0)
				;
			else
				clearRequests(false);
			// Stream-control requests leave pending and autoZoom alone; every other request marks
			// the engine pending.
			if (streamControl);
			else {
				this.pending= true;
				if (!autoRefresh)
					this.owner.chartModel.autoZoom= false;
			}


			LoadRequest paramDataRequest= new LoadRequest();
			paramDataRequest.spec= this.owner;
			paramDataRequest.status= symbolUP;
			paramDataRequest.label= label;
			paramDataRequest.url= url;
			paramDataRequest.cacheable= this.owner.chartModel.isIntradayMode();
			paramDataRequest.failed= flag;
			paramDataRequest.results= url;
			paramDataRequest.time= date;
			PriceSeries request= new PriceSeries(symbolUP, symbolUP);
			synchronized (idLock) {
				request.cursorIndex= nextId;
				nextId++;
			}
			request.setAttribute("duration", url);

			String str= "quotedata";
			if (host) {
				str= "preloaddata";
			}

			Marker marker= new Marker(request.cursorIndex,
					str, paramDataRequest, request, this.owner.chartModel);

			Object obj1= null;
			// The streaming thread is used only when the owner streams, flag is unset and
			// canStream() is false; otherwise a plain DataRequest maps the marker.
			if (!this.owner.isStreaming() || flag || this.owner.canStream())
				obj1= new DataRequest();
			else
				obj1= new StreamThread2(streamControl);
			RequestHandle requestHandle= ((Mapper) obj1).map(marker);

			this.requests.addElement(requestHandle);
		} catch (Exception exception1) {
			String str1= "DE.01: " + symbolUP + " " + url + " " + flag;
			Logger.reportException(str1, exception1);

			this.pending= false;
		}
		if (!streamControl) {
			this.owner.chartView.requestRefresh();
			this.owner.app.symbolCount++;
		}
	}

	public final void requestDated(String s, String s1, Date date) {
		this.owner.chartView.chartPanel3.showMessage(s);
		queueRequest(s, null, s1, false, false, false, false, date);
	}

	/**
	 * Tags the marker as preloaddata instead of quotedata.
	 */
	public final void requestPreload(String s, String s1) {
		queueRequest(s, null, s1, true, true, false, true, null);
	}

	/**
	 * Passes streamControl as true, so pending, the refresh and symbolCount are left untouched.
	 */
	public final void requestFlagged(String s, String s1, boolean flag,
			boolean flag1) {
		queueRequest(s, null, s1, flag, flag1, true, false, null);
	}

	public final void flush() {
		clearRequests(true);
		this.pending= false;
	}

	/**
	 * requestModelInit is passed through to resetCrosshair, which runs even when nothing was
	 * queued.
	 */
	private final void clearRequests(boolean requestModelInit) {
		if (this.requests.size() != 0) {
			for (int i= 0; i < this.requests.size(); i++) {
				RequestHandle requestHandle= (RequestHandle) this.requests
						.elementAt(i);
				requestHandle.cancel();
			}
			this.requests.removeAllElements();
		}
		this.owner.chartModel.resetCrosshair(requestModelInit);
	}

	/**
	 * Clears pending even when requestHandle is null.
	 */
	public final void removeRequest(RequestHandle requestHandle) {
		this.pending= false;
		if (requestHandle != null) {
			requestHandle.cancel();
			this.requests.removeElement(requestHandle);
		}
	}
}
