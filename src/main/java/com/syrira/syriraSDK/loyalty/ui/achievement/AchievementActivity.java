/*
 * Shows the rewards of an achievements offer in two tabs and reloads them after each claim.
 * onCreate reads the group ids from the intent, builds the AchievementViewModel the fragments
 * share, subscribes to its page data, loading flag and result events, and adds the two tab
 * fragments. The refresh action fetches the title and background once, then the rewards of the
 * groups. A claim result opens a dialog, and closing that dialog, by button or otherwise, runs the
 * refresh again.
 */
package com.syrira.syriraSDK.loyalty.ui.achievement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.base.LoyaltyBaseActivity;
import com.syrira.syriraSDK.loyalty.base.refresh.RefreshAction;
import com.syrira.syriraSDK.loyalty.model.base.WPStyle;
import com.syrira.syriraSDK.loyalty.model.base.WPText;
import com.syrira.syriraSDK.loyalty.ui.achievement.fragments.ActiveRewardsFragment;
import com.syrira.syriraSDK.loyalty.ui.achievement.fragments.HistoryRewardsFragment;
import com.syrira.syriraSDK.loyalty.ui.dialog.ErrorDialogFragment;
import com.syrira.syriraSDK.loyalty.viewmodel.ObjectivesViewModelFactory;
import com.syrira.syriraSDK.network.api.ApiError;
import com.syrira.syriraSDK.utils.SyriraUtils;

import java.util.ArrayList;

/**
 * An achievements offer: its reward groups' rewards in an Active tab (claimable) and a History tab
 * (claimed). A claim's result shows in a dialog, after which the rewards reload.
 */
public class AchievementActivity extends LoyaltyBaseActivity implements ErrorDialogFragment.DialogListener {
    private AchievementViewModel viewModel;
    private ArrayList<String> rewardGroupIds;

    /**
     * CLEAR_TOP with SINGLE_TOP means that if this activity is already in the task, the activities
     * above it are closed and that instance comes to the front instead of a new one being created.
     */
    public static Intent createIntent(Context context, String offerId, ArrayList<String> rewardGroupIds) {
        Intent intent = new Intent(context, AchievementActivity.class);
        intent.putExtra("offer_id", offerId);
        intent.putStringArrayListExtra("rewardGroup_ids", rewardGroupIds);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    public final String getScreenName() {
        return "Achievement";
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_achievement;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Null when the intent lacks this extra; the refresh action then does nothing.
        rewardGroupIds = getIntent().getStringArrayListExtra("rewardGroup_ids");
        super.onCreate(savedInstanceState);
        // Before the fragments attach: they get this view model from the activity without a factory.
        ObjectivesViewModelFactory factory = new ObjectivesViewModelFactory(this, savedInstanceState, Syrira.getInstance().networkManager, Syrira.getInstance().store);
        viewModel = new ViewModelProvider(this, factory).get(AchievementViewModel.class);
        // False whenever the theme or its loyalty section is missing; computed once, so the
        // pageData observer below uses the layout in effect at creation.
        boolean layout2 = loyTheme != null && loyTheme.getLoyalty() != null && loyTheme.getLoyalty().getLayout() == 2;
        if (loyTheme != null && loyTheme.getLoyalty() != null) {
            viewModel.loyList.setValue(loyTheme.getLoyalty().getList());
        }

        viewModel.pageData.observe(this, map -> {
            // The map's "title" and "background" entries are cast to WPText and WPStyle; the title
            // is shown only when present.
            if (map.get("title") != null) showTitle((WPText) map.get("title"));
            if (layout2) backgroundView.setGlowBackground((WPStyle) map.get("background"));
        });
        viewModel.loading.observe(this, loading -> findViewById(R.id.progress_bar).setVisibility(loading ? View.VISIBLE : View.GONE));
        viewModel.resultEvent.observe(this, pair -> {
            // The first value names the outcome. Both completed kinds always open the dialog;
            // "failed" opens it only with a second value, and any other kind is ignored.
            switch (pair.first) {
                case "completed_points":
                case "completed_reward":
                    showResultDialog(pair.second);
                    break;
                case "failed":
                    if (pair.second != null) showResultDialog(pair.second);
                    break;
            }
        });

        findViewById(R.id.tab_active).setOnClickListener(v -> showTab(true));
        findViewById(R.id.tab_history).setOnClickListener(v -> showTab(false));
        // Only on a fresh start: after recreation the fragment manager restores both fragments
        // with their shown or hidden state. commitNow, not commit, is needed because showTab below
        // looks them up by tag straight away.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, ActiveRewardsFragment.newInstance(language), "active")
                    .add(R.id.fragment_container, HistoryRewardsFragment.newInstance(language), "history")
                    .commitNow();
        }
        // A fresh start opens the Active tab; after recreation a hidden history fragment means
        // Active was showing, so that tab is reselected.
        showTab(savedInstanceState == null || getSupportFragmentManager().findFragmentByTag("history").isHidden());
    }

    private void showTab(boolean active) {
        FragmentManager fragments = getSupportFragmentManager();
        Fragment activeTab = fragments.findFragmentByTag("active"), historyTab = fragments.findFragmentByTag("history");
        fragments.beginTransaction()
                .show(active ? activeTab : historyTab)
                .hide(active ? historyTab : activeTab)
                .commit();
        findViewById(R.id.tab_active).setSelected(active);
        findViewById(R.id.tab_history).setSelected(!active);
    }

    @Override
    public final RefreshAction getRefreshAction() {
        // Does nothing when the ids are null or empty. The detail view is asked for with the first
        // group id only.
        return () -> {
            if (SyriraUtils.notNullOrEmpty(rewardGroupIds)) {
                // The title and background load once; a reload asks for the rewards alone, and
                // loadRewardGroup then republishes pageData.
                if (viewModel.pageData.getValue() == null) {
                    viewModel.apiClient.queryDetailView(rewardGroupIds.get(0), "REWARD_GROUP", new AchievementDetailCallback(viewModel));
                }
                viewModel.loadRewardGroup(rewardGroupIds);
            }
        };
    }

    /**
     * ErrorDialogFragment calls exactly one of these two per close, so each closing reloads the
     * rewards once.
     */
    @Override
    public void onDialogDismissed(int id) {
        getRefreshAction().refresh();
    }

    @Override
    public void onDialogConfirmed(int id) {
        getRefreshAction().refresh();
    }
}
