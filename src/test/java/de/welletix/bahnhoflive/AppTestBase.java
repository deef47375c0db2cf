package de.welletix.bahnhoflive;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.TimeZone;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import bahnhof.backend.Backend;
import bahnhof.backend.Screen;
import de.welletix.bahnhoflive.fragment.StationFragment;

/**
 * Starts the backend replacement for a test class and the app as the launcher does.
 */
public abstract class AppTestBase {

    /**
     * Shared by every test of a class: started once before the first test and stopped after the
     * last.
     */
    protected static Backend backend;
    protected ActivityController<MeinBahnhofActivity> app;
    protected Screen screen;

    @BeforeClass
    public static void startBackend() throws Exception {
        // the device is in Germany, like the stations
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        backend = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @After
    public void closeApp() {
        // Resets the URL after every test, so a test that points it elsewhere leaves the next test
        // on this class's backend.
        System.setProperty("backend.url", backend.url());
        // Null when the test never launched the app.
        if (app != null) {
            app.pause().stop().destroy();
        }
    }

    protected MeinBahnhofActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs the whole start sequence up to a resumed, visible activity, as a launcher
        // tap does.
        app = Robolectric.buildActivity(MeinBahnhofActivity.class, launcher).setup();
        // Screen is bound to this activity instance; after a recreate, a test must build a new
        // one.
        screen = new Screen(app.get());
        return app.get();
    }

    /** Launches and goes past the splash, the onboarding and the location prompt to home. */
    protected MeinBahnhofActivity launchToHome() {
        MeinBahnhofActivity activity = launch();
        // The splash lasts 1500 ms; onboarding comes next, then the location prompt, so the taps
        // must come in this order.
        screen.advance(1500);
        screen.tap("Schließen");
        screen.tap("Nein, danke");
        screen.waitFor(() -> screen.shows("Beliebte Bahnhöfe") && screen.shows("Berlin Hbf"));
        return activity;
    }

    /** Types into home's search field and waits out the typing pause. */
    protected void search(String text) {
        screen.type(text);
        // Anything shorter than 300 ms leaves the lookup unsent.
        screen.advance(300);
    }

    /** Launches to home and chooses Frankfurt (Main) Hbf, the station with every screen. */
    protected MeinBahnhofActivity openFrankfurt() {
        MeinBahnhofActivity activity = launchToHome();
        screen.tap("Frankfurt (Main) Hbf");
        screen.waitFor(() -> screen.current() instanceof StationFragment);
        return activity;
    }

    /** The first view of the type on the screen, or null. */
    protected <T extends View> T findView(Class<T> type) {
        return findView(app.get().getWindow().getDecorView(), type);
    }

    /**
     * Depth-first, parents before children: the view itself counts, and the first match in child
     * order wins.
     */
    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = findView(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The map of the shown map screen. */
    protected GoogleMap map() {
        // A one-element array, so the anonymous callback can hand the map back through a final
        // local.
        final GoogleMap[] map = new GoogleMap[1];
        findView(MapView.class).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // The callback may come after getMapAsync returns, so wait for it.
        screen.waitFor(() -> map[0] != null);
        return map[0];
    }
}
