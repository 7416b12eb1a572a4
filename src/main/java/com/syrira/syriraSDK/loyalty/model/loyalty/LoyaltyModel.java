package com.syrira.syriraSDK.loyalty.model.loyalty;

import java.util.List;

/**
 * The answer of GET loyalty: the offers, the card's sections and the point balances.
 */
public class LoyaltyModel {
    /**
     * Mapped from the JSON key "tactics"; each entry becomes an Offer.
     */
    private List<Offer> tactics;
    private Card card;
    private Balances balances;

    public List<Offer> getTactics() {
        return tactics;
    }

    public Card getCard() {
        return card;
    }

    public Balances getBalances() {
        return balances;
    }
}
