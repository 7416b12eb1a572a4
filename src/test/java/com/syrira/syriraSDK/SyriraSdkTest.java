/*
 * Tests the loyalty SDK against a local LoyaltyServer. The cases cover the start config, analytics
 * persistence and flushing, unmappable answers, the unseen-notification count, the image loader,
 * the resource downloader and sound cache, store item JSON, and redemption. Most tests start the
 * SDK through LoyaltyTestSupport.startSdk, which resets its singletons and waits until loyalty is
 * enabled; the downloader and cache tests build their objects directly. SDK callbacks arrive on
 * the main thread, so await polls while idling the main looper.
 */
package com.syrira.syriraSDK;

import static com.syrira.syriraSDK.LoyaltyTestSupport.await;
import static com.syrira.syriraSDK.LoyaltyTestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.syrira.server.LoyaltyServer;
import com.syrira.syriraSDK.analytics.SessionManager;
import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.api.NotificationCallback;
import com.syrira.syriraSDK.api.StoreItem;
import com.syrira.syriraSDK.core.network.api.connection.ConnectionHelper;
import com.syrira.syriraSDK.core.network.api.download.ResourceDownloader;
import com.syrira.syriraSDK.core.network.api.download.cache.SoundCache;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.data.repository.redemption.RedemptionManager;
import com.syrira.syriraSDK.loyalty.model.RedemptionCompleteResultListener;
import com.syrira.syriraSDK.loyalty.model.RedemptionStartResultListener;
import com.syrira.syriraSDK.loyalty.model.transaction.LoyTransaction;
import com.syrira.syriraSDK.net.client.request.call.callback.ImageCallback;
import com.syrira.syriraSDK.network.api.ApiError;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SyriraSdkTest {
    /**
     * The field stays null in tests that need no server, which is why stopServer checks it.
     */
    private LoyaltyServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void startConfigEnablesLoyaltyAndRerunsOn555() throws Exception {
        server = LoyaltyTestSupport.startSdk();
        // The start config must set loyalty layout 1, the authorization header must carry the key
        // passed to init, and the start request must have been made exactly once.
        assertEquals(1, LoyaltyManager.getInstance().loyTheme.getLoyalty().getLayout());
        assertEquals("Basic dGVzdC1rZXk=", server.lastHeaders().get("authorization"));
        assertEquals(1, count(server, "GET /v1/start"));

        // After the next response fails with status 555, a notification fetch leads the SDK to
        // request the start config again; the notification callback has not run by then.
        server.failNextWith(555);
        AtomicBoolean notified = new AtomicBoolean();
        Syrira.getInstance().networkManager.fetchNotifications(count -> notified.set(true));
        await(() -> count(server, "GET /v1/start") == 2);
        assertFalse(notified.get());
    }

    @Test
    public void analyticsSurviveARestartAndFlushToTheServer() throws Exception {
        server = LoyaltyTestSupport.startSdk();
        Syrira.getInstance().analytics.trackEvent("LOY_SESSION");
        Syrira.getInstance().analytics.trackImpression("MainMenu");
        // Saving writes the sessions to the store under the analytics key, which the restart then
        // relies on.
        Syrira.getInstance().analytics.saveSessions();
        await(() -> Syrira.getInstance().store.get("analytics") != null);

        // A restart: memory is gone, the stored sessions are loaded back by the next start.
        LoyaltyTestSupport.startSdk(server);
        await(() -> !SessionManager.getInstance().sessions.isEmpty());
        // trackImpression is recorded with the event name LOY_VIEW_IMPR, and that event is still
        // the last one after the reload.
        assertEquals("LOY_VIEW_IMPR", SessionManager.getInstance().sessions.get(0).getLastEvent().name);

        // A flush sends one batch to the server, empties the sessions in memory, and then removes
        // the stored analytics key.
        Syrira.getInstance().analytics.flushEvents();
        await(() -> SessionManager.getInstance().sessions.isEmpty());
        JSONArray events = server.events();
        assertEquals(1, events.length());
        assertEquals("LOY_VIEW_IMPR", events.getJSONObject(0).getJSONArray("events").getJSONObject(0).getString("name"));
        await(() -> Syrira.getInstance().store.get("analytics") == null);
    }

    @Test
    public void aRewardWithADecimalQuantityDoesNotKillTheAnalyticsThread() throws Exception {
        server = LoyaltyTestSupport.startSdk();
        AtomicReference<Throwable> uncaught = new AtomicReference<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler is JVM-wide, so it is swapped in to catch any exception on the
        // analytics thread and restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.set(e));
        try {
            HashMap<String, String> decimal = new HashMap<>(), whole = new HashMap<>();
            decimal.put("quantity", "1.5");
            whole.put("quantity", "2");
            Syrira.getInstance().analytics.trackReward("LOY_REWARD", decimal);
            Syrira.getInstance().analytics.trackReward("LOY_REWARD", whole);
            // Waiting for quantity 2 shows that the thread processed the second reward after the
            // 1.5 one; the short sleep then gives any late failure time to reach the handler.
            await(() -> SessionManager.getInstance().getLastEventOrEmpty().quantity == 2);
            Thread.sleep(100);
            assertNull(uncaught.get());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void aLoyaltyAnswerThatCannotBeMappedReachesOnError() throws Exception {
        server = LoyaltyTestSupport.startSdk();
        // The next loyalty response is replaced with JSON that does not map to a loyalty model,
        // and onError must receive the failure.
        server.answerNext("/v1/loyalty", "{\"card\":\"none\"}");
        AtomicReference<ApiError> error = new AtomicReference<>();
        Syrira.getInstance().networkManager.fetchLoyalty(new HashMap<>(), new ApiCallback() {
            @Override
            public void onSuccess(Object model, ApiError response) {
                throw new AssertionError("mapped " + model);
            }

            @Override
            public void onError(ApiError response) {
                error.set(response);
            }
        });
        await(() -> error.get() != null);
    }

    @Test
    public void unseenCountReachesTheHostAndFollowsWhatWasSeen() throws Exception {
        server = LoyaltyTestSupport.startSdk();
        // Starting at -1 separates "no answer yet" from a real count of 0.
        AtomicInteger unseen = new AtomicInteger(-1);
        NotificationCallback callback = unseen::set;
        Syrira.getInstance().networkManager.fetchNotifications(callback);
        await(() -> unseen.get() >= 0);
        assertEquals(server.unseenCount(), unseen.get());
        assertEquals(unseen.get(), LoyaltyManager.getInstance().counter.getTotal());

        int before = unseen.get();
        // Reporting the offer as seen lowers the server's count; the following fetch must then
        // return one less than before.
        Syrira.getInstance().networkManager.report("OFFER", "OFFER", "scratch-gold");
        await(() -> server.unseenCount() < before);
        unseen.set(-1);
        Syrira.getInstance().networkManager.fetchNotifications(callback);
        await(() -> unseen.get() >= 0);
        assertEquals(before - 1, unseen.get());
    }

    @Test
    public void imageLoaderDeliversEveryImageInOrderOrFails() throws Exception {
        server = LoyaltyTestSupport.startSdk();
        List<String> urls = Arrays.asList(server.rootUrl() + "/img/a-ff0000.png", server.rootUrl() + "/img/b-00ff00.png");
        AtomicReference<List<Bitmap>> loaded = new AtomicReference<>();
        // Bitmaps come back in the same order as their URLs, so the first is red and the second
        // green at the centre pixel.
        Syrira.getInstance().getImageLoader().load(urls, callback(loaded, new AtomicBoolean()));
        await(() -> loaded.get() != null);
        assertEquals(2, loaded.get().size());
        assertEquals(0xffff0000, loaded.get().get(0).getPixel(32, 32));
        assertEquals(0xff00ff00, loaded.get().get(1).getPixel(32, 32));

        AtomicBoolean failed = new AtomicBoolean();
        // One missing URL fails the whole batch, and an empty list also ends in onFailure.
        Syrira.getInstance().getImageLoader().load(Arrays.asList(urls.get(0), server.rootUrl() + "/none.png"), callback(new AtomicReference<>(), failed));
        await(failed::get);
        AtomicBoolean emptyFailed = new AtomicBoolean();
        Syrira.getInstance().getImageLoader().load(Collections.emptyList(), callback(new AtomicReference<>(), emptyFailed));
        await(emptyFailed::get);

        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        Syrira.getInstance().getImageLoader().loadImage(urls.get(1), view);
        await(() -> view.getDrawable() != null);
    }

    /**
     * Records the delivered bitmaps, or sets the failure flag, so the test can await either
     * outcome.
     */
    private static ImageCallback<Bitmap> callback(AtomicReference<List<Bitmap>> loaded, AtomicBoolean failed) {
        return new ImageCallback<Bitmap>() {
            @Override
            public void onSuccess(ConnectionHelper<Bitmap> request, List<Bitmap> bitmaps) {
                loaded.set(bitmaps);
            }

            @Override
            public void onFailure(ConnectionHelper<Bitmap> request) {
                failed.set(true);
            }
        };
    }

    @Test
    public void resourceDownloaderCachesASoundOnce() throws Exception {
        server = new LoyaltyServer();
        server.start();
        ResourceDownloader downloader = new ResourceDownloader(RuntimeEnvironment.getApplication());
        ConnectionHelper<Object> request = new ConnectionHelper<>(Collections.singletonList(server.rootUrl() + "/sound/coin.wav"));
        // run() is called directly rather than through an executor. The wait for more than 44
        // bytes, the size of a canonical WAV header, makes sure the sound data was written. The
        // second run must hit the cache, since the server sees only one request.
        downloader.new DownloadTask<>(request, null).run();
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "syriraSdk_cache/sounds/coin.wav");
        await(() -> cached.length() > 44);
        downloader.new DownloadTask<>(request, null).run();
        assertEquals(1, count(server, "GET /sound/coin.wav"));
    }

    @Test
    public void resourceDownloaderGoesOnPastASoundOfUnknownLength() throws Exception {
        server = new LoyaltyServer();
        server.start();
        ResourceDownloader downloader = new ResourceDownloader(RuntimeEnvironment.getApplication());
        // The first URL is served without a content length; the downloader must still go on to the
        // next URL and cache it.
        downloader.new DownloadTask<>(new ConnectionHelper<>(Arrays.asList(server.rootUrl() + "/sound/streamed.wav?chunked",
                server.rootUrl() + "/sound/bell.wav")), null).run();
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "syriraSdk_cache/sounds/bell.wav");
        await(() -> cached.length() > 44);
    }

    @Test
    public void aSoundWhoseDownloadBreaksOffIsNotCached() throws Exception {
        SoundCache cache = new SoundCache(RuntimeEnvironment.getApplication());
        // The stream yields 100 zero bytes and then throws, as a dropped connection would. The
        // broken file must not be left in the cache, while the intact 100-byte stream is stored
        // whole.
        cache.saveStream("broken.wav", new SequenceInputStream(new ByteArrayInputStream(new byte[100]), new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("connection reset");
            }
        }));
        cache.saveStream("whole.wav", new ByteArrayInputStream(new byte[100]));
        await(() -> new File(cache.pathFor("whole.wav")).length() == 100);
        assertFalse(new File(cache.pathFor("broken.wav")).exists());
    }

    @Test
    public void storeItemToJsonLeavesOutAnUnsetInitialPrice() throws Exception {
        // An unset initial price is left out of the JSON entirely; once set, it is written.
        JSONObject json = new StoreItem.Builder().withSku("gems_100").withCurrency("USD").withPrice(0.99).withPromo("Best value").build().toJson();
        assertEquals("gems_100", json.getString("sku"));
        assertEquals(0.99, json.getDouble("price"), 0);
        assertEquals("Best value", json.getString("promoText"));
        assertFalse(json.has("initialPrice"));
        assertEquals(4.99, new StoreItem.Builder().withInitialPrice(4.99).build().toJson().getDouble("initialPrice"), 0);
    }

    @Test
    public void aPendingRedemptionIsCompletedOnTheServerByTheHost() throws Exception {
        server = LoyaltyTestSupport.startSdk();
        AtomicReference<JSONObject> completed = new AtomicReference<>();
        AtomicReference<Object> started = new AtomicReference<>();
        RedemptionManager manager = new RedemptionManager(new RedemptionCompleteResultListener() {
            @Override
            public void success(JSONObject result) {
                completed.set(result);
            }

            @Override
            public void failure(ApiError error) {
                throw new AssertionError(error.toString());
            }
        }, Syrira.getInstance().networkManager);
        // Starting a redemption gives a LoyTransaction whose redemption is pending, while the
        // server still lists the reward as active.
        manager.redeem("ach-daily-3", "1", new RedemptionStartResultListener() {
            @Override
            public void success(Object result) {
                started.set(result);
            }

            @Override
            public void failure(ApiError error) {
                throw new AssertionError(error.toString());
            }
        });
        await(() -> started.get() != null);
        LoyTransaction transaction = (LoyTransaction) started.get();
        assertEquals("pending", transaction.getRedeem().getRedemption().getStatus());
        assertEquals("active", server.rewardStatus("ach-daily-3"));

        // The host reports completion with the redemption id; the server then marks the reward as
        // claimed and the completion listener receives the result.
        Syrira.getInstance().redemptionIsCompleted(true, transaction.getRedeem().getRedemption().getId());
        await(() -> completed.get() != null);
        assertEquals("claimed", server.rewardStatus("ach-daily-3"));
        manager.close();
    }
}
