/*
 * Shows the claimed rewards from the activity-scoped achievement view model in a vertical list,
 * with no click handling. It follows the same lifecycle order as the active list: the language
 * from arguments in onCreate, the view model and adapter in onViewCreated, then LiveData observers
 * in onActivityCreated.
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
import com.syrira.syriraSDK.loyalty.ui.achievement.AchievementAdapter;
import com.syrira.syriraSDK.loyalty.ui.achievement.AchievementViewModel;

import java.util.ArrayList;

public final class HistoryRewardsFragment extends Fragment {
    private AchievementViewModel viewModel;
    private AchievementAdapter adapter;
    private String language;

    public static HistoryRewardsFragment newInstance(String language) {
        HistoryRewardsFragment fragment = new HistoryRewardsFragment();
        Bundle args = new Bundle();
        args.putString("language", language);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These observers rely on onViewCreated having already set viewModel and adapter, and they
        // are bound to the view lifecycle.
        this.viewModel.loyList.observe(this.getViewLifecycleOwner(), loyList -> adapter.loyList = loyList);
        this.viewModel.selectedPosition.observe(this.getViewLifecycleOwner(), position -> adapter.selectedPosition = position);
        this.viewModel.pageData.observe(this.getViewLifecycleOwner(), map -> {
            // Waits until all four page sources are in the shared map, then submits only the
            // claimed list.
            if (map.size() == 4) {
                adapter.submitList((ArrayList) map.get("achievementHistoryRewards"));
            }

        });
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            // A missing key gives an empty language; missing arguments leave it null.
            this.language = this.getArguments().getString("language", "");
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Activity scope means this fragment reads from the same view model the active list loads
        // and redeems through.
        this.viewModel = new ViewModelProvider(this.requireActivity()).get(AchievementViewModel.class);
        this.adapter = new AchievementAdapter(this.language);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(this.adapter);
    }
}
