/*
 * REST client that builds and sends every call to the Syrira server through one shared path. Each
 * public method picks an endpoint and either query params or a JSON body, then calls sendRequest.
 * sendRequest writes these into the single RequestData held by the client, adds identity and auth
 * headers from Preferences and AppConfig, attaches a ResponseHandler and runs a new HttpTask built
 * from those fields. The handler passes results to the listener according to its runtime type, and
 * an error with code 555 also triggers the app's start-config callback.
 */
package com.syrira.syriraSDK.network.api;

import android.os.Build;
import android.util.Base64;

import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.api.EventListener;
import com.syrira.syriraSDK.api.JSONEventListener;
import com.syrira.syriraSDK.api.NotificationCallback;
import com.syrira.syriraSDK.api.RedemptionCompleteFlowListener;
import com.syrira.syriraSDK.api.RedemptionStartFlowListener;
import com.syrira.syriraSDK.api.StringListener;
import com.syrira.syriraSDK.api.StringResponseListener;
import com.syrira.syriraSDK.config.callback.StartConfigCallback;
import com.syrira.syriraSDK.data.local.AppConfig;
import com.syrira.syriraSDK.data.local.Preferences;
import com.syrira.syriraSDK.core.network.api.request.HttpTask;
import com.syrira.syriraSDK.core.network.api.request.RequestData;
import com.syrira.syriraSDK.core.network.api.request.RequestType;
import com.syrira.syriraSDK.core.network.api.request.ResponseHandler;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.utils.json.JsonMapper;
import com.syrira.syriraSDK.utils.json.MappingException;
import com.syrira.syriraSDK.utils.logging.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rest client for executing request to Syrira Server
 *
 */

public class ApiClient {

    /**
     * A single instance reused by every call; each sendRequest overwrites all its fields and
     * passes them to the HttpTask it creates, so nothing from an earlier call is meant to carry
     * over.
     */
    private final RequestData request;
    private final AppConfig config;
    /**
     * Public and settable; the headers are added only while it is non-null.
     */
    public Preferences prefs;


    public ApiClient(String baseUrl, Preferences prefs, AppConfig config) {

        this.config = config;

        request = new RequestData();
        request.baseUrl = baseUrl;

        this.prefs = prefs;
    }

    /**
     * Keeps just "message" and "code", so {"message":"Low","code":"E1","x":1} becomes
     * {"message":"Low","code":"E1"}. If the body is not a JSON object or either key is missing,
     * the fixed text below is returned instead.
     */
    static String parseErrorMessage(String errorBody) {
        try {
            JSONObject jsonObject = new JSONObject(errorBody);
            return
                    new JSONObject()
                            .put("message", jsonObject.getString("message"))
                            .put("code", jsonObject.getString("code"))
                            .toString();
        } catch (JSONException ignored) {
            return "Error on parsing JSON from network";
        }
    }

    /**
     * Fills the shared request, attaches the Syrira headers and a response handler, then runs an
     * HttpTask. The listener's concrete type decides which callback receives the result.
     */
    protected final <T> void sendRequest(
            final Class<T> responseType,
            final String endpoint,
            Object body,
            HashMap<String, String> params,
            ApiError response,
            final EventListener<?> eventListener
    ) {

        // Params and body are written to the log as they are.
        Logger.log("Request : EndPoint /" + endpoint + " with Params " + params);
        Logger.log("Request : Body : " + body);

        if (request == null) {
            return;
        }

        request.endpoint = endpoint;
        request.apiResponse = response;
        request.params = params;
        request.requestType = RequestType.DEFAULT;
        request.body = body;

        HashMap<String, String> headers = new HashMap<>();

        // Headers are added only when both prefs and config exist. Otherwise the request goes
        // out with an empty header map.
        if (prefs != null && config != null) {

            // NO_WRAP: no line break is appended. The API key bytes use the platform default charset.
            String authorization = "Basic " + new String(Base64.encode(config.apiKey.getBytes(), Base64.NO_WRAP));

            // With appName "Demo", bundleId "com.d" and sdkVersion "1.4.0" this gives
            // "Demo/com.d/Syrira-SDK/1.4.0".
            headers.put("X-Syrira-App", String.format("%s/%s/%s/%s", config.appName, config.bundleId, "Syrira-SDK", config.sdkVersion));
            headers.put("X-Syrira-ID", prefs.syriraId);
            // Carriage returns, line feeds and commas are stripped from the model only, so "Pixel,
            // 7" is sent as "Pixel 7" while brand and release are sent unchanged.
            headers.put("X-Syrira-Device", String.format("%s/%s/%s", Build.BRAND, Build.MODEL.replaceAll("[\\r\\n,]", ""), Build.VERSION.RELEASE));
            headers.put("User-Agent", config.userAgent);
            // Drops the dots, so "1.4.0" is sent as "140".
            headers.put("X-Syrira-SDK-Version", config.sdkVersion.replaceAll("\\.", ""));
            headers.put("X-Device-ID", prefs.deviceId);
            headers.put("Authorization", authorization);
            // The format header asks for "fbs_json" when fbsFormat is set and for "json"
            // otherwise.
            headers.put("x-syrira-format", config.fbsFormat ? "fbs_json" : "json");
        }

        request.headers = headers;

        // The instanceof checks run in order and only the first match is called, so a listener
        // that implements several of these interfaces receives only the earliest one in the list.
        request.responseHandler = new ResponseHandler() {
            @Override
            public void handleResponse(ApiError response) {
                Logger.log("Response : Response /" + endpoint + " " + response.body);
                if (eventListener != null) {
                    try {
                        if (eventListener instanceof JSONEventListener) {
                            // If the body is not valid JSON, the outer catch only prints the error
                            // and the JSONEventListener gets no call at all.
                            JSONObject jsonObject = new JSONObject(response.body);
                            ((JSONEventListener) eventListener).onSuccess(jsonObject);
                        } else if (eventListener instanceof StringListener) {
                            ((StringListener) eventListener).onSuccess(response.body);
                        } else if (eventListener instanceof StringResponseListener) {
                            ((StringResponseListener) eventListener).onSuccess(response.body);
                        } else if (eventListener instanceof NotificationCallback) {
                            // Updates the shared LoyaltyManager with the "notifications" object
                            // before reporting its total. If that key is missing, the error is
                            // printed and the callback is skipped.
                            try {
                                JSONObject responseBody = new JSONObject(response.body);
                                LoyaltyManager loyaltyManager = LoyaltyManager.getInstance();
                                loyaltyManager.update(responseBody.getJSONObject("notifications"));
                                int unSeenCount = loyaltyManager.counter.getTotal();
                                ((NotificationCallback) eventListener).notificationCount(unSeenCount);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (eventListener instanceof ApiCallback) {
                            // Every caller in this class passes a null responseType, so
                            // ApiCallback listeners get a null model and read the raw ApiError
                            // themselves.
                            if (responseType == null) {
                                ((ApiCallback) eventListener).onSuccess(null, response);
                            } else {
                                // If mapping fails, the same response is passed to onError instead
                                // of onSuccess.
                                try {
                                    ((ApiCallback) eventListener).onSuccess(JsonMapper.fromJson(responseType, new JSONObject(response.body)), response);
                                } catch (MappingException | JSONException e) {
                                    e.printStackTrace();
                                    ((ApiCallback) eventListener).onError(response);
                                }
                            }
                        } else if (eventListener instanceof RedemptionStartFlowListener) {
                            ((RedemptionStartFlowListener) eventListener).onSuccess(response.body);
                        } else if (eventListener instanceof RedemptionCompleteFlowListener) {
                            ((RedemptionCompleteFlowListener) eventListener).onSuccess(response.body);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }


            @Override
            public void handleError(ApiError response) {
                Logger.log("Response : Error  /" + endpoint + " " + response.toString());

                // Only ApiCallback, StringResponseListener and the two redemption listeners are
                // told of errors; JSON, String and notification listeners get no call.
                if (eventListener != null) {
                    if (eventListener instanceof ApiCallback) {
                        ((ApiCallback) eventListener).onError(response);
                    } else if (eventListener instanceof StringResponseListener) {
                        ((StringResponseListener) eventListener).onError(response.body);
                    } else if (eventListener instanceof RedemptionStartFlowListener) {
                        ((RedemptionStartFlowListener) eventListener).onError(parseErrorMessage(response.errorBody()));
                    } else if (eventListener instanceof RedemptionCompleteFlowListener) {
                        ((RedemptionCompleteFlowListener) eventListener).onError(parseErrorMessage(response.errorBody()));
                    }
                }

                // This runs whether or not a listener was given, so even a call with no listener,
                // such as report, can trigger the start-config callback.
                if (response.code == 555) {
                    StartConfigCallback startConfigCallback = Syrira.getInstance().getStartConfigCallback();
                    if (startConfigCallback != null) {
                        startConfigCallback.onStartConfig();
                    }
                }
            }
        };

        // The task gets the field values just written above.
        HttpTask task = new HttpTask(request.baseUrl,
                request.endpoint,
                request.apiResponse,
                request.requestType,
                request.params,
                request.headers,
                request.body);

        task.tag = request.tag;
        task.responseHandler = request.responseHandler;
        task.execute();
    }

    public void queryDetailView(String id, String type, ApiCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("type", type);
        // Sends "id" and "type" as params with no body.
        sendRequest(null, "query/detailView", null, params, null, callback);
    }

    /** The ids are sent comma-joined; the callback reads the items from its response's body. */
    public void queryItems(List<String> ids, String type, String assetLevel, String level, ApiCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // An empty list sends an empty "ids" value.
        params.put("ids", String.join(",", ids));
        params.put("type", type);
        params.put("assetLevel", assetLevel);
        params.put("level", level);
        sendRequest(null, "query/items", null, params, null, callback);
    }

    /** Marks the notifications of these offers or rewards as seen; no answer is read. */
    public void report(String type, String origin, String... ids) {
        // report("offer", "home", "7", "9") sends
        // {"type":"offer","origin":"home","ids":["7","9"]}. With no listener the result is only
        // logged.
        sendRequest(null, "notifications/seen", json("type", type, "origin", origin, "ids", new JSONArray(Arrays.asList(ids))), null, null, null);
    }

    public void startRedemption(String rewardId, String amount, RedemptionStartFlowListener listener) {
        // Sends {"rewardId":…,"amount":…}; on failure the listener gets the message and code
        // picked out by parseErrorMessage.
        sendRequest(null, "redemptions", json("rewardId", rewardId, "amount", amount), null, null, listener);
    }

    public void completeRedemption(String redemptionId, boolean successful, RedemptionCompleteFlowListener listener) {
        // The id is inserted into the path as given and the body is {"successful":true} or
        // {"successful":false}.
        sendRequest(null, "redemptions/" + redemptionId + "/complete", json("successful", successful), null, null, listener);
    }

    public void fetchNotifications(NotificationCallback callback) {
        // The response's "notifications" object updates LoyaltyManager before the callback
        // receives the count.
        sendRequest(null, "notifications", null, null, null, callback);
    }

    public void fetchStartConfig(JSONEventListener listener) {
        // The listener gets the response body parsed as one JSONObject.
        sendRequest(null, "start", null, null, null, listener);
    }

    /** The scratch card (its detail view and grid) of a scratch offer; the scratch id is the offer id. */
    public void loadScratch(String id, ApiCallback callback) {
        sendRequest(null, "scratch/" + id, null, null, null, callback);
    }

    /** Ends the scratching: the server decides "win" or "lose". */
    public void completeScratch(String id, ApiCallback callback) {
        // The body is an empty JSON object, not null.
        sendRequest(null, "scratch/" + id + "/complete", new JSONObject(), null, null, callback);
    }

    public void claimScratch(String id, ApiCallback callback) {
        sendRequest(null, "scratch/" + id + "/claim", new JSONObject(), null, null, callback);
    }

    /** The objectives offer with its groups and steps. */
    public void fetchObjectives(String offerId, ApiCallback callback) {
        sendRequest(null, "objectives/" + offerId, null, null, null, callback);
    }

    public void claimStep(String stepId, ApiCallback callback) {
        // Like the scratch calls, it sends an empty JSON object as the body.
        sendRequest(null, "objectives/steps/" + stepId + "/claim", new JSONObject(), null, null, callback);
    }

    /** Builds a request body from key, value pairs. */
    private static JSONObject json(Object... keyValues) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                // Pairs are read two at a time, so an odd number of arguments throws
                // ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException.
                // Neither is caught here. A JSONException stops the loop and returns the pairs
                // already added.
                body.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }
}
