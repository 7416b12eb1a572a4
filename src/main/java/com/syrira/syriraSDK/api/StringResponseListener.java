package com.syrira.syriraSDK.api;

public interface StringResponseListener extends EventListener<String> {

    void onSuccess(String body);

    void onError(String body);
}
