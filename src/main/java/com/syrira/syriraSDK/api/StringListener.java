package com.syrira.syriraSDK.api;

public interface StringListener extends EventListener<String> {

    void onSuccess(String body);
}
