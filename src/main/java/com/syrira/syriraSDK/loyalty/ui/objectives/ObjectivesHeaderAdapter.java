/*
 * Shows the group itself as one row above the steps list, reusing the steps adapter's RowHolder
 * and the item_objective layout. setGroup and setClaiming each store their value and rebind the
 * whole list, so nothing shows until a group arrives. Progress counts the steps with status
 * "claimed" against all steps. The claim button appears only when the step at the group's current
 * index is "completed", and tapping it hands that step's id to the listener.
 */
package com.syrira.syriraSDK.loyalty.ui.objectives;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.loyalty.model.loyalty.Group;
import com.syrira.syriraSDK.loyalty.model.loyalty.Step;
import com.syrira.syriraSDK.loyalty.ui.adapter.ClaimClickListener;

/**
 * The current group as one row: its title and icon, its claimed steps out of all as progress, and
 * a claim button when its current step is completed.
 */
public final class ObjectivesHeaderAdapter extends RecyclerView.Adapter<ObjectivesStepsAdapter.RowHolder> {
  private final String languageKey;
  private Group group;
  private boolean claiming;
  private ClaimClickListener listener;

  public ObjectivesHeaderAdapter(String languageKey) { this.languageKey = languageKey; }

  public final void setGroup(Group group) {
    this.group = group;
    notifyDataSetChanged();
  }

  public final void setClaiming(Boolean claiming) {
    this.claiming = Boolean.TRUE.equals(claiming);
    notifyDataSetChanged();
  }

  public final void setListener(ClaimClickListener listener) { this.listener = listener; }

  @Override
  public final int getItemCount() {
    // No row exists until setGroup gives a non-null group, which is why onBindViewHolder reads
    // group without a null check.
    return group != null ? 1 : 0;
  }

  @Override
  public final ObjectivesStepsAdapter.RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_objective, parent, false);
    // A dark banner, under the group's light title.
    ((CardView) view).setCardBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.loyalty_toolbar));
    return new ObjectivesStepsAdapter.RowHolder(view);
  }

  @Override
  public final void onBindViewHolder(ObjectivesStepsAdapter.RowHolder row, int position) {
    // The header has no reward amount, so 0 fills any amount placeholder in the group's
    // description.
    row.bindInfo(group.getAssets() != null ? group.getAssets().getInfoView() : null, 0, languageKey);
    int claimed = 0;
    for (Step step : group.getSteps()) {
      if ("claimed".equals(step.getStatus())) claimed++;
    }
    row.progressBar.setVisibility(View.VISIBLE);
    row.progressBar.setProgress(claimed, group.getSteps().size());

    int current = group.getCurrentStep();
    // An out-of-range index, e.g. -1 or an index equal to the step count, leaves no current step,
    // so the button stays hidden and a click on it does nothing.
    Step step = current >= 0 && current < group.getSteps().size() ? group.getSteps().get(current) : null;
    boolean claimable = step != null && "completed".equals(step.getStatus());
    row.claimButton.setVisibility(claimable ? View.VISIBLE : View.GONE);
    // While a claim runs, a visible button stays shown but disabled.
    row.claimButton.setEnabled(!claiming);
    row.claimButton.setOnClickListener(v -> {
      if (listener != null && step != null) listener.onClaimClicked(step.getId());
    });
  }
}
