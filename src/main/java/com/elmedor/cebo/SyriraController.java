/*
 * Extends NativeInvoker so that initLinker can run the native init method, and passes each
 * redemption outcome and its id straight to the shared Syrira instance.
 */
package com.elmedor.cebo;

import com.syrira.syriraSDK.Syrira;

/**
 * Forwards redemption results to the Syrira SDK.
 */
public class SyriraController extends NativeInvoker {

    SyriraController(CEBOApplication app) {
        super(app);
    }


    public void completeRedemption(boolean successful, String redemptionId) {
        Syrira.getInstance().redemptionIsCompleted(successful, redemptionId);
    }

    public void initLinker() {
        init();
    }

    public native void init();
}
