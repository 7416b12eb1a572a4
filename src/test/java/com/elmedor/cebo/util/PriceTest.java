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
}
