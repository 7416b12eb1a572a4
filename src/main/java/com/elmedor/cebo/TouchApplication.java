/*
 * Application object that ties the main activity, native code and a set of workers together. It
 * holds the main activity weakly, makes sure nativeCreateApp runs once whether setMainActivity or
 * initialize comes first, and in initialize sets up native state, the backup manager, the TLS
 * socket, utilities and the workers, in that order. Each main activity lifecycle event is passed
 * on to every worker in the map. Destroying the main activity ends the whole process.
 */
package com.elmedor.cebo;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;

import com.facebook.FacebookSdk;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class TouchApplication extends MultiDexApplication implements CEBOApplication, Configuration.Provider {
    private static final String TAG = "CEBO";

    private CBTLSSocket sock = null;
    private Utils utils = null;
    private BackupManager backupManager = null;

    /**
     * Weak so the application does not keep a destroyed activity alive; getMainActivity returns
     * null once it has been collected.
     */
    private WeakReference<MainActivity> activity;
    private boolean isAppOpenedFromPN = false;
    private String appOpeningPNId = "";

    /**
     * Empty until initialize replaces it, so lifecycle events before that reach no worker.
     */
    private Map<String, NativeInvoker> workers = new LinkedHashMap<String, NativeInvoker>();

    private boolean initialized = false;
    private boolean isNativeAppCreate = false;
    private boolean expansionAvailable = false;

    public CBTLSSocket getSocket() {
        return sock;
    }

    public boolean isAppOpenedFromPN() {
        return isAppOpenedFromPN;
    }

    public void setAppOpenedFromPN(boolean isAppOpenedFromPN) {
        Logger.i(TAG, "setAppOpenedFromPN: " + isAppOpenedFromPN);
        this.isAppOpenedFromPN = isAppOpenedFromPN;
    }

    public String getAppOpeningPNId() {
        return appOpeningPNId;
    }

    public void setAppOpeningPNId(String appOpeningPNId) {
        Logger.i(TAG, "setAppOpeningPNId: " + appOpeningPNId);
        this.appOpeningPNId = appOpeningPNId;
    }

    @Override
    public MainActivity getMainActivity() {
        return activity.get();
    }

    @Override
    public void setMainActivity(@NonNull MainActivity mainActivity) {
        this.activity = new WeakReference<>(mainActivity);
        // Shares the isNativeAppCreate guard with initialize, so the native app is created once
        // whichever runs first.
        if (!isNativeAppCreate) {
            nativeCreateApp();
            isNativeAppCreate = true;
        }
    }

    @Override
    public Utils getUtils() {
        return utils;
    }

    @Override
    public BackupManager getBackupManager() {
        return backupManager;
    }

    @Override
    public void onMainActivityCreate(Bundle savedInstanceState) {
        for (String key : workers.keySet()) {
            NativeInvoker worker = workers.get(key);
            worker.onMainActivityCreate(savedInstanceState);
        }
    }

    @Override
    public void onMainActivityResume(Activity activity) {
        for (String key : workers.keySet()) {
            NativeInvoker worker = workers.get(key);
            worker.onMainActivityResume(activity);
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        for (String key : workers.keySet()) {
            NativeInvoker worker = workers.get(key);
            worker.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onMainActivitySaveInstanceState(Bundle outState) {
        for (String key : workers.keySet()) {
            NativeInvoker worker = workers.get(key);
            worker.onMainActivitySaveInstanceState(outState);
        }
    }

    @Override
    public void onMainActivityPause(Activity activity) {
        for (String key : workers.keySet()) {
            NativeInvoker worker = workers.get(key);
            worker.onMainActivityPause(activity);
        }
    }

    @Override
    public void onMainActivityDestroy() {
        for (String key : workers.keySet()) {
            NativeInvoker worker = workers.get(key);
            worker.onMainActivityDestroy();
        }
        // Workers get their destroy callback before the process is ended.
        finish();
    }

    @Override
    public void initialize() {
        // Runs once; repeat calls return at once.
        if (initialized) {
            return;
        }

        if (!isNativeAppCreate) {
            nativeCreateApp();
            isNativeAppCreate = true;
        }
        // Native state is set up after native app creation and before the socket, utilities and
        // workers; each worker's initLinker runs last, once all shared objects exist.
        nativeInit();
        backupManager = new BackupManager(this);
        sock = new CBTLSSocket(this);
        sock.init();
        utils = new Utils(this);
        utils.init();
        workers = Workers.getWorkers(this);
        for (String key : workers.keySet()) {
            NativeInvoker worker = workers.get(key);
            worker.initLinker();
        }
        initialized = true;
    }

	@Override
	public NativeInvoker getWorker(String worker) {
		// Null before initialize fills the map, and for a name with no worker.
		if (workers.size() > 0) {
			return workers.get(worker);
		}

		return null;
	}

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "onCreate");
        // The Facebook SDK is set up at process start, before any activity exists.
        FacebookSdk.sdkInitialize(this);
    }

    @Override
    public void onTerminate(){
        super.onTerminate();
        for (String key : workers.keySet()) {
            NativeInvoker worker = workers.get(key);
            worker.onTerminate();
        }
    }

    @Override
    public void finish() {
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void setExpansionAvailable(boolean available) {
        expansionAvailable = available;
    }

    @Override
    public boolean isExpansionAvailable() {
        return expansionAvailable;
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // WorkManager takes its configuration from this provider, logging at INFO and above.
        return new Configuration.Builder()
                .setMinimumLoggingLevel(Log.INFO)
                .build();
    }

    @Override
    public native void nativeInit();
    public native void nativeCreateApp();
}
