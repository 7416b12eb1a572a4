/*
 * Base for the components CEBOApplication holds. Each subclass must supply initLinker. The
 * application lifecycle and activity-result hooks default to doing nothing, so a subclass
 * overrides only the ones it needs.
 */
package com.elmedor.cebo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class NativeInvoker extends AppSingleEntity<CEBOApplication> {

    public NativeInvoker(CEBOApplication app) {
        super(app);
    }

    /**
     * In the subclasses shown, this calls their native init().
     */
    public abstract void initLinker();

    public void initSession() {}

    public void onMainActivityCreate(Bundle savedInstanceState) {}
    public void onMainActivitySaveInstanceState(Bundle outState) {}
    public void onMainActivityResume(Activity activity) {}
    public void onMainActivityPause(Activity activity) {}
    public void onMainActivityDestroy() {}
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {}

    public void onTerminate() {}
}
