/*
 * Hosts every screen of the app as a fragment in one container, and drives the loading of a
 * station and the refresh of its timetable. switchToLoader resets the per-station state, shows the
 * loader and starts a station lookup. The lookup's answer fans out into backspin, station-info and
 * facility-status requests, each counted in pendingLoads, and checkIfLoadingComplete swaps the
 * loader for the station screen once that count reaches zero. The switchTo methods pack each
 * screen's data into a Bundle, and the getters give screens the loaded station, venues, levels and
 * statuses. A Handler reruns updateTimeTable every minute between startRequestingUpdates and
 * stopRequestingUpdates.
 */
package de.welletix.bahnhoflive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import de.welletix.bahnhoflive.bahnpark.BahnparkDetailsFragment;
import de.welletix.bahnhoflive.bahnpark.BahnparkSite;
import de.welletix.bahnhoflive.bahnpark.BahnparkSitesRequest;
import de.welletix.bahnhoflive.events.BahnparkRefreshEvent;
import de.welletix.bahnhoflive.facilitystatus.FacilityEquipmentListStatusRequest;
import de.welletix.bahnhoflive.facilitystatus.FacilityStatus;
import de.welletix.bahnhoflive.fragment.ImprintFragment;
import de.welletix.bahnhoflive.fragment.LoaderFragment;
import de.welletix.bahnhoflive.fragment.MeinBahnhofFragment;
import de.welletix.bahnhoflive.fragment.NewsAndEventsListFragment;
import de.welletix.bahnhoflive.fragment.NewsItemFragment;
import de.welletix.bahnhoflive.fragment.OnboardingFragment;
import de.welletix.bahnhoflive.fragment.PDFFragment;
import de.welletix.bahnhoflive.fragment.ServiceContentFragment;
import de.welletix.bahnhoflive.fragment.ShoppenSchlemmenCategoryFragment;
import de.welletix.bahnhoflive.fragment.ShoppenSchlemmenDetailsFragment;
import de.welletix.bahnhoflive.fragment.ShoppenSchlemmenVenuesFragment;
import de.welletix.bahnhoflive.fragment.StationFragment;
import de.welletix.bahnhoflive.fragment.StationSearchFragment;
import de.welletix.bahnhoflive.fragment.TimetableFragment;
import de.welletix.bahnhoflive.fragment.WagenstandListFragment;
import de.welletix.bahnhoflive.fragment.WagenstandQueryFragment;
import de.welletix.bahnhoflive.fragment.future.FacilityStatusFragment;
import de.welletix.bahnhoflive.map.MapHelper;
import de.welletix.bahnhoflive.model.BackspinMemCache;
import de.welletix.bahnhoflive.model.Level;
import de.welletix.bahnhoflive.model.NavigationElement;
import de.welletix.bahnhoflive.model.Station;
import de.welletix.bahnhoflive.model.Venue;
import de.welletix.bahnhoflive.model.VenueCategory;
import de.welletix.bahnhoflive.model.VenueLocation;
import de.welletix.bahnhoflive.model.VenueOffer;
import de.welletix.bahnhoflive.model.iris.RISTimetable;
import de.welletix.bahnhoflive.model.iris.TrainInfo;
import de.welletix.bahnhoflive.requests.BaseJsonArrayRequest;
import de.welletix.bahnhoflive.requests.BaseJsonObjectRequest;
import de.welletix.bahnhoflive.requests.iris.RISTimetableRequest;
import de.welletix.bahnhoflive.requests.rimap.RimapStationInfo;
import de.welletix.bahnhoflive.requests.stationInfo.StationLookupRequest;
import de.welletix.bahnhoflive.util.CategoryHelper;
import de.welletix.bahnhoflive.util.DateUtil;
import de.welletix.bahnhoflive.util.PrefUtil;
import de.welletix.bahnhoflive.util.StationFeatureHelper;
import de.welletix.bahnhoflive.util.UrlHelper;
import de.welletix.bahnhoflive.util.volley.BahnhofVolley;
import de.welletix.bahnhoflive.wagenstand.models.Wagenstand;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's only activity: it hosts every screen in R.id.container under a fake action bar, and
 * holds the station that is shown.
 */
public class MeinBahnhofActivity extends Activity {

    /**
     * The tag given to every screen this class puts into the container.
     */
    private static final String FRAGMENT_TAG = "meinbahnhof";

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the activity being
     * destroyed, so getInstance hands other classes the live activity.
     */
    private static MeinBahnhofActivity instance;

    /**
     * The hours of the timetable asked for, from the one before the current one on.
     */
    private static final int TIMETABLE_FIRST_HOUR = -1;
    /**
     * Together with TIMETABLE_FIRST_HOUR, each eva id gets plan requests for the hours -1, 0, 1
     * and 2, four in all.
     */
    private static final int TIMETABLE_LAST_HOUR = 2;
    /**
     * 60 * 1000 ms, so the timetable refreshes once a minute.
     */
    private static final long TIMETABLE_UPDATE_INTERVAL = 60 * 1000;

    private View fakeActionbar;
    private TextView fakeActionbarTitle;
    private View menuButton;

    private Station station;
    /**
     * The station whose data is loading, null when none is; answers for any other are dropped.
     */
    private Station loadingStation;
    /**
     * The number of unanswered requests of the loading station; only loadDone lowers it, and the
     * station screen opens when it falls to zero.
     */
    private int pendingLoads;
    private List<Venue> currentVenues = new ArrayList<>();
    private RimapStationInfo lastRiMapStationInfo;
    private List<FacilityStatus> facilityStatus = new ArrayList<>();
    /**
     * Raised by each updateTimeTable call; a round's results are published only while it is still
     * the latest round.
     */
    private int timetableRound;
    private final Handler timetableUpdates = new Handler();
    /**
     * Reposts itself after each run, so once started it repeats every minute until its callbacks
     * are removed.
     */
    private final Runnable timetableUpdate = new Runnable() {
        @Override
        public void run() {
            updateTimeTable();
            timetableUpdates.postDelayed(this, TIMETABLE_UPDATE_INTERVAL);
        }
    };

    public static MeinBahnhofActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        BahnhofVolley.init(getApplicationContext());

        setContentView(R.layout.activity_main);
        fakeActionbar = findViewById(R.id.actionbar);
        fakeActionbarTitle = findViewById(R.id.actionbar_title);
        menuButton = findViewById(R.id.actionbar_menu);

        // Only on a fresh start, because on recreation the fragment manager restores the shown
        // screens itself. The splash is added without a back stack entry, so back never returns to
        // it.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putBoolean("splash", true);
            LoaderFragment splash = new LoaderFragment();
            splash.setArguments(args);
            getFragmentManager().beginTransaction().replace(R.id.container, splash, FRAGMENT_TAG).commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops RestHelper's shared request queue when the activity goes away.
        RestHelper.getQueue().stop();
        // A newer instance created before this one is destroyed keeps its static reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The shown screen gets the key first. If it doesn't consume it, the last screen
        // transaction is undone, and with an empty back stack the default handling closes the
        // activity.
        Fragment current = getFragmentManager().findFragmentById(R.id.container);
        if (current instanceof BackHandlingFragment && ((BackHandlingFragment) current).onBackPressed()) {
            return;
        }
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the fake action bar with the title of the screen on show, or hides it.
     */
    public void setFakeActionbarVisible(boolean visible) {
        fakeActionbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        Fragment current = getFragmentManager().findFragmentById(R.id.container);
        // A screen that is not a MeinBahnhofFragment gives no title, so the bar shows an empty
        // title.
        fakeActionbarTitle.setText(current instanceof MeinBahnhofFragment
                ? ((MeinBahnhofFragment) current).getActionBarTitle() : null);
    }

    public void hideMenuButton() {
        menuButton.setVisibility(View.GONE);
    }

    public Station getStation() {
        return station;
    }

    /**
     * Each screen replaces the current one and is added to the back stack, so back returns to the
     * previous screen. The arguments are set before the commit attaches the fragment.
     */
    private void switchTo(MeinBahnhofFragment fragment, Bundle args) {
        fragment.setArguments(args);
        getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, FRAGMENT_TAG)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Home, the station search, replaces every screen; back from it leaves the app.
     */
    public void switchToHome() {
        // Clears every back stack entry first, then puts the search in without an entry, so back
        // from it reaches super.onBackPressed.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getFragmentManager().beginTransaction()
                .replace(R.id.container, new StationSearchFragment(), FRAGMENT_TAG)
                .commit();
    }

    public void switchToOnboarding() {
        switchTo(new OnboardingFragment(), new Bundle());
    }

    /**
     * Shows the loader with the station's title while the station's data loads: its details
     * (menu, site plan, parking, service stores, tracks) and, where the station has backspin data,
     * the levels, venue categories, offers and its venues.
     */
    public void switchToLoader(Station station) {
        // Resets all per-station data before the loader is shown, so no screen sees the previous
        // station's venues, station info, statuses or timetable while the new one loads.
        this.station = station;
        // Later answers are matched against this object by reference, not by id.
        loadingStation = station;
        pendingLoads = 0;
        currentVenues = new ArrayList<>();
        lastRiMapStationInfo = null;
        facilityStatus = new ArrayList<>();
        RISTimetable.result = null;
        Bundle args = new Bundle();
        args.putString("title", station.getTitle());
        args.putBoolean("splash", false);
        switchTo(new LoaderFragment(), args);

        // Loading starts after the loader transaction is committed; completion also needs the
        // loader to be in the container (see checkIfLoadingComplete).
        loadStation(station);
    }

    private void loadStation(final Station chosen) {
        // Counts the lookup itself. Its own loadDone runs only after the follow-up loads have
        // raised the count, so the count can't hit zero between them. With backspin data and eva
        // ids it goes 1, then 5 after the four backspin loads, then 6 and 7 for station info and
        // facility status, and back to 6 at the lookup's loadDone.
        pendingLoads++;
        RestHelper.getQueue().add(new StationLookupRequest(chosen.getId(), new RestListener() {
            @Override
            public void onSuccess(Object payload) {
                List<Station> found = (List<Station>) payload;
                // A late answer for an earlier choice or a failed load returns before the count or
                // any state is touched.
                if (chosen != loadingStation) {
                    return;
                }
                // A lookup that finds no station counts as a failure.
                if (found.isEmpty()) {
                    loadFailed(chosen);
                    return;
                }
                // The first station found becomes the shown station, so the follow-up loads read
                // its id and eva ids. chosen stays the key that ties their answers to this load.
                station = found.get(0);
                loadBackspinData(chosen);
                loadRimapStationInfo(chosen);
                loadFacilityStatus(chosen);
                loadDone(chosen);
            }

            @Override
            public void onFail(Object reason) {
                // A failed lookup ends the whole load and returns home.
                loadFailed(chosen);
            }
        }));
    }

    /**
     * The statuses of the station's elevators and escalators, each marked with the station's name.
     */
    private void loadFacilityStatus(final Station chosen) {
        // A failed status request still counts as done, so the station opens with an empty status
        // list.
        pendingLoads++;
        new FacilityEquipmentListStatusRequest().requestStationStatus(station.getId(), new RestListener() {
            @Override
            public void onSuccess(Object payload) {
                if (chosen == loadingStation) {
                    // Copied into a new list before each entry is marked with the shown station's
                    // title.
                    facilityStatus = new ArrayList<>((List<FacilityStatus>) payload);
                    for (FacilityStatus facility : facilityStatus) {
                        facility.setStationName(station.getTitle());
                    }
                }
                loadDone(chosen);
            }

            @Override
            public void onFail(Object reason) {
                loadDone(chosen);
            }
        });
    }

    private void loadRimapStationInfo(final Station chosen) {
        // Without eva ids nothing is requested or counted, so lastRiMapStationInfo stays null.
        if (station.getEvaIds() == null || station.getEvaIds().isEmpty()) {
            return;
        }
        pendingLoads++;
        // Only the first eva id is asked for; String.format puts it into the URL pattern.
        RestHelper.getQueue().add(new BaseJsonObjectRequest(String.format(RimapStationInfo.URL, station.getEvaIds().get(0)), new RestListener() {
            @Override
            public void onSuccess(Object payload) {
                if (chosen == loadingStation) {
                    lastRiMapStationInfo = RimapStationInfo.fromJSON((JSONObject) payload);
                }
                loadDone(chosen);
            }

            @Override
            public void onFail(Object reason) {
                loadDone(chosen);
            }
        }));
    }

    private void loadBackspinData(final Station chosen) {
        // A station without a backspin id skips all four backspin loads.
        final String backspinId = StationFeatureHelper.getBackspinId(chosen.getId());
        if (backspinId == null) {
            return;
        }
        final BackspinMemCache cache = BackspinMemCache.getInstance(this);
        // Levels, categories and offers are each fetched only when they are outdated (see
        // loadIfNotCurrent).
        loadIfNotCurrent(chosen, UrlHelper.ENDPOINT_LEVELS, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray levels) {
                cache.setLevels(Level.getListFromJSON(levels), MeinBahnhofActivity.this);
            }
        });
        loadIfNotCurrent(chosen, UrlHelper.ENDPOINT_VENUECATEGORIES, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray categories) {
                cache.setVenueCategories(VenueCategory.fromJSONArray(categories), MeinBahnhofActivity.this);
            }
        });
        loadIfNotCurrent(chosen, UrlHelper.ENDPOINT_VENUEOFFERS, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray offers) {
                cache.setVenueOffers(VenueOffer.fromJSONArray(offers), MeinBahnhofActivity.this);
            }
        });

        pendingLoads++;
        // The venue URL is built from the root venues endpoint, the backspin id followed by a
        // slash, and the venues particle.
        String venuesUrl = UrlHelper.getEndpoint(UrlHelper.ENDPOINT_ROOTVENUES, backspinId + "/", UrlHelper.ENDPOINT_PARTICLE_VENUES);
        RestHelper.getQueue().add(new BaseJsonArrayRequest(venuesUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray venues) {
                if (chosen == loadingStation) {
                    // Fresh venues are stored in the cache under the backspin id, so a later
                    // failed request can fall back to them.
                    currentVenues = Venue.fromJSONArray(venues);
                    cache.storeVenues(backspinId, currentVenues, MeinBahnhofActivity.this);
                }
                loadDone(chosen);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error, the venues cached for this backspin id are used. With none cached,
                // currentVenues stays the empty list that switchToLoader set.
                List<Venue> stored = cache.getVenuesById(backspinId, MeinBahnhofActivity.this);
                if (chosen == loadingStation && stored != null) {
                    currentVenues = stored;
                }
                loadDone(chosen);
            }
        }));
    }

    /**
     * Fetches the backspin data of the endpoint unless its lastmodified time says the cached data
     * is current. When it cannot be fetched, the cached data stays.
     */
    private void loadIfNotCurrent(final Station chosen, final String endpoint, final Response.Listener<JSONArray> store) {
        // One count covers both steps for the endpoint. Exactly one loadDone follows, from the
        // up-to-date branch, the data answer or either error.
        pendingLoads++;
        // Shared by both requests: a failed check or a failed fetch only counts the load as done,
        // leaving the cached data and its timestamp as they were.
        final Response.ErrorListener keepCached = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadDone(chosen);
            }
        };
        RestHelper.getQueue().add(new StringRequest(UrlHelper.getLastModifiedEndpoint(endpoint), new Response.Listener<String>() {
            @Override
            public void onResponse(final String lastModified) {
                // checkIfCurrent compares the server's lastmodified value with the cache's value
                // for the endpoint; when the cache is current, nothing more is fetched.
                if (BackspinMemCache.getInstance(MeinBahnhofActivity.this).checkIfCurrent(endpoint, lastModified, MeinBahnhofActivity.this)) {
                    loadDone(chosen);
                    return;
                }
                RestHelper.getQueue().add(new BaseJsonArrayRequest(UrlHelper.getEndpoint(endpoint), new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray data) {
                        // The data and its timestamp are stored even when this station is no
                        // longer loading; only the count is tied to chosen. The timestamp is saved
                        // after the data, parsed from the same lastmodified string the check used.
                        store.onResponse(data);
                        PrefUtil.storeLastModifiedTimestamp(endpoint,
                                DateUtil.parseBackspinTimestamp(lastModified).getTime(), MeinBahnhofActivity.this);
                        loadDone(chosen);
                    }
                }, keepCached));
            }
        }, keepCached));
    }

    private void loadDone(Station chosen) {
        // An answer for a station that is no longer loading leaves the count alone, because
        // switchToLoader reset it for the new station.
        if (chosen == loadingStation) {
            pendingLoads--;
            checkIfLoadingComplete();
        }
    }

    private void loadFailed(Station chosen) {
        if (chosen == loadingStation) {
            // Clearing loadingStation turns every later answer of this load into a no-op, so the
            // toast and the return home happen only for the first failure.
            loadingStation = null;
            Toast.makeText(this, R.string.station_loadFailed, Toast.LENGTH_LONG).show();
            switchToHome();
        }
    }

    /**
     * Once all of the station's data is in and its loader is shown, the loader gives way to the
     * station screen; back from there returns home.
     */
    public void checkIfLoadingComplete() {
        // All three must hold: a load in progress, nothing pending and the loader shown. If the
        // count reaches zero before the loader is in the container, nothing happens here and a
        // later call must finish the switch.
        if (loadingStation != null && pendingLoads == 0
                && getFragmentManager().findFragmentById(R.id.container) instanceof LoaderFragment) {
            // Cleared first so that further calls do nothing.
            loadingStation = null;
            // The plans come from the levels now in the cache; the files are written
            // asynchronously, after the station screen may already be open.
            downloadLevelPlans();
            // Pops the loader's back stack entry, so the station screen takes its place and back
            // skips the loader.
            getFragmentManager().popBackStack();
            Bundle args = new Bundle();
            args.putString("title", station.getTitle());
            switchTo(new StationFragment(), args);
            // Parking data arrives after the station screen opens and is announced through the
            // event bus.
            refreshBahnparkSites(station);
        }
    }

    /**
     * Loads the station's published parking sites with their occupancy, keeps them sorted on the
     * station and tells the screens showing a site.
     */
    private void refreshBahnparkSites(final Station loaded) {
        // The sites are set on the Station object passed in. A failure is ignored, and the sites
        // that station already had stay.
        RestHelper.getQueue().add(new BahnparkSitesRequest(loaded.getId(), new RestListener() {
            @Override
            public void onSuccess(Object payload) {
                loaded.setBahnparkSites((List<BahnparkSite>) payload);
                EventBus.getDefault().post(new BahnparkRefreshEvent());
            }

            @Override
            public void onFail(Object reason) {
            }
        }));
    }

    public void switchToBahnparkDetails(BahnparkSite site) {
        Bundle args = new Bundle();
        args.putParcelable("content", site);
        args.putInt("type", BahnparkDetailsFragment.OVERVIEW);
        switchTo(new BahnparkDetailsFragment(), args);
    }

    /**
     * Writes the plan images of the station's two map levels to the files MapHelper draws them
     * from, level0.png and level1.png.
     */
    private void downloadLevelPlans() {
        // Only map levels 0 and 1 are handled.
        for (int level = 0; level <= 1; level++) {
            final File file = new File(getFilesDir(), MapHelper.getFilenameForLevel(level));
            // The old file is deleted first, so a level without a plan, or a failed download,
            // leaves no file from an earlier station.
            file.delete();
            Level plan = getLevel(level);
            // Levels without a plan image URL are skipped, and their file stays deleted.
            if (plan == null || plan.getLevelPlan().getRelativeImageUrl() == null) {
                continue;
            }
            // Requests the plan as a PNG at size 1024 in the request language.
            String url = UrlHelper.getImageUrl(plan.getLevelPlan().getRelativeImageUrl(), "png", PrefUtil.getLanguageForRequest(this), "1024");
            BahnhofVolley.getImageLoader().get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley's ImageLoader may call onResponse without a bitmap while the download
                    // runs. Only a call with a bitmap writes the file, as a PNG at quality 100.
                    if (response.getBitmap() != null) {
                        try (OutputStream out = new FileOutputStream(file)) {
                            response.getBitmap().compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    }

    /**
     * The station's level shown at the map level (0 or 1, see MapHelper.mapBackspinLevelsToGmaps):
     * the backspin level with a plan whose area holds the station; null when there is none.
     */
    public Level getLevel(int mapLevel) {
        // Without a station or its location, no level can match.
        if (station == null || station.getLocation() == null) {
            return null;
        }
        for (Level level : BackspinMemCache.getInstance(this).getLevels()) {
            // A level matches when it has a plan, maps to the requested map level and its bounds
            // contain the station's location; the first match in cache order wins.
            if (level.getLevelPlan() != null && MapHelper.mapBackspinLevelsToGmaps(level.getLevelNumber()) == mapLevel
                    && level.getBounds().contains(station.getLocation())) {
                return level;
            }
        }
        return null;
    }

    public RimapStationInfo getLastRiMapStationInfo() {
        return lastRiMapStationInfo;
    }

    /**
     * The map pin of the first of the venue's categories that has one; 0 for none.
     */
    public int getMarkerIconResourceForVenueCategory(JSONArray categories) {
        // Each category id is resolved to a name, and the name to a pin. With ids "7" then "3", if
        // the first name has no pin (0), the pin of the second is returned. Null entries and a
        // null array give 0.
        for (int i = 0; categories != null && i < categories.length(); i++) {
            JSONObject category = categories.optJSONObject(i);
            int icon = category == null ? 0
                    : MapHelper.getMarkerIconResourceForEinkaufsBahnhof(getNameForVenueCategoryId(category.optString("id")));
            if (icon != 0) {
                return icon;
            }
        }
        return 0;
    }

    /**
     * Opens the shopping and dining categories that hold venues of the station.
     */
    public void switchToShoppenUndSchlemmen(Station station) {
        List<VenueCategory> categories = new ArrayList<>();
        // Works on categories rebuilt from the JSON form of the cached ones, keeping only
        // shopping-and-dining names.
        for (VenueCategory category : VenueCategory.fromJSONArray(VenueCategory.toJSONArray(BackspinMemCache.getInstance(this).getVenueCategories()))) {
            if (!CategoryHelper.isShoppenSchlemmenCategory(category.getName())) {
                continue;
            }
            List<Venue> venues = new ArrayList<>();
            // A venue joins a category when any of its category ids equals the category's id. The
            // break keeps it from being added twice to one category, while a venue in several
            // categories appears in each.
            for (Venue venue : currentVenues) {
                JSONArray venueCategories = venue.getCategories();
                for (int i = 0; venueCategories != null && i < venueCategories.length(); i++) {
                    JSONObject venueCategory = venueCategories.optJSONObject(i);
                    if (venueCategory != null && category.getId().equals(venueCategory.optString("id"))) {
                        venues.add(venue);
                        break;
                    }
                }
            }
            // Categories with no venues at this station are left out.
            if (!venues.isEmpty()) {
                category.setVenues(venues);
                categories.add(category);
            }
        }
        Bundle args = new Bundle();
        args.putString("title", VenueCategory.SHOPPENSCHLEMMEN);
        // Handed to the screen as JSON text, with the venues set on each category.
        args.putString("categories", VenueCategory.toJSONArray(categories).toString());
        switchTo(new ShoppenSchlemmenCategoryFragment(), args);
    }

    public void switchToShoppenSchlemmenVenueList(VenueCategory category) {
        Bundle args = new Bundle();
        args.putString("title", category.getName());
        args.putString("content", Venue.toJSONArray(category.getVenues()).toString());
        switchTo(new ShoppenSchlemmenVenuesFragment(), args);
    }

    /**
     * The venue's details; the location may be null.
     */
    public void switchToShoppenSchlemmenDetails(Venue venue, VenueLocation location) {
        Bundle args = new Bundle();
        args.putString("title", venue.getName());
        args.putString("content", venue.toJSON().toString());
        // The location argument is present only when a location is given.
        if (location != null) {
            args.putString("venuelocation", location.toJSON().toString());
        }
        switchTo(new ShoppenSchlemmenDetailsFragment(), args);
    }

    public List<Venue> getCurrentVenues() {
        return currentVenues;
    }

    public List<VenueOffer> getVenueOffers() {
        return BackspinMemCache.getInstance(this).getVenueOffers();
    }

    /**
     * The name of the venue category, or "" for an unknown id.
     */
    public String getNameForVenueCategoryId(String id) {
        for (VenueCategory category : BackspinMemCache.getInstance(this).getVenueCategories()) {
            // A null id or a category without a name never matches, so both give "".
            if (id != null && id.equals(category.getId()) && category.getName() != null) {
                return category.getName();
            }
        }
        return "";
    }

    /**
     * The news of the station's news venue, the one in the category "News & Events".
     */
    public JSONArray getNews() {
        // The first venue with a category named NEWSEVENTS supplies the news; if none has one, the
        // result is an empty array.
        for (Venue venue : currentVenues) {
            JSONArray categories = venue.getCategories();
            for (int i = 0; categories != null && i < categories.length(); i++) {
                JSONObject category = categories.optJSONObject(i);
                if (category != null && VenueCategory.NEWSEVENTS.equals(getNameForVenueCategoryId(category.optString("id")))) {
                    return venue.getNews();
                }
            }
        }
        return new JSONArray();
    }

    public void switchToNewsAndEvents() {
        Bundle args = new Bundle();
        args.putString("title", VenueCategory.NEWSEVENTS);
        switchTo(new NewsAndEventsListFragment(), args);
    }

    public void switchToNewsItem(JSONObject newsItem) {
        Bundle args = new Bundle();
        args.putString("content", newsItem.toString());
        switchTo(new NewsItemFragment(), args);
    }

    /**
     * A screen listing the services of the menu entry. The tracking title and the flag are not
     * used by it.
     */
    public void switchToServiceContent(NavigationElement nav, String trackingTitle, boolean flag) {
        Bundle args = new Bundle();
        args.putString("title", nav.getTitle());
        // The services are passed to the screen as JSON text made by Gson.
        args.putString("services", new Gson().toJson(nav.getServices()));
        switchTo(new ServiceContentFragment(), args);
    }

    /**
     * Opens the user's e-mail app with a message to the feedback address.
     */
    public void switchToFeedback() {
        // Builds a mailto URI from the address in the resources; the chooser lets the user pick
        // the app.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.feedback_address), null));
        startActivity(Intent.createChooser(emailIntent, "Email schreiben:"));
    }

    /**
     * The departures (0) or arrivals (1) of the station.
     */
    public void switchToDeparturesArrivals(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        switchTo(new TimetableFragment(), args);
    }

    /**
     * Loads the timetable of every eva id of the station, a few hours of plan with their changes,
     * into RISTimetable.result and tells the timetable screen shown. An answer of an older round
     * is dropped.
     */
    public void updateTimeTable() {
        if (station == null || station.getEvaIds() == null) {
            return;
        }
        // The pre-increment gives this round a new number, and any later call makes this round's
        // answers stale.
        final int round = ++timetableRound;
        final List<TrainInfo> planned = new ArrayList<>();
        final List<TrainInfo> changes = new ArrayList<>();
        // A one-element array, so the anonymous classes can change the count.
        final int[] pending = {0};
        final Runnable done = new Runnable() {
            @Override
            public void run() {
                // The last answer of the latest round, success or failure, publishes the lists. A
                // station with two eva ids sends 2 × (4 plan + 1 changes) = 10 requests, and the
                // tenth answer writes RISTimetable.result. An empty eva id list sends none and
                // leaves the result as it was.
                if (--pending[0] == 0 && round == timetableRound) {
                    RISTimetable.result = new RISTimetable(planned, changes);
                    Fragment current = getFragmentManager().findFragmentById(R.id.container);
                    // Only a shown screen that implements TimetableUpdateable is told.
                    if (current instanceof TimetableUpdateable) {
                        ((TimetableUpdateable) current).notifyTimetableDataChanged();
                    }
                }
            }
        };
        long now = System.currentTimeMillis();
        for (String evaId : station.getEvaIds()) {
            for (int hour = TIMETABLE_FIRST_HOUR; hour <= TIMETABLE_LAST_HOUR; hour++) {
                pending[0]++;
                // hour * 3600 * 1000L gives the offset as a long in ms; hour -1 asks for the plan
                // at now minus 3,600,000 ms.
                RestHelper.getQueue().add(RISTimetableRequest.plan(evaId, new Date(now + hour * 3600 * 1000L), collect(planned, done)));
            }
            pending[0]++;
            RestHelper.getQueue().add(RISTimetableRequest.changes(evaId, collect(changes, done)));
        }
    }

    /**
     * A failure adds nothing but still counts, so one failed request leaves a gap in the lists
     * instead of holding back the result.
     */
    private static RestListener collect(final List<TrainInfo> into, final Runnable done) {
        return new RestListener() {
            @Override
            public void onSuccess(Object payload) {
                into.addAll((List<TrainInfo>) payload);
                done.run();
            }

            @Override
            public void onFail(Object reason) {
                done.run();
            }
        };
    }

    /**
     * Keeps the timetable current, now and every minute, until stopRequestingUpdates.
     */
    public void startRequestingUpdates() {
        // A pending run is removed first, so calling this twice doesn't start a second chain; run
        // then fetches at once and schedules the next run.
        timetableUpdates.removeCallbacks(timetableUpdate);
        timetableUpdate.run();
    }

    public void stopRequestingUpdates() {
        // Requests already sent still answer and can publish their round.
        timetableUpdates.removeCallbacks(timetableUpdate);
    }

    /**
     * The station's site plan PDF.
     */
    public void switchToSiteplanFullscreen(Station station) {
        Bundle args = new Bundle();
        args.putString("url", station.getMapUrl());
        args.putString("title", "Lageplan");
        switchTo(new PDFFragment(), args);
    }

    /**
     * The search for train formations of the station.
     */
    public void switchToWagenstandQuery(String title) {
        Bundle args = new Bundle();
        args.putString("title", title);
        switchTo(new WagenstandQueryFragment(), args);
    }

    public void switchToWagenstand(String title, ArrayList<Wagenstand> formations, String waggon, String timestamp) {
        // The short form opens the list as not coming from the timetable.
        switchToWagenstand(title, formations, waggon, timestamp, false);
    }

    /**
     * A list of train formations, opened from the timetable or from the formation search.
     */
    public void switchToWagenstand(String title, ArrayList<Wagenstand> formations, String waggon, String timestamp,
                                   boolean fromTimetable) {
        Bundle args = new Bundle();
        args.putString("title", title);
        // The formations are handed over as JSON text.
        args.putString("wagenstand_list_json", Wagenstand.toJSONArray(formations).toString());
        args.putString("wagenstand_waggon", waggon);
        args.putString("wagenstand_timestamp", timestamp);
        args.putBoolean("wagenstand_from_timetable", fromTimetable);
        switchTo(new WagenstandListFragment(), args);
    }

    public List<FacilityStatus> getFacilityStatus() {
        return facilityStatus;
    }

    /**
     * The elevator status screen on its overview (0) or saved (1) page; when it is shown already,
     * it turns to that page.
     */
    public void switchToFacilityStatus(int type) {
        Fragment current = getFragmentManager().findFragmentById(R.id.container);
        // When the status screen is already shown, it turns the page instead of stacking a second
        // instance.
        if (current instanceof FacilityStatusFragment) {
            ((FacilityStatusFragment) current).changePage(type);
            return;
        }
        Bundle args = new Bundle();
        args.putInt("type", type);
        switchTo(new FacilityStatusFragment(), args);
    }

    /**
     * Explains a feature the first time it is used: 0, saving an elevator.
     */
    public void showTutorialIfAppropriate(int tutorialId) {
        // The tutorial is marked as shown before the dialog opens, so it appears at most once per
        // id.
        if (!PrefUtil.hasTutorialBeenShown(this, tutorialId)) {
            PrefUtil.setTutorialShown(this, tutorialId);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.tutorial_facility_title)
                    .setMessage(R.string.tutorial_facility_text)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    public void switchToImpressum(String file, String title) {
        Bundle args = new Bundle();
        args.putString("url", file);
        args.putString("title", title);
        switchTo(new ImprintFragment(), args);
    }
}
