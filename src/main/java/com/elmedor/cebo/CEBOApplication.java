/*
 * Contract for the application object that the controllers share. It carries lifecycle hooks
 * forwarded from MainActivity, access to the main activity, Utils, the backup manager and
 * NativeInvoker workers looked up by id, and an expansion-availability flag.
 */
package com.elmedor.cebo;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.os.Bundle;

public interface CEBOApplication {

    void initialize();

    void onCreate();

    void onTerminate();

    void finish();

    /**
     * Controllers reach the activity only through getMainActivity, so anything that needs an
     * activity depends on this having been set.
     */
    void setMainActivity(final MainActivity mainActivity);

    MainActivity getMainActivity();

    Utils getUtils();

    BackupManager getBackupManager();

    NativeInvoker getWorker(final String workerId);

    void nativeInit();

    void handleActivityResult(int requestCode, int resultCode, Intent data);

    void onMainActivityCreate(Bundle savedInstanceState);

    void onMainActivityPause(Activity activity);

    void onMainActivityResume(Activity activity);

    void onMainActivitySaveInstanceState(Bundle outState);

    void onMainActivityDestroy();

    void setExpansionAvailable(boolean available);

    boolean isExpansionAvailable();
}
