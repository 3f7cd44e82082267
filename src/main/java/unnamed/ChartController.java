/*
 * Drives a chart component's life cycle and exposes text-based getters and setters that read or
 * change the main chart through ChartStyleHandler and its view. init builds the GlobalContext and
 * handler, sends a "preconfig" privileges request and waits for onResult to apply it, then builds
 * the GUI. start then calls run on the caller's thread, which sends a "config" profile request.
 * onResult routes both replies: parseConfig splits the reply lines into an ObjectRegistry,
 * applyPreconfig copies privileges into GlobalContext, and processConfig builds styles, watch
 * lists, top lists, study sets and formulas before the default style is applied and configured is
 * set. stop and destroy either dock and save a detached chart or tear everything down.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Event;
import java.awt.GridLayout;
import java.awt.Window;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import prophet.chart.JavaChart;

public class ChartController implements Runnable, ChartListener 
{
	//Components
	private GlobalContext globalContext;
	/**
	 * Handler of the main chart. Most methods here dereference it and its chartView, so they need
	 * init to have run and destroy not to have finished, because destroy sets this to null.
	 */
	private ChartStyleHandler chartHolder;
	//Data
	public boolean running = false;
	/**
	 * Set only in onResult, after processConfig succeeds on the "config" reply.
	 */
	public boolean configured = false;
	/**
	 * Non-null between start and stop. start runs it only when it is null, so a second start
	 * without a stop skips run.
	 */
	private Thread repaintThread = null;
	/**
	 * Set by onResult once the "preconfig" reply is applied; init polls it for up to 15 seconds.
	 */
	private boolean preconfigured = false;
	/**
	 * Lets run request the profile only once. It is never reset, so a stop and start pair does not
	 * fetch the config again.
	 */
	private boolean configLoaded = false;
	/**
	 * Size passed to setSize before the chart view exists; init copies it onto the view once the
	 * view is built.
	 */
	private Dimension pendingSize;
	/**
	 * Maps a study set name to its '|' separated study list. loginAccount rebuilds it, and
	 * getStudySetNames and setStudySet read it; the rebuild and the name enumeration lock on the
	 * table itself.
	 */
	private Hashtable studySets = new Hashtable();

	public ChartController() 
	{
		// Static call that clears the ContractSelector entries before this controller is
		// initialized.
		ContractSelector.clearEntries();
	}

	private final void addItem(OutlineNode parent, String description, String label, boolean visible)
	{
		try 
		{
			// skip items the node already holds
			OutlineNode child = parent.firstChild;
			for (; child != null; child = child.nextSibling) 
			{
				// Matching is by description only, which is the first token of each item triple in
				// processConfig; a different label still counts as a duplicate.
				if (child.description != null && child.description.equals(description))
					return;
			}

			OutlineNode item = new OutlineNode(label, description);
			item.checked = true;
			// lockedVisible comes from the watchlist.taggable privilege, so it must be applied
			// before the config reply adds items.
			item.selected = globalContext.lockedVisible;
			item.visible = visible;
			globalContext.treeModel.addChild(item, parent);
		} 
		catch (Exception e) { Logger.reportException("CM.11: "+parent.name+" "+description, e); }
	}

	/**
	 * Walks the child frames from last to first, skips null entries and refreshes each handler's
	 * left panel.
	 */
	public final void refreshAll()
	{
		Vector childFrames = globalContext.childFrames;
		for (int i = childFrames.size()-1; i >= 0; --i) 
		{
			ChartStyleHandler handler = (ChartStyleHandler)childFrames.elementAt(i);
			if (handler != null)
				handler.chartView.leftPanel.refreshPanel();
		}
	}
	
	/**
	 * The full teardown runs only when canDestroy returns false. When canDestroy returns true, it
	 * has already docked the detached chart, and only the style is saved. After the teardown
	 * chartHolder is null, so no method that uses it may be called again.
	 */
	public final void destroy()
	{
		if ( !canDestroy() )
		{
			// When the applet.destroy parameter parses as true, the destroy is also logged through
			// reportError.
			if (DateUtils.parseBoolean(globalContext.getString("applet.destroy"), false))
				Logger.reportError("destroy.end");
			Logger.printIfLevel("destroy.start", 4);
			ManagedThread.shutdownAll();
			// The style is saved while chartView still exists; later steps destroy the view and
			// null chartHolder.
			chartHolder.saveStyle(null, true, true);
			// Each child handler's quote source is destroyed; handlers without one are skipped.
			for (int i = 0; i < globalContext.childFrames.size(); ++i)
			{
				ChartStyleHandler handler = (ChartStyleHandler)globalContext.childFrames.elementAt(i);
				if (handler.quoteSource != null)
					handler.quoteSource.destroy();
			}
			boolean work = false;
			try
			{
				// work is true only for 100 or more symbols. In that case a timing and count
				// summary is logged and a one-second pause follows the teardown. Errors while
				// building the summary are ignored.
				work = globalContext.symbolCount < 100 ? false : true;
				if (work)
					Logger.logDetail(ChartUtils.elapsedLabel("Twork", globalContext.startTime)+"Nsyms="+globalContext.symbolCount+"/"+globalContext.symbolLimit+" Warns="+Logger.warnCount+" Errs="+Logger.errorCount);
			}
			catch (Exception x) {; }
			// Every ChartFrame is hidden, its canvas destroyed and the frame disposed, and then
			// the list is emptied.
			for (int i = 0; i < globalContext.frames.size(); ++i)
			{
				ChartFrame frame = (ChartFrame)globalContext.frames.elementAt(i);
				frame.hide();
				frame.canvas.destroy();
				frame.dispose();
			}
			globalContext.frames.removeAllElements();
			// A detached chart is docked before its view is destroyed.
			if (chartHolder.chartView.isDetached())
				chartHolder.chartView.dockChart();
			chartHolder.chartView.destroy();
			chartHolder = null;
			// Unregisters this context from instances, whose new size is logged next, and lowers
			// MessageDispatcher.activeCount by one.
			globalContext.instances.removeElement(globalContext);
			Logger.printIfLevel("Remove context "+globalContext+" [size="+globalContext.instances.size()+" "+globalContext.instances+" ]", 4);
			MessageDispatcher.activeCount --;
			if (work)
				ChartUtils.sleep(1000L);
			if (DateUtils.parseBoolean(globalContext.getString("applet.end"), false))
				Logger.warn("Applet ended.");
			Logger.printIfLevel("destroy.end", 4);
			// Finalization and a garbage collection are requested once this instance has dropped
			// its references.
			System.runFinalization();
			System.gc();
		}
		else
			chartHolder.saveStyle(null, true, true);
	}

	/**
	 * Returns the view's style index minus one as text; an index of 3 gives "2".
	 */
	public final String getChartCount()
	{
		return String.valueOf(chartHolder.chartView.getStyleIndex()-1);
	}

	/**
	 * Counts the child handlers whose getAppletCloneHtml is non-null and returns that count as
	 * text.
	 */
	public final String getVisibleChartCount()
	{
		Vector childFrames = globalContext.childFrames;
		int count = 0;
		for (int i = 0; i < childFrames.size(); ++i) 
		{
			ChartStyleHandler handler = (ChartStyleHandler)childFrames.elementAt(i);
			if (handler.getAppletCloneHtml() != null)
				count++;
		}
		return String.valueOf(count);
	}

	public final String getColorBars()
	{
		return chartHolder.getStyleValue("colorBars");
	}

	public final String getCursorType()
	{
		return chartHolder.getStyleValue("cursorType");
	}

	public final String getChartState()
	{
		// Any exception is printed and an empty string is returned instead.
		try { return chartHolder.chartView.getDurationCode(); }
		catch (Exception e) { e.printStackTrace(); }
		return "";
	}

	public final String getChartData()
	{
		return chartHolder.chartView.getDurationCodes();
	}

	public final String getExpandChart()
	{
		return chartHolder.getStyleValue("expandChart");
	}

	/**
	 * Joins the study set names with '|', for example "Basic|Momentum". The order follows the
	 * Hashtable enumeration and is unspecified; with no sets the result is "". Locking the table
	 * stops a concurrent loginAccount rebuild from changing it mid-enumeration.
	 */
	public final String getStudySetNames()
	{
		String s = "";
		synchronized (studySets) 
		{
			Enumeration enumeration = studySets.keys();
			while (enumeration.hasMoreElements()) 
			{
				String name = (String)enumeration.nextElement();
				if (s.length() != 0)
					s += '|';
				s = s + name;
			}
			return s;
		}
	}

	/**
	 * Returns the view's frequency code; getTicker returns the same value.
	 */
	public final String getSymbol()
	{
		return chartHolder.chartView.getFrequencyCode();
	}

	public final String getChartTitle()
	{
		return chartHolder.chartView.getFrequencyCodes();
	}

	public final String getTicker()
	{
		return getSymbol();
	}

	public final String getSpreadFormulas()
	{
		return chartHolder.chartModel.getCurrentSymbol();
	}

	/**
	 * Concatenates, with no separator and in child order, the clone HTML of every child handler
	 * that has one; if none has it, the result is "".
	 */
	public final String getChartConfigs()
	{
		String s = "";
		Vector childFrames = globalContext.childFrames;
		for (int i = 0; i < childFrames.size(); ++i) 
		{
			ChartStyleHandler handler = (ChartStyleHandler)childFrames.elementAt(i);
			String dataModel = handler.getAppletCloneHtml();
			if (dataModel != null)
				s = s + dataModel;
		}
		return s;
	}

	public final String getLogScale()
	{
		return chartHolder.getStyleValue("logScale");
	}

	/**
	 * Reflects toolbar visibility as "1" or "0"; setAutoScale changes it.
	 */
	public final String getAutoScale()
	{
		return chartHolder.chartView.isToolbarVisible() ? "1" : "0";
	}

	/**
	 * Inverts the hideTrendlines style value: "1" yields "0" and any other value yields "1".
	 * setTrendlinesHidden applies the same inversion in the other direction.
	 */
	public final String getTrendlinesFlag()
	{
		return chartHolder.getStyleValue("hideTrendlines").equals("1") ? "0" : "1";
	}

	public final String getStreamingFlag()
	{
		// Reflects left-panel visibility as "1" or "0"; setExpanded changes it.
		return chartHolder.chartView.isLeftPanelVisible() ? "1" : "0";
	}

	public final String isStudiesShown()
	{
		// Reflects whether the left panel's options are visible as "1" or "0"; setStudiesShown
		// changes it.
		return chartHolder.chartView.leftPanel.isOptionsVisible() ? "1" : "0";
	}

	public final String getStudiesFlag()
	{
		// Same inversion as getTrendlinesFlag, applied to hideStudies.
		return chartHolder.getStyleValue("hideStudies").equals("1") ? "0" : "1";
	}

	public final String getVolumeFlag()
	{
		// Same inversion as getTrendlinesFlag, applied to hideVolume.
		return chartHolder.getStyleValue("hideVolume").equals("1") ? "0" : "1";
	}

	public final String getChartXml()
	{
		return chartHolder.buildStyleString(true, true);
	}

	public final String getSpreadFormulaText()
	{
		return chartHolder.chartModel.getCurrentSymbol();
	}

	/**
	 * Forwards the event to the chart view and returns its result. It returns false when there is
	 * no handler or view, which is the case before init builds them or after destroy.
	 */
	public final boolean dispatchEvent(Event event)
	{
		if (chartHolder != null && chartHolder.chartView != null)
			return chartHolder.chartView.handleEvent(event);
		else
			return false;
	}

	/**
	 * Errors passed here are only reported with code CM.02. Nothing sets preconfigured or
	 * configured, so init's poll runs to its limit and isReady stays "false".
	 */
	public final void onError(Marker marker, Exception exception)
	{
		Logger.reportException("CM.02", exception);
	}

	/**
	 * Dispatches by marker name. extraValue holds the reply lines as a Vector of strings, which
	 * parseConfig splits.
	 */
	public final void onResult(Marker marker)
	{
		Vector vector = (Vector)marker.extraValue;
		if (marker.name.equals("preconfig"))
		{
			Logger.printIfLevel("config arrived", 1);
			applyPreconfig(parseConfig(vector));
			// The flag is set only after the privileges are applied, so when init's polling loop
			// sees it, they are already in place.
			preconfigured = true;
		}
		if (marker.name.equals("config"))
		{
			Logger.printIfLevel("config arrived", 1);
			// When processConfig returns false, because the adapter stopped or an error occurred,
			// nothing below runs and configured stays false.
			if (processConfig(parseConfig(vector))) 
			{
				// The default style is applied only after processConfig has remembered the styles
				// from the config.
				String style = globalContext.getStyle(globalContext.defaultStyleName);
				chartHolder.applyStyle(style, true);
				// the left panel follows the default style and shows the saved styles' dropdown
				chartHolder.chartView.syncChoices();
				if (chartHolder.chartView.detachedFrame != null) 
					chartHolder.restoreWindowBounds(true);
				// A symbol parameter starting with "##" is a chart command, so "##abc" runs "abc".
				// Any other value is requested as a quote, and a blank or missing value does
				// nothing.
				String symbol = globalContext.getParameterOr("symbol", null);
				if (!DateUtils.isBlank(symbol)) 
				{
					if (symbol.startsWith("##"))
						chartHolder.chartView.chartCanvas.runCommand(symbol.substring(2));
					else
						chartHolder.quoteSource.requestChecked(symbol, chartHolder.chartView.buildRequestParams());
				}
				// refreshEnabled is switched on here, only after the config is applied; configured
				// together with running makes isReady true.
				configured = true;
				chartHolder.chartView.refreshEnabled = true;
			}
		}
	}

	/**
	 * Any exception skips the remaining steps and is reported with code CM.01; init.end is logged
	 * either way.
	 */
	public final void init(JavaChart chart)
	{
		try
		{
			Logger.printBanner();
			globalContext = new GlobalContext(this, chart);
			chartHolder = new ChartStyleHandler(globalContext);
			Logger.printIfLevel("New context "+globalContext+" [size="+globalContext.instances.size()+" "+globalContext.instances+" ]", 4);
			String partnerHost = globalContext.getParameterOr("partnerhost", null);
			String protoKey = globalContext.getParameterOr("protokey", null);
			String partnerId = globalContext.getParameterOr("partnerid", null);
			// java.version and java.vendor fall back to "unknown" when reading the property
			// throws.
			String javaVersion = "unknown";
			try { javaVersion = System.getProperty("java.version"); } catch (Exception e) {; }
			String javaVendor = "unknown";
			try { javaVendor = System.getProperty("java.vendor"); } catch (Exception e) {; }
			// Builds the privileges request. With no known authKey the content becomes
			// "user.privileges,authkey", so the key is requested too. A protokey parameter
			// replaces the authkey parameter; otherwise any existing authKey is appended last.
			// Host, user name and Java details are URL-encoded, while partner values are appended
			// as given.
			String url = 
				"/servlet/UserConfigServer?realm=JC"+
				"&version=1"+
				"&action=config.get"+                         
				"&content=user.privileges"+
				(GlobalContext.authKey == null ? ",authkey" : "")+
				"&hostname="+URLEncoder.encode(globalContext.host) + 
				(partnerHost == null ? "" : "&partnerhost="+partnerHost)+
				(partnerId != null ? "&partnerid=" + partnerId : "") +
				(globalContext.userName == null ? "" : "&username="+URLEncoder.encode(globalContext.userName))+
				"&app.version=1.9.9"+
				"&javavendor="+URLEncoder.encode(javaVendor)+ 
				"&javaversion="+URLEncoder.encode(javaVersion)+
				(protoKey == null ? (GlobalContext.authKey == null ? "" : "&authkey="+GlobalContext.authKey) : "&protokey="+protoKey);
			// Masks the URL for logging: "...&authkey=abc" becomes "...&authkey=***". Everything
			// after the marker is cut, and because authkey is appended last, that tail is only the
			// key.
			String loggedUrl = url.indexOf("&authkey=") < 0 ? url : url.substring(0, url.indexOf("&authkey=")+9)+"***";
			Logger.logEvent("Start "+loggedUrl);
			Logger.debugPrint("Start "+loggedUrl);
			Logger.printIfLevel("Start "+loggedUrl, 1);
			// The reply arrives in onResult under the name "preconfig".
			RequestHandle handle = (new DataRequest()).map(new Marker(0, "preconfig", url, null, this));
			// Waits up to 30 seconds for the request, then up to 15 more for onResult. Either
			// timeout is only logged, and the GUI is still built with whatever privileges were
			// applied.
			if (handle.awaitDone(30000L)) 
			{
				// busy-wait until onResult has applied the preconfig
				long start = System.currentTimeMillis();
				while (!preconfigured && System.currentTimeMillis() - start <= 15000L) {; }
				if (!preconfigured)
					Logger.warn("Preconfiguration timeout: "+loggedUrl);
			} 
			else Logger.warn("Authorization timeout: "+loggedUrl+" "+handle.isDone()+" "+handle.getError());
			Logger.printIfLevel("GUI init", 4);
			globalContext.loadStudies();
			chart.setLayout(new GridLayout(1, 1));
			// The view exists only from this point on. A size given earlier through setSize was
			// kept in pendingSize and is applied now.
			chartHolder.chartView = new ChartPanel2(chartHolder, true);
			if (pendingSize != null)
			{
				chartHolder.chartView.defaultWidth = pendingSize.width;
				chartHolder.chartView.defaultHeight = pendingSize.height;
			}
			chart.add(chartHolder.chartView, "main");
			// When an enclosing window is found, the chart view listens to its window events.
			Window window = ChartUtils.findFrame(chart);
			if (window != null) {
				window.addWindowListener(chartHolder.chartView);
			}
			Logger.printIfLevel("gui created.", 4);
			// The detachlet parameter starts the chart detached.
			if (globalContext.getBooleanParameter("detachlet", false)) 
			{
				chartHolder.chartView.detachChart();
			}
		}
		catch (Exception e) { Logger.reportException("CM.01", e); }
		Logger.printIfLevel("init.end", 4);
	}

	/**
	 * Returns "true" only after start has set running and onResult has completed the config; stop
	 * makes it "false" again.
	 */
	public final String isReady()
	{
		return running && configured ? "true" : "false";
	}

	public final String isDetached()
	{
		// Reports the handler's streaming state as "1" or "0".
		return chartHolder.isStreaming() ? "1" : "0";
	}

	/**
	 * Logs in for accountId and reads the first reply line that holds both the opening and closing
	 * authkey tags. It then fetches that key's user profile and replaces all study sets with the
	 * profile's studyset entries. The key is not stored in GlobalContext.authKey. If no line holds
	 * both tags, studySets is left unchanged.
	 */
	public final void loginAccount(String accountId)
	{
		Vector lines = DataRequest.requestData(
				"/AuthServlet?action=login"+
				"&partnerId=1"+
				"&appId=2"+
				"&license=YOUR_LICENSE_KEY"+
				"&accountId="+accountId);
		String line = "";
		for (int i = 0; i < lines.size(); ++i)
		{
			line = (String)lines.elementAt(i);
			int start = line.indexOf("<authkey>");
			int end = line.indexOf("</authkey>");
			if (start != -1 && end != -1)
			{
				// Adding 9 skips the opening tag, so "<authkey>k1</authkey>" yields "k1".
				String authKey = line.substring(start+9, end);
				Vector profile = DataRequest.requestData(
						"/servlet/UserConfigServer?realm=JC"+
						"&version=1"+
						"&action=config.get"+
						"&authkey="+authKey+
						"&content=user.profile");
				synchronized (studySets)
				{
					studySets.clear();
					for (int j = 0; j < profile.size(); ++j)
					{
						String entry = (String)profile.elementAt(j);
						if (entry.startsWith("studyset."))
						{
							// The entry "studyset.Basic|RSI|MACD" gives the name "Basic" and the
							// studies "RSI|MACD"; the 9 skips "studyset.".
							String name = entry.substring(9, entry.indexOf('|'));
							String studies = entry.substring(entry.indexOf('|')+1);
							studySets.put(name, studies);
						}
					}
					// Leaves the outer loop over reply lines, so only the first line holding a key
					// is used.
					break;
				}
			}
		}
	}

	/**
	 * Requests a quote for s with the main view's request parameters; exceptions are printed.
	 */
	public final void loadSymbol(String s)
	{
		Logger.printIfLevel("loadSymbol="+s, 8);
		try { chartHolder.quoteSource.requestChecked(s, chartHolder.chartView.buildRequestParams()); }
		catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Splits each "key|value" line at its first '|', so "site.tdc|off" gives key "site.tdc" and
	 * value "off". Lines without '|' are dropped. entries keeps the key order for processing and
	 * lookup holds the values. A repeated key appears twice in entries, but lookup keeps only its
	 * last value. An exception stops parsing, and the lines read so far are returned.
	 */
	public final ObjectRegistry parseConfig(Vector vector)
	{
		ObjectRegistry config = new ObjectRegistry();
		try
		{
			for (int i = 0; i < vector.size(); ++i)
			{
				String s = (String)vector.elementAt(i);
				int pos = s.indexOf("|");
				if (pos != -1)
				{
					String key = s.substring(0, pos);
					String value = s.substring(pos+1);
					config.entries.addElement(key);
					config.lookup.put(key, value);
				}
			}
		}
		catch (Exception e) { Logger.reportException("CM.03: "+config.lookup+" "+config.entries, e); }
		return config;
	}

	/**
	 * Applies the profile in two passes over entries, in config order. The first pass remembers
	 * styles, applies user preferences and builds watch lists; the second loads top lists, futures
	 * markets, study sets, spread formulas and the auth key. It returns true when both passes
	 * finish, and false when the adapter stops part way or an outer exception occurs. The tree
	 * model stays suspended throughout.
	 */
	public final boolean processConfig(ObjectRegistry config)
	{
		globalContext.treeModel.setSuspended(true);
		String listName = null;
		try
		{
			try
			{
				Logger.printIfLevel("config.process.start", 8);
				// site.* values are read directly before the passes. A tdc value of "off" disables
				// annotations and clears them on every child chart.
				String agreement = DateUtils.cleanValue((String)config.lookup.get("site.agreement"));
				if (agreement != null)
					globalContext.put("agreement.script", agreement);
				String tdc = DateUtils.cleanValue((String)config.lookup.get("site.tdc"));
				if (tdc != null && tdc.equals("off"))
				{
					globalContext.putBoolean("tdc", false);
					for (int i = 0; i < globalContext.childFrames.size(); ++i) 
						((ChartStyleHandler)globalContext.childFrames.elementAt(i)).chartModel.clearAnnotations();
				}
				String printScript = DateUtils.cleanValue((String)config.lookup.get("site.print.script"));
				if (printScript != null)
					globalContext.put("print.script", printScript);
				for (int i = 0; i < config.entries.size(); ++i) 
				{
					// Each entry is tried on its own: a Throwable is printed and the pass
					// continues with the next key.
					try
					{
						String key = (String)config.entries.elementAt(i);
						Logger.printIfLevel("config: "+key+"|"+config.lookup.get(key).toString(), 1);
						// Styles are kept only when saved styles are enabled, and "style.Default"
						// is remembered as "Default". When they are disabled, the key falls
						// through to the checks below.
						if (key.startsWith("style.") && globalContext.stylesEnabled)
						{
							String style = DateUtils.cleanValue((String)config.lookup.get(key));
							String styleName = key.substring(key.indexOf(".")+1);
							globalContext.rememberStyle(styleName, style);
							continue;
						}
						if (key.startsWith("userprefs"))
						{
							// For example "jcpref.draw.x=1|jcpref.zoom=2" sets the FibonacciTool
							// setting "draw.x" to "1" and the property "zoom" to "2". Parts
							// without the jcpref. prefix are ignored.
							String[] prefs = DateUtils.split(DateUtils.cleanValue((String)config.lookup.get(key)), '|');
							for (int j = 0; j < prefs.length; ++j)
							{
								if (prefs[j].startsWith("jcpref."))
								{
									String prefName = prefs[j].substring(7, prefs[j].indexOf('='));
									String prefValue = prefs[j].substring(prefs[j].indexOf('=')+1);
									if (prefName.startsWith("draw."))
										FibonacciTool.applySetting(prefName, prefValue);
									else
										globalContext.setProperty(prefName, prefValue, false);
								}
							}
							continue;
						}
						// Key "watchlist.3" with value "Tech|AAA|Aaa|true" creates favorite 3
						// named "Tech" and adds one item from the triple of description, label and
						// visible flag. An id of 0, an unparsable id or a blank name skips the
						// list.
						if (key.startsWith("watchlist."))
						{
							String[] keyParts = DateUtils.split(key, '.');
							String listValue = DateUtils.cleanValue((String)config.lookup.get(key));
							Logger.printIfLevel("    userlist: "+listValue, 1);
							if (listValue != null)
							{
								String items = "";
								String name = null;
								// value is "name" or "name|items"
								int splitPos = listValue.indexOf('|');
								if (splitPos != -1)
								{
									name = listValue.substring(0, splitPos);
									items = listValue.substring(splitPos+1);
								}
								else
								{
									name = listValue;
								}
								int listId = DateUtils.parseInt(keyParts[1], 0);
								if (listId != 0 && !DateUtils.isBlank(name))
								{
									OutlineNode listNode = globalContext.createFavorite(name, listId, false).series;
									// The last list created here is shown by the finally block.
									listName = name;
									Tokenizer tokenizer = new Tokenizer(items, '|');
									while (tokenizer.hasMore())
									{
										// Items are read three tokens at a time. Each item needs a
										// running adapter, or no adapter at all; otherwise the
										// whole method returns false.
										if (globalContext.adapter == null || globalContext.adapter.running)
											addItem(listNode, tokenizer.nextToken(), tokenizer.nextToken(), DateUtils.parseBoolean(tokenizer.nextToken(), false));
										else 
											return false;
									}
								}
							}
						}
					}
					catch (Throwable t) { t.printStackTrace(); }
				}
				// Computed after the first pass so that every list from the config is counted.
				globalContext.onlyOneWatchList = globalContext.watchLists.size() == 1;
				Logger.printIfLevel("    onlyOneWatchList="+globalContext.onlyOneWatchList, 1);
				Logger.printIfLevel("config.process.4", 8);
				for (int i = 0; i < config.entries.size(); ++i)
				{
					try
					{
						String key = (String)config.entries.elementAt(i);
						Logger.printIfLevel("   step2|"+key+"|", 8);
						// The second pass needs a running adapter, and a stopped one ends the
						// method with false.
						if (globalContext.adapter.running)
						{
							String value;
							// Top lists load only when toplist.yes is set; "topList.Gainers" gives
							// the title "Gainers".
							if (key.startsWith("topList.") && globalContext.getBoolean("toplist.yes"))
							{
								String title = key.substring(8);
								value = DateUtils.cleanValue((String)config.lookup.get(key));
								Logger.printIfLevel("    toplist: "+i+" "+title+" "+value, 1);
								if (!DateUtils.isBlank(value))
								{
									String step = "0";
									try
									{
										Tokenizer tokenizer = new Tokenizer(value, '|');
										step = "1";
										StringBuffer stringbuffer = new StringBuffer(100);
										step = "2";
										// Keeps at most 10 token pairs: "A|a|B|b" stays as it is,
										// and a 12-pair list is cut to its first 10. step records
										// the last point reached, for the CM.05 report.
										for (int j = 0; tokenizer.hasMore() && j < 10; ++j)
										{
											step = "3";
											if (j > 0)
												stringbuffer.append('|');
											stringbuffer.append(tokenizer.nextToken());
											step = "4";
											stringbuffer.append('|');
											stringbuffer.append(tokenizer.nextToken());
											step = "5";
										}
										step = "6";
										if (globalContext != null)
										{
											step = "7";
											globalContext.parseSymbols(title, stringbuffer.toString());
											step = "8";
										}
									}
									catch (Exception e)
									{
										Logger.reportException("CM.05: "+step+" hash="+config.lookup+" config.keys="+config.entries+" title="+title+" list="+value+" "+chartHolder.chartView, e);
									}
								}
							}
							if (key.startsWith("futureList."))
							{
								String title = key.substring(11);
								value = DateUtils.cleanValue((String)config.lookup.get(key));
								if (value != null)
								{
									Logger.printIfLevel("    futureList: "+title+"|->"+value, 1);
									try
									{
										// Markets load only when the view has a futures wizard;
										// failures are reported as CM.06.
										if (chartHolder.chartView.futuresWizard != null)
											chartHolder.chartView.futuresWizard.loadMarkets(title, value);
									}
									catch (Exception e)
									{
										Logger.reportException("CM.06: hash="+config.lookup+" keys="+config.entries+" title="+title+" list="+value, e);
									}
								}
							}
							Logger.printIfLevel("config.process.4d "+i+" "+key, 8);
							// studyset. and spread.formula. keys lose their 9- and 15-character
							// prefixes to form the title. Failures are reported as CM.07 and
							// CM.08, and the pass continues.
							if (key.startsWith("studyset."))
							{
								String title = key.substring(9);
								value = DateUtils.cleanValue((String)config.lookup.get(key));
								Logger.debugPrint("    S/S "+title+"|"+value);
								try { chartHolder.createStudySet(title, value, false);	}
								catch (Exception e) {
									Logger.reportException("CM.07:|"+title+"|"+value+"|"+chartHolder.chartModel, e); }
							}
							Logger.printIfLevel("config.process.4e "+i+" "+key, 8);
							if (key.startsWith("spread.formula."))
							{
								String title = key.substring(15);
								value = DateUtils.cleanValue((String)config.lookup.get(key));
								Logger.debugPrint("    S/F "+title+"|"+value);
								try { chartHolder.registerStudy(title, value); }
								catch (Exception e) {
									Logger.reportException("CM.08:|"+title+"|"+value+"|"+chartHolder.chartModel, e); }
							}
							// The profile may carry an auth key that replaces the one from the
							// preconfig; the log shows it only as ***.
							if (key.equals("user.authkey"))
							{
								GlobalContext.authKey = (String)config.lookup.get(key);
								Logger.printIfLevel("globalContext.authkey="+(GlobalContext.authKey == null ? null : "***"), 2);
							}
						}
						else return false;
					}
					catch (Exception e) { e.printStackTrace(); }
				}
				Logger.printIfLevel("config.process.5", 8);
				Logger.printIfLevel("config.process.end", 8);
				boolean flag = true;
				return flag;
			}
			catch (Exception e) { Logger.reportException("CM.09: "+config.lookup+" "+config.entries, e); }
			boolean flag1 = false;
			return flag1;
		}
		finally
		{
			// Runs on every return path, including the early false returns, and then shows the
			// last watch-list name on chartPanel3 when that panel exists.
			globalContext.treeModel.setSuspended(false);
			if (chartHolder.chartView.chartPanel3 != null)
				chartHolder.chartView.chartPanel3.showMessage(listName);
		}
	}

	/**
	 * Stores every entry in globalContext under its own key, then maps the known keys to context
	 * fields. Booleans parse with a default of false, except watchlistLinks, which defaults to
	 * true. Unparsable numbers default to 0 for intraday duration and streaming interval, 468 for
	 * maxWidth and 450 for maxHeight. Each entry has its own try, so one failure, reported as
	 * CM.04, does not stop the rest; the result is always true.
	 */
	public final boolean applyPreconfig(ObjectRegistry config)
	{
		for (int i = 0; i < config.entries.size(); ++i)
		{
			try
			{
				String key = (String)config.entries.elementAt(i);
				String value = (String)config.lookup.get(key);
				Logger.printIfLevel("preconfig: "+key+"|"+value, 1);
				globalContext.put(key, value);
				if (key.equals("user.authkey"))
				{
					GlobalContext.authKey = (String)config.lookup.get(key);
					Logger.printIfLevel("    authkey => "+(GlobalContext.authKey == null ? null : "***"), 2);
				}
				if (key.equals("site.partnername"))
				{
					globalContext.brokerName = DateUtils.cleanValue(value);
					Logger.printIfLevel("    partner="+globalContext.brokerName, 1);
				}
				if (key.equals("user.screenname"))
				{
					globalContext.screenName = value;
					Logger.debugPrint("    screenName => "+globalContext.screenName);
				}
				if (key.startsWith("privilege."))
				{
					// "privilege." is 10 characters long, so "privilege.javacharts.flipCharts" is
					// matched as "javacharts.flipCharts".
					String privilege = key.substring(10);
					if (privilege.equals("javacharts.intradayCharts"))
					{
						globalContext.intradayEnabled = DateUtils.parseBoolean(value, false);
						Logger.printIfLevel("    intradayYes => "+globalContext.intradayEnabled, 1);
					}
					if (privilege.equals("javacharts.bidAskData"))
					{
						globalContext.extendedQuotes = DateUtils.parseBoolean(value, false);
						Logger.printIfLevel("    bidAskDataYes => "+globalContext.extendedQuotes, 1);
					}
					if (privilege.equals("javacharts.premiumStudies"))
					{
						globalContext.allStudies = DateUtils.parseBoolean(value, false);
						Logger.printIfLevel("    allStudiesYes => "+globalContext.allStudies, 1);
						Logger.warn("allStudiesYes => "+globalContext.allStudies);
					}
					if (privilege.equals("javacharts.flipCharts"))
					{
						globalContext.flipChartsEnabled = DateUtils.parseBoolean(value, false);
						Logger.printIfLevel("    flipChartYes => "+globalContext.flipChartsEnabled, 1);
					}
					if (privilege.equals("javacharts.streamingCharts"))
					{
						globalContext.streamingEnabled = DateUtils.parseBoolean(value, false);
						Logger.debugPrint("    streaming => "+globalContext.streamingEnabled);
						Logger.printIfLevel("    streaming => "+globalContext.streamingEnabled, 1);
					}
					if (privilege.equals("javacharts.spreadFormulas"))
					{
						globalContext.spreadFormulasEnabled = DateUtils.parseBoolean(value, false);
						Logger.printIfLevel("    spreadFormulasYes => "+globalContext.spreadFormulasEnabled, 1);
					}
					if (privilege.equals("javacharts.showBanner"))
					{
						globalContext.adsEnabled = DateUtils.parseBoolean(value, false);
						Logger.printIfLevel("    bannerYes => "+globalContext.adsEnabled, 1);
					}
					if (privilege.equals("watchlist.taggable"))
					{
						globalContext.lockedVisible = DateUtils.parseBoolean(value, false);
						Logger.printIfLevel("    tagYes => "+globalContext.lockedVisible, 1);
					}
					if (privilege.equals("quote.intradayDuration"))
					{
						globalContext.intradayDays = DateUtils.parseInt(value, 0);
						Logger.printIfLevel("    maxIntradayDuration => "+globalContext.intradayDays, 1);
					}
					if (privilege.equals("javacharts.streamingInterval"))
					{
						globalContext.refreshInterval = DateUtils.parseInt(value, 0);
						Logger.printIfLevel("    streamingInterval => "+globalContext.refreshInterval, 1);
					}
					if (privilege.equals("javacharts.relegence.heatIndex"))
					{
						globalContext.heatIndexEnabled = DateUtils.parseBoolean(value, false);
						Logger.debugPrint("    relegenceYes => "+globalContext.heatIndexEnabled);
					}
					if (privilege.equals("javacharts.indicators.otacats"))
					{
						globalContext.otacatsEnabled = DateUtils.parseBoolean(value, false);
						Logger.debugPrint("    otacatsYes => "+globalContext.otacatsEnabled);
					}
					if (privilege.equals("javacharts.indicators.heikinAshiYes"))
					{
						globalContext.heikinAshiEnabled = DateUtils.parseBoolean(value, false);
						Logger.debugPrint("    heikinAshiYesYes => "+globalContext.heikinAshiEnabled);
					}
					if (privilege.equals("javacharts.indicators.investTools"))
					{
						globalContext.investToolsEnabled = DateUtils.parseBoolean(value, false);
						Logger.debugPrint("    investTools => "+globalContext.investToolsEnabled);
					}
					if (privilege.equals("javacharts.drawingtools"))
					{
						globalContext.drawingToolsEnabled = DateUtils.parseBoolean(value, false);
						Logger.debugPrint("    drawingToolsYes => "+globalContext.drawingToolsEnabled);
					}
					if (privilege.equals("javacharts.drawingtools.fibonacci"))
					{
						globalContext.fibDrawingsEnabled = DateUtils.parseBoolean(value, false);
						Logger.debugPrint("    fibDrawingsYes => "+globalContext.fibDrawingsEnabled);
					}
					if (privilege.equals("javacharts.remainDetached"))
					{
						globalContext.remainDetached = DateUtils.parseBoolean(value, false);
						Logger.debugPrint("    remainDetachedYes => "+globalContext.remainDetached);
					}
					if (privilege.equals("javacharts.patterns"))
					{
						globalContext.patternsEnabled = DateUtils.parseBoolean(value, false);
						Logger.debugPrint("    autoChartistPatternsYes => "+globalContext.patternsEnabled);
					}
					if (privilege.equals("patterns.intraday.allow"))
					{
						globalContext.shortTermPatternsEnabled = DateUtils.parseBoolean(value, false);
						Logger.debugPrint("    autoChartistIntradayPatternsYes => "+globalContext.shortTermPatternsEnabled);
					}
					if (privilege.equals("patterns.eod.allow"))
					{
						globalContext.longTermPatternsEnabled = DateUtils.parseBoolean(value, false);
						Logger.debugPrint("    autoChartistEODPatternsYes => "+globalContext.longTermPatternsEnabled);
					}
					if (privilege.equals("javacharts.savedStyles"))
					{
						// stylesEnabled decides whether processConfig keeps style. keys, so it
						// must be set before the config reply is processed; init applies it before
						// start runs.
						globalContext.stylesEnabled = DateUtils.parseBoolean(value, false);
						Logger.debugPrint("    savedStylesYes => "+globalContext.stylesEnabled);
					}
					if (privilege.equals("javacharts.savedStyles"))
					{
						globalContext.stylesEnabled = DateUtils.parseBoolean(value, false);
						Logger.debugPrint("    savedStylesYes => "+globalContext.stylesEnabled);
					}
					if (privilege.equals("javacharts.forceStandardStreaming"))
					{
						globalContext.forceStandardStreaming = DateUtils.parseBoolean(value, false);
						Logger.debugPrint("    forceStandardStreamingYes => "+globalContext.forceStandardStreaming);
					}
					if (privilege.equals("javacharts.showTrades.enabled"))
					{
						globalContext.tradesEnabled = DateUtils.parseBoolean(value, false);
						Logger.debugPrint("    tradingYes => "+globalContext.tradesEnabled);
					}
					if (privilege.equals("javacharts.placeTrades.enabled"))
					{
						globalContext.tradingEnabled = DateUtils.parseBoolean(value, false);
						Logger.debugPrint("    placeTradesYes => "+globalContext.tradingEnabled);
					}					
					if (privilege.equals("trade.applet.url"))
					{
						globalContext.tradeUrl = value;
						Logger.debugPrint("    tradingLink => "+globalContext.tradeUrl);
					}
					if (privilege.equals("javacharts.watchlistLinks"))
					{
						globalContext.showResearchMenus = DateUtils.parseBoolean(value, true);
						Logger.debugPrint("    watchListLinksYes => "+globalContext.showResearchMenus);
					}
					if (privilege.equals("javacharts.feedbackMailAddress"))
					{
						globalContext.feedbackEmail = value;
						Logger.printIfLevel("    feedbackMailAddress => "+globalContext.feedbackEmail, 2);
					}
					if (privilege.equals("javacharts.savethischart"))				{
						globalContext.saveChartEnabled = DateUtils.parseBoolean(value, false);
						Logger.debugPrint("    saveChartYes => "+globalContext.saveChartEnabled);
					}					if (privilege.equals("savethischart.maxWidth"))				
					{
						globalContext.maxWidth = DateUtils.parseInt(value, 468);
						Logger.debugPrint("    maxWidth => "+globalContext.maxWidth);
					}					if (privilege.equals("savethischart.maxHeight"))				
					{
						globalContext.maxHeight = DateUtils.parseInt(value, 450);
						Logger.debugPrint("    maxHeight => "+globalContext.maxHeight);
					}
					if (privilege.equals("javacharts.saveChartUrl"))				
					{
						globalContext.saveChartUrl = value;
						Logger.debugPrint("    saveChartUrl => "+globalContext.saveChartUrl);
					}
				}
			}
			catch (Exception e) { Logger.reportException("CM.04. Error in preconfig", e); }
		}
		return true;
	}

	/**
	 * True only when the context exists, remainDetached is granted and the chart is detached. In
	 * that case it also docks the chart, and destroy and stop then only save the style.
	 */
	private final boolean canDestroy()
	{
		boolean flag = globalContext != null && globalContext.remainDetached && chartHolder.chartView.isDetached();
		if (flag)
			chartHolder.chartView.dockChart();
		return flag;
	}

	/**
	 * Raises each handler's detached frame, or the frame enclosing its view when it is not
	 * detached, last child first. Null handlers and views with no window are skipped.
	 */
	public final void bringToFront()
	{
		Vector childFrames = globalContext.childFrames;
		for (int i = childFrames.size()-1; i >= 0; --i) 
		{
			ChartStyleHandler handler = (ChartStyleHandler)childFrames.elementAt(i);
			if (handler != null)
			{
				Window window = handler.chartView.detachedFrame == null ? ChartUtils.findFrame(handler.chartView) : handler.chartView.detachedFrame;
				if (window != null)
					window.toFront();
			}
		}
	}

	/**
	 * Called from start on the caller's thread. The first call requests the user profile, plus
	 * stock and futures market info when those are enabled and wizard.yes is set; the reply
	 * reaches onResult as "config". Later calls only log.
	 */
	public final void run() 
	{
		Logger.printIfLevel("run.start "+running, 4);
		if ( !configLoaded )
		{
			configLoaded = true;
			// Outside application mode, a detached frame is hidden and then shown again.
			if (chartHolder.chartView.detachedFrame != null && !JavaChart.isApplication())
			{
				chartHolder.chartView.detachedFrame.hide();
				chartHolder.chartView.detachedFrame.show();
			}
			Logger.printIfLevel("Loading of config information...", 4);
			String url =
				"/servlet/UserConfigServer?realm=JC"+
				"&version=1"+
				"&action=config.get"+
				"&authkey="+GlobalContext.authKey+
				"&content=user.profile"+
				(globalContext.equitiesEnabled && globalContext.getBoolean("wizard.yes") ? ",stock.marketinfo" : "")+
				(globalContext.futuresEnabled && globalContext.getBoolean("wizard.yes")? ",future.marketinfo" : "");
			// Replaces the key for logging: "...&authkey=abc&content=user.profile" becomes
			// "...&authkey=***&content=user.profile".
			String loggedUrl = url.substring(0, url.indexOf("&authkey=")+9)+"***"+url.substring(url.indexOf("&content="));
			Logger.logEvent("Start "+loggedUrl);
			Logger.printIfLevel("Start "+loggedUrl, 1);
			DataRequest idserver = new DataRequest();
			idserver.map((new Marker(0, "config", url, null, this)));
		}
		Logger.printIfLevel("run.end "+running, 4);
	}

	public final void changeChartIndex(String s)
	{
		try 
		{ 
			// The index is shifted by one, so "0" selects period 1, and an unparsable value also
			// selects period 1. The view then refreshes itself and its detached copy.
			int index = DateUtils.parseInt(s, 0);
			chartHolder.chartView.selectPeriod(++index, false);
			chartHolder.chartView.requestRefresh();
			chartHolder.chartView.refreshDetached();
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	public final void setColorBars(String s)
	{
		chartHolder.applyStyleParam("colorBars", s);
	}

	public final void setCursorType(String s)
	{
		chartHolder.applyStyleParam("cursorType", s);
	}

	public final void setSymbol(String s)
	{
		chartHolder.chartView.selectPeriodByCode(s, false);
	}

	public final void setExpandChart(String s)
	{
		chartHolder.applyStyleParam("expandChart", s);
	}

	/**
	 * Unknown names are ignored. A stored "RSI|MACD" is applied as the studySet value "RSI:MACD".
	 */
	public final void setStudySet(String s)
	{
		if (studySets.containsKey(s)) 
		{
			String studies = (String)studySets.get(s);
			chartHolder.applyStyleParam("studySet", studies.replace('|', ':'));
		}
	}

	public final void setChartName(String s)
	{
		chartHolder.chartView.selectInterval(s);
	}

	/**
	 * Resets the study list dialog, loads it from s and refreshes the detached view; errors are
	 * printed.
	 */
	public final void setChartData(String s)
	{
		try 
		{ 
			chartHolder.getStudyListDialog().reset();
			chartHolder.getStudyListDialog().loadFrom(s);
			chartHolder.chartView.refreshDetached();
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	public final void setTitle(String s)
	{
		setChartName(s);
	}

	/**
	 * The position is saved on the view even when the chart is not detached, and a detached frame
	 * is moved at once.
	 */
	public final void setLocation(int x, int y)
	{
		chartHolder.chartView.savedX = x;
		chartHolder.chartView.savedY = y;
		if (chartHolder.chartView.detachedFrame != null)
			chartHolder.chartView.detachedFrame.setLocation(x, y);
	}

	public final void setLogScale(String s)
	{
		chartHolder.applyStyleParam("logScale", s);
	}

	/**
	 * Only a value that parses to 1 shows the toolbar; anything else, including unparsable text,
	 * hides it.
	 */
	public final void setAutoScale(String s)
	{
		try 
		{ 
			boolean flag = DateUtils.parseInt(s, 0) == 1;
			chartHolder.chartView.setToolbarVisible(flag);
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Stores the inverse: "1" means shown, so hideTrendlines becomes "0", and any other value
	 * hides the trendlines.
	 */
	public final void setTrendlinesHidden(String s)
	{
		chartHolder.applyStyleParam("hideTrendlines", s.equals("1") ? "0" : "1");
	}

	/**
	 * Uses the same parsing as setAutoScale, here for left-panel visibility.
	 */
	public final void setExpanded(String s)
	{
		try 
		{ 
			boolean flag = DateUtils.parseInt(s, 0) == 1;
			chartHolder.chartView.setLeftPanelVisible(flag);
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Uses the same parsing as setAutoScale, here for the left panel's options.
	 */
	public final void setStudiesShown(String s)
	{
		try 
		{ 
			boolean flag = DateUtils.parseInt(s, 0) == 1;
			chartHolder.chartView.leftPanel.setOptionsVisible(flag);
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Same inversion as setTrendlinesHidden, applied to hideStudies.
	 */
	public final void setStudiesHidden(String s)
	{
		chartHolder.applyStyleParam("hideStudies", s.equals("1") ? "0" : "1");
	}

	/**
	 * Same inversion as setTrendlinesHidden, applied to hideVolume.
	 */
	public final void setVolumeHidden(String s)
	{
		chartHolder.applyStyleParam("hideVolume", s.equals("1") ? "0" : "1");
	}

	/**
	 * Before init creates the view, the size is kept in pendingSize. Afterwards it becomes the
	 * view's default size and also resizes a detached frame.
	 */
	public final void setSize(int width, int height)
	{
		if (chartHolder.chartView != null)
		{
			chartHolder.chartView.defaultWidth = width;
			chartHolder.chartView.defaultHeight = height;
		} 
		else pendingSize = new Dimension(width, height);
		if (chartHolder.chartView != null && chartHolder.chartView.detachedFrame != null)
			chartHolder.chartView.detachedFrame.setSize(width, height);
	}

	public final void setChartFlag(String s)
	{
		chartHolder.applyStyle(s, false);
	}

	/**
	 * Requests symbol s on every non-null child handler, last child first.
	 */
	public final void broadcastSymbol(String s)
	{
		Vector childFrames = globalContext.childFrames;
		for (int i = childFrames.size()-1; i >= 0; --i) 
		{
			ChartStyleHandler handler = (ChartStyleHandler)childFrames.elementAt(i);
			if (handler != null)
			{
				handler.quoteSource.requestChecked(s, handler.chartView.buildRequestParams());
			}
		}
	}

	public final void showDetachletFromText(String s)
	{
		Logger.printIfLevel("CA.showDetachlet="+s, 8);
		// A value that parses as true detaches the chart; anything else docks it.
		boolean flag = DateUtils.parseBoolean(s, false);
		chartHolder.chartView.setDetached(flag);
	}

	public final void showDetachlet(boolean flag)
	{
		Logger.printIfLevel("CA.showDetachlet="+flag, 8);
		chartHolder.chartView.setDetached(flag);
	}

	/**
	 * Builds "prefix|windowBounds=x,y,width,height", for example "c1|windowBounds=10,20,400,300",
	 * and applies it to the first child handler with a matching windowId. The main handler is also
	 * detached. A "symbol=" value found in that string, up to the next '|', is then requested on
	 * the handler.
	 */
	public final void setWindowBounds(String windowId, String prefix, String width, String height, String x, String y)
	{
		String key = prefix+"|windowBounds";
		String style = key+"="+x+","+y+","+width+","+height;
		Vector childFrames = globalContext.childFrames;
		for (int i = 0; i < childFrames.size(); ++i)
		{
			ChartStyleHandler handler = (ChartStyleHandler)childFrames.elementAt(i);
			if (handler.windowId != null && handler.windowId.equals(windowId))
			{
				final String symbolPrefix = "symbol=";
				String sym = null;
				int idx = style.indexOf(symbolPrefix);
				if (idx != -1) {
					idx += symbolPrefix.length();
					int endIdx = style.indexOf("|", idx);
					if(endIdx != -1) {
						sym = style.substring(idx, endIdx);
					} else
						sym = style.substring(idx);
				}
				handler.applyStyle(style, false);
				
				if (handler == chartHolder) {
					handler.chartView.detachChart();
				}
				
				if(sym != null) {
					handler.quoteSource.requestChecked(sym, handler.chartView.buildRequestParams());
				}
				
				return;
			}
		}
		// no child frame has this window id
		chartHolder.chartView.leftPanel.openChartWindow(windowId, style, false);
	}

	/**
	 * Sets running. On the first start since creation, or since the last stop, it calls run
	 * directly, so the config request is sent before start returns. When applet.start is true, a
	 * warning line is logged.
	 */
	public final void start()
	{
		Logger.printIfLevel("start.start "+running, 4);
		running = true;
		if (repaintThread == null)
		{
			repaintThread = new Thread(this, "Repainter");
			// runs synchronously on the calling thread
			repaintThread.run();
		}
		if (DateUtils.parseBoolean(globalContext.getString("applet.start"), false))
			Logger.warn("Applet started");
		Logger.printIfLevel("start.end "+running, 4);
	}

	/**
	 * Does nothing unless streaming is enabled. Otherwise it waits 50 ms, polls the quote source's
	 * pending flag every 50 ms for up to 30 seconds, then starts streaming even if a request is
	 * still pending.
	 */
	public final void waitForRepaint()
	{
		if ( !globalContext.streamingEnabled )
			return;
		ChartUtils.sleep(50L);
		long start = System.currentTimeMillis();
		while (chartHolder.quoteSource.pending && System.currentTimeMillis() - start < 30000L)
			ChartUtils.sleep(50L);
		chartHolder.startStreaming();
	}

	public final void stop()
	{
		// When canDestroy has docked a detached chart, only the style is saved and running stays
		// true.
		if (canDestroy()) 
			chartHolder.saveStyle(null, true, true);
		else 
		{
			Logger.printIfLevel("stop.start "+running, 4);
			// Clearing repaintThread lets the next start call run again; configLoaded stays set,
			// so that call does not fetch the config again.
			running = false;
			repaintThread = null;
			Logger.printIfLevel("start.end "+running, 4);
		}
	}

	/**
	 * Stops streaming on the main handler; waitForRepaint starts it again.
	 */
	public final void refresh()
	{
		chartHolder.stopStreaming();
	}

}
