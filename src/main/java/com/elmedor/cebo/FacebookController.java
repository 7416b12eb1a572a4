/*
 * Connects native code to the Facebook SDK for login, friend lists, user info, publish permission
 * and game requests. onMainActivityCreate must run first: it sets the app id and creates the
 * CallbackManager, and handleActivityResult feeds activity results to that manager so the login
 * and dialog callbacks fire. openSession reports an existing token to native code straight away;
 * otherwise it starts a read-permission login with isLoggingIn set. A successful login then goes
 * through loadListOfFriends, which reports the login together with the friend ids. While
 * pendingReauthorizeCallbackId holds an id, the shared login callback serves the
 * publish-permission flow instead.
 */
package com.elmedor.cebo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookController extends NativeInvoker {

    private static final String TAG = FacebookController.class.getName();
    private CallbackManager callbackManager;

    /**
     * -1 means no publish reauthorization is waiting; any other value is the native callback id
     * that the next login result must answer.
     */
    private int pendingReauthorizeCallbackId;
    /**
     * Set true only by a successful publish login; cancel, error and logout set it false again.
     */
    private boolean isPublishGranted;
    /**
     * True from the moment openSession starts a login until the friend list response or a failed
     * login arrives; it tells loadListOfFriends whether to report a login.
     */
    private boolean isLoggingIn;

    FacebookController(final CEBOApplication app) {
        super(app);
        this.pendingReauthorizeCallbackId = -1;
        this.isPublishGranted = false;
        isLoggingIn = false;
    }

    @Override
    public void onMainActivityCreate(Bundle savedInstanceState) {
        FacebookSdk.setApplicationId(app.get().getMainActivity().getString(R.string.FACEBOOK_APP_ID));
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(
                callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // One callback serves both kinds of login, so the pending id decides which
                        // flow a result belongs to. The id is reset to -1 after it is answered, so
                        // the next result goes to the normal login flow.
                        if (pendingReauthorizeCallbackId != -1) {
                            isPublishGranted = true;
                            requestCallback(pendingReauthorizeCallbackId, true);
                            pendingReauthorizeCallbackId = -1;
                        } else {
                            // A read login is not reported yet; loadListOfFriends reports it
                            // together with the friend ids.
                            loadListOfFriends();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled login is handled like an error: a publish request is
                        // answered false, and a read login is reported as failed with an empty
                        // message.
                        if (pendingReauthorizeCallbackId != -1) {
                            isPublishGranted = false;
                            requestCallback(pendingReauthorizeCallbackId, false);
                            pendingReauthorizeCallbackId = -1;
                        } else {
                            isLoggingIn = false;
                            nativeLoginFailed("");
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if (pendingReauthorizeCallbackId != -1) {
                            isPublishGranted = false;
                            requestCallback(pendingReauthorizeCallbackId, false);
                            pendingReauthorizeCallbackId = -1;
                        } else {
                            isLoggingIn = false;
                            nativeLoginFailed("");
                        }
                    }
                });
    }

    @Override
    public void onMainActivityResume(Activity activity) {

    }

    @Override
    public void onMainActivityPause(Activity activity) {

    }

    @Override
    public void onMainActivitySaveInstanceState(Bundle outState) {

    }

    @Override
    public void onMainActivityDestroy() {

    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Any exception is printed and swallowed, including the one thrown when
            // onMainActivityCreate has not yet created callbackManager.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initLinker() {
        init();
    }

    private void updateUserInfo() {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A failed request passes a null object, so all four values arrive at
                        // native code as empty strings.
                        String userId = getUserInfoParameter(object, "id");
                        String email = getUserInfoParameter(object, "email");
                        String firstName = getUserInfoParameter(object, "first_name");
                        String lastName = getUserInfoParameter(object, "last_name");
                        nativeUserInfoUpdated(userId, email, firstName, lastName);
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id, first_name, last_name, email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Returns "" when the object is null or lacks the field, so callers never get null.
     */
    private String getUserInfoParameter(JSONObject object, String name) {
        String res = "";
        if (object != null) {
            try {
                res = object.getString(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public native void init();

    private void logout() {
        // Clearing isLoggingIn makes a friend list response that arrives later skip the login
        // report.
        isLoggingIn = false;
        isPublishGranted = false;
        LoginManager.getInstance().logOut();
    }

    private void openSession(boolean withFriendsPermission) {
        // With withFriendsPermission, the current token must hold every read permission that
        // native code lists; without it, any current token is enough.
        if (isSessionAvailable(withFriendsPermission)) {
            nativeLogin(
                    AccessToken.getCurrentAccessToken().getToken(),
                    AccessToken.getCurrentAccessToken().getUserId());
        } else {
            // Set before the login starts so that the friend list callback that follows success
            // reports the login.
            isLoggingIn = true;
            LoginManager.getInstance()
                    .logInWithReadPermissions(app.get().getMainActivity(), Arrays.asList(readPermissions()));
        }
    }

    private native void nativeLogin(String accessToken, String userId);

    private native void inviteRequestSent();

    private native void inviteRequestCancelled();

    private native void inviteRequestNetworkError();

    private native void nativeUserInfoUpdated(String userId, String email, String firstName, String lastName);

    private native String[] publishPermissions();

    private native String[] readPermissions();

    private native void requestCallback(int callbackId, boolean success);

    private boolean isSessionAvailable(boolean withFriendsPermission) {
        boolean res = AccessToken.getCurrentAccessToken() != null;
        if (res && withFriendsPermission) {
            res = AccessToken.getCurrentAccessToken().getPermissions()
                    .containsAll(Arrays.asList(readPermissions()));
        }
        return res;
    }

    private boolean canInvite(String text, String imageUrl) {
        return false;
    }

    private void invite(String destId, String message, String title, String imageUrl) {

    }

    private void sendRequestToUser(final String[] users,
                                   String message,
                                   String title,
                                   String tournamentId,
                                   String linkUrl,
                                   final int callbackId) {
        final MainActivity activity = app.get().getMainActivity();
        // Without an activity no dialog can be shown, so the callback is answered false at once.
        if (activity == null) {
            requestCallback(callbackId, false);
            return;
        }
        GameRequestContent content = new GameRequestContent.Builder()
                .setActionType(GameRequestContent.ActionType.SEND)
                .setTitle(title)
                .setMessage(message)
                .setObjectId(tournamentId)
                .setData(linkUrl)
                .setTo(TextUtils.join(",", users))
                .build();
        GameRequestDialog requestDialog = new GameRequestDialog(activity);
        // The dialog uses the same CallbackManager, so its result arrives through
        // handleActivityResult and answers callbackId exactly once, with true only on success.
        requestDialog.registerCallback(
                callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {

                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {
                        requestCallback(callbackId, true);
                    }

                    @Override
                    public void onCancel() {
                        requestCallback(callbackId, false);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        requestCallback(callbackId, false);
                    }
                });
        requestDialog.show(content);
    }


    private void shareAction(String[] users) {
    }

    private void reauthorizePublish(int callbackId) {
        // When publish permission is already held, the callback is answered true without opening a
        // login.
        if (isPublishGranted()) {
            requestCallback(callbackId, true);
        } else {
            // Stored so that the shared login callback answers this id once the publish login
            // finishes.
            this.pendingReauthorizeCallbackId = callbackId;
            List<String> permissionNeeds = new ArrayList<String>();
            for (String item : publishPermissions())
                permissionNeeds.add(item);
            LoginManager.getInstance()
                    .logInWithPublishPermissions(app.get().getMainActivity(), Arrays.asList(publishPermissions()));
        }
    }


    private boolean isSocialSessionAvailable() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    private boolean isPublishGranted() {
        return this.isPublishGranted;
    }

    private void getFriends() {
        loadListOfFriends();
    }

    private void loadListOfFriends() {
        GraphRequest request = GraphRequest.newMyFriendsRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONArrayCallback() {

                    @Override
                    public void onCompleted(JSONArray array, GraphResponse response) {
                        // A null array from a failed request gives an empty friend list. An entry
                        // without a readable id becomes "": [{"id":"1"}, {}] gives ["1", ""].
                        String[] friends = new String[array != null ? array.length() : 0];
                        if (array != null) {
                            Logger.d(TAG, array.toString());
                            String id;
                            for (int i = 0; i < array.length(); ++i) {
                                try {
                                    id = array.getJSONObject(i).getString("id");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    id = "";
                                }
                                friends[i] = id;
                            }
                        }
                        // Only a login in progress is reported here; plain getFriends calls go
                        // straight to getFriendsCallback.
                        if (isLoggingIn) {
                            isLoggingIn = false;
                            // The token is checked again because it may have been cleared while
                            // the request ran.
                            if (isSocialSessionAvailable()) {
                                nativeLoginWithFriends(
                                        AccessToken.getCurrentAccessToken().getToken(),
                                        AccessToken.getCurrentAccessToken().getUserId(), friends);
                            } else {
                                nativeLoginFailed("");
                            }
                        }
                        // Runs on every response, so during a login native code gets the login
                        // report first and then the same list again.
                        getFriendsCallback(friends);
                    }
                }
        );
        request.executeAsync();
    }

    private native void getFriendsCallback(String[] friends);

    private native void nativeLoginWithFriends(String accessToken, String userId, String[] friends);

    private native void nativeLoginFailed(String error);
}
