/*
 * Connects the IronSource LevelPlay SDK's rewarded video and interstitial ads to native code.
 * onMainActivityCreate builds one listener per ad type and registers them with the SDK; each SDK
 * event is logged and most are passed on through a native method. Rewarded video events are posted
 * to the main activity's UI thread and dropped when no activity exists, while interstitial events
 * call native code directly on whatever thread the SDK uses. The init methods start the SDK once
 * however many are called, and activity pause and resume are forwarded to the SDK.
 */
package com.elmedor.cebo;

import android.app.Activity;
import android.os.Bundle;

import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig;
import com.ironsource.adqualitysdk.sdk.ISAdQualityLogLevel;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

public class SupersonicController  extends NativeInvoker {
    private static final String TAG = "SupersonicController";

    private LevelPlayInterstitialListener interstitialListener;
    private LevelPlayRewardedVideoListener rewardedVideoListener;

    /**
     * Shared by both init methods, so IronSource.init runs once with the first app key given; keys
     * passed on later calls are ignored.
     */
    private boolean m_isSDKInit = false;
    /**
     * Guards initAdQuality so the ad quality SDK is set up once.
     */
    private boolean m_isAdQualityInit = false;

    SupersonicController(CEBOApplication application) {
        super(application);
    }

    /**
     * These handlers call native code on the SDK's callback thread, unlike the rewarded video
     * handlers below.
     */
    private void createInterstitialListener() {
        final SupersonicController controller = this;
        interstitialListener = new LevelPlayInterstitialListener() {
            @Override
            public void onAdReady(AdInfo adInfo) {
                Logger.d(TAG, "onInterstitialAdReady");
                controller.onInterstitialAvailabilityChanged(true);
            }

            @Override
            public void onAdLoadFailed(IronSourceError error) {
                Logger.d(TAG, "onInterstitialAdLoadFailed [" + error.getErrorMessage() + "]");
                // A failed load leaves no ad ready, so availability is reported false; no retry is
                // made here.
                controller.onInterstitialAvailabilityChanged(false);
            }

            // Open, show and click events are only logged.
            @Override
            public void onAdOpened(AdInfo adInfo) {
                Logger.d(TAG, "onInterstitialAdOpened");

            }

            @Override
            public void onAdShowSucceeded(AdInfo adInfo) {
                Logger.d(TAG, "onInterstitialAdShowSucceeded");
            }

            @Override
            public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
                Logger.d(TAG, "onInterstitialAdShowFailed [" + error.getErrorMessage() + "]");
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
                Logger.d(TAG, "onInterstitialAdClicked");
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                Logger.d(TAG, "onInterstitialAdClosed");
                // A shown ad is used up: native code is told none is ready and the next one is
                // loaded at once, giving the cycle load, ready, show, close, load.
                controller.onInterstitialAvailabilityChanged(false);
                loadIS();
            }
        };
    }

    /**
     * Each handler posts its native call to the main activity's UI thread, so native code sees
     * these events on that thread; with no main activity the event is lost.
     */
    private void createRewardedVideoListener() {
        final SupersonicController controller = this;
        rewardedVideoListener = new LevelPlayRewardedVideoListener() {
            @Override
            public void onAdAvailable(AdInfo adInfo) {
                Logger.d(TAG, "onRewardedVideoAvailabilityChanged [YES]");
                if (app.get().getMainActivity() != null) {
                    app.get().getMainActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            controller.onVideoAvailabilityChanged(true);
                        }
                    });
                }
            }

            @Override
            public void onAdUnavailable() {
                Logger.d(TAG, "onRewardedVideoAvailabilityChanged [NO]");
                if (app.get().getMainActivity() != null) {
                    app.get().getMainActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            controller.onVideoAvailabilityChanged(false);
                        }
                    });
                }
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                Logger.d(TAG, "onRewardedVideoAdOpened");
                if (app.get().getMainActivity() != null) {
                    app.get().getMainActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            controller.onRewardedVideoAdOpened();
                        }
                    });
                }
            }

            @Override
            public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
                Logger.d(TAG, "onRewardedVideoShowFail [" + error.getErrorMessage() + "]");
                if (app.get().getMainActivity() != null) {
                    app.get().getMainActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            controller.onRewardedVideoFailedToShow();
                        }
                    });
                }
            }

            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {
                Logger.d(TAG, "onRewardedVideoAdClicked");
                if (app.get().getMainActivity() != null) {
                    app.get().getMainActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            controller.onRewardedVideoAdClicked();
                        }
                    });
                }
            }

            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                // A reward with no placement is neither logged nor passed on.
                if (placement != null) {
                    Logger.d(TAG, "onRewardedVideoAdRewarded [" +
                            (placement.getRewardName() != null ? placement.getRewardName() : "") + "; " +
                            placement.getRewardAmount() + "]");

                    if (app.get().getMainActivity() != null) {
                        // The values are read here on the SDK's thread, so the posted task never
                        // touches the placement. The native call receives the placement name as
                        // its first argument; the reward name is only logged.
                        final String placementName = placement.getPlacementName();
                        final int rewardAmount = placement.getRewardAmount();
                        app.get().getMainActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                controller.onRewardedVideoAdRewarded(placementName, rewardAmount);
                            }
                        });
                    }
                }
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                Logger.d(TAG, "onRewardedVideoAdClosed");
                if (app.get().getMainActivity() != null) {
                    app.get().getMainActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            controller.onRewardedVideoAdClosed();
                        }
                    });
                }
            }
        };
    }

    /**
     * Implemented in native code; the rewarded video ones are called on the UI thread, the
     * interstitial one from the SDK's callback thread.
     */
    public native void onVideoAvailabilityChanged(boolean value);
    public native void onRewardedVideoAdOpened();
    public native void onRewardedVideoFailedToShow();
    public native void onRewardedVideoAdClicked();
    public native void onRewardedVideoAdRewarded(String rewardName, int rewardAmount);
    public native void onRewardedVideoAdClosed();

    public native void onInterstitialAvailabilityChanged(boolean value);

    boolean isRewardedVideoAvailable() {
        return IronSource.isRewardedVideoAvailable();
    }

    /**
     * The user id is set on every call, even when an earlier call already started the SDK.
     */
    void initRewardedVideo(String appKey, String userId) {
        if (!m_isSDKInit) {
            m_isSDKInit = true;
            IronSource.init(app.get().getMainActivity(), appKey);
        }
        IronSource.setDynamicUserId(userId);
    }

    void showRewardedVideo(String placementName) {
        // An empty name shows the SDK's default placement; placementName must not be null, as
        // length() is called on it.
        if (placementName.length() > 0) {
            IronSource.showRewardedVideo(placementName);
        } else {
            IronSource.showRewardedVideo();
        }
    }

    boolean isInterstitialAvailable() {
        return IronSource.isInterstitialReady();
    }

    /**
     * Unlike initRewardedVideo, this also starts loading the first interstitial; later loads
     * follow each close in the listener.
     */
    void initInterstitial(String appKey, String userId) {
        if (!m_isSDKInit) {
            m_isSDKInit = true;
            IronSource.init(app.get().getMainActivity(), appKey);
        }
        IronSource.setDynamicUserId(userId);
        loadIS();
    }

    void showInterstitial(String placementName) {
        if (placementName.length() > 0) {
            IronSource.showInterstitial(placementName);
        } else {
            IronSource.showInterstitial();
        }
    }

    /**
     * Later calls are ignored even with another key or user id. An empty user id leaves the
     * builder's default, and verbose logging is on only when the IS_DEV_BUILD string parses as
     * true, that is equals "true" ignoring case.
     */
    void initAdQuality(String appKey, String userId) {
        if (!m_isAdQualityInit) {
            m_isAdQualityInit = true;
            ISAdQualityConfig.Builder builder = new ISAdQualityConfig.Builder();
            if (!userId.isEmpty()) {
                builder.setUserId(userId);
            }
            if (Boolean.parseBoolean(app.get().getMainActivity().getString(R.string.IS_DEV_BUILD))) {
                builder.setLogLevel(ISAdQualityLogLevel.VERBOSE);
            }
            ISAdQualityConfig config = builder.build();
            IronSourceAdQuality.getInstance().initialize(app.get().getMainActivity(), appKey, config);
        }
    }

    void loadIS() {
        IronSource.loadInterstitial();
    }

    @Override
    public void initLinker() {
        // Hands control to native code once the application has created its workers.
        init();
    }

    @Override
    public void onMainActivityCreate(Bundle savedInstanceState) {
        // SDK logs go to the app logger at debug level; the SDK's own level argument is ignored.
        IronSource.setLogListener(new LogListener() {
            @Override
            public void onLog(IronSourceLogger.IronSourceTag tag, String s, int numlogLevel) {
                Logger.d(TAG, tag + " " + s);
            }
        });

        // Listeners are built and registered here, so SDK events reach this class only after the
        // main activity has been created.
        createRewardedVideoListener();
        createInterstitialListener();
        IronSource.setLevelPlayRewardedVideoListener(rewardedVideoListener);
        IronSource.setLevelPlayInterstitialListener(interstitialListener);
    }

    @Override
    public void onMainActivityPause(Activity activity) {
        // Forwards the activity lifecycle to the SDK.
        IronSource.onPause(activity);
    }

    @Override
    public void onMainActivityResume(Activity activity) {
        IronSource.onResume(activity);
    }

    public native void init();
}
