/*
 * Builds and keeps up to date the loyalty home screen. onCreate binds the views, creates the offer
 * list and its adapter when loyalty data exists, and then registers one observer per view-model
 * LiveData: loading state, tiles, how-to offers, spend-points chips, balance, latest and total
 * points, and featured offer. Taps on tiles, chips and toolbar buttons check connectivity first,
 * then open the matching screen or an error dialog. onResume reloads through refreshContent and
 * restarts the refresh timer, and onPause stops it. Dialog callbacks either finish the screen or
 * reload it. loyTheme, language, rtl, session, translator and eventTracker are inherited from the
 * base activity.
 */
package com.syrira.syriraSDK.loyalty.ui.mainmenu;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.base.LoyaltyBaseActivity;
import com.syrira.syriraSDK.loyalty.base.presenter.BasePresenter;
import com.syrira.syriraSDK.loyalty.base.wrappers.BubbleView;
import com.syrira.syriraSDK.loyalty.base.wrappers.ShadowView;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPChip;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPImageView;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPResizedText;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextResizedButton;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextView;
import com.syrira.syriraSDK.loyalty.base.wrappers.progress.WPProgress;
import com.syrira.syriraSDK.loyalty.viewmodel.ObjectivesViewModelFactory;
import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPButton;
import com.syrira.syriraSDK.loyalty.model.base.WPColor;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.base.WPStyle;
import com.syrira.syriraSDK.loyalty.model.base.WPText;
import com.syrira.syriraSDK.loyalty.model.loyalty.FeaturedView;
import com.syrira.syriraSDK.loyalty.model.loyalty.Offer;
import com.syrira.syriraSDK.loyalty.model.loyalty.RewardGroup;
import com.syrira.syriraSDK.loyalty.model.start.Bubble;
import com.syrira.syriraSDK.loyalty.model.start.Card;
import com.syrira.syriraSDK.loyalty.model.start.SpendPointsStart;
import com.syrira.syriraSDK.loyalty.model.start.TacticTiles;
import com.syrira.syriraSDK.loyalty.ui.achievement.AchievementActivity;
import com.syrira.syriraSDK.loyalty.ui.adapter.ItemClickListener;
import com.syrira.syriraSDK.loyalty.ui.dialog.ErrorDialogFragment;
import com.syrira.syriraSDK.loyalty.ui.earnpoints.EarnPointsActivity;
import com.syrira.syriraSDK.loyalty.ui.objectives.ObjectivesActivity;
import com.syrira.syriraSDK.loyalty.ui.rewarddetails.RewardDetailsActivity;
import com.syrira.syriraSDK.loyalty.ui.scratch.ScratchActivity;
import com.syrira.syriraSDK.core.network.api.connection.ConnectionHelper;
import com.syrira.syriraSDK.net.client.request.call.callback.ImageCallback;
import com.syrira.syriraSDK.utils.EventTracker;
import com.syrira.syriraSDK.utils.NetworkChecker;
import com.syrira.syriraSDK.utils.RefreshTimer;
import com.syrira.syriraSDK.utils.SyriraUtils;
import com.syrira.syriraSDK.utils.logging.Logger;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Home screen of the loyalty card: shows point totals, the featured offer, the offer tiles and the
 * spend-points chips, all driven by LiveData on MainMenuViewModel. Most observers read
 * loyTheme.getLoyalty() without a null check, so they assume the loyalty data stays loaded
 * while the activity is alive.
 */
public class MainMenuActivity extends LoyaltyBaseActivity implements View.OnClickListener, ErrorDialogFragment.DialogListener {
    /**
     * Shown while loading is false; while loading it is INVISIBLE, so it keeps its space in the
     * layout.
     */
    private Group containerGroup;
    private WPTextResizedButton latestPointsButton;
    private WPTextResizedButton lifeTimePointsButton;
    private WPProgress progressBar;
    private WPImageView spendPointsBg;
    private WPTextView spendPointsTitle;
    private ConstraintLayout spendPointsLayout;
    private WPTextView tacticTitle;
    private WPResizedText toolbarTitle;
    /**
     * Only created in onCreate when loyalty data exists; refreshContent null-checks it before
     * clearing it.
     */
    private OfferAdapter offersAdapter;
    private WPImageView informationButton;
    /**
     * Styled by styleBubble from featured or quest texts. The OBJECTIVES featured case hides it
     * with GONE, and a null quest hides it with INVISIBLE.
     */
    private BubbleView bubbleView;
    /**
     * Obtained from ViewModelProvider, so it outlives configuration changes such as rotation. Its
     * LiveData values are delivered again to the observers of the new activity instance.
     */
    private MainMenuViewModel viewModel;

    private RefreshTimer refreshTimer;
    /**
     * Loads the images behind the URL list and sets the whole bitmap list as the button's
     * background. A failed load is ignored, so the button keeps its previous look. The anonymous
     * callback holds the button until the load ends.
     */
    private void loadButtonBackground(final WPTextResizedButton button, List<String> url) {
        Syrira.getInstance().getImageLoader().load(url, new ImageCallback<Bitmap>() {
            @Override
            public final void onFailure(ConnectionHelper<Bitmap> call) {
            }

            @Override
            public final void onSuccess(ConnectionHelper<Bitmap> call, List<Bitmap> list) {
                button.setBackgroundImage(list);
            }
        });
    }

    /**
     * Puts a title and subtitle onto the speech bubble and then shows it. Nothing happens unless
     * both texts are non-null, the loyalty data has a featured view with a bubble, and bubbleView
     * exists. The bubble's corner radii and background colors always come from the theme's
     * featured view, while the text and text styles come from the arguments. This lets featured,
     * completed-quest and quest texts share one bubble look.
     */
    private void styleBubble(WPText title, WPText subTitle) {
        if (title != null && subTitle != null) {
            if (loyTheme.getLoyalty().getFeaturedView() == null) {
                return;
            }
            Bubble bubble = loyTheme.getLoyalty().getFeaturedView().getBubble();
            if (bubble == null) {
                return;
            }
            if (bubbleView == null) {
                return;
            }
            // Both backgrounds must carry a style with a shape; a missing piece in either chain
            // throws NullPointerException.
            float titleRadius = bubble.getTitleBackground().getStyle().getShape().getCornerRadius();
            float subtitleRadius = bubble.getSubTitleBackground().getStyle().getShape().getCornerRadius();
            // The title array fills its first four values with its radius and the subtitle array
            // its last four. In Android's eight-value corner order (top-left, top-right,
            // bottom-right, bottom-left, x and y each), this rounds the top of the title and the
            // bottom of the subtitle, so the two join as one shape. A radius of 8 gives
            // {8,8,8,8,0,0,0,0} and {0,0,0,0,8,8,8,8}.
            bubbleView.titleCorners = new float[]{titleRadius, titleRadius, titleRadius, titleRadius, 0.0f, 0.0f, 0.0f, 0.0f};
            bubbleView.subtitleCorners = new float[]{0.0f, 0.0f, 0.0f, 0.0f, subtitleRadius, subtitleRadius, subtitleRadius, subtitleRadius};
            // Only the first color of each background is used. A null or empty string leaves that
            // paint's color unchanged, and a string that Color.parseColor cannot read throws
            // IllegalArgumentException.
            String titleColor = bubble.getTitleBackground().getStyle().getColor().getColors().get(0);
            String subtitleColor = bubble.getSubTitleBackground().getStyle().getColor().getColors().get(0);
            if (titleColor != null && !titleColor.isEmpty()) {
                bubbleView.titleBackgroundPaint.setColor(Color.parseColor(titleColor));
            }
            if (subtitleColor != null && !subtitleColor.isEmpty()) {
                bubbleView.subtitleBackgroundPaint.setColor(Color.parseColor(subtitleColor));
            }
            // Requests a redraw of the new shape and colors; the text set below changes fields
            // that are read when the bubble is drawn.
            bubbleView.invalidate();

            // Text is looked up by the current language key. The title and subtitle go through the
            // same steps, with default sizes of 17 and 12.
            String titleText = title.getText().get(language);
            bubbleView.titleStyle.applyStyle(title.getStyle());
            bubbleView.titleStyle.applyDefaultSize(17.0f);
            bubbleView.title = titleText;
            // The fill paint and the stroke paint get the same typeface and size, so text drawn
            // with either paint has the same metrics and position.
            bubbleView.titlePaint.setTypeface(bubbleView.titleStyle.typeface);
            bubbleView.titleStrokePaint.setTypeface(bubbleView.titleStyle.typeface);
            bubbleView.titlePaint.setTextSize(bubbleView.titleStyle.textSize);
            bubbleView.titleStrokePaint.setTextSize(bubbleView.titleStyle.textSize);
            // The style keeps stroke width in dp; it is converted to pixels here, while the text
            // size is passed on unchanged.
            bubbleView.titleStrokePaint.setStrokeWidth(SyriraUtils.convertDpToPixel(bubbleView.titleStyle.strokeWidth, bubbleView.getContext()));
            // Shadow and underline are applied only to text that is not outlined. Nothing in this
            // method clears them, so an effect set by an earlier call stays on the paint when a
            // later style has no shadow or underline.
            if (bubbleView.titleStyle.hasShadow && !bubbleView.titleStyle.outlined) {
                bubbleView.titlePaint.setShadowLayer(bubbleView.titleStyle.shadowRadius, bubbleView.titleStyle.shadowOffset[0], bubbleView.titleStyle.shadowOffset[1], bubbleView.titleStyle.shadowColor);
            }
            if (bubbleView.titleStyle.underline && !bubbleView.titleStyle.outlined) {
                bubbleView.titlePaint.setUnderlineText(true);
            }
            if (bubbleView.titleStyle.hasShadow && !bubbleView.titleStyle.outlined) {
                bubbleView.titleStrokePaint.setShadowLayer(bubbleView.titleStyle.shadowRadius, bubbleView.titleStyle.shadowOffset[0], bubbleView.titleStyle.shadowOffset[1], bubbleView.titleStyle.shadowColor);
            }
            if (bubbleView.titleStyle.underline && !bubbleView.titleStyle.outlined) {
                bubbleView.titleStrokePaint.setUnderlineText(true);
            }

            String subtitleText = subTitle.getText().get(language);
            bubbleView.subtitleStyle.applyStyle(subTitle.getStyle());
            bubbleView.subtitleStyle.applyDefaultSize(12.0f);
            bubbleView.subtitle = subtitleText;
            bubbleView.subtitleStrokePaint.setStrokeWidth(SyriraUtils.convertDpToPixel(bubbleView.subtitleStyle.strokeWidth, bubbleView.getContext()));
            bubbleView.subtitlePaint.setTextSize(bubbleView.subtitleStyle.textSize);
            bubbleView.subtitleStrokePaint.setTextSize(bubbleView.subtitleStyle.textSize);
            bubbleView.subtitlePaint.setTypeface(bubbleView.subtitleStyle.typeface);
            bubbleView.subtitleStrokePaint.setTypeface(bubbleView.subtitleStyle.typeface);
            if (bubbleView.subtitleStyle.hasShadow && !bubbleView.subtitleStyle.outlined) {
                bubbleView.subtitlePaint.setShadowLayer(bubbleView.subtitleStyle.shadowRadius, bubbleView.subtitleStyle.shadowOffset[0], bubbleView.subtitleStyle.shadowOffset[1], bubbleView.subtitleStyle.shadowColor);
            }
            if (bubbleView.subtitleStyle.underline && !bubbleView.subtitleStyle.outlined) {
                bubbleView.subtitlePaint.setUnderlineText(true);
            }
            if (bubbleView.subtitleStyle.hasShadow && !bubbleView.subtitleStyle.outlined) {
                bubbleView.subtitleStrokePaint.setShadowLayer(bubbleView.subtitleStyle.shadowRadius, bubbleView.subtitleStyle.shadowOffset[0], bubbleView.subtitleStyle.shadowOffset[1], bubbleView.subtitleStyle.shadowColor);
            }
            if (bubbleView.subtitleStyle.underline && !bubbleView.subtitleStyle.outlined) {
                bubbleView.subtitleStrokePaint.setUnderlineText(true);
            }
            // Visibility is set last, after both texts and all paints are ready.
            this.bubbleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tile tap handler. Offline taps show the error dialog and nothing else. Only active or
     * pending offers send the "tilePressed" event, but every online tap is reported to
     * loyaltyApi before the type is checked.
     */
    ItemClickListener<Offer> offerClickListener = (position, offer) -> {
        if (isOffline()) {
            showErrorDialog();
            return;
        }
        // Status and type must be non-null: equals is called on the status, and a String switch on
        // a null type throws NullPointerException.
        if (offer.getStatus().equals("active") || offer.getStatus().equals("pending")) {
            EventTracker.getInstance().track(this, "tilePressed");
        }
        viewModel.loyaltyApi.report("OFFER", "OFFER", offer.getId());
        // Maps the type string to a small code. An unknown type stays -1 and reaches default, so
        // the tap has been reported but opens nothing.
        int offerKind = -1;
        String type = offer.getType();
        switch (type) {
            case "SCRATCH":
                offerKind = 0;
                break;
            case "HAPPY_HOUR":
                offerKind = 1;
                break;
            case "ACHIEVEMENTS":
                offerKind = 2;
                break;
            case "HAPPY_DAY":
                offerKind = 3;
                break;
            case "OBJECTIVES":
                offerKind = 4;
                break;
        }
        Intent intent;
        switch (offerKind) {
            case 0:
                // Any scratch offer that is not inactive opens, so a pending one opens too.
                if (offer.getStatus().equals("inactive")) {
                    return;
                }
                intent = ScratchActivity.createIntent(this, offer.getId());
                break;
            case 1:
            case 3:
                // Happy hour and happy day never start an activity. An active one shows an
                // ErrorDialogFragment built from the offer id, and any other status does nothing.
                // commitAllowingStateLoss lets the tap work even after the state has been saved.
                if (offer.getStatus().equals("active")) {
                    ErrorDialogFragment overlay = ErrorDialogFragment.newInstance(offer.getId());
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(overlay, null);
                    ft.commitAllowingStateLoss();
                    return;
                }
                return;
            case 2:
                // Achievements open with every reward group id of the offer, in the offer's order.
                // The offer must have a non-null group list.
                session.analytics.trackImpression("Achievement");
                ArrayList<String> list = new ArrayList<>();
                for (RewardGroup g : offer.getRewardGroups()) {
                    list.add(g.getId());
                }
                intent = AchievementActivity.createIntent(this, offer.getId(), list);
                break;
            case 4:
                // Objectives open only when active; every other status ends the tap here.
                if (offer.getStatus().equals("active")) {
                    intent = ObjectivesActivity.createIntent(this, offer.getId());
                    break;
                } else {
                    return;
                }
            default:
                return;
        }
        // Only the cases that break reach this line, and each of them has assigned intent.
        MainMenuActivity.this.startActivity(intent);
    };

    /**
     * The tile, chip, how-to and view-more handlers call this before doing anything else.
     */
    private boolean isOffline() {
        return !NetworkChecker.getInstance(getApplicationContext()).isConnected();
    }

    /**
     * Shows the error dialog with no arguments under the tag "ErrorDialog".
     * commitAllowingStateLoss lets it be added even after onSaveInstanceState.
     */
    private void showErrorDialog() {
        ErrorDialogFragment errorDialog = ErrorDialogFragment.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(errorDialog, "ErrorDialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * Removes the fragment in fragmentContainerView and then reloads the content. requireNonNull
     * throws NullPointerException when the container holds no fragment, so a fragment must be
     * shown when this is called. The removal is committed asynchronously, while viewModel.load()
     * starts at once.
     */
    public final void removeFeaturedFragment() {
        getSupportFragmentManager().beginTransaction().remove(Objects.requireNonNull(getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView))).commit();
        refreshContent();
    }

    /**
     * Clearing the adapter before viewModel.load() empties the tiles until cardsCarousel posts
     * again. The method does nothing while there is no loyalty data.
     */
    private void refreshContent() {
        if (loyTheme.getLoyalty() == null) {
            return;
        }
        OfferAdapter offerAdapter = this.offersAdapter;
        if (offerAdapter != null) {
            offerAdapter.setOffers(null);
        }
        this.viewModel.load();
    }

    /**
     * Request code 1 closes the home screen. Any other code reloads the content through
     * refreshContent.
     */
    @Override
    public final void onDialogDismissed(int requestCode) {
        if (requestCode == 1) {
            finish();
            return;
        }
        refreshContent();
    }

    @Override
    public final void onDialogConfirmed(int requestCode) {
        // Confirming is handled exactly like dismissing, so both buttons lead to the same result.
        if (requestCode == 1) {
            finish();
            return;
        }
        refreshContent();
    }

    /**
     * Returns no presenter; the screen takes all its data from MainMenuViewModel.
     */
    @Override
    public final BasePresenter getPresenter() {
        return null;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_main_menu;
    }

    @Override
    public final String getScreenName() {
        return "Home";
    }

    /**
     * Routes the three views registered in onCreate by id. The how-to button records
     * "buttonClicked" even when offline, then opens EarnPointsActivity with the reward group ids
     * of the first how-to offer. With a null or empty how-to list it does nothing further. View
     * more only checks the connection and records a Spend impression. Close goes through the base
     * class's back handling.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.toolbar_how_to_win_button) {
            eventTracker.track(this, "buttonClicked");
            if (isOffline()) {
                showErrorDialog();
                return;
            }
            List<Offer> howToOffers = this.viewModel.howTo.getValue();
            if (howToOffers != null && howToOffers.size() != 0) {
                ArrayList<String> ids = new ArrayList<>();
                for (RewardGroup g : howToOffers.get(0).getRewardGroups()) {
                    ids.add(g.getId());
                }
                session.analytics.trackImpression("Earn");
                Intent earnIntent = EarnPointsActivity.createIntent(this, ids);
                startActivity(earnIntent);
                return;
            }
        } else if (id == R.id.spend_points_view_more) {
            if (isOffline()) {
                showErrorDialog();
                return;
            }
            session.analytics.trackImpression("Spend");
        } else if (id == R.id.toolbar_close_button) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The factory receives the saved state, the SDK network manager and the store. The
        // provider returns the existing MainMenuViewModel after a rotation and only builds one the
        // first time.
        ObjectivesViewModelFactory viewModelFactory = new ObjectivesViewModelFactory(this, savedInstanceState, Syrira.getInstance().networkManager, Syrira.getInstance().store);
        this.viewModel = new ViewModelProvider(this, viewModelFactory).get(MainMenuViewModel.class);
        Configuration configuration = getResources().getConfiguration();
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        this.containerGroup = findViewById(R.id.containerGroup);
        this.spendPointsLayout = findViewById(R.id.spendPoints_constraint);
        this.latestPointsButton = findViewById(R.id.latest_points);
        this.lifeTimePointsButton = findViewById(R.id.life_time_points);
        this.progressBar = findViewById(R.id.progress_main_menu_bar);
        this.informationButton = findViewById(R.id.toolbar_how_to_win_button);
        this.tacticTitle = findViewById(R.id.tactic_title);
        this.spendPointsTitle = findViewById(R.id.spend_points_title);
        WPTextView spendPointsViewMoreButton = findViewById(R.id.spend_points_view_more);
        this.spendPointsBg = findViewById(R.id.spend_points_bg);
        this.toolbarTitle = findViewById(R.id.toolbar_title);
        WPImageView close = findViewById(R.id.toolbar_close_button);
        this.bubbleView = findViewById(R.id.bubble_view);
        close.setOnClickListener(this);
        spendPointsViewMoreButton.setOnClickListener(this);
        // Taps on "view more" play no click sound.
        spendPointsViewMoreButton.setSoundEffectsEnabled(false);
        this.informationButton.setOnClickListener(this);
        // Without loyalty data, the close icon, list layout, adapter and refresh timer are all
        // skipped, so offersAdapter and refreshTimer stay null.
        if (loyTheme.getLoyalty() != null) {
            if (loyTheme.getLoyalty().getIcons() != null) {
                WPImage closeImage = loyTheme.getLoyalty().getIcons().getCloseIcon();
                if (closeImage != null) {
                    Syrira.getInstance().getImageLoader().loadImage(closeImage.getUrl(language), close);
                }
            }
            // Landscape puts the tiles in one horizontal row, and portrait in a three-column grid.
            // For example, 7 tiles form one scrolling row in landscape, and rows of 3, 3 and 1 in
            // portrait.
            RecyclerView.LayoutManager layoutManager = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) : new GridLayoutManager(this, 3);
            recyclerView.setLayoutManager(layoutManager);
            // The refresh timer runs on the view model's countdown timer. It is only created when
            // loyalty data exists, so onPause and onResume null-check it.
            this.refreshTimer = new RefreshTimer(this.viewModel.countdownTimer);
            OfferAdapter offerAdapter = new OfferAdapter(language, translator, viewModel.countdownTimer);
            this.offersAdapter = offerAdapter;
            // The corner radius and click listener are set before the adapter is attached, so the
            // first bound tiles already use them.
            offerAdapter.cornerRadius = loyTheme.getLoyalty().getCornerRadius();
            this.offersAdapter.clickListener = offerClickListener;
            recyclerView.setAdapter(this.offersAdapter);
            // The RecyclerView's own size is treated as fixed, so changes to the adapter's
            // contents do not re-measure the list itself.
            recyclerView.setHasFixedSize(true);
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Edge shadows exist only in landscape, where the list scrolls sideways. They are
                // also only set up when the landscape navigation bar asset is a plain color. The
                // first color string tints both shadows.
                final WPAsset background = loyTheme.getLoyalty().getCard().getNavigationBarColorL();
                if (background instanceof WPColor) {
                    String colorAsString = background.getStyle().getColor().getColors().get(0);
                    final ShadowView leftShadow = findViewById(R.id.left_shadow);
                    final ShadowView rightShadow = findViewById(R.id.right_shadow);
                    // the shadow on the trailing edge is mirrored
                    if (rtl) {
                        leftShadow.setRotation(180.0f);
                    } else {
                        rightShadow.setRotation(180.0f);
                    }
                    leftShadow.setBackgroundColor(colorAsString);
                    rightShadow.setBackgroundColor(colorAsString);
                    // Any scroll movement shows both shadows. When the scroll state changes,
                    // onScrollStateChanged hides the shadow at an end that has been reached.
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public final void onScrolled(RecyclerView list, int dx, int dy) {
                            SyriraUtils.showAnimation(leftShadow);
                            SyriraUtils.showAnimation(rightShadow);
                        }

                        @Override
                        public final void onScrollStateChanged(RecyclerView list, int newState) {
                            // The left shadow is hidden at the start and the right one at the end;
                            // in the middle both show. When neither direction can scroll, nothing
                            // changes.
                            try {
                                // canScrollHorizontally(1) is true while more content lies past
                                // the right edge, and canScrollHorizontally(-1) while more lies
                                // past the left edge.
                                if (list.canScrollHorizontally(1) && !list.canScrollHorizontally(-1)) {
                                    SyriraUtils.hideAnimation(leftShadow);
                                    SyriraUtils.showAnimation(rightShadow);
                                } else if (!list.canScrollHorizontally(1) && list.canScrollHorizontally(-1)) {
                                    SyriraUtils.hideAnimation(rightShadow);
                                    SyriraUtils.showAnimation(leftShadow);
                                } else if (list.canScrollHorizontally(1) && list.canScrollHorizontally(-1)) {
                                    SyriraUtils.showAnimation(leftShadow);
                                    SyriraUtils.showAnimation(rightShadow);
                                }
                            } catch (Exception ex) {
                                Logger.log("scrolling error: " + ex);
                            }
                        }
                    });
                }
            }
        }
        // The loading flag switches between the progress bar and the content. The first time
        // loading ends, loyCardOpen is tracked and loaded is set. Reloads from onResume or the
        // dialogs therefore do not send it again. Because the flag lives on the view model, a
        // rotation does not resend it either.
        viewModel.loading.observe(this, isLoading -> {
            this.progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            this.containerGroup.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
            if (!isLoading && !viewModel.loaded) {
                eventTracker.track(this, "loyCardOpen");
                viewModel.loaded = true;
            }
        });
        // Replaces the tile list and re-applies the tactic title on each delivery. offersAdapter
        // is used without a check, so it must have been created in onCreate.
        viewModel.cardsCarousel.observe(this, offers -> {
            TacticTiles tacticTiles = loyTheme.getLoyalty().getTacticTiles();
            if (tacticTiles != null) {
                tacticTitle.applyText(tacticTiles.getTitle().getText().get(language)).applyStyle(tacticTiles.getTitle().getStyle());
            }
            MainMenuActivity.this.offersAdapter.setOffers(offers);
        });
        // An empty list returns early, so the button keeps its previous visibility and icon. The
        // tag holds the first how-to offer's id, but onClick reads the offers from the LiveData
        // instead of the tag.
        viewModel.howTo.observe(this, howToOffers -> {
            if (howToOffers.isEmpty() || loyTheme.getLoyalty() == null || loyTheme.getLoyalty().getIcons() == null) {
                return;
            }
            informationButton.setVisibility(View.VISIBLE);
            informationButton.setTag(howToOffers.get(0).getId());
            WPImage icon = loyTheme.getLoyalty().getIcons().getInformationIcon();
            if (icon != null) {
                Syrira.getInstance().getImageLoader().loadImage(icon.getUrl(language), informationButton);
            }
        });
        // Rebuilds the spend-points row from the reward groups of the first chip offer only. An
        // empty list hides the whole section. When the theme has no spend-points section, the
        // layout's visibility, title and background stay as they were, but the chips are still
        // built.
        viewModel.chipsCarousel.observe(this, chipOffers -> {
            if (chipOffers.size() == 0) {
                this.spendPointsLayout.setVisibility(View.GONE);
                return;
            }
            SpendPointsStart spendPointsStart = loyTheme.getLoyalty().getSpendPoints();
            if (spendPointsStart != null) {
                this.spendPointsLayout.setVisibility(View.VISIBLE);
                this.spendPointsTitle.setVisibility(View.VISIBLE);
                this.spendPointsTitle.applyText(spendPointsStart.getTitle().getText().get(language)).applyStyle(spendPointsStart.getTitle().getStyle());
                WPAsset background = spendPointsStart.getBackground();
                if (background instanceof WPColor) {
                    spendPointsBg.applyColor(background.getStyle().getColor());
                } else if (background instanceof WPImage) {
                    WPImage image = (WPImage) background;
                    Syrira.getInstance().getImageLoader().loadImage(image.getUrl(language), spendPointsBg);
                }
            }

            int itemWidth;
            // Stays 0: it is the top and bottom margin of each chip, and also the count that a
            // group's notifications must exceed.
            int margin = 0;
            List<RewardGroup> groups = chipOffers.get(0).getRewardGroups();
            float marginPx = SyriraUtils.convertDpToPixel(5.0f, getApplicationContext());
            FrameLayout rewardGroupContainer = findViewById(R.id.chips_view);
            // The chips share out the container's width, which the window's first layout pass
            // gives: a list delivered before the window shows (at start, after rotation) is built
            // once that pass is done.
            if (!rewardGroupContainer.isAttachedToWindow()) {
                // Posting the current value again makes LiveData call this observer once more from
                // the view's queue. setValue must run on the main thread, which post provides.
                rewardGroupContainer.post(() -> viewModel.chipsCarousel.setValue(viewModel.chipsCarousel.getValue()));
                return;
            }
            // The chip height is 56 dp in pixels; at density 2.75 that is (int) 154.0 = 154 px.
            int height = (int) (getResources().getDisplayMetrics().density * 56.0f);
            // Clearing first makes each delivery replace the previous row of chips instead of
            // adding a second one.
            rewardGroupContainer.removeAllViews();
            ViewGroup chipRow;
            // Layout 2 centers chips in a RelativeLayout at 62% of the container width. For
            // example, 1000 px gives 620 px. The other layouts split the width evenly after a 5 dp
            // margin on each side: 1000 px with 4 groups and a 10 px margin gives (1000 - 80) / 4
            // = 230 px. An empty group list would divide by zero.
            if (loyTheme.getLoyalty().getLayout() == 2) {
                RelativeLayout layout = new RelativeLayout(this);
                chipRow = layout;
                layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                layout.setGravity(Gravity.CENTER_HORIZONTAL);
                rewardGroupContainer.addView(layout);
                itemWidth = (int) (rewardGroupContainer.getWidth() * 0.62d);
            } else {
                LinearLayout linearLayout = new LinearLayout(this);
                chipRow = linearLayout;
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                rewardGroupContainer.addView(linearLayout);
                itemWidth = (int) (rewardGroupContainer.getWidth() - ((groups.size() * 2) * marginPx));
                itemWidth /= groups.size();
            }
            LinearLayout.LayoutParams rewardsParams = new LinearLayout.LayoutParams(itemWidth, height);
            // The side margin is truncated to whole pixels. 5 dp at density 2.75 is 13.75 px, so
            // each side gets 13 px, while itemWidth above used the unrounded 13.75.
            int margin2 = (int) marginPx;
            rewardsParams.setMargins(margin2, margin, margin2, margin);
            // groups must be non-null. Each pass builds one chip, wires its click, styles its text
            // and starts up to three image loads, then adds it to the row.
            for (final RewardGroup group : groups) {
                WPChip wpChip = new WPChip(this);
                wpChip.setRTL(rtl);
                wpChip.setButtonId(group.getId());
                if (loyTheme.getLoyalty().getLayout() == 2) {
                    wpChip.reversed = true;
                }
                // The chip records "buttonClicked" before the connection check. It then looks up
                // the tapped id among this delivery's groups. A match opens RewardDetailsActivity
                // with the current balance, and does nothing while that balance is still null. An
                // id not in the list does nothing.
                wpChip.setOnClickListener((view, id) -> {
                    eventTracker.track(this, "buttonClicked");
                    if (isOffline()) {
                        showErrorDialog();
                        return;
                    }
                    for (int i = 0; i < groups.size(); ++i) {
                        if (id.equals(groups.get(i).getId())) {
                            if (MainMenuActivity.this.viewModel.rewardPoints.getValue() != null) {
                                Intent detailsIntent = RewardDetailsActivity.createIntent(this, id,
                                        MainMenuActivity.this.viewModel.rewardPoints.getValue().longValue());
                                MainMenuActivity.this.startActivity(detailsIntent);
                            }
                            return;
                        }
                    }
                });

                wpChip.setLayoutParams(rewardsParams);
                WPText chipText = group.getAssets().getInfoView().getTitle();
                WPStyle chipStyle = chipText.getStyle();
                // The chip's default size is set before the group's style is applied, so the style
                // is applied over that default.
                wpChip.textStyle.textSize = wpChip.defaultTextSize;
                wpChip.textStyle.applyStyle(chipStyle);
                wpChip.textPaint.setTypeface(wpChip.textStyle.typeface);
                wpChip.strokePaint.setTypeface(wpChip.textStyle.typeface);
                wpChip.strokePaint.setTextSize(wpChip.textStyle.textSize);
                wpChip.textPaint.setTextSize(wpChip.textStyle.textSize);
                if (wpChip.textStyle.hasShadow && !wpChip.textStyle.outlined) {
                    wpChip.textPaint.setShadowLayer(wpChip.textStyle.shadowRadius, wpChip.textStyle.shadowOffset[0], wpChip.textStyle.shadowOffset[1], wpChip.textStyle.shadowColor);
                }
                if (wpChip.textStyle.underline && !wpChip.textStyle.outlined) {
                    wpChip.textPaint.setUnderlineText(true);
                }
                if (wpChip.textStyle.hasShadow && !wpChip.textStyle.outlined) {
                    wpChip.strokePaint.setShadowLayer(wpChip.textStyle.shadowRadius, wpChip.textStyle.shadowOffset[0], wpChip.textStyle.shadowOffset[1], wpChip.textStyle.shadowColor);
                }
                if (wpChip.textStyle.underline && !wpChip.textStyle.outlined) {
                    wpChip.strokePaint.setUnderlineText(true);
                }
                // The style keeps stroke width in dp; here it becomes pixels for the stroke paint.
                wpChip.strokePaint.setStrokeWidth(SyriraUtils.convertDpToPixel(wpChip.textStyle.strokeWidth, this));
                wpChip.text = chipText.getText().get(language);
                // The measured text width is stored on the chip; it depends on the text and the
                // paint size set above, so it must be measured after both.
                wpChip.textWidth = SyriraUtils.textViewSizeCalculator(wpChip.text, wpChip.textPaint);
                wpChip.requestLayout();
                wpChip.postInvalidate();
                WPImage icon = group.getAssets().getInfoView().getIcon();
                final WPAsset background = group.getAssets().getInfoView().getBackground();
                // The icon must be non-null. Each load finishes later and writes into this chip,
                // even if a newer delivery has already removed the chip from the container.
                Syrira.getInstance().getImageLoader().load(icon.getUrl(language), new ChipIconCallback(this, wpChip));
                // Only an image background is loaded here; a color background is not applied to
                // the chip in this method.
                if (background instanceof WPImage) {
                    Syrira.getInstance().getImageLoader().load(((WPImage) background).getUrl(language), new ChipBackgroundCallback(this, wpChip));
                }
                // The notification icon loads only when the group has pending notifications and the
                // theme has that icon. Only the first URL of the icon is used.
                if (group.getNotifications() > margin && loyTheme.getLoyalty().getIcons() != null
                        && loyTheme.getLoyalty().getIcons().getNotificationIcon() != null) {
                    String url = loyTheme.getLoyalty().getIcons().getNotificationIcon().getUrl(language).get(0);
                    if (url != null && !TextUtils.isEmpty(url)) {
                        Syrira.getInstance().getImageLoader().load(url, new ChipNotificationCallback(this, wpChip));
                    }
                }
                chipRow.addView(wpChip);
            }
        });
        // Puts the balance into the toolbar title by replacing $$CURRENT_POINTS$$ with a number
        // formatted in US style, so 12345 becomes "12,345". The title text must exist for the
        // current language, or requireNonNull throws.
        viewModel.rewardPoints.observe(this, rewardPoints -> {
            WPText title;

            Card card = loyTheme.getLoyalty().getCard();
            if (card == null) {
                return;
            }
            title = card.getTitle();

            String pointsString = NumberFormat.getIntegerInstance(Locale.US).format(rewardPoints);
            String titleString = Objects.requireNonNull(title.getText().get(language)).replace("$$CURRENT_POINTS$$", pointsString);

            MainMenuActivity.this.toolbarTitle.withText(titleString).applyStyle(title.getStyle());
        });
        // Only a positive amount shows the button; zero or a negative amount hides it.
        // $$LATEST_POINTS$$ is filled with US formatting, so 1500 becomes "1,500". A color
        // background sets corners and color, an image background loads asynchronously, and any
        // other asset leaves the background as it was. The comparison unboxes points, so the value
        // must be non-null.
        viewModel.latestPoints.observe(this, points -> {
            WPButton button;

            Card card = loyTheme.getLoyalty().getCard();
            if (card == null) {
                return;
            }
            button = card.getLatestPoints();
            if (points > 0L) {
                MainMenuActivity.this.latestPointsButton.forceVisible = true;
                String pointsText = NumberFormat.getIntegerInstance(Locale.US).format(points);
                String titleText = Objects.requireNonNull(
                        button.getTitle().getText().get(language)).replace("$$LATEST_POINTS$$", pointsText);
                MainMenuActivity.this.latestPointsButton.setText(titleText).setStyle(button.getTitle().getStyle());
                MainMenuActivity.this.latestPointsButton.setVisibility(View.VISIBLE);
                WPAsset asset = button.getBackground();
                if (asset instanceof WPColor) {
                    MainMenuActivity.this.latestPointsButton.setRoundCorners(asset.getStyle().getShape());
                    MainMenuActivity.this.latestPointsButton.setColor(asset.getStyle().getColor());
                    return;
                } else if (asset instanceof WPImage) {
                    MainMenuActivity.this.loadButtonBackground(MainMenuActivity.this.latestPointsButton, ((WPImage) asset).getUrl(MainMenuActivity.this.language));
                    return;
                } else {
                    return;
                }
            }
            MainMenuActivity.this.latestPointsButton.setVisibility(View.GONE);
        });
        // Null hides the button. Unlike latest points, zero still shows: any value from 0 up fills
        // $$TOTAL_POINTS$$, so 0 shows as "0". Only a negative value reaches the hide at the end.
        // Here the style is set before the text, whereas the latest-points button sets the text
        // first.
        viewModel.totalPoints.observe(this, points -> {
            WPButton button;
            Card card = loyTheme.getLoyalty().getCard();
            if (card == null) {
                return;
            }
            if (points == null) {
                MainMenuActivity.this.lifeTimePointsButton.setVisibility(View.GONE);
                return;
            }
            button = card.getTotalPoints();
            if (points >= 0L) {
                MainMenuActivity.this.lifeTimePointsButton.forceVisible = true;
                MainMenuActivity.this.lifeTimePointsButton.setVisibility(View.VISIBLE);
                String pointsText = NumberFormat.getIntegerInstance(Locale.US).format(points);
                String titleText = Objects.requireNonNull(
                        button.getTitle().getText().get(language)).replace("$$TOTAL_POINTS$$", pointsText);
                MainMenuActivity.this.lifeTimePointsButton.setStyle(button.getTitle().getStyle()).setText(titleText);
                WPAsset asset = button.getBackground();
                if (asset instanceof WPColor) {
                    MainMenuActivity.this.lifeTimePointsButton.setRoundCorners(asset.getStyle().getShape());
                    MainMenuActivity.this.lifeTimePointsButton.setColor(asset.getStyle().getColor());
                    return;
                } else if (asset instanceof WPImage) {
                    MainMenuActivity.this.loadButtonBackground(MainMenuActivity.this.lifeTimePointsButton, ((WPImage) asset).getUrl(MainMenuActivity.this.language));
                    return;
                } else {
                    return;
                }
            }
            MainMenuActivity.this.lifeTimePointsButton.setVisibility(View.GONE);
        });
        // Only the first featured offer is used. A null or empty list changes nothing, so the
        // previous fragment and bubble stay in place.
        viewModel.featuredOffers.observe(this, featuredOffers -> {
            Offer featured;
            FeaturedView featuredView;
            if (SyriraUtils.notNullOrEmpty(featuredOffers)) {
                featured = featuredOffers.get(0);
                String type = featured.getType();
                // The four reward types share one path. When the offer has a featured view, the
                // bubble gets its title and subtitle, and FeaturedFragment replaces whatever the
                // container held.
                switch (type) {
                    case "SCRATCH":
                    case "HAPPY_HOUR":
                    case "ACHIEVEMENTS":
                    case "HAPPY_DAY":
                        Logger.log("showFeatured");
                        if (!(featured == null || featured.getAssets() == null || featured.getAssets().getFeaturedView() == null)) {
                            featuredView = featured.getAssets().getFeaturedView();
                            if (featuredView != null) {
                                MainMenuActivity.this.styleBubble(featuredView.getTitle(), featuredView.getSubTitle());
                                FragmentTransaction ft = MainMenuActivity.this.getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.fragmentContainerView, FeaturedFragment.newInstance(MainMenuActivity.this.language));
                                ft.commit();
                                return;
                            }
                            return;
                        }
                        return;
                    // A completed quest restyles the bubble from its completed info before the URL
                    // is checked. The container is only switched to CompletedFragment when the
                    // first background URL is non-null, so otherwise the bubble changes but the
                    // old fragment stays. A quest that is not completed takes its bubble text from
                    // the detail view and shows QuestFragment.
                    case "QUEST":
                        FragmentTransaction questTransaction = MainMenuActivity.this.getSupportFragmentManager().beginTransaction();
                        if (featured == null) {
                            MainMenuActivity.this.bubbleView.setVisibility(View.INVISIBLE);
                            return;
                        } else if (featured.isCompleted()) {
                            if (!(featured.getAssets() == null || featured.getAssets().getInfoView() == null
                                            || featured.getAssets().getInfoView().getCompleted() == null )) {
                                styleBubble(
                                        featured.getAssets().getInfoView().getCompleted().getTitle(),
                                        featured.getAssets().getInfoView().getCompleted().getSubTitle()
                                );
                                WPImage image = featured.getAssets().getInfoView().getCompleted().getBackground();
                                if (image != null && image.getUrl(language) != null) {
                                    String imageUrl = image.getUrl(language).get(0);
                                    if (imageUrl != null) {
                                        questTransaction.replace(R.id.fragmentContainerView,
                                                CompletedFragment.newInstance(imageUrl)).commit();
                                        return;
                                    }
                                    return;
                                }
                                return;
                            }
                            return;
                        } else {
                            styleBubble(
                                    featured.getAssets().getDetailView().getTitle(),
                                    featured.getAssets().getDetailView().getSubTitle()
                            );
                            questTransaction.replace(R.id.fragmentContainerView,
                                    QuestFragment.newInstance(language, MainMenuActivity.this.rtl)).commit();
                            return;
                        }
                    // Objectives hide the bubble with GONE, freeing its space. ObjectivesFragment
                    // is shown with the first group's status and time left, unless that group is
                    // locked. The offer must have at least one group.
                    case "OBJECTIVES":
                        FragmentTransaction objectivesTransaction = MainMenuActivity.this.getSupportFragmentManager().beginTransaction();
                        MainMenuActivity.this.bubbleView.setVisibility(View.GONE);
                        if (!(featured == null || featured.getGroups().get(0).getStatus().equals(
                                "locked"))) {
                            objectivesTransaction.replace(R.id.fragmentContainerView,
                                    ObjectivesFragment.newInstance(MainMenuActivity.this.language,
                                            featured.getGroups().get(0).getStatus(),
                                            featured.getTimeLeft())).commit();
                            return;
                        }
                        return;
                    // Any other type leaves both the bubble and the fragment unchanged.
                    default:
                        return;
                }

            }
        });
    }

    /**
     * Closing the view is tracked and events are flushed only when the activity is not being
     * recreated for a configuration change. loyaltyShown is cleared on every destroy, including a
     * rotation. The wake lock is released and the EventTracker singleton dropped only when
     * finishing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!isChangingConfigurations() && session.analytics != null) {
            session.analytics.trackViewClose(getScreenName());
            session.analytics.flushEvents();
        }
        Syrira.getInstance().loyaltyShown = false;
        if (!isFinishing()) {
            return;
        }
        this.eventTracker.wakeLock.release();
        EventTracker.instance = null;
    }

    /**
     * The pending tick is removed before the base pause, so the timer does not tick while the
     * screen is not in the foreground; onResume posts it again.
     */
    @Override
    public void onPause() {
        RefreshTimer timer = this.refreshTimer;
        if (timer != null) {
            timer.handler.removeCallbacks(timer.tickRunnable);
        }
        super.onPause();
    }

    /**
     * Without loyalty data, finish() is requested but the method carries on. refreshContent then
     * returns at once, because it checks the same data. The content is otherwise reloaded on every
     * resume, including the first one after onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (loyTheme.getLoyalty() == null) {
            finish();
        }
        if (loyTheme.getLoyalty() == null) {
            finish();
        }
        refreshContent();
        RefreshTimer timer = this.refreshTimer;
        if (timer != null) {
            // The first tick is posted one second after resuming.
            timer.handler.postDelayed(timer.tickRunnable, 1000L);
        }
        // The cutout mode field exists only from Android 9 (API 28), hence the version check; it
        // is set again on every resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // SHORT_EDGES lets the window extend into the cutout area.
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }
}
