/*
 * Orders (location, venue) pairs by the Venue's own compareTo and ignores the location; a null
 * pair or a null venue on either side compares as equal.
 */
package de.welletix.bahnhoflive.model;

import android.util.Pair;

import java.util.Comparator;

public class VenueComparator implements Comparator<Pair<VenueLocation, Venue>> {
    @Override
    public int compare(Pair<VenueLocation, Venue> lhs, Pair<VenueLocation, Venue> rhs) {
        int result = 0;
        if (lhs != null && rhs != null) {
            Venue lhvenue = lhs.second;
            Venue rhvenue = rhs.second;
            if (lhvenue != null && rhvenue != null) {
                result = lhvenue.compareTo(rhvenue);
            }
        }
        return result;
    }
}
