/*
 * Shows one scratch game, chosen by id, and drives it from the LiveData of ScratchViewModel. When
 * scratchData arrives, the observer styles the intro card and description, loads the card and
 * overlay images, and calls populateScratch to load the grid icons into ScratchView. When
 * ScratchImageCard reports its animation finished, a fade swaps the card for ScratchView.
 * ScratchView then reports a win or loss through the listener methods, which set the text and
 * reveal the claim button. Tapping that button calls viewModel.claim(), and the claimStatus,
 * claimInProgress and shouldFinish observers show the loader, a result dialog or finish the
 * screen. Four flags are kept across recreation through the saved state bundle: animationDone,
 * isScratchDone, isClaimPressed and hasWon.
 */
package com.syrira.syriraSDK.loyalty.ui.scratch;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.lifecycle.ViewModelProvider;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.viewmodel.ObjectivesViewModelFactory;
import com.syrira.syriraSDK.loyalty.base.LoyaltyBaseActivity;
import com.syrira.syriraSDK.loyalty.base.refresh.RefreshAction;
import com.syrira.syriraSDK.loyalty.base.wrappers.ScratchImageCard;
import com.syrira.syriraSDK.loyalty.base.wrappers.ScratchView;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPImageView;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextResizedButton;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextView;
import com.syrira.syriraSDK.loyalty.base.wrappers.ScratchListener;
import com.syrira.syriraSDK.loyalty.base.wrappers.ScratchAnimationListener;
import com.syrira.syriraSDK.loyalty.base.wrappers.progress.WPBlinkLoader;
import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPColor;
import com.syrira.syriraSDK.loyalty.model.base.WPColorStyle;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.loyalty.DetailView;
import com.syrira.syriraSDK.loyalty.model.scratch.GridIcon;
import com.syrira.syriraSDK.loyalty.model.scratch.Scratch;
import com.syrira.syriraSDK.loyalty.model.start.SideView;
import com.syrira.syriraSDK.loyalty.ui.dialog.ErrorDialogFragment;
import com.syrira.syriraSDK.network.api.ApiError;
import com.syrira.syriraSDK.net.client.request.call.callback.ImageCallback;
import com.syrira.syriraSDK.core.network.api.connection.ConnectionHelper;
import com.syrira.syriraSDK.utils.EventTracker;
import com.syrira.syriraSDK.utils.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScratchActivity extends LoyaltyBaseActivity implements ScratchListener, ScratchAnimationListener, ErrorDialogFragment.DialogListener
{
    /**
     * Created by the scratchData observer only while animationDone is false, and started by
     * onAnimationFinished; over 500 ms it fades the intro card out and the scratch view in.
     */
    private ValueAnimator revealAnimator;
    private ScratchView scratchView;
    /**
     * Read from the nested "bundle" extra before super.onCreate runs; both loadScratch and
     * completeScratch are given this id.
     */
    private String scratchId;
    /**
     * Captured in onCreate; the scratchData observer styles the side view only when this is
     * landscape.
     */
    private int orientation;

    /**
     * Taken from the scratcher overlay of the detail view; its first colour string is parsed and
     * passed to ScratchView.setContent.
     */
    WPColorStyle overlayStyle;
    /**
     * The last bitmap from the card image load; if it is still null when the grid icons arrive,
     * populateScratch fetches the scratcher background itself.
     */
    Bitmap scratchOverlay;
    WPImageView sideView;

    private WPTextResizedButton claimButton;
    private WPTextView descriptionText;
    /**
     * Set once the reveal has started and saved under "state", so a recreated screen skips the
     * intro card and shows the scratch view directly.
     */
    private boolean animationDone;
    /**
     * Position of the grid icon flagged as the win, or -1 when none is flagged; if several are
     * flagged, the last one wins.
     */
    private int winIndex;
    private WPBlinkLoader loader;
    /**
     * True after a win or loss is reported; on recreation it hides the close button.
     */
    private boolean isScratchDone;
    /**
     * When true, the back button claims instead of leaving.
     */
    private boolean hasWon;
    /**
     * Set when a claim starts; on recreation populateScratch shows the loader in place of the
     * claim button.
     */
    private boolean isClaimPressed;
    /**
     * The id travels inside a nested Bundle under "bundle", which is the shape onCreate reads.
     * CLEAR_TOP with SINGLE_TOP reuses an existing instance on top of the task instead of stacking
     * a new one.
     */
    public static Intent createIntent(final Context context, final String scratchId)
    {
        final Bundle bundle = new Bundle();
        final Intent intent = new Intent(context, ScratchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        bundle.putString("SCRATCH_ID", scratchId);
        intent.putExtra("bundle", bundle);
        return intent;
    }

    ScratchImageCard scratchCard;
    private ScratchViewModel viewModel;
    private DetailView detailView;

    @Override
    public final int getLayoutId()
    {
        return R.layout.activity_scratch;
    }

    @Override
    public final RefreshAction getRefreshAction() {
        return () -> {
            // Only reload when no scratch data has been received yet
            if (viewModel.scratchData.getValue() == null || viewModel.scratchData.getValue().isEmpty())
                viewModel.loadScratch(scratchId);
        };
    }

    @Override
    public final String getScreenName() {
        return "Scratch";
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // The id must be read before super.onCreate, because the base class may already use state
        // of this activity during its own setup.
        final Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) scratchId = bundle.getString("SCRATCH_ID");
        super.onCreate(savedInstanceState);

        final ObjectivesViewModelFactory objectivesViewModelFactory = new ObjectivesViewModelFactory(this, savedInstanceState,
                Syrira.getInstance().networkManager,
                Syrira.getInstance().store);

        // The view model is scoped to this activity, so it survives rotation. Its LiveData then
        // re-delivers the last scratchData to the new observer, which is why the saved flags
        // decide how the screen is rebuilt.
        viewModel = new ViewModelProvider(this, objectivesViewModelFactory).get(ScratchViewModel.class);

        viewModel.scratchData.observe(this, data ->
                {
                // The map must hold exactly the two entries "dt" (detail) and "sv" (scratch); any
                // other size is ignored, as is a missing entry.
                if (data.size() != 2) return;
                final DetailView detail = (DetailView) data.get("dt");
                if (detail == null) return;
                detailView = detail;
                final Scratch scratch = (Scratch) data.get("sv");
                if (scratch == null) return;


                showTitle(detail.getTitle());
                // Must be set before the card image callback below, which passes it to setOverLay.
                overlayStyle = detail.getScratcher().getOverlay().getStyle().getColor();

                scratchCard.setEnabled(true);
                descriptionText.applyText(detail.getCardSelection().getDescription().getText().get(language)).applyStyle(detail.getCardSelection().getDescription().getStyle());

                // The glow background is applied only for loyalty layout 2, and only when the
                // detail view carries a background gradient.
                if (loyTheme.getLoyalty().getLayout() == 2 && detail.getBackground()!= null)
                {
                    final WPColor gradient = (WPColor) detail.getBackground().getGradient();
                    if (gradient != null) backgroundView.setGlowBackground(gradient.getStyle());
                }

                // The card image URLs come first and the scratcher background is appended last, to
                // a copy so the model's list stays as sent. onSuccess below relies on this order:
                // index 0 is drawn as the card face and the last one is used as the scratch overlay.
                final List<String> url = new ArrayList<>(detail.getCardSelection().getIcon().getUrl(language));
                url.add(detail.getScratcher().getBackground().getUrl(language).get(0));
                if (url.size() > 0) Syrira.getInstance().getImageLoader().load(url, new ImageCallback<Bitmap>()
                {
                    @Override
                    public void onFailure(final ConnectionHelper<Bitmap> d)
                    {
                    }

                    @Override
                    public void onSuccess(final ConnectionHelper<Bitmap> d, final List<Bitmap> response)
                    {
                        // Stored so that populateScratch can reuse the overlay without downloading
                        // it again.
                        scratchOverlay = response.get(response.size() - 1);
                        final ScratchImageCard card = scratchCard;
                        card.images = response;
                        card.setOverLay(overlayStyle);
                        final Bitmap cardImage = response.get(0);
                        final Bitmap overlayImage = response.get(response.size() - 1);
                        // A fresh Canvas over the card's bitmap; the card face is scaled to fill
                        // the whole card rectangle.
                        card.cardCanvas = new Canvas(card.cardBitmap);
                        card.cardCanvas.drawBitmap(cardImage, null, new RectF(0f, 0f, card.cardWidth, card.cardHeight), null);
                        final Canvas cardCanvas = card.cardCanvas;
                        if (card.overlayStyle != null)
                        {
                            // A linear gradient runs horizontally across overlayWidth. A radial
                            // one is centred at half the width on both axes, e.g. width 300 gives
                            // centre (150,150) and radius 150. A solid type uses only the first
                            // colour, and an unknown type leaves the paint unchanged.
                            switch (card.overlayStyle.getType())
                            {
                                case "linear":
                                    card.overlayShader = new LinearGradient(0f, 0f, card.overlayWidth, 0f, card.overlayColors, card.overlayPositions,
                                            Shader.TileMode.CLAMP);
                                    card.overlayPaint.setShader(card.overlayShader);
                                    break;
                                case "radial":
                                    card.overlayShader = new RadialGradient(card.overlayWidth / 2f, card.overlayWidth / 2f, card.overlayWidth / 2f,
                                            card.overlayColors, card.overlayPositions, Shader.TileMode.CLAMP);
                                    card.overlayPaint.setShader(card.overlayShader);
                                    break;
                                case "solid":
                                    card.overlayPaint.setColor(card.overlayColors[0]);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Draw the overlay image with rounded corners, tinted by the overlay paint
                        final Bitmap roundedOverlay = Bitmap.createBitmap(overlayImage.getWidth(), overlayImage.getHeight(), Bitmap.Config.ARGB_4444);
                        final Canvas canvas = new Canvas(roundedOverlay);
                        canvas.drawRoundRect(new RectF(0f, 0f, overlayImage.getWidth(), overlayImage.getHeight()), 40f, 40f, card.cornerPaint);
                        canvas.drawBitmap(overlayImage, null, new RectF(0f, 0f, overlayImage.getWidth(), overlayImage.getHeight()), card.iconPaint);
                        canvas.drawRoundRect(new RectF(0f, 0f, overlayImage.getWidth(), overlayImage.getHeight()), 40f, 40f, card.overlayPaint);
                        // The overlay is inset on the card: for margin 20 the target is (10, 48)
                        // to (cardWidth-10, cardHeight-20).
                        cardCanvas.drawBitmap(roundedOverlay, null,
                                new RectF(card.margin / 2f, card.margin * 2.4f, card.cardWidth - card.margin / 2f, card.cardHeight - card.margin), null);
                        card.invalidate();
                    }
                });

                // The side view exists only in the landscape layout, so it is looked up here
                // rather than with the other views.
                if ( orientation == Configuration.ORIENTATION_LANDSCAPE )
                {
                    sideView = findViewById(R.id.side_view);

                    final SideView sideViewConfig = loyTheme.getLoyalty().getPopup().getSideView();
                    if (sideViewConfig != null)
                    {
                        final WPAsset asset = sideViewConfig.getBackground();
                        if ( asset != null )
                        {
                            if ( asset instanceof WPColor )
                                sideView.applyColor(asset.getStyle().getColor()).setRoundCorners(asset.getStyle().getShape());
                            else if ( asset instanceof WPImage )
                            {
                                Syrira.getInstance().getImageLoader().load(((WPImage)asset).getUrl(language), new ImageCallback<Bitmap>()
                                {
                                    @Override
                                    public void onFailure(ConnectionHelper<Bitmap> d)
                                    {
                                    }

                                    @Override
                                    public void onSuccess(ConnectionHelper<Bitmap> d, List<Bitmap> response)
                                    {
                                        sideView.setBackgroundImage(response);
                                    }
                                });
                            }
                        }
                    }

                }

                // The animator is only prepared here and is started later by onAnimationFinished.
                // When the animated value is 0, at the start of the fade, the scratch view is made
                // visible and the text switches to the scratcher description. After recreation the
                // else branch does the same at once and hides the card.
                if (!animationDone )
                {
                    revealAnimator = ValueAnimator.ofFloat(0, 1);
                    revealAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    revealAnimator.setDuration(500);
                    revealAnimator.addUpdateListener(animation ->
                    {
                        final float value = (float) animation.getAnimatedValue();
                        scratchCard.setAlpha(1f - value);
                        scratchView.setAlpha(value);
                        if (value == 0)
                        {
                            scratchView.setVisibility(View.VISIBLE);
                            descriptionText.applyText(detail.getScratcher().getDescription().getText().get(language));
                        }
                    });
                } else
                {
                    scratchCard.setVisibility(View.INVISIBLE);
                    descriptionText.applyText(detail.getScratcher().getDescription().getText().get(language));
                }
                // Runs on every scratchData delivery, including the one re-sent after rotation.
                populateScratch(scratch, detail);
            });

        viewModel.claimStatus.observe(this, claimResult ->
        {
            // The pair carries a status string first and an ApiError second; "stated" is ignored.
            final String status = claimResult.first;

            if (status.equals("stated"))
            {
                return;
            }
            // Completed statuses are routed through showResultDialog with the pair's second value.
            // Dismissing or confirming that dialog finishes the activity.
            if (status.equals("completed_reward") || status.equals("completed_points"))
            {
                showResultDialog(claimResult.second);
            } else if (status.equals("failed"))
            {
                final ApiError error = claimResult.second;
                // A failed claim with no error object shows nothing and leaves the screen as it
                // is.
                if (error != null) showResultDialog(error);
            }
        });


        viewModel.isLoading.observe(this, isLoading ->
        {
                findViewById(R.id.progress_bar).setVisibility(isLoading ? View.VISIBLE : View.GONE);
        });

        viewModel.claimInProgress.observe(this, inProgress ->
        {
            // A false value is ignored; the loader is shown only when a claim starts.
            if (inProgress)
            {
                showLoader();
                isClaimPressed = true;
            }
        });

        viewModel.shouldFinish.observe(this, shouldFinish -> {
            if (shouldFinish)
            {
                finish();
            }
        });

        // This and the view lookups below can follow the observer registration, because LiveData
        // delivers nothing to an observer until the activity is started.
        orientation = getResources().getConfiguration().orientation;
        // Reset before populateScratch can run, so a stale index is never reused.
        winIndex = -1;

        // These keys must match the ones written in onSaveInstanceState.
        if (savedInstanceState != null)
        {
            animationDone = savedInstanceState.getBoolean("state");
            isScratchDone = savedInstanceState.getBoolean("isDoneWithScratching");
            isClaimPressed = savedInstanceState.getBoolean("isAlreadyPressClaim");
            hasWon = savedInstanceState.getBoolean("hasWon");
        }

        if (isScratchDone)
        {
            closeButton.setVisibility(View.INVISIBLE);
        }

        claimButton = findViewById(R.id.WPTextResizedButton2);
        descriptionText = findViewById(R.id.description_text);
        scratchCard = findViewById(R.id.scratchImageCard);
        scratchView = findViewById(R.id.scratch_view);
        loader = findViewById(R.id.dotLoading);

        scratchView.setScratchListener(this);
        scratchCard.setAnimationListener(this);

        // The event is tracked before the claim is sent.
        claimButton.setOnClickListener(view ->
        {
            EventTracker.getInstance().track(ScratchActivity.this, "claimButtonClicked");
            viewModel.claim();
        });

        loader.setBlinkingColor(Color.parseColor("#918E8E"));
        loader.setNeutralColor(Color.parseColor("#918E8E"));


    }

    /**
     * scratchId is replaced only when the saved state holds a "bundle" entry; otherwise the value
     * read from the intent in onCreate stays.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        final Bundle bundle = savedInstanceState.getBundle("bundle");
        if (bundle != null) scratchId = bundle.getString("SCRATCH_ID");
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        outState.putBundle("offer", outState.getBundle("bundle"));
        // "state" stores animationDone.
        outState.putBoolean("state", animationDone);
        outState.putBoolean("isDoneWithScratching", isScratchDone);
        outState.putBoolean("isAlreadyPressClaim", isClaimPressed);
        outState.putBoolean("hasWon", hasWon);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Also set in populateScratch, so the scratch view keeps the current view model after
        // restarts.
        scratchView.setViewModel(viewModel);
    }

    @Override
    public void onBackPressed()
    {
        // Once the player has won, back triggers the claim instead of leaving. The screen then
        // closes through the result dialog or through shouldFinish.
        if (!hasWon)
        {
            super.onBackPressed();
        } else
        {
            viewModel.claim();
        }
    }

    //Dialog Listener
    @Override
    public final void onDialogDismissed(final int id)
    {
        // Both dialog outcomes close the screen; the dialog id is not checked.
        finish();
    }

    @Override
    public final void onDialogConfirmed(final int id)
    {
        finish();
    }

    //Scratch card View listener

    @Override
    public final void onScratchLost()
    {
        // The loss is reported to the view model with this id. The lose text is applied only if
        // one is configured; otherwise the scratcher description stays.
        viewModel.completeScratch(scratchId);
        if (detailView.getLoseText() != null) descriptionText.applyText(detailView.getLoseText().getText().get(language)).applyStyle(detailView.getLoseText().getStyle());
        hasWon = false;
        isScratchDone = true;
        showClaimButton();
    }

    @Override
    public final void onScratchWon()
    {
        // Sets the win text and style and marks the win, so the back button now claims.
        descriptionText.applyText(detailView.getWinText().getText().get(language)).applyStyle(detailView.getWinText().getStyle());
        hasWon = true;
        isScratchDone = true;
        showClaimButton();
    }

    @Override
    public final void onAnimationFinished()
    {
        //Animation Ended
        Logger.debug("Animation Finished");
        // The guard makes the reveal run once. After recreation animationDone is already true, so
        // no fade is replayed.
        if (!animationDone)
        {
            revealAnimator.start();
            animationDone = true;
        }
    }

    /**
     * Sets up the claim button, unless a claim is already in progress, in which case the loader is
     * shown. It then downloads the grid icons plus an optional lose icon and hands everything to
     * ScratchView.
     */
    private void populateScratch(final Scratch scratch, final DetailView detailView)
    {
        scratchView.setViewModel(viewModel);

        if (isClaimPressed) showLoader();
        else
        {
            // The label is "collect" for a win or pending status, or when no lose text exists; it
            // is "ok" otherwise.
            if (scratch.getStatus().equals("win") || scratch.getStatus().equals("pending") || detailView.getLoseText() == null)
            {
                claimButton.setText(translator.getString("collect"));
            }else{
                claimButton.setText(translator.getString("ok"));
            }
            claimButton.setStyle(loyTheme.getLoyalty().getButtons().getEnabledButton().getTitle().getStyle());
            final WPAsset asset = loyTheme.getLoyalty().getButtons().getEnabledButton().getBackground();
            if (asset instanceof WPImage)
            {
                Syrira.getInstance().getImageLoader().load(((WPImage) asset).getUrl(language), new ImageCallback<Bitmap>()
                {
                    @Override
                    public void onFailure(ConnectionHelper<Bitmap> d)
                    {
                    }

                    @Override
                    public void onSuccess(ConnectionHelper<Bitmap> d, List<Bitmap> response)
                    {
                        claimButton.setBackgroundImage(response);
                    }
                });
            }

        }
        // Both maps are keyed by grid position; the icons map is filled with nulls first and
        // receives its bitmaps after the download.
        final HashMap<Integer, Integer> counts = new HashMap<>();
        final HashMap<Integer, Bitmap> icons = new HashMap<>();

        // The order is every grid icon URL, then the lose icon last. The callback splits the
        // response by that order: with 3 grid icons and a lose icon, 4 bitmaps come back,
        // positions 0 to 2 fill the icons map and position 3 is the lose icon.
        final List<String> iconUrls = new ArrayList<>();
        final List<GridIcon> gridIcons = scratch.getGridIcons();
        for (int i = 0; i < gridIcons.size(); i++)
        {
            final GridIcon gridIcon = gridIcons.get(i);
            counts.put(i, gridIcon.getCount());
            icons.put(i, null);
            iconUrls.add(gridIcon.getUrl());
            if (gridIcon.getWin()) winIndex = i;
        }

        boolean hasLoseIcon = false;
        if (detailView.getLoseIcon() != null)
        {
            iconUrls.add(detailView.getLoseIcon().getUrl(language).get(0));
            hasLoseIcon = true;
        }
        // With no grid icons and no lose icon nothing is loaded, and the card and scratch view
        // stay as they are.
        if (iconUrls.size() > 0)
        {
            final boolean finalHasLoseIcon = hasLoseIcon;
            Syrira.getInstance().getImageLoader().load(iconUrls, new ImageCallback<Bitmap>()
            {
                @Override
                public void onFailure(ConnectionHelper<Bitmap> d)
                {
                    Log.e("Error", "error downloading");
                }

                @Override
                public void onSuccess(ConnectionHelper<Bitmap> d, List<Bitmap> response)
                {
                    // Before the intro animation the card is shown; after it, the scratch view is
                    // shown directly at full opacity.
                    if (!animationDone) scratchCard.setVisibility(View.VISIBLE);
                    else
                    {
                        scratchView.setVisibility(View.VISIBLE);
                        scratchView.setAlpha(1f);
                    }
                    Bitmap winIcon = null;
                    Bitmap loseIcon = null;
                    int end = response.size();
                    if (finalHasLoseIcon)
                    {
                        end = response.size() - 1;
                        loseIcon = response.get(end);
                    }

                    for (int i = 0; i < end; i++)
                    {
                        final Bitmap value = response.get(i);
                        icons.put(i, value);
                    }
                    // The win icon is taken from the same response by its grid position.
                    if (winIndex != -1) winIcon = response.get(winIndex);

                    // The scratch layer comes from the card image load when that has already
                    // finished. Otherwise the scratcher background is downloaded here and its
                    // first bitmap is used.
                    if (scratchOverlay != null)
                        scratchView.setContent(scratchOverlay, winIcon, loseIcon, Color.parseColor(overlayStyle.getColors().get(0)), counts, icons);
                    else
                    {
                        final Bitmap finalLoseIcon = loseIcon;
                        final Bitmap finalWinIcon = winIcon;
                        final List<String> url = detailView.getScratcher().getBackground().getUrl(language);
                        if (url.size() > 0)
                            Syrira.getInstance().getImageLoader().load(url, new ImageCallback<Bitmap>()
                            {
                                @Override
                                public void onFailure(ConnectionHelper<Bitmap> d)
                                {
                                }

                                @Override
                                public void onSuccess(ConnectionHelper<Bitmap> d, List<Bitmap> response)
                                {
                                    scratchView.setContent(response.get(0), finalWinIcon, finalLoseIcon, Color.parseColor(overlayStyle.getColors().get(0)), counts, icons);
                                }
                            });
                    }

                }
            });
        }
    }

    /**
     * The loader takes the claim button's place, so a claim can't be sent twice while one is
     * running.
     */
    private void showLoader()
    {
        loader.setVisibility(View.VISIBLE);
        loader.startBlinking();
        claimButton.setVisibility(View.INVISIBLE);
    }

    private void showClaimButton()
    {
        // The close button is removed while the claim button is shown, so the player leaves
        // through the claim.
        claimButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);
    }
}
