/*
 * Binds a list of Reward objects to rows, each showing a localized title and a description in
 * which the amount placeholder is replaced by the formatted amount. ListAdapter diffs each
 * submitted list with DIFF_CALLBACK: rows match by id, and their contents match by en_US title,
 * en_US description and amount. The layout type is fixed at construction. It picks the row layout,
 * decides which views the holder looks up, and decides whether rows get card colors, a gradient or
 * image background, and a corner radius from the row config.
 */
package com.syrira.syriraSDK.loyalty.ui.earnpoints;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPImageView;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextView;
import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPColor;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.base.WPText;
import com.syrira.syriraSDK.loyalty.model.loyalty.InfoView;
import com.syrira.syriraSDK.loyalty.model.loyalty.Reward;
import com.syrira.syriraSDK.loyalty.model.start.LoyList;
import com.syrira.syriraSDK.net.client.request.call.callback.ImageCallback;
import com.syrira.syriraSDK.core.network.api.connection.ConnectionHelper;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class EarnPointsAdapter extends ListAdapter<Reward, EarnPointsAdapter.RewardViewHolder> {
    /**
     * Key used to pick text out of each WPText map and to choose the background image URL.
     */
    private final String locale;
    private final LoyList rowConfig;
    /**
     * 2 selects the card-style rows; any other value uses the plain row layout.
     */
    private final int layoutType;

    public EarnPointsAdapter(final String locale, LoyList loyList, int layoutType) {
        super(DIFF_CALLBACK);
        this.locale = locale;
        rowConfig = loyList;
        this.layoutType = layoutType;
    }


    /**
     * Static, so it is already initialized when the constructor passes it to super, even though it
     * is declared below.
     */
    private static final DiffUtil.ItemCallback<Reward> DIFF_CALLBACK = new DiffUtil.ItemCallback<Reward>() {
        @Override
        public boolean areItemsTheSame(Reward oldItem, Reward newItem) {
            // Relies on every reward having a non-null id.
            return oldItem.getId().equals(newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull Reward oldItem, @NonNull Reward newItem) {
            // A missing title, description or en_US text compares as null.
            return Objects.equals(enText(oldItem.getAssets().getInfoView().getTitle()), enText(newItem.getAssets().getInfoView().getTitle())) &&
                    oldItem.getAmount() == newItem.getAmount() &&
                    Objects.equals(enText(oldItem.getAssets().getInfoView().getDescription()), enText(newItem.getAssets().getInfoView().getDescription()));
        }
    };

    private static String enText(WPText text) {
        // getText is a map from locale string to text.
        return text != null ? text.getText().get("en_US") : null;
    }

    @NonNull
    @Override
    public RewardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (layoutType == 2) {
            return new RewardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_earn_points2, parent, false));
        }
        return new RewardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_earn_points, parent, false));
    }

    @Override
    public void onBindViewHolder(RewardViewHolder holder, int position) {
        Reward model = getItem(position);
        // Without a reward or its assets, the text views are not touched.
        if (model != null && model.getAssets() != null) {
            InfoView infoView = model.getAssets().getInfoView();
            if (infoView.getTitle() != null) {
                holder.titleView.applyText(infoView.getTitle().getText().get(this.locale)).applyStyle(model.getAssets().getInfoView().getTitle().getStyle());
            }
            if (infoView.getDescription() != null) {
                // Always US grouping, e.g. 1500 becomes "1,500" whatever the display locale.
                String amount = NumberFormat.getIntegerInstance(Locale.US).format(model.getAmount());
                // A missing entry for this locale sets null text, as for the title; the placeholder
                // is replaced by the formatted amount.
                String description = infoView.getDescription().getText().get(this.locale);
                // Every occurrence is replaced, e.g. "Earn $$REWARD_AMOUNT$$ points" with amount
                // 1500 becomes "Earn 1,500 points".
                if (description != null) description = description.replace("$$REWARD_AMOUNT$$", amount);
                holder.descriptionView.applyText(description).applyStyle(model.getAssets().getInfoView().getDescription().getStyle());
            }
        }
        // cardView and backgroundView exist only for layout 2, so every other case must stop here
        // before they are used.
        if (layoutType != 2 || rowConfig == null || rowConfig.getRow() == null) return;

        WPAsset background = rowConfig.getRow().getBackground(), defaultBackground = rowConfig.getRow().getDefaultBackgroundColor();
        String type;
        if (defaultBackground instanceof WPColor) {
            // The first color string goes through Color.parseColor, which throws
            // IllegalArgumentException on a format it does not know.
            holder.cardView.setCardBackgroundColor(Color.parseColor(defaultBackground.getStyle().getColor().getColors().get(0)));
        }
        if (background instanceof WPColor) {
            type = background.getStyle().getColor().getType();
            // Only linear and radial colors are painted on backgroundView; any other type leaves
            // just the default card color.
            if (type.equals("linear") || type.equals("radial")) {
                holder.backgroundView.applyColor(background.getStyle().getColor());
            }
            holder.cardView.setRadius(background.getStyle().getShape().getCornerRadius());

        } else if (background instanceof WPImage) {
            // The image loads asynchronously; on success the bitmaps go to backgroundView, and on
            // failure the view keeps its current background.
            Syrira.getInstance().getImageLoader().load(
                    ((WPImage) background).getUrl(locale),
                    new ImageCallback<Bitmap>() {
                        @Override
                        public void onSuccess(ConnectionHelper<Bitmap> connection, List<Bitmap> resource) {
                            holder.backgroundView.setBackgroundImage(resource);
                        }

                        @Override
                        public void onFailure(ConnectionHelper<Bitmap> connection) {

                        }
                    }
            );

            // The corner radius is set right away and does not wait for the image to load.
            holder.cardView.setRadius(background.getStyle().getShape().getCornerRadius());
        }
    }

    /**
     * Inner, not static, so the constructor can read the adapter's layoutType.
     */
    public final class RewardViewHolder extends RecyclerView.ViewHolder {
        final WPTextView titleView;
        final WPTextView descriptionView;
        CardView cardView;
        WPImageView backgroundView;

        RewardViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            descriptionView = itemView.findViewById(R.id.description);
            // The card views are looked up only for layout 2 and stay null otherwise.
            if (layoutType == 2) {
                cardView = itemView.findViewById(R.id.item_layout);
                backgroundView = itemView.findViewById(R.id.earn_points_item_background);
            }
        }
    }
}
