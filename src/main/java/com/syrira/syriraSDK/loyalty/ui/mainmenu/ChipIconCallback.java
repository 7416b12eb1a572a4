/*
 * Applies a loaded icon to one spend-points chip. On success the first bitmap of the list becomes
 * the chip's icon and the chip is redrawn with invalidate, which must run on the main thread. A
 * failed load is only logged, and the chip keeps its current icon.
 */
package com.syrira.syriraSDK.loyalty.ui.mainmenu;

import android.graphics.Bitmap;

import com.syrira.syriraSDK.loyalty.base.wrappers.WPChip;
import com.syrira.syriraSDK.core.network.api.connection.ConnectionHelper;
import com.syrira.syriraSDK.net.client.request.call.callback.ImageCallback;
import com.syrira.syriraSDK.utils.logging.Logger;

import java.util.List;

final class ChipIconCallback implements ImageCallback<Bitmap> {
    final WPChip chip;
    final MainMenuActivity activity;

    ChipIconCallback(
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
        // The list must hold at least one bitmap; any further bitmaps are ignored.
        chip.iconBitmap = list.get(0);
        chip.invalidate();
    }
}
