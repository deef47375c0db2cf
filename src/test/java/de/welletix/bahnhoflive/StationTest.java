/*
 * Robolectric tests of a station's screens, driven through the screen helper of AppTestBase:
 * opening a station, its menu and the screens its entries open, back navigation, a failed load and
 * the reuse of cached backspin lists. Each test starts from openFrankfurt or launchToHome and
 * finds entries by their visible text, so changing a menu label breaks these tests.
 */
package de.welletix.bahnhoflive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.welletix.bahnhoflive.fragment.ImprintFragment;
import de.welletix.bahnhoflive.fragment.NewsItemFragment;
import de.welletix.bahnhoflive.fragment.ServiceContentFragment;
import de.welletix.bahnhoflive.fragment.StationFragment;
import de.welletix.bahnhoflive.fragment.StationSearchFragment;

@RunWith(RobolectricTestRunner.class)
public class StationTest extends AppTestBase {

    /** The texts of the rows of the shown list. */
    private List<String> rows(int textViewId) {
        // Casts the current fragment's root view to a ListView, so this works only while a list
        // screen is shown. getView with a null convertView inflates a fresh row for each position,
        // and a row without the given id gives a NullPointerException on getText.
        ListView list = (ListView) screen.current().getView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textViewId)).getText().toString());
        }
        return rows;
    }

    @Test
    public void aChosenStationLoadsAndShowsItsMenuInOrder() {
        MeinBahnhofActivity activity = openFrankfurt();
        assertEquals("Frankfurt (Main) Hbf", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
        // The menu must hold exactly these thirteen entries in this order; an added, dropped or
        // moved entry fails the test.
        assertEquals(List.of("Abfahrt", "Ankunft", "Wagenreihungsplan", "Lageplan", "Shoppen & Schlemmen", "News & Events",
                "Aufzüge und Fahrtreppen", "Anschlussmobilität", "Info & Services", "Mobilität & Handicap", "Feedback",
                "Impressum", "Datenschutz"), rows(android.R.id.text1));
        assertEquals("https://stationinfo.example/station-info/plans/1866.pdf", activity.getStation().getMapUrl());

        // Back from the station menu must land on the search screen.
        screen.back();
        assertTrue(screen.current() instanceof StationSearchFragment);
    }

    @Test
    public void aFailedLoadReturnsHomeWithAMessage() {
        launchToHome();
        // The property is changed only after launchToHome, so only the station load that the tap
        // starts is sent to the local port that the test expects to fail.
        System.setProperty("backend.url", "http://127.0.0.1:1");
        screen.tap("Berlin Hbf");
        // The load ends asynchronously, so the test waits for the fall back to the search screen
        // before it reads the latest toast.
        screen.waitFor(() -> screen.current() instanceof StationSearchFragment);
        assertEquals(app.get().getString(R.string.station_loadFailed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newsListArticlesAndOffersNewestFirstAndOpenAnItem() {
        openFrankfurt();
        screen.tap("News & Events");
        // The titles must come in exactly this order, so this list is what pins down the
        // newest-first sort of articles and offers together.
        assertEquals(List.of("Gleis 7 wieder geöffnet", "Adventsmarkt in der Empfangshalle", "Konzert in der Empfangshalle",
                "Zwei Kaffee zum Preis von einem"), rows(R.id.item_news_title));

        screen.tap("Gleis 7 wieder geöffnet");
        assertTrue(screen.current() instanceof NewsItemFragment);
        assertTrue(screen.text().contains("Ab sofort halten die Züge wieder an Gleis 7."));
        assertTrue(screen.text().contains("Wir danken für Ihre Geduld. (Bahnhofsmanagement)"));
    }

    @Test
    public void aServiceEntryListsItsServices() {
        openFrankfurt();
        screen.tap("Info & Services");
        assertTrue(screen.current() instanceof ServiceContentFragment);
        assertEquals(List.of("Reisezentrum", "Fundservice"), rows(android.R.id.text1));
    }

    @Test
    public void feedbackComposesAnEMailToTheFeedbackAddress() {
        MeinBahnhofActivity activity = openFrankfurt();
        screen.tap("Feedback");
        // The Feedback tap starts a chooser, and the mail intent travels inside it as
        // EXTRA_INTENT, so it is unwrapped before its action and address are checked.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // For a mailto URI the scheme-specific part is the bare address, so this compares the
        // plain address string.
        assertEquals(activity.getString(R.string.feedback_address), email.getData().getSchemeSpecificPart());
        assertEquals("mailto", email.getScheme());
    }

    @Test
    public void imprintOpensFromTheMenuAndBackReturnsToIt() {
        openFrankfurt();
        screen.tap("Impressum");
        assertTrue(screen.current() instanceof ImprintFragment);
        screen.back();
        assertTrue(screen.current() instanceof StationFragment);
    }

    @Test
    public void backspinListsComeFromTheCacheWhileCurrent() {
        openFrankfurt();
        // The count is taken before the same station is opened again. It must stay the same
        // afterwards, so the second open may not fetch the lists again.
        int served = backend.backspinListsServed();
        screen.back();
        screen.tap("Frankfurt (Main) Hbf");
        screen.waitFor(() -> screen.current() instanceof StationFragment);
        assertEquals(served, backend.backspinListsServed());

        // News still shows after the cache hit, so the lists displayed are the cached ones.
        screen.tap("News & Events");
        assertTrue(screen.shows("Adventsmarkt in der Empfangshalle"));
    }
}
