/*
 * Stand-in for the game's C++ core (libceboandroid.so): one plain JNI function for each native
 * method of com.elmedor.cebo. There is no game logic here.
 *
 * Methods that return nothing are callbacks into the core: each records its call by calling
 * com.elmedor.cebo.nativecore.NativeCalls.record(name, args) with the name "Class.method" (e.g.
 * "Utils.onLoadImageNative") and its arguments (int as Integer, boolean as Boolean, float as
 * Float; objects, arrays and maps as they are).
 *
 * Methods that return give these plain values (they do not record):
 *   MainActivity.getNativeResourceString(name): "ALERT_BTN_QUIT" -> "Quit",
 *       "ALERT_QUIT_BODY" -> "Do you want to quit the game?", "ALERT_BTN_OK" -> "OK",
 *       "ALERT_BTN_CANCEL" -> "Cancel", any other name -> the name itself (null -> "").
 *   MainActivity.getCurrentDeviceID() -> "cebo-stub-device-0001"
 *   Utils.getInviteUrlParameter() -> "invite"
 *   Utils.getPromoUrlParameter() -> "promo"
 *   Utils.getDeepLinkingUrlParameter() -> "deeplink"
 *   Utils.getLinkAvatarNative() -> "https://avatars.cebo.invalid/avatar?d="
 *       Utils.getAvatarUrl appends the Base64 of the blurred id list straight to this prefix, so
 *       the prefix ends in a query key: the token (which may hold '/', '+', '=') is one query value.
 *       The host is a reserved .invalid name, so a download fails as it does offline.
 *   Utils.blurNative(ids) -> the UTF-8 bytes of ids (an empty array for null)
 *   Utils.getTrackerIDNative() -> "cebo-tracker"
 *   FacebookController.readPermissions() -> {"public_profile", "email", "user_friends"}
 *   FacebookController.publishPermissions() -> {"publish_actions"}
 *   InAppPurchases.getPurchasedProductPrice(productId) -> "0.99"
 *   InAppPurchases.getPurchasedProductCurrency(productId) -> "USD"
 *
 * NativeCalls is looked up on every call: FindClass from a native method uses the class loader
 * of the calling class, which under Robolectric is the sandbox's loader.
 */
#include <jni.h>
#include <stdarg.h>
#include <string.h>

/* Calls NativeCalls.record(name, new Object[] { the count objects that follow }). */
static void record(JNIEnv *env, const char *name, int count, ...) {
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    jclass calls = (*env)->FindClass(env, "com/elmedor/cebo/nativecore/NativeCalls");
    jclass objectClass = (*env)->FindClass(env, "java/lang/Object");
    if (calls == NULL || objectClass == NULL) {
        return;
    }
    jmethodID recordId = (*env)->GetStaticMethodID(env, calls, "record", "(Ljava/lang/String;[Ljava/lang/Object;)V");
    jobjectArray args = (*env)->NewObjectArray(env, count, objectClass, NULL);
    jstring jname = (*env)->NewStringUTF(env, name);
    if (recordId == NULL || args == NULL || jname == NULL) {
        return;
    }
    va_list ap;
    va_start(ap, count);
    for (int i = 0; i < count; i++) {
        (*env)->SetObjectArrayElement(env, args, i, va_arg(ap, jobject));
    }
    va_end(ap);
    (*env)->CallStaticVoidMethod(env, calls, recordId, jname, args);
}

static jobject box(JNIEnv *env, const char *className, const char *signature, jvalue value) {
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jclass cls = (*env)->FindClass(env, className);
    if (cls == NULL) {
        return NULL;
    }
    jmethodID valueOf = (*env)->GetStaticMethodID(env, cls, "valueOf", signature);
    if (valueOf == NULL) {
        return NULL;
    }
    return (*env)->CallStaticObjectMethodA(env, cls, valueOf, &value);
}

static jobject boxInt(JNIEnv *env, jint i) {
    jvalue v;
    v.i = i;
    return box(env, "java/lang/Integer", "(I)Ljava/lang/Integer;", v);
}

static jobject boxBoolean(JNIEnv *env, jboolean z) {
    jvalue v;
    v.z = z;
    return box(env, "java/lang/Boolean", "(Z)Ljava/lang/Boolean;", v);
}

static jobject boxFloat(JNIEnv *env, jfloat f) {
    jvalue v;
    v.f = f;
    return box(env, "java/lang/Float", "(F)Ljava/lang/Float;", v);
}

static jobjectArray stringArray(JNIEnv *env, const char **values, int count) {
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    if (stringClass == NULL) {
        return NULL;
    }
    jobjectArray array = (*env)->NewObjectArray(env, count, stringClass, NULL);
    for (int i = 0; array != NULL && i < count; i++) {
        (*env)->SetObjectArrayElement(env, array, i, (*env)->NewStringUTF(env, values[i]));
    }
    return array;
}

/* TouchApplication */

JNIEXPORT void JNICALL Java_com_elmedor_cebo_TouchApplication_nativeCreateApp(JNIEnv *env, jobject self) {
    record(env, "TouchApplication.nativeCreateApp", 0);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_TouchApplication_nativeInit(JNIEnv *env, jobject self) {
    record(env, "TouchApplication.nativeInit", 0);
}

/* MainActivity */

JNIEXPORT jstring JNICALL Java_com_elmedor_cebo_MainActivity_getNativeResourceString(JNIEnv *env, jobject self, jstring name) {
    static const char *texts[][2] = {
        {"ALERT_BTN_QUIT", "Quit"},
        {"ALERT_QUIT_BODY", "Do you want to quit the game?"},
        {"ALERT_BTN_OK", "OK"},
        {"ALERT_BTN_CANCEL", "Cancel"},
    };
    if (name == NULL) {
        return (*env)->NewStringUTF(env, "");
    }
    const char *key = (*env)->GetStringUTFChars(env, name, NULL);
    if (key == NULL) {
        return NULL;
    }
    const char *text = NULL;
    for (size_t i = 0; i < sizeof(texts) / sizeof(texts[0]); i++) {
        if (strcmp(key, texts[i][0]) == 0) {
            text = texts[i][1];
        }
    }
    (*env)->ReleaseStringUTFChars(env, name, key);
    return text != NULL ? (*env)->NewStringUTF(env, text) : name;
}

JNIEXPORT jstring JNICALL Java_com_elmedor_cebo_MainActivity_getCurrentDeviceID(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "cebo-stub-device-0001");
}

/* CBTLSSocket */

JNIEXPORT void JNICALL Java_com_elmedor_cebo_CBTLSSocket_init(JNIEnv *env, jobject self) {
    record(env, "CBTLSSocket.init", 0);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_CBTLSSocket_ssNativeHandleData(JNIEnv *env, jobject self, jint messageId, jbyteArray buffer, jint len) {
    record(env, "CBTLSSocket.ssNativeHandleData", 3, boxInt(env, messageId), buffer, boxInt(env, len));
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_CBTLSSocket_closed(JNIEnv *env, jobject self) {
    record(env, "CBTLSSocket.closed", 0);
}

/* Utils */

JNIEXPORT void JNICALL Java_com_elmedor_cebo_Utils_init(JNIEnv *env, jobject self) {
    record(env, "Utils.init", 0);
}

JNIEXPORT jstring JNICALL Java_com_elmedor_cebo_Utils_getInviteUrlParameter(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "invite");
}

JNIEXPORT jstring JNICALL Java_com_elmedor_cebo_Utils_getPromoUrlParameter(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "promo");
}

JNIEXPORT jstring JNICALL Java_com_elmedor_cebo_Utils_getDeepLinkingUrlParameter(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "deeplink");
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_Utils_onFetchedDeepLinkingInfo(JNIEnv *env, jclass cls, jstring dlPostfix, jstring utmSource, jobject utmParams, jstring error) {
    record(env, "Utils.onFetchedDeepLinkingInfo", 4, dlPostfix, utmSource, utmParams, error);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_Utils_onRegisterInviteCode(JNIEnv *env, jclass cls, jstring hash) {
    record(env, "Utils.onRegisterInviteCode", 1, hash);
}

JNIEXPORT jstring JNICALL Java_com_elmedor_cebo_Utils_getLinkAvatarNative(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "https://avatars.cebo.invalid/avatar?d=");
}

JNIEXPORT jbyteArray JNICALL Java_com_elmedor_cebo_Utils_blurNative(JNIEnv *env, jclass cls, jstring ids) {
    if (ids == NULL) {
        return (*env)->NewByteArray(env, 0);
    }
    /* String.getBytes(StandardCharsets.UTF_8): standard UTF-8, unlike JNI's modified UTF-8. */
    jclass charsets = (*env)->FindClass(env, "java/nio/charset/StandardCharsets");
    if (charsets == NULL) {
        return NULL;
    }
    jfieldID utf8Id = (*env)->GetStaticFieldID(env, charsets, "UTF_8", "Ljava/nio/charset/Charset;");
    jclass stringClass = (*env)->GetObjectClass(env, ids);
    jmethodID getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/nio/charset/Charset;)[B");
    if (utf8Id == NULL || getBytes == NULL) {
        return NULL;
    }
    jobject utf8 = (*env)->GetStaticObjectField(env, charsets, utf8Id);
    return (jbyteArray) (*env)->CallObjectMethod(env, ids, getBytes, utf8);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_Utils_onExpansionDownloadSucceeded(JNIEnv *env, jclass cls) {
    record(env, "Utils.onExpansionDownloadSucceeded", 0);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_Utils_onExpansionExtractionSucceeded(JNIEnv *env, jclass cls) {
    record(env, "Utils.onExpansionExtractionSucceeded", 0);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_Utils_onNotificationTagNative(JNIEnv *env, jclass cls, jobjectArray tags) {
    record(env, "Utils.onNotificationTagNative", 1, tags);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_Utils_onExpansionDownloadFailed(JNIEnv *env, jclass cls, jstring errorMessage) {
    record(env, "Utils.onExpansionDownloadFailed", 1, errorMessage);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_Utils_onExpansionExtractionFailed(JNIEnv *env, jclass cls) {
    record(env, "Utils.onExpansionExtractionFailed", 0);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_Utils_onExpansionDownloadProgress(JNIEnv *env, jclass cls, jstring progressData) {
    record(env, "Utils.onExpansionDownloadProgress", 1, progressData);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_Utils_onLoadImageNative(JNIEnv *env, jclass cls, jbyteArray data, jint id) {
    record(env, "Utils.onLoadImageNative", 2, data, boxInt(env, id));
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_Utils_callNativeCallbackById(JNIEnv *env, jclass cls, jint callbackNumber) {
    record(env, "Utils.callNativeCallbackById", 1, boxInt(env, callbackNumber));
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_Utils_performAfterDelayCallback(JNIEnv *env, jclass cls, jint callbackNumber) {
    record(env, "Utils.performAfterDelayCallback", 1, boxInt(env, callbackNumber));
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_Utils_timerCallback(JNIEnv *env, jclass cls, jfloat elapsedMillis, jint callbackNumber) {
    record(env, "Utils.timerCallback", 2, boxFloat(env, elapsedMillis), boxInt(env, callbackNumber));
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_Utils_onGLThreadCallback(JNIEnv *env, jclass cls, jint callbackNumber) {
    record(env, "Utils.onGLThreadCallback", 1, boxInt(env, callbackNumber));
}

JNIEXPORT jstring JNICALL Java_com_elmedor_cebo_Utils_getTrackerIDNative(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "cebo-tracker");
}

/* InAppPurchasesUtils */

JNIEXPORT void JNICALL Java_com_elmedor_cebo_InAppPurchasesUtils_requestIDFACallback(JNIEnv *env, jclass cls, jint callbackId, jstring idfa) {
    record(env, "InAppPurchasesUtils.requestIDFACallback", 2, boxInt(env, callbackId), idfa);
}

/* InAppPurchases */

JNIEXPORT void JNICALL Java_com_elmedor_cebo_InAppPurchases_initSellerNative(JNIEnv *env, jobject self) {
    record(env, "InAppPurchases.initSellerNative", 0);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_InAppPurchases_initMarketerNative(JNIEnv *env, jobject self) {
    record(env, "InAppPurchases.initMarketerNative", 0);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_InAppPurchases_savePurchaseNative(JNIEnv *env, jobject self, jstring productId, jstring orderId, jstring purchaseToken, jstring developerPayload, jstring data, jstring signature) {
    record(env, "InAppPurchases.savePurchaseNative", 6, productId, orderId, purchaseToken, developerPayload, data, signature);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_InAppPurchases_purchaseCallbackSuccess(JNIEnv *env, jobject self, jstring productId, jstring data) {
    record(env, "InAppPurchases.purchaseCallbackSuccess", 2, productId, data);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_InAppPurchases_purchaseCallbackFail(JNIEnv *env, jobject self, jstring productId, jstring data, jint errorCode) {
    record(env, "InAppPurchases.purchaseCallbackFail", 3, productId, data, boxInt(env, errorCode));
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_InAppPurchases_getProductsCallback(JNIEnv *env, jobject self, jobjectArray products, jint callbackId) {
    record(env, "InAppPurchases.getProductsCallback", 2, products, boxInt(env, callbackId));
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_InAppPurchases_getProductsCallbackWithError(JNIEnv *env, jobject self, jint errorCode, jint callbackId) {
    record(env, "InAppPurchases.getProductsCallbackWithError", 2, boxInt(env, errorCode), boxInt(env, callbackId));
}

JNIEXPORT jstring JNICALL Java_com_elmedor_cebo_InAppPurchases_getPurchasedProductPrice(JNIEnv *env, jobject self, jstring productId) {
    return (*env)->NewStringUTF(env, "0.99");
}

JNIEXPORT jstring JNICALL Java_com_elmedor_cebo_InAppPurchases_getPurchasedProductCurrency(JNIEnv *env, jobject self, jstring productId) {
    return (*env)->NewStringUTF(env, "USD");
}

/* FacebookController */

JNIEXPORT void JNICALL Java_com_elmedor_cebo_FacebookController_init(JNIEnv *env, jobject self) {
    record(env, "FacebookController.init", 0);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_FacebookController_nativeLogin(JNIEnv *env, jobject self, jstring accessToken, jstring userId) {
    record(env, "FacebookController.nativeLogin", 2, accessToken, userId);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_FacebookController_inviteRequestSent(JNIEnv *env, jobject self) {
    record(env, "FacebookController.inviteRequestSent", 0);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_FacebookController_inviteRequestCancelled(JNIEnv *env, jobject self) {
    record(env, "FacebookController.inviteRequestCancelled", 0);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_FacebookController_inviteRequestNetworkError(JNIEnv *env, jobject self) {
    record(env, "FacebookController.inviteRequestNetworkError", 0);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_FacebookController_nativeUserInfoUpdated(JNIEnv *env, jobject self, jstring userId, jstring email, jstring firstName, jstring lastName) {
    record(env, "FacebookController.nativeUserInfoUpdated", 4, userId, email, firstName, lastName);
}

JNIEXPORT jobjectArray JNICALL Java_com_elmedor_cebo_FacebookController_publishPermissions(JNIEnv *env, jobject self) {
    static const char *permissions[] = {"publish_actions"};
    return stringArray(env, permissions, 1);
}

JNIEXPORT jobjectArray JNICALL Java_com_elmedor_cebo_FacebookController_readPermissions(JNIEnv *env, jobject self) {
    static const char *permissions[] = {"public_profile", "email", "user_friends"};
    return stringArray(env, permissions, 3);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_FacebookController_requestCallback(JNIEnv *env, jobject self, jint callbackId, jboolean success) {
    record(env, "FacebookController.requestCallback", 2, boxInt(env, callbackId), boxBoolean(env, success));
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_FacebookController_getFriendsCallback(JNIEnv *env, jobject self, jobjectArray friends) {
    record(env, "FacebookController.getFriendsCallback", 1, friends);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_FacebookController_nativeLoginWithFriends(JNIEnv *env, jobject self, jstring accessToken, jstring userId, jobjectArray friends) {
    record(env, "FacebookController.nativeLoginWithFriends", 3, accessToken, userId, friends);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_FacebookController_nativeLoginFailed(JNIEnv *env, jobject self, jstring error) {
    record(env, "FacebookController.nativeLoginFailed", 1, error);
}

/* AmplitudeController, MarketingTracker, SyriraController */

JNIEXPORT void JNICALL Java_com_elmedor_cebo_AmplitudeController_init(JNIEnv *env, jobject self) {
    record(env, "AmplitudeController.init", 0);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_MarketingTracker_init(JNIEnv *env, jobject self) {
    record(env, "MarketingTracker.init", 0);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_SyriraController_init(JNIEnv *env, jobject self) {
    record(env, "SyriraController.init", 0);
}

/* SupersonicController */

JNIEXPORT void JNICALL Java_com_elmedor_cebo_SupersonicController_init(JNIEnv *env, jobject self) {
    record(env, "SupersonicController.init", 0);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_SupersonicController_onVideoAvailabilityChanged(JNIEnv *env, jobject self, jboolean value) {
    record(env, "SupersonicController.onVideoAvailabilityChanged", 1, boxBoolean(env, value));
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_SupersonicController_onInterstitialAvailabilityChanged(JNIEnv *env, jobject self, jboolean value) {
    record(env, "SupersonicController.onInterstitialAvailabilityChanged", 1, boxBoolean(env, value));
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_SupersonicController_onRewardedVideoAdOpened(JNIEnv *env, jobject self) {
    record(env, "SupersonicController.onRewardedVideoAdOpened", 0);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_SupersonicController_onRewardedVideoFailedToShow(JNIEnv *env, jobject self) {
    record(env, "SupersonicController.onRewardedVideoFailedToShow", 0);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_SupersonicController_onRewardedVideoAdClicked(JNIEnv *env, jobject self) {
    record(env, "SupersonicController.onRewardedVideoAdClicked", 0);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_SupersonicController_onRewardedVideoAdClosed(JNIEnv *env, jobject self) {
    record(env, "SupersonicController.onRewardedVideoAdClosed", 0);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_SupersonicController_onRewardedVideoAdRewarded(JNIEnv *env, jobject self, jstring rewardName, jint rewardAmount) {
    record(env, "SupersonicController.onRewardedVideoAdRewarded", 2, rewardName, boxInt(env, rewardAmount));
}

/* OneTrustController */

JNIEXPORT void JNICALL Java_com_elmedor_cebo_OneTrustController_init(JNIEnv *env, jobject self) {
    record(env, "OneTrustController.init", 0);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_OneTrustController_executeOnInitCallback(JNIEnv *env, jobject self) {
    record(env, "OneTrustController.executeOnInitCallback", 0);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_OneTrustController_executeContinuePreLoginCallback(JNIEnv *env, jobject self) {
    record(env, "OneTrustController.executeContinuePreLoginCallback", 0);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_OneTrustController_executeShowLoadingPageCallback(JNIEnv *env, jobject self) {
    record(env, "OneTrustController.executeShowLoadingPageCallback", 0);
}

/* UAController */

JNIEXPORT void JNICALL Java_com_elmedor_cebo_UAController_init(JNIEnv *env, jobject self) {
    record(env, "UAController.init", 0);
}

JNIEXPORT void JNICALL Java_com_elmedor_cebo_UAController_callNativeCallbackById(JNIEnv *env, jclass cls, jint callbackId) {
    record(env, "UAController.callNativeCallbackById", 1, boxInt(env, callbackId));
}
