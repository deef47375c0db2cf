/*
 * Shows a list of Wagenstand entries that arrive as JSON in the fragment arguments, and when one
 * is tapped it requests data for that train before passing a list to the activity's
 * switchToWagenstand. Both setArguments and a restored saved state feed setUIArguments, which
 * parses the JSON, fills the fields and records a tracking state. onCreateView binds the parsed
 * list to the adapter. onSaveInstanceState writes the same keys back so the fields can be rebuilt
 * after recreation. If the request fails or cannot be started, the tapped entry is shown on its
 * own.
 */
package de.welletix.bahnhoflive.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import de.welletix.bahnhoflive.MeinBahnhofActivity;
import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.RestListener;
import de.welletix.bahnhoflive.adapter.WagenstandListAdapter;
import de.welletix.bahnhoflive.util.TrackingManager;
import de.welletix.bahnhoflive.wagenstand.WagenstandRequestManager;
import de.welletix.bahnhoflive.wagenstand.models.Wagenstand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class WagenstandListFragment extends MeinBahnhofFragment {

        private ListView mWagenstandListView;
        private List<Wagenstand> mWagenstandList;
        private String title;
        private String timestamp;
        private String selectedWaggon;
        private boolean openedFromTimetable;


        /**
         * Parses every arguments bundle into the fields right away, so they are set before
         * onCreateView reads them.
         */
        public void setArguments(Bundle arguments) {
            super.setArguments(arguments);
            setUIArguments(arguments);
        }

        /**
         * setArguments and the restore path in onCreateView both call this, so its keys must match
         * those written in onSaveInstanceState. A missing timestamp becomes an empty string and a
         * missing timetable flag becomes false.
         */
        public void setUIArguments(Bundle arguments){
            title = arguments.getString("title");
            String wagenstandJSON = arguments.getString("wagenstand_list_json");
            selectedWaggon = arguments.getString("wagenstand_waggon");
            timestamp = arguments.getString("wagenstand_timestamp", "");
            openedFromTimetable = arguments.getBoolean("wagenstand_from_timetable",false);
            try {
                mWagenstandList = Wagenstand.wagenstandFromSimplifiedJSON(new JSONArray(wagenstandJSON),"");
            } catch (JSONException je) {
                je.printStackTrace();
            }

            // Tracking runs on every call, so restoring from a saved state records the state
            // again.
            if(this.openedFromTimetable) {
                TrackingManager.trackStatesWithStationInfo(new String[]{"timetable","waggonorder_search_result"});
            } else {
                TrackingManager.trackStateWithStationInfo("waggonorder_search_result");

            }
        }


    @Override
    public boolean isShowingActionBar() {
        return true;
    }

    @Override
    public String getActionBarTitle() {
        return title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_wagenstand_list, container, false);
        // A saved state overwrites the fields that setArguments parsed earlier.
        if(savedInstanceState!=null) {
            setUIArguments(savedInstanceState);
        }
        mWagenstandListView = v.findViewById(R.id.wagenstand_list);
        // The adapter and the click handler use the same list, so the clicked position indexes
        // straight into mWagenstandList.
        mWagenstandListView.setAdapter(new WagenstandListAdapter(activity, (ArrayList)mWagenstandList));

        mWagenstandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Declared final so that the failure callback can show this entry as a fallback.
                final Wagenstand selectedWagenstand = mWagenstandList.get(position);
                Log.e("HM", "selected wagenstand " + selectedWagenstand);
                WagenstandRequestManager requestManager = new WagenstandRequestManager(new RestListener() {
                    @Override
                    public void onSuccess(Object result) {
                        ArrayList<Wagenstand> list = (ArrayList<Wagenstand>)result;

                        Log.e("HM", "received wagenstand " + list.size());

                        // The callback does nothing when there is no activity or when the result
                        // list is empty. The title uses the platform of the first returned entry.
                        if(activity != null) {
                            if(list.size() > 0) {
                                activity.switchToWagenstand(String.format("Gl. %s", list.get(0).getPlatform()), list, selectedWaggon, timestamp, openedFromTimetable);
                            }
                        }
                    }

                    @Override
                    public void onFail(Object errorObject) {
                        // On failure the tapped entry is wrapped in a one-element list, so the
                        // screen still opens with the planned data.
                        ArrayList<Wagenstand> realTimeData = new ArrayList<>();
                        realTimeData.add(selectedWagenstand);

                        if(activity != null) {
                            if(realTimeData.size() > 0) {
                                activity.switchToWagenstand(String.format("Gl.%s", selectedWagenstand.getPlatform()), realTimeData, selectedWaggon, timestamp, openedFromTimetable);
                            }
                        }
                    }
                });

                Map<String, Object> params = new HashMap<>();
                // Only the first train type and the first train number are sent. Each entry
                // therefore needs at least one of each, or get(0) throws.
                params.put("trainType", selectedWagenstand.getTrainTypes().get(0));
                params.put("trainNumber", selectedWagenstand.getTrainNumbers().get(0));
                params.put("time", selectedWagenstand.getTime());
                // The station id and the EVA ids come from the current station of the activity
                // singleton. A false return means no request was started, so neither callback will
                // run.
                boolean didLoad = requestManager.loadWagenstandIst(params, MeinBahnhofActivity.getInstance().getStation().getId(), MeinBahnhofActivity.getInstance().getStation().getEvaIds());

                if (!didLoad) {
                    // Request could not be started: show the selected entry directly
                    ArrayList<Wagenstand> realTimeData = new ArrayList<>();
                    realTimeData.add(selectedWagenstand);
                    activity.switchToWagenstand(String.format("Gl.%s", selectedWagenstand.getPlatform()), realTimeData, selectedWaggon, timestamp, openedFromTimetable);
                }
            }
        });
        return v;
    }
    public void onSaveInstanceState(Bundle outState) {
        // Keys are written only when a list exists, because the list JSON is what setUIArguments
        // needs to rebuild the fields.
        if(mWagenstandList!=null) {
            outState.putString("wagenstand_list_json", Wagenstand.toJSONArray(mWagenstandList).toString());
            outState.putString("title", title);
            if(selectedWaggon!=null) {
                outState.putString("wagenstand_waggon", selectedWaggon);
            }
            if(timestamp!=null) {
                outState.putString("wagenstand_timestamp", timestamp);
            }
            outState.putBoolean("wagenstand_from_timetable",openedFromTimetable);
        }
        super.onSaveInstanceState(outState);
    }
}
