package de.welletix.bahnhoflive.bahnpark;

/**
 * How full a parking site is, filled by Gson: category 1 (up to 10 spaces free) to 4 (more than
 * 50 free).
 */
public class BahnparkOccupancy {
    private int category;

    /**
     * Used by Gson. The category stays 0, outside 1 to 4, when the JSON lacks it.
     */
    BahnparkOccupancy() {
    }

    BahnparkOccupancy(int category) {
        this.category = category;
    }

    public int getCategory() {
        return category;
    }
}
