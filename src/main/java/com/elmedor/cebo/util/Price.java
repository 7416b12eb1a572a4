package com.elmedor.cebo.util;

import com.elmedor.cebo.Logger;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Price {

    private String currency;

    //this pattern can be used with string formatting to treat price as template
    //for example "%2$s %1s" - the second (%2$s) string is price value and first one (%1s) is currency
    //we can format this string as String.format(pattern, "$", "100.00") - this will produce string "100.00 $"
    private String pattern;
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");

    private double value;

    public double getValue() {
        return value;
    }

    public String getCurrency() {
        return currency;
    }

    private Price() {

    }

    /**
     * Splits a price string into currency, numeric value and a format pattern. E.g. "$ 100.00"
     * gives number part "100.00", currency "$", pattern "%1s %2$s" and value 100.0. A string with
     * no digits gives a price with value 0 whose toString is "".
     */
    public static Price parsePrice(String priceString) {
        Logger.d("!!!!!!!!!! parsePrice", priceString);
        Price price = new Price();

        StringBuilder sb = new StringBuilder();

        // A leading digit, then any further digits, separators and spaces, so "$5" gives "5".
        Pattern pattern = Pattern.compile("(?:[0-9]{1,3})(?:[0-9,.\\s\u00A0]*)");
        Matcher m = pattern.matcher(priceString);

        if (!m.find()) {
            return price;
        }
        String numericValue = m.group();

        if (priceString.indexOf(numericValue) == 0) {
            if (priceString.length() != numericValue.length()) {
                price.currency = priceString.substring(numericValue.length());
            }
            else {
                price.currency = "";
            }
        } else {
            price.currency = priceString.substring(0, priceString.indexOf(numericValue));
        }

        price.currency = price.currency.trim();
        // An empty currency also takes this branch, since every string starts with "".
        if (priceString.startsWith(price.currency)) {
            sb.append("%1s");
            char ch = priceString.charAt(price.currency.length());
            if (ch == ' ' || ch == '\u00A0') {
                sb.append(' ');
            }
            sb.append("%2$s");
        }
        else {
            sb.append("%2$s");
            char ch = priceString.charAt(priceString.indexOf(price.currency) - 1);
            if (ch == ' ' || ch == '\u00A0') {
                sb.append(' ');
            }
            sb.append("%1s");
        }
        price.pattern = sb.toString();
        // The last comma or point is the decimal mark unless three digits follow it, as in
        // "1,234"; the other separators and spaces only group digits: "1.234,56" gives 1234.56.
        String digits = trim(numericValue).replaceAll("[\\s\u00A0]", "");
        int mark = Math.max(digits.lastIndexOf(','), digits.lastIndexOf('.'));
        if (mark >= 0 && digits.length() - mark - 1 != 3) {
            digits = digits.substring(0, mark).replaceAll("[,.]", "") + "." + digits.substring(mark + 1);
        } else {
            digits = digits.replaceAll("[,.]", "");
        }
        price.value = Double.parseDouble(digits);
        return price;
    }


    @Override
    public String toString() {
        if (pattern != null) {
            return String.format(pattern, currency,  decimalFormat.format(value));
        }
        else
            return "";
    }

    /**
     * Like String.trim, but also strips the no-break space U+00A0.
     */
    public static String trim(String str)
    {
        int len=str.length();
        int st=0;
        int off=0;
        char[] val=str.toCharArray();
        while ((st<len)&&(val[off+st]<=' ' || val[off+st] == '\u00A0'))
            st++;
        while ((st<len)&&(val[off+len-1]<=' ' || val[off+len-1] == '\u00A0'))
            len--;
        if (st==0 && len==val.length)
            return str;
        return str.substring(st,len);
    }
}
