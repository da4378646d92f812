package com.lx.app.util;

import java.math.BigDecimal;

/**
 * Money arithmetic in decimal, so that amounts in yuan keep their cents exactly (0.3 - 0.1 gives
 * 0.2, not 0.19999999999999998).
 */
public class DoubleUtil {

	/**
	 * v1 - v2, computed on the decimal values the two doubles print as.
	 */
	public static double sub(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).doubleValue();
	}
}
