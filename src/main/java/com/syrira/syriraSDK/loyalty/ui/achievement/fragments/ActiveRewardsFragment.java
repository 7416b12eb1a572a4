/*
 * Shows the unclaimed rewards from the activity-scoped achievement view model in a vertical list
 * and starts a redemption when an item is clicked. onCreate reads the language argument and
 * onViewCreated gets the shared view model and builds the adapter. onActivityCreated runs after
 * both and wires view-model LiveData into adapter fields. A click records the position, sets
 * redeeming, and hands an AchievementRedemptionCallback to the redemption manager.
 */
package com.syrira.syriraSDK.loyalty.ui.achievement.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.loyalty.model.loyalty.Reward;
import com.syrira.syriraSDK.loyalty.ui.achievement.AchievementRedemptionCallback;
import com.syrira.syriraSDK.loyalty.ui.achievement.AchievementAdapter;
import com.syrira.syriraSDK.loyalty.ui.achievement.AchievementViewModel;
import com.syrira.syriraSDK.loyalty.ui.adapter.ItemClickListener;
import com.syrira.syriraSDK.utils.EventTracker;

import java.util.ArrayList;

public final class ActiveRewardsFragment extends Fragment implements ItemClickListener {
    private AchievementViewModel viewModel;
    private AchievementAdapter adapter;
    private String language;


    /**
     * The language is passed through the arguments bundle, so it is restored when the fragment is
     * recreated.
     */
    public static ActiveRewardsFragment newInstance(String language) {
        ActiveRewardsFragment fragment = new ActiveRewardsFragment();
        Bundle args = new Bundle();
        args.putString("language", language);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observers are tied to the view lifecycle, so they stop when the view is destroyed and
        // are added again for the next view.
        this.viewModel.loyList.observe(this.getViewLifecycleOwner(), loyList -> adapter.loyList = loyList);
        this.viewModel.selectedPosition.observe(this.getViewLifecycleOwner(), position -> {
            adapter.selectedPosition = position;
        });
        this.viewModel.pageData.observe(this.getViewLifecycleOwner(), map -> {
            // Four keys means every page source has reported at least once. Only the active list
            // is submitted.
            if (map.size() == 4) {
                adapter.submitList((ArrayList) map.get("achievementActiveRewards"));
            }

        });


        this.viewModel.redeeming.observe(this.getViewLifecycleOwner(), redeeming -> {
            adapter.redeeming = redeeming;
        });

        this.viewModel.claimPosition.observe(this.getViewLifecycleOwner(), position -> {
            adapter.claimPosition = position;

        });
    }

    @Override
    public final void onClick(int position, Object item) {
        Reward reward = (Reward) item;
        // claimPosition and redeeming are set before the call so the adapter can mark the clicked
        // row while the request runs. The redemption callbacks set redeeming back to false.
        this.viewModel.claimPosition.setValue(position);
        EventTracker.getInstance().track(getContext(), "claimButtonClicked");
        String rewardId = reward.getId();
        String amount = String.valueOf(reward.getAmount());
        viewModel.redeeming.setValue(true);

        viewModel.redemptionManager.redeem(rewardId, amount, new AchievementRedemptionCallback(viewModel));

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            // Without the key the language becomes an empty string; with no arguments at all it
            // stays null.
            this.language = this.getArguments().getString("language", "");
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_available, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoping to the activity returns the same instance that every other user of that scope
        // gets, including the history list.
        this.viewModel = new ViewModelProvider(this.requireActivity()).get(AchievementViewModel.class);
        this.adapter = new AchievementAdapter(this.language);
        // Only this list registers a click listener; the history list has none.
        this.adapter.itemClickListener = this;
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(this.adapter);
    }
}
