/*
 * Wraps the OneTrust headless consent SDK and reports its outcome to native code through
 * callbacks. startSDK must run first, because it creates the SDK object every other method uses.
 * The isLogin and isPrelogin flags decide which callbacks fire when the consent UI closes.
 */
package com.elmedor.cebo;

import android.util.Log;

import com.onetrust.otpublishers.headless.Public.OTCallback;
import com.onetrust.otpublishers.headless.Public.OTEventListener;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

public class OneTrustController extends NativeInvoker {
	//OneTrust
	private boolean isPrelogin;
	/**
	 * Set when a shown banner must trigger the init callback once all SDK views are dismissed.
	 */
	private boolean isLogin;
	private OTPublishersHeadlessSDK otPublishersHeadlessSDK;
	OneTrustController(CEBOApplication app) {
		super(app);
	}

	@Override
	public void initLinker() { init(); }

	public void startSDK() {
		/*
		   Initializing the Headless SDK
		 */
		final MainActivity activity = app.get().getMainActivity();
		otPublishersHeadlessSDK = new OTPublishersHeadlessSDK(activity);
		OTEventListener otEventListener = new OTEventListener() {
			@Override
			public void allSDKViewsDismissed(String s) {
				// The init callback fires before the continue callback, and each flag is cleared
				// so it fires only once per banner.
				if(isLogin) {
					executeOnInitCallback();
					isLogin = false;
				}
				if(isPrelogin) {
					executeContinuePreLoginCallback();
					isPrelogin = false;
				}
			}

			@Override
			public void onBannerClickedAcceptAll() {

			}

			@Override
			public void onBannerClickedRejectAll() {

			}

			@Override
			public void onHideBanner() {

			}

			@Override
			public void onHidePreferenceCenter() {

			}

			@Override
			public void onHideVendorList() {

			}

			@Override
			public void onPreferenceCenterAcceptAll() {

			}

			@Override
			public void onPreferenceCenterConfirmChoices() {

			}

			@Override
			public void onPreferenceCenterPurposeConsentChanged(String s, int i) {

			}

			@Override
			public void onPreferenceCenterPurposeLegitimateInterestChanged(String s, int i) {

			}

			@Override
			public void onPreferenceCenterRejectAll() {

			}

			@Override
			public void onShowBanner(OTUIDisplayReason otuiDisplayReason) {

			}

			@Override
			public void onShowPreferenceCenter(OTUIDisplayReason otuiDisplayReason) {

			}

			@Override
			public void onShowVendorList() {

			}

			@Override
			public void onVendorConfirmChoices() {

			}

			@Override
			public void onVendorListVendorConsentChanged(String s, int i) {

			}

			@Override
			public void onVendorListVendorLegitimateInterestChanged(String s, int i) {

			}
		};
		otPublishersHeadlessSDK.addEventListener(otEventListener);

		/*
		   #################### Start SDK ####################
		 */

		otPublishersHeadlessSDK.startSDK(app.get().getMainActivity().getString(R.string.ONETRUST_STORAGE_LOCATION), app.get().getMainActivity().getString(R.string.ONETRUST_DOMAIN_ID), "en", null,
				new OTCallback() {
					// When no banner is needed, the app continues at once. Otherwise it waits for
					// a later banner flow. The loading-page callback fires in both cases.
					@Override
					public void onSuccess(OTResponse otResponse) {
						// handle success response

						// Fetch and print JSON response data
						String successResponse = otResponse.getResponseData();
						System.out.println(successResponse);

						// Check whether the consent banner is needed
						boolean shouldShowBanner = otPublishersHeadlessSDK.shouldShowBanner();
						if (!shouldShowBanner) {

							// Cookie banner is not needed, proceed to initialization of the application
							isLogin = false;
							executeOnInitCallback();
						}
						executeShowLoadingPageCallback();
					}

					@Override
					public void onFailure(OTResponse otErrorResponse) {
						// handle failure response
						otErrorResponse.getResponseCode();
						otErrorResponse.getResponseMessage();
						Log.i("error", otErrorResponse.toString());
						// On failure the app goes on as if no banner were needed.
						executeOnInitCallback();
						executeShowLoadingPageCallback();
					}
				});
	}

	public int getConsentStatusForSDKId(String SDKId) {
		final MainActivity activity = app.get().getMainActivity();
		return otPublishersHeadlessSDK.getConsentStatusForSDKId(SDKId);
	}

	public void showOneTrustBanner() {
		final MainActivity act = app.get().getMainActivity();
		// The banner is shown on the UI thread, so this can be called from any thread.
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				otPublishersHeadlessSDK.showBannerUI(act);
			}
		});

	}
	void showCookiesConsentBannerPreloginCase() {
		// Both flags are set only when the banner will show, so that its dismissal runs the init
		// callback and then the continue callback. Without a banner, the continue callback fires
		// immediately.
		isPrelogin = false;
		boolean shouldShowBanner = otPublishersHeadlessSDK.shouldShowBanner();
		if(shouldShowBanner) {
			// Launch cookie consent UI
			isLogin = true;
			isPrelogin = true;
			showOneTrustBanner();
		} else {
			executeContinuePreLoginCallback();
		}
	}

	public native void init();
	public native void executeOnInitCallback();
	public native void executeContinuePreLoginCallback();
	public native void executeShowLoadingPageCallback();

}
