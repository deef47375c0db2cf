package de.welletix.bahnhoflive.map.marker;

import java.util.List;

/**
 * A category of marker groups, with categories below it.
 */
public class MarkerCategory {
    /**
     * Nothing in this class sets the lists. The getters hand out the lists themselves, which may
     * be null.
     */
    private List<MarkerCategory> subcategories;
    private List<MarkerContainer> items;

    public List<MarkerCategory> getSubcategories() {
        return subcategories;
    }

    public List<MarkerContainer> getItems() {
        return items;
    }
}
