/*
 * Serves as an HTTP transport for Thrift calls: writeData appends to a buffer, flush sends the
 * whole buffer as one POST to the URL given to open, and readData then reads from the stored
 * response body. open must come before flush, since it builds the client; no connection is held
 * between calls, and the closed flag only records open and close. Cookies are kept in shared
 * preferences through one jar shared by all instances.
 */
package com.elmedor.cebo;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ThriftHttpClient {
    private OkHttpClient client;
    private String url;
    private static ClearableCookieJar cookieJar;
    private boolean closed = true;
    private ByteArrayOutputStream writeBuffer = new ByteArrayOutputStream();
    private ByteArrayInputStream readBuffer;

    /**
     * The one timeout, in milliseconds, applies separately to connect, write and read. The result
     * is always true.
     */
    public boolean open(String url, int timeout) {
        this.url = url;

        // Built once; every later client reuses the same jar and so the same cookies.
        if (cookieJar == null) {
            cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(MainActivity.getContext()));
        }

        client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .cookieJar(cookieJar)
                .build();
        closed = false;
        return true;
    }

    private static void clearCookies() {
        if (cookieJar == null) {
            cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(MainActivity.getContext()));
        }
        cookieJar.clear();
    }

    public void flush() {
        // The body has no media type; the Content-Type header below supplies it. FORCE_NETWORK
        // skips any HTTP cache.
        RequestBody body = RequestBody.create(null, writeBuffer.toByteArray());

        Request.Builder builder = new Request.Builder().url(url)
            .addHeader("Content-Type", "application/x-thrift")
            .addHeader("Accept", "application/x-thrift")
            .addHeader("User-Agent", "Thrift/0.10 (C++/THttpClient)")
            .cacheControl(CacheControl.FORCE_NETWORK)
            .post(body);

        Request request = builder.build();
        try {
            // Blocks the caller until the whole response arrives; the Firebase wrapper records the
            // call for performance monitoring. The body is kept whatever the HTTP status.
            Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
            ResponseBody responseBody = response.body();
            byte[] responseBytes = responseBody != null ? responseBody.bytes() : new byte[0];

            // Emptying the buffer makes the next request start fresh rather than resend these
            // bytes.
            writeBuffer.reset();
            readBuffer = new ByteArrayInputStream(responseBytes);
        } catch (IOException e) {
            e.printStackTrace();
            // The failed request is dropped, and no response is left to read: readData returns 0.
            writeBuffer.reset();
            readBuffer = null;
        }
    }

    public void close(){
        closed = true;
    }

    public int readData(byte[] buffer) {
        int res = 0;
        try {
            if (readBuffer != null) {
                // ByteArrayInputStream returns -1 once the response has been fully read, and 0
                // only for an empty buffer.
                res = readBuffer.read(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    public boolean isClosed() {
        return closed;
    }

    public void writeData(byte[] data) {
        try {
            writeBuffer.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
