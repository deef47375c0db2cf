package de.welletix.bahnhoflive;

import android.content.Intent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import bahnhof.backend.Backend;
import bahnhof.backend.Screen;

/**
 * Starts the backend replacement for a test class and the app as the launcher does.
 */
public abstract class AppTestBase {

    protected static Backend backend;
    protected ActivityController<MeinBahnhofActivity> app;
    protected Screen screen;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @After
    public void closeApp() {
        System.setProperty("backend.url", backend.url());
        if (app != null) {
            app.pause().stop().destroy();
        }
    }

    protected MeinBahnhofActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        app = Robolectric.buildActivity(MeinBahnhofActivity.class, launcher).setup();
        screen = new Screen(app.get());
        return app.get();
    }

    /** Launches and goes past the splash, the onboarding and the location prompt to home. */
    protected MeinBahnhofActivity launchToHome() {
        MeinBahnhofActivity activity = launch();
        screen.advance(1500);
        screen.tap("Schließen");
        screen.tap("Nein, danke");
        screen.waitFor(() -> screen.shows("Beliebte Bahnhöfe") && screen.shows("Berlin Hbf"));
        return activity;
    }

    /** Types into home's search field and waits out the typing pause. */
    protected void search(String text) {
        screen.type(text);
        screen.advance(300);
    }
}
