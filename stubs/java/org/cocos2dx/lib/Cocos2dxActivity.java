// Stand-in for the Cocos2d-x engine's Cocos2dxActivity, with only the members this game calls.
// A plain Activity: there is no GL renderer and no GL thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    private static Context sContext = null;

    private boolean enableVirtualButton = true;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        // Unlike the engine's onCreate, no native libraries are loaded.
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void setEnableVirtualButton(boolean value) {
        enableVirtualButton = value;
    }

    // The engine runs the task on its GL thread; this stand-in has none, so it uses the UI thread.
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
