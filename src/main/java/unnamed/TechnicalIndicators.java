/*
 * Computes technical-analysis series for chart indicators. calculate receives a key, a
 * PriceSeries2 of bar arrays, a MutableSeries to fill and string parameters, and runs the single
 * branch whose key matches. Before any branch runs, it stamps every bar's open interest in the
 * output: warm-up bars get Long.MIN_VALUE and the rest get the bar time. Most branches read only
 * the price arrays, while the breadth, spread, correlation and alpha/beta branches also pull other
 * series through the Lookup with SeriesUtil loaders. The static SeriesSpec table, returned by
 * getIndicators, lists keys, labels, defaults and levels, and copyIntoSeries moves plain arrays
 * into an output column.
 */
package unnamed;

/**
 * Holds no mutable state of its own: indicatorCodes is only read, and the static table and default
 * arrays are shared by every instance.
 */
public class TechnicalIndicators implements Indicator {
    /**
     * Keys found here get a warm-up count of zero in calculate, so every bar is stamped with its
     * time instead of the first si1 bars getting Long.MIN_VALUE. The match uses String.equals and
     * is case-sensitive. A key absent from this list, other than TRIX and TD_RP, uses its first
     * parsed parameter as the warm-up count.
     */
    String[] indicatorCodes = {"KC","LRCX","LRT","DEMA","TEMA","NVI","PVI","PVT","TSI","VA","VOSC",
	"BMP","DPO","DYMI","MFCI","ABI","ADI","ADL","ADLB","ADLD","ADR","BT","HI","MOSC","MSI","O10",
	"OBOS","STIX","TRIN","CVI","UDR","UDV","RS","SPRD","DSPI","NHNL","NHLR","NHLC","TPr","Mpr","WCPr"};
    
    /**
     * A single zero level. The same array object is handed to every table row that names it,
     * rather than a fresh copy per row.
     */
    private static double[] defaultParams = new double[] {0};
    /**
     * Levels of 30 and 70, shared the same way by the rows for AI, DYMI, IMI, PAIN, RMI and RVI.
     */
    private static double[] defaultLevels = new double[] {30,70};
    
    /**
     * Static catalogue returned by getIndicators. Each row starts with the key that calculate
     * dispatches on and a display name. The third argument equals the number of output lines the
     * matching branch writes, counting the setHigh line: 3 for KC and 2 for AI. Label and default
     * pairs follow in the order calculate reads them from params, so for SEB params[0] is the bar
     * period and params[1] the error multiplier. FPM has its own row but shares the zig-zag
     * branch.
     */
    private static SeriesSpec[] indicatorTable =
    {
	new SeriesSpec("DEMA", "DEMA", 1, "x1", "Bar Period", 10, 1, 5, null),
	new SeriesSpec("TEMA", "TEMA", 1, "x1", "Bar Period", 10, 1, 5, null),
	new SeriesSpec("EMAR", "Recursive EMA", 1, "x1*x2", "Bar Period", 10, "Iterations", 1, 1, 5, null),
	new SeriesSpec("TMA", "Triangular Mov. Avg.", 1, "x1", "Bar Period", 10, 1, 5, null),
	new SeriesSpec("VMA", "Variable Mov. Avg.", 1, "x1", "Bar Period", 10, 1, 5, null),
	new SeriesSpec("WMA", "Weighted Mov. Avg.", 1, "x1", "Bar Period", 10, 1, 5, null),
	new SeriesSpec("FPM", "Four Percent Model",1,"0", 1,5,null),
	new SeriesSpec("KC","Keltner Channels",3, "x1", "Bar Period", 6, 1, 1, null),
	new SeriesSpec("LRI", "Linear Regr. Indicator", 1, "x1", "Bar Period", 14, 1, 5, null),
	new SeriesSpec("LRT", "Linear Regr. Trendline", 1, "0", 1, 5, null),
	new SeriesSpec("LRR", "Linear Regr. Reversal", 1, "x1", "Bar Period", 14, 9, 4, defaultParams),
	new SeriesSpec("PRB", "Projection Bands", 2, "x1", "Bar Period", 14, 1, 1, null),
	new SeriesSpec("SDC", "Standard Dev. Channel", 3, "x1", "Deviations", 2, 1, 5, null),
	new SeriesSpec("SEB", "Standard Error Bands", 3, "x1", "Bar Period", 21, "Standard Errors", 2, 1, 5, null),
	new SeriesSpec("SEC", "Standard Error Channel", 3, "0", "Standard Errors", 2, 1, 5, null),
	new SeriesSpec("WS", "Wilder's Smoothing", 1, "x1", "Bar Period", 14, 1, 5, null),
	new SeriesSpec("ZZ","Zig Zag %",1,"0","Reversal Amount,%",8,1,5,null),
	new SeriesSpec("ZZT","Zig Zag Trend %",1,"0","Reversal Amount,%",8,9,0,null, new double[] {-1, 1}),
	new SeriesSpec("ZZ2","Zig Zag $",1,"0","Reversal Amount,$",1,1,5,null),
	new SeriesSpec("ZZT2","Zig Zag Trend $",1,"0","Reversal Amount,$",1,9,0,null, new double[] {-1, 1}),
	new SeriesSpec("MPr", "Median Price", 1,"0", 1,1,null),
	new SeriesSpec("TPr", "Typical Price", 1,"0", 1,1,null),
	new SeriesSpec("WCPr","Weighted Close",1,"0", 1,1,null),
	new SeriesSpec("TD_RP", "TD Range projections", 2, "0", 1,1,null),
	new SeriesSpec("AI", "Aroon Indicator", 2, "x1", "Bar Period", 25, 3, 0, defaultLevels, new String[]{"Up","Down"}),
	new SeriesSpec("AIO", "Aroon Oscillator", 1, "x1", "Bar Period", 25, 1, 0, new double[] {-50,0,50}, new double[]{-100,100}),
	new SeriesSpec("ASWI","Accumulation Swing Index",1,"x1","Limit Move",3,1,0, defaultParams),
	new SeriesSpec("ATR","ATR",1,"x1", "Bar Period",14,1,0,null),
	new SeriesSpec("BMP", "Balance of Market Power", 1, "0", 1, 0, null),
	new SeriesSpec("CCO","Cyber Cycles Oscillator",1,"3",1,0,defaultParams),
	new SeriesSpec("CMF","Chaikin Money Flow",1,"x1","Bar Period",21,1,0,defaultParams),
	new SeriesSpec("COSC", "Chaikin Oscillator", 1, "x2", "Short Period", 3, "Long Period", 10, 1, 0, defaultParams),
	new SeriesSpec("CV", "Chaikin Volatility", 1, "x1", "Bar Period", 10, "ROC Period", 10, 1, 0, defaultParams),
	new SeriesSpec("CMO", "Chande Momentum Oscillator", 1, "x1", "Bar Period", 20, 1, 4, new double[] {-50,0,50},new double[]{-100,100}),
	new SeriesSpec("CCO", "Cyber Cycle Oscillator", 1,"3",1,0,defaultParams),
	new SeriesSpec("DPO", "Detrended Price Osc.", 1, "x1", "Bar Period", 20, 1, 4, defaultParams),
	new SeriesSpec("DSPI", "Disparity Index", 1, "x1", "Bar Period",13, 1, 4, defaultParams),
	new SeriesSpec("DYMI", "Dynamic Momentum Index", 1, "0", 1, 4, defaultLevels),
	new SeriesSpec("DSS", "Double Smoothed Stochastics", 1, "x1", "Bar Period", 10,"S period",5,"R period",9,1,0,null),
	new SeriesSpec("ELDR", "Elder Ray", 2, "x1", "Smoothing Period", 13, 1, 0, defaultParams),
	new SeriesSpec("EMV", "Ease of movement", 1, "x1", "Smoothing Period", 14, 1, 0, defaultParams),
	new SeriesSpec("FI", "Force Index", 1, "x1", "Bar Period", 13, 1, 0, new double[1]),
	new SeriesSpec("FISH","Fisher Transform", 2, "x1", "Bar Period", 10, 1, 0, new double[1]),
	new SeriesSpec("FOSC", "Forecast Oscillator", 2, "x1", "Bar Period", 5, "Signal MA", 3, 2,0,defaultParams),
	new SeriesSpec("HPI", "Herrick Payoff Index", 1, "0", "One Cent Move", 100, "Multiplying Factor", 10, 1, 0, defaultParams),
	new SeriesSpec("HV", "Historical Volatility", 1, "x1", "Bar Period", 20, 1, 4, null),
	new SeriesSpec("IFISH","Inverse Fisher Transform",1,"x1","Smooth Period",9,"Multiplier",1,1,8, new double[] {-0.5,0.5}, new double[] {-1,1}),
	new SeriesSpec("IMI", "Intraday Momentum Index", 1, "x1", "Bar Period", 14, 1, 0, defaultLevels),
	new SeriesSpec("INERT", "Inertia",1,"x2","RVI Period",14,"Bar Period",20,1,0, new double[] {50}),
	new SeriesSpec("KVO","Klinger Oscillator",2,"x1","MA Period",13,2,0,defaultParams),
	new SeriesSpec("KVOH","Klinger Histogram",2,"x1","MA Period",13,5,0,defaultParams),
	new SeriesSpec("LRS", "Linear Regr. Slope", 1, "x1", "Bar Period", 14, 1, 4, defaultParams),
	new SeriesSpec("MFCI", "Market Facilitation Index", 1, "0", 1, 0, new double[] {20,80}),
	new SeriesSpec("MI", "Mass Index", 1, "x1", "Bar Period", 25, 1, 0, new double[] {26.5, 27}),
	new SeriesSpec("MFI", "Money Flow Index", 1, "x1", "Bar Period", 14, 1, 0, new double[] {20, 80}),
	new SeriesSpec("MSW", "MESA Sine Wave", 2, "x1", "Bar Period", 25, 3, 0, defaultParams, new String[]{"Sine Wave", "Lead Sine"}),
	new SeriesSpec("NVI", "Negative Volume Index", 1, "0", 1, 0, defaultParams),
	new SeriesSpec("PAIN", "Price Action Indicator (PAIN)", 1, "0", 1, 0, defaultLevels),
	new SeriesSpec("PCMI","Polychrom Mtm",3,"x1","Lookback Period","8", "sxo", "-0.04", "bxo", "0.2", 3,0,null, null, new String[]{"p", "sxo", "bxo"}),
	new SeriesSpec("PFE", "Polarized Fractal Efficiency", 1, "x1", "Bar Period", 10, "Smoothing Period", 5, 1, 4, new double[] {-40,0,40}),
	new SeriesSpec("PVI", "Positive Volume Index", 1, "0", 1, 0, null),
	new SeriesSpec("PVR", "Price Volume Rank", 1, "0", 1, 0, defaultParams),
	new SeriesSpec("PVT", "Price and Volume Trend", 1, "0", 1, 0, defaultParams),
	new SeriesSpec("POSC", "Price Oscillator", 1, "x2", "Short term", 14, "Long term", 21, 1, 4, defaultParams),
	new SeriesSpec("PROSC", "Projection Oscillator", 1, "x1", "Bar Period", 14, 1, 0, new double[] {20,80}, new double[] {0,100}),
	new SeriesSpec("QS", "QStick", 1, "x1", "Bar Period", 8, 1, 0, defaultParams),
	new SeriesSpec("RWI", "Random Walk Index", 2, "x1", "Bar Period", 8, 3, 0, new double[] {1}, new String[] {"Low", "High"}),
	new SeriesSpec("RI", "Range Indicator", 1, "x1", "Bar Period", 10, "Smoothing period", 3, 1, 0,null),
	new SeriesSpec("RMI", "Relative Momentum Index", 1, "x1", "Bar Period", 20, "Momentum", 5, 1, 4, defaultLevels),
	new SeriesSpec("RSIX", "RSIx", 1, "3.5*x1", "Price {H,L,C}","H", "Wilder Period", "14", null, null, 1,4,new double[]{30, 70}, new double[]{0,100},null),
	new SeriesSpec("RSIR","RSI Reverse",1,"3.5*x1","Price {H,L,C}","H","Wilder Period","14","RSI Value","50",1,1,null, null,null),
	new SeriesSpec("RSQR","R-squared",1,"x1","Bar Period",14,1,4,defaultParams),
	new SeriesSpec("RVI", "Relative Volatility Index", 1, "x1", "Bar Period", 14, 1, 0, defaultLevels),
	new SeriesSpec("SD", "Standard Deviation", 1, "x1", "Bar Period", 14, 1, 4, null),
	new SeriesSpec("SE", "Standard Error", 1, "x1", "Bar Period", 14, 1, 4, null),
	new SeriesSpec("SMI", "Stochastic Momentum Index", 2, "x1", "%K Period", 5, "%D Period", 3, 2, 0, new double[] {-40,40}),
	new SeriesSpec("SWI", "Swing Index", 1, "x1", "Limit Move", 3, 1, 0, defaultParams),
	new SeriesSpec("TRI", "True Range Indicator", 1, "1", 1, 0, null),
	new SeriesSpec("TRsV", "True Range Specified Volume", 1, "1", 1, 0, null),
	new SeriesSpec("TSI", "True Strength Index", 1, "3.5*x1", "Long Term", 25, "Short Term", 13, 1, 4, defaultParams),
	new SeriesSpec("TVI", "Trade Volume Index", 1, "0", "Minimum Tick", "0.125", 1, 0, defaultParams),
	new SeriesSpec("TQI", "Trend-Quality", 1, "3.5*x2", "Fast Period", 7, "Slow Period", 15, "Trend Period", 4, 5, 0, new double[] {-5,-2,0,2,5}),
	new SeriesSpec("TNBI", "Trend-Noise Balance", 2, "3.5*x2", "Fast Period", 7, "Slow Period", 15, "Trend Period", 4, 3, 0, null, new double[] {0,100}),
	new SeriesSpec("TRIX", "TRIX", 1, "10", 1, 4, defaultParams),
	new SeriesSpec("TRIX2", "TRIX (2 lines)", 2, "12*x1", "Bar Period", 3, 2, 6, defaultParams),
	new SeriesSpec("TTF", "Trend Trigger Factor", 1, "2*x1", "Bar Period", 15, 1, 6, new double[] {-100,0,100}),
	new SeriesSpec("UOSC", "Ultimate Oscillator", 1, "x3", "First Cycle", 7, "Second Cycle", 14, "Third Cycle", 28, 1, 0, new double[] {50}, new double[] {0,100}),
	new SeriesSpec("VFI", "Volume Flow Indicator", 1, "x1", "Bar Period", 130, 1, 0, defaultParams),
	new SeriesSpec("VHF", "Vertical Horizontal Filter", 1, "x1", "Bar Period", 10, 1, 0, null),
	new SeriesSpec("VA", "Volume Accumulation", 1, "0", 1, 0, null),
	new SeriesSpec("VOSC", "Volume Oscillator", 1, "x2", "Short Term", 14, "Long Term", 21,1,0,defaultParams),
	new SeriesSpec("VROC", "Volume ROC", 1, "x1", "Bar Period", 10, 6, 0, defaultParams),
	new SeriesSpec("WV","Wilder's Volatility Indicator",1,"0",1,0,null),
	new SeriesSpec("WAD", "Williams A/D", 1, "0", 1, 0, defaultParams),
	new SeriesSpec("ABI","Absolute Breadth Index",1,"0",1,0,null),
	new SeriesSpec("ADI", "Advancing-Declining Issues", 1, "0", 1, 0, null),
	new SeriesSpec("ADL", "Advance/Decline Line", 1,"0",1,0,null),
	new SeriesSpec("ADLB", "A/D Line (Breadth)", 1, "0", 1, 0, new double[] {0,5}),
	new SeriesSpec("ADLD", "A/D Line (Daily)", 1, "0", 1, 0, new double[1]),
	new SeriesSpec("ADR", "Advance/Decline Ratio", 1, "0", 1, 0, null),
	new SeriesSpec("TRIN", "Arms Index(TRIN)", 1, "0", 1, 0, null),
	new SeriesSpec("BT", "Breadth Thrust", 1, "0", 1, 0, new double[] {40,61.5}),
	new SeriesSpec("HI", "Haurlan Index", 3, "0", 3, 0, null, new String[]{"EMA3","EMA50","EMA200"}),
	new SeriesSpec("MOSC", "McClellan Oscillator", 1, "0", 1, 0, new double[] {-100, -70, 70, 100}),
	new SeriesSpec("MSI", "McClellan Summation Index", 1, "0", 1, 0, null),
	new SeriesSpec("O10", "Open-10 TRIN", 1, "0", 1, 0, new double[] {-200,200}),
	new SeriesSpec("OBOS", "OverBought/OverSold", 1, "0", 1, 0, new double[]{-200, 200}),
	new SeriesSpec("STIX", "STIX", 1, "0", 1, 0, new double[] {45,56}),
	new SeriesSpec("CVI","Cumulative Volume Index",1,"0",1,0,null),
	new SeriesSpec("UDR", "Upside/Downside Ratio", 1,"0",1,0,null),
	new SeriesSpec("UDV", "Upside/Downside Volume", 1,"0",1,0,null),
	new SeriesSpec("NHLR","New Highs/Lows Ratio",1,"0",1,0,null),
	new SeriesSpec("NHNL", "New Highs-New Lows", 1,"0",1,0,null),
	new SeriesSpec("NHLC", "New Highs-Lows Cumulative", 1,"0",1,0,null),
	new SeriesSpec("SPRD", "Spreads", 1,"0","Security","$SPX",1,0,null),
	new SeriesSpec("RS", "Relative Strength", 2,"0","Security","$SPX",2,0,null),
	new SeriesSpec("CORR", "Correlation", 1,"x1","Bar Period", "10", "Security", "$SPX", 1, 0,null),
	new SeriesSpec("BETA", "Beta", 1,"x1","Bar Period", 21, "Return Period", 1, 1,0,null),
	new SeriesSpec("ALPHA", "Alpha, Jensen", 1,"x1","Bar Period", 21,"Return Period", 1, 1,0,null),
	new SeriesSpec("BETA2", "Beta2", 1,"x1","Bar Period", 21, "Return Period", 1, 1,0,null),
	new SeriesSpec("ALPHA2", "Alpha2", 1,"x1","Bar Period", 21, "Return Period", 1, 1,0,null),
	new SeriesSpec("TD_REI", "TD REI", 1,"x1","Bar Period", 6, 1, 0, new double[] {-45,45}),
	new SeriesSpec("TD_I", "DeMarker Indicator", 1,"0",1, 0, new double[] {37,63}),
	new SeriesSpec("HA_DIFF","Heikin-Ashi Diff",2,"x1","Smoothing Period",3,2,0, new double[] {0}),
	new SeriesSpec("FGPC","Fib-Gann Projections Change %",2,"0","Wave %","5", "Gann Inc. Value", "0.25", "Gann Increments", "2",10,1,null, null,null),
	new SeriesSpec("FGPR","Fib-Gann Projections Retrace %",2,"0","Wave %","5", "Gann Inc. Value", "0.25", "Gann Increments", "2",10,1,null, null,null),
    };
    
	/**
	 * Fills vs for the indicator named by key and returns true when a branch handled it. params
	 * must hold at least three entries, because params[0] to params[2] are read before dispatch
	 * and a shorter array throws ArrayIndexOutOfBoundsException. false comes back only for an
	 * unknown key, a zig-zag request with a non-positive reversal or no bars, and alpha/beta
	 * requests whose "$SPX" load returns null. A branch that returns true may still write nothing,
	 * as LRT does when the fit is null.
	 */
	public final boolean calculate(Lookup ds, String key, PriceSeries2 ps, 
			MutableSeries vs, String[] params) {
		int l = 0, si1 = 0, si2 = 0;
		
		l = ps.getCount();
		// Parameters arrive as strings and are parsed as ints with 0 passed as the fallback.
		// Branches that need a decimal or a symbol, such as PCMI, RSIR, TVI, ZZ2, IFISH, RS, SPRD
		// and CORR, read params again themselves.
		si1 = SeriesUtil.parseIntOr(params[0], 0);
        si2 = SeriesUtil.parseIntOr(params[1], 0);
        int si3 = SeriesUtil.parseIntOr(params[2], 0);
        
        // f is the warm-up count for the open-interest stamping below and defaults to the first
        // parameter. TRIX gets 7 because its branch writes from bar 7. TD_RP gets 1 because it
        // writes each projection on the following bar. Keys in indicatorCodes get 0.
        int f = si1;
        if (key.equals("TRIX")) f = 7; else if (key.equals("TD_RP")) f = 1;
        else
        {
            for (int i = 0; i < indicatorCodes.length; i++)
            {
                if (indicatorCodes[i].equals(key))
                {
                    f = 0;
                    break;
                }
            }
        }
        
        // Math.min keeps the stamping inside the series. With si1 = 14 and only 10 bars, all 10
        // bars get Long.MIN_VALUE and the next loop does not run.
        for (int i = 0; i < Math.min(f, l); i++)
            vs.setOpenInterest(i, Long.MIN_VALUE);
        // Bars from the warm-up count on carry their own time from ps.timeAt in the open-interest
        // field. RS later overwrites this with Long.MIN_VALUE for bars it cannot compute.
        for (int i = f; i < l; i++)
            vs.setOpenInterest(i, ps.timeAt(i));
        
        if (key.equals("KC"))
        {
            // m holds the typical price (H + L + C) / 3 and n the bar range H - L. Both are
            // averaged over si1 bars below, and the bands sit one averaged range above and below
            // the averaged typical price.
            double[] m = new double[l];
            double[] n = new double[l];
            for (int i = 0; i < l; i++)
            {
                double H = ps.highs[i];
                double L = ps.lows[i];
                
                m[i] = (H + L + ps.closes[i]) / 3;
                n[i] = H - L;
            }
            double mm, nm, a, b;
            for (int i = 0; i < l; i++)
            {
                // The loop starts at bar 0, so bars before si1 - 1 depend on how
                // Indicators.average handles a window that reaches before the first bar. With a
                // constant H 12, L 8 and C 10, mm is 10 and nm is 4, giving columns 14, 10 and 6.
                mm = Indicators.average(m, i, si1);
                nm = Indicators.average(n, i, si1);
                a = mm + nm;
                b = mm - nm;
                
                vs.setValueAt(i, 0, a);
                vs.setValueAt(i, 1, mm);
                vs.setValueAt(i, 2, b);
            }
            return true;
        }
        if (key.equals("LRCX"))
        {
            // si1 is read as a percentage, so 50 gives 0.5. The channel half-width is that
            // fraction of the largest absolute gap between any close and the whole-series fit: a
            // largest residual of 4 gives bands at the fit plus and minus 2.
            double pM_z = si1 / 100.0;
            double rM = 0;
            double mm;
            // One fit covers every close. When linearFit returns null, the branch still returns
            // true with nothing written.
            LinearModel m = Indicators.linearFit(ps.closes);
            if (m != null)
            {
                for (int i = 0; i < l; i++)
                {
                    mm = m.valueAt(i);
                    // This first pass only finds the largest residual. The bands need every bar
                    // seen first, which is why the values are written in a second loop.
                    rM = Math.max(rM, Math.abs(mm - ps.closes[i]));
                }
                rM = rM * pM_z;
                for (int i = 0; i < l; i++)
                {
                    mm = m.valueAt(i);
                    vs.setValueAt(i, 0, mm);
                    vs.setValueAt(i, 1, mm + rM);
                    vs.setValueAt(i, 2, mm - rM);
                }
                return true;
            }
            return true;
        }
        if (key.equals("LRI"))
        {
            // Each bar gets the value, at that bar, of the line that Indicators.linearRegression
            // fits from the closes with end index i and length si1. Starting at si1 - 1 keeps a
            // window of si1 bars inside the array.
            for (int i = si1-1; i < l; i++)
            {
                LinearModel m = Indicators.linearRegression(ps.closes, i, si1);
                if (m != null)
                    vs.setHigh(i, m.valueAt(i));
            }
            return true;
        }
        if (key.equals("LRT"))
        {
            // A single straight line through all closes is evaluated at every bar, so adding one
            // bar can move the whole line.
            LinearModel m = Indicators.linearFit(ps.closes);
            if (m != null)
            {
                for (int i = 0; i < l; i++)
                    vs.setHigh(i, m.valueAt(i));
                return true;
            }
            return true;
        }
        if (key.equals("LRR"))
        {
            // Double.MIN_VALUE is the smallest positive double, not the most negative one. Here it
            // only marks that no previous value exists yet: the first fitted value just seeds
            // prev, so output begins one bar after the first regression.
            double prev = Double.MIN_VALUE;
            for (int i = si1-1; i < l; i++)
            {
                LinearModel m = Indicators.linearRegression(ps.closes, i, si1);
                if (m != null)
                {
                    double cur = m.valueAt(i);
                    if (prev != Double.MIN_VALUE) {
                        // The output is 1 when the rolling regression value rose or stayed equal
                        // since the previous bar, and -1 when it fell.
                        double nm = cur >= prev ? 1 : -1;
                        vs.setHigh(i, nm);
                    }
                    prev = cur;
                }
            }
            return true;
        }
        if (key.equals("PCMI"))
        {
            // Lags 1 to si1 are weighted by 1/sqrt(k), and ts is the sum of those weights, so the
            // output is a weighted average of the close minus each earlier close. With si1 = 2 and
            // closes 10, 11, 13: (13 - 11)/1 + (13 - 10)/1.4142 = 4.1213, and dividing by ts =
            // 1.7071 gives 2.4142.
            int l2 = si1 + 1;
            // params[1] and params[2] are the two horizontal levels from the table. They are
            // parsed as doubles with the table defaults as fallbacks and copied unchanged into
            // columns 1 and 2 on every bar.
            double xo = SeriesUtil.parseDoubleOr(params[2], 0.2);
            double ops = SeriesUtil.parseDoubleOr(params[1], -0.04);
            double[] sq = new double[l2];
            double ts = 0;
            // Slot 0 is never read, since every loop over sq starts at 1.
            sq[0] = Double.NaN;
            for (int i = 1; i < sq.length; i++)
            {
                sq[i] = Math.sqrt(i);
                ts = ts + 1 / sq[i];
            }
            double or;
            
            int firsti = l2;
            // Nothing is written unless there are more bars than si1 + 1 and si1 is at least 1.
            // The leading bars get only the two level columns, because lag si1 would reach before
            // bar 0 there.
            if (firsti < l && l2 > 1)
            {
                for (int i = 0; i < firsti; i++)
                {
                    vs.setValueAt(i, 1, ops);
                    vs.setValueAt(i, 2, xo);
                }
                for (int i = firsti; i < l; i++)
                {
                    or = 0;
                    double cd = ps.closes[i];
                    double pm = 0;
                    for (int k = 1; k < l2; k++)
                        or += (cd - ps.closes[i - k]) / sq[k];
                    or = or / ts;
                    vs.setHigh(i, or);
                    vs.setValueAt(i, 1, ops);
                    vs.setValueAt(i, 2, xo);
                }
                return true;
            }
            return true;
        }
        if (key.equals("PRB"))
        {
            // Starts at si1 so the window given to regressionExtreme has si1 earlier bars. Highs
            // are passed with false and lows with true; the upper band fills column 0 and the
            // lower band column 1.
            for (int i = si1; i < l; i++)
            {
                double mh = Indicators.regressionExtreme(ps.highs, i, si1, false);
                double ml = Indicators.regressionExtreme(ps.lows, i, si1, true);
                vs.setValueAt(i, 0, mh);
                vs.setValueAt(i, 1, ml);
            }
            return true;
        }
        if (key.equals("RMA"))
        {
            // With a count of 1, a single si1-bar average is written.
            if (si3 == 1)
            {
                for (int i = si1 - 1; i < l; i++)
                    vs.setHigh(i, Indicators.average(ps.closes, i, si1));
                return true;
            }
            // Otherwise si3 lines use evenly spaced periods from si1 toward si2, with integer
            // division. si1 = 10, si2 = 30 and si3 = 3 give a step of 10 and periods 10, 20 and
            // 30. si2 = 25 gives a step of 7 and periods 10, 17 and 24. Every line starts writing
            // at si1 - 1, whatever its own period.
            int df = (si2 - si1) / (si3 - 1);
            int k = si1;
            for (int j = 0; j < si3; j++)
            {
                for (int i = si1 - 1; i < l; i++)
                    vs.setValueAt(i, j, Indicators.average(ps.closes, i, si1 + j * df));
            }
            return true;
        }
        if (key.equals("RSIX") || key.equals("RSIR"))
        {
            vs.setBounds(0, 100);
            double[] src = null;
            // params[0] picks the source array by letter, ignoring case. Any other text leaves src
            // null, and the branch returns true without writing values.
            if (params[0].equalsIgnoreCase("H"))
                src = ps.highs;
            else if (params[0].equalsIgnoreCase("L"))
                src = ps.lows;
            else if (params[0].equalsIgnoreCase("C"))
                src = ps.closes;
            if (src != null)
            {
                if (key.equals("RSIX"))
                {
                    // u and d split each bar-to-bar move into a gain or a loss. Bar 0 has neither,
                    // and an unchanged bar counts as a gain of 0.
                    double[] u = new double[l];
                    double[] d = new double[l];
                    for (int i = 1; i < l; i++)
                    {
                        double a = src[i];
                        double b = src[i - 1];
                        if (a >= b)
                            u[i] = a - b;
                        else d[i] = b - a;
                    }
                    int sm = si2;
                    // The EMA period given to Indicators.ema is twice the period minus one, so a
                    // period of 14 gives 27. Both averages start from bar 0's zero entries.
                    int a2 = sm * 2 - 1;
                    // eps keeps the ratio defined before any move has happened: with u2 = d2 = 0
                    // the ratio is eps/eps = 1, so the output is 100.
                    double eps = 1E-10;
                    double u2 = u[0];
                    double d2 = d[0];
                    for (int i = 1; i < l; i++)
                    {
                        u2 = Indicators.ema(u[i], u2, a2);
                        d2 = Indicators.ema(d[i], d2, a2);
                        double rsi = (u2 + eps)/(u2 + d2 + eps);
                        vs.setHigh(i, rsi * 100);
                    }
                }
                else
                {
                    double[] u = new double[l];
                    double[] d = new double[l];
                    for (int i = 1; i < l; i++)
                    {
                        double a = src[i];
                        double b = src[i - 1];
                        if (a >= b)
                            u[i] = a - b;
                        else d[i] = b - a;
                    }
                    // Uses the same smoothed gains and losses as RSIX, then solves for the price
                    // that would move the RSI to the target b read from params[2], with a fallback
                    // of 50.
                    int sm = si2;
                    int a2 = sm * 2 - 1;
                    double u2 = u[0];
                    double d2 = d[0];
                    for (int i = 1; i < l; i++)
                    {
                        u2 = Indicators.ema(u[i], u2, a2);
                        d2 = Indicators.ema(d[i], d2, a2);
                        // The target is parsed again on every bar but is the same on every bar.
                        double b = SeriesUtil.parseDoubleOr(params[2], 50);
                        // d4 is the smoothed gain at which u2/(u2 + d2) would equal b/100, from
                        // u(100 - b) = b·d. d3 scales the gap to it by the period minus 1. With b
                        // = 50 and period 14: u2 = 1 and d2 = 1.5 give d3 = 6.5, a price 6.5 above
                        // the source. u2 = 2 and d2 = 1.5 give d3 = -6.5, and the (100 - b)/b
                        // factor of 1 puts the price 6.5 below.
                        double d4 = d2 * b / (100 - b);
                        double d3 = (sm - 1) * (d4 - u2);
                        double res = (d3 >= 0) ? src[i] + d3 : src[i]+ d3 * (100-b)/b;
                        vs.setHigh(i, res);
                    }
                }
                return true;
            }
            return true;
        }
        if (key.equals("SDC"))
        {
            // The fit and the deviation both use the whole series, passed as end index l - 1 with
            // length l, so the channel is a fixed-width band around one line. si1 is the deviation
            // multiplier here: a fit of 100 with deviation 3 and si1 = 2 gives 106 and 94. Writing
            // begins at si1 + 1.
            LinearModel m = Indicators.linearFit(ps.closes);
            double std = Indicators.standardDeviation(ps.closes, l - 1, l);
            if (m != null)
            {
                for (int i = si1+1; i < l; i++)
                {
                    double mm = m.valueAt(i);
                    vs.setValueAt(i, 0, mm);
                    vs.setValueAt(i, 1, mm + si1 * std);
                    vs.setValueAt(i, 2, mm - si1 * std);
                }
                return true;
            }
            return true;
        }
        if (key.equals("SEB"))
        {
            // si1 is the window and si2 the multiplier. A fitted value of 50, a standard error of
            // 1.5 and si2 = 2 give bands at 53 and 47. Bars whose regression is null are left
            // untouched.
            for (int i = si1 - 1; i < l; i++)
            {
                LinearModel m = Indicators.linearRegression(ps.closes, i, si1);
                if (m != null)
                {
                    double mm = m.valueAt(i);
                    double std = Indicators.standardError(ps.closes, i, si1);
                    vs.setHigh(i, mm);
                    vs.setValueAt(i, 1, mm + si2 * std);
                    vs.setValueAt(i, 2, mm - si2 * std);
                }
            }
            return true;
        }
        if (key.equals("SEC"))
        {
            // Works like SDC, but the width comes from standardErrorLatest over all closes. si1
            // serves both as the error multiplier and as the first bar written.
            LinearModel m = Indicators.linearFit(ps.closes);
            double std = Indicators.standardErrorLatest(ps.closes);
            if (m != null)
            {
                for (int i = si1; i < l; i++)
                {
                    double mm = m.valueAt(i);
                    vs.setValueAt(i, 0, mm);
                    vs.setValueAt(i, 1, mm + si1 * std);
                    vs.setValueAt(i, 2, mm - si1 * std);
                }
                return true;
            }
            return true;
        }
        if (key.equals("WS"))
        {
            // Needs si1 below the bar count. The seed is the si1-bar average ending at bar si1 -
            // 1, and the seed itself is not written. Each later bar moves wa by 1/si1 of the gap
            // to the close: k = 14, wa = 20 and close 27 give 20.5.
            if (si1 < ps.getCount())
            {
                int k = si1;
                double wa = Indicators.average(ps.closes, k - 1, k);
                for (int i = k; i < l; i++)
                {
                    wa = wa + (ps.closes[i] - wa) / k;
                    vs.setHigh(i, wa);
                }
                return true;
            }
            return true;
        }
        // One state machine serves five keys. ZZT and ZZT2 write a per-bar trend signal instead of
        // pivot points. ZZ2 and ZZT2 take the reversal as an absolute price amount. FPM is the
        // percent zig-zag fixed at 4.
        if (key.equals("ZZ") || key.equals("FPM") || key.equals("ZZT") || key.equals("ZZ2") || key.equals("ZZT2"))
        {
            int k = 0;
            if (key.equals("ZZT") || key.equals("ZZT2"))
				k = 1;
			if (key.equals("FPM"))
				si1 = 4;
			int e = 0;
			if (key.equals("ZZ2") || key.equals("ZZT2"))
				e = 1;
            // In percent mode the integer si1 becomes a fraction, so 8 gives 0.08. In absolute
            // mode params[0] is parsed as a double.
            double z_z = e ==1 ? SeriesUtil.parseDoubleOr(params[0], 0.0) : si1/100.0;

			// A reversal of zero or less would confirm a pivot on every bar, and an empty series
			// has no first pivot, so both cases return false.
			if (z_z <= 0.0 || l < 1)
				return false;

			// Only the point-list modes clear vs, because they append points rather than write by
			// index.
			if (k == 0)
				vs.reset();

			// s is the leg state: 0 undecided, 1 rising, 2 falling. ci is the index of the current
			// extreme, d the last bar processed, tp and fv the thresholds for the trend signal,
			// and b the value written when neither threshold holds.
			int s = 0, ci = 0, d = -1;
			double tp = 0.0, fv = 0.0;
			double b = Double.MIN_VALUE;
            for (int i = 1; i < l; i++)
            {
                // Zero closes are skipped entirely. They neither move the state nor count as the
                // last processed bar.
                if (ps.closes[i] == 0.0)
                    continue;
                
                // In percent mode the reversal size scales with the close at the current extreme:
                // 0.08 with an extreme of 100 needs a move of 8.
                double df = e == 1 ? z_z : z_z * ps.closes[ci];
                switch (s)
                {
                    case 0:
                        // Until a first move of the reversal size occurs, ci stays at bar 0. The
                        // first move in either direction records bar 0 as a pivot and picks the
                        // leg. Once ci is set to i, the second test compares the bar with itself
                        // and gets 0, which cannot reach a positive df.
                        if (ps.closes[ci] - ps.closes[i] >= df)
						{
							if (k == 0) SeriesUtil.appendPoint(vs, ps.timeAt(ci), ps.closes[ci]);
							ci = i;
							s = 2;
                        }
						if (ps.closes[i] - ps.closes[ci] >= df)
						{
							if (k == 0) SeriesUtil.appendPoint(vs, ps.timeAt(ci), ps.closes[ci]);
							ci = i;
							s = 1;
                        }
                        break;
                    case 1:
                        // On a rising leg, a drop of df from the highest close so far confirms
                        // that high as a pivot. Otherwise a new higher close simply becomes the
                        // extreme. In trend mode, fv is set to the high minus the reversal, so a
                        // high of 100 at 8 percent gives 92.
                        if (ps.closes[ci] - ps.closes[i] >= df)
                        {
                            if (k == 0)
								SeriesUtil.appendPoint(vs, ps.timeAt(ci), ps.closes[ci]);
							else
								fv = ps.closes[ci] - (e == 1 ? z_z : Math.abs(ps.closes[ci]) * z_z);
							ci = i;
							s = 2;
                        }
                        else if (ps.closes[i] > ps.closes[ci])
							ci = i;
						break;
					case 2:
                        // Mirrors the rising case. A rise of df from the lowest close confirms the
                        // low, and tp becomes the low plus the reversal.
                        if (ps.closes[i] - ps.closes[ci] >= df)
						{
							if (k == 0)
								SeriesUtil.appendPoint(vs, ps.timeAt(ci), ps.closes[ci]);
							else tp = ps.closes[ci] + (e == 1 ? z_z : Math.abs(ps.closes[ci]) * z_z);
							ci = i;
							s = 1;
                        }
                        else if (ps.closes[i] < ps.closes[ci])
							ci = i;
						break;
				}
				if (k != 0)
				{
                    // The trend output is 1 on a rising leg whose extreme is at or above tp, -1 on
                    // a falling leg at or below fv, and b otherwise. On the bar that turns a
                    // rising leg down, the new low already sits at or below fv, so -1 appears on
                    // that same bar.
                    double mp = b;
                    if (ps.closes[ci] >= tp && s == 1)
						mp = 1.0;
					else if (ps.closes[ci] <= fv && s == 2)
						mp = -1.0;
					vs.setHigh(i, mp);
				}
				d = i;
			}
			// After the loop, the still-open extreme and the last processed bar are appended, so
			// the drawn line ends at the final nonzero close.
			if (k == 0)
			{
				SeriesUtil.appendPoint(vs, ps.timeAt(ci), ps.closes[ci]);
				if (d != -1)
					SeriesUtil.appendPoint(vs, ps.timeAt(d), ps.closes[d]);
			}
			return true;
        }
        if (key.equals("TPr"))
        {
            for (int i = 0; i < l; i++)
            {
                // Typical price: H 12, L 8 and C 11 give 10.333.
                double tpr = (ps.highs[i] + ps.lows[i] + ps.closes[i]) / 3;
                vs.setHigh(i, tpr);
            }
            return true;
        }
        if (key.equals("MPr"))
        {
            for (int i = 0; i < l; i++)
            {
                // Median price: the same bar gives 10.
                double mpr = (ps.highs[i] + ps.lows[i]) / 2;
                vs.setHigh(i, mpr);
            }
            return true;
        }
        if (key.equals("WCPr"))
        {
            for (int i = 0; i < l; i++)
            {
                // The weighted close counts the close twice: (22 + 12 + 8)/4 = 10.5.
                double wcpr = (2 * ps.closes[i] + ps.highs[i] + ps.lows[i]) / 4;
                vs.setHigh(i, wcpr);
            }
            return true;
        }
        if (key.equals("EMAR"))
        {
            // r starts as a copy of the closes and is smoothed in place si2 times with period si1.
            // Each pass is seeded with its own first value, so the second pass smooths the output
            // of the first. With si2 = 0 the raw closes are written.
            double[] r = new double[l];
            for (int i = 0; i < l; i++)
                r[i] = ps.closes[i];
            double pr = 0;
            for (int k = 0; k < si2; k++)
            {
                pr = 0;
                for (int i = 0; i < l; i++)
                {
                    pr = i == 0 ? r[i] : Indicators.ema(r[i], pr, si1);
                    r[i] = pr;
                }
            }
            for (int i = 0; i < l; i++)
                vs.setHigh(i, r[i]);
            return true;
        }
        if (key.equals("DEMA"))
        {
            double ema, ema2, k;
            ema = ema2 = 0;
            for (int i = 0; i < l; i++)
            {
                k = ps.closes[i];
                // Both EMAs start from the first close, so bar 0 equals that close. The output is
                // 2 × EMA minus the EMA of the EMA.
                ema = i == 0 ? k : Indicators.ema(k, ema, si1);
                ema2 = i == 0 ? ema : Indicators.ema(ema, ema2, si1);
                vs.setHigh(i, 2 * ema - ema2);
            }
            return true;
        }
        if (key.equals("TEMA"))
        {
            double ema, ema2, ema3;
            ema = ema2 = ema3 = 0;
            for (int i = 0; i < l; i++)
            {
                double k = ps.closes[i];
                ema = i == 0 ? k : Indicators.ema(k, ema, si1);
                ema2 = i == 0 ? ema : Indicators.ema(ema, ema2, si1);
                ema3 = i == 0 ? ema2 : Indicators.ema(ema2, ema3, si1);
                // Adds a third stage, giving 3 × EMA - 3 × EMA2 + EMA3, with every stage seeded on
                // bar 0.
                vs.setHigh(i, 3 * ema - 3 * ema2 + ema3);
            }
            return true;
        }
        if (key.equals("TMA"))
        {
            // Both averaging passes use (si1 + 2)/2 with integer division: 6 for si1 = 10 and 5
            // for si1 = 9.
            int l2 = (si1 + 2) / 2;
            
            // arr1 is 0 before index l2 - 1. The second pass starts at bar 0, so its early windows
            // average in those zeros.
            double[] arr1 = new double[l];
            for (int i = l2-1; i < l; i++)
                arr1[i] = Indicators.average(ps.closes, i, l2);
            
            for (int i = 0; i < l; i++)
            {
                double avg = Indicators.average(arr1, i, l2);
                vs.setHigh(i, avg);
            }
            return true;
        }
        // Math.log needs positive typical prices. Each bar's volume is capped at 2.5 times the
        // 50-bar average from Indicators.averageLongs. The sum adds capped volume on bars whose
        // typical-price change exceeds the cutoff, subtracts it below minus the cutoff, and skips
        // bars in between.
        if (key.equals("VFI"))
        {
            double coef = 2.5;
            double[] log = new double[l];
            double[] m = new double[l];
            double[] vol = new double[l];
            double[] vcut = new double[l];
            // NaN marks that the smoothing has no previous value yet. The first computed bar seeds
            // it with its own raw value.
            double vfi = Double.NaN;
            // Output starts at si1, but the window below reaches back to i - si1 + 1. Entries
            // before si1 were never filled, so m and vcut are 0 there, neither comparison holds,
            // and those entries add nothing.
            for (int i = si1; i < l; i++)
            {
                double mf = (ps.highs[i] + ps.lows[i] + ps.closes[i]) / 3;
                double mf_1 = (ps.highs[i - 1] + ps.lows[i - 1] + ps.closes[i - 1]) / 3;
                double d = mf - mf_1;
                int L = 30;
                double lmf = Math.log(mf);
                double lmf1 = Math.log(mf_1);
                log[i] = lmf - lmf1;
                double std30 = Indicators.standardDeviation(log, i, L);
                double vcp = 0.2;
                // The cutoff is 0.2 times the 30-bar deviation of log changes, scaled by the
                // close.
                vcut[i] = vcp * std30 * ps.closes[i];
                double vavg = Indicators.averageLongs(ps.volumes, i, 50);
                double cm = vavg * coef;
                m[i] = d;
                // A 50-bar average of 1000 gives a cap of 2500, so a volume of 4000 counts as
                // 2500.
                vol[i] = ps.volumes[i] < cm ? ps.volumes[i] : cm;
                double sum = 0;
                for (int j = 0; j < si1; j++)
                {
                    if (m[i-j] > vcut[i-j])
                        sum += vol[i-j];
                    else if (m[i-j] < -vcut[i-j])
                        sum -= vol[i-j];
                }
                // The net signed volume is expressed in multiples of the average volume before the
                // period-3 smoothing.
                double vfi_raw = sum / vavg;
                if (Double.isNaN(vfi))
                    vfi = vfi_raw;
                vfi = Indicators.ema(vfi_raw, vfi, 3);
                vs.setHigh(i, vfi);
            }
            return true;
        }
        if (key.equals("VMA"))
        {
            // The base weight is 2/(si1 + 1), about 0.1818 for si1 = 10. Each bar scales it by the
            // absolute value from Indicators.relativeStrength, computed with a fixed 9, divided by
            // 100.
            int l2 = si1 + 1;
            double k_lambda = 2.0 / l2;
            int k = 10;
            double[] si = Indicators.relativeStrength(ps.closes, k - 1);
            
            // The average is seeded with the close at bar 9, so at least 10 bars are required,
            // since that index is read unconditionally.
            double prev = ps.closes[k - 1];
            double vma;
            vs.setHigh(k - 1, prev);
            for (int i = k; i < l; i++)
            {
                double sip = si[i];
                double lv = k_lambda * Math.abs(sip) /100.0;
                // prev 100, close 110 and a strength of 50 give a weight of 0.0909 and a value of
                // 100.909.
                vma = ps.closes[i] * lv + (1-lv) * prev;
                prev = vma;
                vs.setHigh(i, vma);
            }
            return true;
        }
        if (key.equals("WMA"))
        {
            for (int i = si1 - 1; i < l; i++)
                vs.setHigh(i, Indicators.weightedAverage(ps.closes, i, si1));
            return true;
        }
        if (key.equals("AI"))
        {
            double uh_i, dl_i;
            uh_i = dl_i = 0;
            int k;
            // The scan covers si1 + 1 bars, from the current bar back to i - si1, which is why the
            // loop starts at si1. The comparisons are strict and the scan runs backward, so ties
            // keep the most recent bar. With si1 = 25, a high 5 bars ago gives Up = 80, and a low
            // on the current bar gives Down = 100.
            for (int i = si1; i < l; i++)
            {
                double hh = ps.highs[i];
                double ll = ps.lows[i];
                k = 0;
                double mh = -Double.MAX_VALUE;
                double ml = Double.MAX_VALUE;
                int ih =0, il = 0;
                while (k <= si1)
                {
                    hh = ps.highs[i - k];
                    if (hh > mh)
                    {
                        mh = hh;
                        ih = k;
                    }
                    ll = ps.lows[i - k];
                    if (ll < ml)
                    {
                        ml = ll;
                        il = k;
                    }
                    k++;
                }
                uh_i = (si1 - ih) * 100.0 / si1;
                dl_i = (si1 - il) * 100.0 / si1;
                vs.setValueAt(i, 0, uh_i);
                vs.setValueAt(i, 1, dl_i);
            }
            vs.setBounds(0, 100);
            return true;
        }
         if (key.equals("AIO"))
        {
            double uh_i, dl_i, up;
            uh_i = dl_i = up = 0;
            int k;
            // Unlike AI, the window here is si1 bars, so writing starts at si1 - 1 and the oldest
            // possible distance is si1 - 1. The output is Up minus Down: ih = 5 and il = 20 with
            // si1 = 25 give 80 - 20 = 60.
            for (int i = si1-1; i < l; i++)
            {
                double hh = ps.highs[i];
                double ll = ps.lows[i];
                k = 0;
                double mh = -Double.MAX_VALUE;
                double ml = Double.MAX_VALUE;
                int ih =0, il = 0;
                while (k < si1)
                {
                    hh = ps.highs[i - k];
                    if (hh > mh)
                    {
                        mh = hh;
                        ih = k;
                    }
                    ll = ps.lows[i - k];
                    if (ll < ml)
                    {
                        ml = ll;
                        il = k;
                    }
                    k++;
                }
                uh_i = (si1 - ih) * 100.0 / si1;
                dl_i = (si1 - il) * 100.0 / si1;
                up = (ih - il)* 100.0 / si1;
                vs.setHigh(i, uh_i - dl_i);
            }
            return true;
        }
        if (key.equals("ATR"))
        {
            double[] tr = new double[l];
            for (int i = 0; i < l; i++)
            {
                double a = ps.highs[i];
                double b = ps.lows[i];
                double y_c =0;
                // Bar 0 has no previous close, so its true range is just high minus low. Later
                // bars take the largest of the range and the two gaps to the previous close.
                if (i == 0)
                    tr[i] = a - b;
                else {
                    y_c = ps.closes[i - 1];
                    double q1 = a - b;
                    double q2 = a - y_c;
                    double q3 = y_c - b;
                    tr[i] = Math.max(q1, Math.max(q2, q3));
                }
            }
            //Wilder's moving average
            double atr = Indicators.average(tr, si1-1, si1);
            // The seed is the si1-bar average of true range ending at bar si1 - 1. From bar si1
            // on, runningAverage folds in each new value. The i == 0 test only matters when si1 is
            // 0.
            for (int i = si1; i < l; i++)
            {
                atr = i == 0 ? tr[i] : Indicators.runningAverage(tr[i], atr, si1);
                vs.setHigh(i, atr);
            }
            return true;
        }
        if (key.equals("BMP"))
        {
            // Close minus open over the bar's range: O 10, C 11, H 12 and L 9 give 0.333. A
            // zero-range bar writes 1.
            for (int i = 0; i < l; i++)
                vs.setHigh(i, (ps.highs[i] - ps.lows[i]) > 0 ? (ps.closes[i] - ps.opens[i]) / (ps.highs[i] - ps.lows[i]) : 1);
            return true;
        }
        if (key.equals("CMF"))
        {
            double[] m = new double[l];
            for (int i = 0; i < l; i++)
            {
                double cl = ps.closes[i];
                double min = ps.lows[i];
                double max = ps.highs[i];
                // The money-flow value is ((C - L) - (H - C))/(H - L) times volume, so H 12, L 8,
                // C 11 and volume 100 give 50. A bar with no range counts its full volume.
                if (max == min)
                    m[i] = ps.volumes[i];
                else m[i] = (cl - min - (max - cl))/(max - min) * ps.volumes[i];
            }
            for (int i = si1 - 1; i < l; i++)
            {
                int k = 0;
                double s = 0;
                double vs_f = 0;
                while (k < si1)
                {
                    s += m[i - k];
                    vs_f += ps.volumes[i - k];
                    k++;
                }
                // A window that holds no volume is skipped rather than divided by zero.
                if (vs_f != 0)
                {
                    s = s / vs_f;
                    vs.setHigh(i, s);
                }
            }
            return true;
        }
        if (key.equals("CMO"))
        {
            //Chande Momentum Osc
            double[] si = Indicators.relativeStrength(ps.closes, si1);
            // Values from Indicators.relativeStrength are copied only from bar si1 on.
            for (int i = si1; i < l; i++)
                vs.setHigh(i, si[i]);
            return true;
        }
        if (key.equals("COSC"))
        {
            double[] m = new double[l];
            // m is a running accumulation line starting at bar 1. m[0] stays 0 and also seeds both
            // EMAs. A zero-range bar adds its whole volume.
            for (int i = 1; i < l; i++)
            {
                double a = ps.closes[i];
                double b = ps.lows[i];
                double c = ps.highs[i];
                if (c == b)
                    m[i] = m[i-1] + ps.volumes[i];
                else
                {
                    m[i] = m[i - 1] + (a - b - (c - a))/(c - b) * ps.volumes[i];
                }
            }
            double e3, e10;
            e3 = e10 = m[0];
            for (int i = 1; i < l; i++)
            {
                // The short and long EMAs of that line use periods si1 and si2, and the output is
                // their difference.
                e3 = Indicators.ema(m[i], e3, si1);
                e10 = Indicators.ema(m[i], e10, si2);
                vs.setHigh(i, e3 - e10);
            }
            vs.recalculate();
            return true;
        }
        if (key.equals("CV"))
        {
            double[] dvs = new double[l];
            for (int i = 0; i < l; i++)
                dvs[i] = ps.highs[i] - ps.lows[i];
            double[] ema10 = new double[l];
            // Despite its name, ema10 holds simple si1-bar averages of the range. The output is
            // their percent change over si2 bars, so 2.0 to 2.5 gives 25. A zero base average
            // writes 100.
            for (int i = 0; i < l; i++)
            {
                ema10[i] = Indicators.average(dvs, i, si1);
            }
            int k = si2;
            for (int i = k; i < l; i++)
            {
                double cv;
                if (ema10[i-k] == 0)
                    cv = 100.0;
                else
                {
                    cv = (ema10[i] - ema10[i - k])/ema10[i-k] * 100;
                }
                vs.setHigh(i, cv);
            }
            return true;
        }
        if (key.equals("DPO"))
        {
            // The average is compared with the close si1/2 + 1 bars later, which is 11 for si1 =
            // 20, so writing starts at that offset.
            int l10 = si1/2 + 1;
            int j = l10;
            double[] avg = new double[l];
            for (int i = 0; i < l; i++)
                avg[i] = Indicators.average(ps.closes, i, si1);
            for (int i = j; i < l; i++)
            {
                double dpo = ps.closes[i] - avg[i-j];
                vs.setHigh(i, dpo);
            }
            return true;
        }
        if (key.equals("DSPI"))
        {
            double[] n_y = Indicators.emaSeries(ps.closes, si1, 0);
            double s = 0;
            for (int i = 0; i < l; i++)
            {
                // The percent distance of the close from the si1 EMA series: a close of 105
                // against 100 gives 5. Bars with a zero average are skipped.
                s = n_y[i];
                if (s != 0.0)
                    vs.setHigh(i, (ps.closes[i] - s)/s * 100.0);
            }
            return true;
        }
        if (key.equals("DSS"))
        {
            //S=5,R=9
            double[] s = new double[l];
            double[] r = new double[l];
            for (int i = si1; i < l; i++)
            {
                // s is the close minus the low si1 bars earlier, and r is the range of that single
                // earlier bar. Both go through two EMAs, with periods si2 and then si3, seeded at
                // bar si1.
                s[i] = ps.closes[i] - ps.lows[i - si1];
                r[i] = ps.highs[i - si1] - ps.lows[i - si1];
            }
            double ema_S2,ema_R2,ema_S1,ema_R1;
            ema_S2=ema_R2=ema_S1=ema_R1=0.0;
            for (int i = si1; i < l; i++)
            {
                ema_S1 = i == si1 ? s[i] : Indicators.ema(s[i], ema_S1, si2);
                ema_S2 = i == si1 ? ema_S1 : Indicators.ema(ema_S1, ema_S2, si3);
                ema_R1 = i == si1 ? r[i] : Indicators.ema(r[i], ema_R1, si2);
                ema_R2 = i == si1 ? ema_R1 : Indicators.ema(ema_R1, ema_R2, si3);
                // Only a positive smoothed range is used as a divisor.
                if (ema_R2 > 0)
                    vs.setHigh(i, ema_S2/ema_R2);
            }
            return true;
        }
        if (key.equals("DYMI"))
        {
            vs.setBounds(0, 100);
            double[] std5 = new double[l];
            // std5 is a 5-bar deviation from bar 4 on. From bar 13, its ratio to its own 10-bar
            // average sets a variable period of 14/ratio, truncated: a ratio of 1 gives 14 and a
            // ratio of 2 gives 7.
            for (int i = 4; i < l; i++)
                std5[i] = Indicators.standardDeviation(ps.closes, i, 5);
            
            double[] dp = new double[l];
            for (int i = 13; i < l; i++)
            {
                double v = std5[i] / Indicators.average(std5, i, 10);
                int cx = (int)(14.0 / v);
                // Periods outside 3 to 30 leave dp at 0. A zero std5 makes 14/v infinite, which
                // the int cast turns into Integer.MAX_VALUE. A NaN ratio casts to 0. Both fall
                // outside the range.
                if (cx >= 3 && cx <= 30)
                    dp[i] = cx;
            }
            
            double[] up = new double[l];
            double[] dw = new double[l];
            for (int i = 1; i < l; i++)
            {
                double a = ps.closes[i];
                double b = ps.closes[i - 1];
                if (a > b)
                    up[i] = a - b;
                if (a < b)
                    dw[i] = b - a;
            }
            
            double U, D;
            U = 0.0;
            D = 0.0;
            double r = 0.0;
            for (int i = 0; i < l; i++)
            {
                // Bars without a period repeat the last written value, which is 0 at the start.
                // Bars with a period rebuild both EMAs from bar 0 using that period, so each such
                // bar costs time proportional to its index.
                int dpi = (int)dp[i];
                if (dpi == 0)
                    vs.setHigh(i, r);
                else {
                    int k = 0;
                    while (k <= i)
                    {
                        U = k == 0 ? up[k] : Indicators.ema(up[k], U, dpi);
                        D = k == 0 ? dw[k] : Indicators.ema(dw[k], D, dpi);
                        k++;
                    }
                    // When D is 0 the previous value is kept.
                    if (D != 0.0)
                        r = 100 - 100/(1+U/D);
                    vs.setHigh(i,r);
                }
            }
            return true;
        }
        if (key.equals("ELDR"))
        {
            double k;
            k = 0;
            // The EMA of closes with period si1 is seeded with the first close. Column 0 is the
            // high minus that EMA and column 1 the low minus it.
            for (int i = 0; i < l; i++)
            {
                //using H and L for each candles
                k = i == 0 ? ps.closes[i] : Indicators.ema(ps.closes[i], k, si1);
                vs.setValueAt(i, 0, ps.highs[i] - k);
                vs.setValueAt(i, 1, ps.lows[i] - k);
            }
            return true;
        }
        if (key.equals("EMV"))
        {
            double[] vol = new double[l];
            for (int i = 1; i < l; i++)
            {
                double h = ps.highs[i];
                double hp = ps.highs[i - 1];
                double lp = ps.lows[i - 1];
                double lo = ps.lows[i];
                // dm is the move of the bar midpoint since the previous bar, and br is the volume
                // in units of 10000 per unit of range. dm 0.5, volume 20000 and range 2 give br 1
                // and a value of 50. Zero volume gives br 0 and a value of 0.
                double dm = (h + lo) / 2 - (hp + lp) / 2;
                double vs2 = (double)ps.volumes[i] / 10000.0;
                double br = vs2 / (h - lo);
                double e = br == 0 ? 0 : dm / br * 100;
                vol[i] = e;
            }
            // The si1-bar average of those values is written from bar si1.
            for (int i = si1; i < l; i++)
            {
                double emv_ma = Indicators.average(vol, i, si1);
                vs.setHigh(i, emv_ma);
            }
            vs.recalculate();
            return true;
        }
        if (key.equals("FI"))
        {
            double[] frc = new double[l];
            for (int i = 1; i < l; i++)
            {
                // Force is the close change times volume, and bar 0 stays 0. The EMA series goes
                // straight into column 0 through copyIntoSeries, starting at bar 0.
                frc[i] = (ps.closes[i] - ps.closes[i - 1]) * ps.volumes[i];
            }
            double[] e13 = Indicators.emaSeries(frc, si1, 1);
            copyIntoSeries(vs, e13);
            vs.recalculate();
            return true;
        }
        if (key.equals("FISH"))
        {
            double fisher,x,min,max;
            fisher = x = 0;
            for (int i = si1; i < l; i++)
            {
                max = Indicators.maxPositive(ps.highs, i, si1);
                min = Indicators.minPositive(ps.lows, i, si1);
                // x places the close within the si1-bar low-high range, shifts that to -0.5..0.5
                // and blends it with 0.67 of the previous x.
                x = 0.66 * ((ps.closes[i] - min)/(max - min) - 0.5) + 0.67 * x;
                // Values past ±0.99 are pinned to ±0.999 so the log below stays finite.
                if (x > 0.99)
                    x = 0.999;
                if (x < -0.99)
                    x = -0.999;
                // Column 1 receives the value from before this bar's update, so it trails the main
                // line by one bar.
                vs.setValueAt(i, 1, fisher);
                fisher = 0.5 * Math.log((1 + x)/(1 - x)) + 0.5 * fisher;
                vs.setHigh(i, fisher);
            }
            return true;
        }
        if (key.equals("FOSC"))
        {
            double[] fset = new double[l];
            for (int i = si1; i < l; i++)
            {
                // Each forecast comes from the si1 closes ending at the previous bar, evaluated at
                // the current bar. The oscillator then compares the close with fset[i - 1], as a
                // percent of the close.
                LinearModel m = Indicators.linearRegression(ps.closes, i - 1, si1);
                if (m != null)
                    fset[i] = m.valueAt(i);
            }
            double[] fcosc = new double[l];
            for (int i = si1 + 1; i < l; i++)
            {
                if (ps.closes[i] != 0)
                {
                    fcosc[i] = (ps.closes[i] - fset[i - 1]) / ps.closes[i] * 100.0;
                    vs.setHigh(i, fcosc[i]);
                }
            }
            // Column 1 is the si2-bar average of the oscillator, written from bar si1 + si2.
            for (int i = si1 + si2; i < l; i++)
            {
                vs.setValueAt(i, 1, Indicators.average(fcosc, i, si2));
            }
            return true;
        }
        if (key.equals("HPI"))
        {
            double x = 0;
            for (int i = 1; i < l; i++)
            {
                double a = (ps.highs[i] + ps.lows[i]) / 2;
                double b = (ps.highs[i - 1] + ps.lows[i - 1]) / 2;
                // Only bars where the larger open interest of this bar and the previous one is
                // positive are computed. Other bars leave x and the series unchanged.
                double nc = Math.max(ps.openInterests[i], ps.openInterests[i - 1]);
                if (nc > 0)
                {
                    // cmp is twice the change in open interest relative to the larger of the two
                    // values. It raises the money flow on up bars and lowers it on down bars.
                    double cmp = 2 * Math.abs(ps.openInterests[i] - ps.openInterests[i - 1]) / nc;
                    double pmf = (si1 * ps.volumes[i]) * (a - b);
                    if (a > b)
                        pmf *= 1 + cmp;
                    if (a < b)
                        pmf *= 1 - cmp;
                    // x moves toward pmf by si2 percent of the gap and is then divided by 100000.
                    // That scaled value is what the next bar starts from.
                    x = x + (pmf - x) * si2 / 100.0;
                    x = x / 100000;
                    vs.setHigh(i, x);
                }
            }
            return true;
        }
        if (key.equals("HV"))
        {
            double[] logr = new double[l];
            for (int i = 1; i < l; i++)
            {
                logr[i] = Math.log(ps.closes[i] / ps.closes[i - 1]);
            }
            double sx2 = 0;
            for (int i = 1; i < l; i++)
            {
                sx2 = Indicators.variance(logr,i,si1);
                // The variance of log returns over si1 bars is scaled by si2/(si1 - 1) before the
                // square root. A variance of 0.0001 with si1 = 20 and si2 = 19 gives sqrt(0.0001)
                // = 0.01, written as 1.
                sx2 = sx2 * si2 / (si1 - 1);
                sx2 = Math.sqrt(sx2);
                vs.setHigh(i, sx2 * 100);
            }
            return true;
        }
        if (key.equals("CCO"))
        {
            double a = 0.07;
            double[] sm = new double[l];
            double[] cc = new double[l];
            for (int i = 3; i < l; i++)
            {
                // sm is a 4-bar smoothing weighted 1, 2, 2, 1 over 6, so closes 10, 11, 12, 13
                // (oldest first) give 69/6 = 11.5. Before bar 6, the cycle value is a plain second
                // difference of closes over 4. After that it is the recursive filter with a =
                // 0.07, using the two previous cycle values.
                sm[i] = (ps.closes[i] + 2 * ps.closes[i - 1] + 2 * ps.closes[i - 2] + ps.closes[i - 3]) / 6;
                if (i < 6)
                    cc[i] = (ps.closes[i] - 2 * ps.closes[i - 1] + ps.closes[i - 2]) / 4;
                else
                {
                    cc[i] = (1 - 0.5 * a) * (1 - 0.5 * a) * (sm[i] - 2 * sm[i - 1] + sm[i - 2])
                            + 2 * (1 - a) * cc[i - 1] - (1 - a) * (1 - a)*cc[i - 2];
                }
                vs.setHigh(i, cc[i]);
            }
            return true;
        }
        if (key.equals("IFISH"))
        {
            // new Double throws NumberFormatException when params[1] is not a number.
            double mxe = new Double(params[1]);
            double cx = 0;
            double lw = 5;
            // params[2] may name another table row, whose weights set the centre and half-width:
            // weights 30 and 70 give a centre of 50 and a half-width of 20. Without such a row,
            // the centre is 0 and the half-width 5.
            SeriesSpec ls = SeriesSpec.findByKey(params[2]);
            if (ls != null && ls.weights != null)
            {
                cx = (ls.weights[0] + ls.weights[1]) / 2;
                lw = Math.abs(ls.weights[1] - ls.weights[0]) / 2;
            }
            for (int i = si1; i < l; i++)
            {
                // The weighted average is scaled to about ±5 per half-width and passed through
                // (e^2x - 1)/(e^2x + 1), which is tanh and stays between -1 and 1. A centre of 50,
                // half-width 20, average 60 and multiplier 1 give x = 2.5 and about 0.9866.
                double x = mxe * 5 * (Indicators.weightedAverage(ps.closes, i, si1) - cx) / lw;
                double y = Math.exp(2 * x);
                vs.setHigh(i, (y - 1) / (y + 1));
            }
            return true;
        }
        if (key.equals("IMI"))
        {
            vs.setBounds(0, 100);
            double[] up = new double[l];
            double[] dw = new double[l];
            for (int i = 1; i < l; i++)
            {
                double a = ps.closes[i];
                double b = ps.opens[i];
                // These are moves within the bar: a close above the open counts as up, below as
                // down. The ratio of the si1-bar averages gives the percent, so 3 up and 1 down
                // give 75.
                if (a > b)
                    up[i] = a - b;
                else if (a < b)
                    dw[i] = b - a;
            }
            double imi;
            for (int i = 1; i < l; i++)
            {
                double tu = Indicators.average(up, i, si1);
                double td = Indicators.average(dw, i, si1);
                imi = tu / (tu + td) * 100;
                vs.setHigh(i, imi);
            }
            return true;
        }
		
		if (key.equals("KVO") || key.equals("KVOH"))
		{
			double[] dm = new double[l];
			double[] trend = new double[l];
			double[] cm = new double[l];
			double[] VF = new double[l];
			double[] KVO = new double[l];
			
			for (int i = 0; i < l; i++)
				dm[i] = ps.highs[i] - ps.lows[i];
			
			for (int i = 1; i < l; i++)
			{
				// trend is 1 when the sum of high, low and close rose, and -1 otherwise, including
				// ties. trend[0] stays 0.
				trend[i] = ps.highs[i] + ps.lows[i] + ps.closes[i] > 
					ps.highs[i - 1] + ps.lows[i - 1] + ps.closes[i - 1] ? 1 : -1;
				
				// cm accumulates range while the trend holds and restarts from the last two ranges
				// when it flips. At bar 1 it always restarts, because trend[0] is 0.
				if ((trend[i] == 1 && trend[i - 1] == 1) || (trend[i] == -1 && trend[i - 1] == -1))
					cm[i] = cm[i - 1] + dm[i];
				else
					cm[i] = dm[i - 1] + dm[i];
					
				// Range 2, cm 8, volume 1000 and trend 1 give 1000 × |0.5 - 1| × 100 = 50000.
				VF[i] = ps.volumes[i] * Math.abs(2 * dm[i] / cm[i] - 1) * trend[i] * 100;
			}
			
			double ev34, VFs;
			ev34 = VFs = 0.0;
			
			for (int i = 1; i < l; i++)
			{
				// The periods are fixed at 34 and 55, and both EMAs start from 0 rather than from
				// a seed value.
				ev34 = Indicators.ema(VF[i], ev34, 34);
				VFs = Indicators.ema(VF[i], VFs, 55);
				KVO[i] = ev34 - VFs;
			}
			
			// KVO writes the line and its si1-bar average. KVOH writes only the difference between
			// them, in column 1.
			if (key.equals("KVO"))
			{
				for (int i = 1; i < l; i++)
				{
					vs.setHigh(i, KVO[i]);
					if (i >= si1)
						vs.setValueAt(i, 1, Indicators.average(KVO, i, si1));
				}
			}
			else
			{
				for (int i = 1; i < l; i++)
				{
					if (i >= si1)
						vs.setValueAt(i, 1, KVO[i] - Indicators.average(KVO, i, si1));
					
				}
			}
			
			vs.recalculate();
			return true;
		}
		
		if (key.equals("LRS"))
        {
            // The slope of the rolling si1-bar fit, written from bar si1.
            for (int i = si1; i < l; i++)
            {
                LinearModel m = Indicators.linearRegression(ps.closes, i, si1);
                if (m != null)
                    vs.setHigh(i, m.slope);
            }
            return true;
        }
        if (key.equals("MFCI"))
        {
            for (int i = 0; i < l; i++)
            {
                double v = ps.volumes[i];
                // Range per unit of volume. Zero-volume bars are skipped.
                if (v != 0)
                {
                    double m = (ps.highs[i] - ps.lows[i]) / v;
                    vs.setHigh(i, m);
                }
            }
            vs.recalculate();
            return true;
        }
        if (key.equals("MFI"))
        {
            //Money flow index or Volume-weighted RSI
            double[] mtp = new double[l];
            for (int i = 0; i < l; i++)
            {
                mtp[i] = (ps.highs[i] + ps.lows[i] + ps.closes[i])/3;
            }
            double up, dp, mf;
            mf = 0;
            // Each window compares si1 typical prices with the one before each of them, so the
            // oldest value read is at i - si1, which is why the loop starts at si1.
            for (int i = si1; i < l; i++)
            {
                up = dp = 0.0;
                int k = 0;
                while (k < si1)
                {
                    double v = ps.volumes[i - k];
                    if (mtp[i - k] > mtp[i - k - 1])
                        up += mtp[i - k] * v;
                    if (mtp[i - k] < mtp[i - k - 1])
                        dp += mtp[i - k] * v;
                    k++;
                }
                // An up flow of 3000 and a down flow of 1000 give 75. With no down flow, the
                // previous value is repeated.
                if (dp != 0)
                    mf = 100 - 100 / (1 + up / dp);
                vs.setHigh(i, mf);
            }
            return true;
        }
        if (key.equals("MI"))
        {
			//e=9 (default)
            double[] r = new double[l];
			double[] ema_r = new double[l];
			double r9, era9;
			r9 = era9 = 0.0;
			
			// r is a period-9 EMA of the range and ema_r an EMA of r. Both are seeded on bar 0 and
			// stay fixed at 9 whatever params hold.
			for (int i = 0; i < l; i++)
			{
				double range = ps.highs[i] - ps.lows[i];
				r9 = i == 0 ? range : Indicators.ema(range, r9, 9);
				r[i] = r9;
			}
			
			for (int i = 0; i < l; i++)
			{
				era9 = i == 0 ? r[i] : Indicators.ema(r[i], era9, 9);
				ema_r[i] = era9;
			}
			
			// Sums si1 ratios of the single EMA to the double EMA. While the range is steady each
			// ratio is near 1, so si1 = 25 gives about 25.
			for (int i = si1; i < l; i++)
			{
				double mi = 0;
				int k = 0;
				while (k < si1)
				{
					mi += r[i-k]/ema_r[i-k];
					k++;
				}
				vs.setHigh(i, mi);
			}
			
            return true;
        }
        if (key.equals("MSW"))
        {
            for (int i = si1; i < l; i++)
            {
                double updown, sq;
				double x = 0;
				double y = 0;
				// x and y are the cosine and sine sums of the last si1 closes at one cycle per si1
				// bars, and the angle between them is the phase.
				for (int j = 0; j < si1; j++)
				{
					x += Math.cos(2*Math.PI*j/si1)* ps.closes[i - j];
					y += Math.sin(2*Math.PI*j/si1)* ps.closes[i - j];
				}
				// A near-zero x would make y/x blow up, so in that case the phase becomes ±π/2 by
				// the sign of y. A negative x adds π to reach the left half-plane.
				if (Math.abs(x) > 0.01)
					sq = Math.atan(y/x);
				else
				{
					sq = Math.PI/2 * (y >= 0 ? 1 : -1);
				}
				if (x < 0)
					sq += Math.PI;
				// The phase is wrapped into 0 to 2π. x = -1 and y = 1 give atan -π/4, plus π gives
				// 3π/4, and the sine-wave value is cos(3π/4) = -0.707.
				if (sq < 0)
					sq += 2*Math.PI;
				if (sq > 2*Math.PI)
					sq = sq - 2*Math.PI;
				
				updown = Math.cos(sq);
				// The lead line is the same wave advanced by π/4.
				double lu = Math.cos(sq + Math.PI/4);
				vs.setHigh(i, updown);
				vs.setValueAt(i, 1, lu);
            }
            return true;
        }
        if (key.equals("NVI"))
        {
			double nvi = 100;
			double v, c, pc;
			v = pc = 0;
            for (int i = 0; i < l; i++)
			{
				c = ps.closes[i];
				// Starts at 100 and changes only on bars whose volume fell from the previous bar,
				// so a close going from 50 to 51 on lower volume moves 100 to 102. Bar 0 never
				// changes it, because pc is still 0.
				if (ps.volumes[i] < v && pc != 0)
				{
					nvi *= 1 + (c - pc)/pc;
				}
				vs.setHigh(i, nvi);
				v = ps.volumes[i];
				pc = c;
            }
            return true;
        }
        if (key.equals("PAIN"))
        {
            for (int i = 0; i < l; i++)
            {
                // Half of (C - O) + (C - H) + (C - L): O 10, H 12, L 9 and C 11 give (1 - 1 + 2)/2
                // = 1.
                double v = (ps.closes[i] - ps.opens[i]+(ps.closes[i] - ps.highs[i])+(ps.closes[i] - ps.lows[i])) / 2;
                vs.setHigh(i, v);
            }
            return true;
        }
        if (key.equals("PFE"))
        {
            double[] y = new double[l];
			for (int i = si1-1; i < l; i++)
			{
			 double s = 0;
			 // s is the path length over si1 - 1 one-bar steps, each sqrt(change² + 1). The
			 // straight-line term uses si1 as its horizontal length. With si1 = 3 and closes 10,
			 // 11, 12, the path is 2.828 and the line sqrt(4 + 9) = 3.606, giving +127.5.
			 for (int j = 0; j < si1-1; j++)
			 {
				int v1 = 1;
				double u = ps.closes[i-j] - ps.closes[i - j-1];
				s += Math.sqrt(u*u + v1 * v1);
			 }
			 double v = ps.closes[i] - ps.closes[i - (si1-1)];
			 double sx = Math.sqrt(v*v + si1 * si1) / s * 100;
			 // The sign follows direction: a close at or below the one si1 - 1 bars back gives a
			 // negative value.
			 if (ps.closes[i] > ps.closes[i - (si1-1)])
				y[i] = sx;
			 else
				y[i] = -sx;
			}
			double z = 0;
			// The loop starts at si1 - 1 but the seed test is i == si1. Bar si1 - 1 is therefore
			// smoothed against the initial 0, and bar si1 is then reset to its raw value.
			for (int i = si1 - 1; i < l; i++)
			{
				z = i == si1 ? y[i] : Indicators.ema(y[i], z, si2);
				vs.setHigh(i, z);
			}
            return true;
        }
        if (key.equals("POSC"))
        {
            // Starts where the longer average has a full window. Averages of 102 and 100 give 2.
            int s = Math.max(si1, si2);
            for (int i = s-1; i < l; i++)
            {
                double avs = Indicators.average(ps.closes, i, si1);
                double avl = Indicators.average(ps.closes, i, si2);
                if (avl != 0)
                    vs.setHigh(i, (avs - avl) / avl * 100);
            }
            return true;
        }
        if (key.equals("PROSC"))
        {
            for (int i = si1; i < l; i++)
            {
                double ml = Indicators.regressionExtreme(ps.lows, i, si1, true);
                double mh = Indicators.regressionExtreme(ps.highs, i, si1, false);
                if (mh - ml != 0)
                {
                    // Where the close sits between the projected low and high: 90, 110 and a close
                    // of 105 give 75. Bars where the two bands are equal are skipped.
                    double v = (ps.closes[i]-ml) / (mh - ml ) * 100;
                    vs.setHigh(i,  v);
                }
            }
            return true;
        }
        if (key.equals("PVI"))
        {
            double v = 100;
            double pv = 0;
            double pc = 0;
            double c = 0;
            for (int i = 0; i < l; i++)
            {
                c = ps.closes[i];
                // Mirrors NVI: the index moves with the close only on bars whose volume rose.
                if (ps.volumes[i] > pv && pc != 0)
                    v = v * (1 + (c - pc)/pc);
                vs.setHigh(i, v);
                pv = ps.volumes[i];
                pc = ps.closes[i];
            }
            return true;
        }
        if (key.equals("PVR"))
        {
            for (int i = 1; i < l; i++)
            {
                double c = ps.closes[i];
                double v = ps.volumes[i];
                double pc = ps.closes[i - 1];
                double pv = ps.volumes[i-1];
                // The codes are 1 for price up on rising volume, 2 for price up on falling volume,
                // 3 for price down on falling volume, 4 for price down on rising volume, and 0
                // when price or volume did not change.
                double r1 = (v > pv) ? 1.0 : ((v < pv) ? 2.0 : 0.0);
                double pvr = ((c > pc) ? r1 : 0)+ ((c < pc) ? ((v < pv) ? 3.0 : v > pv ? 4.0 : 0.0) : 0);
                vs.setHigh(i, pvr);
            }
            return true;
        }
        if (key.equals("PVT"))
        {
            double ove = 0;
            double v, c, pc;
            pc = 0;
            for (int i = 0; i < l; i++)
            {
                c = ps.closes[i];
                v = ps.volumes[i];
                // Adds the percent price change times volume, so 100 to 102 on 5000 adds 100. Bar
                // 0, and any bar after a zero close, add nothing.
                if (pc != 0)
                    ove += (c - pc) / pc * v;
                vs.setHigh(i, ove);
                pc = c;
            }
            vs.recalculate();
            return true;
        }
        if (key.equals("QS"))
        {
            // The average of close minus open over si1 bars.
            for (int i = si1; i < l; i++)
            {
                double s = 0;
                for (int j = 0; j < si1; j++)
                    s += ps.closes[i-j] - ps.opens[i-j];
                vs.setHigh(i, s / si1);
            }
            return true;
        }
        if (key.equals("RI"))
        {
            double[] pseudo_tr = new double[l];
			for (int i = 0; i < l; i++)
			{
			 double hi = ps.highs[i];
			 double lo = ps.lows[i];
			 // pseudo_tr is the true range, divided by the close change on bars where the close
			 // rose.
			 if (i == 0)
			  pseudo_tr[i] = hi - lo;
			 else
			 {
			  double yc = ps.closes[i-1];
			  double q1 = hi - lo;
			  double q2 = hi - yc;
			  double q3 = yc - lo;
			  pseudo_tr[i] = Math.max(q1, Math.max(q2, q3));
			  if (ps.closes[i] > yc)
			  {
			   pseudo_tr[i] = pseudo_tr[i] / (ps.closes[i] - yc);
			  } 
			 }
			}
			double ri = 0;
			for (int i = si1; i < l; i++)
			{
			 int k = 0;
			 double maxh, minl;
			 minl = Double.MAX_VALUE;
			 maxh = -Double.MAX_VALUE;
			 while (k < si1)
			 {
			  maxh = Math.max(maxh, pseudo_tr[i - k]);
			  minl = Math.min(minl, pseudo_tr[i - k]);
			  k++;
			 }
			 // A stochastic of that value within its si1-bar range. When the range is flat, the
			 // current value equals the minimum and up stays 0.
			 double up = (pseudo_tr[i] - minl) * 100;
			 if (maxh > minl)
			  up = up / (maxh - minl);
			 // An EMA with period si2, seeded at bar si1.
			 ri = (i == si1) ? up : Indicators.ema(up, ri, si2);
			 vs.setHigh(i, ri);
			}
			return true;
		}
		if (key.equals("RMI"))
		{
			vs.setBounds(0, 100);
			double[] up = new double[l];
			double[] dw = new double[l];
			// Momentum compares each close with the one si2 bars back.
			for (int i = si2 + 1; i < l; i++)
			{
				double a = ps.closes[i];
				double b = ps.closes[i - si2];
				if (a > b)
					up[i] = a - b;
				
				if (a < b)
					dw[i] = b - a;
			}
			
			double u, d, x;
			u = d = x = 0;
			for (int i = si2 + 1; i < l; i++)
			{
				// The loop starts at si2 + 1, so the i == 0 branches are never taken and both EMAs
				// start from 0.
				u = i == 0 ? up[0] : Indicators.ema(up[i], u, si1);
				d = i == 0 ? dw[0] : Indicators.ema(dw[i], d, si1);
				// With no down average, the index is 100 if there was any up movement and 0
				// otherwise.
				x = d == 0 ? (u == 0 ? 0 : 100) : 100 - 100/(1+u/d);
				vs.setHigh(i, x);
			}
			return true;
		}
		if (key.equals("RSQR"))
		{
			for (int i = si1; i < l; i++)
			{
				double v = Indicators.rSquared(ps.closes, i, si1);
				vs.setHigh(i, v);
			}
			return true;
		}
		if (key.equals("RVI") || key.equals("INERT"))
		{
			vs.setBounds(0, 100);
			
			double[] fu = new double[l];
			double[] fd = new double[l];
			double[] su = new double[l];
			double[] sd = new double[l];
			double[] vi = new double[l];
			
			for (int i = 9; i < l; i++)
			{
				// From bar 9, the 10-bar deviation of highs goes to the up or down array depending
				// on whether the high rose or fell, and the same is done for lows. Unchanged bars
				// count in neither array.
				double std1 = Indicators.standardDeviation(ps.highs, i, 10);
				fu[i] = (ps.highs[i] > ps.highs[i-1]) ? std1 : 0;
				fd[i] = (ps.highs[i] < ps.highs[i-1]) ? std1 : 0;
				
				double std2 = Indicators.standardDeviation(ps.lows, i, 10);
				su[i] = (ps.lows[i] > ps.lows[i-1]) ? std2 : 0;
				sd[i] = (ps.lows[i] < ps.lows[i-1]) ? std2 : 0;
			}
			
			double fu14, fd14, su14, sd14;
			fu14 = fd14 = su14 = sd14 = 0;
			for (int i = 9; i < l; i++)
			{
				fu14 = i == 9 ? fu[i] : Indicators.ema(fu[i], fu14, si1);
				fd14 = i == 9 ? fd[i] : Indicators.ema(fd[i], fd14, si1);
				su14 = i == 9 ? su[i] : Indicators.ema(su[i], su14, si1);
				sd14 = i == 9 ? sd[i] : Indicators.ema(sd[i], sd14, si1);
				// Each half is an RSI-style 100 - 100/(1 + up/down). A zero down average with a
				// positive up average makes the ratio infinite and that half 100.
				vi[i] = ((100 - 100/(1+fu14/fd14)) + (100-100/(1+su14/sd14)))/2;
				
				if (key.equals("RVI"))
					vs.setHigh(i, vi[i]);
			}
			
			if (key.equals("INERT"))
			{
				// INERT regresses the vi values over si2 bars, so its output starts at 9 + si2,
				// and setFirstIndex records that start.
				int start = 9 + si2;
				for (int i = start; i < l; i++)
				{
					LinearModel m = Indicators.linearRegression(vi, i, si2);
					if (m != null)
						vs.setHigh(i, m.valueAt(i));
				}
				vs.setFirstIndex(start);
			}
			
			return true;
		}
		
		if (key.equals("RWI"))
		{
			double[] tr = new double[l];
			for (int i = 0; i < l; i++)
			{
				double a = ps.highs[i];
				double b = ps.lows[i];
				if (i == 0)
					tr[i] = a - b;
				else {
					double yc = ps.closes[i - 1];
					tr[i] = Math.max(a - b, Math.max(a - yc, yc - b));
				}
			}
			
			// For each lookback j from 1 to si1, the move is divided by the average true range
			// over j + 1 bars ending at the previous bar, times sqrt(j + 1), and the largest
			// result is kept. For j = 3, a high of 110 three bars ago, today's low of 104 and an
			// average range of 2 give 6/(2 × 2) = 1.5. Column 0 measures the fall from past highs
			// and column 1 the rise from past lows.
			for (int i = si1; i < l; i++)
			{
				double mh = -Double.MAX_VALUE;
				for (int j = 1; j <= si1; j++)
					mh = Math.max(mh, (ps.highs[i - j] - ps.lows[i])/(Indicators.average(tr, i-1, j+1)*Math.sqrt(j + 1)));
				
				double ml = -Double.MAX_VALUE;
				for (int j = 1; j <= si1; j++)
					ml = Math.max(ml, (ps.highs[i] - ps.lows[i-j])/(Indicators.average(tr, i -1, j + 1)*Math.sqrt(j + 1)));
				
				vs.setHigh(i, mh);
				vs.setValueAt(i, 1, ml);
			}
			
			
			return true;
		}
		if (key.equals("SD"))
        {
            for (int i = si1; i < l; i++)
                vs.setHigh(i, Indicators.standardDeviation(ps.closes, i, si1));
            return true;
        }
        if (key.equals("SE"))
        {
            for (int i = si1; i < l; i++)
                vs.setHigh(i, Indicators.standardError(ps.closes, i, si1));
            return true;
        }
        if (key.equals("SMI"))
        {
            double[] s_20_a = new double[l];
            double[] r_20_a = new double[l];
			double[] s_5_a = new double[l];
            double[] r_5_a = new double[l];
            // For each bar, the midpoint of the si1-bar high and low is found. s is the close's
            // distance from it and r the full range.
            for (int i = si1-1; i < l; i++)
            {
                double h, ll, v;
                ll = Double.MAX_VALUE;
                h = -Double.MAX_VALUE;
                for (int j = 0; j < si1; j++)
                {
                    h = Math.max(h, ps.highs[i - j]);
                    ll = Math.min(ll, ps.lows[i-j]);
                }
                v = (h + ll)/2;
                s_20_a[i] = ps.closes[i] - v;
                r_20_a[i] = h - ll;
            }
			
			double es5, er5, es5b, er5b;
			es5 = er5 = 0;
			for (int i = si1-1; i < l; i++)
            {
                es5 = i == si1-1 ? s_20_a[si1-1] : Indicators.ema(s_20_a[i], es5, si2);
                er5 = i == si1-1 ? r_20_a[si1-1] : Indicators.ema(r_20_a[i], er5, si2);
				s_5_a[i] = es5;
				r_5_a[i] = er5;
			}
			
			// the second smoothing pass is seeded below from the first values of the first one
			es5b = es5;
			er5b = er5;
			double sr = 0;
			for (int i = si1-1; i < l; i++)
            {
				es5b = i == si1-1 ? s_5_a[si1-1] : Indicators.ema(s_5_a[i], es5b, si2);
                er5b = i == si1-1 ? r_5_a[si1-1] : Indicators.ema(r_5_a[i], er5b, si2);
			
				// The twice-smoothed distance over half the twice-smoothed range, as a percent: 1
				// over 4/2 gives 50. Column 1 is an si2 EMA of that value.
				double smi = es5b / (er5b / 2) * 100;
				sr = i == si1-1 ? smi : Indicators.ema(smi, sr, si2);
				vs.setHigh(i, smi);
				vs.setValueAt(i, 1, sr);
            }
			
            return true;
        }
		if (key.equals("SWI") || key.equals("ASWI"))
		{
			double si = 0;
			for (int i = 1; i < l; i++)
			{
				double a = Math.abs(ps.highs[i] - ps.closes[i-1]);
				double b = Math.abs(ps.lows[i] - ps.closes[i-1]);
				double c = Math.abs(ps.highs[i] - ps.lows[i]);
				// k is the larger of the gaps from the previous close to the high and to the low.
				// r picks its formula by which of a, b and c is strictly largest, and falls back
				// to z + c on ties.
				double k = Math.max(a, b);
				
				// y adds the close change, half of this bar's body and a quarter of the previous
				// bar's body.
				double y = ps.closes[i] - ps.closes[i-1] + 0.5 * (ps.closes[i] - ps.opens[i]) + 0.25 * (ps.closes[i-1] - ps.opens[i-1]);
				double z = 0.25 * Math.abs(ps.closes[i - 1] - ps.opens[i-1]);
				double r;
				if (a > b && a > c)
					r = z + (a - 0.5*b);
				else
				if (b > a && b > c)
					r = z + (b - 0.5*a);
				else
					r = z + c;
				
				double nsi;
				// si1 is the limit move. A zero r or a zero si1 gives 0.
				if (r == 0 || si1 == 0)
					nsi = 0;
				else
					nsi = 50.0 * (y/r) * (k / si1);
				
				// Values are clamped to ±100. ASWI writes the running sum of the clamped values,
				// and SWI writes each value alone.
				nsi = Math.max(-100.0, Math.min(100.0, nsi));
				si += nsi;
				
				if (key.equals("SWI"))
					vs.setHigh(i, nsi);
				else 
					vs.setHigh(i, si);
			}
		    return true;
		}
		if (key.equals("TRI") || key.equals("TRsV"))
		{
		    boolean ptr = key.equals("TRI");

			double tr;
			for (int i = 0; i < l; i++)
			{
				double a = ps.highs[i];
				double b = ps.lows[i];
				if (i == 0)
					tr = (a - b);
				else
				{
					double yc = ps.closes[i - 1];
					tr = Math.max(a - b, Math.max(a - yc, yc - b));
				}
				
				if (ptr) vs.setHigh(i, tr);
				else
				{
					// A zero true range is replaced by 0.0001 so volume per range stays finite.
					// Volume 5000 with range 2 gives 2500.
					if (tr == 0) tr = 0.0001;
					vs.setHigh(i, ps.volumes[i] / tr);
				}
			}
		    return true;
		}
		if (key.equals("TSI"))
		{
			double[] pc = new double[l];
			double[] apc = new double[l];
			for (int i = 1; i < l; i++)
			{
				pc[i] = ps.closes[i] - ps.closes[i - 1];
				apc[i] = Math.abs(ps.closes[i] - ps.closes[i - 1]);
			}
			
			// The price change and its absolute value each go through an si1 EMA and then an si2
			// EMA. The output is their ratio as a percent, so 0.5 over 1 gives 50. Bars where the
			// denominator is 0 are skipped.
			double[] e25 = Indicators.emaSeries(pc, si1, 1);
			double[] e13 = Indicators.emaSeries(e25, si2, 1);
			double[] ae25 = Indicators.emaSeries(apc, si1, 1);
			double[] ae13 = Indicators.emaSeries(ae25, si2, 1);
			
			for (int i = 0; i < l; i++)
			{
				if (ae13[i] != 0)
					vs.setHigh(i, 100 * e13[i] / ae13[i]);
			}
			return true;
		}
		if (key.equals("TVI"))
		{
			double e = 1;
			double vi = 0;
			double minTick = SeriesUtil.parseDoubleOr(params[0], 0.125);
			for (int i = 1; i < l; i++)
			{
				double ch = ps.closes[i] - ps.closes[i - 1];
				// The direction flag changes only on a move of at least minTick either way.
				// Smaller moves keep the previous direction, which starts as up. Volume is added
				// while the flag is up and subtracted while it is down.
				if (ch >= minTick)
					e = 1;
				if (ch <= -minTick)
					e = 0;
				
				if (e != 0)
					vi += ps.volumes[i];
				else
					vi -= ps.volumes[i];
				vs.setHigh(i, vi);
			}
			vs.recalculate();
			return true;
		}
		if (key.equals("UOSC"))
		{
		    // cycles = 7,14,28 (default)
			double[] bp = new double[l];
			double[] a = new double[l];
			double[] tr = new double[l];
			for (int i = 1; i < l; i++)
			{
				double c = ps.closes[i];
				double cl = ps.lows[i];
				double ch = ps.highs[i];
				double pl = ps.lows[i-1];
				double ph = ps.highs[i-1];
				// bp and tr here use the previous bar's low and high rather than its close. Bar 0
				// stays 0.
				bp[i] = Math.max(Math.abs(c - cl),Math.abs(c - pl));
				tr[i] = Math.max(Math.max(Math.max(Math.abs(ch-cl),Math.abs(ch-pl)),Math.abs(ph-cl)),Math.abs(ph-pl));
				if (tr[i] == 0)
					a[i] = 1;
				else a[i] = bp[i] / tr[i];
			}
			for (int i = si3; i < l; i++)
			{
				// The ratios for the three cycles are weighted 4, 2 and 1: 0.6, 0.5 and 0.4 give
				// (2.4 + 1.0 + 0.4)/7 × 100 = 54.29. Output starts at the third cycle length,
				// which setFirstIndex records.
				double UO = ((Indicators.average(bp,i,si1)/ Indicators.average(tr,i,si1)* 4 + 
				(Indicators.average(bp,i,si2) / Indicators.average(tr,i,si2)) * 2 +
				(Indicators.average(bp,i,si3) / Indicators.average(tr,i,si3))) /
				(4 + 2 + 1)) * 100;
				vs.setHigh(i, UO);
			}
			vs.setFirstIndex(si3);
			return true;
		}
		if (key.equals("VA"))
		{
			for (int i = 0; i < l; i++)
			{
				double c = ps.closes[i];
				double hi = ps.highs[i];
				double lo = ps.lows[i];
				// The close minus the bar midpoint, times volume: C 11, H 12, L 9 and volume 100
				// give 50.
				vs.setHigh(i, (c - (hi+lo)/2) * ps.volumes[i]);
			}
			vs.recalculate();
			return true;
		}
		if (key.equals("VHF"))
		{
			for (int i = si1; i < l; i++)
			{
				double hi, lo, cf, nc;
				hi = -Double.MAX_VALUE;
				lo = Double.MAX_VALUE;
				cf = 0;
				for (int j = 0; j < si1; j++)
				{
					hi = Math.max(hi, ps.highs[i - j]);
					lo = Math.min(lo, ps.lows[i - j]);
					cf = cf + Math.abs(ps.closes[i-j] - ps.closes[i-j-1]);
				}
				// The range of highs and lows over si1 bars divided by the sum of absolute close
				// changes. A range of 6 and changes summing to 12 give 0.5.
				nc = Math.abs(hi - lo);
				cf = (nc/cf);
				vs.setHigh(i, cf);
			}
		    return true;
		}
		if (key.equals("VOSC"))
		{
			for (int i = 0; i < l; i++)
			{
				double s5 = Indicators.averageLongs(ps.volumes, i, si1);
				double s14 = Indicators.averageLongs(ps.volumes, i, si2);
				// The percent difference between the short and long volume averages, from bar 0:
				// 1200 against 1000 gives 20.
				double n = (s5-s14)/s14*100;
				vs.setHigh(i, n);
			}
			vs.recalculate();
			return true;
		}
		if (key.equals("VROC"))
		{
			double T = 0;
			for (int i = si1; i < l; i++)
			{
				double v = ps.volumes[i];
				double vpt = ps.volumes[i - si1];
				// A zero base volume gives 0. Otherwise the output is the percent change over si1
				// bars, so 1500 against 1000 gives 50.
				T = vpt == 0 ? 0 : vpt == 0 ? 100 : (v - vpt)/vpt*100;
				vs.setHigh(i, T);
			}
		    return true;
		}
		if (key.equals("WAD"))
		{
		    double wad = 0;
			double c, cp, ch, cl;
			for (int i = 1; i < l; i++)
			{
				c = ps.closes[i];
				cp = ps.closes[i - 1];
				ch = Math.max(cp, ps.highs[i]);
				cl = Math.min(cp, ps.lows[i]);
				
				// An up close adds the close minus the lower of the previous close and the low, so
				// previous 10, low 9.5 and close 11 add 1.5. A down close adds the close minus the
				// higher of the previous close and the high. An unchanged close adds nothing.
				if (c > cp)
					wad += c - cl;
				if (c < cp)
					wad += c - ch;
				vs.setHigh(i, wad);
			}
		    return true;
		}
		if (key.equals("WV"))
		{
			double N = 13;
			double ov = 0;
			
			for (int i = 1; i < l; i++)
			{
				double hl = Math.abs(ps.highs[i] - ps.lows[i]);
				double hcp = Math.abs(ps.highs[i] - ps.closes[i-1]);
				double lcp = Math.abs(ps.lows[i] - ps.closes[i-1]);
				
				double trm = Math.max(hl, Math.max(hcp, lcp));
				// A fixed smoothing of 13 parts old to 1 part new, starting from 0. An average of
				// 2 and a true range of 3.4 give 2.1.
				ov = ((ov*N) + trm) / (N+1);
				vs.setHigh(i, ov);
			}
		    return true;
		}
		if (key.equals("TQI") || key.equals("TNBI"))
		{
			if (l > 1)
			{
				// The fast and slow EMAs, with periods si1 and si2, start at the first close.
				// trend_dir is true while the fast EMA is at or above the slow one. run resets to
				// 0 when the direction flips and otherwise adds the close change, giving the
				// signed length of the current trend.
				double ev_fp = ps.closes[0];
				double ev_sp = ps.closes[0];
				double run = 0.0;
				double[] trend_length = new double[l];
				boolean[] trend_dir = new boolean[l];
				trend_dir[0] = true;
				
				for (int i = 1; i < l; i++)
				{
					double c = ps.closes[i];
					double fp = Indicators.ema(c, ev_fp, si1);
					double sp = Indicators.ema(c, ev_sp, si2);
					trend_dir[i] = (fp - sp) >= 0 ? true : false;
					run = (trend_dir[i] != trend_dir[i - 1]) ? 0.0 : run + (ps.closes[i] - ps.closes[i-1]);
					trend_length[i] = run;
					ev_fp = fp;
					ev_sp = sp;
				}
				
				boolean trend_quality = true;
				boolean raw_trend = trend_dir[0];
				double mult_factor = 2;
				int k = 250;
				double[] std = new double[l];
				double tr, atq, atq_tr, rn;
				tr = atq = 0;
				atq_tr = Double.MIN_VALUE;
				
				if (key.equals("TQI"))
					trend_quality = true;
				else
					trend_quality = false;
			  
				for (int i = 1; i < l; i++)
				{
					// tr is an si3 EMA of trend length while the direction holds. On a flip it
					// restarts at the raw length, and the rolling noise atq_tr is reset to its
					// starting marker at the same time.
					if (trend_dir[i] == raw_trend)
						tr = Indicators.ema(trend_length[i], tr, si3);
					else
					{
						tr = trend_length[i];
						atq_tr = Double.MIN_VALUE;
					}
					raw_trend = trend_dir[i];
					atq = tr;
					// Noise is the absolute gap between the trend length and its EMA.
					// smoothRolling folds it over up to 250 bars, and twice that value is the
					// noise band fi.
					rn = Math.sqrt((trend_length[i] - atq)*(trend_length[i] - atq));
					std[i] = rn;
					atq_tr = Indicators.smoothRolling(std, atq_tr, i, k);
					double fi = mult_factor * atq_tr;
					// TQI writes the trend over the noise band. TNBI writes the trend's share of
					// trend plus noise as a percent, and also writes column 1 as 100 or 0 for the
					// direction.
					if (trend_quality)
					vs.setHigh(i, (fi != 0) ? atq/fi : 0.0);
					else
					{
					  double r = Math.abs(atq) + Math.abs(fi);
					  vs.setHigh(i, (r != 0) ? 100.0 * Math.abs(atq)/r : 0.0);
					  vs.setValueAt(i, 1, trend_dir[i] ? 100.0 : 0.0);
					}
				}
			}
			return true;
		}
		if (key.equals("TRIX"))
		{
			double[] ema3 = new double[l];
			double e3 = 0;
			for (int i = 0; i < l; i++)
			{
				// Three EMA(3) passes are done in place. The second starts at bar 2 and the third
				// at bar 4, each seeded with the value it finds there. The one-bar percent change
				// is written from bar 7, the warm-up count set for TRIX earlier. The period is
				// fixed and params are ignored.
				e3 = i == 0 ? ps.closes[i] : Indicators.ema(ps.closes[i], e3,3);
				ema3[i] = e3;
			}
			for (int i = 2; i < l; i++)
			{
				e3 = i == 2 ? ema3[i] : Indicators.ema(ema3[i], e3,3);
				ema3[i] = e3;
			}
			for (int i = 4; i < l; i++)
			{
				e3 = i == 4 ? ema3[i] : Indicators.ema(ema3[i], e3,3);
				ema3[i] = e3;
			}
			for (int i = 7; i < l; i++)
			{
				double pr = Indicators.percentChange(ema3,i,1);
				vs.setHigh(i, pr);
			}
			
			return true;
		}
		if (key.equals("TRIX2"))
		{
			double[] ema = new double[l];
			double eifr = 0;
			for (int i = 0; i < l; i++)
			{
				// The same triple smoothing with period si1, with passes starting at 0, si1 and
				// 2·si1, and the percent change written from 3·si1. Column 1 is an si1 EMA of that
				// change.
				eifr = i == 0 ? ps.closes[i] : Indicators.ema(ps.closes[i], eifr,si1);
				ema[i] = eifr;
			}
			for (int i = si1; i < l; i++)
			{
				eifr = i == si1 ? ema[i] : Indicators.ema(ema[i], eifr,si1);
				ema[i] = eifr;
			}
			for (int i = 2*si1; i < l; i++)
			{
				eifr = i == 2*si1 ? ema[i] : Indicators.ema(ema[i], eifr,si1);
				ema[i] = eifr;
			}
			double[] pr = new double[l];
			for (int i = 3*si1; i < l; i++)
				pr[i] = Indicators.percentChange(ema,i,1);
			
			double sip_sm;
			sip_sm = 0;
			for (int i = 3*si1; i < l; i++)
			{
				vs.setHigh(i, pr[i]);
				
				sip_sm = i == 3*si1 ? pr[i] : Indicators.ema(pr[i], sip_sm,si1);
				vs.setValueAt(i, 1, sip_sm);
			}
			return true;
		}
		if (key.equals("TTF"))
		{
			double[] maxmin1,maxmin2;
			maxmin1 = new double[2];
			maxmin2 = new double[2];
			for (int i = si1; i < l; i++)
			{
				// minMaxPair fills a two-slot array for the window ending at i and for the one
				// ending si1 bars earlier. Buying pressure is slot 1 of the current window minus
				// slot 0 of the earlier one, and selling pressure the reverse. buyp 6 and sell 2
				// give (6 - 2)/(0.5 × 8) × 100 = 100.
				Indicators.minMaxPair(ps.lows, ps.highs, i, si1, maxmin1);
				Indicators.minMaxPair(ps.lows, ps.highs, i - si1, si1, maxmin2);
				
				double buyp = maxmin1[1] - maxmin2[0];
				double sell = maxmin2[1] - maxmin1[0];
				double ttf = (buyp - sell)/(0.5 * (buyp + sell)) * 100;
				vs.setHigh(i, ttf);
			}
			return true;
		}
   
		if (key.equals("ABI"))
		{
		    //Absolute value of Advancing - Declining Issues
			double[] ai = SeriesUtil.loadValuesForInterval(ds,ps,"$ADVN","$ADVT");
			double[] di = SeriesUtil.loadValuesForInterval(ds,ps,"$DECN","$DECT");
			// The two loaded arrays are indexed by bar alongside ps. Bars with zero in the second
			// array are skipped.
			for (int i = 0; i < l; i++)
			{
				double d = di[i];
				if (d != 0)
					vs.setHigh(i, Math.abs(ai[i] - d));
			}
			vs.recalculate();
		    return true;
		}
		if (key.equals("ADI"))
		{
			double[] ai = SeriesUtil.loadValuesForInterval(ds,ps,"$ADVN","$ADVT");
			double[] di = SeriesUtil.loadValuesForInterval(ds,ps,"$DECN","$DECT");
			for (int i = 0; i < l; i++)
			{
				// Uses the same skip rule as ABI, but writes the signed difference.
				double d = di[i];
				if (d != 0)
					vs.setHigh(i, ai[i] - d);
			}
			vs.recalculate();
		    return true;
		}
		if (key.equals("ADL"))
		{
			double[] ai = SeriesUtil.loadValuesForInterval(ds,ps,"$ADVN","$ADVT");
			double[] di = SeriesUtil.loadValuesForInterval(ds,ps,"$DECN","$DECT");
			long tval = 0;
			for (int i = 0; i < l; i++)
			{
				// The running total is cast to long after each addition, which drops any fraction:
				// a difference of 2.7 added to a zero total leaves 2.
				tval = (long) (tval + (ai[i] - di[i]));
				vs.setHigh(i, (double) tval);
			}
			vs.recalculate();
			return true;
		}
		if (key.equals("ADLB"))
		{
			double[] ai = SeriesUtil.loadValuesForInterval(ds,ps,"$ADVN","$ADVT");
			double[] di = SeriesUtil.loadValuesForInterval(ds,ps,"$DECN","$DECT");
			for (int i = 0; i < l; i++)
			{
				double a = ai[i];
				double d = di[i];
				// The share of the first array in the total, skipped when the total is 0: 60 and
				// 40 give 0.6.
				if (d+a != 0)
					vs.setHigh(i, a / (a+d));
			}
			return true;
		}
		if (key.equals("ADLD"))
		{
			double[] ai = SeriesUtil.loadValuesForInterval(ds,ps,"$ADVN","$ADVT");
			double[] di = SeriesUtil.loadValuesForInterval(ds,ps,"$DECN","$DECT");
			for (int i = 0; i < l; i++)
			{
				double a = ai[i];
				double d = di[i];
				// 60 and 40 give (60 - 40)/100 = 0.2. A zero total is skipped.
				if (d+a != 0)
					vs.setHigh(i, (a - d) / (a + d));
			}
			return true;
		}
		if (key.equals("ADR"))
		{
			double[] ai = SeriesUtil.loadValuesForInterval(ds,ps,"$ADVN","$ADVT");
			double[] di = SeriesUtil.loadValuesForInterval(ds,ps,"$DECN","$DECT");
			for (int i = 0; i < l; i++)
			{
				double d = di[i];
				// The ratio of the two arrays, skipped when the second is 0.
				if (d != 0)
					vs.setHigh(i, (ai[i]) / d);
			}
			return true;
		}
		if (key.equals("BT"))
		{
			double[] ai = SeriesUtil.loadValuesForInterval(ds,ps,"$ADVN","$ADVT");
			double[] di = SeriesUtil.loadValuesForInterval(ds,ps,"$DECN","$DECT");
			double[] e10 = new double[l];
			for (int i = 0; i < l; i++)
			{
				double a = ai[i];
				double b = a + di[i];
				if (b != 0)
					e10[i] = a / b;
			}
			double bt = 0;
			for (int i = 0; i < l; i++)
			{
				bt = i == 0 ? e10[i] : Indicators.ema(e10[i], bt, 10);
				vs.setHigh(i, bt * 100);
			}
			return true;
		}
		if (key.equals("HI"))
		{
		    //Haurlans Index
			double[] ai = SeriesUtil.loadValuesForInterval(ds,ps,"$ADVN","$ADVT");
			double[] di = SeriesUtil.loadValuesForInterval(ds,ps,"$DECN","$DECT");
			double e3bt, e20bt, e200bt;
			e3bt = e20bt = e200bt = 0;
			for (int i = 0; i < l; i++)
			{
				double adiff = ai[i] - di[i];
				// Three EMAs of the difference with periods 3, 20 and 200, all seeded on bar 0.
				e3bt = i == 0 ? adiff : Indicators.ema(adiff, e3bt, 3);
				e20bt = i == 0 ? adiff : Indicators.ema(adiff, e20bt, 20);
				e200bt = i == 0 ? adiff : Indicators.ema(adiff, e200bt, 200);
				vs.setHigh(i, e3bt);
				vs.setValueAt(i, 1, e20bt);
				vs.setValueAt(i, 2, e200bt);
			}
			return true;
		}
		if (key.equals("MOSC"))
		{
		    double[] ai = SeriesUtil.loadValuesForInterval(ds,ps,"$ADVN","$ADVT");
			double[] di = SeriesUtil.loadValuesForInterval(ds,ps,"$DECN","$DECT");
			double ev19, ev39;
			ev19 = ev39 = 0;
			for (int i = 0; i < l; i++)
			{
				double adiff = ai[i] - di[i];
				ev19 = i == 0 ? adiff : Indicators.ema(adiff, ev19, 19);
				ev39 = i == 0 ? adiff : Indicators.ema(adiff, ev39, 39);
				// The difference of period-19 and period-39 EMAs of the bar's difference, both
				// seeded on bar 0.
				vs.setHigh(i, ev19-ev39);
			}
			return true;
		}
		if (key.equals("MSI"))
		{
			double[] ai = SeriesUtil.loadValuesForInterval(ds,ps,"$ADVN","$ADVT");
			double[] di = SeriesUtil.loadValuesForInterval(ds,ps,"$DECN","$DECT");
			double ev19, ev39;
			double msiadd = 0;
			ev19 = ev39 = 0;
			for (int i = 0; i < l; i++)
			{
				double adiff = ai[i] - di[i];
				ev19 = i == 0 ? adiff : Indicators.ema(adiff, ev19, 19);
				ev39 = i == 0 ? adiff : Indicators.ema(adiff, ev39, 39);
				// A running total of the same 19/39 difference that MOSC writes bar by bar.
				msiadd += ev19-ev39;
				vs.setHigh(i, msiadd);
			}
			return true;
		}
		if (key.equals("O10"))
		{
			//Open-10 TRIN
			double[] advn = SeriesUtil.loadValuesForInterval(ds, ps,"$ADVN", "$ADVT");
			double[] decn = SeriesUtil.loadValuesForInterval(ds,ps, "$DECN","$DECT");
			double[] uvol = SeriesUtil.loadValuesForInterval(ds,ps, "$UVOL","$UVOT");
			double[] dvol = SeriesUtil.loadValuesForInterval(ds,ps, "$DVOL","$DVOT");
			
			for (int i = 10; i < l; i++)
			{
				double a10 = Indicators.average(advn, i, 10);
				double d10 = Indicators.average(decn, i, 10);
				double u10 = Indicators.average(uvol, i, 10);
				double d102 = Indicators.average(dvol, i, 10);
				// (a10/d10)/(u10/d102), each a 10-bar average: 1500/1000 against 600/400 gives 1.
				// Output starts at bar 10, which setFirstIndex records.
				double op10 = (a10/d10) / (u10/d102);
				vs.setHigh(i, op10);
			}
			vs.setFirstIndex(10);
			return true;
		}
		if (key.equals("OBOS"))
		{
		    //OverBought/Oversold
			double[] ai = SeriesUtil.loadValuesForInterval(ds,ps,"$ADVN","$ADVT");
			double[] di = SeriesUtil.loadValuesForInterval(ds,ps,"$DECN","$DECT");
			double[] eb = new double[l];
			for (int i = 0; i < l; i++)
			{
				double adif = ai[i] - di[i];
				eb[i] = adif;
			}
			for (int i = 0; i < l; i++)
			{
				// The 10-bar average of the difference, from bar 0.
				double adifsma10 = Indicators.average(eb, i, 10);
				vs.setHigh(i, adifsma10);
			}
			return true;
		}
		if (key.equals("STIX"))
		{
			//Short-Term Index
			double[] ai = SeriesUtil.loadValuesForInterval(ds,ps,"$ADVN","$ADVT");
			double[] di = SeriesUtil.loadValuesForInterval(ds,ps,"$DECN","$DECT");
			double eb, x, z;
			eb = 0;
			for (int i = 0; i < l; i++)
			{
				z = ai[i] + di[i];
				if (z != 0)
				{
					x = (ai[i]/z)*100;
					// The percent share is smoothed by a period-21 EMA. Only bar 0 seeds it, so if
					// bar 0 has a zero total, the first counted bar is averaged against 0.
					eb = i == 0 ? x : Indicators.ema(x, eb, 21);
					vs.setHigh(i, eb);
				}
			}
			return true;
		}
		if (key.equals("TRIN"))
		{
			double[] ai = SeriesUtil.loadValuesFromSource(ds,ps, "$TRIN", true);
			for (int i = 0; i < l; i++)
			{
				// Double.MIN_VALUE marks a bar with no value. It is replaced by the previous entry
				// of ai, whatever that holds, and by 0 on bar 0.
				if (ai[i] != Double.MIN_VALUE)
					vs.setHigh(i, ai[i]);
				else if (i > 0)
					vs.setHigh(i, ai[i - 1]);
				else
					vs.setHigh(i, 0);
			}
			vs.recalculate();
			return true;
		}
		if (key.equals("NHLR"))
		{
		    //New Highs/New Lows
			double[] nh = SeriesUtil.loadValues(ds,ps,"$NHIN");
			double[] nl = SeriesUtil.loadValues(ds,ps,"$NLON");
			for (int i = 0; i < l; i++)
			{
				double x = nl[i];
				// The ratio is skipped when the second array is 0.
				if (x != 0)
					vs.setHigh(i, nh[i] / x);
			}
			return true;
		}
		if (key.equals("NHNL"))
		{
			//New Highs-New Lows Index
			double[] nh = SeriesUtil.loadValues(ds,ps,"$NHIN");
			double[] nl = SeriesUtil.loadValues(ds,ps,"$NLON");
			for (int i = 0; i < l; i++)
			{
				vs.setHigh(i, nh[i] - nl[i]);
			}
			return true;
		}
		if (key.equals("NHLC"))
		{
			double[] nh = SeriesUtil.loadValues(ds,ps,"$NHIN");
			double[] nl = SeriesUtil.loadValues(ds,ps,"$NLON");
			double tx = 0;
			for (int i = 0; i < l; i++)
			{
				// The cumulative difference, from bar 0.
				tx += nh[i] - nl[i];
				vs.setHigh(i,tx);
			}
			return true;
		}
		if (key.equals("CVI"))
		{
		    //Cumulative Volume Index
			double[] uvol = SeriesUtil.loadValuesForInterval(ds,ps,"$UVOL","$UVOT");
			double[] dvol = SeriesUtil.loadValuesForInterval(ds,ps,"$DVOL","$DVOT");
			
			double vs_d = 0;
			for (int i = 0; i < l; i++)
			{
				double a = uvol[i] - dvol[i];
				// A running sum of the volume difference with each term multiplied by 100000. UDV
				// writes the same scaled difference without summing.
				vs_d += a*100000;
				vs.setHigh(i, vs_d);
			}
			vs.recalculate();
			return true;
		}
		if (key.equals("UDR"))
		{
		    //Upside/Downside Ratio
			//UDR= UVOL/DVOL
			double[] uvol = SeriesUtil.loadValuesForInterval(ds,ps,"$UVOL","$UVOT");
			double[] dvol = SeriesUtil.loadValuesForInterval(ds,ps,"$DVOL","$DVOT");
			
			for (int i = 0; i < l; i++)
			{
				double a = dvol[i];
				if (a != 0)
				{
					vs.setHigh(i, uvol[i]/a);
				}
			}
			return true;
		}
		if (key.equals("UDV"))
		{
		    //Upside/Downside Volume
			//(UpVolume - DownVolume)
			double[] uvol = SeriesUtil.loadValuesForInterval(ds,ps,"$UVOL","$UVOT");
			double[] dvol = SeriesUtil.loadValuesForInterval(ds,ps,"$DVOL","$DVOT");
			
			for (int i = 0; i < l; i++)
			{
				vs.setHigh(i, (uvol[i] - dvol[i])*100000);
			}
			vs.recalculate();
			return true;
		}
		if (key.equals("RS"))
		{
		    //security compare
			double[] secv = SeriesUtil.loadValues(ds,ps,params[0].toUpperCase());
			double starting_secv = 0;
			for (int i = 0; i < l; i++)
			{
				// The baseline is the first ratio of close to the other series on a bar where that
				// series is nonzero. It is written to column 1 on every later bar.
				if (starting_secv == 0 && secv[i] != 0)
					starting_secv = ps.closes[i] / secv[i];
				if (starting_secv != 0 && secv[i] != 0)
				{
					vs.setHigh(i, ps.closes[i] / secv[i]);
					vs.setValueAt(i, 1, starting_secv);
				}
				else
				{
					// Bars before the baseline, and bars where the other series is 0, are marked
					// with Long.MIN_VALUE in open interest like warm-up bars, and both columns are
					// zeroed.
					vs.setOpenInterest(i, Long.MIN_VALUE);
					vs.setValueAt(i, 0, 0);
					vs.setValueAt(i, 1, 0);
				}
			}
		    return true;
		}
		if (key.equals("SPRD"))
		{
		    // params[0] is upper-cased and loaded as another series, and the output is the close
		    // minus it.
		    double[] sprd = SeriesUtil.loadValues(ds, ps, params[0].toUpperCase());
			for (int i = 0; i < l; i++)
				vs.setHigh(i,ps.closes[i] - sprd[i]);
			return true;
		}
		if (key.equals("CORR"))
		{
            // The other series' symbol is params[1], while params[0] gives the window si1.
            double[] ds2 = SeriesUtil.loadValues(ds, ps, params[1].toUpperCase());
		    
			for (int i = si1; i < l; i++)
			{
				double c = Indicators.correlation(ps.closes, ds2, i, si1);
				vs.setHigh(i, c);
			}
			return true;
		}
		if (key.equals("ALPHA2") || key.equals("BETA2"))
		{
			double[] ds2 = SeriesUtil.loadValues(ds,ps,"$SPX");
			if (ds2 == null)
				return false;
			
			double[] Rm = new double[l];
			double[] Ri = new double[l];
			
			// Returns over si2 bars are computed for the stock and for the "$SPX" series from bar
			// si2. Earlier entries stay 0.
			for (int i = si2; i < l; i++)
			{
				Ri[i] = Indicators.percentChange(ps.closes, i, si2);
				Rm[i] = Indicators.percentChange(ds2, i, si2);
			}
			
			// The first window of si1 returns ending at i has its oldest entry at i - si1 + 1,
			// which on the first bar equals si2, the first filled return.
			for (int i = si1+si2-1; i < l; i++)
			{
			 double Ravg = Indicators.average(Ri,i,si1);
			 double Rmavg = Indicators.average(Rm,i,si1);
			 double vsi = 0.0;
			 double vsm = 0.0;
			 for (int j = 0; j < si1; j++)
			 {
			  double a = Ri[i-j];
			  double b = Rm[i-j];
			  vsi += (a - Ravg) * (b - Rmavg);
			  vsm += (b - Rmavg) * (b - Rmavg);
			 }
			 if (vsm != 0)
			 {
			  // beta is the covariance over the market variance, and alpha is the return mean
			  // minus beta times the market mean. Means of 2 and 1 with beta 1.5 give alpha 0.5.
			  double b=vsi/vsm;
			  double a=Ravg-b*Rmavg;
			  if (key.equals("ALPHA2"))
					vs.setHigh(i,a);
				else
					vs.setHigh(i,b);
			 }
			}

			return true;
		}
		if (key.equals("ALPHA") || key.equals("BETA"))
		{
			double[] ds2 = SeriesUtil.loadValues(ds,ps,"$SPX");
			if (ds2 == null)
				return false;
			
			double[] Rm = new double[l];
			double[] Ri = new double[l];
			
			// Uses the same return arrays and start index as ALPHA2 and BETA2.
			for (int i = si2; i < l; i++)
			{
				Ri[i] = Indicators.percentChange(ps.closes, i, si2);
				Rm[i] = Indicators.percentChange(ds2, i, si2);
			}
			
			for (int i = si1+si2-1; i < l; i++)
			{
			 double vsi, vsm, vs_b, vs_rm, vs_ri;
			 vsi = vsm = vs_b = vs_rm = vs_ri = 0.0;
			 for (int j = 0; j < si1; j++)
			 {
			  double ri = Ri[i-j];
			  vs_rm = Rm[i-j];
			  vsi += ri * vs_rm;
			  vs_ri += ri;
			  vsm += vs_rm;
			  vs_b += vs_rm * vs_rm;
			 }
			 if (vsm != 0)
			 {
			  // Computes the same regression from raw sums. Market returns 1, 3 and stock returns
			  // 2, 6 with si1 = 2 give sums 20, 4, 8 and 10, so beta = (40 - 32)/(20 - 16) = 2 and
			  // alpha = (8 - 8)/2 = 0.
			  double beta = (si1 * vsi - vs_ri * vsm) / (si1 * vs_b - vsm * vsm);
			  double a = (vs_ri - beta * vsm)/si1;
			  if (key.equals("ALPHA"))
					vs.setHigh(i,a);
				else
					vs.setHigh(i,beta);
			 }
			}

			return true;
		}
        if (key.equals("TD_REI"))
        {
            //Tom DeMark's REI(Range Expansion Index)
            double[] vs_REI = new double[l];

            // lb is the window length, and a, b and ab are shift buffers holding the last lb
            // counted bars. inclusive and inline are fixed, so lbf is 0 and the bars examined are
            // those 2, 5, 6, 7 and 8 counted bars back.
            int lb = si1;
            boolean inclusive = true;
            boolean inline = false;
            double[] a = new double[lb];
            double[] b = new double[lb];
            double[] ab = new double[lb];
            int lbf = 0;
            if (inline && lb < 8)
                lbf = 8 - lb;

            double sum;
            int pos = 0;

            for (int i = 0; i < l; i++)
            {
                vs_REI[i] = 0;
                // A zero close carries the previous value forward and does not count toward pos.
                if (i > 0 && ps.closes[i] == 0.0)
                {
                    vs_REI[i] = vs_REI[i-1];
                    continue;
                }

                pos++;

                int k = 0;
                int bar2, bar3, bar5, bar6, bar7, bar8;
                bar2 = bar3 = bar5 = bar6 = bar7 = bar8 = 0;

                // Walks back over nonzero closes only. bar2 and bar3 both become the second such
                // bar.
                for (int j = i - 1; j >= 0; j--)
                {
                    if (ps.closes[j] != 0.0)
                    {
                        k++;
                        if (k == 2) bar2 = j;
                        if (k == 2) bar3 = j;
                        if (k == 5-lbf) bar5 = j;
                        if (k == 6-lbf) bar6 = j;
                        if (k == 7-lbf) bar7 = j;
                        if (k == 8-lbf) { bar8 = j; break; }
                    }
                }
                if (bar8 != 0) // enough bars behind the current one
                {
                    int tpx = 0;
                    int tpy = 0;

                    // tpx and tpy record whether the current bar overlaps the bars 5 and 6 back,
                    // or whether the bar 2 back spans the closes 7 and 8 back. If neither holds,
                    // the bar adds 0 to the numerator but still adds its moves to the denominator.
                    if (inclusive)
                    {
                        if ((ps.highs[i] >= ps.lows[bar5]) && (ps.lows[i] <= ps.highs[bar5]))
                            tpx = 1;
                        if ((ps.highs[i] >= ps.lows[bar6]) && (ps.lows[i] <= ps.highs[bar6]))
                            tpy = 1;
                    }
                    else
                    {
                        if ((ps.highs[i] > ps.lows[bar5]) && (ps.lows[i] < ps.highs[bar5]))
                            tpx = 1;
                        if ((ps.highs[i] > ps.lows[bar6]) && (ps.lows[i] < ps.highs[bar6]))
                            tpy = 1;
                    }

                    double x, y, z;

                    x = ps.closes[bar7];
                    y = ps.closes[bar8];

                    if (inclusive)
                    {
                        if ((ps.highs[bar2] >= x) && (ps.lows[bar3] <= x))
                            tpx = 1;
                        if ((ps.highs[bar2] >= y) && (ps.lows[bar3] <= y))
                            tpy = 1;
                    }
                    else
                    {
                        if ((ps.highs[bar2] > x) && (ps.lows[bar3] < x))
                            tpx = 1;
                        if ((ps.highs[bar2] > y) && (ps.lows[bar3] < y))
                            tpy = 1;
                    }

                    // z and d are the changes in high and in low against the bar 2 back.
                    z = ps.highs[i] - ps.highs[bar2];
                    double d = ps.lows[i] - ps.lows[bar3];

                    sum = 0;
                    if (tpx > 0 || tpy > 0)
                        sum = z + d;

                    // round lists
                    for (int j = 0; j < lb - 1; j++)
                    {
                        b[j] = b[j+1];
                        a[j] = a[j+1];
                        ab[j] = ab[j+1];
                    }

                    a[lb-1] = z;
                    b[lb-1] = d;
                    ab[lb-1] = sum;
                }

                // Once lb bars have been counted, the output is the sum of qualifying moves over
                // the sum of absolute moves, as a percent: 3 and 12 give 25.
                if (pos >= lb)
                {
                    sum = 0;
                    double sum2 = 0;

                    for (int j = 0; j < lb; j++)
                    {
                        sum += ab[j];
                        sum2 += Math.abs(a[j]) + Math.abs(b[j]);
                    }

                    if (sum2 != 0)
                        vs_REI[i] = sum * 100 / sum2;
                }
            }
            for (int i = 0; i < vs_REI.length; i++)
                vs.setHigh(i, vs_REI[i]);
            return true;

        }

    if (key.equals("TD_RP"))
    {
        //TD Range Projection Indicators
        double vsx = 0;
        for (int i = 0; i < l-1; i++)
        {
            double H = ps.highs[i];
            double L = ps.lows[i];
            double O = ps.opens[i];
            double C = ps.closes[i];
            double T28;
            // The pivot weights the low on a down bar, the high on an up bar and the close when
            // open equals close. H 12, L 8, O 9 and C 11 is an up bar and gives 0.5 × (24 + 8 +
            // 11) = 21.5.
            if (C < O)
            T28 = 0.5*(H+2*L+C);
            else if (C > O)
            T28 = 0.5*(2*H+L+C);
            else
            T28 = 0.5*(H+L+2*C);
            // The projections go onto the next bar, which is why the loop stops one bar short of
            // the end and why the warm-up count for TD_RP is 1.
            vs.setValueAt(i+1, 0, T28 - L);
            vs.setValueAt(i+1, 1, T28 - H);
        }
        return true;
    }

	if (key.equals("TD_I"))
	{
		// TDI = 100 * X/(X+Y)
		double TDIt = 0;
 
		// lbf set to 8 (default)
		int lbf = 8;
 
		double[] a = new double[l];
		double[] b = new double[l];
		for (int i = 1; i < l; i++)
		{
			// a is the rise in high and b the fall in low, each floored at 0. Bar 0 stays 0.
			a[i] = Math.max(0, ps.highs[i] - ps.highs[i-1]);
			b[i] = Math.max(0, ps.lows[i-1] - ps.lows[i]);
		}
 
		double x = 0;
		double y = 0;
		for (int i = lbf; i < l; i++)
		{
			x = Indicators.average(a, i, lbf);
			y = Indicators.average(b, i, lbf);
 
			// Averages of 0.3 and 0.1 give 75. When both are 0, the output is 0.
			TDIt = (x == 0 && y == 0) ? 0 : (x/(x+y)*100);
			vs.setHigh(i, TDIt);
		}
 
		return true;
	}
	
	if (key.equals("HA_DIFF"))
	{
		double hat = Double.MIN_VALUE;
		double[] a = new double[l];
		
		for (int i = 1; i < l; i++)
		{
			double op = ps.opens[i];
			double cl = ps.closes[i];
			
			// The average of open, high, low and close minus the previous bar's open-close
			// midpoint: O 10, C 11, L 9 and H 12 after O 9 and C 10 give 10.5 - 9.5 = 1.
			a[i] = ((op + cl + ps.lows[i] + ps.highs[i])/4 - (ps.opens[i-1] + ps.closes[i-1]) /2);
		}
		
		for (int i = 2 * si1; i < l; i++)
		{
			// Double.MIN_VALUE marks that no smoothed value exists yet. The first bar seeds it
			// with the si1-bar average at index si1, and later bars use smoothRolling.
			if (hat == Double.MIN_VALUE)
				hat = Indicators.average(a, si1, si1);
			else
			{
				hat = Indicators.smoothRolling(a, hat, i, si1);
			}
			
			vs.setHigh(i, a[i]);
			vs.setValueAt(i, 1, hat);
		}
		return true;
	}
	
		// An unknown key falls through to false, after the open-interest stamps have already been
		// written.
		return false;
	}

    /**
     * Returns the static array itself, not a copy, so a change made by one caller is seen by every
     * instance.
     */
    public final SeriesSpec[] getIndicators()
    {
        return indicatorTable;
    }

    /**
     * Writes s into one column from ex up to the shorter of the series count and the array length.
     * A 100-bar series, an 80-value array and ex = 5 fill bars 5 to 79.
     */
    public static final void copyIntoSeries(MutableSeries t, int index, double[] s, int ex)
    {
        int l = Math.min(t.getCount(), s.length);
        for (int i = ex; i < l; i++)
        	t.setValueAt(i, index, s[i]);
    }
    
    /**
     * Copies into column 0 starting from bar 0.
     */
    public static final void copyIntoSeries(MutableSeries t, double[] s)
    {
        copyIntoSeries(t, 0, s, 0);
    }
}
