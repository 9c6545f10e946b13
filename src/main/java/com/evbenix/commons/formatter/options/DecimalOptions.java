/*
 * Immutable set of number-formatting settings read by DecimalFormatter: decimal separator, integer
 * and fraction digit limits, grouping and rounding mode. The shorter constructors chain down to
 * the full one and fill in the DEFAULT_ constants. The no-argument form therefore gives '.' as the
 * separator, between one and Integer.MAX_VALUE integer digits, exactly two fraction digits, no
 * grouping and HALF_DOWN rounding. Values are stored as given, without checks.
 */
package com.evbenix.commons.formatter.options;

import java.math.RoundingMode;

public class DecimalOptions {
	public static final char DEFAULT_SEPARATOR = '.';
	public static final int DEFAULT_MIN_INTEGER_DIGITS = 1;
	public static final int DEFAULT_MAX_INTEGER_DIGITS = Integer.MAX_VALUE;
	public static final int DEFAULT_FRACTION_DIGITS = 2;
	public static final boolean DEFAULT_USEGROUPING = false;
	/**
	 * HALF_DOWN rounds an exact tie toward zero: with two fraction digits 0.125 prints as 0.12,
	 * while 0.126 prints as 0.13.
	 */
	public static final RoundingMode DEFAULT_ROUNDINGMODE = RoundingMode.HALF_DOWN;
	
	private final char separator;
	private final int min_integer_digits;
	private final int max_integer_digits;
	private final int min_fraction_digits;
	private final int max_fraction_digits;
	private final boolean useGrouping;
	private final RoundingMode roundingMode;

	
	
	public DecimalOptions() {
		this(DEFAULT_SEPARATOR, DEFAULT_FRACTION_DIGITS);
	}

	public DecimalOptions(final char separator, final int max_fraction_digits) {
		this(separator, max_fraction_digits, DEFAULT_ROUNDINGMODE);
	}
	public DecimalOptions(final char separator, final int max_fraction_digits, final RoundingMode roundingMode) {
		// The single digit count sets both the minimum and the maximum fraction digits, so
		// trailing zeros are kept: 1.5 with a count of 2 prints as 1.50.
		this(separator, DEFAULT_MIN_INTEGER_DIGITS, DEFAULT_MAX_INTEGER_DIGITS, max_fraction_digits, max_fraction_digits, DEFAULT_USEGROUPING, roundingMode);
	}

	public DecimalOptions(final char separator, final int min_integer_digits,
			final int max_integer_digits, final int min_fraction_digits,
			final int max_fraction_digits, final boolean useGrouping, final RoundingMode roundingMode) {
		this.separator = separator;
		this.min_integer_digits = min_integer_digits;
		this.max_integer_digits = max_integer_digits;
		this.min_fraction_digits = min_fraction_digits;
		this.max_fraction_digits = max_fraction_digits;
		this.useGrouping = useGrouping;
		this.roundingMode = roundingMode;
	}

	/**
	 * @return the separator
	 */
	public char getSeparator() {
		return separator;
	}



	/**
	 * @return the min_integer_digits
	 */
	public int getMin_integer_digits() {
		return min_integer_digits;
	}



	/**
	 * @return the max_integer_digits
	 */
	public int getMax_integer_digits() {
		return max_integer_digits;
	}



	/**
	 * @return the min_fraction_digits
	 */
	public int getMin_fraction_digits() {
		return min_fraction_digits;
	}



	/**
	 * @return the max_fraction_digits
	 */
	public int getMax_fraction_digits() {
		return max_fraction_digits;
	}



	/**
	 * @return the useGrouping
	 */
	public boolean isUseGrouping() {
		return useGrouping;
	}



	/**
	 * @return the roundingMode
	 */
	public RoundingMode getRoundingMode() {
		return roundingMode;
	}

}
