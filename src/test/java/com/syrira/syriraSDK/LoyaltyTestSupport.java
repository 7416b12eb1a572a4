package com.syrira.syriraSDK;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syrira.server.LoyaltyServer;
import com.syrira.syriraSDK.analytics.SessionManager;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Starts the replacement loyalty server and the SDK against it, as the host does.
 */
public final class LoyaltyTestSupport {

    /** Runs the main looper until the condition holds; the SDK calls back on the main thread. */
    public static void await(BooleanSupplier condition) {
        // The 10-second limit is measured on the wall clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Idles on every round so that callbacks posted from background threads run.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // A short sleep lets background threads move on between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A fresh server, and the SDK started against it with the start config applied. */
    public static LoyaltyServer startSdk() throws IOException {
        LoyaltyServer server = new LoyaltyServer();
        server.start();
        startSdk(server);
        return server;
    }

    /** Starts the SDK as the host does; a second start stands for an app restart. */
    public static void startSdk(LoyaltyServer server) {
        // The SDK's singletons outlive a test in the shared sandbox.
        LoyaltyManager.getInstance().enabled = false;
        SessionManager.getInstance().clearSessions();
        Syrira.getInstance().init(RuntimeEnvironment.getApplication(), server.baseUrl(), "test-key", "Cebo");
        // Waits until this start's config turns loyalty on again. Without the reset above, a
        // previous test's flag would end the wait at once.
        await(() -> LoyaltyManager.getInstance().enabled);
    }

    /** How many requests the server has received whose line starts with the given text. */
    public static long count(LoyaltyServer server, String requestLine) {
        // Matches on the start of the request line, so requests with query strings are counted
        // too.
        return server.requests().stream().filter(r -> r.startsWith(requestLine)).count();
    }
}
