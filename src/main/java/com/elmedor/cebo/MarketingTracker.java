/*
 * Links native game code to AppsFlyer tracking: it sets customer IDs, logs generic and purchase
 * events, validates purchases and reads the install UID and campaign. initLinker only calls native
 * init(). The private methods have no Java callers in this file, and native code can reach them
 * through JNI. Several of them depend on the application already holding a main activity.
 */
package com.elmedor.cebo;

import android.app.Application;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class MarketingTracker extends NativeInvoker {

	private static final String TAG = "MarketingTracker";

	MarketingTracker(CEBOApplication application) {
		super(application);
	}

	@Override
	public void initLinker() {
		init();
	}

	private String getAppsFlyerUID() {
		// The main activity is the context, so this fails if no main activity has been registered
		// yet.
		return  AppsFlyerLib.getInstance().getAppsFlyerUID(app.get().getMainActivity());
	}

	private String getAppsFlyerCampaign() {
		String result = app.get().getMainActivity().getAppsFlyerLibData("campaign");
		// A missing campaign comes back as "" from getAppsFlyerLibData, and this line also maps a
		// stored null to "".
		return  result == null ? "" : result;
	}

	private void trackAppsFlyerCustomerID(String customerID) {
		Logger.d(TAG, "trackAppsFlyerCustomerID [customerID: \"" + customerID +"\"");

		AppsFlyerLib.getInstance().setCustomerUserId(customerID);

	}

	private void trackAppsFlyerEvent(String eventName, String data) {
		Logger.d(TAG, "trackAppsFlyerEventID [eventName: \"" + eventName + "\"; data: \"" + (data != null ? data: "") + "\";");

		Map<String, Object> eventValue = new HashMap<String, Object>();
		// The whole payload goes under the single key "eventValue", and a null data string is
		// stored as null.
		eventValue.put("eventValue", data);
		AppsFlyerLib.getInstance().logEvent(((Application) app.get()), eventName, eventValue);
	}

	private void trackAppsFlyerPurchaseEvent(String eventName, String price, String currency, String transactionID) {
		Logger.d(TAG, "trackAppsFlyerPurchaseEventID [eventName: \"" + eventName + "\"; price: \"" + price + "\"; currency: \"" + currency + "\"; transactionID: \"" + transactionID + "\"]");

		// The currency is also set globally on the AppsFlyer instance, so it stays in effect for
		// later events.
		AppsFlyerLib.getInstance().setCurrencyCode(currency);

		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put(AFInAppEventParameterName.PRICE, price);
		eventValue.put(AFInAppEventParameterName.CURRENCY, currency);
		eventValue.put(AFInAppEventParameterName.RECEIPT_ID, transactionID);
		AppsFlyerLib.getInstance().logEvent(((Application) app.get()), eventName, eventValue);
	}

	private void validateAppsFlyerPurchase(String signature,
										   String purchaseData,
										   String price,
										   String currency) {
		 // A fixed string constant is passed with the purchase signature, purchase data, price and
		 // currency. An empty map is passed for the extra parameters.
		 AppsFlyerLib.getInstance().validateAndLogInAppPurchase(((Application) app.get()),
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAveg23qotW4cJrC9bP8IT/QQYTRlWkWrwaSM54sBelqpSmOgjq19RrNbhVZY8VRd1ChRBs0a7Bp7wGdLyuD+sSzJPMpnttUVHoz8J1x1jhK8ymdqJCHS1Mzw98m5klK6K/lwISGxCXlIunEeNZDWxb/8VQg9JCMkl21cs5wmfYcMMB7VjyHGUTQk63GihbjQDT6Oj5dRoeA0nTn9tKR4/3v/qXNrLxA34+PQzwncnGGX1ppqJalpxSL7vnHshaXJwYSjpi/uza/VKihB9rllq5eqHouDP+cEzTm734SFlm4vQ36IhMcs4GIExdF/fYbHRglC9zz5fTnPi+9GhFCB/6wIDAQAB",
                signature,
                purchaseData,
                price,
                currency,
                new HashMap<String, String>());

	}

	private native void init();

}
