package com.dorronor.common.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Formats amounts with at most two decimals and no trailing zeros: 12.5, 3, 0.99. */
public class NumberFormatUtils {
    private static final NumberFormatUtils INSTANCE = new NumberFormatUtils();
    private final DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));

    public static NumberFormatUtils getInstance() {
        return INSTANCE;
    }

    public synchronized String format(double value) {
        return format.format(value);
    }
}
