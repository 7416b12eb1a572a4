/*
 * Shows the featured quest at the top of the main menu in a QuestView. newInstance stores the
 * language and right-to-left flag as arguments, and onCreate reads them back. onViewCreated
 * watches featuredOffers on the activity-scoped MainMenuViewModel. When the first offer is a
 * QUEST, it builds matching lists of icon URLs, titles and three-state completion flags, from the
 * quest's groups or from the current group's steps, then loads the pin, check and step bitmaps
 * into the view asynchronously. Button taps in the QuestView come back through onButtonClicked,
 * which opens QuestDetailsActivity.
 */
package com.syrira.syriraSDK.loyalty.ui.mainmenu;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.base.ImageLoaderCallback;
import com.syrira.syriraSDK.loyalty.base.MultiLoaderCallback;
import com.syrira.syriraSDK.loyalty.base.wrappers.QuestCallback;
import com.syrira.syriraSDK.loyalty.base.wrappers.QuestView;
import com.syrira.syriraSDK.loyalty.model.loyalty.Group;
import com.syrira.syriraSDK.loyalty.model.loyalty.Offer;
import com.syrira.syriraSDK.loyalty.model.loyalty.Step;
import com.syrira.syriraSDK.loyalty.model.start.LoyTheme;
import com.syrira.syriraSDK.loyalty.ui.quest.QuestDetailsActivity;
import com.syrira.syriraSDK.utils.EventTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the QuestView's QuestCallback, so button taps in the view reach onButtonClicked.
 */
public final class QuestFragment extends Fragment implements QuestCallback {


    /**
     * Values are kept in the fragment's argument Bundle, so they survive re-creation; the keys
     * must match those read in onCreate.
     */
    public static QuestFragment newInstance(String language, boolean isRtl) {
        QuestFragment fragment = new QuestFragment();
        Bundle args = new Bundle();
        args.putString("language", language);
        args.putBoolean("rtl", isRtl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copied onto the QuestView before its steps are set.
     */
    private boolean rtl;
    String language;
    QuestView questView;
    private MainMenuViewModel questViewModel;
    private boolean loaded;

    @Override
    public void onButtonClicked(int stepsAmount, String questId, int currentStep, String viewType) {
        EventTracker.getInstance().track(requireActivity(), "buttonClicked");
        if (viewType.equals("GROUPS"))
            startActivity(QuestDetailsActivity.newIntent(requireActivity(), questId, stepsAmount));
        else
            startActivity(QuestDetailsActivity.newIntent(requireActivity(), questId, currentStep));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, language stays null and rtl false; with arguments but no
            // language, the language is an empty string.
            language = getArguments().getString("language", "");
            rtl = getArguments().getBoolean("rtl");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quest, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoping to the activity shares one MainMenuViewModel with the other fragments of that
        // activity.
        questViewModel = new ViewModelProvider(requireActivity()).get(MainMenuViewModel.class);
        questView = view.findViewById(R.id.space_new);
        // The observer can fire many times; the loaded flag keeps this view from being rebuilt
        // after the first successful pass, and a new view starts unloaded.
        loaded = false;
        // Bound to the view lifecycle, so emissions stop once this view is destroyed.
        questViewModel.featuredOffers.observe(getViewLifecycleOwner(), (offers) -> {
            // Only index 0 can pass the check below, so later offers in the list are ignored.
            for (int i = 0; i < offers.size(); i++) {
                Offer offer = offers.get(i);
                // When the first offer is not a QUEST, nothing is drawn and loaded stays false, so
                // a later emission can still fill the view.
                if (i == 0 && offer.getType().equals("QUEST") && !loaded) {
                    Offer questSingle = offer;
                    if (questSingle == null)
                        questView.setVisibility(View.INVISIBLE);
                    else {
                        LoyTheme loyTheme = LoyaltyManager.getInstance().loyTheme;
                        // With no theme nothing is built, yet loaded is still set at the end, so
                        // later emissions will not try again.
                        if (loyTheme != null) {
                            questView.type = questSingle.getViewType();
                            questView.rtl = rtl;
                            questView.questId = questSingle.getId();
                            questView.setQuestCallback(this);
                            List<Group> groups = questSingle.getGroups();
                            ArrayList<String> iconLinks = new ArrayList<>();
                            ArrayList<Boolean> tacticsStatus = new ArrayList<>();
                            ArrayList<String> titles = new ArrayList<>();
                            int stepsAmount;
                            int currentStep;

                            // GROUPS view: one entry per group, with the current group index as
                            // the current step.
                            if (questSingle.getViewType().equals("GROUPS")) {
                                stepsAmount = groups.size();
                                questView.stepsAmount = stepsAmount;
                                currentStep = questSingle.getCurrentGroup();
                                for (int j = 0; j < stepsAmount; j++) {
                                    // Only the first URL and the title for the language are taken
                                    // per group.
                                    iconLinks.add(groups.get(j).getAssets().getInfoView().getIcon().getUrl(language).get(0));
                                    titles.add(groups.get(j).getAssets().getInfoView().getTitle().getText().get(language));
                                    String status = groups.get(j).getStatus();
                                    int notification = groups.get(j).getNotifications();
                                    // true means completed or claimed with no notifications; false
                                    // means completed or claimed with notifications, or current
                                    // with notifications; null covers locked, current without
                                    // notifications, any other status and a negative count.
                                    if (!status.equals("locked")) {
                                        if (status.equals("completed") || status.equals("claimed")) {
                                            if (notification == 0)
                                                tacticsStatus.add(true);
                                            else if (notification > 0)
                                                tacticsStatus.add(false);
                                            else tacticsStatus.add(null);
                                        } else if (status.equals("current") && notification == 0)
                                            tacticsStatus.add(null);
                                        else if (status.equals("current") && notification > 0)
                                            tacticsStatus.add(false);
                                        else tacticsStatus.add(null);
                                    } else
                                        tacticsStatus.add(null);
                                }
                            } else {
                                // Step view: getCurrentGroup is an index into groups, and the
                                // entries come from that group's steps.
                                Group group = groups.get(questSingle.getCurrentGroup());
                                if (group != null) {
                                    List<Step> steps = group.getSteps();
                                    stepsAmount = steps.size();
                                    questView.stepsAmount = stepsAmount;
                                    currentStep = group.getCurrentStep();
                                    for (int j = 0; j < stepsAmount; j++) {
                                        iconLinks.add(steps.get(j).getAssets().getInfoView().getIcon().getUrl(language).get(0));
                                        titles.add(steps.get(j).getAssets().getInfoView().getTitle().getText().get(language));
                                        String status = steps.get(j).getStatus();
                                        // Steps map completed and claimed to true and unlocked to
                                        // false; current, locked and any other status map to null.
                                        if (!status.equals("locked")) {
                                            switch (status) {
                                                case "current":
                                                default:
                                                    tacticsStatus.add(null);
                                                    break;
                                                case "unlocked":
                                                    tacticsStatus.add(false);
                                                    break;
                                                case "completed":
                                                case "claimed":
                                                    tacticsStatus.add(true);
                                                    break;
                                            }
                                        } else
                                            tacticsStatus.add(null);
                                    }
                                } else {
                                    // no current group: skip loading, but still mark the quest as handled
                                    loaded = true;
                                    // Skips the icon loading below; no later offer can pass the
                                    // index 0 check.
                                    continue;
                                }
                            }

                            // The pin uses the first detail-view icon URL; a failed load clears
                            // the pin with null.
                            String pinIconLink = questSingle.getAssets().getDetailView().getIcon().getUrl(language).get(0);
                            Syrira.getInstance().getImageLoader().loadBitmap(pinIconLink, new ImageLoaderCallback() {
                                @Override
                                public void onSuccess(Bitmap bitmap) {
                                    questView.setPinIcon(bitmap);
                                }

                                public void onProgress(int downloaded, int total) {
                                }

                                @Override
                                public void onError() {
                                    questView.setPinIcon(null);
                                }
                            });
                            // Without a theme icon set, neither the notification check nor the
                            // claimed check is requested.
                            if (loyTheme.getLoyalty().getIcons() != null) {
                                // A missing notification icon passes a null link to the loader.
                                String checkLink = loyTheme.getLoyalty().getIcons().getNotificationIcon() == null ? null : loyTheme.getLoyalty().getIcons().getNotificationIcon().getUrl(language).get(0);
                                Syrira.getInstance().getImageLoader().loadBitmap(checkLink, new ImageLoaderCallback() {
                                    @Override
                                    public void onSuccess(Bitmap bitmap) {
                                        questView.setNotificationCheck(bitmap);
                                    }

                                    @Override
                                    public void onProgress(int downloaded, int total) {
                                    }

                                    @Override
                                    public void onError() {
                                        questView.setNotificationCheck(null);
                                    }
                                });

                                // The theme's claimed icon becomes the view's golden check.
                                String checkGolden = loyTheme.getLoyalty().getIcons().getClaimedIcon().getUrl(language).get(0);
                                Syrira.getInstance().getImageLoader().loadBitmap(checkGolden, new ImageLoaderCallback() {
                                    @Override
                                    public void onSuccess(Bitmap bitmap) {
                                        questView.setGoldenCheck(bitmap);
                                    }

                                    @Override
                                    public void onProgress(int downloaded, int total) {
                                    }

                                    @Override
                                    public void onError() {
                                        questView.setGoldenCheck(null);
                                    }
                                });
                            }

                            // The step icons and the completion states are applied together once
                            // every icon has loaded; on error, the step states are set without icons.
                            Syrira.getInstance().getImageLoader().loadBitmaps(iconLinks, new MultiLoaderCallback() {
                                @Override
                                public void onSuccess(List<Bitmap> bitmapList) {
                                    questView.setTacticsIcons(bitmapList);
                                    // Icons are set before completion, so the completion states
                                    // are applied after the icons are in place.
                                    questView.setStepsCompletion(tacticsStatus, titles, currentStep);
                                }

                                @Override
                                public void onProgress(int downloaded, int total) {
                                }

                                @Override
                                public void onError() {
                                    // On failure, the titles and states still appear, but without
                                    // step icons.
                                    questView.setStepsCompletion(tacticsStatus, titles, currentStep);
                                }
                            });
                        }
                    }
                    // Set after the first QUEST pass, whether or not the theme allowed the view to
                    // be built.
                    loaded = true;
                }
            }
        });
    }
}
