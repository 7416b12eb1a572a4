/*
 * Contract for a store purchase backend: initialized once with the app and callback, then asked to
 * buy, query products and follow lifecycle events.
 */
package com.elmedor.cebo;

import android.content.Intent;

public interface InAppPurchasesInterface {
    void initialize(CEBOApplication app, InAppPurchasesCallback callback);
    void buy(String productId , String data);
    void getProducts(String[] productIds, int callbackId);
    void onTerminate();

    //TODO refactoring
    void handleActivityResult(int requestCode, int resultCode, Intent data);
}
