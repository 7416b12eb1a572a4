/*
 * Lists an offer's objectives as a header, the open steps and the claimed steps, stacked in one
 * RecyclerView through a ConcatAdapter. onCreate builds the view model and observes its live data.
 * Each objectives update picks the current group, sets the screen title and hands the group to all
 * three adapters, while loading, claiming and selected-step updates toggle views and adapter
 * state. Clicks from the header and steps adapters go back to the view model as claim calls. The
 * result feed opens a dialog, and dismissing or confirming it restarts the screen.
 */
package com.syrira.syriraSDK.loyalty.ui.objectives;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.base.LoyaltyBaseActivity;
import com.syrira.syriraSDK.loyalty.base.refresh.RefreshAction;
import com.syrira.syriraSDK.loyalty.model.base.WPText;
import com.syrira.syriraSDK.loyalty.model.loyalty.Group;
import com.syrira.syriraSDK.loyalty.ui.adapter.ItemClickListener;
import com.syrira.syriraSDK.loyalty.ui.adapter.ClaimClickListener;
import com.syrira.syriraSDK.loyalty.ui.dialog.ErrorDialogFragment;
import com.syrira.syriraSDK.loyalty.viewmodel.ObjectivesViewModelFactory;
import com.syrira.syriraSDK.network.api.ApiError;
import com.syrira.syriraSDK.utils.EventTracker;
import com.syrira.syriraSDK.utils.SyriraUtils;

public class ObjectivesActivity extends LoyaltyBaseActivity implements ErrorDialogFragment.DialogListener,
        ItemClickListener, ClaimClickListener {
  private String offerId;
  private ObjectivesViewModel viewModel;
  private ObjectivesHeaderAdapter headerAdapter;
  private ObjectivesStepsAdapter stepsAdapter;
  private ClaimedStepsAdapter claimedAdapter;

  /**
   * The offer id travels as the "offer_id" extra; the flags reuse an instance already on top of
   * the stack instead of stacking another.
   */
  public static Intent createIntent(Context context, String offerId) {
    Intent intent = new Intent(context, ObjectivesActivity.class);
    intent.putExtra("offer_id", offerId);
    intent.setFlags(
        Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    return intent;
  }

  @Override
  public final int getLayoutId() {
    // Layout style 2 in the theme selects the alternate base layout; any other value, or a missing
    // theme, uses the default one.
    return (loyTheme != null
        && loyTheme.getLoyalty() != null
        && loyTheme.getLoyalty().getLayout() == 2)
            ? R.layout.activity_base2
            : R.layout.activity_base;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Bundle extras = getIntent().getExtras();
    // Read before the base onCreate runs, so offerId is already set during base setup.
    if (extras != null) offerId = extras.getString("offer_id");

    super.onCreate(savedInstanceState);

    ObjectivesViewModelFactory viewModelFactory =
        new ObjectivesViewModelFactory(
            this,
            savedInstanceState,
            Syrira.getInstance().networkManager,
            null);

    viewModel =
        new ViewModelProvider(this, viewModelFactory).get(ObjectivesViewModel.class);

    viewModel.objectives.observe(
        this,
        objectives -> {
          if (SyriraUtils.notNullOrEmpty(objectives.getGroups())) {

            // getCurrentGroup is used as an index into the group list.
            Group group = objectives.getGroups().get(objectives.getCurrentGroup());

            if (group != null) {

              if (group.getAssets() != null && group.getAssets().getDetailView() != null) {
                WPText text =
                    group
                        .getAssets()
                        .getDetailView()
                        .getUnlocked()
                        .getTitle();

                // With no configured title, the translated "objectives_title" string is shown
                // instead.
                if (text == null) {
                  setScreenTitle(translator.getString("objectives_title"));
                } else {
                  // A missing text map on the title lands in the catch, which shows "No Title"
                  // with the configured style.
                  try {
                    titleView
                        .applyStyle(text.getStyle())
                        .applyText(text.getText().get(language));
                  } catch (NullPointerException e) {
                    titleView
                        .applyText("No Title")
                        .applyStyle(text.getStyle());
                  }
                }
              }

              // The adapters are only created when the loyalty config exists; without it the list
              // stays empty.
              if (headerAdapter != null) {
                // All three adapters get the same group, so header, open steps and claimed steps
                // stay in step with one another.
                headerAdapter.setGroup(group);
                stepsAdapter.setGroup(group);
                claimedAdapter.setGroup(group);
              }
            }
          }
        });

    viewModel.loading.observe(
        this,
        loading -> {
          // The spinner and the list are shown in turn, never together.
          findViewById(R.id.progress_bar).setVisibility(loading ? View.VISIBLE : View.GONE);
          findViewById(R.id.recycler_view).setVisibility(loading ? View.GONE : View.VISIBLE);
        });

    viewModel.claiming.observe(
        this,
        claiming -> {
          stepsAdapter.setClaiming(claiming);
          headerAdapter.setClaiming(claiming);
        });

    // The adapter is built below; the lambda reads it when a value is delivered.
    viewModel.selectedStep.observe(this, v -> stepsAdapter.setSelectedStep(v));

    // The first value is the outcome kind and the second the dialog content. "stated" and
    // unmatched kinds show nothing, and a failure shows a dialog only when it carries content.
    viewModel.result.observe(this, pair -> {
      switch (pair.first) {
        case "stated":
          break;
        case "completed_points":
        case "completed_reward":
          showResultDialog(pair.second);
          break;
        case "failed":
          if (pair.second != null) {
            showResultDialog(pair.second);
          }
          break;
      }
    });

    // Without loyalty config no adapter is attached and the list stays empty.
    if (loyTheme.getLoyalty() != null) {
      RecyclerView view = findViewById(R.id.recycler_view);
      view.setLayoutManager(new LinearLayoutManager(this));

      headerAdapter = new ObjectivesHeaderAdapter(language);
      stepsAdapter  = new ObjectivesStepsAdapter (language);
      claimedAdapter= new ClaimedStepsAdapter   (language);

      // Only the header and steps adapters get this activity as listener; claimed rows have no
      // click handling.
      stepsAdapter.setListener (this);
      headerAdapter.setListener(this);

      // ConcatAdapter keeps each adapter's view types separate by default, so the claimed
      // adapter's types 1 and 2 do not clash with the others.
      view.setAdapter(new ConcatAdapter(headerAdapter,stepsAdapter,claimedAdapter));
    }
  }

  @Override
  public final RefreshAction getRefreshAction() {
    return () -> {
      // Refresh is skipped when the intent carried no offer id.
      if (offerId != null) { viewModel.refresh(offerId); }
    };
  }

  @Override
  public final String getScreenName() {
    return "Objectives";
  }

  @Override
  public final void onDialogDismissed(int id) {
    // The claim state is cleared and the screen is rebuilt from the same intent, so it reloads
    // with the same offer id.
    viewModel.claiming.setValue(false);
    finish();
    startActivity(getIntent());
  }

  @Override
  public final void onDialogConfirmed(int id) {
    viewModel.claiming.setValue(false);
    finish();
    startActivity(getIntent());
  }

  // Event Triggered from the adapter...
  @Override
  public final void onClaimClicked(Object id) {
    // Adapters pass the step id as an Object; it is cast back to String for the view model.
    String stepId = (String) id;
    EventTracker.getInstance().track(this, "claimButtonClicked");
    viewModel.claim(stepId);
  }

  @Override
  public void onClick( int position, Object id) {
    String stepId = (String) id;
    // Unlike onClaimClicked, this also records the row position, which the selectedStep observer
    // passes back to the steps adapter.
    viewModel.selectedStep.setValue(position);
    EventTracker.getInstance().track(this, "claimButtonClicked");
    viewModel.claim(stepId);
  }
}
