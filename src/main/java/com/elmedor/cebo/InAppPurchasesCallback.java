/*
 * Events a purchase backend reports back: saved purchase records, purchase and product-query
 * outcomes (queries matched by callbackId), plus price and currency lookups by product id.
 */
package com.elmedor.cebo;

public interface InAppPurchasesCallback {
    void savePurchaseInfo(String productId, String orderId, String purchaseToken, String developerPayload, String data, String signature);
    void purchaseSucceeded(String productId, String data);
    void purchaseFailed(String productId, String data, int errorCode);
    void getProductsSucceeded(Object[] products, int callbackId);
    void getProductsFailed(int error, int callbackId);
    String getPurchasedProductPrice(String productId);
    String getPurchasedProductCurrency(String productId);
}
