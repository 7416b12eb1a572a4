/*
 * Runs a cocos2d-x game in a landscape, full-screen activity and passes its lifecycle events on to
 * CEBOApplication. It also gathers deep-link data from launch intents, Firebase dynamic links and
 * notification extras and sends it to native code through Utils. The static initializer loads the
 * native libraries before any native method here can run. Only the task-root instance does the
 * full setup in onCreate. The other callbacks reach the application only when getContext() is
 * non-null.
 */
package com.elmedor.cebo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.ironsource.mediationsdk.IronSource;
import com.urbanairship.google.PlayServicesUtils;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class MainActivity extends Cocos2dxActivity {

	/**
	 * Assigned in the static block, after both native libraries have loaded.
	 */
	private static final String TAG;


	/**
	 * Stays null when initAppsFlyer finds no dev key, and getAppsFlyerLibData then reports every
	 * key as absent.
	 */
	private AFCustomConversionListener conversionListener;


	/** Display this when libraries couldn't be loaded */
	private boolean displayUnableToStartDialog = false;



	// The volume we set the stream to
	private AudioManager audioManager;

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		// The EGL config asks for RGB 5-6-5 with no alpha, a 16-bit depth buffer and an 8-bit
		// stencil buffer.
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// use 16bit color buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		// setKeepScreenOn
		glSurfaceView.setKeepScreenOn(true);

		return glSurfaceView;
	}

	/**
	 * The dialog field is non-null while a dialog is showing, so repeated calls while one is open
	 * do nothing. Cancel and dismiss clear the field so the dialog can be shown again. OK finishes
	 * the app and leaves the field set.
	 */
	public void showCloseConfirmation() {
		if(m_closeConfirmationDialog != null)
			return;

		runOnUiThread(
			new Runnable() {
				@Override
				public void run() {
					// All four labels come from native code by key, so the text follows the game's
					// own localisation.
					m_closeConfirmationDialog = new AlertDialog.Builder(MainActivity.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getNativeResourceString("ALERT_BTN_QUIT"))
					.setMessage(getNativeResourceString("ALERT_QUIT_BODY"))
					.setPositiveButton(getNativeResourceString("ALERT_BTN_OK"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getApp().finish();
						}
					})
					.setNegativeButton(getNativeResourceString("ALERT_BTN_CANCEL"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							m_closeConfirmationDialog = null;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							m_closeConfirmationDialog = null;
						}
					})
					.show();
				}
			}
		);
	}

	/**
	 * Returns "" when AppsFlyer was not started, when no conversion data has arrived yet, or when
	 * the key is missing. A key that is present is returned exactly as stored.
	 */
	public String getAppsFlyerLibData(String key) {
		Map<String, String> appsFlyerConversionData = conversionListener != null ? conversionListener.getAppsFlyerConversionData() : null;
		if (appsFlyerConversionData != null && appsFlyerConversionData.containsKey(key))
			return appsFlyerConversionData.get(key);
		return "";
	}

	/**
	 * Sensor landscape lets the device turn between the two landscape directions but never into
	 * portrait.
	 */
	protected int getScreenOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
	}

	private native String getNativeResourceString(String name);

	/**
	 * URI query values win, and notification data only fills the promo and deep-link values the
	 * URI left unset. Example: the URI has promo=A and x=1, the notification has promo=C and
	 * deep-link=B. The result is promo A, deep link B and params {x=1, promo=C}, because C was not
	 * used and putAll copies it in. The invite value is read only from the URI.
	 */
	private void updateDeepLinkingTrigger(Uri uri, String[] remoteNotificationData) {
		final String promoUrlParameter = Utils.getPromoUrlParameter();
		final String deepLinkingUrlParameter = Utils.getDeepLinkingUrlParameter();
		final String inviteUrlParameter = Utils.getInviteUrlParameter();
		String promoValue = null;
		String deepLinkValue = null;
		String inviteValue = null;
		Map<String, String> deepLinkParams = new HashMap<>();

		if (uri != null) {
			// Each key keeps only the value Uri.getQueryParameter returns, which is its first
			// occurrence.
			for (String key : uri.getQueryParameterNames()) {
				deepLinkParams.put(key, uri.getQueryParameter(key));
			}

			if (deepLinkParams.containsKey(promoUrlParameter)) {
				promoValue = deepLinkParams.get(promoUrlParameter);
				deepLinkParams.remove(promoUrlParameter);
			}
			if (deepLinkParams.containsKey(deepLinkingUrlParameter)) {
				deepLinkValue = deepLinkParams.get(deepLinkingUrlParameter);
				deepLinkParams.remove(deepLinkingUrlParameter);
			}
			if (deepLinkParams.containsKey(inviteUrlParameter)) {
				inviteValue = deepLinkParams.get(inviteUrlParameter);
				deepLinkParams.remove(inviteUrlParameter);
			}
		}

		if (remoteNotificationData != null && remoteNotificationData.length > 0) {
			// Notification data is passed to native code even when it carries no link fields.
			Utils.onNotificationTagNative(remoteNotificationData);

			Map<String, String> remoteParams = Utils.getMapArrayParams(remoteNotificationData);
			if (promoValue == null && remoteParams.containsKey(promoUrlParameter)) {
				promoValue = remoteParams.get(promoUrlParameter);
				remoteParams.remove(promoUrlParameter);
			}
			if (deepLinkValue == null && remoteParams.containsKey(deepLinkingUrlParameter)) {
				deepLinkValue = remoteParams.get(deepLinkingUrlParameter);
				remoteParams.remove(deepLinkingUrlParameter);
			}
			// A notification key that matches a URI key overwrites the URI value.
			deepLinkParams.putAll(remoteParams);
		}

		// An invite code is registered only when there is neither a promo nor a deep-link value.
		// Missing values reach native code as "".
		if (promoValue != null || deepLinkValue != null) {
			promoValue = promoValue == null ? "" : promoValue;
			deepLinkValue = deepLinkValue == null ? "" : deepLinkValue;
			// With notification-only data there is no URI, so the link string is empty.
			String deepLink = uri != null ? uri.toString() : "";
			Utils.onFetchedDeepLinkingInfo(promoValue, deepLinkValue, deepLinkParams, deepLink);
		} else if (inviteValue != null) {
			inviteValue = inviteValue == null ? "" : inviteValue;
			Utils.onRegisterInviteCode(inviteValue);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This must be set before super.onCreate, which builds the view using it.
		super.setEnableVirtualButton(false);
		super.onCreate(savedInstanceState);

		// Only the task root activity initializes the game
		if (!isTaskRoot())
		{
			// A second instance, for example one started by a link into a running task, skips all
			// game setup.
			return;
		}

		setRequestedOrientation(getScreenOrientation());

		final CEBOApplication application = getApp();
		// The activity is registered before initialize() and the calls below, so anything that
		// reads getMainActivity() during them gets this instance.
		application.setMainActivity(this);

		// Initialize the audio manager and register a broadcast receiver for
		// notifications when the system volume changed.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// audioManager is assigned first because the receiver reads it on every broadcast.
		registerReceiver(volumeChangedReceiver,
				new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
		// Hardware volume keys control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		application.initialize();

		initAppsFlyer();

		getDynamicLink();

		application.setExpansionAvailable(true);
		application.onMainActivityCreate(savedInstanceState);

		// The launch intent goes through the same path as later intents, so links and notification
		// data that started the app are handled too.
		onNewIntent(getIntent());
	}

	/**
	 * Listener for volume changes. Passes the music stream volume on as the
	 * game's effects volume.
	 */
	private BroadcastReceiver volumeChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The raw stream step index is passed on without scaling, so its range depends on the
			// device's maximum music volume.
			final int volume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			Cocos2dxHelper.setEffectsVolume(volume);
		}
	};

	/**
	 * Reads the activity's current intent. The activity-scoped listeners are dropped when the
	 * activity stops. A null result means there is no link, and a failure is ignored.
	 */
	private void getDynamicLink() {
		FirebaseDynamicLinks.getInstance()
				.getDynamicLink(getIntent())
				.addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
					@Override
					public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
						// Get deep link from result (may be null if no link is found)
						Log.w(TAG, "getDynamicLink:pending data");
						Uri deepLink = null;
						if (pendingDynamicLinkData != null) {
							deepLink = pendingDynamicLinkData.getLink();
							Log.w(TAG, "getDynamicLink:deeplink:" + deepLink.toString());
							// Dynamic links carry no notification data, so only the URI fields are
							// used.
							updateDeepLinkingTrigger(deepLink, null);
						}
					}
				})
				.addOnFailureListener(this, new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
					}
				});
	}

	/**
	 * The device ID is read from native code before the key check. An empty APPS_FLYER_DEV_KEY
	 * meta-data value skips AppsFlyer entirely. The listener is registered before start() so it
	 * can receive the conversion data that start produces.
	 */
	private void initAppsFlyer() {
		Logger.d(TAG, "initAppsFlyer");

		String currentDeviceID = getCurrentDeviceID();

		String appsFlyerDevKey = Utils.getMetaDataFromResources(getApplication(), "APPS_FLYER_DEV_KEY");
		if(appsFlyerDevKey.length() == 0)
			return;

		conversionListener = new AFCustomConversionListener();
		AppsFlyerLib.getInstance().registerConversionListener(this, conversionListener);
		AppsFlyerLib.getInstance().start(getApplication(), appsFlyerDevKey);
		// The native device ID becomes the AppsFlyer customer user ID.
		AppsFlyerLib.getInstance().setCustomerUserId(currentDeviceID);
	}


	private native String getCurrentDeviceID();

	private CEBOApplication getApp() {
		return (CEBOApplication)getApplication();
	}

	/**
	 * The library name comes from the manifest meta-data "android.app.lib_name". Catching Error as
	 * well turns a failed load, such as UnsatisfiedLinkError, into a false return.
	 */
	private boolean loadNativeLibraries() {
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			String libName = bundle.getString("android.app.lib_name");
			System.loadLibrary(libName);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The dialog appears at most once per set flag, and cancelling it finishes the app.
		if (displayUnableToStartDialog) {
			new AlertDialog.Builder(this).setMessage("Unable to start the application").setCancelable(true)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							getApp().finish();
						}
					}).show();
			displayUnableToStartDialog = false;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		try {
			super.onWindowFocusChanged(hasFocus);
			final View rootView = getWindow().getDecorView();
			// Immersive mode is set again each time focus returns, because the system can clear
			// these flags while the window is unfocused.
			if (hasFocus) {
				rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN);

			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// Notification payloads arrive as a string array under LocalNotificationService.KEY_DATA,
		// and either part may be null.
		updateDeepLinkingTrigger(intent.getData(), intent.getStringArrayExtra(LocalNotificationService.KEY_DATA));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Notify IronSource that the game has been resumed.
		IronSource.onResume(this);

		if (getContext() != null) {
			if (!displayUnableToStartDialog) {
				// Registering again on every resume keeps the application pointed at the activity
				// now in the foreground.
				getApp().setMainActivity(this);
				getApp().onMainActivityResume(this);
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getApp().handleActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getApp().onMainActivitySaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		// Failures in the super call or IronSource are caught so the application's pause hook
		// still runs.
		try {
			super.onPause();
			// Notify IronSource that the game has been paused.
			IronSource.onPause(this);
		} catch(Throwable t) {
			t.printStackTrace();
		}

		if (getContext() != null) {
			getApp().onMainActivityPause(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getContext() != null) {
			getApp().onMainActivityDestroy();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The dynamic-link query is repeated on every start, not just on creation.
		getDynamicLink();
		try {
			// Play Services checks run only when the Play Store is present, and any throwable is
			// caught so startup goes on.
			if (PlayServicesUtils.isGooglePlayStoreAvailable(getContext())) {
				// Fix broken Google Play services
				PlayServicesUtils.handleAnyPlayServicesError(this);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Non-null exactly while a close-confirmation dialog is open.
	 */
	private AlertDialog m_closeConfirmationDialog = null;

	static {
		// Runs once when the class loads, before any instance can call getNativeResourceString or
		// getCurrentDeviceID.
		System.loadLibrary("syrira");
		System.loadLibrary("ceboandroid");
		TAG = MainActivity.class.getName();
	}


}
