/*
 * Connects the app's purchase interface to the Google Play Billing library and reports every
 * outcome through the InAppPurchasesCallback supplied to initialize. initialize must run first: it
 * builds the BillingClient and starts the connection, and only onBillingSetupFinished marks
 * billing ready, so buy and getProducts fail fast until then. getProducts caches ProductDetails by
 * id, and buy needs that cache to start a purchase. Completed purchases come back through
 * onPurchasesUpdated or refreshPurchasesAsync. Both feed processPurchaseList, which checks the
 * signature, saves the purchase info, consumes the purchase and then reports success or failure
 * for each product.
 */
package com.elmedor.cebo.googlePlay;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.crashlytics.internal.model.ImmutableList;
import com.elmedor.cebo.CEBOApplication;
import com.elmedor.cebo.InAppProduct;
import com.elmedor.cebo.InAppPurchasesCallback;
import com.elmedor.cebo.InAppPurchasesInterface;
import com.elmedor.cebo.Logger;
import com.elmedor.cebo.MainActivity;
import com.elmedor.cebo.util.Security;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the billing client's purchase listener and connection-state listener, so Play results
 * arrive back in this same object.
 */
public class InAppPurchasesGooglePlay implements InAppPurchasesInterface, PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * The reconnect delay starts at 1 second and doubles after each failed attempt, up to a
     * 15-minute cap.
     */
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1L * 1000L;
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15L * 60L * 1000L; // 15 minutes
    private static final String TAG = "InAppGooglePlay";
    /**
     * Shared by all instances and bound to the main looper, so delayed reconnect attempts run on
     * the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    InAppPurchasesCallback inAppPurchasesCallback;
    /**
     * Held weakly so this component does not keep the application object alive, and dereferenced
     * again each time buy runs.
     */
    protected WeakReference<CEBOApplication> app = null;
    /**
     * Holds the delay before the next reconnect attempt; it grows in the retry method and is reset
     * once a setup succeeds.
     */
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
    private BillingClient billingClient = null;
    /**
     * Set true only by a successful setup and cleared on disconnect; buy and getProducts check it
     * before touching the client.
     */
    private boolean billingSetupComplete = false;
    /**
     * Remembers the last product id passed to buy, because onPurchasesUpdated reports no product
     * id when a purchase fails.
     */
    String skuToBuy = "";

    /**
     * Map of ProductDetails queried by product id. ProductDetails are returned from queryProductDetailsAsync and are
     * required when launching the billing flow.
     */
    private final Map<String, ProductDetails> productDetailsById = new HashMap<>();
    /**
     * Holds purchases whose consumeAsync call is still pending, so a purchase seen by both the
     * update listener and a refresh is consumed only once.
     */
    private final Set<Purchase> purchaseConsumptionInProcess = new HashSet<>();

    /**
     * Builds the receipt string handed to the callbacks as a JSON object with "receipt" set to the
     * purchase's original JSON and "signature" set to its signature; a null purchase gives an
     * empty string.
     */
    private String getReceipt(Purchase purchase) {
        String receipt = "";

        if (purchase != null) {
            JSONObject object = new JSONObject();

            try {
                String rawReceipt = purchase.getOriginalJson();
                String signature = purchase.getSignature();

                object.put("receipt", rawReceipt);
                object.put("signature", signature);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A JSONException here is only printed, so the receipt can still be returned with one
            // of its fields missing.
            receipt = object.toString();
        }

        return receipt;
    }

    /**
     * Schedules a new connection attempt and then doubles the delay for the next one. From 1000 ms
     * the waits run 1, 2, 4 and so on up to 512 s, after which the doubled value of 1024 s is
     * capped at 900 s.
     */
    private void retryBillingServiceConnectionWithExponentialBackoff() {
        handler.postDelayed(() -> billingClient.startConnection(this), reconnectMilliseconds);
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    /**
     * Launch the billing flow.
     *
     * @param sku        the SKU to start a purchase flow
     * @param activity   the current {@link Activity} launching the purchase flow
     */
    private void launchPurchaseFlow(String sku, String accountId, Activity activity) {
        // Get the {@link ProductDetails} for the sku.
        ProductDetails productDetails = productDetailsById.get(sku);

        // Build the purchase flow params with the ProductDetails
        BillingFlowParams.Builder params = BillingFlowParams.newBuilder();
        // Takes its ProductDetails from the cache that getProducts fills, so a sku must have been
        // loaded there before buy can launch it.
        params.setProductDetailsParamsList(
                ImmutableList.from(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()));

        // Launch the billing flow
        BillingResult result = billingClient.launchBillingFlow(activity, params.build());
        // Only a failure to launch is reported here; the outcome of a flow that did launch arrives
        // later in onPurchasesUpdated.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            inAppPurchasesCallback.purchaseFailed(sku, "", result.getResponseCode());
            Logger.e(TAG, "Billing failed: + " + result.getDebugMessage());
        }

    }

    /**
     * Reads only the one-time offer, so requireNonNull throws if Play returns details that have no
     * one-time purchase offer.
     */
    private static InAppProduct getProductFromProductDetails(ProductDetails productDetails) {
        InAppProduct inAppProduct = new InAppProduct();
        inAppProduct.id = productDetails.getProductId();
        inAppProduct.fullPrice = Objects.requireNonNull(productDetails.getOneTimePurchaseOfferDetails()).getFormattedPrice();
        // The price arrives in micros, so 1990000 micros becomes 1.99.
        inAppProduct.price = (productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000.d);
        inAppProduct.currency = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
        return inAppProduct;
    }

    /**
     * The buy command receives a skuId and an accountId and launches the purchase flow for the skuId.
     *
     * @param sku
     * @param accountId an optional account identifier, not used by the Google Play flow
     */
    @Override
    public void buy(String sku, String accountId) {

        // Before setup finishes, the call fails at once with BILLING_UNAVAILABLE and nothing is
        // sent to Play.
        if (!billingSetupComplete) {
            inAppPurchasesCallback.purchaseFailed(sku, "", BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
            return;
        }

        // Purchases need the main activity; if it is null, the method returns without starting a
        // flow or calling any callback.
        final MainActivity mainActivity = app.get().getMainActivity();
        skuToBuy = sku;

        // Any exception thrown while building or launching the flow is caught below and reported
        // as a generic ERROR for this sku.
        if (mainActivity != null) {
            try {
                // launch the purchase flow on main activity
                launchPurchaseFlow(sku, accountId, mainActivity);
            } catch (Exception ex) {
                String messageException = "";
                if (ex.getMessage() != null) {
                    messageException = ex.getMessage();
                }
                Logger.d(TAG, "purchase launch failed" + messageException);
                inAppPurchasesCallback.purchaseFailed(sku, "", BillingClient.BillingResponseCode.ERROR);
            }
        }
    }

    /**
     * The getProducts command receives  a list of skuId to be recovered from store
     *
     * @param skus
     * @param callbackId
     */
    @Override
    public void getProducts(String[] skus, int callbackId) {

        // proceed only if billing service has been successfully set up
        if (!billingSetupComplete) {
            // Reported with the caller's callbackId, so the caller can match this failure to its
            // request.
            inAppPurchasesCallback.getProductsFailed(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, callbackId);
            return;
        }

        // Filled inside the async callback and converted to an array only once the response code
        // is OK.
        final List<InAppProduct> products = new ArrayList<>();


        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // Every requested id is queried as an in-app (one-time) product type.
        for (String productId : skus) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());        }

        QueryProductDetailsParams.Builder params = QueryProductDetailsParams.newBuilder();
        params.setProductList(productList);

        // Query for product details, this is required to launch the billing flow.
        billingClient.queryProductDetailsAsync(params.build(), new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {

                final int responseCode = billingResult.getResponseCode();
                final String debugMessage = billingResult.getDebugMessage();

                // This switch only logs; the callback is chosen by the single OK check after it.
                switch (responseCode) {
                    case BillingResponseCode.SERVICE_DISCONNECTED:
                    case BillingResponseCode.SERVICE_UNAVAILABLE:
                    case BillingResponseCode.BILLING_UNAVAILABLE:
                    case BillingResponseCode.ITEM_UNAVAILABLE:
                    case BillingResponseCode.DEVELOPER_ERROR:
                    case BillingResponseCode.ERROR:
                        Logger.e(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                        break;
                    case BillingResponseCode.OK:
                        Logger.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                        // An OK response with no details still counts as success, and the caller
                        // receives an empty product array.
                        if (productDetailsList == null || productDetailsList.isEmpty()) {
                            Logger.e(TAG,
                                    "onSkuDetailsResponse: " +
                                            "Found null or empty SkuDetails. " +
                                            "Check to see if the SKUs you requested are correctly published " +
                                            "in the Google Play Console.");
                        } else {
                            for (ProductDetails productDetails : productDetailsList) {
                                InAppProduct inAppProduct = getProductFromProductDetails(productDetails);
                                Logger.d(TAG, "Product: " + inAppProduct.id + "/" + inAppProduct.price + "/" + inAppProduct.currency);
                                products.add(inAppProduct);

                                // Caches the details so buy can launch a purchase for this id
                                // later; a repeated id replaces the earlier entry.
                                productDetailsById.put(productDetails.getProductId(), productDetails);
                            }
                        }
                        break;
                    case BillingResponseCode.USER_CANCELED:
                        Logger.i(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                        break;
                    default:
                        Logger.d(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);

                }

                // A successful query also starts a purchase refresh, so purchases that were not
                // yet consumed are processed after the product list is sent.
                if (responseCode == BillingResponseCode.OK) {
                    inAppPurchasesCallback.getProductsSucceeded(products.toArray(), callbackId);

                    // on query products successful, refresh purchases
                    refreshPurchasesAsync();
                } else {
                    // Any non-OK code, including USER_CANCELED, is passed to the caller as
                    // BILLING_UNAVAILABLE rather than as the real code.
                    inAppPurchasesCallback.getProductsFailed(BillingResponseCode.BILLING_UNAVAILABLE, callbackId);
                }
            }
        });
    }

    /**
     * Initialize the component
     *
     * @param app
     */
    @Override
    public void initialize(CEBOApplication app, InAppPurchasesCallback callback) {

        // The callback must be in place before the connection starts, because every later result
        // is reported through it.
        this.inAppPurchasesCallback = callback;
        this.app = new WeakReference<CEBOApplication>(app);

        // build billing client
        billingClient = BillingClient.newBuilder((Application) app)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // connect to play store
        billingClient.startConnection(this);

        // register validator listener
        AppsFlyerLib.getInstance().registerValidatorListener((Application) app, new AppsFlyerInAppPurchaseValidatorListener() {
            // These validator listener methods only log; no purchase state depends on them.
            public void onValidateInApp() {
                Logger.d(TAG, "AppsFlyerLib - onValidateInApp called");
            }

            public void onValidateInAppFailure(String error) {
                Logger.d(TAG, "AppsFlyerLib - onValidateInAppFailure called: " + (error != null ? error : ""));
            }
        });
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // On a failed setup the flag stays false and a new attempt is scheduled, so setup keeps
        // retrying with growing delays.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The billing client is ready. Now the app can proceed with purchase
            billingSetupComplete = true;

            // reset reconnect timer
            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
        } else {
            // connection failed
            // wait a little time and try again (with exponential backoff)
            retryBillingServiceConnectionWithExponentialBackoff();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Clearing the flag makes buy and getProducts fail fast until a reconnect succeeds again.
        billingSetupComplete = false;
        retryBillingServiceConnectionWithExponentialBackoff();
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Not needed
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        final int responseCode = billingResult.getResponseCode();

        // Only an OK result with a non-null list is processed. Every other path falls through to
        // handleFailedPurchase, which does nothing when the code is OK, so an OK result with a
        // null list reports nothing.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK -> {
                if (purchases != null) {
                    processPurchaseList(purchases);
                    return;
                } else {
                    Log.d(TAG, "Null Purchase List Returned from OK response!");
                }
            }
            case BillingClient.BillingResponseCode.USER_CANCELED ->
                    Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED ->
                    Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR -> Log.e(TAG, "onPurchasesUpdated: " +
                    "Developer error means that Google Play does not recognize the configuration. " +
                    "If you are just getting started, make sure you have configured the application correctly in the " +
                    "Google Play Console. The SKU product ID must match and the APK you " +
                    "are using must be signed with release keys."
            );
            default ->
                    Log.d(TAG, "BillingResult [" + billingResult.getResponseCode() + "]: " + billingResult.getDebugMessage());
        }


        // Failures are reported against skuToBuy, the last sku passed to buy, and not against the
        // products in the returned purchases.
        handleFailedPurchase(billingResult, purchases);
    }

    private void handleFailedPurchase(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    // One failure callback is sent per returned purchase, each carrying that
                    // purchase's receipt.
                    inAppPurchasesCallback.purchaseFailed(skuToBuy, getReceipt(purchase), billingResult.getResponseCode());
                }
            } else {
                // With no purchase list there is no receipt, so the failure carries an empty
                // receipt string.
                inAppPurchasesCallback.purchaseFailed(skuToBuy, "", billingResult.getResponseCode());
            }
        }
    }

    /**
     * Save and consume every purchased item with a valid signature
     *
     * @param purchases
     */
    private void processPurchaseList(List<Purchase> purchases) {

        // Called from both onPurchasesUpdated and refreshPurchasesAsync, so the same purchase can
        // arrive here more than once.
        if (purchases != null) {
            for (Purchase purchase : purchases) {

                // Purchases in any state other than PURCHASED, such as pending ones, are skipped
                // without any callback.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                    // A purchase that fails verification is neither saved nor consumed, and no
                    // callback reports it.
                    if (!isSignatureValid(purchase)) {
                        Log.e(TAG, "Invalid signature on purchase. Check to make sure your public key is correct.");
                        continue;
                    }

                    // purchase is valid
                    String receipt = getReceipt(purchase);
                    Logger.d(TAG, "Purchase success: " +
                            purchase.getPackageName() + "|" +
                            purchase.getPurchaseToken() + "|" +
                            purchase.toString());

                    // save purchase info for each product of the purchase
                    for (String product: purchase.getProducts()) {
                        // The fourth argument is always passed as an empty string; the other
                        // values come straight from the purchase.
                        inAppPurchasesCallback.savePurchaseInfo(product, purchase.getOrderId(), purchase.getPurchaseToken(), "", purchase.getOriginalJson(), purchase.getSignature());
                    }

                    // Saving happens before consumption, so the purchase info is stored even if
                    // consumption later fails.
                    consumePurchase(purchase);
                }
            }
        } else {
            Log.d(TAG, "Empty purchase list.");
        }
    }

    private static void onProcessPurchaseResult(Purchase purchase, BillingResult resultBillingResult) {

        int result = resultBillingResult.getResponseCode();
        if (result == BillingClient.BillingResponseCode.OK) {
            for (String product : purchase.getProducts()) {
            }
        }

    }

    /**
     * Verifies the purchase's original JSON against its signature with Security.verifyPurchase,
     * using the embedded key string.
     */
    private boolean isSignatureValid(Purchase purchase) {
        return Security.verifyPurchase(
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAveg23qotW4cJrC9bP8IT/QQYTRlWkWrwaSM54sBelqpSmOgjq19RrNbhVZY8VRd1ChRBs0a7Bp7wGdLyuD+sSzJPMpnttUVHoz8J1x1jhK8ymdqJCHS1Mzw98m5klK6K/lwISGxCXlIunEeNZDWxb/8VQg9JCMkl21cs5wmfYcMMB7VjyHGUTQk63GihbjQDT6Oj5dRoeA0nTn9tKR4/3v/qXNrLxA34+PQzwncnGGX1ppqJalpxSL7vnHshaXJwYSjpi/uza/VKihB9rllq5eqHouDP+cEzTm734SFlm4vQ36IhMcs4GIExdF/fYbHRglC9zz5fTnPi+9GhFCB/6wIDAQAB",
                purchase.getOriginalJson(), purchase.getSignature()
        );
    }

    private void consumePurchase(Purchase purchase) {
        // weak check to make sure we're not already consuming the purchase
        if (purchaseConsumptionInProcess.contains(purchase)) {
            // we're already taking care of this one
            return;
        }
        // Marked before the async call starts, so a second call made while consumption is pending
        // returns early.
        purchaseConsumptionInProcess.add(purchase);

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        // When consumption finishes, each product in the purchase gets either purchaseSucceeded or
        // purchaseFailed, both carrying the purchase's receipt.
        billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {


                Log.d(TAG, "Consumption successful. Delivering entitlement.");

                for (String product : purchase.getProducts()) {
                    inAppPurchasesCallback.purchaseSucceeded(product, getReceipt(purchase));
                }
            } else {
                for (String product : purchase.getProducts()) {
                    inAppPurchasesCallback.purchaseFailed(product, getReceipt(purchase), billingResult.getResponseCode());
                }
                Log.e(TAG, "Error while consuming: " + billingResult.getDebugMessage());
            }
            // The purchase is removed whatever the outcome, so a purchase whose consumption failed
            // can be consumed again on a later refresh.
            purchaseConsumptionInProcess.remove(purchase);
            Log.d(TAG, "End consumption flow.");
        });
    }

    private void refreshPurchasesAsync() {

        // Queries only in-app products, which matches the type used in getProducts.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, purchases) -> {
                    // A failed query is only logged; no callback is made, and the next successful
                    // getProducts triggers another refresh.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
                    } else {
                        processPurchaseList(purchases);
                    }
                }
        );

        // Logged as soon as the query is sent, so it always appears before the result callback has
        // run.
        Log.d(TAG, "Refreshing purchases started.");
    }

    @Override
    public void onTerminate() {
        // Not needed
    }
}
