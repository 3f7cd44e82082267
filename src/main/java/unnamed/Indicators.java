/*
 * Stateless numeric helpers over price arrays. Most take a window that ends at index and spans
 * timeFrame entries, clamped to index + 1 near the start of the array. Several skip zero or
 * non-positive values as gaps, and Double.MIN_VALUE marks values not yet computed.
 */
package unnamed;

public class Indicators {

	/**
	 * Values before position i stay 0. Each later value uses the gains and losses of the last i
	 * steps, and runs from -100 to 100. For example, gains of 3 and losses of 1 give (3 - 1) / 4 *
	 * 100 = 50.
	 */
	public static final double[] relativeStrength(double[] values, int i) {
		int len = values.length;
		double gain[] = new double[len];
		double loss[] = new double[len];
		for (int q = 1; q < len; q++) {
			double v = values[q];
			double prev = values[q-1];
			if (v > prev) {
				gain[q] = v - prev;
			}
			if (prev > v) {
				loss[q] = prev - v;
			}
		}
		double[] rsi = new double[len];
		for (int q = i; q < len; q++) {
			double gainSum = sum( gain, q, i);
			double lossSum = sum( loss, q, i);
			// A window with no movement gets the Double.MIN_VALUE marker instead of a number.
			if (gainSum + lossSum == 0) {
				rsi[q] = Double.MIN_VALUE;
			} else {
				rsi[q] = (gainSum - lossSum) / (gainSum + lossSum) * 100;
			}
		}
		return rsi;
	}

	/**
	 * The weight is k = 2 / (n + 1), so n = 9 gives k = 0.2. A timeFrame of zero or less becomes
	 * 1, which gives k = 1 and returns value unchanged.
	 */
	public static final double ema(double value, double prev, int timeFrame) {
		timeFrame = (timeFrame > 0) ? timeFrame : 1;
		double k = 2.0 / (1.0 + timeFrame);
		return k * value + (1 - k) * prev;
	}

	public static final double select( boolean condition, double t, double f) {
		return condition ? t : f;
	}

	public static final double smoothRolling(double[] values, double current, int index, int timeFrame) {
		// Double.MIN_VALUE marks a value that has not been computed yet
		if (current == Double.MIN_VALUE) {
			return average(values, index, timeFrame);
		}
		if (timeFrame <= 0 || index < 0) {
			return(0);
		}
		if (index < timeFrame) {
			return(average( values, index, timeFrame));
		} else {
			// Slides the previous average by one step. With a timeFrame of 3 and a current value
			// of 10, dropping 9 and adding 12 gives (30 - 9 + 12) / 3 = 11.
			return (current * (double) timeFrame - values[index - timeFrame] + values[index]) / (double) timeFrame;
		}
	}

	public static final double average(double[] values, int index, int timeFrame) {
		if (timeFrame <= 0 || index < 0) {
			return(0);
		}
		// Near the start the window shrinks; index 1 with a timeFrame of 5 averages two values.
		int q, len = Math.min( index + 1, timeFrame);
		double sum = 0;
		for (q = 0; q < len; q++) {
			sum += values[index - q];
		}
		return sum / len;
	}

	public static final long averageLongs(long[] values, int index, int timeFrame) {
		if (timeFrame <= 0 || index < 0) {
			return 0;
		}
		int q, len = Math.min( index + 1, timeFrame);
		long sum = 0;
		for (q = 0; q < len; q++) {
			sum += values[index - q];
		}
		// Integer division, so the average is truncated toward zero.
		return sum / len;
	}

	/**
	 * Counts only entries whose position lies in [0, maxLen), and divides by how many were found.
	 */
	public static final double averageWithin(double[] values, int maxLen, int index, int timeFrame) {
		if (timeFrame <= 0 || index < 0) {
			return 0;
		}
		double sum = 0;
		int cnt = 0;
		for (int q = 0; q < timeFrame; q++) {
			if (index - q >= 0 && index - q < maxLen) {
				sum += values[index - q];
				cnt++;
			}
		}
		if( cnt != 0) {
			return sum / (double) cnt;
		}
		return(0);
	}

	public static final double percentChange(double[] values, int index, int timeFrame) {
		// Needs index >= timeFrame. A zero base value yields 0; a change from 50 to 55 yields 10.
		double u, d = values[index - timeFrame];
		if (d != 0) {
			u = 100.0 * (values[index] - d) / d;
		} else {
			u = 0;
		}
		return u;
	}

	/**
	 * Returns the plain sum of squared deviations, not divided by the count.
	 */
	public static final double variance(double[] values, int index, int timeFrame) {
		int len = Math.min( index + 1, timeFrame);
		double sum = 0;
		double avg = average( values, index, len);
		double u;
		for (int q = 0; q < len; q++) {
			u = values[index - q];
			sum += (u - avg) * (u - avg);
		}
		return sum;
	}

	public static final double weightedAverage(double[] values, int index, int timeFrame) {
		double sum = 0;
		int div = 0;
		// Weights fall linearly from timeFrame for the newest value down to 1; with timeFrame 3
		// the weights are 3, 2 and 1. The loop stops once it would read before position 0.
		for( int q=0; q<timeFrame; q++) {
			try {
				if( q > index) {
					break;
				}
				sum += values[index-q]*(timeFrame-q);
				div += timeFrame-q;
			} catch( Exception e) {
				return( sum / div);
			}
		}
		return( sum / div);
	}

	/**
	 * i counts the new value, so avg 10 over 3 values plus 14 gives (30 + 14) / 4 = 11.
	 */
	public static final double runningAverage(double value, double avg, int i) {
		return( (avg*(i-1) + value) / i);
	}

	/**
	 * Seeds the series with values[index], smooths each later entry with ema, and leaves earlier
	 * entries at 0.
	 */
	public static final double[] emaSeries( double[] values, int timeFrame, int index) {
		int len = values.length;
		double[] data = new double[len];
		double val = 0.0;
		for( int q=index; q<len; q++) {
			if( q == index) {
				val = values[q];
			} else {
				val = ema( values[q], val, timeFrame);
			}
			data[q] = val;
		}
		return( data);
	}

	/**
	 * Pearson correlation over the positions where both series are positive; it returns 0 when
	 * either side has no variance.
	 */
	public static final double correlation(double[] values1, double[] values2, int index, int timeFrame) {
		int cnt = 0, j = Math.min( index + 1, timeFrame);
		double x2 = 0,x1 = 0,y2 = 0,y1 = 0,p=0,xx=0,yy=0;
		for (int k = 0; k < j; k++) {
			y1 = values1[index - k];
			y2 = values2[index - k];
			if (y1 > 0 && y2 > 0) {
				x1 += y1;
				x2 += y1 * y1;
				p += y1 * y2;
				xx += y2;
				yy += y2 * y2;
				cnt++;
			}
		}
		double d = (cnt * x2 - x1 * x1) * (cnt * yy - xx * xx);
		if( d <= 0) {
			return 0;
		}
		return (cnt * p - x1 * xx) / Math.sqrt(d);
	}

	/**
	 * buffer needs at least two slots. If no positive value is found, it keeps the
	 * Double.MAX_VALUE or -Double.MAX_VALUE starting sentinels.
	 */
	public static final void minMaxPair(double[] values1, double[] values2, int index, int timeFrame, double[] buffer) {
		int count = Math.min(index + 1, timeFrame);
		double minV, maxV, v1, v2;
		minV = Double.MAX_VALUE;
		maxV = -Double.MAX_VALUE;
		for (int i = 0; i < count; i++) {
			v1 = values1[index-i];
			v2 = values2[index-i];
			if (v1 > 0 && v1 < minV) {
				minV = v1;
			}
			if (v2 > 0 && v2 > maxV) {
				maxV = v2;
			}
		}
		buffer[0] = minV;
		buffer[1] = maxV;
	}

	public static final LinearModel linearFit(double[] values) {
		return(linearRegression( values, values.length - 1, values.length));
	}

	/**
	 * Least-squares fit with the array position as x, so the intercept is the value at position 0.
	 * Zero values are skipped. The result is null when fewer than two points remain.
	 */
	public static final LinearModel linearRegression(double[] values, int index, int timeFrame) {
		int count = 0;
		int len = Math.min( index + 1, timeFrame);
		double x = 0, y = 0, x2 = 0, xy = 0, e = 0, v = 0;
		for (int q = 0; q < len; q++) {
			v = index - q;
			e = values[index - q];
			if (e != 0) {
				count++;
				x += v;
				y += e;
				x2 += v * v;
				xy += v * e;
			}
		}
		double d = x2 * count - x * x;
		if (d == 0) {
			return null;
		}
		LinearModel model = new LinearModel();
		model.slope = (count * xy - x * y) / d;
		model.intercept = (y - model.slope * x) / (double) count;
		return model;
	}

	public static final double regressionExtreme(double[] values, int index, int timeFrame, boolean wantMin) {
		LinearModel model = linearRegression( values, index, timeFrame);
		double t, regValue = 0;
		if (model != null) {
			if (wantMin) {
				regValue = Double.MAX_VALUE;
			} else {
				regValue = -Double.MAX_VALUE;
			}
			// Shifts each value forward along the slope to position index before taking the
			// extreme. This loop does not clamp the window, so index must be at least timeFrame -
			// 1. The result is 0 when no fit exists.
			for (int q = 0; q < timeFrame; q++) {
				t = values[index - q] + (q * model.slope);
				if (wantMin) {
					regValue = Math.min( regValue, t);
				} else {
					regValue = Math.max( regValue, t);
				}
			}
		}
		return regValue;
	}

	public static final double maxPositive( double[] values, int index, int timeFrame) {
		// Returns -Double.MAX_VALUE when the window holds no positive value.
		int a = Math.min( index + 1, timeFrame);
		double m = -Double.MAX_VALUE;
		for (int q = 0; q < a; q++) {
			if (values[index - q] > 0) {
				m = Math.max( m, values[index - q]);
			}
		}
		return m;
	}

	public static final double meanAbsDeviation(double[] a, double aver, int q, int timeFrame) {
		double m = 0;
		int len = q + 1;
		// Needs q + 1 >= timeFrame, since the window starts at q - timeFrame + 1.
		for (int i = len - timeFrame; i < len; i++) {
			m += Math.abs(a[i] - aver);
		}
		m /= timeFrame;
		return m;
	}

	public static final double minPositive( double[] values, int index, int timeFrame) {
		// Returns Double.MAX_VALUE when the window holds no positive value.
		int a = Math.min( index + 1, timeFrame);
		double m = Double.MAX_VALUE;
		for (int q = 0; q < a; q++) {
			if (values[index-q] > 0) {
				m = Math.min(m, values[index-q]);
			}
		}
		return m;
	}

	public static final double rSquared(double[] values, int index, int timeFrame) {
		int count=0,a = Math.min( index + 1, timeFrame);
		double e,v,x=0,x2=0,y=0,xy=0,y2=0;
		for (int q = 0; q < a; q++) {
			v = index-q;
			e = values[index-q];
			if (e > 0) {
				x += v;
				x2 += v * v;
				y += e;
				y2 += e * e;
				xy += v * e;
				count++;
			}
		}
		e= (x2 - x*x / count) * (y2-y*y / count);
		// With count 0 the divisions above yield NaN rather than throwing, and this check then
		// returns 0.
		if( count == 0 || e == 0) {
			return 0;
		}
		v = xy - x*y / count;
		return v*v/e;
	}

	public static final double standardErrorLatest(double[] values) {
		return standardError( values, values.length - 1, values.length);
	}

	/**
	 * Standard error of the fitted line over the window. Windows of two or fewer points give 0.
	 */
	public static final double standardError(double[] values, int index, int timeFrame) {
		int len = Math.min( index + 1, timeFrame);
		double v = 0, e = 0, x = 0, x2 = 0, y = 0, y2 = 0, p = 0;
		for (int k = 0; k < len; k++) {
			v = index - k;
			e = values[index - k];
			x += v;
			x2 += v * v;
			y += e;
			y2 += e * e;
			p += v * e;
		}
		double d = x2 * len - x * x;
		if (d == 0) {
			return 0;
		}
		double q = len * p - x * y;
		p = len > 2 ? (len * y2 - y * y - q * q / d) / (len * (len - 2)) : 0;
		return Math.sqrt( p);
	}

	public static final double sum(double[] values, int index, int timeFrame) {
		int len = Math.min( index + 1, timeFrame);
		double sum = 0;
		for (int q = 0; q < len; q++) {
			sum += values[index-q];
		}
		return sum;
	}

	public static final double standardDeviation(double[] values, int index, int timeFrame) {
		// Divides by timeFrame even when the window was clamped to fewer entries.
		return Math.sqrt( variance(values, index, timeFrame) / timeFrame);
	}
}
