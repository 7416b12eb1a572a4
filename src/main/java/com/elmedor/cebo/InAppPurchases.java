/*
 * Bridges native code and a store-specific purchase backend that is loaded by reflection from the
 * class name in InAppPurchasesUtils. The constructor builds that backend and hands it a callback,
 * and each callback method forwards a store result into the matching native method, while price
 * and currency lookups go the other way and ask native code. buy and getProducts pass requests to
 * the backend. When loading failed and impl is null, they report error code 6 straight back
 * through the native failure methods. Terminate and activity-result events are passed on only when
 * a backend exists.
 */
package com.elmedor.cebo;

import android.content.Intent;

public class InAppPurchases extends NativeInvoker{
    private static String TAG = "InAppPurchases";

    private InAppPurchasesInterface impl;
    /**
     * Lets the anonymous callback reach this object's native getters, since a bare
     * getPurchasedProductPrice call inside the callback would resolve to the callback's own method
     * and recurse.
     */
    private InAppPurchases self;

    InAppPurchases(CEBOApplication app) {
        super(app);
        self = this;
        try {
            // Needs a public no-argument constructor, and any failure to find, build or cast the
            // class is only printed and leaves impl null.
            impl = (InAppPurchasesInterface) Class.forName(InAppPurchasesUtils.InAppPurchasesImplName).getConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (impl != null) {
            impl.initialize(app, new InAppPurchasesCallback() {
                @Override
                public void savePurchaseInfo(String productId, String orderId, String purchaseToken, String developerPayload, String data, String signature) {
                    savePurchaseNative(productId, orderId, purchaseToken, developerPayload, data, signature);
                }

                @Override
                public void purchaseSucceeded(String productId, String data) {
                    purchaseCallbackSuccess(productId, data);
                }

                @Override
                public void purchaseFailed(String productId, String data, int errorCode) {
                    purchaseCallbackFail(productId, data, errorCode);
                }

                @Override
                public void getProductsSucceeded(Object[] products, int callbackId) {
                    getProductsCallback(products, callbackId);
                }

                @Override
                public void getProductsFailed(int errorCode, int callbackId) {
                    getProductsCallbackWithError(errorCode, callbackId);
                }

                @Override
                public String getPurchasedProductPrice(String productId) {
                    return self.getPurchasedProductPrice(productId);
                }

                @Override
                public String getPurchasedProductCurrency(String productId) {
                    return self.getPurchasedProductCurrency(productId);
                }
            });
        }
    }

    private void buy(String productId , String payload) {
        if (impl != null) {
            impl.buy(productId, payload);
        } else {
            // With no backend, the purchase fails at once with empty data and code 6.
            purchaseCallbackFail(productId , "", 6);
        }
    }

    private void getProducts(String[] productIds, int callbackId) {
        if (impl != null) {
            impl.getProducts(productIds, callbackId);
        } else {
            getProductsCallbackWithError(6, callbackId);
        }
    }

    @Override
    public void initLinker() {
        initSellerNative();
        initMarketerNative();
    }

    @Override
    public void onTerminate() {
        if (impl != null) {
            impl.onTerminate();
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (impl != null) {
            impl.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public native void initSellerNative();

    public native void initMarketerNative();

    public native void savePurchaseNative(String productId, String orderId, String purchaseToken, String developerPayload, String data, String signature);

    public native void purchaseCallbackSuccess(String productId, String data);

    public native void purchaseCallbackFail(String productId, String data, int errorCode);

    public native void getProductsCallback(Object[] products, int callbackId);

    public native void getProductsCallbackWithError(int errorCode, int callbackId);

    public native String getPurchasedProductPrice(String productId);

    public native String getPurchasedProductCurrency(String productId);

}
