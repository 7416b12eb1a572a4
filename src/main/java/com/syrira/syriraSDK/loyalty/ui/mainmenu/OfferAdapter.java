/*
 * Shows offers as tiles in a RecyclerView and keeps the text of timed tiles current.
 * onCreateViewHolder inflates one layout for every row, and onBindViewHolder passes the offer at
 * the holder's binding position to OfferViewHolder.bind. bind sets the title, countdown, overlay,
 * notification icon and images from the offer's type, status and assets. Offers that are not yet
 * active register their holder with the shared CountdownTimer; the timer later calls update() to
 * rewrite the countdown text and sometimes the offer's status. The caller must assign
 * clickListener before a tile is tapped and cornerRadius before holders are created.
 */
package com.syrira.syriraSDK.loyalty.ui.mainmenu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.base.CountdownTimer;
import com.syrira.syriraSDK.loyalty.base.LocalizedStrings;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPImageView;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPResizedText;
import com.syrira.syriraSDK.loyalty.model.WpObserverObject;
import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPColor;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.base.WPText;
import com.syrira.syriraSDK.loyalty.model.loyalty.InfoBox;
import com.syrira.syriraSDK.loyalty.model.loyalty.Offer;
import com.syrira.syriraSDK.loyalty.ui.adapter.ItemClickListener;
import com.syrira.syriraSDK.loyalty.ui.adapter.decor.CustomCardView;
import com.syrira.syriraSDK.utils.SyriraUtils;
import com.syrira.syriraSDK.utils.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Binds offer tiles. Timed offers register their holder with the shared countdown so the tile text
 * can be refreshed while the tile is shown.
 */
public final class OfferAdapter extends RecyclerView.Adapter {

    /**
     * Shared with the caller; holders add themselves through observeOffer and are removed in
     * onViewDetachedFromWindow.
     */
    private final CountdownTimer countdownTimer;
    /**
     * Package-visible and assigned from outside; onClick passes it the tapped position and the
     * bound offer.
     */
    ItemClickListener<Offer> clickListener;
    /**
     * Key for every localized text map and URL list read in bind, bindInfoBox and
     * showDisabledOverlay.
     */
    private final String language;
    /**
     * Replaced, not copied, by setOffers; update() also writes statuses into the offers its tiles
     * show.
     */
    private List<Offer> offers;
    /**
     * Supplies the fixed "active_now" and "action_needed" strings and is also handed to
     * calculateRemainingDays in update().
     */
    private final LocalizedStrings translator;
    /**
     * Read only in the OfferViewHolder constructor, so a change affects only holders created
     * afterwards.
     */
    int cornerRadius;

    /**
     * Starts with an empty list, so the list shows no rows until setOffers is called.
     */
    public OfferAdapter(String lang, LocalizedStrings localizedStrings, CountdownTimer countdownTimer) {
        language = lang;
        offers = new ArrayList<>();
        translator = localizedStrings;
        this.countdownTimer = countdownTimer;
    }

    /**
     * A null list is accepted and counts as zero rows; notifyDataSetChanged makes every visible
     * row bind again.
     */
    public void setOffers(List<Offer> offers) {
        this.offers = offers;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return offers == null ? 0 : offers.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position itself, so it names a slot rather than a particular offer.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates OfferViewHolder.
        OfferViewHolder viewHolder = (OfferViewHolder) holder;
        try {
            // The binding position can be RecyclerView.NO_POSITION (-1), or past the end of a list
            // that has shrunk; offers.get then throws IndexOutOfBoundsException, which the catch
            // below logs instead of binding.
            int index = viewHolder.getBindingAdapterPosition();
            viewHolder.bind(offers.get(index));
            // A holder that cannot be recycled is never handed a different position, so its
            // countdown registration stays tied to the offer it was bound to.
            viewHolder.setIsRecyclable(false);
        } catch (IndexOutOfBoundsException e) {
            Logger.log("Offers are empty");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored and attachToRoot is false, so RecyclerView attaches the inflated
        // tile itself.
        return new OfferViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tactic, parent, false));
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // A tile that leaves the list is not recycled or shown again, so it leaves the countdown.
        countdownTimer.entries.remove(holder);
    }

    /**
     * Works as the click target for its tile and, through Observer, as the countdown timer's
     * callback for the offer it shows.
     */
    protected final class OfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Observer {

        protected WPImageView image;
        protected WPResizedText title;
        protected WPResizedText countDown;
        protected WPImageView background;
        protected WPImageView countDownBackground;
        /**
         * The offer from the most recent bind; onClick passes it on and update() can change its
         * status.
         */
        protected Offer offer;
        protected WPImageView notificationIcon;
        protected WPImageView overlay;
        protected CustomCardView cardView;
        protected ConstraintLayout constraint;

        OfferViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            title = itemView.findViewById(R.id.tactic_title);
            image = itemView.findViewById(R.id.tactic_image);
            countDown = itemView.findViewById(R.id.tactic_count_down);
            background = itemView.findViewById(R.id.bg_imageView);
            countDownBackground = itemView.findViewById(R.id.tactic_count_down_bg);
            constraint = itemView.findViewById(R.id.constraint);
            notificationIcon = itemView.findViewById(R.id.notification_icon);
            itemView.setOnClickListener(this);
            overlay = itemView.findViewById(R.id.overlay);
            // The corner radius is applied once, when the holder is created.
            cardView.setRadius(cornerRadius);
        }

        /**
         * Covers the tile with the theme's disabled-offer asset, either a colour or an image
         * loaded from the URL list for the language. Any other asset type, or none, leaves the
         * overlay's visibility as it was.
         */
        private void showDisabledOverlay() {
            WPAsset tacticTileColor = LoyaltyManager.getInstance().loyTheme.getLoyalty().getTacticTiles().getDisabledOfferColor();
            if (tacticTileColor instanceof WPColor) {
                overlay.applyColor(tacticTileColor.getStyle().getColor());
                overlay.setVisibility(View.VISIBLE);
            } else if (tacticTileColor instanceof WPImage) {
                List<String> overlayImage = ((WPImage) tacticTileColor).getUrl(language);
                Syrira.getInstance().getImageLoader().loadImage(overlayImage, overlay);
                overlay.setVisibility(View.VISIBLE);
            }
        }

        private void observeOffer(Offer offer) {
            // Registers at most once per holder. The stored status and time left are the values
            // from first registration and are not refreshed on later binds.
            if (!countdownTimer.hasObserver(this))
                countdownTimer.addObserver(this, new WpObserverObject(offer.getId(),
                        offer.getStatus(),
                        offer.getTimeLeft(),
                        offer.getType()));
        }

        /**
         * Every link of the asset chain is null-checked. The info box title style goes to the
         * countdown text, and its background colour or image goes to the countdown background.
         */
        private void bindInfoBox(Offer offer) {
            InfoBox infoBox = offer.getAssets() == null || offer.getAssets().getInfoView() == null ? null : offer.getAssets().getInfoView().getInfoBox();
            if (infoBox != null) {
                if (infoBox.getTitle() != null) {
                    countDown.applyStyle(infoBox.getTitle().getStyle());
                }
                WPAsset infoBoxBackground = infoBox.getBackground();
                if (infoBoxBackground != null) {
                    if (infoBoxBackground instanceof WPColor) {
                        countDownBackground.applyColor(infoBoxBackground.getStyle().getColor());
                    } else if (infoBoxBackground instanceof WPImage) {
                        List<String> infoBoxBackgroundUrl = ((WPImage) infoBoxBackground).getUrl(language);
                        Syrira.getInstance().getImageLoader().loadImage(infoBoxBackgroundUrl, countDownBackground);
                    }
                }
            }
        }

        public void bind(Offer offer) {
            this.offer = offer;
            if (offer.getAssets() != null && offer.getAssets().getInfoView() != null) {
                // title
                WPText titleTxt = offer.getAssets().getInfoView().getTitle();
                if (titleTxt != null && titleTxt.getText() != null) {
                    String offerTitle = titleTxt.getText().get(language);
                    title.withText(offerTitle).applyStyle(titleTxt.getStyle());
                }
            }
            // info box
            switch (offer.getType()) {
                // These five types never show a countdown: both countdown views are hidden and
                // only the status "inactive" shows the disabled overlay.
                case "MASTERGIFTPACK":
                case "SPEND_POINTS":
                case "ACHIEVEMENTS":
                case "QUEST":
                case "EARN_POINTS":
                    countDownBackground.setVisibility(View.INVISIBLE);
                    countDown.setVisibility(View.INVISIBLE);
                    if (offer.getStatus().equals("inactive"))
                        showDisabledOverlay();
                    else overlay.setVisibility(View.INVISIBLE);
                    break;
                // "active" shows active_now; "pending" with negative time left shows
                // action_needed, with positive time left starts a countdown, and with zero leaves
                // the earlier text; any other status starts a countdown. For example, pending with
                // time left -5 shows action_needed with the overlay visible.
                case "OBJECTIVES":
                    countDownBackground.setVisibility(View.VISIBLE);
                    countDown.setVisibility(View.VISIBLE);
                    bindInfoBox(offer);
                    if (offer.getStatus().equals("active")) {
                        countDown.withText(translator.getString("active_now"));
                    } else if (offer.getStatus().equals("pending")) {
                        if (offer.getTimeLeft() < 0)
                            countDown.withText(translator.getString("action_needed"));
                        else if (offer.getTimeLeft() > 0)
                            observeOffer(offer);
                    } else observeOffer(offer);
                    if (offer.getStatus().equals("pending") || offer.getStatus().equals("inactive"))
                        showDisabledOverlay();
                    else overlay.setVisibility(View.INVISIBLE);
                    break;
                // "active" and "pending" both show active_now, any other status starts a
                // countdown, and only "inactive" shows the overlay.
                default:
                    countDownBackground.setVisibility(View.VISIBLE);
                    countDown.setVisibility(View.VISIBLE);
                    bindInfoBox(offer);
                    if (offer.getStatus().equals("active") || offer.getStatus().equals("pending")) {
                        countDown.withText(translator.getString("active_now"));
                    } else {
                        observeOffer(offer);
                    }
                    if (offer.getStatus().equals("inactive"))
                        showDisabledOverlay();
                    else overlay.setVisibility(View.INVISIBLE);
                    break;
            }

            // With notifications present, the icon appears only when the whole theme chain down to
            // the notification icon exists; otherwise its visibility is left unchanged.
            if (offer.getNotifications() > 0) {
                if (LoyaltyManager.getInstance().loyTheme != null &&
                        LoyaltyManager.getInstance().loyTheme.getLoyalty() != null &&
                        LoyaltyManager.getInstance().loyTheme.getLoyalty().getIcons() != null &&
                        LoyaltyManager.getInstance().loyTheme.getLoyalty().getIcons().getNotificationIcon() != null) {

                    List<String> notificationIconUrl = LoyaltyManager.getInstance().loyTheme.getLoyalty().getIcons().getNotificationIcon().getUrl(language);
                    Syrira.getInstance().getImageLoader().loadImage(notificationIconUrl, notificationIcon);
                    notificationIcon.setVisibility(View.VISIBLE);
                }

            } else {
                // A count of zero or less hides the icon.
                notificationIcon.setVisibility(View.INVISIBLE);
            }
            // bind image
            if (offer.getAssets() != null && offer.getAssets().getInfoView() != null && offer.getAssets().getInfoView().getIcon() != null)
                Syrira.getInstance().getImageLoader().loadImage(offer.getAssets().getInfoView().getIcon().getUrl(language), image);
                // bg Image
            if (offer.getAssets() != null && offer.getAssets().getInfoView() != null) {
                // A background asset that is neither a colour nor an image, or is null, leaves the
                // background view as it was.
                WPAsset backgroundColor = offer.getAssets().getInfoView().getBackground();
                if (backgroundColor instanceof WPColor) {
                    background.applyColor(backgroundColor.getStyle().getColor());
                } else if (backgroundColor instanceof WPImage) {
                    Syrira.getInstance().getImageLoader().loadImage(((WPImage) backgroundColor).getUrl(language), background);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION, as for a tile that is being removed, ignores the tap.
            int index = getBindingAdapterPosition();
            if (index != RecyclerView.NO_POSITION) {
                clickListener.onClick(index, offer);
            }
        }

        @Override
        public void update(Observable o, Object arg) {
            if (arg == null)
                return;
            WpObserverObject observerObject;
            try {
                observerObject = (WpObserverObject) arg;
                String remainder = SyriraUtils.calculateRemainingDays(observerObject.timeLeft, System.currentTimeMillis(), translator);
                if (!observerObject.status.equals("active") &&
                        !observerObject.status.equals("pending") &&
                        !remainder.equals("active")) {
                    countDown.withText(remainder);
                } else {
                    if (observerObject.type.equals("OBJECTIVES")) {
                        countDown.withText(remainder.equals("active") ? translator.getString("active_now") : remainder);
                    } else {
                        overlay.setVisibility(View.INVISIBLE);
                        countDown.withText(translator.getString("active_now"));
                        // Marks the offer this tile shows, which its tap reads; the adapter's list
                        // may have changed since the tile registered.
                        if (offers == null || offers.isEmpty()) return;
                        // An offer registered as "inactive" whose remainder becomes "active" is
                        // marked active here, so the next bind shows active_now with no overlay
                        // instead of starting another countdown.
                        if (observerObject.status.equals("active")
                                || remainder.equals("active"))
                            offer.setStatus("active");
                        else if (observerObject.status.equals("pending"))
                            offer.setStatus("pending");
                    }
                }
            } catch (ClassCastException e) {
                // An arg that is not a WpObserverObject is only printed and leaves the tile
                // unchanged.
                e.printStackTrace();
            }
        }
    }
}
