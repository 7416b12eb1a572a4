/*
 * Shows the first offer of the activity-scoped MainMenuViewModel's featuredOffers list as a
 * featured card. onCreate reads the language, theme and translator. onViewCreated looks up the
 * views and observes featuredOffers; the first emission whose first offer has a supported type
 * binds the background, icon, status text, description and click action. For offers with a status
 * strip that are not active or pending, the fragment registers itself with the view model's shared
 * CountdownTimer, and update then rewrites the remaining-time text. onDestroyView drops that
 * registration so the timer stops reaching a destroyed view.
 */
package com.syrira.syriraSDK.loyalty.ui.mainmenu;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.base.CountdownTimer;
import com.syrira.syriraSDK.loyalty.base.ImageTransitionListener;
import com.syrira.syriraSDK.loyalty.base.LocalizedStrings;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPImageView;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPResizedText;
import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPColor;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.base.WPShape;
import com.syrira.syriraSDK.loyalty.model.loyalty.FeaturedView;
import com.syrira.syriraSDK.loyalty.model.loyalty.Offer;
import com.syrira.syriraSDK.loyalty.model.loyalty.RewardGroup;
import com.syrira.syriraSDK.loyalty.model.start.LoyTheme;
import com.syrira.syriraSDK.loyalty.ui.achievement.AchievementActivity;
import com.syrira.syriraSDK.loyalty.ui.earnpoints.EarnPointsActivity;
import com.syrira.syriraSDK.loyalty.ui.dialog.ErrorDialogFragment;
import com.syrira.syriraSDK.loyalty.ui.scratch.ScratchActivity;
import com.syrira.syriraSDK.utils.SyriraUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements java.util.Observer so the shared countdown timer can deliver the bound offer's status
 * and time left to update.
 */
public final class FeaturedFragment extends Fragment implements Observer {
    private MainMenuViewModel viewModel;
    private LoyTheme theme;
    private String language;
    private LocalizedStrings translator;
    /**
     * Assigned from the view model in onViewCreated, so every fragment using the same activity's
     * MainMenuViewModel holds the same timer.
     */
    private CountdownTimer countdownTimer;

    /**
     * Set after the first successful bind of the current view so later emissions of featuredOffers
     * do not rebind it or register listeners again; a new view starts unbound.
     */
    private boolean offerBound;
    /**
     * Package-private and read inside the image-loader callbacks, which set the drawable whenever
     * the load finishes.
     */
    WPImageView featuredBackground;
    ImageView iconView;
    private FrameLayout activeTimeLayout;
    private WPImageView activeTimeBackground;
    private WPResizedText activeTimeText;
    private WPResizedText descriptionText;

    public static FeaturedFragment newInstance(String language) {
        FeaturedFragment fragment = new FeaturedFragment();
        Bundle args = new Bundle();
        args.putString("language", language);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if  (getArguments() != null)
            language = getArguments().getString("language", "");

        // The theme is read once per fragment instance. If it is null, onViewCreated binds nothing
        // and the layout stays as inflated.
        theme = LoyaltyManager.getInstance().loyTheme;
        translator = new LocalizedStrings(requireActivity(), LoyaltyManager.getInstance());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_featured, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so this fragment shares one view model, and with it one timer,
        // with the activity's other fragments.
        viewModel = new ViewModelProvider(requireActivity()).get(MainMenuViewModel.class);
        countdownTimer = viewModel.countdownTimer;

        // The view model and timer are fetched before this early return, so onDestroyView can
        // still reach countdownTimer when there is no theme.
        if (theme == null)
            return;

        ConstraintLayout featuredContainer = view.findViewById(R.id.featured_view);

        featuredBackground = view.findViewById(R.id.featured_view_bg);
        iconView = view.findViewById(R.id.featured_view_icon);

        activeTimeLayout = view.findViewById(R.id.featured_view_active_time);
        activeTimeBackground = view.findViewById(R.id.active_time_bg);
        activeTimeText = view.findViewById(R.id.active_time_text);
        descriptionText = view.findViewById(R.id.featured_view_description);

        offerBound = false;
        // Observing with the view lifecycle owner ties the observer to this view. If load has
        // already finished, LiveData hands over the last list once the view becomes active.
        viewModel.featuredOffers.observe(getViewLifecycleOwner(), offers -> {
            // An empty list binds nothing and leaves offerBound false, so a later non-empty
            // emission can still bind.
            for (int i = 0; i < offers.size(); i++) {
                Offer offer = offers.get(i);

                // Only the first offer is bound
                if (i != 0)
                    break;

                // A first offer of any other type leaves the card unbound and offerBound false.
                if (!offer.getType().equals("HAPPY_DAY") &&
                        !offer.getType().equals("HAPPY_HOUR") &&
                        !offer.getType().equals("ACHIEVEMENTS") &&
                        !offer.getType().equals("SCRATCH"))
                        break;

                if (offerBound)
                    break;

                FeaturedView featuredView = offer.getAssets().getFeaturedView();
                // HAPPY_DAY, HAPPY_HOUR and SCRATCH show the status strip. ACHIEVEMENTS passes the
                // filter above but has its strip hidden below.
                boolean stateful = false;
                switch(offer.getType()) {
                    case "HAPPY_DAY":
                    case "HAPPY_HOUR":
                    case "SCRATCH": stateful = true; break;
                }

                // The corner radius comes from the theme's featured-view container, not from the
                // offer.
                WPShape backgroundShape = new WPShape();
                backgroundShape.setCornerRadius(theme.getLoyalty().getFeaturedView().getContainer().getCornerRadius());
                featuredBackground.setRoundCorners(backgroundShape);

                // A colour background is applied directly, and an image is loaded for the
                // fragment's language. Any other asset kind leaves the background untouched.
                WPAsset background = featuredView.getBackground();
                if (background instanceof WPColor)
                    featuredBackground.applyColor(background.getStyle().getColor());
                else if (background instanceof WPImage)
                    Syrira.getInstance().getImageLoader().load(((WPImage) background).getUrl(language), new ImageTransitionListener() {
                        @Override
                        public void onLoaded(@Nullable Drawable drawable) {
                            featuredBackground.setImageDrawable(drawable);
                        }
                    });

                if (featuredView.getIcon() != null) {
                    // Only the first URL of the icon's list for this language is used.
                    String urlIcon = featuredView.getIcon().getUrl(language).get(0);
                    Syrira.getInstance().getImageLoader().load(urlIcon, new ImageTransitionListener() {
                        @Override
                        public void onLoaded(@Nullable Drawable drawable) {
                            iconView.setImageDrawable(drawable);
                        }
                    });
                }

                if (stateful) {
                    // Without a status background in the theme, the strip keeps its inflated look,
                    // no text is set and no timer is started.
                    WPAsset statusBackground = theme.getLoyalty().getFeaturedView().getContainer().getStatusBackground();
                    if (statusBackground != null) {
                        WPShape activeBackground = new WPShape();
                        activeBackground.setCornerRadius(statusBackground.getStyle().getShape().getCornerRadius());
                        activeTimeBackground.setRoundCorners(activeBackground);

                        // The colour applied comes from the theme's status background, but it is
                        // applied only when the offer's info view background is a colour.
                        if (offer.getAssets().getInfoView().getBackground() instanceof WPColor)
                            activeTimeBackground.applyColor(statusBackground.getStyle().getColor());

                        activeTimeText.applyStyle(offer.getAssets().getInfoView().getTitle().getStyle());
                        // An active or pending offer shows active_now at once and never touches
                        // the timer. Any other status goes to the countdown.
                        if (offer.getStatus().equals("active") || offer.getStatus().equals("pending")) {
                            activeTimeText.setText(translator.getString("active_now"));
                        } else {
                            // The check keeps one registration per fragment even though the timer
                            // is shared by all fragments of the activity; onDestroyView drops it.
                            if (!countdownTimer.hasObserver(this))
                                countdownTimer.addObserver(this, new Pair<>(offer.getStatus(), offer.getTimeLeft()));
                            // update expects a Pair of status and time left, like the one
                            // registered here. start is called even when this fragment was already
                            // registered.
                            countdownTimer.start();
                        }
                    }
                } else
                    activeTimeLayout.setVisibility(View.GONE);

                // Description is shown only when it is set.
                if (featuredView.getDescription() != null) {
                    descriptionText.setVisibility(View.VISIBLE);
                    // The text is picked from the description's per-language map using the
                    // fragment's language.
                    descriptionText.setText(featuredView.getDescription().getText().get(language));
                    descriptionText.applyStyle(featuredView.getDescription().getStyle());
                }

                // The lambda captures the offer from this bind. Because offerBound blocks
                // rebinding, later emissions do not change what a click opens.
                featuredContainer.setOnClickListener(v -> {
                    if (offer == null)
                        return;

                    switch (offer.getType()) {
                        case "HAPPY_DAY":
                        case "HAPPY_HOUR":
                            // HAPPY_DAY and HAPPY_HOUR open the dialog with the offer id only
                            // while the status is "active"; any other status makes the click do
                            // nothing.
                            if (offer.getStatus().equals("active")) {
                                ErrorDialogFragment dialogFragment = ErrorDialogFragment.newInstance(offer.getId());
                                FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
                                ft.add(dialogFragment, null);
                                // Allowing state loss lets the dialog be added even after the
                                // activity has saved its state. In that case the dialog is not
                                // restored if the activity is recreated.
                                ft.commitAllowingStateLoss();
                            }
                            break;
                        case "EARN_POINTS": {
                            // Reward group ids are collected in the order the offer lists them.
                            ArrayList<String> rewardIds = new ArrayList<>();
                            for (RewardGroup rewardGroup : offer.getRewardGroups()) {
                                rewardIds.add(rewardGroup.getId());
                            }
                            startActivity(EarnPointsActivity.createIntent(requireActivity(), rewardIds));
                            break;
                        }
                        case "SCRATCH": {
                            // A scratch offer opens for every status except "inactive".
                            if (!offer.getStatus().equals("inactive"))
                                startActivity(ScratchActivity.createIntent(requireActivity(), offer.getId()));
                            break;
                        }
                        case "ACHIEVEMENTS": {
                            ArrayList<String> rewardIds = new ArrayList<>();
                            for (RewardGroup rewardGroup : offer.getRewardGroups()) {
                                rewardIds.add(rewardGroup.getId());
                            }
                            startActivity(AchievementActivity.createIntent(requireActivity(), offer.getId(), rewardIds));
                            break;
                        }
                    }
                });

                // The flag is set only after a full bind, so every early break above leaves it
                // false for the next emission.
                offerBound = true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The shared timer lives as long as the activity's view model. Removing this fragment here
        // stops it from updating views that are gone, and the next view registers again when it
        // binds.
        countdownTimer.entries.remove(this);
    }

    @Override
    public void update(Observable o, Object data) {
        // A null payload is ignored and leaves the text unchanged.
        if (data == null)
            return;

        try {
            Pair<String, Long> pair = (Pair<String, Long>) data;
            // The remaining time is measured against the current wall-clock time. If the time has
            // run out, or the status is active or pending, the text shows active_now; only
            // otherwise is the remaining-time text shown.
            String activeTime = SyriraUtils.calculateRemainingDays(pair.second, System.currentTimeMillis(), translator);
            // calculateRemainingDays returns "active" once the time has run out.
            if (activeTime.equals("active"))
                activeTimeText.setText(translator.getString("active_now"));
            else if (pair.first.equals("active") || pair.first.equals("pending"))
                activeTimeText.setText(translator.getString("active_now"));
            else
                activeTimeText.setText(activeTime);
        } catch (ClassCastException e) {
            // A payload of another type raises ClassCastException, which is printed and leaves the
            // text as it was.
            e.printStackTrace();
        }
    }
}
