package com.syrira.syriraSDK.core.network.api.connection;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One request for a list of URLs whose results are of type T; it is also the handle that image
 * callbacks receive.
 */
public class ConnectionHelper<T> {
    private final List<String> urls;

    public ConnectionHelper(List<String> urls) {
        this.urls = urls != null ? urls : new ArrayList<>();
    }

    public int size() {
        return urls.size();
    }

    public URL urlAt(int index) throws MalformedURLException {
        return new URL(urls.get(index));
    }

    public static void configure(HttpURLConnection conn) throws ProtocolException {
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setRequestMethod("GET");
        conn.setInstanceFollowRedirects(true);
    }
}
