/*
 * Holds an immutable store item, assembled through its Builder, and turns it into a JSON object.
 */
package com.syrira.syriraSDK.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store item with its prices and promo text.
 * Instances are created through {@link Builder}.
 *
 * @see Builder
 */
public final class StoreItem {

    private final String sku;
    private final String currency;
    private final double initialPrice;
    private final double price;
    private final String promo;

    /**
     * Copies the builder's values, so later changes to the builder do not affect this item.
     */
    private StoreItem(Builder builder) {
        this.sku = builder.sku;
        this.currency = builder.currency;
        this.initialPrice = builder.initialPrice;
        this.price = builder.price;
        this.promo = builder.promo;
    }

    /**
     * Build a new instance of StoreItem.
     */
    public static class Builder {
        /**
         * Builder fields that are never set stay null for strings and 0.0 for prices, and build
         * performs no checks.
         */
        private String sku;
        private String currency;
        private double initialPrice;
        private double price;
        private String promo;

        public Builder withPromo(String promo) {
            this.promo = promo;
            return this;
        }

        public Builder withPrice(double price) {
            this.price = price;
            return this;
        }

        public Builder withInitialPrice(double initialPrice) {
            this.initialPrice = initialPrice;
            return this;
        }

        public Builder withCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        public Builder withSku(String sku) {
            this.sku = sku;
            return this;
        }

        /**
         * Can be called more than once; each call gives a separate item with the builder's current
         * values.
         */
        public StoreItem build() {
            return new StoreItem(this);
        }
    }

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("sku", sku);
            json.put("currency", currency);
            // initialPrice is written only when it is positive, so 0 or -1 leaves the key out;
            // price is always written, even when it is 0.0.
            if (initialPrice > 0)
                json.put("initialPrice", initialPrice);
            json.put("price", price);
            json.put("promoText", promo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
