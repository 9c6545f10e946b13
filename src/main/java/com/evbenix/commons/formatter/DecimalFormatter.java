/*
 * Builds java.text.DecimalFormat instances from a DecimalOptions held for the formatter's
 * lifetime, and formats numbers or numeric strings with them. getDecimalFormat makes a fresh
 * format on each call, and the getFormattedValue methods take that format as an argument, so the
 * options only take effect through it. The options object is never changed here.
 */
package com.evbenix.commons.formatter;

import com.evbenix.commons.formatter.options.DecimalOptions;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.apache.commons.lang3.math.NumberUtils;

public class DecimalFormatter {

	private final  DecimalOptions decimalOptions;

	public DecimalFormatter() {
		this(new DecimalOptions());
	}

	public DecimalFormatter(DecimalOptions decimalOptions) {
		this.decimalOptions = decimalOptions;
	}

	
	public DecimalFormat getDecimalFormat() {

		// The default-locale number format is only the starting point; its symbols, digit limits,
		// grouping and rounding are then overridden from the options.
		DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance();

		configDecimalFormat(df);
		
		return df;
	}

	

	public String getFormattedValue(DecimalFormat decimalFormat,
			String value) {
		return getFormattedValue(decimalFormat, NumberUtils.toDouble(value));
	}

	public String getFormattedValue(DecimalFormat decimalFormat, double value) {
		return decimalFormat.format(value);
	}

	private void configDecimalFormat(DecimalFormat decimalFormat) {
		DecimalFormatSymbols dfs = getDecimalFormatSymbols();
		decimalFormat.setDecimalFormatSymbols(dfs);
		decimalFormat.setMinimumIntegerDigits(decimalOptions.getMin_integer_digits());
		decimalFormat.setMaximumIntegerDigits(decimalOptions.getMax_integer_digits());
		decimalFormat.setMinimumFractionDigits(decimalOptions.getMin_fraction_digits());
		decimalFormat.setMaximumFractionDigits(decimalOptions.getMax_fraction_digits());
		decimalFormat.setGroupingUsed(decimalOptions.isUseGrouping());
		decimalFormat.setRoundingMode(decimalOptions.getRoundingMode());
	}

	private DecimalFormatSymbols getDecimalFormatSymbols() {
		// US symbols supply the grouping separator, ','; only the decimal separator comes from the
		// options.
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
		dfs.setDecimalSeparator(decimalOptions.getSeparator());
		return dfs;
	}

}
