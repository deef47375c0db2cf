/*
 * Click handler bound to one facility. It removes that facility from the favourites through
 * FacilityPushManager, then notifies the adapter, which reloads its list when it is a
 * FacilityListAdapter in SAVED mode.
 */
package de.welletix.bahnhoflive.facilitystatus.future;

import android.view.View;
import android.widget.BaseAdapter;

import de.welletix.bahnhoflive.facilitystatus.FacilityStatus;

public class FacilityStatusDeleteButtonOnClickListener implements View.OnClickListener {
    private FacilityStatus facilityStatus;
    private BaseAdapter adapter;

    public FacilityStatusDeleteButtonOnClickListener(BaseAdapter adapter, FacilityStatus facilityStatus) {
        this.adapter = adapter;
        this.facilityStatus = facilityStatus;
    }

    @Override
    public void onClick(View view) {
        FacilityPushManager.getInstance().removeFavorite(view.getContext(), facilityStatus);
        // Runs after the removal, so a reloading adapter no longer sees the facility.
        adapter.notifyDataSetChanged();
    }
}
