/*
 * Opens a reward group's detail screen in the shared base layout. On each refresh it asks the
 * network manager for the detail view of the group id from its intent, with type "REWARD_GROUP",
 * and DetailTitleCallback handles the answer.
 */
package com.syrira.syriraSDK.loyalty.ui.rewarddetails;

import android.content.Context;
import android.content.Intent;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.base.DetailTitleCallback;
import com.syrira.syriraSDK.loyalty.base.LoyaltyBaseActivity;
import com.syrira.syriraSDK.loyalty.base.refresh.RefreshAction;

/**
 * The spend-points details of one reward group, opened from its main menu chip with the player's
 * points: shows the group's detail view title.
 */
public class RewardDetailsActivity extends LoyaltyBaseActivity {

    public static Intent createIntent(Context context, String rewardGroupId, long rewardPoints) {
        Intent intent = new Intent(context, RewardDetailsActivity.class);
        intent.putExtra("rewardGroup_id", rewardGroupId);
        // The points are stored as a long, so a reader must use getLongExtra; getIntExtra finds no
        // int under this key and returns its default.
        intent.putExtra("reward_points", rewardPoints);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_base;
    }

    @Override
    public String getScreenName() {
        return "RewardDetails";
    }

    @Override
    public RefreshAction getRefreshAction() {
        return () -> Syrira.getInstance().networkManager.queryDetailView(getIntent().getStringExtra("rewardGroup_id"), "REWARD_GROUP", new DetailTitleCallback(this));
    }
}
