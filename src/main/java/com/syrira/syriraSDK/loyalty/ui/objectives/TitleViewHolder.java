/*
 * Holds the header row shown above a section of objective steps, carrying the group's title for
 * either the locked section (0) or the claimed section (1). bindTitle follows the group's assets
 * down to that section's title, applies its localized text and style, and makes the row visible
 * again. hideTitle collapses the row when the section has no items. Callers choose which of the
 * two to call on each bind.
 */
package com.syrira.syriraSDK.loyalty.ui.objectives;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextView;
import com.syrira.syriraSDK.loyalty.model.loyalty.Claimed;
import com.syrira.syriraSDK.loyalty.model.loyalty.DetailView;
import com.syrira.syriraSDK.loyalty.model.loyalty.Group;
import com.syrira.syriraSDK.loyalty.model.loyalty.Locked;

public final class TitleViewHolder extends RecyclerView.ViewHolder  {
  private final WPTextView titleView;
  /**
   * Selects which localized text bindTitle shows.
   */
  private final String languageKey;

  public TitleViewHolder(View view, String languageKey) {
    super(view);
    this.languageKey = languageKey;
    titleView = view.findViewById(R.id.objective_section_title);
  }

  /**
   * GONE rather than INVISIBLE, so the header takes no space when its section is empty.
   */
  public final void hideTitle() { titleView.setVisibility(View.GONE); }

  /**
   * Any other section, or a missing asset anywhere along the chain, leaves the view as it was. A
   * recycled holder may therefore keep an earlier title or visibility.
   */
  public final void bindTitle(Group group, int section) {
    if (group != null
        && group.getAssets() != null
        && group.getAssets().getDetailView() != null) {
      DetailView detailView = group.getAssets().getDetailView();
      if (detailView.getUnlocked() != null
          && detailView.getUnlocked().getList() != null) {
        // Section numbers are fixed; ClaimedStepsAdapter passes 1.
        if (section == 0) { // Locked
          if (detailView.getUnlocked().getList().getLocked() != null) {
            Locked locked = detailView.getUnlocked().getList().getLocked();
            // The text map must exist, but the entry for this language is read without a check and
            // passed on as it is.
            if (locked.getTitle() != null && locked.getTitle().getText() != null) {
              titleView
                  .applyText(
                      group
                          .getAssets()
                          .getDetailView()
                          .getUnlocked()
                          .getList()
                          .getLocked()
                          .getTitle()
                          .getText()
                          .get(languageKey))
                  .applyStyle(
                      group
                          .getAssets()
                          .getDetailView()
                          .getUnlocked()
                          .getList()
                          .getLocked()
                          .getTitle()
                          .getStyle());
              // Set after the text, which undoes an earlier hideTitle on a recycled holder.
              titleView.setVisibility(View.VISIBLE);
            }
          }
        } else if (section == 1) { // Claimed
          if (detailView.getUnlocked().getList().getClaimed() != null) {
            Claimed claimed = detailView.getUnlocked().getList().getClaimed();
            if (claimed.getTitle() != null && claimed.getTitle().getText() != null) {
              titleView
                  .applyText(
                      group
                          .getAssets()
                          .getDetailView()
                          .getUnlocked()
                          .getList()
                          .getClaimed()
                          .getTitle()
                          .getText()
                          .get(languageKey))
                  .applyStyle(
                      group
                          .getAssets()
                          .getDetailView()
                          .getUnlocked()
                          .getList()
                          .getClaimed()
                          .getTitle()
                          .getStyle());
              // As in the locked branch, the row becomes visible again only when a claimed title
              // was found.
              titleView.setVisibility(View.VISIBLE);
            }
          }
        }
      }
    }
  }
}
