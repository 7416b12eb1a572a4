package com.syrira.syriraSDK.api;

public interface RedemptionStartFlowListener extends EventListener<String> {

    void onSuccess(String body);

    /**
     * errJson is {"message","code"} from the server's error, or a fixed text when it was not JSON.
     */
    void onError(String errJson);
}
