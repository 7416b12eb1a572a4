/*
 * Creates each loyalty view model the screens ask for, handing it the shared REST client, and for
 * the main menu also the key-value store. EventTracker is passed wherever a model takes an
 * ApiClient, since it extends that client. Matching is by exact class, so a subclass of a listed
 * model is not recognised. Such a subclass, like any unlisted class, ends in
 * IllegalArgumentException.
 */
package com.syrira.syriraSDK.loyalty.viewmodel;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.savedstate.SavedStateRegistryOwner;

import com.syrira.syriraSDK.data.local.KeyValueStore;
import com.syrira.syriraSDK.loyalty.ui.achievement.AchievementViewModel;
import com.syrira.syriraSDK.loyalty.ui.earnpoints.EarnPointsViewModel;
import com.syrira.syriraSDK.loyalty.ui.objectives.ObjectivesViewModel;
import com.syrira.syriraSDK.loyalty.ui.scratch.ScratchViewModel;
import com.syrira.syriraSDK.loyalty.ui.mainmenu.MainMenuViewModel;
import com.syrira.syriraSDK.network.api.EventTracker;

/**
 * Builds the loyalty screens' view models from the SDK's REST client and its key-value store.
 */
public class ObjectivesViewModelFactory extends AbstractSavedStateViewModelFactory {
    private final EventTracker api;
    private final KeyValueStore store;

    public ObjectivesViewModelFactory(SavedStateRegistryOwner owner, Bundle defaultArgs, EventTracker api, KeyValueStore store) {
        super(owner, defaultArgs);
        this.api = api;
        this.store = store;
    }

    @NonNull
    @Override
    protected <T extends ViewModel> T create(@NonNull String key, @NonNull Class<T> modelClass, @NonNull SavedStateHandle handle) {
        // None of the models receives the key or the saved-state handle; each gets only
        // constructor arguments.
        if (modelClass == EarnPointsViewModel.class) {
            return modelClass.cast(new EarnPointsViewModel(api));
        }
        if (modelClass == AchievementViewModel.class) {
            return modelClass.cast(new AchievementViewModel(api));
        }
        if (modelClass == ObjectivesViewModel.class) {
            return modelClass.cast(new ObjectivesViewModel(api));
        }
        if (modelClass == ScratchViewModel.class) {
            return modelClass.cast(new ScratchViewModel(api));
        }
        if (modelClass == MainMenuViewModel.class) {
            return modelClass.cast(new MainMenuViewModel(api, store));
        }
        // Reaching this point means no branch matched; the message names the class that needs a
        // branch.
        throw new IllegalArgumentException("Unknown view model " + modelClass.getName());
    }
}
