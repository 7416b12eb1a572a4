/*
 * Plain holder for one store product's id, numeric price, display price and currency.
 */
package com.elmedor.cebo;

public class InAppProduct {
    public InAppProduct() {
        price = 0.0;
    }

    public String id;
    public double price;

    public String fullPrice;
    public String currency;
}
