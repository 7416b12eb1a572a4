/*
 * Applies a loaded notification icon to one spend-points chip. When the list holds at least one
 * bitmap, the first one goes to the chip's setNotificationBitmap. A null or empty list is ignored,
 * and a failed load is only logged, so the chip gets no new notification image.
 */
package com.syrira.syriraSDK.loyalty.ui.mainmenu;

import android.graphics.Bitmap;

import com.syrira.syriraSDK.loyalty.base.wrappers.WPChip;
import com.syrira.syriraSDK.core.network.api.connection.ConnectionHelper;
import com.syrira.syriraSDK.net.client.request.call.callback.ImageCallback;
import com.syrira.syriraSDK.utils.logging.Logger;

import java.util.List;

final class ChipNotificationCallback implements ImageCallback<Bitmap> {
    final WPChip chip;
    final MainMenuActivity activity;

    ChipNotificationCallback(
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
        if (list != null && list.size() > 0) {
            chip.setNotificationBitmap(list.get(0));
        }
    }
}
