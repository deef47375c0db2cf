/*
 * Reacts to a global push switch by storing the new global state. When the adapter is a
 * FacilityListAdapter, it then applies the same push status to every facility in its content. Any
 * non-null adapter is refreshed at the end.
 */
package de.welletix.bahnhoflive.facilitystatus.future;

import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import de.welletix.bahnhoflive.facilitystatus.FacilityStatus;

import java.util.List;

public class FacilityStatusGlobalOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    private BaseAdapter adapter;

    public FacilityStatusGlobalOnCheckedChangeListener(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        FacilityPushManager.getInstance().setGlobalPushActive(compoundButton.getContext(), checked);
        // The instanceof test alone already rejects null.
        if (adapter != null && adapter instanceof FacilityListAdapter) {
            // This is the adapter's live list, so the loop covers exactly the facilities currently
            // shown.
            List<FacilityStatus> originalArray = ((FacilityListAdapter) adapter).getContent();
            for (FacilityStatus facilityStatus : originalArray) {
                FacilityPushManager.getInstance().setPushStatus(compoundButton.getContext(), facilityStatus, checked);
            }
        }
        if (adapter != null) {
            // The refresh comes after all statuses are set, so rows redraw with the updated
            // states.
            adapter.notifyDataSetChanged();
        }
    }
}
