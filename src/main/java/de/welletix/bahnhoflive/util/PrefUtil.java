/*
 * Reads and writes the app's persisted values through one private SharedPreferences file. Each
 * getter is paired with a setter over the same key, and every write is applied asynchronously with
 * apply(). Several key groups are a fixed prefix plus an id, screen name or type, giving one
 * preference per item; resetFilterState finds its keys through the two filter prefixes. Lists are
 * stored as JSON strings, either through Gson or through the model classes' own JSON conversion,
 * and read back the same way.
 */
package de.welletix.bahnhoflive.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.welletix.bahnhoflive.facilitystatus.FacilityStatus;
import de.welletix.bahnhoflive.map.BahnMapView;
import de.welletix.bahnhoflive.model.Level;
import de.welletix.bahnhoflive.model.RootVenue;
import de.welletix.bahnhoflive.model.Station;
import de.welletix.bahnhoflive.model.Venue;
import de.welletix.bahnhoflive.model.VenueCategory;
import de.welletix.bahnhoflive.model.VenueOffer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's settings and cached data, kept in its shared preferences.
 */
public class PrefUtil {

    /**
     * Name of the one preferences file; every method reaches it through prefs(), so all keys share
     * it.
     */
    private static final String PREFS = "de.welletix.bahnhoflive";
    private static final String PREVIOUS_STATIONS = "previousStations";
    private static final String ONBOARDING_VERSION = "onboardingShownForVersion";
    private static final String ASKED_FOR_LOCATION = "askedForLocation";
    /**
     * Prefixes completed by the screen name, e.g. "filterTracks_TimetableArrival".
     */
    private static final String FILTER_TRACKS = "filterTracks_";
    private static final String FILTER_TRAINTYPES = "filterTrainTypes_";
    private static final String LEVELS = "levels";
    private static final String ROOT_VENUES = "rootVenues";
    private static final String VENUE_CATEGORIES = "venueCategories";
    private static final String VENUE_OFFERS = "venueOffers";
    private static final String VENUES = "venues_";
    private static final String LAST_MODIFIED = "lastModified_";
    private static final String MAP_SOURCE = "mapSource";
    private static final String SAVED_FACILITIES = "savedFacilities";
    private static final String FACILITY_SUBSCRIBED = "facilitySubscribed_";
    private static final String FACILITY_GLOBAL_PUSH = "facilityGlobalPush";
    private static final String TUTORIAL_SHOWN = "tutorialShown_";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The stations chosen before, the latest first, without the given one (null: all of them).
     */
    public static List<Station> getPreviouslyRequestedStations(Context context, Station without) {
        // An empty JSON array is the default, so before anything is stored the result is an empty
        // list rather than null.
        List<Station> stations = new Gson().fromJson(prefs(context).getString(PREVIOUS_STATIONS, "[]"),
                new TypeToken<List<Station>>() { }.getType());
        // Removal goes by Station's equals and drops at most one entry.
        stations.remove(without);
        return stations;
    }

    /**
     * Puts the station first in the previously chosen ones, replacing an older entry of it.
     */
    public static void putPreviouslyRequestedStation(Context context, Station station) {
        // Reading without the station first removes its old entry, so inserting at index 0 moves
        // it to the front instead of duplicating it.
        List<Station> stations = getPreviouslyRequestedStations(context, station);
        stations.add(0, station);
        prefs(context).edit().putString(PREVIOUS_STATIONS, new Gson().toJson(stations)).apply();
    }

    public static boolean hasPreviousStations(Context context) {
        return !getPreviouslyRequestedStations(context, null).isEmpty();
    }

    public static boolean hasOnboardingBeenShown(Context context) {
        // The default -1 never equals a version code read by versionCode (0 or the installed
        // code). Onboarding therefore counts as not shown on first start, and again after any
        // update changes the code.
        return prefs(context).getInt(ONBOARDING_VERSION, -1) == versionCode(context);
    }

    public static void setOnboardingShownForVersion(Context context) {
        prefs(context).edit().putInt(ONBOARDING_VERSION, versionCode(context)).apply();
    }

    private static int versionCode(Context context) {
        try {
            // Version code of the installed package; 0 if the lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * True until the user has turned down the location prompt.
     */
    public static boolean shouldAskForLocation(Context context) {
        // True until noteAskedForLocation stores the flag, and again after resetAskedForLocation
        // removes it.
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
        // Every matching key of both prefixes is removed through one editor and written by a
        // single apply.
        for (String key : new ArrayList<>(prefs(context).getAll().keySet())) {
            if (key.startsWith(FILTER_TRACKS) || key.startsWith(FILTER_TRAINTYPES)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /**
     * The language backspin texts and images are asked for: German, else English.
     */
    public static String getLanguageForRequest(Context context) {
        // Compares only the language of the configuration's first locale, so any German region
        // gives "de" and every other language gives "en".
        return Locale.GERMAN.getLanguage().equals(context.getResources().getConfiguration().getLocales().get(0).getLanguage())
                ? "de" : "en";
    }

    public static List<Level> getLevels(Context context) {
        // When nothing has been stored, null is handed to the parser.
        return Level.getListFromJSON(prefs(context).getString(LEVELS, null));
    }

    public static void storeLevels(List<Level> levels, Context context) {
        prefs(context).edit().putString(LEVELS, Level.toJSON(levels).toString()).apply();
    }

    public static List<RootVenue> getRootVenues(Context context) {
        return RootVenue.fromJSONArray(prefs(context).getString(ROOT_VENUES, null));
    }

    public static List<VenueCategory> getVenueCategories(Context context) {
        return VenueCategory.fromJSONArray(prefs(context).getString(VENUE_CATEGORIES, null));
    }

    public static void storeVenueCategories(List<VenueCategory> categories, Context context) {
        prefs(context).edit().putString(VENUE_CATEGORIES, VenueCategory.toJSONArray(categories).toString()).apply();
    }

    public static List<VenueOffer> getVenueOffers(Context context) {
        return VenueOffer.fromJSONArray(prefs(context).getString(VENUE_OFFERS, null));
    }

    public static void storeVenueOffers(List<VenueOffer> offers, Context context) {
        prefs(context).edit().putString(VENUE_OFFERS, VenueOffer.toJSON(offers).toString()).apply();
    }

    /**
     * The venues stored under the id, or null when there are none.
     */
    public static List<Venue> getVenues(Context context, String id) {
        // One preference per id: the key is "venues_" plus the id, e.g. "venues_42".
        String venues = prefs(context).getString(VENUES + id, null);
        // Unlike the other list getters, a missing entry gives null here, so a caller can tell
        // "nothing cached" from an empty list.
        return venues == null ? null : Venue.fromJSONArray(venues);
    }

    public static void storeVenues(List<Venue> venues, Context context, String id) {
        prefs(context).edit().putString(VENUES + id, Venue.toJSON(venues).toString()).apply();
    }

    /**
     * When the cached data of the type was last modified, in ms; 0 when nothing is cached.
     */
    public static long lastModifiedTimestampFor(String type, Context context) {
        // The key is "lastModified_" plus the type.
        return prefs(context).getLong(LAST_MODIFIED + type, 0);
    }

    public static void storeLastModifiedTimestamp(String type, long timestamp, Context context) {
        prefs(context).edit().putLong(LAST_MODIFIED + type, timestamp).apply();
    }

    /**
     * The map tiles the user chose last; Google's until a choice is stored.
     */
    public static BahnMapView.MAP_TYPE getMapSource(Context context) {
        // Stored as the enum constant's name; valueOf throws IllegalArgumentException for a stored
        // name that matches no MAP_TYPE constant.
        return BahnMapView.MAP_TYPE.valueOf(prefs(context).getString(MAP_SOURCE, BahnMapView.MAP_TYPE.GOOGLE_MAPS.name()));
    }

    public static void storeMapSource(BahnMapView.MAP_TYPE mapType, Context context) {
        // Written by name so that getMapSource can read it back with valueOf.
        prefs(context).edit().putString(MAP_SOURCE, mapType.name()).apply();
    }

    /**
     * The saved elevators, of any station.
     */
    public static List<FacilityStatus> getSavedFacilities(Context context) {
        // Same empty-array default as the station list; a single key holds the saved elevators of
        // all stations.
        return new Gson().fromJson(prefs(context).getString(SAVED_FACILITIES, "[]"),
                new TypeToken<List<FacilityStatus>>() { }.getType());
    }

    public static void storeSavedFacilities(Context context, List<FacilityStatus> facilities) {
        prefs(context).edit().putString(SAVED_FACILITIES, new Gson().toJson(facilities)).apply();
    }

    /**
     * Whether push notices are on for the elevator.
     */
    public static boolean getFacilitySubscribed(Context context, int equipmentNumber) {
        // One boolean per elevator, keyed "facilitySubscribed_" plus the equipment number; off
        // until set.
        return prefs(context).getBoolean(FACILITY_SUBSCRIBED + equipmentNumber, false);
    }

    public static void setFacilitySubscribed(Context context, int equipmentNumber, boolean subscribed) {
        prefs(context).edit().putBoolean(FACILITY_SUBSCRIBED + equipmentNumber, subscribed).apply();
    }

    public static boolean isGlobalFacilityPushActive(Context context) {
        // Defaults to true, so global push counts as on until it is set false.
        return prefs(context).getBoolean(FACILITY_GLOBAL_PUSH, true);
    }

    public static void setGlobalFacilityPushActive(Context context, boolean active) {
        prefs(context).edit().putBoolean(FACILITY_GLOBAL_PUSH, active).apply();
    }

    public static boolean hasTutorialBeenShown(Context context, int tutorialId) {
        // One flag per tutorial id; false until setTutorialShown.
        return prefs(context).getBoolean(TUTORIAL_SHOWN + tutorialId, false);
    }

    public static void setTutorialShown(Context context, int tutorialId) {
        prefs(context).edit().putBoolean(TUTORIAL_SHOWN + tutorialId, true).apply();
    }

    /**
     * Keeps the timetable filters of the list ("TimetableArrival", "TimetableDeparture").
     */
    public static void setFilterState(String screen, String tracks, String trainTypes, Context context) {
        // Both filters go into one edit, so they are written together.
        prefs(context).edit().putString(FILTER_TRACKS + screen, tracks).putString(FILTER_TRAINTYPES + screen, trainTypes).apply();
    }

    /**
     * The platform filter of the list; "-1" for none.
     */
    public static String getTrackFilter(String screen, Context context) {
        // "-1" is returned when no filter has been stored for the screen.
        return prefs(context).getString(FILTER_TRACKS + screen, "-1");
    }

    /**
     * The train type filter of the list; "-1" for none.
     */
    public static String getTrainFilter(String screen, Context context) {
        // Same "-1" default as the platform filter, under its own prefix.
        return prefs(context).getString(FILTER_TRAINTYPES + screen, "-1");
    }
}
