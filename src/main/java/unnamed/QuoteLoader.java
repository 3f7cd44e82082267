/*
 * Loads one price series from the quote server over a binary-plus-text protocol and fills the
 * PriceSeries taken from the Marker. prepare builds the request URL first, and returns false
 * without loading when there is no auth key. doLoad then reads a '|' header line that gives the
 * name and bar count, followed by that many fixed-layout binary bars. After the bars it reads text
 * footer lines up to "response.end", and handleMessage dispatches each one: splits, market hours,
 * live bar, trades and the heat index update the series or the GlobalContext. onFinished, report
 * and setMessage notify the ChartListener sink of the result or error, unless the loader is idle.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Vector;

public class QuoteLoader extends DataLoader implements UiConstants {
	private PriceSeries series;
	private Date startDate = null, endDate = null;
	private boolean barsOfarReceived = false;
	private LoadRequest request;
	private ChartStyleHandler owner;
	private GlobalContext config;
	private String response;
	private int recordCount = 0, lastPercent = 0;
	/**
	 * Index 0 counts every price read, and index n (2 to 4) counts prices that first become whole
	 * when multiplied by 10^n. doLoad uses these counts to pick series.decimals.
	 */
	private int[] decimalHistogram = new int[5];
	/**
	 * Each of these first holds a start timestamp and is later overwritten with the elapsed
	 * milliseconds. They are used only for the timing label.
	 */
	private long readTime = 0, processTime = 0, totalTime = 0;

	public QuoteLoader(Marker source) {
		this.source = source;
		this.connection = connection;
		this.sink = (ChartListener) source.owner;
		this.request = (LoadRequest) source.highValue;
		this.series = (PriceSeries) source.extraValue;
		this.symbol = "/servlet/QuoteDataServer?format=BINARY2&version=1" + request.url;
		this.owner = request.spec;
		this.config = owner.app;
		try {
			// The date is the text between "&startDate=" (11 chars) and the next '&'. If no '&'
			// follows, substring throws, and the catch clears both dates.
			int posa = request.url.indexOf("&startDate=");
			if (posa >= 0) {
				String start = request.url.substring(posa + 11, request.url.indexOf("&", posa + 11));
				this.startDate = ChartStyleHandler.dateFormat.parse(start);
			}
			int posz = request.url.indexOf("&endDate=");
			if (posz >= 0) {
				String end = request.url.substring(posz + 9, request.url.indexOf("&", posz + 9));
				this.endDate = ChartStyleHandler.dateFormat.parse(end);
			}
		} catch (Exception e) {
			// A failure on either date drops both bounds, so no bars are filtered by date.
			startDate = endDate = null;
		}
	}

	public final boolean doLoad() {
		ChartPanel.drawLoadingBar(owner.chartModel, "Loading " + request.status + " ...", 0);
		try {
			readTime = System.currentTimeMillis();
			// Blank lines are skipped, and the loop ends at the first line that contains '|'. A
			// null read, such as end of stream, ends the load with false.
			while (true) {
				response = ChartUtils.readLineWithTimeout(input, getResult().getCurrentValue());
				if (response == null) {
					report("QL.server/nullheader " + request.status, "3#There was an error retreiving the data for your symbol.", null);
					return (false);
				} else if (response.equals("")) continue;
				if (response.indexOf("|") != -1) break;
				Logger.debugPrint("error:" + response);
				report("QL.server/load.1", "3#There was an error retreiving the data for your symbol.");
			}
			int count = 0;
			Tokenizer tokens = new Tokenizer(response, '|');
			// Header fields: an "error" flag or other first token, a skipped token, the series
			// name (blank keeps the current name), then the bar count. An error header leaves
			// count at 0.
			if (!tokens.nextToken().equals("error")) {
				tokens.nextToken();
				String name = tokens.nextToken();
				if (DateUtils.isBlank(name))
					name = series.name;
				for (int pos = 0; pos < DateUtils.replaceFrom.length; pos++)
					if (name.indexOf(DateUtils.replaceFrom[pos]) != -1)
						name = DateUtils.replaceText(name, DateUtils.replaceFrom[pos], DateUtils.replaceTo[pos]);
				// An explicit request label takes priority over the server name.
				if (request.label != null)
					series.name = request.label;
				else series.name = name;
				count = DateUtils.parseInt(tokens.nextToken(), 0);
			} else {
				Logger.printStatus(response);
			}
			if (count == 0) {
				if (request.url.indexOf("&interval") != -1)
					setMessage("There is no intraday data for " + request.status + "." + "\nFor a daily chart, choose a longer duration, such as \"1 year\".");
				else
					setMessage("There is no  historical data for " + request.status + ".");
			}
			// The series is sized before the bars are read. Bars later dropped by date still
			// reserve room here.
			series.resize(count);
			readTime = System.currentTimeMillis() - readTime;
			/* read data */
			processTime = System.currentTimeMillis();
			// Each bar is read as year int, monthDay int, an optional minute-of-day int, four
			// floats, a volume long and an open-interest int. The read order must match the stream
			// exactly.
			for (int pos = 0; pos < count; pos++) {
				int year = readInt(input);
				int monthDay = readInt(input);
				int time;
				// The minute field is present in the stream only for cacheable requests. Otherwise
				// every bar time is midnight.
				if (request.cacheable)
					time = input.readInt();
				else
					time = 0;
				// monthDay packs month*32+day, so 100 gives month 3 and day 4. The time is in
				// minutes, so 570 gives 9:30. The deprecated Date constructor treats year as an
				// offset from 1900 and month as zero-based.
				int month = monthDay / 32;
				int day = monthDay % 32;
				int hour = time / 60;
				int minute = time % 60;
				Date theDate = new Date(year, month, day, hour, minute, 0);
				float open = readPrice(input);
				float high = readPrice(input);
				float low = readPrice(input);
				float close = readPrice(input);
				long volume = readLong(input);
				int openInterest = readInt(input);
				// Bars dated after request.time are read but not added, so the stream stays
				// aligned.
				if (request.time == null || !theDate.after(request.time)) {
					addBar(count, theDate, open, high, low, close, volume, openInterest);
				}
			}
			processTime = System.currentTimeMillis() - processTime;
			totalTime = System.currentTimeMillis();
			if (!request.failed)
				config.recordLoadTime(request.status, totalTime);
			// Footer lines are read with a fixed 30-second timeout until one starts with
			// "response.end". A null read stops the loop early after a report.
			do {
				response = ChartUtils.readLineWithTimeout(input, 30 * 1000);
				if (response == null) {
					report("QL.server/nullfooter " + request.status, null);
					break;
				} else if (DateUtils.isBlank(response))
					continue;
				handleMessage(response);
			} while (!response.startsWith("response.end"));
			// The chosen decimals is the bucket from 2 to 4 with the highest count among those
			// holding over 10% of all prices. For 1000 prices with bucket 2 at 50 and bucket 3 at
			// 900, bucket 2 gives 5% and is skipped, so decimals becomes 3. If no bucket
			// qualifies, series.decimals is left unchanged.
			if (decimalHistogram[0] > 0) {
				int score = 0;
				for (int pos = 2; pos < decimalHistogram.length; pos++) {
					if (decimalHistogram[pos] > score && decimalHistogram[pos] * 100 / decimalHistogram[0] > 10) {
						score = decimalHistogram[pos];
						series.decimals = pos;
					}
				}
			}
			totalTime = System.currentTimeMillis() - totalTime;
			return (true);
		} catch (Exception e) {
			report("QL.server/load.2", "3#There was an error retreiving the data for your symbol.", e);
		}
		return (false);
	}

	private final String stripUsPrefix(String status) {
		if (status.startsWith("US:")) return (status.substring(3));
		else return (status);
	}

	private final void handleMessage(String text) {
		if (DateUtils.isBlank(text)) return;
		Logger.logDetail("    " + text);
		// A line without '|' has no command and is ignored. The text after the first '|' is the
		// payload.
		int pos = text.indexOf('|');
		if (pos == -1) return;
		String command = text.substring(0, pos);
		text = text.substring(pos + 1);
		if (command.equals("splits")) {
			Tokenizer tokens = new Tokenizer(text, ',');
			Date date = null;
			int split = 0;
			// The payload is comma-separated pairs of date and ratio. The ratio is stored times
			// 100, so "1.5" becomes 150.
			while (tokens.hasMore()) {
				String event = tokens.nextToken();
				date = new Date(event);
				split = (int) (DateUtils.parseDoubleOr(tokens.nextToken(), 0) * 100);
				CorporateAction action = new CorporateAction();
				action.date = date.getTime();
				action.split = split;
				series.addCorporateAction(action);
			}
		} else if (command.startsWith("user.notes.")) {
			// user notes are ignored here
		} else if (command.equals("barsofar")) {
			parseBarsOfar(text);
			barsOfarReceived = true;
		} else if (command.equals("markethours")) {
			Tokenizer tokens = new Tokenizer(text, '|');
			tokens.nextToken();
			int startTime = DateUtils.parseInt(tokens.nextToken(), 930);
			int endTime = DateUtils.parseInt(tokens.nextToken(), 1600);
			// HHMM is converted to milliseconds after midnight: 930 gives (9*60+30)*60000 =
			// 34,200,000.
			series.openOffset = (startTime / 100 * 60 + startTime % 100) * 60 * 1000;
			series.closeOffset = (endTime / 100 * 60 + endTime % 100) * 60 * 1000;
		} else if (command.equals("exchangeId")) {
			Tokenizer tokens = new Tokenizer(text, '|');
			tokens.nextToken();
			int exchange2 = DateUtils.parseInt(tokens.nextToken(), -1);
			series.timeZoneStyle = exchange2;
		} else if (command.equals("tcpip")) {
			config.tcpip = text;
		} else if (command.equals("server")) {
			config.server = text;
		} else if (!request.failed && (command.startsWith("trendline.") || command.startsWith("trades."))) {
			config.recordLoadTime(request.status, totalTime);
			command = command.substring(command.indexOf('.') + 1);
			Vector trades = config.recentItems(command);
			Tokenizer tokens = new Tokenizer(text, '|');
			while (tokens.hasMore()) {
				String id = tokens.nextToken();
				try {
					DrawableObject object = ((owner.chartModel.chartRenderer).getRegistry()).parseDrawing(id);
					if (object != null) trades.addElement(object);
				} catch (Exception e) {
					Logger.debugPrint("EE.03:" + "|" + command + "|" + id + "|" + owner.chartModel + e.getMessage());
				}
			}
		} else if (command.equals("heatindex")) {
			// The heat-index series is created once and then extended by one bar for each message.
			if (series.baseSeries == null) {
				series.baseSeries = new PriceSeries("HeatIndex", "");
				series.baseSeries.parent = series.parent;
			}
			String[] heats = DateUtils.split(text, '|');
			// The second '|' field holds date,open,high,low,close separated by commas.
			String[] heat = DateUtils.split(heats[1], ',');
			Date date = new Date(heat[0]);
			double open = DateUtils.parseDoubleOr(heat[1], 0);
			double high = DateUtils.parseDoubleOr(heat[2], 0);
			double low = DateUtils.parseDoubleOr(heat[3], 0);
			double close = DateUtils.parseDoubleOr(heat[4], 0);
			try {
				Bar bar = new Bar(date, open, high, low, close, 0, 0);
				series.baseSeries.addBar(bar);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private final void parseBarsOfar(String text) {
		// Blank, "null" and "error|" payloads leave the series untouched.
		if (DateUtils.isBlank(text) || text.equals("null")) {
		} else if (text.startsWith("error|")) {
		} else {
			// Fields in order: symbol (written into request.status), ISO-style date-time, open,
			// high, low, close, change, volume and message type.
			Tokenizer tokens = new Tokenizer(text, '|');
			request.status = tokens.nextToken();
			String dateS = tokens.nextToken();
			String open = tokens.nextToken();
			String high = tokens.nextToken();
			String low = tokens.nextToken();
			String close = tokens.nextToken();
			String last = tokens.nextToken();
			String volume = tokens.nextToken();
			String msgType = tokens.nextToken();
			try {
				int pos = dateS.indexOf("T");
				String tmpStatus = request.status;
				if (tmpStatus.startsWith("CI:"))
					tmpStatus = tmpStatus.substring(3);
				// The six digits after 'T' are read as HHMMSS. A quote before 093000, such as
				// T091500, is ignored unless the symbol is an option symbol.
				if (!DataEngine.isOptionSymbol(tmpStatus) && DateUtils.parseInt(dateS.substring(pos + 1, pos + 7), 0) < 93000) {
					Logger.debugPrint("barsofar ignored.");
					return;
				}
				// Dashes become slashes so the Date(String) constructor can parse the date part.
				dateS = dateS.substring(0, pos).replace('-', '/');
				Date date = new Date(dateS);
				double closeD = priceOrLast(close);
				double delta = DateUtils.parseDoubleOr(last, 0);
				String tmpStatus2 = stripUsPrefix(request.status);
				// Volume is zeroed for symbols that isDollarPrefixed or isOptionSymbol accepts.
				long volumeValue = !DataEngine.isDollarPrefixed(tmpStatus2) && !DataEngine.isOptionSymbol(tmpStatus2) ? (long) DateUtils.parseDoubleOr(volume, 0) : 0;
				if (msgType.equals("R")) series.name += " R";
				if (DataEngine.isMutualFund(tmpStatus2)) {
					close = open = high = low = close;
				}
				Bar lastBar = series.getLastBar();
				ChartPanel2 chartView = owner.chartView;
				// A live bar is appended only when it is newer than the last loaded bar and the
				// chart view's request parameters contain "&frequency=0". The same start and end
				// bounds as addBar apply.
				if ((lastBar != null && lastBar.date.before(date)) && (chartView != null && chartView.buildRequestParams().indexOf("&frequency=0") > 0)) {
					if (   (startDate != null && date.before(startDate))
					    || (endDate != null && !date.before(endDate))) {
						// discard extra date
					} else {
						series.dirty = true;
						Bar bar = new Bar(date, priceOrLast(open), priceOrLast(high), priceOrLast(low), closeD, volumeValue, 0);
						series.addBar(bar);
					}
				}
				series.label = priceFormat.format(closeD);
				series.format = signedPriceFormat.format(delta);
				// The percent change is measured against the previous close (close minus change).
				// A close of 105 with a change of 5 gives 5/100*100 = 5%.
				series.description = plainSignedFormat.format(delta / (closeD - delta) * 100) + "%";
			} catch (Exception e) {
				report("QL.livequote: " + text + " " + series + " " + series.getLastBar(), null, e);
			}
		}
	}

	private final void addBar(int gross, Date date, double open, double high, double low, double close, long volume, int openInterest) {
		// The start date is inclusive and the end date exclusive.
		if (   (startDate != null && date.before(startDate))
			    || (endDate != null && !date.before(endDate))) {
				// discard extra date
			} else {
		Bar bar = new Bar(date, open, high, low, close, volume, openInterest);
		series.addBar(bar);
			}
		// Discarded bars are counted too, so progress reaches 100% when all count bars are read.
		// gross is never 0 here because the read loop runs only when count > 0.
		recordCount++;
		int percent = recordCount * 100 / gross;
		// The loading bar is redrawn only when the whole percent changes, at most about 100 times
		// per load.
		if (percent != lastPercent) {
			String msg = "Loading " + request.status + ": " + percent + "%";
			ChartPanel.drawLoadingBar(owner.chartModel, msg, percent);
			lastPercent = percent;
		}
	}

	protected final void report(String message, String text, Exception e, boolean dummy) {
		super.report(message, text, e, dummy);
		String racInfo = " transport=" + connection.getName() + " id=" + ((PriceSeries2) series).cursorIndex + " I=" + request.cacheable + " Tc=" + (System.currentTimeMillis() - startTime) + " symbol=" + series.name
				+ " " + symbolForLog();
		// Failures whose message starts with "No data for symbol " are not sent to reportFailure.
		// The sink is still told below when text is given.
		if (!message.startsWith("No data for symbol ")) {
			Logger.reportFailure(message + racInfo, e);
		}
		if (!isIdle() && text != null) {
			source.text = text;
			if (sink != null) sink.onError(source, e);
		}
	}

	// request url with the auth key hidden
	private final String symbolForLog() {
		// Keeps "&authkey=", replaces its value with "***", and keeps the rest from the next '&'.
		// For example, "...&authkey=abc&x=1" becomes "...&authkey=***&x=1".
		int pos = symbol.indexOf("&authkey=");
		if (pos < 0) return (symbol);
		int end = symbol.indexOf('&', pos + 1);
		return (symbol.substring(0, pos + 9) + "***" + (end < 0 ? "" : symbol.substring(end)));
	}

	private final double priceOrLast(String price) {
		double result = DateUtils.parseDoubleOr(price, 0);
		// A zero or unparsable price falls back to the close of the last loaded bar.
		if (result == 0) result = series.getLastBar().close;
		return result;
	}

	public final boolean onFinished() {
		config.loadCount++;
		super.label = connection.getName() + "." + ((PriceSeries2) series).cursorIndex + ".Data[" + request.status + "," + request.results + "] loaded." + " T=" + startTime + " [" + (connectTime) + "/"
				+ waitTime + "/" + loadTime + "[" + readTime + "/" + processTime + "/" + totalTime + "]" + "]" + " Nrecs=" + recordCount + " Serv=" + config.server;
		Logger.recordErrorLine(label);
		if (startTime > 30 * 1000 || DateUtils.parseBoolean(config.getString("quotedata.load"), false))
			Logger.warn(label);
		if (!isIdle()) {
			// In live-only mode, a "CI:" symbol that got no barsofar message is reported as a
			// warning instead of a result.
			if (config.getBoolean("liveonly") && !barsOfarReceived && request.status.startsWith("CI:")) {
				super.label = "No data for symbol " + request.status + ".";
				reportWarning(label + "/nolive.", label);
			} else {
				source.text = label;
				if (sink != null) sink.onResult(source);
			}
		}
		return true;
	}

	public final boolean prepare() {
		Logger.logDetail("Loading of " + request.status);
		ChartPanel.drawLoadingBar(owner.chartModel, "Opening connection to server ...", 0);
		// Without an auth key, the symbol is cleared and no load happens, and prepare returns
		// false.
		if (GlobalContext.authKey == null) {
			owner.chartModel.clearSymbol();
			owner.quoteSource.pending = false;
			owner.chartModel.requestRedraw();
			return (false);
		}
		String status = stripUsPrefix(request.status);
		String scope = config.scope;
		// "CI:" symbols keep the rest of the symbol for options and "IX:" indexes, and any other
		// code becomes "GB:<code>". Each of them also switches the symbology scope to ".live".
		if (status.startsWith("CI:")) {
			if  (DataEngine.isOptionSymbol(status.substring(3))) {
				status = status.substring(3);
			}
			else if (status.startsWith("CI:IX:")) {
				status = status.substring(3);
			} else {
				status = "GB:" + status.substring(3);
			}
			scope += ".live";
		}
		// cachekey is random on each request, so no cached response is reused.
		symbol += "&symbol=" + URLEncoder.encode(status) +
				  "&build=" + "1.9.9" +
				  "&authkey=" + GlobalContext.authKey +
				  "&symbology=" + scope +
				  "&includeExchange=true" +
				  "&cachekey=" + DateUtils.randomLong();
		if (config.heatIndexEnabled) {
			symbol += "&heatindex=1";
		}
		if (config.recogniaPatterns) {
			symbol += "&recognia=0";
		}
		if (config.patternsEnabled) {
			String chartId = owner.chartModel.chartRenderer.getFeaturePattern();
			if (chartId != null) {
				symbol += "&AutoChartist=0";
				symbol += "&AutoChartistID=" + URLEncoder.encode(chartId);
			} else {
				symbol += "&AutoChartist=" + owner.chartModel.chartRenderer.getPatternMask();
			}
		}
		if (config.tradesEnabled && owner.chartModel.chartRenderer.isShowTrades()) {
			symbol += "&ShowTrades=" + config.getParameterOr("trade.session", "0");
		}
		return (true);
	}

	private final float readPrice(DataInputStream stream) throws IOException {
		float value = stream.readFloat();
		// count the number of decimals needed to represent the price
		float factor = value * 10;
		for (int pos = 2; pos < decimalHistogram.length; pos++) {
			factor *= 10;
			if ((int) factor == factor) {
				decimalHistogram[pos]++;
				break;
			}
		}
		decimalHistogram[0]++;
		return (value);
	}

	private final int readInt(DataInputStream stream) throws IOException {
		return (stream.readInt());
	}

	private final long readLong(DataInputStream stream) throws IOException {
		return (stream.readLong());
	}

	public final void start() {
		super.start();
		// The thread is named with the series cursor index, so concurrent loads can be told apart
		// in logs.
		worker = new Thread(this, "QuoteLoader-" + ((PriceSeries2) series).cursorIndex);
		worker.start();
	}

	public final void setMessage(String text) {
		// Once the loader is idle, messages are dropped and the sink is not notified.
		if (isIdle()) return;
		super.setMessage(text);
		Logger.logDetail("QL.stopped" + " id=" + ((PriceSeries2) series).cursorIndex + " I=" + request.cacheable + " Tc=" + (System.currentTimeMillis() - startTime) + " symbol=" + series.name + " "
				+ symbolForLog());
		if (text != null) {
			source.text = text;
			if (sink != null) sink.onError(source, new Exception("QuoteLoader.stop"));
		}
	}
}
