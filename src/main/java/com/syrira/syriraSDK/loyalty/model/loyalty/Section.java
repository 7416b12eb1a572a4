package com.syrira.syriraSDK.loyalty.model.loyalty;

import java.util.List;

/**
 * A card section, e.g. "HeaderSection" or "CardsCarouselSection", with its components.
 */
public class Section {
    private String type;
    private List<SectionComponent> components;

    public String getType() {
        return type;
    }

    /**
     * Returns the field itself, not a copy, so changes to the list reach this section.
     */
    public List<SectionComponent> getComponents() {
        return components;
    }
}
