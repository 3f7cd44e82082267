/*
 * Runs one consumer thread that takes raw quote strings from a queue, turns them into quote
 * objects and hands them on. Producers call enqueue, which appends to the shared Vector and wakes
 * the worker. run removes messages in arrival order and uses the first '|'-separated token to pick
 * a path: log an ERROR, UNK or UNS notice and stop, apply a compact update to a quote already held
 * in itemsByKey, or build a new quote with one of the per-prefix parse methods and cache it. Each
 * new quote, and each update that applyUpdate accepts, goes to the registry's routeMessage and
 * then, as a clone, to the sink. shutdown lets the worker drain the queue before it clears running
 * and wakes it so run can return.
 */
package unnamed;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Processes queued quote messages on a worker thread.
 */
class MessageDispatcher2 extends Thread {
    /**
     * Cleared by shutdown or by an ERROR, UNK or UNS message. Once it is false, run no longer
     * waits and returns as soon as the queue is empty, so messages already queued are still
     * handled.
     */
    private boolean running = true;
    /**
     * Set by the same three notices that clear running and never reset; hasFailed reads it.
     */
    private boolean failed = false;
    /**
     * Shared by producer threads and the worker, and also the monitor for wait and notify.
     * Messages are appended at the end and removed from index 0, so they are handled in arrival
     * order; 500 is only the initial capacity and the Vector grows past it.
     */
    private Vector queue = new Vector(500);
    /**
     * Receives log calls for notices, a clone of each new or accepted quote, and a PriceBar for
     * each 's' pair found in an update.
     */
    private EventSink sink = null;
    /**
     * Every quote that is built or accepted as an update is passed to its routeMessage before the
     * sink gets the clone.
     */
    private QuoteStreamer registry = null;
    /**
     * Checked before secondaryNames by resolveName and by every parser; in the parsers, a hit in
     * this table is what sets a quote's resolved flag to true.
     */
    private Hashtable primaryNames = null;
    private Hashtable secondaryNames = null;
    /**
     * Holds the live quote objects that later update messages change in place. Lookups use the
     * description that resolveName returns for a message's first token, while inserts use the
     * quote's getSymbol(), so an update reaches a cached quote only when those two strings are
     * equal. A later snapshot for the same symbol replaces the entry.
     */
    private Hashtable itemsByKey = null;

    /**
     * Stores the sink, registry and both name tables by reference, so any later change to m1 or m2
     * is seen by the lookups here. The cache starts empty, and no message is handled until start()
     * runs the worker.
     */
    public MessageDispatcher2(EventSink s, QuoteStreamer creator,
                              Hashtable m1, Hashtable m2) {
        sink = s;
        registry = creator;

        // Save mappings
        primaryNames = m1;
        secondaryNames = m2;
        itemsByKey = new Hashtable(3);
    }

    /**
     * Drains and stops the worker. Call only after start(). The caller blocks, polling every 100
     * ms, until the worker has emptied the queue or has already stopped.
     */
    public final void shutdown() {
        // Wakes the worker if it is parked on the queue monitor, so it makes one more pass of its
        // loop before the drain loop below starts polling.
        synchronized (queue) {
            queue.notify();
        }

        // Interrupts are swallowed and polling continues until the queue is empty or the worker,
        // stopped by an error notice, has left run.
        while (queue.size() > 0 && isAlive()) {
            try {
                sleep(100);
            } catch (Exception e) {
            }
        }

        // Cleared only after the drain. Messages enqueued after this point are still handled if
        // the worker has not yet left its loop, because run keeps going while the queue is
        // non-empty.
        running = false;

        synchronized (queue) {
            // This notify comes after running is false and is taken under the lock. A worker that
            // read running as true and went into wait is woken, passes the single size check, and
            // leaves the outer loop once the queue is empty.
            queue.notify();
        }
    }

    /**
     * Becomes true once the worker has handled an ERROR, UNK or UNS message. Nothing resets it, so
     * a stopped dispatcher stays failed.
     */
    public final boolean hasFailed() {
        return failed;
    }

    /**
     * Returns the description for a key from primaryNames, falling back to secondaryNames, or null
     * when neither table has it. run passes the whole first token of a message, prefix included,
     * while the UNK and UNS handlers pass only the part after the colon.
     */
    private final String resolveName(String key) {
        String desc = null;
        desc = (String) primaryNames.get(key);

        if (desc == null) {
            desc = (String) secondaryNames.get(key);
        }

        return desc;
    }

    /**
     * Builds a new quote from a full 'key:value|key:value' message for a BND item. Pairs are split
     * on '|' and each pair on ':', so only the text between the first and second colon is kept as
     * the value; for example 'N:a:b' stores 'a'. Unknown keys are ignored, and a repeated key
     * calls its setter again with the later value. The BND value is looked up in names1 and then
     * in names2.
     */
    private final static TimedTrendIndicator parseBondMessage(String msg, Hashtable names1, Hashtable names2) {
        TimedTrendIndicator bond = new TimedTrendIndicator();

        // StringTokenizer drops empty tokens, so '||' between pairs or a trailing '|' never yields
        // an empty pair.
        StringTokenizer st1 = new StringTokenizer(msg, "|");

        while (st1.hasMoreTokens()) {
            String pair = st1.nextToken();
            StringTokenizer st2 = new StringTokenizer(pair, ":");

            String key = null;
            String value = null;

            // countTokens is read before any token is taken. A count of 0 means the pair held only
            // colons and is skipped; a count of 1 means a key with no value, so value stays null
            // and that null is what the setter receives.
            int count = st2.countTokens();

            if (count > 0) {
                key = st2.nextToken();

                if (count > 1) {
                    value = st2.nextToken();
                }

                if (key.equals("BND")) {
                    // Resolve security code to description
                    String desc = (String) names1.get(value);

                    // resolved is false whenever names1 misses, even if names2 supplies the
                    // description. If both tables miss, desc is null and that null is stored as
                    // the name.
                    if (desc == null) {
                        desc = (String) names2.get(value);
                        bond.setResolved(false);
                    } else {
                        bond.setResolved(true);
                    }

                    bond.setResolvedName(desc);
                } else if (key.equals("N")) {
                    bond.setDescription(value);
                } else if (key.equals("E")) {
                    bond.setExchange(value);
                } else if (key.equals("C")) {
                    bond.setClosePrice(value);
                } else if (key.equals("O")) {
                    bond.setOpen(value);
                } else if (key.equals("H")) {
                    bond.setHigh(value);
                } else if (key.equals("L")) {
                    bond.setLow(value);
                } else if (key.equals("V")) {
                    bond.setVolume(value);
                } else if (key.equals("PC")) {
                    bond.setPrevClose(value);
                } else if (key.equals("LU")) {
                    // Appending three zeros multiplies the number by 1000 as text, so 'LU:1700'
                    // stores '1700000'. LT and MD are handled the same way.
                    bond.setLastUpdate(value + "000");
                } else if (key.equals("LT")) {
                    bond.setTimestamp(value + "000");
                } else if (key.equals("PV")) {
                    bond.setStartTime(value);
                } else if (key.equals("TV")) {
                    bond.setEndTime(value);
                } else if (key.equals("NT")) {
                    bond.setTradeCount(value);
                } else if (key.equals("B")) {
                    bond.setBid(value);
                } else if (key.equals("BS")) {
                    bond.setBidSize(value);
                } else if (key.equals("A")) {
                    bond.setAsk(value);
                } else if (key.equals("AS")) {
                    bond.setAskSize(value);
                } else if (key.equals("NB")) {
                    bond.setReferenceTime(value);
                } else if (key.equals("CP")) {
                    bond.setReferenceValue(value);
                } else if (key.equals("Y")) {
                    bond.setThreshold(value);
                } else if (key.equals("MD")) {
                    bond.setMaturityDate(value + "000");
                } else if (key.equals("TD")) {
                    // Matching is exact and case-sensitive: 'U' selects setCleared, 'D' selects
                    // setDefined, and any other string, lowercase 'u' included, selects
                    // setUndefined.
                    if (value.equals("U")) {
                        bond.setCleared();
                    } else if (value.equals("D")) {
                        bond.setDefined();
                    } else {
                        bond.setUndefined();
                    }
                }
            }
        }

        return bond;
    }

    /**
     * Uses the same pair format and lookup rules as the bond parser, keyed by the FX pair, but
     * with a smaller field set and no TD flag pair. Here B and A go to setSettlementPrice and
     * setOpenInterest, the same setters applyUpdate uses for 'b' and 'a' when the message type is
     * 8.
     */
    private final static FutureQuote parseFxMessage(String msg, Hashtable names1, Hashtable names2) {
        FutureQuote fx = new FutureQuote();

        StringTokenizer st1 = new StringTokenizer(msg, "|");

        while (st1.hasMoreTokens()) {
            String pair = st1.nextToken();
            StringTokenizer st2 = new StringTokenizer(pair, ":");

            String key = null;
            String value = null;

            int count = st2.countTokens();

            if (count > 0) {
                key = st2.nextToken();

                if (count > 1) {
                    value = st2.nextToken();
                }

                // The key is matched exactly, so a pair such as 'FXO:1' matches none of the checks
                // and is ignored.
                if (key.equals("FX")) {
                    // Resolve security code to description
                    String desc = (String) names1.get(value);

                    if (desc == null) {
                        desc = (String) names2.get(value);
                        fx.setResolved(false);
                    } else {
                        fx.setResolved(true);
                    }

                    fx.setResolvedName(desc);
                } else if (key.equals("N")) {
                    fx.setDescription(value);
                } else if (key.equals("E")) {
                    fx.setExchange(value);
                } else if (key.equals("C")) {
                    fx.setClosePrice(value);
                } else if (key.equals("O")) {
                    fx.setOpen(value);
                } else if (key.equals("H")) {
                    fx.setHigh(value);
                } else if (key.equals("L")) {
                    fx.setLow(value);
                } else if (key.equals("V")) {
                    fx.setVolume(value);
                } else if (key.equals("PC")) {
                    fx.setPrevClose(value);
                } else if (key.equals("LU")) {
                    // LU and LT values gain three trailing zeros before being stored, as in the
                    // other parsers; every other value is passed through unchanged.
                    fx.setLastUpdate(value + "000");
                } else if (key.equals("LT")) {
                    fx.setTimestamp(value + "000");
                } else if (key.equals("B")) {
                    fx.setSettlementPrice(value);
                } else if (key.equals("A")) {
                    fx.setOpenInterest(value);
                } else if (key.equals("QC")) {
                    fx.setContractSize(value);
                } else if (key.equals("QF")) {
                    fx.setMultiplier(value);
                }
            }
        }

        return fx;
    }

    /**
     * Parses a FUT message into a TimedMomentumIndicator with the same pair rules as the other
     * parsers. Besides the shared price keys it maps PV, TV, NT, the bid and ask pairs and their
     * sizes, OI and POI to setDayHigh and setDayLow, SET and PSET, and a TD flag pair.
     */
    private final static TimedMomentumIndicator parseFutureMessage(String msg, Hashtable names1, Hashtable names2) {
        TimedMomentumIndicator future = new TimedMomentumIndicator();

        StringTokenizer st1 = new StringTokenizer(msg, "|");

        while (st1.hasMoreTokens()) {
            String pair = st1.nextToken();
            StringTokenizer st2 = new StringTokenizer(pair, ":");

            String key = null;
            String value = null;

            int count = st2.countTokens();

            if (count > 0) {
                key = st2.nextToken();

                if (count > 1) {
                    value = st2.nextToken();
                }

                // Only a hit in names1 sets resolved to true; a names2 hit still stores the
                // description but leaves resolved false.
                if (key.equals("FUT")) {
                    // Resolve security code to description
                    String desc = (String) names1.get(value);

                    if (desc == null) {
                        desc = (String) names2.get(value);
                        future.setResolved(false);
                    } else {
                        future.setResolved(true);
                    }

                    future.setResolvedName(desc);
                } else if (key.equals("N")) {
                    future.setDescription(value);
                } else if (key.equals("E")) {
                    future.setExchange(value);
                } else if (key.equals("C")) {
                    future.setClosePrice(value);
                } else if (key.equals("O")) {
                    future.setOpen(value);
                } else if (key.equals("H")) {
                    future.setHigh(value);
                } else if (key.equals("L")) {
                    future.setLow(value);
                } else if (key.equals("V")) {
                    future.setVolume(value);
                } else if (key.equals("PC")) {
                    future.setPrevClose(value);
                } else if (key.equals("LU")) {
                    future.setLastUpdate(value + "000");
                } else if (key.equals("LT")) {
                    future.setTimestamp(value + "000");
                } else if (key.equals("PV")) {
                    future.setStartTime(value);
                } else if (key.equals("TV")) {
                    // TV goes to setEventTime here, while the bond and stock parsers send it to
                    // setEndTime.
                    future.setEventTime(value);
                } else if (key.equals("NT")) {
                    future.setTradeCount(value);
                } else if (key.equals("B")) {
                    future.setBid(value);
                } else if (key.equals("BS")) {
                    future.setBidSize(value);
                } else if (key.equals("A")) {
                    future.setAsk(value);
                } else if (key.equals("AS")) {
                    future.setAskSize(value);
                } else if (key.equals("OI")) {
                    future.setDayHigh(value);
                } else if (key.equals("POI")) {
                    future.setDayLow(value);
                } else if (key.equals("SET")) {
                    future.setSettlePrice(value);
                } else if (key.equals("PSET")) {
                    future.setAveragePrice(value);
                } else if (key.equals("TD")) {
                    if (value.equals("U")) {
                        future.markEnabled();
                    } else if (value.equals("D")) {
                        future.markDisabled();
                    } else {
                        future.clearFlags();
                    }
                }
            }
        }

        return future;
    }

    /**
     * Parses an IDX message into a MomentumIndicator. Beyond the shared price, volume and time
     * keys it handles only PV, stored through setSequence, and the TD flag pair.
     */
    private final static MomentumIndicator parseIndexMessage(String msg, Hashtable names1, Hashtable names2) {
        MomentumIndicator index = new MomentumIndicator();

        StringTokenizer st1 = new StringTokenizer(msg, "|");

        while (st1.hasMoreTokens()) {
            String pair = st1.nextToken();
            StringTokenizer st2 = new StringTokenizer(pair, ":");

            String key = null;
            String value = null;

            int count = st2.countTokens();

            if (count > 0) {
                key = st2.nextToken();

                if (count > 1) {
                    value = st2.nextToken();
                }

                if (key.equals("IDX")) {
                    // Resolve security code to description
                    String desc = (String) names1.get(value);

                    if (desc == null) {
                        desc = (String) names2.get(value);
                        index.setResolved(false);
                    } else {
                        index.setResolved(true);
                    }

                    index.setResolvedName(desc);
                } else if (key.equals("N")) {
                    index.setDescription(value);
                } else if (key.equals("E")) {
                    index.setExchange(value);
                } else if (key.equals("C")) {
                    index.setClosePrice(value);
                } else if (key.equals("O")) {
                    index.setOpen(value);
                } else if (key.equals("H")) {
                    index.setHigh(value);
                } else if (key.equals("L")) {
                    index.setLow(value);
                } else if (key.equals("V")) {
                    index.setVolume(value);
                } else if (key.equals("PC")) {
                    index.setPrevClose(value);
                } else if (key.equals("LU")) {
                    index.setLastUpdate(value + "000");
                } else if (key.equals("LT")) {
                    // Only LU and LT get the three appended zeros; PV is stored as received, for
                    // example 'PV:42' passes '42'.
                    index.setTimestamp(value + "000");
                } else if (key.equals("PV")) {
                    index.setSequence(value);
                } else if (key.equals("TD")) {
                    if (value.equals("U")) {
                        index.markEnabled();
                    } else if (value.equals("D")) {
                        index.markDisabled();
                    } else {
                        index.clearFlags();
                    }
                }
            }
        }

        return index;
    }

    /**
     * Parses an MM message into ParsedValues with the shared price keys plus four extra pairs:
     * _7DY and AY go to setDoubleA and setDoubleB, AM goes to setIntValue, and NA goes to
     * setLongValue. There is no TD pair, so no flag method is called for this type.
     */
    private final static ParsedValues parseMarketMakerMessage(String msg,
                                                         Hashtable names1, Hashtable names2) {
        ParsedValues mmaker = new ParsedValues();

        StringTokenizer st1 = new StringTokenizer(msg, "|");

        while (st1.hasMoreTokens()) {
            String pair = st1.nextToken();
            StringTokenizer st2 = new StringTokenizer(pair, ":");

            String key = null;
            String value = null;

            int count = st2.countTokens();

            if (count > 0) {
                key = st2.nextToken();

                if (count > 1) {
                    value = st2.nextToken();
                }

                // Lookup order and the resolved rule match the other parsers: a names1 hit sets
                // true, and a fallback to names2 sets false.
                if (key.equals("MM")) {
                    // Resolve security code to description
                    String desc = (String) names1.get(value);

                    if (desc == null) {
                        desc = (String) names2.get(value);
                        mmaker.setResolved(false);
                    } else {
                        mmaker.setResolved(true);
                    }

                    mmaker.setResolvedName(desc);
                } else if (key.equals("N")) {
                    mmaker.setDescription(value);
                } else if (key.equals("E")) {
                    mmaker.setExchange(value);
                } else if (key.equals("C")) {
                    mmaker.setClosePrice(value);
                } else if (key.equals("O")) {
                    mmaker.setOpen(value);
                } else if (key.equals("H")) {
                    mmaker.setHigh(value);
                } else if (key.equals("L")) {
                    mmaker.setLow(value);
                } else if (key.equals("V")) {
                    mmaker.setVolume(value);
                } else if (key.equals("PC")) {
                    mmaker.setPrevClose(value);
                } else if (key.equals("LU")) {
                    mmaker.setLastUpdate(value + "000");
                } else if (key.equals("LT")) {
                    // The four extra values are passed on as text without the three-zero suffix
                    // that LU and LT receive.
                    mmaker.setTimestamp(value + "000");
                } else if (key.equals("_7DY")) {
                    mmaker.setDoubleA(value);
                } else if (key.equals("AY")) {
                    mmaker.setDoubleB(value);
                } else if (key.equals("AM")) {
                    mmaker.setIntValue(value);
                } else if (key.equals("NA")) {
                    mmaker.setLongValue(value);
                }
            }
        }

        return mmaker;
    }

    /**
     * Parses an MF message into a DoubleFieldsRecord: the shared keys plus NAV, OF, ROC, UD and
     * the three CG keys, which go to setMid, setUpperBand and setLowerBand. Like the FX and MM
     * parsers, it has no TD flag pair.
     */
    private static final DoubleFieldsRecord parseFundMessage(String msg,
                                                  Hashtable names1, Hashtable names2) {
        DoubleFieldsRecord fund = new DoubleFieldsRecord();

        StringTokenizer st1 = new StringTokenizer(msg, "|");

        while (st1.hasMoreTokens()) {
            String pair = st1.nextToken();
            StringTokenizer st2 = new StringTokenizer(pair, ":");

            String key = null;
            String value = null;

            int count = st2.countTokens();

            if (count > 0) {
                key = st2.nextToken();

                if (count > 1) {
                    value = st2.nextToken();
                }

                // The MF value selects the description; if names1 lacks it, names2 is tried and
                // resolved is set to false.
                if (key.equals("MF")) {
                    // Resolve security code to description
                    String desc = (String) names1.get(value);

                    if (desc == null) {
                        desc = (String) names2.get(value);
                        fund.setResolved(false);
                    } else {
                        fund.setResolved(true);
                    }

                    fund.setResolvedName(desc);
                } else if (key.equals("N")) {
                    fund.setDescription(value);
                } else if (key.equals("E")) {
                    fund.setExchange(value);
                } else if (key.equals("C")) {
                    fund.setClosePrice(value);
                } else if (key.equals("O")) {
                    fund.setOpen(value);
                } else if (key.equals("H")) {
                    fund.setHigh(value);
                } else if (key.equals("L")) {
                    fund.setLow(value);
                } else if (key.equals("V")) {
                    fund.setVolume(value);
                } else if (key.equals("PC")) {
                    fund.setPrevClose(value);
                } else if (key.equals("LU")) {
                    // LU and LT gain three zeros; for example 'LT:5' stores '5000'.
                    fund.setLastUpdate(value + "000");
                } else if (key.equals("LT")) {
                    fund.setTimestamp(value + "000");
                } else if (key.equals("NAV")) {
                    fund.setNetAssetValue(value);
                } else if (key.equals("OF")) {
                    fund.setOfferPrice(value);
                } else if (key.equals("ROC")) {
                    fund.setClose(value);
                } else if (key.equals("UD")) {
                    fund.setDistribution(value);
                } else if (key.equals("CGS")) {
                    fund.setMid(value);
                } else if (key.equals("CGM")) {
                    fund.setUpperBand(value);
                } else if (key.equals("CGL")) {
                    fund.setLowerBand(value);
                }
            }
        }

        return fund;
    }

    /**
     * One parser serves SO, IO and FO messages, since any of those three keys triggers the name
     * lookup; run sets the market type afterwards from the message prefix. Besides the shared keys
     * it maps PV, TV (through parseLastTradeTime), NT, bid and ask with sizes, OI, PS (through
     * parseOptionCode), US, T, SP, ED and a TD flag pair.
     */
    private final static OptionQuote parseOptionMessage(String msg, Hashtable names1, Hashtable names2) {
        OptionQuote option = new OptionQuote();

        StringTokenizer st1 = new StringTokenizer(msg, "|");

        while (st1.hasMoreTokens()) {
            String pair = st1.nextToken();
            StringTokenizer st2 = new StringTokenizer(pair, ":");

            String key = null;
            String value = null;

            int count = st2.countTokens();

            if (count > 0) {
                key = st2.nextToken();

                if (count > 1) {
                    value = st2.nextToken();
                }

                // If a message held more than one of SO, IO and FO, each would repeat the lookup,
                // and the last one processed would decide the name and the resolved flag.
                if (key.equals("SO") || key.equals("IO") || key.equals("FO")) {
                    // Resolve security code to description
                    String desc = (String) names1.get(value);

                    if (desc == null) {
                        desc = (String) names2.get(value);
                        option.setResolved(false);
                    } else {
                        option.setResolved(true);
                    }

                    option.setResolvedName(desc);
                } else if (key.equals("N")) {
                    option.setDescription(value);
                } else if (key.equals("E")) {
                    option.setExchange(value);
                } else if (key.equals("C")) {
                    option.setClosePrice(value);
                } else if (key.equals("O")) {
                    option.setOpen(value);
                } else if (key.equals("H")) {
                    option.setHigh(value);
                } else if (key.equals("L")) {
                    option.setLow(value);
                } else if (key.equals("V")) {
                    option.setVolume(value);
                } else if (key.equals("PC")) {
                    option.setPrevClose(value);
                } else if (key.equals("LU")) {
                    option.setLastUpdate(value + "000");
                } else if (key.equals("LT")) {
                    option.setTimestamp(value + "000");
                } else if (key.equals("PV")) {
                    option.setPrevVolume(value);
                } else if (key.equals("TV")) {
                    option.parseLastTradeTime(value);
                } else if (key.equals("NT")) {
                    option.setTradeCount(value);
                } else if (key.equals("B")) {
                    option.setBid(value);
                } else if (key.equals("BS")) {
                    option.setBidSize(value);
                } else if (key.equals("A")) {
                    option.setAsk(value);
                } else if (key.equals("AS")) {
                    option.setAskSize(value);
                } else if (key.equals("OI")) {
                    option.setOpenInterest(value);
                } else if (key.equals("PS")) {
                    option.parseOptionCode(value);
                } else if (key.equals("US")) {
                    option.setUnderlying(value);
                } else if (key.equals("T")) {
                    option.setCloseTime(value);
                } else if (key.equals("SP")) {
                    option.setStrikePrice(value);
                } else if (key.equals("ED")) {
                    // ED gets three zeros appended like LU and LT, so 'ED:1700' becomes '1700000'.
                    option.setTimestamp3(value + "000");
                } else if (key.equals("TD")) {
                    // 'U' calls markAsk, 'D' calls markBid, and any other string calls clearFlags.
                    if (value.equals("U")) {
                        option.markAsk();
                    } else if (value.equals("D")) {
                        option.markBid();
                    } else {
                        option.clearFlags();
                    }
                }
            }
        }

        return option;
    }

    /**
     * Parses an SPD message into a MetricTracker. Beyond the shared keys it maps PV to
     * setLongValue2, TV to setTradeVolume, BS to setIntAlt (the setter applyUpdate's 'B' pair uses
     * for type 7), and a TD flag pair that calls markClean, markDirty or clearDirty.
     */
    private final static MetricTracker parseSpreadMessage(String msg,
                                                   Hashtable names1, Hashtable names2) {
        MetricTracker spread = new MetricTracker();

        StringTokenizer st1 = new StringTokenizer(msg, "|");

        while (st1.hasMoreTokens()) {
            String pair = st1.nextToken();
            StringTokenizer st2 = new StringTokenizer(pair, ":");

            String key = null;
            String value = null;

            int count = st2.countTokens();

            if (count > 0) {
                key = st2.nextToken();

                if (count > 1) {
                    value = st2.nextToken();
                }

                // The SPD value is resolved through names1 and then names2; resolved is true only
                // for a names1 hit.
                if (key.equals("SPD")) {
                    // Resolve security code to description
                    String desc = (String) names1.get(value);

                    if (desc == null) {
                        desc = (String) names2.get(value);
                        spread.setResolved(false);
                    } else {
                        spread.setResolved(true);
                    }

                    spread.setResolvedName(desc);
                } else if (key.equals("N")) {
                    spread.setDescription(value);
                } else if (key.equals("E")) {
                    spread.setExchange(value);
                } else if (key.equals("C")) {
                    spread.setClosePrice(value);
                } else if (key.equals("O")) {
                    spread.setOpen(value);
                } else if (key.equals("H")) {
                    spread.setHigh(value);
                } else if (key.equals("L")) {
                    spread.setLow(value);
                } else if (key.equals("V")) {
                    spread.setVolume(value);
                } else if (key.equals("PC")) {
                    spread.setPrevClose(value);
                } else if (key.equals("LU")) {
                    spread.setLastUpdate(value + "000");
                } else if (key.equals("LT")) {
                    spread.setTimestamp(value + "000");
                } else if (key.equals("PV")) {
                    spread.setLongValue2(value);
                } else if (key.equals("TV")) {
                    spread.setTradeVolume(value);
                } else if (key.equals("NT")) {
                    spread.setTradeCount(value);
                } else if (key.equals("B")) {
                    spread.setBid(value);
                } else if (key.equals("BS")) {
                    spread.setIntAlt(value);
                } else if (key.equals("A")) {
                    spread.setAsk(value);
                } else if (key.equals("AS")) {
                    spread.setAskSize(value);
                } else if (key.equals("TD")) {
                    // 'U' calls markClean, 'D' calls markDirty, and any other string calls
                    // clearDirty.
                    if (value.equals("U")) {
                        spread.markClean();
                    } else if (value.equals("D")) {
                        spread.markDirty();
                    } else {
                        spread.clearDirty();
                    }
                }
            }
        }

        return spread;
    }

    /**
     * Parses an STO message into a TrendMeter, the class that applyUpdate's 'V' pair and the type
     * 1 close handling cast to. Beyond the shared keys it maps PV, TV, AV, NT, R, bid and ask with
     * sizes, and a TD flag pair with the same U and D handling as the bond parser.
     */
    private final static TrendMeter parseStockMessage(String msg, Hashtable names1, Hashtable names2) {
        TrendMeter stock = new TrendMeter();

        StringTokenizer st1 = new StringTokenizer(msg, "|");

        while (st1.hasMoreTokens()) {
            String pair = st1.nextToken();
            StringTokenizer st2 = new StringTokenizer(pair, ":");

            String key = null;
            String value = null;

            int count = st2.countTokens();

            if (count > 0) {
                key = st2.nextToken();

                if (count > 1) {
                    value = st2.nextToken();
                }

                // A description found only in names2 is still stored, but resolved stays false.
                if (key.equals("STO")) {
                    // Resolve security code to description
                    String desc = (String) names1.get(value);

                    if (desc == null) {
                        desc = (String) names2.get(value);
                        stock.setResolved(false);
                    } else {
                        stock.setResolved(true);
                    }

                    stock.setResolvedName(desc);
                } else if (key.equals("N")) {
                    stock.setDescription(value);
                } else if (key.equals("E")) {
                    stock.setExchange(value);
                } else if (key.equals("C")) {
                    stock.setClosePrice(value);
                } else if (key.equals("O")) {
                    stock.setOpen(value);
                } else if (key.equals("H")) {
                    stock.setHigh(value);
                } else if (key.equals("L")) {
                    stock.setLow(value);
                } else if (key.equals("V")) {
                    stock.setVolume(value);
                } else if (key.equals("PC")) {
                    stock.setPrevClose(value);
                } else if (key.equals("LU")) {
                    stock.setLastUpdate(value + "000");
                } else if (key.equals("LT")) {
                    stock.setTimestamp(value + "000");
                } else if (key.equals("PV")) {
                    stock.setStartTime(value);
                } else if (key.equals("TV")) {
                    stock.setEndTime(value);
                } else if (key.equals("AV")) {
                    // AV feeds setAverage, the same setter applyUpdate's 'V' pair uses for type 1.
                    stock.setAverage(value);
                } else if (key.equals("NT")) {
                    stock.setTradeCount(value);
                } else if (key.equals("R")) {
                    stock.setVisible(value);
                } else if (key.equals("B")) {
                    stock.setBid(value);
                } else if (key.equals("BS")) {
                    stock.setBidSize(value);
                } else if (key.equals("A")) {
                    stock.setAsk(value);
                } else if (key.equals("AS")) {
                    stock.setAskSize(value);
                } else if (key.equals("TD")) {
                    // 'U' calls setCleared, 'D' calls setDefined, and any other string calls
                    // setUndefined.
                    if (value.equals("U")) {
                        stock.setCleared();
                    } else if (value.equals("D")) {
                        stock.setDefined();
                    } else {
                        stock.setUndefined();
                    }
                }
            }
        }

        return stock;
    }

    /**
     * Applies a compact update to a cached quote in place. After the leading name token, each
     * '|'-separated pair starts with a one-character code and the rest of the pair is the value,
     * with no colon; for example 'h12.5' passes '12.5' to setHigh. The result is false when no
     * pairs follow the name or when the last pair is an 's' bar, and true otherwise: 'X|h1|s...'
     * returns false, while 'X|s...|h1' returns true.
     */
    private static final boolean applyUpdate(String msg, Quote2 quote, EventSink sink) {
        boolean valid = false;

        // Serialized update messages all start with the item's name
        StringTokenizer st1 = new StringTokenizer(msg, "|");

        // Skip the item name (which we already have)
        st1.nextToken();

        // Now, process each pair
        while (st1.hasMoreTokens()) {
            // Signal a valid message
            valid = true;

            // Get a key-value pair
            String pair = st1.nextToken();

            // StringTokenizer never returns an empty token, so carray[0] always exists; a
            // one-character pair passes an empty string as the value.
            char[] carray = pair.toCharArray();

            // Process each key-value pair
            switch (carray[0]) {
                // Only message types 1, 3, 6, 7, 13, 14 and 15 take a trade count, and other types
                // ignore the pair. The inner break leaves only the type switch; continue moves on
                // to the next pair.
                case 'n':
                    switch (quote.getMessageType()) {
                        case 3:
                            ((OptionQuote2) quote).setTradeCount(new String(carray, 1, carray.length - 1));
                            break;
                        case 1:
                            ((ToolSettings) quote).setTradeCount(new String(carray, 1, carray.length - 1));
                            break;
                        case 6:
                            ((ToolAttributes) quote).setTradeCount(new String(carray, 1, carray.length - 1));
                            break;
                        case 7:
                            ((ChartSettings) quote).setTradeCount(new String(carray, 1, carray.length - 1));
                            break;
                        case 13:
                            ((OptionQuoteData) quote).setTradeCount(new String(carray, 1, carray.length - 1));
                            break;
                        case 14:
                            ((OptionQuoteData) quote).setTradeCount(new String(carray, 1, carray.length - 1));
                            break;
                        case 15:
                            ((OptionQuoteData) quote).setTradeCount(new String(carray, 1, carray.length - 1));
                            break;
                    }
                    continue;
                // The 'h', 'o', 'v' and 'l' cases, and 't' below, call Quote2's own setters, so
                // they apply to every message type.
                case 'h':
                    quote.setHigh(new String(carray, 1, carray.length - 1));
                    continue;
                case 'o':
                    quote.setOpen(new String(carray, 1, carray.length - 1));
                    continue;
                case 'v':
                    quote.setVolume(new String(carray, 1, carray.length - 1));
                    continue;
                case 'l':
                    quote.setLow(new String(carray, 1, carray.length - 1));
                    continue;
                // Only type 1 uses 'V'. A type 1 quote is cast to TrendMeter here but to
                // ToolSettings in the 'n', 'a', 'b', 'B' and 'A' cases, so it must be an instance
                // of both, or a ClassCastException ends the worker.
                case 'V':
                    if (quote.getMessageType() == 1) {
                        ((TrendMeter) quote).setAverage(new String(carray, 1, carray.length - 1));
                    }
                    continue;
                // For type 8, 'a' goes to setOpenInterest and 'b' below goes to
                // setSettlementPrice, the same setters the FX parser uses for A and B; all other
                // listed types get ask and bid.
                case 'a':
                    switch (quote.getMessageType()) {
                        case 13:
                            ((OptionQuoteData) quote).setAsk(new String(carray, 1, carray.length - 1));
                            break;
                        case 14:
                            ((OptionQuoteData) quote).setAsk(new String(carray, 1, carray.length - 1));
                            break;
                        case 15:
                            ((OptionQuoteData) quote).setAsk(new String(carray, 1, carray.length - 1));
                            break;
                        case 8:
                            ((FutureQuote) quote).setOpenInterest(new String(carray, 1, carray.length - 1));
                            break;
                        case 1:
                            ((ToolSettings) quote).setAsk(new String(carray, 1, carray.length - 1));
                            break;
                        case 3:
                            ((OptionQuote2) quote).setAsk(new String(carray, 1, carray.length - 1));
                            break;
                        case 6:
                            ((ToolAttributes) quote).setAsk(new String(carray, 1, carray.length - 1));
                            break;
                        case 7:
                            ((ChartSettings) quote).setAsk(new String(carray, 1, carray.length - 1));
                            break;
                    }
                    continue;
                case 'b':
                    switch (quote.getMessageType()) {
                        case 13:
                            ((OptionQuoteData) quote).setBid(new String(carray, 1, carray.length - 1));
                            break;
                        case 14:
                            ((OptionQuoteData) quote).setBid(new String(carray, 1, carray.length - 1));
                            break;
                        case 15:
                            ((OptionQuoteData) quote).setBid(new String(carray, 1, carray.length - 1));
                            break;
                        case 8:
                            ((FutureQuote) quote).setSettlementPrice(new String(carray, 1, carray.length - 1));
                            break;
                        case 1:
                            ((ToolSettings) quote).setBid(new String(carray, 1, carray.length - 1));
                            break;
                        case 3:
                            ((OptionQuote2) quote).setBid(new String(carray, 1, carray.length - 1));
                            break;
                        case 6:
                            ((ToolAttributes) quote).setBid(new String(carray, 1, carray.length - 1));
                            break;
                        case 7:
                            ((ChartSettings) quote).setBid(new String(carray, 1, carray.length - 1));
                            break;
                    }
                    continue;
                // A bar pair does not touch the quote. Its value holds five colon-separated
                // numbers: 's1.5:200:3:1700:4' gives 1.5 as a double, 200 as a long, 3 as an int,
                // 1700000 as the time after three zeros are appended, and 4 as an int. The bar is
                // sent to the sink at once, before any quote update for this message.
                case 's':
                    // Earlier pairs have already changed the cached object, but if no later pair
                    // sets valid back to true, run neither routes nor sends the quote for this
                    // message.
                    valid = false;

                    StringTokenizer st2 =
                            new StringTokenizer(new String(carray, 1, carray.length - 1), ":");

                    // With fewer than five fields or a non-numeric one, this throws
                    // NoSuchElementException or NumberFormatException; neither this method nor run
                    // catches it, so the worker thread ends.
                    double open = Double.valueOf(st2.nextToken()).doubleValue();
                    long high = Long.parseLong(st2.nextToken());
                    int low = Integer.parseInt(st2.nextToken());
                    long time = Long.parseLong(st2.nextToken() + "000");
                    int close = Integer.parseInt(st2.nextToken());

                    PriceBar bar =
                            new PriceBar(time, open, high, low, close, quote.isActive());

                    sink.onUpdate(bar);

                    continue;
                case 't':
                    // Three zeros are appended, as the parsers do for LT, so 't1700' stores
                    // '1700000'.
                    quote.setTimestamp(new String(carray, 1, carray.length - 1) + "000");
                    continue;
                // Bid size for types 1, 3, 6, 13, 14 and 15; type 7 stores it through setIntAlt,
                // the setter the spread parser uses for BS. Other types skip the pair.
                case 'B':
                    if (quote.getMessageType() == 1) {
                        ((ToolSettings) quote).setBidSize(new String(carray, 1, carray.length - 1));
                    } else if (quote.getMessageType() == 6) {
                        ((ToolAttributes) quote).setBidSize(new String(carray, 1, carray.length - 1));
                    } else if (quote.getMessageType() == 3) {
                        ((OptionQuote2) quote).setBidSize(new String(carray, 1, carray.length - 1));
                    } else if (quote.getMessageType() == 7) {
                        ((ChartSettings) quote).setIntAlt(new String(carray, 1, carray.length - 1));
                    } else if (quote.getMessageType() == 13) {
                        ((OptionQuoteData) quote).setBidSize(new String(carray, 1, carray.length - 1));
                    } else if (quote.getMessageType() == 14) {
                        ((OptionQuoteData) quote).setBidSize(new String(carray, 1, carray.length - 1));
                    } else if (quote.getMessageType() == 15) {
                        ((OptionQuoteData) quote).setBidSize(new String(carray, 1, carray.length - 1));
                    }
                    continue;
                // Ask size for types 1, 3, 6, 7, 13, 14 and 15; other types, such as 2, 4, 5 and
                // 8, skip the pair.
                case 'A':
                    if (quote.getMessageType() == 1) {
                        ((ToolSettings) quote).setAskSize(new String(carray, 1, carray.length - 1));
                    } else if (quote.getMessageType() == 6) {
                        ((ToolAttributes) quote).setAskSize(new String(carray, 1, carray.length - 1));
                    } else if (quote.getMessageType() == 3) {
                        ((OptionQuote2) quote).setAskSize(new String(carray, 1, carray.length - 1));
                    } else if (quote.getMessageType() == 7) {
                        ((ChartSettings) quote).setAskSize(new String(carray, 1, carray.length - 1));
                    } else if (quote.getMessageType() == 13) {
                        ((OptionQuoteData) quote).setAskSize(new String(carray, 1, carray.length - 1));
                    } else if (quote.getMessageType() == 14) {
                        ((OptionQuoteData) quote).setAskSize(new String(carray, 1, carray.length - 1));
                    } else if (quote.getMessageType() == 15) {
                        ((OptionQuoteData) quote).setAskSize(new String(carray, 1, carray.length - 1));
                    }
                    continue;
                // The per-type call runs before setClosePrice, so it sees the quote before this pair's
                // value is stored.
                case 'c':
                    // Types 4, 5 and 8 have no case here and only get setClosePrice.
                    switch (quote.getMessageType()) {
                        case 1:
                            ((TrendMeter) quote).captureValue();
                            break;
                        case 6:
                            ((TimedTrendIndicator) quote).recordValue();
                            break;
                        case 7:
                            ((MetricTracker) quote).sampleValue();
                            break;
                        case 13:
                            ((OptionQuote) quote).updateLastPrice();
                            break;
                        case 14:
                            ((OptionQuote) quote).updateLastPrice();
                            break;
                        case 15:
                            ((OptionQuote) quote).updateLastPrice();
                            break;
                        case 3:
                            ((TimedMomentumIndicator) quote).recordValue();
                            break;
                        case 2:
                            ((MomentumIndicator) quote).recordValue();
                            break;
                    }

                    quote.setClosePrice(new String(carray, 1, carray.length - 1));

                    continue;
            }
        }

        // Carries the state left by the last pair processed, not a summary of all pairs.
        return valid;
    }

    /**
     * Called by producer threads. The lock makes the append and the size test one step, and the
     * worker waits only after seeing an empty queue under the same lock, so notifying on the
     * change from 0 to 1 is enough to wake it. A null msg is stored and later skipped by run.
     * After run has returned, messages still queue, but nothing removes them.
     */
    public final void enqueue(String msg) {
        synchronized (queue) {
            queue.addElement(msg);

            // Wake the worker when the queue was empty
            if (queue.size() == 1) {
                queue.notify();
            }
        }

        return;
    }

    /**
     * The worker waits on the queue monitor when there is nothing to do, removes one message per
     * pass and dispatches it. The loop goes on while running is true or messages remain, so after
     * shutdown or a stopping notice the backlog is still handled before run returns. Each message
     * goes to the first branch that matches: an ERROR notice, an update to a cached quote, an UNK
     * or UNS notice, or a snapshot chosen by prefix; a message that matches none is dropped.
     */
    public final void run() {
        String str = null;

        while (running || (queue.size() > 0)) {
            str = null;

            // Wait for work
            synchronized (queue) {
                // This is a single check, not a loop. After any wakeup, the size test below
                // decides whether there is work, so a wakeup with an empty queue just goes round
                // again. running is read under the lock, so a shutdown that cleared it before this
                // point is not waited for.
                if (queue.size() == 0 && running) {
                    try {
                        // An InterruptedException is swallowed and the loop checks again, so
                        // interrupting the thread does not stop it; only running and the queue
                        // size decide that.
                        queue.wait();
                    } catch (Exception e) {
                    }
                }
            }

            // If there is any work left, process it.
            if (queue.size() > 0) {
                // Taking the element outside the lock still gets the front message, because this
                // thread is the only one that removes elements and producers only append.
                try {
                    // Save the message
                    str = (String) queue.firstElement();

                    // Remove the element
                    queue.removeElementAt(0);
                } catch (Exception e) {
                }
            }

            // Process desired message
            if (str != null) {
                // Check for error
                if (str.startsWith("ERROR:")) {
                    // The worker stops once the backlog is empty. Only the text between 'ERROR:'
                    // and the next colon is logged, so 'ERROR:timeout:5' logs 'timeout'.
                    failed = true;
                    running = false;

                    // Get error text
                    StringTokenizer st1 = new StringTokenizer(str, ":");

                    st1.nextToken();

                    String err = st1.nextToken();

                    sink.logMessage(err);
                } else {
                    // Retrieve key name
                    StringTokenizer st2 = new StringTokenizer(str, "|");
                    // The first token serves as the item name for updates and as the prefixed key,
                    // such as 'STO:ABC', that the notice and snapshot checks below test.
                    String name = st2.nextToken();

                    // Resolve key name to description
                    String key = resolveName(name);

                    // Store item for now
                    Quote2 quote = null;

                    // Do we have a key?
                    if (key != null) {
                        // Check to see if we already have a quote
                        quote = (Quote2) itemsByKey.get(key);
                    }

                    // Update the item's sequence number
                    if (quote != null) {
                        // Set before applyUpdate, so the sequence number changes even when the
                        // update is rejected or the type matches no case below.
                        quote.setSequenceNumber(System.currentTimeMillis());

                        // Determine item type
                        switch (quote.getMessageType()) {
                            // Process update message
                            case 1: {
                                // The follow-up methods run only when applyUpdate returns true, so
                                // they see all of this message's pairs and the new close price.
                                if (applyUpdate(str, quote, sink)) {
                                    ((TrendMeter) quote).evaluateTrend();
                                    ((TrendMeter) quote).recordElapsed();

                                    // Routing gets the cached object itself; only the sink
                                    // receives clone()'s result.
                                    registry.routeMessage(quote);

                                    ToolSettings msg1 = (ToolSettings) quote.clone();

                                    sink.onUpdate(msg1);
                                }
                            }
                            break;
                            // Type 2 has updateDirection as its only follow-up and is cloned as
                            // IndexQuote.
                            case 2: {
                                if (applyUpdate(str, quote, sink)) {
                                    ((MomentumIndicator) quote).updateDirection();

                                    registry.routeMessage(quote);

                                    IndexQuote msg2 = (IndexQuote) quote.clone();

                                    sink.onUpdate(msg2);
                                }
                            }
                            break;
                            // Type 3 is cast to TimedMomentumIndicator, the class the FUT parser
                            // builds, and is cloned as OptionQuote2.
                            case 3: {
                                if (applyUpdate(str, quote, sink)) {
                                    ((TimedMomentumIndicator) quote).evaluateTrend();
                                    ((TimedMomentumIndicator) quote).updateElapsed();

                                    registry.routeMessage(quote);

                                    OptionQuote2 msg3 = (OptionQuote2) quote.clone();

                                    sink.onUpdate(msg3);
                                }
                            }
                            break;
                            // Types 4 and 5 have no follow-up calculations; they are routed and
                            // cloned straight after the pairs are applied.
                            case 4: {
                                if (applyUpdate(str, quote, sink)) {
                                    registry.routeMessage(quote);

                                    DoubleFieldsRecord msg4 = (DoubleFieldsRecord) quote.clone();

                                    sink.onUpdate(msg4);
                                }
                            }
                            break;
                            case 5: {
                                if (applyUpdate(str, quote, sink)) {
                                    registry.routeMessage(quote);

                                    ParsedValues msg5 = (ParsedValues) quote.clone();

                                    sink.onUpdate(msg5);
                                }
                            }
                            break;
                            // Type 6 is cast to TimedTrendIndicator, the class the bond parser
                            // builds, and is cloned as ToolAttributes.
                            case 6: {
                                if (applyUpdate(str, quote, sink)) {
                                    ((TimedTrendIndicator) quote).evaluateTrend();
                                    ((TimedTrendIndicator) quote).updateElapsed();

                                    registry.routeMessage(quote);

                                    ToolAttributes msg6 = (ToolAttributes) quote.clone();

                                    sink.onUpdate(msg6);
                                }
                            }
                            break;
                            // Type 7 calls reportTrend rather than evaluateTrend before
                            // updateElapsed.
                            case 7: {
                                if (applyUpdate(str, quote, sink)) {
                                    ((MetricTracker) quote).reportTrend();
                                    ((MetricTracker) quote).updateElapsed();

                                    registry.routeMessage(quote);

                                    ChartSettings msg7 = (ChartSettings) quote.clone();

                                    sink.onUpdate(msg7);
                                }
                            }
                            break;
                            // Type 8 has no follow-up calculations and is cloned as FutureQuote.
                            case 8: {
                                if (applyUpdate(str, quote, sink)) {
                                    registry.routeMessage(quote);

                                    FutureQuote msg8 = (FutureQuote) quote.clone();

                                    sink.onUpdate(msg8);
                                }
                            }
                            break;
                            // The three option types share one branch, running updateDirection,
                            // updateTimeDelta and updateTitle in that order before routing.
                            case 13:
                            case 14:
                            case 15: {
                                if (applyUpdate(str, quote, sink)) {
                                    ((OptionQuote) quote).updateDirection();
                                    ((OptionQuote) quote).updateTimeDelta();
                                    ((OptionQuote) quote).updateTitle();

                                    registry.routeMessage(quote);

                                    OptionQuoteData msg13 = (OptionQuoteData) quote.clone();

                                    sink.onUpdate(msg13);
                                }
                            }
                            break;
                        }

                        // Continue
                        continue;
                    }

                    // Check for unknown symbol
                    if (name.startsWith("UNK:")) {
                        // Treated as fatal: the worker stops after the backlog and hasFailed
                        // becomes true. The text between 'UNK:' and the next colon is the key; its
                        // description is logged if either table has it, and otherwise the raw key
                        // is logged.
                        failed = true;
                        running = false;

                        // Get symbol key
                        st2 = new StringTokenizer(name, ":");
                        st2.nextToken();
                        String fkey = st2.nextToken();
                        String fdesc = resolveName(fkey);

                        if (fdesc != null) {
                            sink.logError(fdesc);
                        } else {
                            sink.logError(fkey);
                        }

                        // Continue
                        continue;
                    }

                    // Check for UNS notice
                    if (name.startsWith("UNS:")) {
                        // Stops the worker and sets failed just as UNK does, but reports through
                        // logInfo instead of logError.
                        failed = true;
                        running = false;

                        // Get symbol key
                        st2 = new StringTokenizer(name, ":");
                        st2.nextToken();
                        String fkey = st2.nextToken();
                        String fdesc = resolveName(fkey);

                        if (fdesc != null) {
                            sink.logInfo(fdesc);
                        } else {
                            sink.logInfo(fkey);
                        }

                        // Continue
                        continue;
                    }

                    // Check for stock
                    if (name.startsWith("STO:")) {
                        // Parse stock information
                        Quote2 item = parseStockMessage(str, primaryNames, secondaryNames);

                        // The new object is routed first, then cached, then cloned for the sink;
                        // the same order is used for every prefix below.
                        registry.routeMessage(item);

                        // getSymbol must return a non-null value here, because Hashtable rejects
                        // null keys. An existing entry with the same symbol is replaced.
                        itemsByKey.put(item.getSymbol(), item);

                        ToolSettings msg1 = (ToolSettings) item.clone();

                        sink.onUpdate(msg1);

                        // Continue
                        continue;
                    }

                    // Check for index
                    if (name.startsWith("IDX:")) {
                        // Parse index information
                        Quote2 item = parseIndexMessage(str, primaryNames, secondaryNames);

                        // Index snapshots are cached the same way and are cloned as IndexQuote for
                        // the sink.
                        registry.routeMessage(item);

                        itemsByKey.put(item.getSymbol(), item);

                        IndexQuote msg2 = (IndexQuote) item.clone();

                        sink.onUpdate(msg2);

                        // Continue
                        continue;
                    }

                    // Check for future
                    if (name.startsWith("FUT:")) {
                        // Parse future information
                        Quote2 item = parseFutureMessage(str, primaryNames, secondaryNames);

                        // Future snapshots are built as TimedMomentumIndicator and cloned as
                        // OptionQuote2.
                        registry.routeMessage(item);

                        itemsByKey.put(item.getSymbol(), item);

                        OptionQuote2 msg3 = (OptionQuote2) item.clone();

                        sink.onUpdate(msg3);

                        // Continue
                        continue;
                    }

                    // Check for stock option
                    if (name.startsWith("SO:")) {
                        // Parse option information
                        OptionQuote item = parseOptionMessage(str, primaryNames, secondaryNames);

                        // The market type is set before routing or caching, so every consumer sees
                        // it. IO below uses 15 and FO uses 14; these values match the option cases
                        // 13 to 15 in the update switch.
                        item.setMarketType(13);

                        registry.routeMessage(item);

                        itemsByKey.put(item.getSymbol(), item);

                        OptionQuoteData msg13 = (OptionQuoteData) item.clone();

                        sink.onUpdate(msg13);

                        // Continue
                        continue;
                    }

                    // Check for index option
                    if (name.startsWith("IO:")) {
                        // Parse option information
                        OptionQuote item = parseOptionMessage(str, primaryNames, secondaryNames);

                        // Index options share the option parser and differ only in the market type
                        // set here.
                        item.setMarketType(15);

                        registry.routeMessage(item);

                        itemsByKey.put(item.getSymbol(), item);

                        OptionQuoteData msg15 = (OptionQuoteData) item.clone();

                        sink.onUpdate(msg15);

                        // Continue
                        continue;
                    }

                    // Check for future option
                    if (name.startsWith("FO:")) {
                        // Parse option information
                        OptionQuote item = parseOptionMessage(str, primaryNames, secondaryNames);

                        // Future options also share the option parser and get 14.
                        item.setMarketType(14);

                        registry.routeMessage(item);

                        itemsByKey.put(item.getSymbol(), item);

                        OptionQuoteData msg14 = (OptionQuoteData) item.clone();

                        sink.onUpdate(msg14);

                        // Continue
                        continue;
                    }

                    // Check for spread
                    if (name.startsWith("SPD:")) {
                        // Parse spread information
                        Quote2 item = parseSpreadMessage(str, primaryNames, secondaryNames);

                        // Spread snapshots are built as MetricTracker and cloned as ChartSettings.
                        registry.routeMessage(item);

                        itemsByKey.put(item.getSymbol(), item);

                        ChartSettings msg7 = (ChartSettings) item.clone();

                        sink.onUpdate(msg7);

                        // Continue
                        continue;
                    }

                    // Check for bond
                    if (name.startsWith("BND:")) {
                        // Parse bond information
                        Quote2 item = parseBondMessage(str, primaryNames, secondaryNames);

                        // Bond snapshots are built as TimedTrendIndicator and cloned as
                        // ToolAttributes.
                        registry.routeMessage(item);

                        itemsByKey.put(item.getSymbol(), item);

                        ToolAttributes msg6 = (ToolAttributes) item.clone();

                        sink.onUpdate(msg6);

                        // Continue
                        continue;
                    }

                    // Check for fx
                    if (name.startsWith("FX:")) {
                        // Parse fx information
                        Quote2 item = parseFxMessage(str, primaryNames, secondaryNames);

                        // FX snapshots are cloned as FutureQuote, the class the type 8 update
                        // branch expects.
                        registry.routeMessage(item);

                        itemsByKey.put(item.getSymbol(), item);

                        FutureQuote msg8 = (FutureQuote) item.clone();

                        sink.onUpdate(msg8);

                        // Continue
                        continue;
                    }

                    // Check for MM item
                    if (name.startsWith("MM:")) {
                        // Parse MM information
                        Quote2 item = parseMarketMakerMessage(str, primaryNames, secondaryNames);

                        // Market maker snapshots are cloned as ParsedValues.
                        registry.routeMessage(item);

                        itemsByKey.put(item.getSymbol(), item);

                        ParsedValues msg5 = (ParsedValues) item.clone();

                        sink.onUpdate(msg5);

                        // Continue
                        continue;
                    }

                    // Check for fund
                    if (name.startsWith("MF:")) {
                        // Parse fund information
                        Quote2 item = parseFundMessage(str, primaryNames, secondaryNames);

                        // This is the last prefix check; a name that matches none of the prefixes
                        // falls through here without being cached, routed or sent.
                        registry.routeMessage(item);

                        itemsByKey.put(item.getSymbol(), item);

                        DoubleFieldsRecord msg4 = (DoubleFieldsRecord) item.clone();

                        sink.onUpdate(msg4);

                        // Continue
                    }
                }
            }
        }

        // Reached once running is false and the queue is empty, unless an uncaught exception ends
        // the thread first.
        return;
    }
}
