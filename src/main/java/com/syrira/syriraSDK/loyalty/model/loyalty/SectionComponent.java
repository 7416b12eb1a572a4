package com.syrira.syriraSDK.loyalty.model.loyalty;

import java.util.List;

/**
 * A named component of a section, e.g. "TOTAL_POINTS", with the ids of the offers it shows.
 */
public class SectionComponent {
    private String name;
    private Data data;

    public String getName() {
        return name;
    }

    public Data getData() {
        return data;
    }

    /**
     * Matches the nested "data" object, so the offer ids sit one level below the component.
     */
    public static class Data {
        private List<String> ids;

        /** Offer ids. */
        public List<String> getIds() {
            return ids;
        }
    }
}
