/*
 * Tests the Google Play billing worker as the native core would drive it, with the core's
 * callbacks recorded in NativeCalls and cleared before each test. Under the test runner, billing
 * reports BILLING_UNAVAILABLE, so product and buy requests must come back to native as errors that
 * carry that code and the request's arguments. A purchase whose signature fails verification must
 * produce no native call and no consumption, while a cancelled flow is still reported.
 * Security.verifyPurchase is checked directly with a freshly generated RSA key.
 */
package com.elmedor.cebo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.elmedor.cebo.googlePlay.InAppPurchasesGooglePlay;
import com.elmedor.cebo.nativecore.NativeCalls;
import com.elmedor.cebo.util.Security;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {

    /**
     * The receipt JSON is signed byte for byte in the signature test, so any change to it changes
     * what gets signed.
     */
    private static final String RECEIPT = "{\"orderId\":\"GPA.1234\",\"packageName\":\"com.elmedor.cebo.psp\","
            + "\"productId\":\"gems_100\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"token-1\"}";

    @Before
    public void clearNativeRecord() {
        NativeCalls.clear();
    }

    @Test
    public void withNoStoreProductsAndBuyFailWithBillingsCode() throws Exception {
        NativeInvoker billing = NativeCaller.launchAndGet("googleBilling");
        // The worker delegates to its impl field, which must be the Google Play implementation.
        assertTrue(NativeCaller.field(billing, "impl") instanceof InAppPurchasesGooglePlay);

        // The request id 7 must be echoed in the error callback.
        NativeCaller.call(billing, "getProducts", new String[]{"gems_100"}, 7);
        NativeCaller.call(billing, "buy", "gems_100", "");
        // The billing callbacks reach native only after the main looper is drained.
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new Object[]{BillingResponseCode.BILLING_UNAVAILABLE, 7},
                NativeCalls.of("InAppPurchases.getProductsCallbackWithError").get(0));
        // The arguments are the product id, the second argument given to buy, and billing's code.
        assertArrayEquals(new Object[]{"gems_100", "", BillingResponseCode.BILLING_UNAVAILABLE},
                NativeCalls.of("InAppPurchases.purchaseCallbackFail").get(0));
        assertTrue(NativeCalls.of("InAppPurchases.getProductsCallback").isEmpty());
    }

    @Test
    public void anUnverifiedPurchaseIsNeitherSavedNorConsumed() throws Exception {
        InAppPurchasesGooglePlay store = (InAppPurchasesGooglePlay) NativeCaller.field(NativeCaller.launchAndGet("googleBilling"), "impl");
        // Launching the game records native calls of its own. Clearing here lets the check below
        // require that the purchase added none.
        NativeCalls.clear();

        // The receipt is paired with a signature that the test expects not to verify against the
        // store's key.
        Purchase forged = new Purchase(RECEIPT, Base64.encodeToString(new byte[256], Base64.NO_WRAP));
        store.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(),
                Collections.singletonList(forged));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(NativeCalls.names().isEmpty());
        // Nothing is queued for consumption.
        assertTrue(((Set<?>) NativeCaller.field(store, "purchaseConsumptionInProcess")).isEmpty());

        // A cancelled flow reaches native with billing's code and the purchase's receipt.
        store.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.USER_CANCELED).build(),
                Collections.singletonList(forged));
        Object[] failed = NativeCalls.of("InAppPurchases.purchaseCallbackFail").get(0);
        // The second argument carries the purchase's receipt, so it contains the order id.
        assertTrue(((String) failed[1]).contains("GPA.1234"));
        assertEquals(BillingResponseCode.USER_CANCELED, failed[2]);
    }

    @Test
    public void securityAcceptsOnlyTheSignatureOfTheKeysOwner() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair testKey = generator.generateKeyPair();
        // verifyPurchase is expected to accept this signature, so it must check with the same
        // algorithm.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(testKey.getPrivate());
        signer.update(RECEIPT.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String publicKey = Base64.encodeToString(testKey.getPublic().getEncoded(), Base64.NO_WRAP);

        assertTrue(Security.verifyPurchase(publicKey, RECEIPT, signature));
        // Changing the product id in the signed text makes the signature fail.
        assertFalse(Security.verifyPurchase(publicKey, RECEIPT.replace("gems_100", "gems_999"), signature));
        // A signature made with the test key does not verify against the app's own store key.
        assertFalse(Security.verifyPurchase(InAppPurchasesUtils.StoreBase64PublicKey, RECEIPT, signature));
        // A malformed or empty signature yields false and does not throw.
        assertFalse(Security.verifyPurchase(publicKey, RECEIPT, "not base64 !"));
        assertFalse(Security.verifyPurchase(publicKey, RECEIPT, ""));
    }
}
