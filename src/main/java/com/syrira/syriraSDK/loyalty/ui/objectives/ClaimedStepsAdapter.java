/*
 * Shows the group's claimed steps as one list section: a header row at position 0, then one row
 * for each step whose reward status is "claimed". setGroup filters the group's steps into
 * claimedSteps and refreshes the list. onCreateViewHolder and onBindViewHolder then split rows by
 * view type: the header goes to TitleViewHolder as the claimed section, and each step goes to
 * StepViewHolder. Step rows take their card colour and corner radius from the group's locked-list
 * element, their title, icon and description from the reward's info view, and a shared claimed
 * icon from the loyalty theme. Nothing is shown until setGroup has been called.
 */
package com.syrira.syriraSDK.loyalty.ui.objectives;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.base.wrappers.ProgressBar;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPImageView;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextView;
import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPColor;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.base.WPText;
import com.syrira.syriraSDK.loyalty.model.loyalty.DetailView;
import com.syrira.syriraSDK.loyalty.model.loyalty.Group;
import com.syrira.syriraSDK.loyalty.model.loyalty.InfoView;
import com.syrira.syriraSDK.loyalty.model.loyalty.Locked;
import com.syrira.syriraSDK.loyalty.model.loyalty.Reward;
import com.syrira.syriraSDK.loyalty.model.loyalty.Step;
import com.syrira.syriraSDK.utils.SyriraUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class ClaimedStepsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Filtered list rebuilt by each setGroup call; it is null until the first call, and getItemCount
   * treats that as zero rows.
   */
  private List<Step> claimedSteps;
  private final String languageKey;
  /**
   * Kept so the header and each step row can read the group's assets when they are bound.
   */
  private Group group;

  public ClaimedStepsAdapter(String languageKey) { this.languageKey = languageKey; }

  public final void setGroup(Group group) {
    this.group = group;

    // A fresh list rather than clearing the old one, so repeated calls never duplicate steps.
    claimedSteps = new ArrayList<Step>();

    for (int i = 0; i < group.getSteps().size(); i++) {
      // Exact, case-sensitive match, so steps with any other status are left out. For statuses
      // "claimed", "locked", "claimed" the list gets the first and third steps, in that order.
      if (group.getSteps().get(i).getReward().getStatus().equals("claimed")) {
        claimedSteps.add(group.getSteps().get(i));
      }
    }

    // The row count and every row's content can change, so the whole adapter is invalidated.
    notifyDataSetChanged();
  }

  @Override
  public final int getItemCount() {
    // One extra row for the header. It stays even with no claimed steps, and onBindViewHolder then
    // hides it; three claimed steps give four rows.
    return claimedSteps != null ? claimedSteps.size() + 1 : 0;
  }

  @Override
  public final int getItemViewType(int position) {
    // Type 1 is the header and type 2 a step; onCreateViewHolder uses the same numbers to choose
    // the layout.
    return position == 0 ? 1 : 2;
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    if (getItemViewType(position) == 1) {
      // The header row always exists, so it is collapsed rather than removed when nothing has been
      // claimed.
      if (SyriraUtils.notNullOrEmpty(claimedSteps)) {
        ((TitleViewHolder) viewHolder).bindTitle(this.group, 1);
      } else {
        ((TitleViewHolder) viewHolder).hideTitle();
      }
    } else {
      if (SyriraUtils.notNullOrEmpty(claimedSteps)) {

        StepViewHolder      stepViewHolder = (StepViewHolder) viewHolder;
        Group               group          = this.group;
        // Position 0 is the header, so list positions 1 to 3 map to claimedSteps indexes 0 to 2.
        Step                step           = claimedSteps.get(position - 1);
        WPImage             icon;
        DetailView          detailView;
        Reward              reward;
        InfoView            infoView;
        WPText              title, description;

        // Bind group item
        if (group.getAssets() != null) {
          detailView = group.getAssets().getDetailView();
          if (detailView != null
              && detailView.getUnlocked() != null
              && detailView.getUnlocked().getList() != null
              && detailView.getUnlocked().getList().getLocked() != null) {

            Locked locked = detailView.getUnlocked().getList().getLocked();

              if (locked.getElement() != null) {

                WPAsset background = locked.getElement().getBackground();
                // Only a colour background is applied; any other asset kind leaves the card as
                // recycling left it.
                if (background instanceof WPColor) {
                  if (background.getStyle() != null) {
                    if (background.getStyle().getColor() != null) {
                      stepViewHolder
                          .backgroundImage.applyColor(background.getStyle().getColor());
                    }

                    if (background.getStyle().getShape() != null) {
                      stepViewHolder
                          .itemLayout.setRadius(
                              background.getStyle().getShape().getCornerRadius());
                    }
                  }
                }
              }

          }
        }

        // Bind individual step item
        reward = step.getReward();
        // Each part of the info view is bound only when present, so a missing one keeps whatever
        // the recycled holder showed before.
        if (reward != null && reward.getAssets() != null) {
          infoView = reward.getAssets().getInfoView();
          if (infoView != null) {
            title = infoView.getTitle();
            if (title != null
                && title.getText() != null
                && title.getText().get(stepViewHolder.languageKey) != null) {
              stepViewHolder.titleView
                  .applyText(title.getText().get(stepViewHolder.languageKey))
                  .applyStyle(title.getStyle());
            }

            // Icon
            icon = infoView.getIcon();
            if (icon != null && SyriraUtils.notNullOrEmpty(icon.getUrl(stepViewHolder.languageKey))) {
              Syrira.getInstance().getImageLoader()
                  .loadImage(icon.getUrl(stepViewHolder.languageKey), stepViewHolder.rewardImage);
            }

            // Description
            description = infoView.getDescription();
            if (description != null) {
              // Integer format with US grouping, so an amount of 1500 becomes "1,500" whatever the
              // device locale.
              String stringAmount =
                  NumberFormat.getIntegerInstance(Locale.US).format(reward.getAmount());
              // Every occurrence of the placeholder is replaced. requireNonNull makes binding stop
              // with a NullPointerException when the description has no text for this language.
              String descriptionText =
                  Objects.requireNonNull(
                          description
                              .getText()
                              .get(stepViewHolder.languageKey))
                      .replace("$$REWARD_AMOUNT$$", stringAmount);
              stepViewHolder.rewardDescription.applyText(descriptionText).applyStyle(description.getStyle());
            }
          }
        }

        // Reset view for future use of reusable views
        stepViewHolder.progressBar.setVisibility(View.GONE);
        stepViewHolder.claimedImage.setVisibility(View.VISIBLE);

        // Load claimed Image
        WPImageView view = stepViewHolder.claimedImage;
        // The icon URL comes from the global loyalty theme rather than the group, so every claimed
        // row shows the same image.
        Syrira.getInstance().getImageLoader().loadImage(
            LoyaltyManager.getInstance().loyTheme.getLoyalty().getIcons().getClaimedIcon()
                .getUrl(stepViewHolder.languageKey),
            view);
      }
    }
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent,int viewType) {
    // Both layouts are inflated without being attached; RecyclerView adds them to the parent
    // itself.
    return viewType == 1
        ? new TitleViewHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.item_objective_title, parent, false),
            languageKey)
        : new StepViewHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.item_objective, parent, false),
            languageKey);
  }

  /**
   * Looks up the row's child views once at creation so that binding does not repeat the lookups.
   */
  public static final class StepViewHolder extends RecyclerView.ViewHolder {
    final WPTextView  titleView;
    final ProgressBar progressBar;
    final WPImageView rewardImage;
    final WPTextView  rewardDescription;
    final WPImageView claimedImage;
    /**
     * Language key used to pick localized text and image URLs during binding.
     */
    final String      languageKey;
    final WPImageView backgroundImage;
    final CardView    itemLayout;

    public StepViewHolder(View view, String languageKey) {
      super(view);
      this.languageKey        = languageKey;
      this.titleView          = view.findViewById(R.id.objective_title);
      this.progressBar        = view.findViewById(R.id.objective_progress_bar);
      this.rewardImage        = view.findViewById(R.id.objective_reward_image);
      this.rewardDescription  = view.findViewById(R.id.objective_reward_description);
      this.claimedImage       = view.findViewById(R.id.objective_claimed_image);
      this.backgroundImage    = view.findViewById(R.id.objective_item_background);
      this.itemLayout         = view.findViewById(R.id.objective_item_layout);
    }
  }
}
