package com.syrira.syriraSDK.core.network.api.download;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.syrira.syriraSDK.core.network.api.connection.ConnectionHelper;
import com.syrira.syriraSDK.loyalty.base.ImageLoaderCallback;
import com.syrira.syriraSDK.loyalty.base.ImageTransitionListener;
import com.syrira.syriraSDK.loyalty.base.MultiLoaderCallback;
import com.syrira.syriraSDK.net.client.request.call.callback.ImageCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads bitmaps in the background, keeps them in memory by URL and delivers them on the main
 * thread. A load succeeds only if every URL loads; an empty list fails.
 */
public final class ImageLoader {
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public void load(List<String> urls, ImageCallback<Bitmap> callback) {
        ConnectionHelper<Bitmap> request = new ConnectionHelper<>(urls);
        loadBitmaps(urls != null ? urls : Collections.emptyList(), new MultiLoaderCallback() {
            @Override
            public void onSuccess(List<Bitmap> bitmaps) {
                if (callback != null) callback.onSuccess(request, bitmaps);
            }

            @Override
            public void onProgress(int downloaded, int total) {
            }

            @Override
            public void onError() {
                if (callback != null) callback.onFailure(request);
            }
        });
    }

    public void load(String url, ImageCallback<Bitmap> callback) {
        load(url != null ? Collections.singletonList(url) : Collections.emptyList(), callback);
    }

    /**
     * Shows the first bitmap in the view; a failure leaves the view as it is.
     */
    public void loadImage(List<String> urls, ImageView view) {
        load(urls, new ImageCallback<Bitmap>() {
            @Override
            public void onSuccess(ConnectionHelper<Bitmap> request, List<Bitmap> result) {
                view.setImageBitmap(result.get(0));
            }

            @Override
            public void onFailure(ConnectionHelper<Bitmap> request) {
            }
        });
    }

    public void loadImage(String url, ImageView view) {
        loadImage(url != null ? Collections.singletonList(url) : Collections.emptyList(), view);
    }

    /** The first bitmap as a drawable, or null when the load fails. */
    public void load(List<String> urls, ImageTransitionListener listener) {
        load(urls, new ImageCallback<Bitmap>() {
            @Override
            public void onSuccess(ConnectionHelper<Bitmap> request, List<Bitmap> result) {
                listener.onLoaded(new BitmapDrawable(Resources.getSystem(), result.get(0)));
            }

            @Override
            public void onFailure(ConnectionHelper<Bitmap> request) {
                listener.onLoaded(null);
            }
        });
    }

    public void load(String url, ImageTransitionListener listener) {
        load(url != null ? Collections.singletonList(url) : Collections.emptyList(), listener);
    }

    public void loadBitmap(String url, ImageLoaderCallback callback) {
        loadBitmaps(url != null ? Collections.singletonList(url) : Collections.emptyList(), new MultiLoaderCallback() {
            @Override
            public void onSuccess(List<Bitmap> bitmaps) {
                callback.onSuccess(bitmaps.get(0));
            }

            @Override
            public void onProgress(int downloaded, int total) {
                callback.onProgress(downloaded, total);
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }

    /** Reports progress after each URL, then all bitmaps in URL order, or an error. */
    public void loadBitmaps(List<String> urls, MultiLoaderCallback callback) {
        executor.execute(() -> {
            List<Bitmap> bitmaps = new ArrayList<>();
            for (String url : urls) {
                Bitmap bitmap = fetch(url);
                if (bitmap == null) break;
                bitmaps.add(bitmap);
                int downloaded = bitmaps.size();
                mainHandler.post(() -> callback.onProgress(downloaded, urls.size()));
            }
            boolean ok = !urls.isEmpty() && bitmaps.size() == urls.size();
            mainHandler.post(() -> {
                if (ok) {
                    callback.onSuccess(bitmaps);
                } else {
                    callback.onError();
                }
            });
        });
    }

    private Bitmap fetch(String url) {
        if (url == null) return null;
        Bitmap cached = cache.get(url);
        if (cached != null) return cached;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            ConnectionHelper.configure(conn);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            Bitmap bitmap;
            try (InputStream in = conn.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            conn.disconnect();
            if (bitmap != null) cache.put(url, bitmap);
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }
}
