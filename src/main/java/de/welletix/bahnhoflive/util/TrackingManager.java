package de.welletix.bahnhoflive.util;

import android.text.TextUtils;
import android.util.Log;

import de.welletix.bahnhoflive.MeinBahnhofActivity;
import de.welletix.bahnhoflive.model.Station;

/**
 * Stand-in for the analytics service, which cannot be had here: each tracked state or action is
 * written to the log, with the current station when asked.
 */
public class TrackingManager {

    private static final String TAG = "Tracking";

    public static void trackState(String state) {
        Log.i(TAG, "state " + state);
    }

    public static void trackStateWithStationInfo(String state) {
        Log.i(TAG, "state " + state + stationInfo());
    }

    public static void trackStatesWithStationInfo(String... states) {
        // The parts are joined with dots, so ("Hub", "Info") logs "state Hub.Info", followed by
        // the station.
        Log.i(TAG, "state " + TextUtils.join(".", states) + stationInfo());
    }

    public static void trackActionsWithStationInfo(String... actions) {
        Log.i(TAG, "action " + TextUtils.join(".", actions) + stationInfo());
    }

    /**
     * Empty when there is no activity instance or no station, so calls outside a station add
     * nothing.
     */
    private static String stationInfo() {
        MeinBahnhofActivity activity = MeinBahnhofActivity.getInstance();
        Station station = activity != null ? activity.getStation() : null;
        return station == null ? "" : " station " + station.getId() + " " + station.getTitle();
    }
}
