/*
 * Checks that Price.parsePrice splits a price string into a numeric value and a currency symbol,
 * and that toString writes the value with two decimals, keeping the symbol on its original side
 * with its original spacing.
 */
package com.elmedor.cebo.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriceTest {

    @Test
    public void parsesThePriceAndWritesItBackWithTheCurrencyOnItsSide() {
        Price dollars = Price.parsePrice("$ 100.5");
        assertEquals(100.5, dollars.getValue(), 0);
        assertEquals("$", dollars.getCurrency());
        assertEquals("$ 100.50", dollars.toString());
        assertEquals("€4.99", Price.parsePrice("€4.99").toString());
        assertEquals("4.99 €", Price.parsePrice("4.99 €").toString());
    }

    @Test
    public void readsGroupedDigitsCommaDecimalsSingleDigitsAndNoDigits() {
        assertEquals(1234.56, Price.parsePrice("$1,234.56").getValue(), 0);
        assertEquals(1234.56, Price.parsePrice("1.234,56 €").getValue(), 0);
        // A no-break space can group thousands before a comma decimal. A string with no digits
        // prints as an empty string.
        assertEquals(1234.5, Price.parsePrice("1\u00A0234,5 zł").getValue(), 0);
        assertEquals(1200, Price.parsePrice("¥1,200").getValue(), 0);
        assertEquals("$5.00", Price.parsePrice("$5").toString());
        assertEquals("", Price.parsePrice("Free").toString());
    }
}
