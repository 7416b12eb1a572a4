/*
 * Binds Reward items into achievement rows for one language. ListAdapter diffs each new list by
 * reward id; binding fills text, amount and icon from the reward's info view, applies the list row
 * theme, and sets the claimed marker, loader and claim button from the public redeeming and
 * claimPosition fields. A claim button click hands the row's reward to itemClickListener and
 * rebinds every row, so the loader and the disabled buttons appear.
 */
package com.syrira.syriraSDK.loyalty.ui.achievement;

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
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPImageView;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextResizedButton;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextView;
import com.syrira.syriraSDK.loyalty.model.base.WPButton;
import com.syrira.syriraSDK.loyalty.model.base.WPColor;
import com.syrira.syriraSDK.loyalty.model.base.WPStyle;
import com.syrira.syriraSDK.loyalty.model.loyalty.InfoView;
import com.syrira.syriraSDK.loyalty.model.loyalty.Reward;
import com.syrira.syriraSDK.loyalty.model.start.LoyList;
import com.syrira.syriraSDK.loyalty.model.start.LoyTheme;
import com.syrira.syriraSDK.loyalty.ui.adapter.ItemClickListener;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Rows of the achievement tabs: title, description with the amount, icon; an active reward has a
 * claim button (a loader while it is being redeemed), a claimed one the claimed icon. The public
 * fields are set by the fragments' observers and read when rows bind.
 */
public class AchievementAdapter extends ListAdapter<Reward, RecyclerView.ViewHolder> {
    /**
     * Key into every localized text and image map read during binding.
     */
    private final String language;
    public LoyList loyList;
    public Integer selectedPosition;
    /**
     * Null counts as false. While true, every row's claim button is disabled, and the row at
     * claimPosition swaps its button for the loader.
     */
    public Boolean redeeming;
    public Integer claimPosition;
    public ItemClickListener<Reward> itemClickListener;

    public AchievementAdapter(String language) {
        super(DIFF_CALLBACK);
        this.language = language;
    }

    private static final DiffUtil.ItemCallback<Reward> DIFF_CALLBACK = new DiffUtil.ItemCallback<Reward>() {
        @Override
        public boolean areItemsTheSame(@NonNull Reward oldItem, @NonNull Reward newItem) {
            // Rows match by reward id, so a reloaded list with the same ids updates rows in place
            // instead of removing and re-adding them.
            return oldItem.getId().equals(newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull Reward oldItem, @NonNull Reward newItem) {
            // Each load maps new rewards, so a reload rebinds every row with the current fields.
            return oldItem == newItem;
        }
    };

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RewardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_achievement, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        RewardViewHolder holder = (RewardViewHolder) viewHolder;
        Reward reward = getItem(position);
        InfoView infoView = reward.getAssets() != null ? reward.getAssets().getInfoView() : null;
        if (infoView != null) {
            if (infoView.getTitle() != null) {
                holder.titleView.applyText(infoView.getTitle().getText().get(language)).applyStyle(infoView.getTitle().getStyle());
            }
            String description = infoView.getDescription() != null ? infoView.getDescription().getText().get(language) : null;
            if (description != null) {
                // US grouping whatever the device locale, e.g. an amount of 1234567 becomes
                // "1,234,567" in place of $$REWARD_AMOUNT$$.
                String amount = NumberFormat.getIntegerInstance(Locale.US).format(reward.getAmount());
                holder.descriptionView.applyText(description.replace("$$REWARD_AMOUNT$$", amount)).applyStyle(infoView.getDescription().getStyle());
            }
            if (infoView.getIcon() != null) {
                Syrira.getInstance().getImageLoader().loadImage(infoView.getIcon().getUrl(language), holder.iconView);
            }
        }
        // Only a WPColor row background is applied; the corner radius is taken from its shape when
        // it has one.
        if (loyList != null && loyList.getRow() != null && loyList.getRow().getBackground() instanceof WPColor) {
            WPStyle style = loyList.getRow().getBackground().getStyle();
            holder.backgroundView.applyColor(style.getColor());
            if (style.getShape() != null) holder.cardView.setRadius(style.getShape().getCornerRadius());
        }

        LoyTheme theme = LoyaltyManager.getInstance().loyTheme;
        boolean claimed = "claimed".equals(reward.getStatus());
        // The Integer claimPosition unboxes for the comparison only after its null check. Example:
        // redeeming true and claimPosition 2 make row 2 claiming, while the other rows stay
        // unclaiming but get disabled buttons.
        boolean claiming = Boolean.TRUE.equals(redeeming) && claimPosition != null && claimPosition == position;
        // Exactly one of claimed marker, loader and claim button is visible: claimed wins, then
        // claiming, else the button.
        holder.claimedView.setVisibility(claimed ? View.VISIBLE : View.GONE);
        holder.loader.setVisibility(!claimed && claiming ? View.VISIBLE : View.GONE);
        holder.claimButton.setVisibility(claimed || claiming ? View.GONE : View.VISIBLE);
        holder.claimButton.setEnabled(!Boolean.TRUE.equals(redeeming));
        // Visibility is already set above this return, so a missing theme only skips the icon and
        // button styling.
        if (theme == null || theme.getLoyalty() == null) return;
        if (claimed && theme.getLoyalty().getIcons() != null && theme.getLoyalty().getIcons().getClaimedIcon() != null) {
            Syrira.getInstance().getImageLoader().loadImage(theme.getLoyalty().getIcons().getClaimedIcon().getUrl(language), holder.claimedView);
        }
        WPButton button = theme.getLoyalty().getButtons() != null ? theme.getLoyalty().getButtons().getEnabledButton() : null;
        if (!claimed && button != null) {
            // The title text is set only when the map has an entry for this language.
            if (button.getTitle() != null && button.getTitle().getText().get(language) != null) {
                holder.claimButton.setText(button.getTitle().getText().get(language)).setStyle(button.getTitle().getStyle());
            }
            if (button.getBackground() instanceof WPColor) {
                holder.claimButton.setColor(button.getBackground().getStyle().getColor());
            }
        }
    }

    final class RewardViewHolder extends RecyclerView.ViewHolder {
        final CardView cardView;
        final WPImageView backgroundView;
        final WPImageView iconView;
        final WPTextView titleView;
        final WPTextView descriptionView;
        final WPTextResizedButton claimButton;
        final View loader;
        final WPImageView claimedView;

        RewardViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.item_layout);
            backgroundView = itemView.findViewById(R.id.achievement_item_background);
            iconView = itemView.findViewById(R.id.achievement_icon);
            titleView = itemView.findViewById(R.id.title);
            descriptionView = itemView.findViewById(R.id.description);
            claimButton = itemView.findViewById(R.id.claim_button);
            loader = itemView.findViewById(R.id.claim_loader);
            claimedView = itemView.findViewById(R.id.claimed_icon);
            claimButton.setOnClickListener(v -> {
                // NO_POSITION comes back when this holder is no longer tied to an item of the
                // adapter; such a click is ignored.
                int position = getBindingAdapterPosition();
                if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                    // Every row rebinds, not just this one, because each row's button enablement
                    // depends on redeeming.
                    itemClickListener.onClick(position, getItem(position));
                    // The click sets redeeming and claimPosition: rebind to show the loader.
                    notifyItemRangeChanged(0, getItemCount());
                }
            });
        }
    }
}
