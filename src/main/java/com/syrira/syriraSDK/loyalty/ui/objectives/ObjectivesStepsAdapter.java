/*
 * Lists one group's steps below a title row at position 0, leaving out any step whose reward is
 * already claimed. setGroup rebuilds the filtered list. setClaiming and setSelectedStep store the
 * claim state and rebind every row; together they decide which row shows a loader in place of its
 * claim button. A tap on a claim button reports the adapter position and the step id to the
 * listener. RowHolder also serves ObjectivesHeaderAdapter, which binds the same layout to the
 * group itself.
 */
package com.syrira.syriraSDK.loyalty.ui.objectives;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.base.wrappers.ProgressBar;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPImageView;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextResizedButton;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextView;
import com.syrira.syriraSDK.loyalty.model.base.WPText;
import com.syrira.syriraSDK.loyalty.model.loyalty.Group;
import com.syrira.syriraSDK.loyalty.model.loyalty.InfoView;
import com.syrira.syriraSDK.loyalty.model.loyalty.Step;
import com.syrira.syriraSDK.loyalty.ui.adapter.ItemClickListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The group's steps whose reward is not claimed yet, after one title row: a completed step has a
 * claim button (a loader on the tapped row while claiming), an active one its progress, a locked
 * one is dimmed.
 */
public final class ObjectivesStepsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private final String languageKey;
  private Group group;
  private List<Step> steps;
  private boolean claiming;
  private Integer selectedStep;
  private ItemClickListener listener;

  public ObjectivesStepsAdapter(String languageKey) { this.languageKey = languageKey; }

  public final void setGroup(Group group) {
    this.group = group;
    // The filter checks the reward's status, not the step's, so every step must have a non-null
    // reward.
    steps = new ArrayList<>();
    for (Step step : group.getSteps()) {
      if (!"claimed".equals(step.getReward().getStatus())) steps.add(step);
    }
    notifyDataSetChanged();
  }

  public final void setClaiming(Boolean claiming) {
    this.claiming = Boolean.TRUE.equals(claiming);
    notifyDataSetChanged();
  }

  public final void setSelectedStep(Integer selectedStep) {
    this.selectedStep = selectedStep;
    notifyDataSetChanged();
  }

  public final void setListener(ItemClickListener listener) { this.listener = listener; }

  @Override
  public final int getItemCount() {
    // The +1 is the title row, as in ClaimedStepsAdapter.
    return steps != null ? steps.size() + 1 : 0;
  }

  @Override
  public final int getItemViewType(int position) {
    // Type 1 is the title row and type 2 a step row; onCreateViewHolder picks the layout by this
    // value.
    return position == 0 ? 1 : 2;
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return viewType == 1
        ? new TitleViewHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.item_objective_title, parent, false),
            languageKey)
        : new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_objective, parent, false));
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    if (position == 0) {
      // With no unclaimed steps the list still holds the title row, which is then hidden.
      if (steps.isEmpty()) ((TitleViewHolder) viewHolder).hideTitle();
      else ((TitleViewHolder) viewHolder).bindTitle(group, 0);
      return;
    }
    RowHolder row = (RowHolder) viewHolder;
    // Step rows start at position 1, so step i of the filtered list sits at position i + 1.
    Step step = steps.get(position - 1);
    InfoView infoView = step.getReward().getAssets() != null ? step.getReward().getAssets().getInfoView() : null;
    row.bindInfo(infoView, step.getReward().getAmount(), languageKey);

    boolean completed = "completed".equals(step.getStatus());
    // selectedStep is compared with the adapter position, which counts the title row: with
    // selectedStep 2 the loader shows on steps.get(1), and only while claiming is true and that
    // step is completed.
    boolean loading = completed && claiming && selectedStep != null && selectedStep == position;
    row.progressBar.setVisibility("active".equals(step.getStatus()) ? View.VISIBLE : View.GONE);
    row.progressBar.setProgress(step.getProgress(), step.getTarget());
    // The loading row swaps its button for the loader; other completed rows keep their button,
    // disabled while any claim runs.
    row.claimButton.setVisibility(completed && !loading ? View.VISIBLE : View.GONE);
    row.claimButton.setEnabled(!claiming);
    row.claimLoader.setVisibility(loading ? View.VISIBLE : View.GONE);
    // Locked steps are drawn at half opacity and every other status at full, which also resets a
    // recycled row.
    row.itemView.setAlpha("locked".equals(step.getStatus()) ? 0.5f : 1f);
    row.claimButton.setOnClickListener(v -> {
      // The position is read at tap time, so the listener gets the row's current position,
      // counting the title row, rather than the one from this bind.
      if (listener != null) listener.onClick(row.getBindingAdapterPosition(), step.getId());
    });
  }

  /** A row of item_objective: a step, or the group in the header. */
  static final class RowHolder extends RecyclerView.ViewHolder {
    final WPTextView titleView;
    final ProgressBar progressBar;
    final WPImageView rewardImage;
    final WPTextView rewardDescription;
    final WPTextResizedButton claimButton;
    final View claimLoader;

    RowHolder(View view) {
      super(view);
      titleView = view.findViewById(R.id.objective_title);
      progressBar = view.findViewById(R.id.objective_progress_bar);
      rewardImage = view.findViewById(R.id.objective_reward_image);
      rewardDescription = view.findViewById(R.id.objective_reward_description);
      claimButton = view.findViewById(R.id.objective_claim_button);
      claimLoader = view.findViewById(R.id.objective_claim_loader);
    }

    /** Title, icon and description (with the amount) of an info view. */
    void bindInfo(InfoView infoView, long amount, String languageKey) {
      // With no info view the row keeps whatever it showed before, including text left from a
      // recycled row.
      if (infoView == null) return;
      WPText title = infoView.getTitle();
      if (title != null && title.getText() != null) {
        titleView.applyText(title.getText().get(languageKey)).applyStyle(title.getStyle());
      }
      if (infoView.getIcon() != null) {
        // The icon URL is chosen by language key, and the SDK's shared image loader fills the
        // reward image.
        Syrira.getInstance().getImageLoader().loadImage(infoView.getIcon().getUrl(languageKey), rewardImage);
      }
      WPText description = infoView.getDescription();
      String text = description != null && description.getText() != null ? description.getText().get(languageKey) : null;
      rewardDescription.setVisibility(text != null ? View.VISIBLE : View.GONE);
      if (text != null) {
        // The amount is grouped in US style and replaces every $$REWARD_AMOUNT$$ in the text, e.g.
        // 12500 shows as 12,500.
        String stringAmount = NumberFormat.getIntegerInstance(Locale.US).format(amount);
        rewardDescription.applyText(text.replace("$$REWARD_AMOUNT$$", stringAmount)).applyStyle(description.getStyle());
      }
    }
  }
}
