/*
 * Fetches the loyalty card and offers through fetchLoyalty and splits them into the LiveData and
 * ObservableValue fields that the main menu fragments observe. load clears the shared countdown
 * timer, raises loading and sends the request. On success it rebuilds offersById and
 * sectionsByType, resolves each section type's component ids into an ordered offer list, and sets
 * point values depending on which names the HeaderSection lists. Both callback paths end with
 * loading set back to false.
 */
package com.syrira.syriraSDK.loyalty.ui.mainmenu;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.data.local.KeyValueStore;
import com.syrira.syriraSDK.network.api.ApiError;
import com.syrira.syriraSDK.network.api.EventTracker;
import com.syrira.syriraSDK.loyalty.base.CountdownTimer;
import com.syrira.syriraSDK.loyalty.livedata.ObservableValue;
import com.syrira.syriraSDK.loyalty.model.loyalty.Card;
import com.syrira.syriraSDK.loyalty.model.loyalty.LoyaltyModel;
import com.syrira.syriraSDK.loyalty.model.loyalty.Offer;
import com.syrira.syriraSDK.loyalty.model.loyalty.Points;
import com.syrira.syriraSDK.loyalty.model.loyalty.Section;
import com.syrira.syriraSDK.loyalty.model.loyalty.SectionComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainMenuViewModel extends ViewModel {
    final EventTracker loyaltyApi;
    final KeyValueStore preferences;

    final MutableLiveData<List<Offer>> cardsCarousel;
    final MutableLiveData<List<Offer>> howTo;
    final MutableLiveData<List<Offer>> chipsCarousel;
    /**
     * Public because FeaturedFragment observes it and binds only its first offer.
     */
    public final MutableLiveData<List<Offer>> featuredOffers;
    final ObservableValue<Boolean> loading;
    /**
     * Each point value is set only when the HeaderSection lists the matching name. totalPoints is
     * set to null when TOTAL_POINTS is absent.
     */
    final ObservableValue<Long> rewardPoints;
    final ObservableValue<Long> latestPoints;
    final ObservableValue<Long> totalPoints;

    /**
     * Maps a section type to its components. It is rebuilt from each successful response.
     */
    private final HashMap<String, List<SectionComponent>> sectionsByType;
    /**
     * Maps an offer id to its offer. When two tactics share an id, the later one wins.
     */
    private final HashMap<String, Offer> offersById;
    final CountdownTimer countdownTimer; // Holds all observers for all Offers

    boolean loaded;

    /**
     * Either argument may be null. A null tracker makes load stop after raising loading, and null
     * preferences make latestPoints 0.
     */
    public MainMenuViewModel(EventTracker eventTracker, KeyValueStore preferences) {
        loyaltyApi = eventTracker;
        this.preferences = preferences;

        cardsCarousel = new MutableLiveData<>();
        howTo = new MutableLiveData<>();
        chipsCarousel = new MutableLiveData<>();
        featuredOffers = new MutableLiveData<>();

        loading = new ObservableValue<>();
        rewardPoints = new ObservableValue<>();
        latestPoints = new ObservableValue<>();
        totalPoints = new ObservableValue<>();

        sectionsByType = new HashMap<>();
        offersById = new HashMap<>();

        countdownTimer = new CountdownTimer();
    }

    /**
     * Concatenates, in order, the offers named by each component's ids. For example, components
     * with ids [a, b] and [c] give [offer a, offer b, offer c]. An id missing from the map adds
     * null, and a repeated id adds its offer twice. Any component without data or ids makes the
     * whole result empty.
     */
    public static List<Offer> resolveOffers(HashMap<String, Offer> offers, List<SectionComponent> sectionComponents) {
        if (offers == null || offers.isEmpty() || sectionComponents == null)
            return new ArrayList<>();

        List<Offer> result = new ArrayList<>();
        for (SectionComponent sectionComponent : sectionComponents) {
            if (sectionComponent.getData() == null || sectionComponent.getData().getIds() == null)
                return new ArrayList<>();

            for (String id : sectionComponent.getData().getIds())
                result.add(offers.get(id));
        }

        return result;
    }

    /**
     * Keeps the components' names in order and skips null names. A null list gives an empty list.
     */
    public static List<String> sectionNames(List<SectionComponent> sectionComponents) {
        if (sectionComponents == null)
            return new ArrayList<>();

        List<String> sectionNames = new ArrayList<>();
        for (SectionComponent sectionComponent : sectionComponents) {
            if (sectionComponent.getName() != null)
                sectionNames.add(sectionComponent.getName());
        }

        return sectionNames;
    }

    public final void load() {
        // Drops every observer registered by earlier binds before the new data arrives.
        countdownTimer.entries.clear();

        // Raised before the null check, so with no tracker loading stays true.
        loading.setValue(true);

        if (loyaltyApi == null)
            return;

        HashMap<String, String> params = new HashMap<>();
        params.put("assetLevel", "1");
        params.put("card", "1");
        params.put("offers", "1");
        params.put("level", "1");

        loyaltyApi.fetchLoyalty(params, new ApiCallback() {
            @Override
            public void onSuccess(Object data, ApiError error) {
                // The error argument is not read on success. A null model only lowers loading and
                // keeps every previous value.
                LoyaltyModel model = (LoyaltyModel) data;
                if (model == null) {
                    loading.setValue(false);
                    return;
                }

                // Each answer replaces the offers and sections of the previous load, so ones no
                // longer sent are dropped.
                offersById.clear();
                sectionsByType.clear();
                // getTactics must return a non-null list here.
                if (!model.getTactics().isEmpty()) {
                    for (Offer offer : model.getTactics())
                        offersById.put(offer.getId(), offer);
                }

                // Without a card, no section list is emitted again, so observers keep the lists
                // from the previous load.
                if (model.getCard() != null) {
                    Card card = model.getCard();

                    // When two sections share a type, the later one's components replace the
                    // earlier ones.
                    for (Section section : card.getSections())
                        sectionsByType.put(section.getType(), section.getComponents());

                    if (model.getBalances() != null){
                        Points points = null;
                        if (model.getBalances().getPoints() != null)
                            points = model.getBalances().getPoints();

                        // Retrieve sections by their type i.e. HeaderSection or CardsCarouselSection
                        List<String> names = sectionNames(sectionsByType.get("HeaderSection"));
                        if (points != null) {
                            totalPoints.setValue(names.contains("TOTAL_POINTS") ? points.getTotal() : null);
                            long current = points.getCurrent();

                            if (names.contains("LATEST_POINTS")) {
                                if (preferences != null) {
                                    long oldPoints = preferences.getLong("old_points");
                                    // With 120 stored and 150 current, latestPoints is 30; with
                                    // 100 current it is 0. The stored value then becomes the
                                    // current one either way.
                                    latestPoints.setValue(oldPoints < current ? current - oldPoints : 0L);
                                    preferences.putLong("old_points", current);
                                } else
                                    latestPoints.setValue(0L);
                            }

                            // rewardPoints shows the same current balance that latestPoints is
                            // measured from.
                            if (names.contains("REWARD_POINTS"))
                                rewardPoints.setValue(current);
                        }
                    }

                    cardsCarousel.setValue(resolveOffers(offersById, sectionsByType.get("CardsCarouselSection")));
                    howTo.setValue(resolveOffers(offersById, sectionsByType.get("HowToSection")));
                    chipsCarousel.setValue(resolveOffers(offersById, sectionsByType.get("ChipsCarouselSection")));
                    // Each section type feeds its own list, and a type missing from the card
                    // yields an empty list.
                    featuredOffers.setValue(resolveOffers(offersById, sectionsByType.get("FeaturedSection")));
                }

                loading.setValue(false);
            }

            @Override
            public void onError(ApiError error) {
                // On error, only loading changes and all data keeps its previous values.
                loading.setValue(false);
            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Clearing the timer here drops the registrations of all fragments when the activity's
        // view model is destroyed.
        countdownTimer.entries.clear();
    }
}
