/*
 * Formats amounts as text prefixed with the currency sign and a space, with comma grouping every
 * three digits and a dot for decimals. Both formatters are built once in the static block and
 * shared by all calls.
 */
package com.quavano.ui.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class CurrencyFormat {

    private static final String CURRENCY = "₦";
    private static final String FORMAT_LITE = "#,###,##0";
    private static final String FORMAT = "#,###,##0.00";
    private static final DecimalFormat FORMATTER;
    private static final DecimalFormat FORMATTER_LITE;

    static {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setInternationalCurrencySymbol(CURRENCY);
        symbols.setCurrencySymbol(CURRENCY);
        symbols.setGroupingSeparator(',');
        symbols.setDecimalSeparator('.');

        // The sign is a literal prefix in the pattern, so format(1234.5) gives "₦ 1,234.50" and
        // formatLite(1234.5) rounds half-even to "₦ 1,234".
        FORMATTER = new DecimalFormat(CURRENCY + " " + FORMAT, symbols);
        FORMATTER_LITE = new DecimalFormat(CURRENCY + " " + FORMAT_LITE, symbols);
    }

    //default format
    public static String format(long amount) {
        return FORMATTER.format(amount);
    }

    public static String format(double amount) {
        return FORMATTER.format(amount);
    }

    public static String format(String amount) {
        // new BigDecimal rejects non-numeric text such as "1,000" with a NumberFormatException.
        return FORMATTER.format(new BigDecimal(amount));
    }

    //lite format (without the cents/kobo)
    public static String formatLite(long amount) {
        return FORMATTER_LITE.format(amount);
    }

    public static String formatLite(double amount) {
        return FORMATTER_LITE.format(amount);
    }

    public static String formatLite(String amount) {
        return FORMATTER_LITE.format(new BigDecimal(amount));
    }

}
