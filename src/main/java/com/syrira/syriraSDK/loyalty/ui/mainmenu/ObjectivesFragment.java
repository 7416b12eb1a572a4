/*
 * Shows one state line for an objectives offer from the group status and time left passed to
 * newInstance. The line is picked in onViewCreated with a fixed priority and translated through
 * LocalizedStrings.
 */
package com.syrira.syriraSDK.loyalty.ui.mainmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.base.LocalizedStrings;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPResizedText;
import com.syrira.syriraSDK.utils.SyriraUtils;

/**
 * The featured panel of an objectives offer: the state of its first group, "action needed" when
 * its time left is negative, "active now" while the group is active, else the time until it ends.
 */
public final class ObjectivesFragment extends Fragment {

    public static ObjectivesFragment newInstance(String language, String groupStatus, long timeLeft) {
        ObjectivesFragment fragment = new ObjectivesFragment();
        Bundle args = new Bundle();
        args.putString("language", language);
        args.putString("group_status", groupStatus);
        args.putLong("time_left", timeLeft);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_objectives, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = requireArguments();
        LocalizedStrings translator = new LocalizedStrings(requireActivity(), LoyaltyManager.getInstance());
        // Defaults to 0 if the argument is absent, which falls through to the status check rather
        // than "action needed".
        long timeLeft = args.getLong("time_left");
        String state;
        // A negative time left wins even over an active status, e.g. -1 with status "active" still
        // shows action needed.
        if (timeLeft < 0) {
            state = translator.getString("action_needed");
        } else if ("active".equals(args.getString("group_status"))) {
            state = translator.getString("active_now");
        } else {
            // The remaining text is measured against the current clock; when that helper itself
            // answers "active", the translated active-now text is used instead.
            String remainder = SyriraUtils.calculateRemainingDays(timeLeft, System.currentTimeMillis(), translator);
            state = remainder.equals("active") ? translator.getString("active_now") : remainder;
        }
        ((WPResizedText) view.findViewById(R.id.objectives_state)).withText(state);
    }
}
