package com.syrira.syriraSDK.api;

import org.json.JSONObject;

public interface JSONEventListener extends EventListener<JSONObject> {

    void onSuccess(JSONObject json);
}
