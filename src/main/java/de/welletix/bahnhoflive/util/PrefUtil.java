package de.welletix.bahnhoflive.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.welletix.bahnhoflive.model.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings and cached data, kept in its shared preferences.
 */
public class PrefUtil {

    private static final String PREFS = "de.welletix.bahnhoflive";
    private static final String PREVIOUS_STATIONS = "previousStations";
    private static final String ONBOARDING_VERSION = "onboardingShownForVersion";
    private static final String ASKED_FOR_LOCATION = "askedForLocation";
    private static final String FILTER_TRACKS = "filterTracks_";
    private static final String FILTER_TRAINTYPES = "filterTrainTypes_";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The stations chosen before, the latest first, without the given one (null: all of them).
     */
    public static List<Station> getPreviouslyRequestedStations(Context context, Station without) {
        List<Station> stations = new Gson().fromJson(prefs(context).getString(PREVIOUS_STATIONS, "[]"),
                new TypeToken<List<Station>>() { }.getType());
        stations.remove(without);
        return stations;
    }

    /**
     * Puts the station first in the previously chosen ones, replacing an older entry of it.
     */
    public static void putPreviouslyRequestedStation(Context context, Station station) {
        List<Station> stations = getPreviouslyRequestedStations(context, station);
        stations.add(0, station);
        prefs(context).edit().putString(PREVIOUS_STATIONS, new Gson().toJson(stations)).apply();
    }

    public static boolean hasPreviousStations(Context context) {
        return !getPreviouslyRequestedStations(context, null).isEmpty();
    }

    public static boolean hasOnboardingBeenShown(Context context) {
        return prefs(context).getInt(ONBOARDING_VERSION, -1) == versionCode(context);
    }

    public static void setOnboardingShownForVersion(Context context) {
        prefs(context).edit().putInt(ONBOARDING_VERSION, versionCode(context)).apply();
    }

    private static int versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * True until the user has turned down the location prompt.
     */
    public static boolean shouldAskForLocation(Context context) {
        return !prefs(context).getBoolean(ASKED_FOR_LOCATION, false);
    }

    public static void noteAskedForLocation(Context context) {
        prefs(context).edit().putBoolean(ASKED_FOR_LOCATION, true).apply();
    }

    public static void resetAskedForLocation(Context context) {
        prefs(context).edit().remove(ASKED_FOR_LOCATION).apply();
    }

    /**
     * Forgets the timetable filters of every list.
     */
    public static void resetFilterState(Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : new ArrayList<>(prefs(context).getAll().keySet())) {
            if (key.startsWith(FILTER_TRACKS) || key.startsWith(FILTER_TRAINTYPES)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
