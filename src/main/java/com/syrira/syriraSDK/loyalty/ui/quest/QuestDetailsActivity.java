/*
 * Opens a quest's detail screen in the shared base layout. On each refresh it asks the network
 * manager for the detail view of the quest id from its intent, with type "OFFER", and
 * DetailTitleCallback handles the answer.
 */
package com.syrira.syriraSDK.loyalty.ui.quest;

import android.content.Context;
import android.content.Intent;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.base.DetailTitleCallback;
import com.syrira.syriraSDK.loyalty.base.LoyaltyBaseActivity;
import com.syrira.syriraSDK.loyalty.base.refresh.RefreshAction;

/**
 * A quest's details, opened from the main menu's quest strip at a step: shows the quest's detail
 * view title.
 */
public class QuestDetailsActivity extends LoyaltyBaseActivity {

    public static Intent newIntent(Context context, String questId, int step) {
        Intent intent = new Intent(context, QuestDetailsActivity.class);
        // getRefreshAction reads the id back under this same "quest_id" key, so the two strings
        // must stay equal.
        intent.putExtra("quest_id", questId);
        intent.putExtra("step", step);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_base;
    }

    @Override
    public String getScreenName() {
        return "QuestDetails";
    }

    @Override
    public RefreshAction getRefreshAction() {
        return () -> Syrira.getInstance().networkManager.queryDetailView(getIntent().getStringExtra("quest_id"), "OFFER", new DetailTitleCallback(this));
    }
}
