package com.syrira.syriraSDK.net.client.request.call.callback;

import com.syrira.syriraSDK.core.network.api.connection.ConnectionHelper;

import java.util.List;

public interface ImageCallback<T> {

    /**
     * Called only when every URL loaded; the list is in URL order.
     */
    void onSuccess(ConnectionHelper<T> request, List<T> result);

    /**
     * Gets the request back but no results.
     */
    void onFailure(ConnectionHelper<T> request);
}
