/*
 * Keeps, through PrefUtil, a list of saved facilities matched by equipment number, a subscribed
 * flag for each equipment number and one global push flag, all reached through one instance made
 * on first use. Each change reads the saved list, edits it and writes the whole list back.
 */
package de.welletix.bahnhoflive.facilitystatus.future;

import android.content.Context;

import de.welletix.bahnhoflive.facilitystatus.FacilityStatus;
import de.welletix.bahnhoflive.util.PrefUtil;

import java.util.List;

/**
 * Keeps the saved elevators and the push notice settings, the one for each elevator and the global
 * switch, in the preferences. No push service is asked.
 */
public class FacilityPushManager {

    private static FacilityPushManager instance;

    public static FacilityPushManager getInstance() {
        if (instance == null) {
            instance = new FacilityPushManager();
        }
        return instance;
    }

    /**
     * Turning push on for a facility also saves it.
     */
    public void setPushStatus(Context context, FacilityStatus facility, boolean active) {
        // Only activation saves the facility; turning push off leaves it saved but unsubscribed.
        if (active) {
            List<FacilityStatus> saved = PrefUtil.getSavedFacilities(context);
            // A facility whose equipment number is already saved is not added again, and then
            // nothing is written.
            if (indexOf(saved, facility) < 0) {
                saved.add(facility);
                PrefUtil.storeSavedFacilities(context, saved);
            }
        }
        PrefUtil.setFacilitySubscribed(context, facility.getEquipmentNumber(), active);
    }

    public void removeFavorite(Context context, FacilityStatus facility) {
        List<FacilityStatus> saved = PrefUtil.getSavedFacilities(context);
        int index = indexOf(saved, facility);
        if (index >= 0) {
            saved.remove(index);
            PrefUtil.storeSavedFacilities(context, saved);
        }
        // The flag is cleared even when the facility was not in the saved list.
        PrefUtil.setFacilitySubscribed(context, facility.getEquipmentNumber(), false);
    }

    public void removeAll(Context context) {
        // The loop runs over a list read once; each removeFavorite reads and writes its own fresh
        // copy, so the loop's list is never changed while it runs.
        for (FacilityStatus facility : PrefUtil.getSavedFacilities(context)) {
            removeFavorite(context, facility);
        }
    }

    public boolean isGlobalPushActive(Context context) {
        return PrefUtil.isGlobalFacilityPushActive(context);
    }

    public void setGlobalPushActive(Context context, boolean active) {
        PrefUtil.setGlobalFacilityPushActive(context, active);
    }

    /**
     * Matches by equipment number only and returns the first match, or -1 when there is none.
     */
    private static int indexOf(List<FacilityStatus> facilities, FacilityStatus facility) {
        for (int i = 0; i < facilities.size(); i++) {
            if (facilities.get(i).getEquipmentNumber() == facility.getEquipmentNumber()) {
                return i;
            }
        }
        return -1;
    }
}
