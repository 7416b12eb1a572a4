/*
 * Shows the rewards that earn points for the reward group ids passed in the intent, with a title
 * and a background above the list. onCreate reads the ids and builds EarnPointsViewModel through a
 * factory that uses the shared Syrira network manager and store. It then attaches an
 * EarnPointsAdapter to the recycler view and observes the view model's combined data and loading
 * state. The returned refresh action starts the title/background query and the items query. The
 * combined data emits only after all three of its sources have delivered. Layout number 2 in the
 * theme selects the alternate screen layout, the glow background and the card-style rows.
 */
package com.syrira.syriraSDK.loyalty.ui.earnpoints;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.viewmodel.ObjectivesViewModelFactory;
import com.syrira.syriraSDK.loyalty.base.LoyaltyBaseActivity;
import com.syrira.syriraSDK.loyalty.base.refresh.RefreshAction;
import com.syrira.syriraSDK.loyalty.model.base.WPStyle;
import com.syrira.syriraSDK.loyalty.model.base.WPText;
import com.syrira.syriraSDK.loyalty.model.loyalty.Item;

import java.util.ArrayList;
import java.util.Objects;

public class EarnPointsActivity extends LoyaltyBaseActivity {
    private EarnPointsViewModel viewModel;
    private EarnPointsAdapter rewardAdapter;
    private ArrayList<String> rewardGroupIds;

    /**
     * Create the Intent to start this Activity
     *
     * @param context - Context
     * @return Intent for starting EarnPointsActivity
     */
    public static Intent createIntent(Context context, ArrayList<String> rewardGroupIds) {
        Bundle bundle = new Bundle();
        // The key and the "bundle" extra must match what onCreate reads back.
        bundle.putStringArrayList("earn_rewardGroup_ids", rewardGroupIds);
        Intent intent = new Intent(context, EarnPointsActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing instance is brought to the front and the
        // activities above it are finished, instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("bundle", bundle);
        return intent;
    }

    @Override
    public final String getScreenName() {
        return "Earn";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The ids are read before super.onCreate, so the field is already set for anything the
        // base class calls during it.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            rewardGroupIds = bundle.getStringArrayList("earn_rewardGroup_ids");
        }
        super.onCreate(savedInstanceState);
        // The factory gets this activity and the saved state, so the view model is kept across
        // configuration changes.
        ObjectivesViewModelFactory factory = new ObjectivesViewModelFactory(this, savedInstanceState, Syrira.getInstance().networkManager, Syrira.getInstance().store);
        viewModel = new ViewModelProvider(this, factory).get(EarnPointsViewModel.class);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // language and loyTheme come from the base activity; the layout number passed here must
        // match the one getLayoutId uses.
        rewardAdapter = new EarnPointsAdapter(language, loyTheme.getLoyalty().getList(), loyTheme.getLoyalty().getLayout());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(rewardAdapter);

        // The map arrives only once the title, background and items have each emitted, so the
        // title, background and list are filled in one pass.
        viewModel.combinedData.observe(this, model -> {
            // A missing title, whether the detail query failed or had none, falls back to the
            // translated default text.
            if (model.get("title") == null) {
                setScreenTitle(translator.getString("learn_how_to_win_points"));
            } else {
                showTitle((WPText) Objects.requireNonNull(model.get("title")));
            }
            WPStyle background = (WPStyle) model.get("background");
            // Only layout 2 has a glow background; the style may be null when the query found no
            // gradient.
            if (loyTheme.getLoyalty().getLayout() == 2) {
                backgroundView.setGlowBackground(background);
            }
            // No item (the items query returned none, or its answer could not be read) shows an
            // empty list.
            Item item = (Item) model.get("howToWin");
            rewardAdapter.submitList(item != null ? item.getRewards() : null);
        });

        // true shows the spinner, false hides it; the view model sets false on success, failure
        // and parse errors of the items query.
        viewModel.loadingState.observe(this, state -> findViewById(R.id.progress_bar).setVisibility(state ? View.VISIBLE : View.GONE));
    }

    @Override
    public final RefreshAction getRefreshAction() {
        return () -> {
            // Both queries run only when at least one id was passed; each view model method also
            // skips its query once it already holds a value.
            if (rewardGroupIds.size() > 0) {
                viewModel.getTitleAndBackground(rewardGroupIds);
                viewModel.getHowToWinItems(rewardGroupIds);
            }
        };
    }

    @Override
    public final int getLayoutId() {
        // The theme may not be available yet, so every missing case falls back to the default
        // layout, and only layout 2 picks activity_base2.
        if (loyTheme != null && loyTheme.getLoyalty() != null) {
            if (loyTheme.getLoyalty().getLayout() == 2) {
                return R.layout.activity_base2;
            }
            return R.layout.activity_base;
        }
        return R.layout.activity_base;
    }
}
