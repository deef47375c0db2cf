/*
 * Tests the station search home screen: suggestions while typing, the short-input and no-result
 * cases, a failed lookup, the recently chosen list, nearby stations and the location prompt.
 * suggestions() reads the names from the suggestion box. search() types into the search field and
 * waits out the typing pause before each check.
 */
package de.welletix.bahnhoflive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import de.welletix.bahnhoflive.fragment.ImprintFragment;
import de.welletix.bahnhoflive.fragment.LoaderFragment;
import de.welletix.bahnhoflive.fragment.StationFragment;
import de.welletix.bahnhoflive.fragment.StationSearchFragment;

@RunWith(RobolectricTestRunner.class)
public class StationSearchTest extends AppTestBase {

    /** The station names the suggestion box lists, in order. */
    private List<String> suggestions() {
        // The box holds a title view, a message view and one TextView per station; only the
        // station views are collected, in order.
        LinearLayout box = (LinearLayout) app.get().findViewById(R.id.home_suggestionsbox);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < box.getChildCount(); i++) {
            int id = box.getChildAt(i).getId();
            if (id != R.id.home_suggestionstitle && id != R.id.home_suggestionsMessage) {
                names.add(((TextView) box.getChildAt(i)).getText().toString());
            }
        }
        return names;
    }

    @Test
    public void typingANameSuggestsAtMostThreeStations() {
        launchToHome();
        search("frankfurt");
        screen.waitFor(() -> screen.shows("Frankfurt (Main) Ost"));
        // "frankfurt" matches more stations than shown; at most three are listed, and case is
        // ignored.
        assertEquals(List.of("Frankfurt (Main) Hbf", "Frankfurt (Main) Ost", "Frankfurt (Main) Süd"), suggestions());
    }

    @Test
    public void underThreeCharactersTheListStays() {
        launchToHome();
        // With two characters no search is run, so even after 1000 more the box still lists the
        // popular stations.
        search("Fr");
        screen.advance(1000);
        assertTrue(screen.shows("Beliebte Bahnhöfe"));
        assertEquals(List.of("Frankfurt (Main) Hbf", "Berlin Hbf", "Hamburg Hbf"), suggestions());
    }

    @Test
    public void aNameWithoutStationShowsTheNoResultText() {
        launchToHome();
        search("Xyzzy");
        screen.waitFor(() -> screen.shows("Kein Ergebnis"));
        assertTrue(screen.shows(app.get().getString(R.string.home_suggestionsMessage)));
        // With no match, the message text shows and the box holds no station names.
        assertTrue(suggestions().isEmpty());
    }

    @Test
    public void aFailedLookupShowsTheErrorDialog() {
        launchToHome();
        // Nothing listens on port 1, so the lookup fails; closeApp sets backend.url back to the
        // test backend after the test.
        System.setProperty("backend.url", "http://127.0.0.1:1");
        search("Frankfurt");
        screen.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.get().getString(R.string.dialog_searchFailedMessage), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aChosenStationOpensTheLoaderAndIsListedFirstBackOnHome() {
        launchToHome();
        search("Berlin");
        screen.waitFor(() -> screen.shows("Berlin Südkreuz"));
        final List<Fragment> resumed = new ArrayList<>();
        // The loader may be gone by the time the station screen is up, so every resumed fragment
        // is recorded; false leaves out child fragments.
        app.get().getFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                resumed.add(f);
            }
        }, false);
        screen.tap("Berlin Südkreuz");
        screen.waitFor(() -> screen.current() instanceof StationFragment);
        assertTrue(resumed.get(0) instanceof LoaderFragment);
        // The loader is opened with the chosen station's name as its "title" argument.
        assertEquals("Berlin Südkreuz", resumed.get(0).getArguments().getString("title"));

        screen.back();
        // Clearing the search field brings back the home list, now under "Zuletzt gewählt" with
        // the chosen station.
        screen.type("");
        screen.waitFor(() -> screen.shows("Zuletzt gewählt"));
        assertEquals(List.of("Berlin Südkreuz"), suggestions());
    }

    @Test
    public void withLocationAllowedTheNearestStationsAreSuggested() {
        launch();
        // Location is allowed before the splash ends, so no location prompt comes up after
        // onboarding.
        screen.allowLocation();
        screen.advance(1500);
        screen.tap("Schließen");
        screen.locate(50.10, 8.68);
        screen.waitFor(() -> screen.shows("Bahnhöfe in der Nähe") && !suggestions().isEmpty());
        // From the fix 50.10, 8.68 the nearby stations are listed in this order, Süd first.
        assertEquals(List.of("Frankfurt (Main) Süd", "Frankfurt (Main) Hbf", "Frankfurt (Main) Ost"), suggestions());
    }

    @Test
    public void theLocationPromptOpensTheSystemSettings() {
        launch();
        screen.advance(1500);
        screen.tap("Schließen");
        // Without location access, closing onboarding brings up the location prompt.
        assertTrue(screen.shows(app.get().getString(R.string.dlg_location_text)));
        screen.tap("Einstellungen");
        Intent started = shadowOf(app.get()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.getAction());
    }

    @Test
    public void imprintAndPrivacyOpenTheirPagesAndBackReturnsHome() {
        MeinBahnhofActivity activity = launchToHome();
        screen.tap("Impressum");
        assertTrue(screen.current() instanceof ImprintFragment);
        assertTrue(screen.shows("Impressum"));
        assertTrue(screen.text().contains("[page file:///android_asset/imprint.html]"));

        screen.back();
        assertTrue(screen.current() instanceof StationSearchFragment);
        // Back on home the action bar is hidden again.
        assertFalse(activity.findViewById(R.id.actionbar).isShown());

        screen.tap("Datenschutz");
        assertTrue(screen.text().contains("[page file:///android_asset/datenschutz.html]"));
    }
}
