/*
 * Holds the shared state of one charting applet session: applet parameters read at construction,
 * many feature flags, and the outline tree of studies, styles, index lists, watch lists and
 * exchange lists that the interface browses. The constructor adds the instance to a static list,
 * so getInstance returns the first one built, and seeds the inherited scope with flags inverted
 * from "*.hide" parameters that later methods read back through getBoolean. loadStudies registers
 * the study specs and then rebuilds the whole tree through buildTreeModel. Watch-list and style
 * changes update the in-memory collections and the tree, and most also call UserConfigRequests to
 * store the change on the server.
 */
package unnamed;

import java.applet.Applet;
import java.awt.Frame;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import prophet.chart.JavaChart;

public class GlobalContext extends ConfigScope implements UiConstants {

    /**
     * Parallel to indexNames: the same position pairs a symbol with its display label when
     * buildTreeModel fills the default index list.
     */
    public static final String[] indexSymbols = { "$INDU", "$COMP", "$TRAN", "$UTIL", "$XAU",
                    "$XMI", "$COMPQ", "$NDX", "$OEX", "$SPX" };

    /**
     * Must stay the same length as indexSymbols, because buildTreeModel indexes both arrays with a
     * loop bounded by indexSymbols.length.
     */
    public static final String[] indexNames = { "DJ 30", "DJ Comp", "DJ Trans", "DJ Util",
                    "Gold/Silver", "Major Mkt", "NASDAQ", "NDX 100", "S&P 100",
                    "S&P 500" };

    /**
     * A style stored under this name is kept in styleValues but gets no "My Styles" tree node and
     * is left out of getStyleNames.
     */
    public static String defaultStyleName = "(default)";

    /**
     * Each constructed context is appended here; getInstance returns element 0, so the first
     * context wins over later ones.
     */
    public static final Vector instances = new Vector();

    /**
     * Static, so each new context overwrites it from its applet; getBaseUrl builds its URL from
     * whatever value was set last.
     */
    public static String mainHost = "www.vendor.example";

    /**
     * Generated from a random long on the first construction only; later contexts keep the same
     * value.
     */
    public static String sessionId = null;

    /**
     * Set by the constructor only when JavaChart reports it is running as an application.
     */
    public static String authKey = null;

    public String feedbackEmail = "feedback@vendor.example";

    public ChartController adapter = null;

    public Applet applet = null;

    public String baseHost = null;

    /**
     * Document-base host, replaced by the "host" parameter when given, then lowercased and
     * trimmed.
     */
    public String host = null;

    public URL codeBase = null;

    public URL documentBase = null;

    public String clientName = null;

    public String clientVersion = null;

    public String contextPath = null;

    public String referer = null;

    public String locale = null;

    /**
     * Null both when USERNAME is missing and when it is blank, so callers need only a null test.
     */
    public String userName = null;

    public String scope = null;

    public Vector childFrames = new Vector();

    public Vector studies = new Vector();

    public NodeTreeModel treeModel = new NodeTreeModel();

    /**
     * parseSymbols routes "NYSE " groups under this node; buildTreeModel adds it to the tree only
     * when "toplist.yes" is set, as it does for the NASDAQ and AMEX lists below.
     */
    public OutlineNode nyseList = new OutlineNode("NYSE", null, true);

    public OutlineNode nasdaqList = new OutlineNode("NASDAQ", null, true);

    public OutlineNode amexList = new OutlineNode("AMEX", null, true);

    /**
     * Reached by position through getStudySet and removeStudySet, so indexes shift after a
     * removal.
     */
    private Vector studySetList = new Vector(); // list of StudySet objects

    /**
     * Maps a frame title or timeframe to its RecentBuffer; entries are created lazily by
     * recentItems.
     */
    private Hashtable recentBuffers = new Hashtable();

    private long lastCheckTime = 0;

    /**
     * Kept sorted by name by createFavorite; each Item's count is the list's id and its series is
     * the list's tree node.
     */
    public Vector watchLists = new Vector(); // list of Items

    public Hashtable spreadFormulas = new Hashtable();

    public Vector pendingItems = new Vector();

    /**
     * Style name to style value; filled and changed only while stylesEnabled is true.
     */
    private Hashtable styleValues = new Hashtable();

    /**
     * Cleared and refilled by buildTreeModel in the same order the index nodes are added.
     */
    public Vector indexPairs = new Vector();

    // flags

    public boolean tdcEnabled = false;

    public boolean termsAccepted = false;

    public boolean wizardEnabled = false;

    public boolean toplistEnabled = false;

    public boolean profileEnabled = false;

    public boolean volumeEnabled = false;

    public boolean allStudies = false;

    public boolean searchEnabled = false;

    public boolean liveOnly = false;

    public boolean lockedVisible = false;

    public boolean tdcHidden = false;

    public boolean detachletEnabled = false;

    public boolean volumeHidden = false;

    public String webOrigin = null;

    public boolean toplistShown = false;

    public int maxWidth = 468;

    public int maxHeight = 450;

    public boolean autoRefresh = true;

    public int retryCount = 0;

    /**
     * Milliseconds, so the default is 30 seconds.
     */
    public int refreshInterval = 30 * 1000;

    public boolean heatIndexEnabled = false;

    public boolean recogniaPatterns = false;

    public boolean studiesShown = false;

    public boolean groupStudies = false;

    public boolean showFutures = false;

    public boolean showSpread = false;

    public boolean debugMode = false;

    public boolean useCache = false;

    public boolean cacheEnabled = false;

    public boolean bondsEnabled = false;

    public boolean fxEnabled = false;

    public boolean stylesEnabled = false;

    public boolean indexesEnabled = false;

    /**
     * 1 only when the "detachlet.mode" parameter is exactly "close"; otherwise it stays 0.
     */
    public int detachletMode = 0;

    public boolean detachletHidden = false;

    public boolean chartsVisible = false;

    /**
     * Set to true in buildTreeModel's finally block, so it becomes true even when the build
     * throws.
     */
    public boolean treeModelInitialized = false;

    public int layoutMode = 0;

    public String lastRefreshUrl = null;

    public OutlineNode myStudies;

    public OutlineNode myStyles;

    public OutlineNode technicalStudies;

    public OutlineNode defaultGroupNode;

    public OutlineNode indexNode;

    public long startTime = 0;

    public int sequenceCounter = 0;


    public int lastErrorCode = 0;

    public boolean intradayEnabled = false;

    public int intradayDays = 0;

    public boolean extendedQuotes = false;

    public boolean flipChartsEnabled = false;

    public boolean streamingEnabled = false;

    public boolean forceStandardStreaming = false;

    public boolean spreadFormulasEnabled = false;

    public boolean adsEnabled = false;

    public boolean otacatsEnabled = false;

    public boolean heikinAshiEnabled = false;

    public boolean investToolsEnabled = false;

    public boolean drawingToolsEnabled = false;

    public boolean fibDrawingsEnabled = false;

    public boolean remainDetached = false;

    public boolean patternsEnabled = false;

    public boolean shortTermPatternsEnabled = false;

    public boolean longTermPatternsEnabled = false;

    public boolean tradesEnabled = false;

    public boolean tradingEnabled = false;

    public String tradeUrl = null;

    public boolean showResearchMenus = true;

    public boolean saveChartEnabled = false;

    public String saveChartUrl = null;

    public String screenName = null;

    public String brokerName = null;

    public String partnerId = null;

    public boolean onlyOneWatchList = false;

    public int selectedWatchIndex = 0;

    public String selectedStyle = null;

    public boolean equitiesEnabled = false;

    public boolean futuresEnabled = false;

    public boolean optionsEnabled = false;

    public boolean layoutPending = false;

    public Vector frames = new Vector();

    public int symbolCount = 0;

    public int symbolLimit = 0;

    public int loadCount = 0;

    public String server = null;

    public String tcpip = null;

    public int port = 0;

    public String tradingJournal = "http://www.charting.example/manage/tradingjournal.jsp?&symbol=";

    public String currentSymbol = null;


    /**
     * Written by setProperty and read by getBooleanProperty; separate from both the applet
     * parameters and the inherited scope values.
     */
    private Hashtable paramStore = new Hashtable();


    public GlobalContext (ChartController adapter, JavaChart applet) {

        super("global");

        // authKey is static, so an application run shares one key among all contexts.
        if (JavaChart.isApplication()) {
            authKey = JavaChart.getAuthKey();
        }

        this.adapter = adapter;
        this.applet = applet;
        this.startTime = System.currentTimeMillis();

        // Storing these in the scope lets code that looks values up by key reach the controller
        // and applet.
        put("adapter", adapter);
        put("applet", applet);

        // On any exception from getHost the static host falls back to a fixed default so
        // getBaseUrl still has a value.
        try {
            mainHost = applet.getHost();
            Logger.debugPrint("Main host " + mainHost);
        } catch (Exception err) {
            Logger.reportException("GC.mh", err);
            mainHost = "www.vendor.example";
        }

        // Registered before any parameter is read, so getInstance can find this context even if a
        // later step throws.
        instances.addElement(this);

        Logger.logEvent("GlobalContext.init " + applet.size().width + " " + applet.size().height);

        if (sessionId == null) {
            sessionId = String.valueOf(DateUtils.randomLong());
        }

        // configure data source hosts

        documentBase = applet.getDocumentBase();
        codeBase = applet.getCodeBase();

        if (Logger.echoToConsole) {
            Logger.debugPrint("Document=<" + documentBase + "> Code=<" + codeBase + ">");
        }

        // The "host" parameter overrides the document-base host; the result is normalized to
        // lowercase without surrounding spaces.
        host = applet.getDocumentBase().getHost();
        if (getParameter("host") != null) {
            host = getParameter("host");
        }
        host = host.toLowerCase().trim();

        // init user name

        userName = null;
        try {
            userName = getParameterOr("USERNAME", null);
            if (DateUtils.isBlank(userName)) {
                userName = null;
            }
        } catch (Exception err) {
        }

        scope = getParameterOr("scope", "default");
        locale = getParameterOr("locale", "default");
        partnerId = getParameterOr("partnerid", "");

        // Each "*.hide" parameter is inverted into a positive flag: "tdc.hide=true" stores
        // tdc=false, and a missing parameter stores true. addProfileItem and buildTreeModel read
        // "profile.yes" and "toplist.yes" back from here.
        putBoolean("tdc", ! getBooleanParameter("tdc.hide", false));

        recogniaPatterns = getBooleanParameter("recognia", false);

        putBoolean("wizard.yes", ! getBooleanParameter("wizard.hide", false));
        putBoolean("toplist.yes", ! getBooleanParameter("toplist.hide", false));
        putBoolean("profile.yes", ! getBooleanParameter("profile.hide", false));
        putBoolean("volume.yes", ! getBooleanParameter("volume.hide", false));
        putBoolean("search.yes", ! getBooleanParameter("search.hide", false));

        putBoolean("liveonly", getBooleanParameter("liveonly", false));

        // Defaults are 0 for the top margin and 5 for the right margin when the parameters are
        // absent or unparsable.
        putInt("margin.top", getIntParameter("margin.top", 0));
        putInt("margin.right", getIntParameter("margin.right", 5));

        put("agreement.script", (Object) "http://www.vendor.example/forms/termsofuse.jsp" );

        // The print and note scripts point at the same page, built from getBaseUrl as it stands
        // after mainHost was set above.
        put("print.script", (Object)(getBaseUrl() + "/applets/javachart/PrintDoc.jsp?id=" ));

        put("note.script", (Object)(getBaseUrl() + "/applets/javachart/PrintDoc.jsp?id=" ));

        putInt("ad.zone", getIntParameter("ad.zone", 40));

        // Any other value, including a missing parameter, leaves detachletMode at 0.
        if (getParameterOr("detachlet.mode", "").equals("close")) {
            detachletMode = 1;
        }

        detachletHidden = getBooleanParameter("detachlet.hide", false);

        treeModelInitialized = false;

        // The script paths below are only echoed for debugging; nothing here stores them.
        if (Logger.echoToConsole) {
            Logger.debugPrint("    User=<" + userName + ">");
            Logger.debugPrint("    Host=<" + host + ">");

            Logger.debugPrint("    authScript=   </"
                            + "servlet/UserConfigServer?realm=JC&version=1&action=config.get&content=user.privileges>");

            Logger.debugPrint("    configScript= </"
                            + "servlet/UserConfigServer?realm=JC&version=1&action=config.get>");

            Logger.debugPrint("    quoteScript=  </"
                            + "servlet/QuoteDataServer?format=BINARY2&version=1>");

            Logger.debugPrint("    newsPage=     <http://www.vendor.example/explore/research.jsp?symbol=>");

            Logger.debugPrint("    printPage=    <" + getString("print.script") + ">");
        }

    }


    /**
     * Lets the user pick a watch list and adds the symbol to it. Returns false when no list is
     * chosen or the symbol is blank, true without a server call when the symbol is already in the
     * list, and otherwise asks the server first and changes the tree only if the server accepts.
     */
    public final boolean copySymbolToWatchList (Frame owner, String charSymbol, String charName) {

        Item target = chooseFavorite(
                        owner
                        , "Add Favorite"
                        , "Add Symbol " + charSymbol + " Into:"
                        );

        if (target == null || DateUtils.isBlank(charSymbol)) {
            return false;
        }

        // Duplicates are found by item id (the node description) under the chosen list's node.
        if ((findItem(target.series, charSymbol)) != null) {
            return true;
        }

        // target.count is the list's id; true requests an add rather than a removal.
        boolean persistent = UserConfigRequests.updateWatchlistSymbols(
                        this
                        , target.count
                        , charSymbol
                        , true
                        );

        if (persistent) {
            // For option symbols a name of the form symbol plus "-" plus text is cut to the text:
            // symbol "X1" with name "X1-Desc" is stored as "Desc".
            if (charName.startsWith(charSymbol + "-") && DataEngine.isOptionSymbol(charSymbol)) {
                charName = charName.substring(charSymbol.length() + 1);
            }

            addItem(target.series, charSymbol, charName, true);

            return true;
        } else {
            String errMessage = "Symbol has not been added to the watch list";

            // The server's last error text, when present, replaces the generic message shown in
            // the dialog.
            if (UserConfigRequests.getLastError() != null) {
                errMessage = UserConfigRequests.getLastError();
            }

            new MessageDialog(
                            owner
                            , "Server Error"
                            , errMessage
                            ).show();
            return false;
        }
    }


    /**
     * Adds a leaf under the top-level node named parentName. Does nothing for a null symbol or
     * when "profile.yes" is false; a null label falls back to the symbol, and lookup or insert
     * failures are logged rather than thrown.
     */
    public final void addProfileItem (String parentName, String symbol, String label) {

        if (symbol == null) {
            return;
        }

        if (! getBoolean("profile.yes")) {
            return; // profiling disabled in this mode
        }

        if (label == null) {
            label = symbol;
        }

        OutlineNode parentNode = null;

        try {
            parentNode = treeModel.findByName(parentName);
            addItem(parentNode, symbol, label, false);
        } catch (Exception err) {
            Logger.reportException(
                            "SW.01: " + parentNode
                            + " " + parentName
                            + " " + symbol + " "
                            + userName
                            , err);
        }
    }


    /**
     * Creates a node whose display name is label and whose description is itemId, which is what
     * findItem searches. New nodes start hidden and are selected only when lockedVisible is on and
     * the parent is locked, as watch-list nodes made by createFavorite are. The tree places the
     * node in sorted position; failures are logged.
     */
    public final void addItem (OutlineNode parentNode, String itemId, String label, boolean checked) {

        try {
            OutlineNode node = new OutlineNode(label, itemId);
            node.checked = checked;
            node.selected = lockedVisible && parentNode.locked;
            node.visible = false;
            treeModel.insertChildSorted(node, parentNode);
        } catch (Exception err) {
            Logger.reportException("SW.02: " + parentNode.name + " " + itemId, err);
        }
    }


    public final void addStudySet (StudySet newSet) {
        studySetList.addElement(newSet);
    }


    /**
     * First value wins: a name already present is ignored here, unlike saveStyle, which replaces
     * it. The tree node uses the style name as label and the style value as its id.
     */
    public final void rememberStyle (String styleName, String styleValue) {

        if (! stylesEnabled) {
            return;
        }

        if (! styleValues.containsKey(styleName)) {
            if (! styleName.equals(defaultStyleName)) {
                addProfileItem("My Styles", styleValue, styleName);
            }
            styleValues.put(styleName, styleValue);
        }
    }


    /**
     * Builds a locked tree node whose id is groupId as a string and an Item that links name, id
     * and node, then inserts the Item in name order.
     */
    public final Item createFavorite (String groupName, int groupId, boolean saveRemotely) {

        OutlineNode node = new OutlineNode(groupName, String.valueOf(groupId), true);
        node.locked = true;

        Item newItem = new Item();
        newItem.name = groupName;
        newItem.count = groupId;
        newItem.series = node;

        // keep the favorites sorted by name
        int insertIndex = 0;

        // Stops at the first list whose name sorts after the new one, so equal names go after
        // existing ones. With "Alpha" and "Gamma", "Beta" goes at index 1; an empty list gives
        // index 0. compareTo is case-sensitive, so uppercase names sort before lowercase.
        if (watchLists.size() != 0) {

            for (;
                            insertIndex < watchLists.size();
                            insertIndex++) {

                Item listItem = (Item) watchLists.elementAt(insertIndex);

                if (newItem.name.compareTo(listItem.name) < 0) {
                    break;
                }
            }
        }

        watchLists.insertElementAt(newItem, insertIndex);

        // On a failed remote create, the list entry is removed and null is returned before the
        // tree node is added.
        if (saveRemotely && ! UserConfigRequests.createWatchlist(this, newItem)) {
            watchLists.removeElement(newItem);
            return null;
        }

        // The tree only gets the node after a successful remote create, or right away when
        // saveRemotely is false.
        treeModel.insertSorted(node, true);
        treeModel.notifyChange(true);

        return newItem;
    }


    /**
     * The recentItems call creates the buffer if missing, so the lookup below never returns null.
     */
    public final void recordLoadTime (String timeframe, long recentLong) {

        recentItems(timeframe); // force creation

        RecentBuffer buffer = (RecentBuffer) recentBuffers.get(timeframe);

        buffer.updateTime(recentLong);
    }


    /**
     * Removes the symbol from the chosen list locally before telling the server, and ignores the
     * server's result, so the local tree changes even when the server update fails.
     */
    public final void deleteFavorite (Frame owner, String charSymbol) {

        Item target = chooseFavorite(
                        owner
                        , "Delete Favorite"
                        , "Delete Symbol " + charSymbol
                        + " From:"
                        );

        if (target == null || DateUtils.isBlank(charSymbol)) {
            return;
        }

        removeSymbol(target.series, charSymbol);
        UserConfigRequests.updateWatchlistSymbols(this, target.count, charSymbol, false);
    }


    /**
     * Search errors are swallowed and give null, the same result as "not found".
     */
    public final OutlineNode findItem (OutlineNode parentNode, String itemId) {

        OutlineNode item = null;

        try {
            item = treeModel.findByDescription(itemId, parentNode);
        } catch (Exception err) {
        }

        return item;
    }


    public final Applet getApplet () {
        return applet;
    }


    public final TechnicalIndicators2 getFirstStudy () {
        // Null until loadStudies has run; after it, element 0 is the TechnicalIndicators2
        // instance.
        return studies.size() == 0 ? null : (TechnicalIndicators2) studies.elementAt(0);
    }


    public final boolean getBooleanParameter (String name, boolean defaultValue) {
        // Parsing and the fallback for a missing or unreadable value are left to
        // DateUtils.parseBoolean on the raw applet parameter.
        return DateUtils.parseBoolean(applet.getParameter(name), defaultValue);
    }


    /**
     * Returns the first context created, not the latest, and null before any has been constructed.
     */
    public static final GlobalContext getInstance () {
        return instances.size() > 0 ? (GlobalContext) instances.elementAt(0) : null;
    }


    /**
     * Finds the handler whose chart is shown in the given window: its detached frame when it has
     * one, otherwise the frame found from the chart view. Frames are compared by identity; no
     * match gives null.
     */
    public final ChartStyleHandler findHandler (Frame frame) {

        for (int index = 0; index < childFrames.size(); index++) {

            ChartStyleHandler entry = (ChartStyleHandler) childFrames.elementAt(index);

            if (frame
                            == (entry.chartView.detachedFrame == null
                            ? ChartUtils.findFrame(entry.chartView)
                            : entry.chartView.detachedFrame)) {
                return entry;
            }
        }

        return null;
    }


    public final int getIntParameter (String name, int defaultValue) {
        return DateUtils.parseInt(applet.getParameter(name), defaultValue);
    }


    /**
     * Creates a buffer per title on first use and returns its live item vector, so changes a
     * caller makes show up in later calls.
     */
    public final Vector recentItems (String frameTitle) {

        RecentBuffer recentItemList = (RecentBuffer) recentBuffers.get(frameTitle);

        if (recentItemList == null) {
            recentItemList = new RecentBuffer(this);
            recentBuffers.put(frameTitle, recentItemList);
        }

        return recentItemList.items;
    }


    public final String getSecureBaseUrl () {
        // Uses the document-base host rather than mainHost, so the two URL builders can name
        // different hosts.
        return "https://" + documentBase.getHost() + "/";
    }


    public final String getParameter (String name) {
        return getParameterOr(name, null);
    }


    /**
     * Only a missing parameter gets the default; an empty string is returned as is.
     */
    public final String getParameterOr (String name, String defaultValue) {
        String returnValue = applet.getParameter(name);
        return returnValue == null ? defaultValue : returnValue;
    }


    public static final String getBaseUrl () {
        // The result already ends with "/".
        return "http://" + mainHost + "/";
    }


    /**
     * With no watch lists returns null without a dialog; with exactly one returns it without
     * asking; with more, shows a dialog and returns null unless the user confirms.
     */
    public final Item chooseFavorite (

                    Frame parentFrame
                    , String dlogTitle
                    , String dlogPrompt

                    ) {

        if (watchLists.size() <= 0) {
            return null;
        }

        Item target = null;

        if (watchLists.size() == 1) {
            target = (Item) watchLists.elementAt(0);
        }

        if (target == null) {

            WatchListDialog dlog = new WatchListDialog(this, parentFrame, dlogTitle, dlogPrompt);
            dlog.show();

            if (((OkCancelDialog) dlog).confirmed) {
                target = dlog.getSelectedWatchList();
            }
        }

        return target;
    }


    public final StudySet getStudySet (int index) {
        // An index outside 0 to getStudyCount() - 1 makes Vector.elementAt throw
        // ArrayIndexOutOfBoundsException.
        return (StudySet) studySetList.elementAt(index);
    }


    public final int getStudyCount () {
        return studySetList.size();
    }


    public final String getStyle (String name) {
        return (String) styleValues.get(name);
    }


    /**
     * Returns a new sorted vector of stored style names, leaving out the default style.
     */
    public final Vector getStyleNames () {

        Vector styleNames = new Vector();
        Enumeration nameList = styleValues.keys();

        while (nameList.hasMoreElements()) {

            String styleName = (String) nameList.nextElement();

            if (! styleName.equals(defaultStyleName)) {
                styleNames.addElement(styleName);
            }
        }

        ChartUtils.sortStrings(styleNames);

        return styleNames;
    }


    /**
     * Reads only values set through setProperty; a missing key gives defaultValue.
     */
    public final boolean getBooleanProperty (String key, boolean defaultValue) {
        return DateUtils.parseBoolean((String) paramStore.get(key), defaultValue);
    }


    /**
     * Loads the study list into StudyGroup.registry, clears the shared SeriesSpec registry and
     * studies so repeated calls don't register twice, registers two specs or three with the heat
     * index, then rebuilds the tree, which looks studies up through SeriesSpec.findByKey.
     */
    public final void loadStudies () {

        StudyGroup.loadStudyList(allStudies, heatIndexEnabled, groupStudies);

        SeriesSpec.registry.removeAllElements();
        studies.removeAllElements();

        TechnicalIndicators2 entry1 = new TechnicalIndicators2();
        SeriesSpec.register(entry1);
        studies.addElement(entry1);

        TechnicalIndicators entry2 = new TechnicalIndicators();
        SeriesSpec.register(entry2);
        studies.addElement(entry2);

        if (heatIndexEnabled) {
            HeatIndexFunction entry3 = new HeatIndexFunction();
            SeriesSpec.register(entry3);
            studies.addElement(entry3);
        }

        Logger.printIfLevel("StudyInfo.studyList " + SeriesSpec.registry.size(), 1);

        buildTreeModel();
    }


    /**
     * Rebuilds the tree from scratch with change events suspended; the finally block resumes them
     * even on failure. Top-level order is My Studies, My Styles, the default group, Technical
     * Studies, "uplist" groups, the index node, "downlist" groups, then the exchange lists.
     */
    private final void buildTreeModel () {

        OutlineNode groupParentNode;

        treeModel.setSuspended(true);

        try {
            Logger.printIfLevel("treeModelInitialized=" + treeModelInitialized + " " + allStudies, 1);

            treeModel.clear();
            indexPairs.removeAllElements();

            if (getBoolean("profile.yes")) {
                myStudies = new OutlineNode("My Studies", null);
                myStudies.active = true;
                treeModel.addNode(myStudies);

                if (stylesEnabled) {
                    myStyles = new OutlineNode("My Styles", null, true);
                    myStyles.active = true;
                    treeModel.addNode(myStyles);
                }
            }

            if (groupStudies) {
                defaultGroupNode = new OutlineNode(StudyGroup.defaultGroupName, null);
                defaultGroupNode.active = true;
                treeModel.addNode(defaultGroupNode);
            }

            technicalStudies = new OutlineNode("Technical Studies", null);
            technicalStudies.active = true;
            treeModel.addNode(technicalStudies);

            // Each registry loop starts at 1, skipping element 0. Items are added with the group
            // label as id and the spec code as display name.
            if (allStudies) {

                groupParentNode = new OutlineNode("All Studies", null);
                treeModel.addChild(groupParentNode, technicalStudies);

                // First pass builds one flat "All Studies" folder; a label already present as a
                // child description is skipped, so each study appears there once.
                for (int index1 = 1; index1 < StudyGroup.registry.size(); index1++) {

                    StudyGroup group = (StudyGroup) StudyGroup.registry.elementAt(index1);

                    if (group.label != null) {

                        SeriesSpec studyInfo = SeriesSpec.findByKey(group.label);

                        if (studyInfo != null) {

                            OutlineNode studyNode = null;
                            boolean isDupe = false;

                            for (studyNode = groupParentNode.firstChild;
                                            studyNode != null;
                                            studyNode = studyNode.nextSibling) {

                                if (studyNode.description != null
                                                && studyNode.description.equals(group.label)) {
                                    isDupe = true;
                                    break;
                                }
                            }

                            if (! isDupe) {
                                addItem(groupParentNode, group.label, studyInfo.code, false);
                            }
                        }
                    }
                }

                // Second pass: a header entry starts a new sub-folder, or switches to the
                // default-group node when it names that group and the node exists, and the entries
                // after it go there. A header with a matching spec is added as an item too.
                for (int index = 1; index < StudyGroup.registry.size(); index++) {

                    StudyGroup group = (StudyGroup) StudyGroup.registry.elementAt(index);

                    if (group.isHeader) {
                        if (group.label.equals(StudyGroup.defaultGroupName)
                                        && defaultGroupNode != null) {
                            groupParentNode = defaultGroupNode;
                        } else {
                            groupParentNode = new OutlineNode(group.label, null);
                            treeModel.addChild(groupParentNode, technicalStudies);
                        }
                    }

                    if (group.label != null) {

                        SeriesSpec studyInfo = SeriesSpec.findByKey(group.label);

                        if (studyInfo != null) {
                            addItem(groupParentNode, group.label, studyInfo.code, false);
                        }
                    }
                }
            } else {

                // Without allStudies, items go straight under Technical Studies, except after a
                // header naming the default group while that node exists.
                groupParentNode = technicalStudies;

                for (int index = 1; index < StudyGroup.registry.size(); index++) {

                    StudyGroup group = (StudyGroup) StudyGroup.registry.elementAt(index);

                    if (group.isHeader) {
                        if (group.label.equals(StudyGroup.defaultGroupName)
                                        && defaultGroupNode != null) {
                            groupParentNode = defaultGroupNode;
                        } else {
                            groupParentNode = technicalStudies;
                        }
                    }

                    if (group.label != null) {

                        SeriesSpec studyInfo = SeriesSpec.findByKey(group.label);

                        if (studyInfo != null) {
                            addItem(groupParentNode, group.label, studyInfo.code, false);
                        }
                    }

                }
            }

            addWizardList("uplist");

            // "indexlist.hide" removes the whole index section; otherwise the title defaults to
            // "Indices" when blank.
            if (! getBooleanParameter("indexlist.hide", false)) {

                String currentTitle = getParameter("stockwizard.indextitle");

                if (DateUtils.isBlank(currentTitle)) {
                    currentTitle = "Indices";
                }

                String indexParam = getParameter("stockwizard.indexlist");

                // A null index parameter gives the ten built-in indices; "none" in any case gives
                // no index node; a blank value gives an empty node; anything else is read as
                // "symbol|label|data" triples with the data discarded, so "$A|Alpha|x|$B|Beta|y"
                // adds two entries. A parse error is logged, and entries added before it stay.
                if (indexParam == null || ! indexParam.equalsIgnoreCase("none")) {

                    indexNode = new OutlineNode(currentTitle, null, true);
                    treeModel.addNode(indexNode);

                    if (indexParam == null) {
                        for (int index = 0; index < indexSymbols.length; index++) {
                            indexPairs.addElement(new NamePair(indexSymbols[index], indexNames[index]));
                            addItem(indexNode, indexSymbols[index], indexNames[index], true);
                        }
                    } else if (! DateUtils.isBlank(indexParam)) {

                        try {

                            Tokenizer symbolParser = new Tokenizer(indexParam, '|');

                            while (symbolParser.hasMore()) {

                                String symbolName = symbolParser.nextToken();
                                String symbolLabel = symbolParser.nextToken();
                                symbolParser.nextToken(); // skip the data field

                                indexPairs.addElement(new NamePair(symbolName, symbolLabel));
                                addItem(indexNode, symbolName, symbolLabel, true);
                            }
                        } catch (Exception ex) {
                            Logger.reportException("GC.01: " + indexParam, ex);
                        }
                    }

                    // Up to nine extra groups come from "stockwizard.indexlist.1" to ".9"; missing
                    // numbers are skipped. Each value must contain "|", which splits the group
                    // name from its symbol list.
                    for (int index = 1; index <= 9; index++) {

                        String currentList = getParameter("stockwizard.indexlist." + index);

                        if (currentList != null) {

                            int indexTokenPosition = currentList.indexOf("|");
                            addSymbolGroup(
                                            currentList.substring(0, indexTokenPosition)
                                            , currentList.substring(indexTokenPosition + 1)
                                            , indexNode
                                            , true
                                            );
                        }
                    }
                }

            }

        // Groups from "downlist" parameters land after the index node and before the exchange
        // lists.
        addWizardList("downlist");

            if (getBoolean("toplist.yes")) {
                treeModel.addNode(nyseList);
            }

            if (getBoolean("toplist.yes")) {
                treeModel.addNode(nasdaqList);
            }

            if (getBoolean("toplist.yes")) {
                treeModel.addNode(amexList);
            }

        } finally {
            treeModelInitialized = true;
            treeModel.setSuspended(false);
        }
    }


    /**
     * Reads "stockwizard." + parameterName + 1 to 9, with no dot before the number, skipping
     * missing ones. Each value is "group|triples"; the text before the first "|" names a new
     * top-level node, and the rest is parsed as symbol, name and data triples.
     */
    public final void addWizardList (String parameterName) {

        for (int listIndex = 1; listIndex <= 9; listIndex++) {

            String currentList = getParameter("stockwizard." + parameterName + listIndex);

            if (currentList != null) {

                int delimiterPosition = currentList.indexOf("|");

                String groupName = currentList.substring(0, delimiterPosition);
                String groupList = currentList.substring(delimiterPosition + 1);

                OutlineNode parentNode = new OutlineNode(groupName, null, true);
                treeModel.addNode(parentNode);

                addSymbols(groupList, parentNode, true);
            }
        }
    }


    /**
     * Routes a group by prefix to the matching exchange list, or otherwise appends "symbol|name"
     * pairs under the existing top-level node with that name. Cutting 4 or 6 characters keeps the
     * space after the prefix, so "NYSE Gainers" becomes the group " Gainers".
     */
    public final void parseSymbols (String groupName, String symbolList) {

        if (Logger.echoToConsole) {
            Logger.debugPrint("parseSymbols:->" + groupName + " :->" + symbolList);
        }

        if (DateUtils.isBlank(symbolList)) {
            return;
        }

        OutlineNode currentGroup = null;

        OutlineNode currentItem = null;

        if (groupName.startsWith("NASDAQ ")) {

            addSymbolGroup(groupName.substring(6), symbolList, nasdaqList, false);
        } else if (groupName.startsWith("NYSE ")) {

            addSymbolGroup(groupName.substring(4), symbolList, nyseList, false);
        } else if (groupName.startsWith("AMEX ")) {

            addSymbolGroup(groupName.substring(4), symbolList, amexList, false);
        } else {

            addSymbols(symbolList, treeModel.findByName(groupName), false);
        }
    }


    /**
     * Does nothing for a null parent. Reuses a child with the same name under that parent or
     * creates one, so repeated calls for one group merge into a single folder.
     */
    public final void addSymbolGroup (

                    String groupName
                    , String symbolList
                    , OutlineNode parentNode
                    , boolean leafOnly

                    ) {

        if (parentNode == null) {
            return;
        }

        try {

            OutlineNode currentGroup = treeModel.findByNameAndParent(groupName, parentNode);

            if (currentGroup == null) {

                currentGroup = new OutlineNode(groupName, null);
                treeModel.addChild(currentGroup, parentNode);
            }

            addSymbols(symbolList, currentGroup, leafOnly);
        } catch (Exception err) {
            Logger.reportException("GC.02: title=" + groupName + " list=" + symbolList, err);
        }
    }


    /**
     * Holding the lock on this keeps entries from concurrent calls from interleaving in the tree.
     * The list holds "symbol|name" pairs, or triples with a data field when leafOnly is true.
     */
    public final void addSymbols (String symbolList, OutlineNode parentNode, boolean leafOnly) {

        synchronized (this) {

            try {

                Tokenizer symbolParser = new Tokenizer(symbolList, '|');

                while (symbolParser.hasMore()) {

                    try {

                        String symbol = symbolParser.nextToken();
                        String symbolName = symbolParser.nextToken();
                        String currentData = leafOnly ? symbolParser.nextToken() : null;

                        // All tokens for the entry are already read, so skipping a blank one keeps
                        // later entries aligned.
                        if (DateUtils.isBlank(symbol) || DateUtils.isBlank(symbolName)) {
                            continue;
                        }

                        // A name of "-" means the symbol doubles as its own label.
                        if (symbolName.equals("-")) {
                            symbolName = symbol;
                        }

                        // Symbols starting with "TEST", in any case, are left out of the tree.
                        if (symbol != null && ! symbol.toUpperCase().startsWith("TEST")) {

                            OutlineNode currentItem = new OutlineNode(symbolName, symbol);

                            // A data field of "*" means the entry carries no data.
                            if (currentData != null && ! currentData.equals("*")) {
                                    currentItem.data = currentData;
                            }

                            currentItem.checked = true;

                            treeModel.addChild(currentItem, parentNode);
                        }

                    } catch (Exception err) {
                        Logger.reportException(
                                        "GC.03: " + parentNode.name + " " + symbolList, err);
                    }
                }

            } catch (Exception err) {
                Logger.reportException(
                                "GC.04: " + parentNode.name + " " + symbolList
                                + " " + userName
                                , err);
            }
        }
    }


    /**
     * Always stores the value locally; it is sent to the server only when updateConfig is true.
     */
    public final void setProperty (String key, String value, boolean updateConfig) {

        paramStore.put(key, value);

        if (updateConfig) {
            UserConfigRequests.savePreferenceValue(this, key, value);
        }
    }


    public final void removeStudySet (int index) {
        studySetList.removeElementAt(index);
    }


    /**
     * Only acts for a known style while styles are enabled: moves its tree node, drops the value,
     * tells the server, and repaints all chart frames.
     */
    public final void removeStyle (String styleName) {

        if (! stylesEnabled) {
            return;
        }

        if (styleValues.containsKey(styleName)) {
            treeModel.moveNode(styleName, "My Styles");
            styleValues.remove(styleName);

            UserConfigRequests.removeChartStyle(this, styleName);
            refreshFrames();
        }
    }


    public final void removeSymbol (OutlineNode target, String symbolName) {
        treeModel.relocateNode(target, symbolName);
    }


    /**
     * The tree node and list entry go first; the server delete result is not checked.
     */
    public final void removeFavorite (Item target) {

        treeModel.removeNode(target.series);
        watchLists.removeElement(target);

        UserConfigRequests.deleteWatchlist(this, target.count);
    }


    /**
     * Calls disableStreaming on each child-frame handler that is currently streaming; others are
     * left alone.
     */
    public final void restartStreaming () {

        for (int index = 0; index < childFrames.size(); index++) {

            ChartStyleHandler entry = (ChartStyleHandler) childFrames.elementAt(index);

            if (entry.isStreaming()) {
                entry.disableStreaming();
            }
        }
    }


    /**
     * Saves on the server first; on success any old entry is removed from the tree and map and
     * re-added, so the tree node carries the new value. Returns false when styles are disabled or
     * the server refuses, leaving local state unchanged.
     */
    public final boolean saveStyle (String styleName, String styleValue) {

        if (! stylesEnabled) {
            return false;
        }

        if (UserConfigRequests.saveChartStyleOrPref(this, styleName, styleValue)) {

            if (styleValues.containsKey(styleName)) {
                treeModel.moveNode(styleName, "My Styles");
                styleValues.remove(styleName);
            }

            addProfileItem("My Styles", styleValue, styleName);
            styleValues.put(styleName, styleValue);

            return true;
        }

        return false;
    }


    /**
     * Repaints both the view and the model of each chart handler in childFrames.
     */
    public final void refreshFrames () {

        for (int index = 0; index < childFrames.size(); index++) {

            ChartStyleHandler currentItem = (ChartStyleHandler) childFrames.elementAt(index);

            currentItem.chartView.repaint();

            currentItem.chartModel.repaint();
        }
    }


    public final void refreshWatchLists () {
        treeModel.notifyChange(false);
    }
}
