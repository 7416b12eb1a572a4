/*
 * Downloads the files listed in a ConnectionHelper into the sound cache, skipping those already
 * stored. A DownloadTask walks the URLs in order and uses each URL's last path segment as its
 * cache key. A file already in the cache counts as loaded. Otherwise the task fetches the URL and
 * hands the open stream to SoundCache, which writes it later on its own thread. All tasks share
 * the outer soundCache and mainHandler, and at the end each task posts one of two main-thread
 * callbacks depending on whether every URL was loaded.
 */
package com.syrira.syriraSDK.core.network.api.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.syrira.syriraSDK.core.network.api.connection.ConnectionHelper;
import com.syrira.syriraSDK.core.network.api.download.cache.SoundCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Download  in background for the caching process
 */

public final class ResourceDownloader {
    /**
     * Lets a task running on a background thread post its end-of-batch result to the main thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final SoundCache soundCache;
    /**
     * With an unbounded LinkedBlockingQueue the pool never grows past its 9 core threads, so the
     * maximum of 128 and the zero keep-alive have no effect; extra tasks wait in the queue.
     */
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(9, 128, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    public ResourceDownloader(Context context) {
        soundCache = new SoundCache(context);
    }

    public final class DownloadTask<T> implements Runnable {
        ConnectionHelper<T> request;
        DownloadCallback<T> listener;

        public DownloadTask(ConnectionHelper<T> request, DownloadCallback<T> listener) {
            this.request = request;
            this.listener = listener;
        }

        private static String fileNameOf(String url) {
            return url.substring(url.lastIndexOf('/') + 1).split("\\?")[0].split("#")[0];
        }


        @Override
        public final void run() {
            try {
                // Counts the URLs that are cached or were fetched, so the total can be compared
                // with request.size() at the end.
                List<Integer> loaded = new ArrayList<>(request.size());
                for (int i = 0; i < request.size(); i++) {
                    URL url = request.urlAt(i);
                    if (request != null) {
                        String key = fileNameOf(url.toString());
                        if (key == null) {
                            throw new NullPointerException("key == null");
                        }
                        File cached;
                        // If the cache folder could not be created, enabled is false and every URL
                        // is downloaded again.
                        if (soundCache.enabled) {
                            cached = new File(soundCache.pathFor(key));
                            if (!cached.exists()) {
                                cached = null;
                            }
                        } else {
                            cached = null;
                        }
                        // Already in the cache, skip the download
                        if (cached != null) {
                            loaded.add(i);
                            continue;
                        }
                    }
                    HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    ConnectionHelper.configure(conn);
                    // getResponseCode sends the request; any status other than 200 only
                    // disconnects, and that URL counts as not loaded.
                    int status = conn.getResponseCode();
                    if (status == HttpURLConnection.HTTP_OK) {
                        // An unknown content length or null content skips this URL, which then
                        // counts as an error; the loop goes on with the next one.
                        if (conn.getContentLength() == -1) {
                            conn.disconnect();
                            continue;
                        }
                        if (conn.getContent() == null) {
                            conn.disconnect();
                            continue;
                        }
                        // The stream and connection stay open here because saveStream reads and
                        // closes the stream later on the cache thread, so this loop does not wait
                        // for files to be written before the final post.
                        final InputStream in = new BufferedInputStream(conn.getInputStream());

                        loaded.add(status);

                        if (request != null) {
                            soundCache.saveStream(fileNameOf(url.toString()), in);
                        }
                    } else {
                        conn.disconnect();
                    }
                }

                // Example: three URLs, one cached, one answered 200 and one answered 404 give a
                // count of 2, not 3, so the error branch is posted.
                if (loaded.size() == request.size()) {
                    // Compleatly download
                    mainHandler.post(() -> {
                    });

                } else {
                    // At least one error has occur
                    mainHandler.post(() -> {
                    });
                }

            } catch (MalformedURLException e) {
                // A bad URL or an I/O failure ends the whole loop at that URL, and neither
                // main-thread post is made.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public interface DownloadCallback<T> {

    }
}
