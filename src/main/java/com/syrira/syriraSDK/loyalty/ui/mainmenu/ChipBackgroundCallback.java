/*
 * Applies a loaded background image to one spend-points chip. On success the whole bitmap list
 * goes to the chip's background holder, and the chip is then asked to lay out again and redraw. A
 * failed load is only logged, so the chip keeps whatever background it had.
 */
package com.syrira.syriraSDK.loyalty.ui.mainmenu;

import android.graphics.Bitmap;

import com.syrira.syriraSDK.loyalty.base.wrappers.WPChip;
import com.syrira.syriraSDK.core.network.api.connection.ConnectionHelper;
import com.syrira.syriraSDK.net.client.request.call.callback.ImageCallback;
import com.syrira.syriraSDK.utils.logging.Logger;

import java.util.List;

final class ChipBackgroundCallback implements ImageCallback<Bitmap> {
    final WPChip chip;
    final MainMenuActivity activity;

    ChipBackgroundCallback(
            MainMenuActivity activity,
            WPChip chip
    ) {
        this.activity = activity;
        this.chip = chip;
    }

    @Override
    public final void onFailure(ConnectionHelper<Bitmap> call) {
        Logger.log("Failure");
    }

    @Override
    public final void onSuccess(ConnectionHelper<Bitmap> call, List<Bitmap> list) {
        chip.chipBackground.setBackgroundImage(list);
        // postInvalidate queues the redraw through the view's message queue, so it can be called
        // from any thread.
        chip.requestLayout();
        chip.postInvalidate();
    }
}
