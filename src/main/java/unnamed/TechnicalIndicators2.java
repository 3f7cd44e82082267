/*
 * Holds a table of chart-study definitions and computes the chosen study's values from a price
 * series into an output series. getIndicators returns the static SeriesSpec table, and
 * findDefinition scans it for one key. calculate branches on the same key strings. It parses up to
 * three integer parameters, marks leading bars in the open-interest slot with Long.MIN_VALUE and
 * the rest with their bar times, then runs the branch for the key. A key with no branch returns
 * false after only those marks are written, so the table and the branch keys have to be kept
 * matching by hand.
 */
package unnamed;

public class TechnicalIndicators2 implements Indicator {
	
	/**
	 * Static and shared by every instance. findDefinition and calculate match each entry's first
	 * argument exactly and case-sensitively, so a renamed key here must be renamed in calculate's
	 * branch conditions too.
	 */
	private static SeriesSpec[] indicatorDefinitions = new SeriesSpec[] {
		new SeriesSpec("MA", 
			"Simple Moving Avg.", 
			1, 
			"x1", 
			"Bar Period", 15, 
			1, 5,
			null),
		
		new SeriesSpec("EMA", 
			"Exp. Mov. Avg.", 
			1, 
			"3.5*x1", 
			"Bar Period", 10, 
			1, 5,
			null),

		new SeriesSpec("EMAD", 
			"Displaced EMA", 
			1, 
			"3.5*x1", 
			"Bar Period", 10, 
			"Displace", -5, 
			1, 5,
			null),
				
		new SeriesSpec("DMA", 
			"Displaced Mov. Avg.", 
			1, 
			"x1", 
			"MA Period", 28, 
			"Displace", -14, 
			1, 5,
			null),

		new SeriesSpec("DISP", 
			"Displacer", 
			1, 
			"x1", 
			"Displace", -1, 
			1, 5,
			null),
				
		new SeriesSpec("RMA", 
			"Ribbon Study", 
			3, 
			"x2", 
			"Starting MA", 50, 
			"Ending MA", 200, 
			"# of Threads", 16,
			1, 1,
			null),

		new SeriesSpec(
			"BB", 
			"Bollinger Bands",
			2, 
			"x1", 
			"Bar Period", 20, 
			"Deviations", 2,
			1, 5,
			null),

		new SeriesSpec(
			"LRC", 
			"Lin.Regr Ch.,100%",
			3, 
			"0", 
			1, 5,
			null),

		new SeriesSpec(
			"LRC2", 
			"Lin.Regr.Ch.,50%", 
			3, 
			"0", 
			1, 5,
			null),
		
		new SeriesSpec(
			"LRCX", 
			"Lin.Regr., Var", 
			3, 
			"0", 
			"Width of Channel,%", 100, 
			1, 1,
			null),
				
		new SeriesSpec(
			"MAE", 
			"MA Envelope", 
			2, 
			"x1", 
			"Bar Period", 10, 
			"Percent Shift", 10, 
			1, 5,
			null),
				
		new SeriesSpec(
			"SMAE", 
			"MA Envelope, Simple", 
			2, 
			"x1", 
			"Bar Period", 10, 
			"Percent Shift", 10, 
			1, 5,
			null),
				
		new SeriesSpec(
			"PSAR", 
			"Parabolic SAR",
			1, 
			"0", 
			4, 1,
			null),

		new SeriesSpec(
			"PC", 
			"Price Channel",
			2, 
			"x1", 
			"Bar Period", 20, 
			1, 1,
			null),

		new SeriesSpec(
			"TSF", 
			"Time Series Forecast",
			1, 
			"x1", 
			"Bar Period", 50, 
			1, 5,
			null),

		new SeriesSpec(
			"AD", 
			"Acc./Distrib.",
			1, 
			"0", 
			1, 0,
			new double[] { 0 }),
				
		new SeriesSpec(
			"CCI", 
			"CCI",
			1, 
			"x1", 
			"Bar Period", 18, 
			1, 0,
			new double[] { 0, -100, 100 }),
				
		new SeriesSpec(
			"DMI", 
			"DMI",  
			3, 
			"4*x1", 
			"Bar Period", 14,
			3, 0,
			null,
			new String[] {"ADX", "DI+", "DI-"}),
				
		new SeriesSpec(
			"MACD", 
			"MACD(2 lines)", 
			2, 
			"3.5*x2", 
			"Fast Period", 12,
			"Slow Period", 26,
			"Signal Period", 9, 
			2, 0,
			new double[] { 0 }),

		new SeriesSpec(
			"MACDH", 
			"MACD Hist.", 
			1, 
			"3.5*x2", 
			"Fast Period", 12,
			"Slow Period", 26,
			"Signal Period", 9, 
			5, 0,
			null),

		new SeriesSpec(
			"MACDH2", 
			"MACD (Hist. + 2 lines)", 
			3, 
			"3.5*x2", 
			"Fast Period", 12,
			"Slow Period", 26,
			"Signal Period", 9, 
			5, 0,
			null),
				
		new SeriesSpec(
			"MOM", 
			"Momentum", 
			1, 
			"x1", 
			"Bar Period", 12,   
			1, 4,
			new double[] {0}),

		new SeriesSpec(
			"MOM2", 
			"Momentum,%", 
			1, 
			"x1", 
			"Bar Period", 12, 
			1, 4,
			new double[] {100}),

		new SeriesSpec(
			"MF", 
			"Money Flow", 
			1, 
			"0", 
			1, 0,
			new double[] {0}),

		new SeriesSpec(
			"OBV", 
			"On Balance Vol.", 
			1, 
			"0", 
			1, 0,
			null),
				
		new SeriesSpec(
			"ROC", 
			"Rate Of Change", 
			1, 
			"x1", 
			"Bar Period", 10,   
			1, 4,
			new double[] {0}),

		new SeriesSpec(
			"RSI", 
			"RSI, Wilder", 
			1, 
			"x1", 
			"Bar Period", 14,   
			1, 4,
			new double[] {30, 70},
			new double[] {0, 100}),

		new SeriesSpec(
			"RSI2", 
			"RSI, EMA", 
			1, 
			"3.5*x1", 
			"Bar Period", 14,   
			1, 4,
			new double[] {30, 70},
			new double[] {0, 100}),
				
		new SeriesSpec(
			"RSIS", 
			"StochRSI", 
			1, 
			"x1", 
			"Bar Period", 14,  
			1, 4,
			new double[] {.2, .8},
			new double[] {0, 1}),
		
		new SeriesSpec(
			"FS",
			"Stochastic, Fast", 
			2, 
			"x1", 
			"%K Period", 10,
			"%D Period", 10,  
			2, 0,
			new double[] {20, 80},
			new double[] {0, 100}),

		new SeriesSpec(
			"SS",
			"Stochastic, Slow", 
			2, 
			"x1", 
			"%K Period", 10,
			"%D Period", 10,  
			2, 0,
			new double[] {20, 80},
			new double[] {0, 100}),
				
		new SeriesSpec(
			"SF",
			"Stochastic, Full", 
			2, 
			"x1", 
			"%K Period", 10,
			"Slowing Period", 3,
			"%D Period", 10,
			2, 0,
			new double[] {20, 80},
			new double[] {0, 100}),
				
		new SeriesSpec(
			"WLR", 
			"Williams %R", 
			1, 
			"x1", 
			"Bar Period", 10,   
			1, 0,
			new double[] {-20, -80}),
				
		new SeriesSpec(
			"ADX", 
			"ADX", 
			1, 
			"4*x1", 
			"Bar Period", 14,
			1, 0,
			null,
			new double[] {0, 100}),

		new SeriesSpec(
			"ADXR", 
			"ADXR", 
			1, 
			"4*x1", 
			"Bar Period", 14,
			1, 0,
			null,
			new double[] {0, 100}),

		new SeriesSpec(
			"CSI", 
			"Commodity Selection Index", 
			1, 
			"4*x1", 
			"Bar Period", 14,
			1, 0,
			null,
			new double[] {0, 100}),
				
		new SeriesSpec(
			"DI+", 
			"+DI", 
			1, 
			"4*x1", 
			"Bar Period", 14,
			1, 0,
			null,
			new double[] {0, 100}),

		new SeriesSpec(
			"DI-", 
			"-DI", 
			1, 
			"4*x1", 
			"Bar Period", 14,
			1, 0,
			null,
			new double[] {0, 100}),
					
		new SeriesSpec(
			"CCI_BS", 
			"CCI with Breakout Signals",
			1, 
			"x1", 
			"Bar Period", 18, 
			1, 2,
			new double[] { 0 }),
				
		new SeriesSpec(
			"MACDH_BS", 
			"MACD Hist. with Breakout Signals", 
			1, 
			"x2", 
			"Fast Period", 8,
			"Slow Period", 17,
			"Signal Period", 9, 
			5, 2,
			null),

		new SeriesSpec(
			"MA_BS", 
			"MA with Breakout Signals", 
			1, 
			"x1", 
			"Bar Period", 30,
			1, 3,
			null),

		new SeriesSpec(
			"MOM_BS", 
			"Momentum with Breakout Signals", 
			1, 
			"x1", 
			"Bar Period", 12,   
			1, 2,
			new double[] {0}),
						
		new SeriesSpec(
			"EMA_BS", 
			"EMA with Breakout Signals", 
			1, 
			"x1", 
			"Bar Period", 30,
			1, 3,
			null),
						
		new SeriesSpec(
			"RSI_BS", 
			"RSI, Wilder with Breakout Signals", 
			1, 
			"x1", 
			"Bar Period", 14,   
			1, 2,
			new double[] {30, 70}),	

		new SeriesSpec(
			"STO_BS", 
			"Stochastic with Breakout Signals", 
			1, 
			"x1", 
			"Period", 14,   
			"MA", 5,   
			1, 2,
			new double[] {25, 75}),	
	};

	// Keys whose leading bars are not blanked out by the period.
	String[] zeroWindowNames = { "EMA", "LRC", "LRC2", "MAE", "AD", "OBV" };


	public TechnicalIndicators2() {
		
			
	}
	
	
	/**
	 * Needs params with at least three entries, because indexes 0 to 2 are read unconditionally,
	 * and a non-null key. Returns true whenever a branch matched, even if that branch wrote no
	 * values.
	 */
	public final boolean calculate(Lookup lu, String key, PriceSeries2 ps, MutableSeries s, String[] params) {
		
		
		int maPeriod;
		int window = 0;
		int count = ps.getCount();
		double m;
		double c, l, h, o;
		double diff;
		double avgGain, avgLoss;
		double up, down; 
		
		// Each of the three parameters falls back to 1 when parsing fails. Branches read params[0]
		// as maPeriod and params[1] and params[2] as x and y, and a few branches re-read params[1]
		// as a double.
		maPeriod = SeriesUtil.parseIntOr(params[0], 1);
		int x = SeriesUtil.parseIntOr(params[1], 1);
		int y = SeriesUtil.parseIntOr(params[2], 1);
		
		
		// The absolute value is taken so a negative shift still blanks bars. DISP's default of -1
		// gives maPeriod -1 and a window of 1.
		window = Math.abs(maPeriod);
		// A listed key resets the window to 0 so every bar keeps its time. EMA_BS is not listed,
		// so it is blanked by its period unless the EMA branch re-stamps it.
		for (int i=0; i< zeroWindowNames.length;i++) {
			if (zeroWindowNames[i].equals(key)) window = 0;
		}

		
				
		// Math.min stops the marking at the last bar. With 10 bars and a period of 15, all 10 bars
		// get Long.MIN_VALUE and the second loop does nothing.
		for (int i=0; i<Math.min(window, count); i++) s.setOpenInterest(i, Long.MIN_VALUE);
		for (int i=Math.min(window, count); i<count; i++) s.setOpenInterest(i, ps.timeAt(i));


		if (key.equals("BB")) {
			// Each band is the maPeriod-bar average plus or minus d deviations. A mean of 100, a
			// deviation of 2 and d of 2 give bands at 104 and 96. The loop starts at maPeriod-1,
			// the first bar with a full window.
			double d = SeriesUtil.parseDoubleOr(params[1], 1.0);
			for (int i=maPeriod-1; i<count; i++) {
				m = Indicators.average(ps.closes, i, maPeriod);
				diff = Indicators.standardDeviation(ps.closes, i, maPeriod);
				s.setValueAt(i, 0, m+(d*diff));
				s.setValueAt(i, 1, m-(d*diff));
			}		
		}
		else if (key.equals("LRC")|| key.equals("LRC2")) {
			
			LinearModel lm = Indicators.linearFit(ps.closes);
			
			
			if (lm != null) {
				double dist = 0.0;
				for (int i=0; i<count; i++) {
					dist = Math.max(dist, Math.abs(lm.valueAt(i) - ps.closes[i]));
					
				}

				if (key.equals("LRC2")) dist /= 2;
				for (int i=0; i<count; i++) {
					c = lm.valueAt(i);
					s.setValueAt(i, 0, c);
					s.setValueAt(i, 1, c+dist);
					s.setValueAt(i, 2, c-dist);
				}
			}

		}
		else if (key.equals("MAE")) {
			// The percent is taken from params[1], with maPeriod as the fallback, and divided by
			// 100. A shift of 10 turns an average of 50 into lines at 55 and 45.
			double shift = SeriesUtil.parseDoubleOr(params[1], maPeriod)/100;
				
			double previous = 0.0;
			for (int i=0; i<count; i++) {
				c = ps.closes[i];
				// The running average is seeded with the first close, so bar 0 shows that close
				// before any smoothing.
				previous = (i == 0 ? c : Indicators.ema(c, previous, maPeriod));
				s.setValueAt(i, 0, previous * (1 + shift));
				s.setValueAt(i, 1, previous * (1 - shift));
			}
			
			
		}
		else if (key.equals("SMAE")) {
			double shift = SeriesUtil.parseDoubleOr(params[1], maPeriod)/100;
			// Starts at maPeriod rather than maPeriod-1, so bar maPeriod-1 stays unwritten even
			// though its window is full.
			for (int i=maPeriod; i<count; i++) {
				
				c = Indicators.average(ps.closes, i, maPeriod);
				s.setValueAt(i, 0, c*(1+shift));
				s.setValueAt(i, 1, c*(1-shift));
				
			}
			
			
		}
		else if (key.equals("PC")) {
			// For each bar, scans the maPeriod highs and lows ending at that bar. The top goes
			// through setHigh and the bottom into column 1.
			for (int i=maPeriod-1; i<count; i++) {
				h = -Double.MAX_VALUE;
				l = Double.MAX_VALUE;
				for (int j=0; j<maPeriod; j++) {
					h = Math.max(h, ps.highs[i-j]);
					l = Math.min(l, ps.lows[i-j]);
				}
				
				s.setHigh(i, h);
				s.setValueAt(i, 1, l);
			}
		}
		else if (key.equals("PSAR")) {
			// af grows by 0.02 each time a new extreme is reached and is capped at 0.2. It resets
			// to 0.02 on a reversal.
			double af = 0.02; double ep;
			// 1 = up trend, 0 = down trend
			int trend;
			
			// Starts in an up trend with the first low as the stop and the first high as the
			// extreme. Index 0 is read unconditionally, so at least one bar is needed.
			s.setValueAt(0, 0, ps.lows[0]);
			ep = ps.highs[0];
			trend = 1;

			
			for (int i=1; i<count; i++) {
				
				// The previous bar's stop is read back from column 0, so each bar depends on the
				// value written for the one before it.
				h = s.valueAt(i-1, 0);
				double hiNew = ps.lows[i];
				double xNew = ps.highs[i];				
				
				// p1 is the projected stop. With a stop of 10, an extreme of 12 and af 0.02, p1 is
				// 10.04.
				double p1 = h + af * (ep - h);
				if (trend != 0) {
					if (xNew > ep) {
						ep = xNew;
						af = Math.min(af + 0.02, 0.2);
					}
					// In an up trend, the trend reverses when the projected stop is above the
					// bar's low (hiNew). The stop then jumps to the old extreme, and that bar's
					// low becomes the new extreme.
					if (p1 > hiNew) {
						trend = 0;
						af = 0.02;
						h = ep;
						ep = hiNew;
					}
				}
				else {
					if (hiNew < ep) {
						ep = hiNew;
						af = Math.min(af + 0.02, 0.2);
					}
					// Mirror of the up-trend case. A bar high (xNew) above the projected stop
					// flips the trend back up.
					if (p1 < xNew) {
						trend = 1;
						af = 0.02;
						h = ep;
						ep = xNew;
					}
				}
				s.setHigh(i, h + af * (ep - h));
			}
			
			
		}
		else if (key.equals("TSF")) {
			for (int i=maPeriod; i<count; i++) {
				// The regression ends at bar i-1 and is evaluated at i, so each value is one bar
				// ahead of the data that produced it.
				LinearModel lm = Indicators.linearRegression(ps.closes, i-1, maPeriod);
				if (lm != null) {
					s.setHigh(i, lm.valueAt(i));
				}
			}
			
		}
		else if (key.equals("MA") || key.equals("MA_BS")) {
			
			for (int i=maPeriod-1; i<count; i++) {
				
				// An exception from the average only prints the index, and that bar stays
				// unwritten.
				try {
					s.setHigh(i, Indicators.average(ps.closes, i, maPeriod));
				}
				catch (Exception ex) {
					System.out.println("i="+i);
				}
			}
			
		}
		else if (key.equals("EMA") || key.equals("EMA_BS")) {
			double previous = 0.0;
			for (int i=0; i<count; i++) {
				c = ps.closes[i];
				previous = (i == 0 ? c : Indicators.ema(c, previous, maPeriod));
				s.setHigh(i, previous);
				// When params[1] parses as negative, every bar is stamped with its time. This
				// undoes the leading blanking for EMA_BS.
				if (x < 0) s.setOpenInterest(i, ps.timeAt(i));
			}
		}
		else if (key.equals("EMAD")) {
			double previous = 0.0;
			for (int i=0; i<count; i++) {
				// Bar i takes close i-x. Out-of-range bars get Double.MIN_VALUE, the smallest
				// positive double, not a negative marker. With x = -5, bar 0 uses close 5, and the
				// last 5 bars fall out of range.
				if ((i-x < 0) || ((i-x) >= count)) s.setHigh(i,  Double.MIN_VALUE);
				else {	
					c = ps.closes[i - x];
					// The average is seeded on the first in-range bar: bar 0 when x is negative,
					// or bar x otherwise.
					previous = (i == Math.max(0, x) ? c : Indicators.ema(c, previous, maPeriod));
					s.setHigh(i, previous);
				}
				
			}
		}
		else if (key.equals("DISP")) {
			for (int i=0; i<count; i++) {
				// Here the shift is maPeriod. With the default -1, bar i shows close i+1, and the
				// last bar gets Double.MIN_VALUE.
				if ((i-maPeriod < 0) || ((i-maPeriod) >= count)) s.setHigh(i,  Double.MIN_VALUE);
				else {
					s.setHigh(i, ps.closes[i - maPeriod]);
				}
				
			}
		}
		else if (key.equals("DMA")) {
			for (int i=0; i<count; i++) {
				double dma = Indicators.averageWithin(ps.closes, count, i-x, maPeriod);
				// A zero result from averageWithin is treated as "no value," and the bar's own
				// close is shown instead.
				if (dma != 0.0) s.setHigh(i, dma);
				else s.setHigh(i, ps.closes[i]);			
				if (x < 0) s.setOpenInterest(i, ps.timeAt(i));
			}
		}
				
		else if (key.equals("AD")) {
			double sum = 0.0; 
			double previousClose = 0.0;
			double mult = 0;
			for (int i=0; i<count; i++) {
				c = ps.closes[i];
				l = ps.lows[i];
				h = ps.highs[i];
				
				// A bar with high equal to low adds its whole volume. Otherwise the volume is
				// weighted by where the close sits in the range. Low 8, high 10 and close 10
				// weight it by 1, and close 9 weights it by 0.
				if (h == l) mult = (double)ps.volumes[i];
				else mult = (((c - l) - (h - c)) / (h - l)) * ps.volumes[i];
				
				sum += mult;
				s.setHigh(i, sum);				
			}
			
			// Called after all bars are written; the same call follows the MF and OBV running
			// totals.
			s.recalculate();
			
		}
		else if (key.equals("CCI") || key.equals("CCI_BS")) {
			// Scales the result as (typical - average) / (0.015 × mean deviation). A typical price
			// of 105, an average of 100 and a deviation of 2 give about 166.67. A zero deviation
			// gives 0.
			double m0 = .015;
			double[] data = new double[count];
			double[] sma = new double[count];
			
			for (int i=0; i<count; i++) data[i] = (ps.lows[i]+ps.closes[i]+ps.highs[i])/3; 
			for (int i=0; i<count; i++) sma[i] = Indicators.average(data, i, maPeriod); 
			
			for (int i=maPeriod; i<count; i++) {
				diff = Indicators.meanAbsDeviation(data, sma[i], i, maPeriod);
				s.setHigh(i, diff == 0.0 ? 0.0 : (1/m0)*(data[i] - sma[i])/ diff);
			}
			
		}
		else if (key.equals("DMI") || key.equals("DI-") || key.equals("DI+") 
				|| key.equals("ADX") || key.equals("ADXR") || key.equals("CSI")) {
			// Evaluates to 200/175, about 1.1429, and is used only by CSI.
			double mult = 100 / Math.sqrt(2500) * (1/ (150.0 + 25)) * 100;  
			
			
			double up2, down2;
			double[] plusDirMove = new double[count];
			double[] minusDirMove = new double[count];
			double[] trueRange = new double[count];
			
			int start = 1;
			for (int i=start; i<count; i++) {
				
				up = ps.highs[i];
				down = ps.lows[i];
				up2 = ps.highs[i-1];
				down2 = ps.lows[i-1];
				c = ps.closes[i-1];
				
				// An upward move counts only when the high rose and either the low did not fall or
				// the rise beats the fall. Highs of 10 then 12 with lows of 8 then 9 give +2 up
				// and 0 down. Index 0 stays 0 because start is 1.
				plusDirMove[i] = (up > up2 && (down >=down2 || up - up2 > down2 - down)) ? (up - up2) : 0.0;
				minusDirMove[i] = (down < down2 && (up <= up2 || up - up2 < down2 - down))? (down2 - down) :0.0;
				// True range widens the bar's range with the previous close, so gaps are included.
				trueRange[i] = Math.max(up - down, Math.max(up - c, c - down)); 
				
				
			
			}
			
			double[] dx = new double[count];
			double mdi, pdi;
			
			
			double lastADM = 0.0, lastMDM = 0.0, lastTR = 0.0;
			for (int i=start; i<count; i++) {
				// Each smoothed sum is seeded with the bar-1 value and then blended with
				// runningAverage over maPeriod.
				lastADM = i == start ? plusDirMove[start] : Indicators.runningAverage(plusDirMove[i], lastADM, maPeriod);
				lastMDM = i == start ? minusDirMove[start] :Indicators.runningAverage(minusDirMove[i], lastMDM, maPeriod);
				lastTR = i == start ? trueRange[start] :Indicators.runningAverage(trueRange[i], lastTR, maPeriod);
				
				
				pdi = 0; mdi = 0;
				
				if (lastTR != 0) {	
					pdi = lastADM/lastTR;
					mdi = lastMDM/lastTR;
					if (i >= maPeriod) {
						if (key.equals("DMI")) {
							// DI values are truncated to whole percents, so a ratio of 0.257 is
							// written as 25. They are written only from bar maPeriod on.
							s.setValueAt(i, 1, (int)(pdi*100));
							s.setValueAt(i, 2, (int)(mdi*100));
						}
						
						if (key.equals("DI+")) s.setValueAt(i, 0, (int)(pdi*100));
						if (key.equals("DI-")) s.setValueAt(i, 0, (int)(mdi*100));
						
					}
				}
		
				// dx is a 0–1 ratio and stays 0 when both DI values are 0.
				if (pdi+ mdi != 0.0) dx[i] = Math.abs(pdi-mdi)/(pdi+mdi);				

			}
			
			double[] adx = new double[count];
			for (int i=start; i<count; i++) {
				
				adx[i] = (i == start) ? dx[start] : Indicators.runningAverage(dx[i], adx[i-1], maPeriod);
			}
			
			// Leading bars are filled with -Double.MAX_VALUE. For a period of 14, that covers bars
			// 0 to 28.
			if ((key.equals("DMI") || key.equals("ADX") || key.equals("ADXR") || key.equals("CSI")) && maPeriod > 0) for (int i=0; i<Math.min(2*maPeriod+1, count); i++) s.setHigh(i,  -Double.MAX_VALUE);

			
			for (int i=start; i<count; i++) {
				if (i > 2*maPeriod) {
					if (key.equals("DMI") || key.equals("ADX")) s.setHigh(i,  (int)(adx[i] *  100));
					
					// Averages the truncated ADX at i with the one maPeriod-1 bars back. For a
					// period of 14, bar 29 pairs with bar 16, which was already computed.
					double adxr = ((int)(adx[i] * 100)+(int)(adx[(i-(maPeriod-1))] * 100))/2.0;
					
					if (key.equals("ADXR")) s.setHigh(i, adxr);
					if (key.equals("CSI")) s.setHigh(i, adxr * Indicators.average(trueRange, i, maPeriod) * mult);   					
				}
			}
			
			
		}
		else if (key.equals("MACD") || key.equals("MACDH") || key.equals("MACDH2") || key.equals("MACDH_BS")) {
			// Fewer than two bars writes nothing. Both averages are seeded with the first close,
			// so macd[0] stays 0.
			if (count > 1) {
				
				double tp = ps.closes[0];
				double t2 = tp;
				double[] macd = new double[count];
				double emaLong, emaShort;
				
				for (int i=1; i<count; i++) {
					c = ps.closes[i];
					emaLong = Indicators.ema(c, tp, maPeriod);
					emaShort = Indicators.ema(c, t2, x);
					// The maPeriod-based average minus the x-based one. With the defaults, that is
					// the 12 series minus the 26 series.
					macd[i] = emaLong - emaShort;
					tp = emaLong;
					t2 = emaShort;
				}
				
				// The signal is seeded with macd[1]. Each bar writes tp2 before it is updated, so
				// the signal shown at bar i includes macd values only up to i-1 after bar 1.
				double tp2 = macd[1];			
				for (int i=1; i<count; i++) {
					double macdEma = Indicators.ema(macd[i], tp2, y);
					if (key.equals("MACD")) {
						s.setHigh(i, macd[i]);
						s.setValueAt(i, 1, tp2);
					}
					else if (key.equals("MACDH2")) {
						s.setHigh(i, macd[i]-tp2);
						s.setValueAt(i, 1, macd[i]);
						s.setValueAt(i, 2, tp2);
					}
					else s.setHigh(i, macd[i]-tp2);
					tp2 = macdEma;
				}
			}
			
		}
		else if (key.equals("MF")) {
			double tp = 0.0;
			for (int i=1; i<count; i++) {
				c = ps.closes[i];
				o = ps.closes[i-1];
				// The running total adds close × volume on up bars and subtracts it on down bars.
				// An unchanged close leaves it unchanged, and bar 0 is not written.
				if (c < o) tp -= (c * ps.volumes[i]);
				if (c > o) tp += (c * ps.volumes[i]);
				s.setHigh(i, tp);
			}
			s.recalculate();
		}
		else if (key.equals("MOM") || key.equals("MOM_BS")) {
			for (int i=maPeriod; i<count; i++) { 
				// The change over maPeriod bars. Closes of 50 then 45 give -5.
				s.setHigh(i, ps.closes[i] - ps.closes[i-maPeriod]);
			}
		}
		else if (key.equals("MOM2")) {
			for (int i=maPeriod; i<count; i++) {
				// The ratio is shown as a percent, so 55 over 50 gives 110. Bars whose base close
				// is 0 are skipped.
				if (ps.closes[i-maPeriod] != 0) s.setHigh(i, 100*(ps.closes[i]/ps.closes[i-maPeriod]));
			}
		}
		else if (key.equals("OBV")) {
			double tp = 0.0;
			// old starts at 0, so a positive first close adds the first bar's volume.
			double old = 0.0;
			for (int i=0; i<count; i++) {
				c = ps.closes[i];
				if (c > old) tp += (double)ps.volumes[i];
				if (c < old) tp -= (double)ps.volumes[i];
				s.setHigh(i, tp);
				old = c;
			}
			s.recalculate();
		}
		else if (key.equals("ROC")) {
			for (int i=maPeriod; i<count; i++) {
				c = ps.closes[i]; o = ps.closes[i-maPeriod];
				// Percent change: 50 to 55 gives 10. A zero base close is shown as 100.
				s.setHigh(i, o == 0.0 ? 100.0 : ((c-o)/o) * 100);
			}
		}
		else if (key.equals("RSI2")){
			s.setBounds(0.0, 100.0);
			double[] up2 = new double[count];
			double[] down2 = new double[count];
			for (int i=1; i<count; i++) {
				c = ps.closes[i];
				o = ps.closes[i-1];
				if (c > o) up2[i] = c-o; 
				if (c < o) down2[i] = o - c; 
			}

			// Index 0 of both arrays is always 0, so both averages start at zero.
			avgGain = up2[0]; avgLoss = down2[0];
			for (int i=1; i<count; i++) {
				avgGain = Indicators.ema(up2[i], avgGain, maPeriod);
				avgLoss = Indicators.ema(down2[i], avgLoss, maPeriod);
				// A zero average loss yields 100 when there are gains, and 0 otherwise. Gain 2 and loss 1 give
				// RS 2 and 100-100/3, about 66.67.
				s.setHigh(i, avgLoss == 0.0 ? (avgGain == 0.0 ? 0.0 : 100.0) : 100-(100/(1+(avgGain/avgLoss))));
			}
			
		}

		else if (key.equals("RSI") || key.equals("RSI_BS")) {
			s.setBounds(0.0, 100.0);
			avgGain = 0.0; avgLoss = 0.0;
			double[] up2 = new double[count];
			double[] down2 = new double[count];
			for (int i=1; i<count; i++) {
				c = ps.closes[i];
				o = ps.closes[i-1];
				if (c > o) up2[i] = c-o; 
				if (c < o) down2[i] = o - c; 
			}

			// The first averages cover mp moves ending at index mp-1, and index 0 contributes 0. A
			// failure inside the try leaves both averages at 0.
			int mp = Math.min(maPeriod, count);
			try {
				avgGain = Indicators.average(up2, mp-1, mp);
				avgLoss = Indicators.average(down2, mp-1, mp);
			}
			catch (Exception e) { }
			
			double t1 = avgGain, t2 = avgLoss;
			
			for (int i=maPeriod; i<count; i++) {
				avgGain = Indicators.runningAverage(up2[i], t1, maPeriod);
				avgLoss = Indicators.runningAverage(down2[i], t2, maPeriod);
				t1 = avgGain;
				t2 = avgLoss;
				// With a smoothed gain of 3 and a loss of 1, RS is 3 and the value is 100-25 = 75.
				s.setHigh(i, t2 == 0.0 ? (t1 == 0.0 ? 0.0 : 100.0) : 100-(100/(1+t1/t2)));
			}
			
		}
		else if (key.equals("RSIS")) {
			
			double[] up2 = new double[count];
			double[] down2 = new double[count];
			for (int i=1; i<count; i++) {
				c = ps.closes[i];
				o = ps.closes[i-1];
				if (c > o) up2[i] = c-o; 
				if (c < o) down2[i] = o - c; 
			}
			
			// First get the RSI values.
			
			double rsi;
			avgGain = 0.0; 
			avgLoss = 0.0; 
			// Uses the same seeding and smoothing as RSI, but keeps the values in rsi2 instead of
			// writing them.
			int mp = Math.min(maPeriod, count);
			try {
				avgGain = Indicators.average(up2, mp-1, mp);
				avgLoss = Indicators.average(down2, mp-1, mp);
			}
			catch (Exception e) { }
			double[] rsi2 = new double[count];
			for (int i=maPeriod; i<count; i++) {
				avgGain = Indicators.runningAverage(up2[i], avgGain, maPeriod);
				avgLoss = Indicators.runningAverage(down2[i], avgLoss, maPeriod);
				rsi2[i] = avgLoss == 0.0 ? (avgGain == 0.0 ? 0.0 : 100.0) : 100-(100/(1+avgGain/avgLoss));
			}
			
			// Now use the MIN and MAX on them...
			double max, min;
			// Starting at 2*maPeriod-1 keeps each maPeriod window within bars that already have an
			// RSI value.
			for (int i=Math.max(maPeriod, 2*maPeriod-1); i<count; i++) {
				
				max = -Double.MAX_VALUE;
				min = Double.MAX_VALUE;
				for (int j=0; j<maPeriod; j++) {
					max = Math.max(max, rsi2[i-j]);
					min = Math.min(min, rsi2[i-j]);
				}
				
				rsi =0.0;
				// Places the RSI inside its window's range on a 0–1 scale: 60 within 40..80 gives
				// 0.5. A flat window gives 0.
				if (max != min) rsi = (rsi2[i]-min)/(max - min);
				s.setHigh(i, rsi);
			}
		}
		else if (key.equals("WLR")) {
			s.setBounds(-100.0, 0.0);
			double temp;
			for (int i=maPeriod-1; i<count; i++) {
				
				h = -Double.MAX_VALUE;
				l = Double.MAX_VALUE;
				
				for (int j=0; j<maPeriod; j++) {
					h = Math.max(h, ps.highs[i-j]);
					l = Math.min(l, ps.lows[i-j]);
				}
				
				// With high 10, low 0 and close 8, the value is -20. A flat range gives -100, and
				// positive results are clipped to 0.
				temp = h == l ? -100.0 : ((h - ps.closes[i]) / (h-l)) * -100;
				if (temp > 0) temp = 0.0;
				s.setHigh(i, temp);
			}
			
		}
		else if (key.equals("SS") || key.equals("FS") || key.equals("SF") || key.equals("STO_BS")) {
			double[] returnValues = new double[count];
			double[] values;
			double[] pair = new double[2];
			
			double low = Double.MAX_VALUE;
			double high = -Double.MAX_VALUE;
			int start = maPeriod-1;
			for (int i=start; i<count; i++) {
		
				// The first bar computes the window's low and high with minMaxPair. Later bars
				// update them incrementally.
				if (low == Double.MAX_VALUE || high == -Double.MAX_VALUE) {
					Indicators.minMaxPair(ps.lows, ps.highs, i, maPeriod, pair);
					low = pair[0]; high = pair[1];
				}
				else {
					// A bar that spans beyond both ends takes over both the low and the high.
					if (ps.highs[i] > high && ps.lows[i] < low) {
						low = ps.lows[i];
						high = ps.highs[i];
					}
					else if (ps.lows[i-maPeriod] == low || ps.highs[i-maPeriod] == high ) {
						Indicators.minMaxPair(ps.lows, ps.highs, i, maPeriod, pair);
						low = pair[0]; high = pair[1];
					}
					else {
						// else-if means only one side is extended per bar. Both can't happen here,
						// because the first branch already took the case where both are exceeded.
						if (ps.lows[i] < low) low = ps.lows[i];
						else if (ps.highs[i] > high) high = ps.highs[i];
					}
				}
				// Raw %K: low 40, high 60 and close 55 give 75. A flat window gives 100.
				returnValues[i] = high == low ? 100.0 : ((ps.closes[i]-low)/(high-low)) * 100.0;
			
			}
			
			if (key.equals("SS") || key.equals("SF")) {
				values = new double[count];
				
				// SS smooths over 3 bars and SF over x, read from params[1]. Double.MIN_VALUE
				// marks that the average is not yet seeded, and the first pass seeds it with an
				// average at start.
				int s_days = (key.equals("SS") ? 3 : x);
				double d = Double.MIN_VALUE;
				for (int i=start; i<count; i++) {
					if (d == Double.MIN_VALUE) d = Indicators.average(returnValues, start, s_days);
					else d = Indicators.smoothRolling(returnValues, d, i, s_days);
					values[i] = d;
				}
			}
			else {
				values = returnValues;
			}
			
			// The %D length is y (params[2]) for SF and x for the other keys.
			int d_days = (key.equals("SF") ? y : x);
			double final_d = Double.MIN_VALUE;
			if (key.equals("STO_BS")) {
				// STO_BS writes only the smoothed %D line.
				for (int i=start; i<count; i++) {
					if (final_d == Double.MIN_VALUE) final_d = Indicators.average(values, start, d_days);
					else final_d = Indicators.smoothRolling(values, final_d, i, d_days);
					s.setHigh(i, final_d);
				}
			}
			else {
				// The other keys write %K through setHigh and %D into column 1, both from bar
				// maPeriod-1.
				for (int i=start; i<count; i++) {
					s.setHigh(i, values[i]);
					if (final_d == Double.MIN_VALUE) final_d = Indicators.average(values, start, d_days);
					else final_d = Indicators.smoothRolling(values, final_d, i, d_days);
					s.setValueAt(i, 1, final_d);
				}
			}
			
			
			
			
		}
		
		else return false;

		// Reached by every matched branch, including ones that wrote nothing for short series.
		return true;

	}

	/**
	 * Returns the static array itself, so a caller that changes an entry changes it for every
	 * instance.
	 */
	public final SeriesSpec[] getIndicators() {
		
			
		return indicatorDefinitions;
		
	}
	
	/**
	 * Linear, case-sensitive scan that returns the first entry with an equal key, or null when
	 * none matches.
	 */
	public final SeriesSpec findDefinition(String key) {
		
		for (int i=0; i<indicatorDefinitions.length; i++) {
			if (indicatorDefinitions[i].key.equals(key)) return indicatorDefinitions[i];
		}
		
		return null;
	}
	

	
}
