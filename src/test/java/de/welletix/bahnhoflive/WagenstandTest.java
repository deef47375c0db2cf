/*
 * Robolectric tests of train formations: opening one from an expanded timetable row, searching on
 * the query screen by train number or by platform and time, which rows offer a formation entry,
 * and how failed loads are handled. Each test starts from Frankfurt's departures and takes train
 * numbers and times from the adapter, so the checks follow the served data instead of fixed
 * values.
 */
package de.welletix.bahnhoflive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import de.welletix.bahnhoflive.adapter.TimetableAdapter;
import de.welletix.bahnhoflive.fragment.TimetableFragment;
import de.welletix.bahnhoflive.fragment.WagenstandListFragment;
import de.welletix.bahnhoflive.fragment.WagenstandQueryFragment;
import de.welletix.bahnhoflive.model.iris.TrainInfo;

@RunWith(RobolectricTestRunner.class)
public class WagenstandTest extends AppTestBase {

    private ListView trains() {
        // Looked up on every call, because the list belongs to whichever fragment is shown.
        return (ListView) app.get().findViewById(R.id.departures_list);
    }

    private TimetableAdapter openDepartures() {
        openFrankfurt();
        screen.tap("Abfahrt");
        // The wait needs the timetable fragment to be current and the list to hold trains, so
        // rowOf can find the categories straight after.
        screen.waitFor(() -> screen.current() instanceof TimetableFragment && trains().getAdapter() != null
                && trains().getAdapter().getCount() > 0);
        return (TimetableAdapter) trains().getAdapter();
    }

    /**
     * Gives the first row of the category, or fails with an AssertionError. The adapter is passed
     * in because these tests keep the one from openDepartures.
     */
    private static int rowOf(TimetableAdapter adapter, String category) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (category.equals(adapter.getItem(i).getTrainCategory())) {
                return i;
            }
        }
        throw new AssertionError("no " + category);
    }

    /** The formation entry of the expanded row. */
    private View formationEntry(TimetableAdapter adapter, int row) {
        // Builds the row afresh and looks up its formation container. Callers expand the row
        // first, since the entry is checked on expanded rows.
        return adapter.getView(row, null, trains()).findViewById(R.id.item_trainMovement_wagenstand_container);
    }

    private String title() {
        return ((TextView) app.get().findViewById(R.id.actionbar_title)).getText().toString();
    }

    /** Searches the formations on the query screen; an empty train number searches by platform and time. */
    private void search(String trainNumber, String platform, String time) {
        ((EditText) app.get().findViewById(R.id.wagenstandQuery_trainNumber)).setText(trainNumber);
        Spinner platforms = (Spinner) app.get().findViewById(R.id.wagenstandQuery_platform);
        // The platform spinner is filled later. Waiting for more than one entry means the loaded
        // platforms have arrived, not just the first entry.
        screen.waitFor(() -> platforms.getAdapter().getCount() > 1);
        platforms.setSelection(((ArrayAdapter<String>) platforms.getAdapter()).getPosition(platform));
        ((EditText) app.get().findViewById(R.id.wagenstandQuery_time)).setText(time);
        screen.tap("Wagenreihung suchen");
    }

    @Test
    public void aTrainsFormationOpensFromTheTimetable() {
        TimetableAdapter adapter = openDepartures();
        int ice = rowOf(adapter, "ICE");
        TrainInfo train = adapter.getItem(ice);
        // The ICE row is expanded by an item click first; only then is its formation entry
        // clicked.
        trains().performItemClick(adapter.getView(ice, null, trains()), ice, 0);
        formationEntry(adapter, ice).performClick();
        screen.waitFor(() -> screen.current() instanceof WagenstandListFragment);
        // The title joins the departure time, " Uhr, Gl. " and the platform. For a train leaving
        // at 15:10 from platform 7 it reads "15:10 Uhr, Gl. 7".
        assertEquals(train.getDeparture().getFormattedTime() + " Uhr, Gl. 7", title());
        assertTrue(screen.shows("ICE " + train.getTrainName() + " nach Hamburg Hbf"));
    }

    @Test
    public void theSearchFindsFormationsByTrainNumberAndByPlatformAndTimeAndOpensTheActualOne() {
        TimetableAdapter adapter = openDepartures();
        TrainInfo ice = adapter.getItem(rowOf(adapter, "ICE"));
        screen.back();
        screen.tap("Wagenreihungsplan");
        assertTrue(screen.current() instanceof WagenstandQueryFragment);

        // Searches by number with the platform "-" and no time. The result's title is "Zug " plus
        // the number.
        search(ice.getTrainName(), "-", "");
        screen.waitFor(() -> screen.current() instanceof WagenstandListFragment);
        assertEquals("Zug " + ice.getTrainName(), title());
        assertTrue(screen.shows("ICE " + ice.getTrainName() + " nach Hamburg Hbf"));

        screen.back();
        // Searching by platform 7 at the ICE's departure time must find the same train.
        search("", "7", ice.getDeparture().getFormattedTime());
        screen.waitFor(() -> screen.current() instanceof WagenstandListFragment);
        assertTrue(screen.shows("ICE " + ice.getTrainName() + " nach Hamburg Hbf"));

        // Tapping an entry loads the actual formation. The title becomes the platform alone, and a
        // waggon is shown as number, class and section.
        screen.tap("ICE " + ice.getTrainName() + " nach Hamburg Hbf");
        screen.waitFor(() -> "Gl. 7".equals(title()));
        assertTrue(screen.shows("1 1. Klasse (Abschnitt A)"));
    }

    @Test
    public void sTrainsGetNoLookupIceNeedsNoneAndAnUnavailableFormationHasNoEntry() {
        TimetableAdapter adapter = openDepartures();
        // the IC's answer arrives after the S row is open and stays with the IC
        adapter.toggleActive(rowOf(adapter, "IC"));
        adapter.toggleActive(rowOf(adapter, "S"));
        // settle lets the pending answers arrive before the S row's flag is read.
        screen.settle();
        assertFalse(adapter.getItem(rowOf(adapter, "S")).getHasWagenstand());

        adapter.toggleActive(rowOf(adapter, "RE"));
        screen.settle();
        // The RE has no formation, so its entry is GONE once the answer has arrived.
        assertEquals(View.GONE, formationEntry(adapter, rowOf(adapter, "RE")).getVisibility());

        adapter.toggleActive(rowOf(adapter, "IC"));
        // The IC's answer is waited for until it marks a formation, which makes the entry visible.
        screen.waitFor(() -> adapter.getItem(rowOf(adapter, "IC")).getHasWagenstand());
        assertEquals(View.VISIBLE, formationEntry(adapter, rowOf(adapter, "IC")).getVisibility());

        System.setProperty("backend.url", "http://127.0.0.1:1");
        adapter.toggleActive(rowOf(adapter, "ICE"));
        // The backend is cut first, yet the ICE's flag is true at once, so for the ICE the flag
        // does not wait on a lookup.
        assertTrue(adapter.getItem(rowOf(adapter, "ICE")).getHasWagenstand());
    }

    @Test
    public void aFailedFormationLoadShowsTheNoResultDialog() {
        TimetableAdapter adapter = openDepartures();
        int ice = rowOf(adapter, "ICE");
        adapter.toggleActive(ice);
        // The backend is cut only after the row is expanded, so it is the formation load started
        // by the click that fails.
        System.setProperty("backend.url", "http://127.0.0.1:1");
        formationEntry(adapter, ice).performClick();
        // Checking the title, and not just that a dialog exists, makes sure the dialog shown is
        // the no-result one.
        screen.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && app.get().getString(R.string.wagenstand_no_result_headline).equals(
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aFailedActualFormationFallsBackToTheTappedEntry() {
        TimetableAdapter adapter = openDepartures();
        TrainInfo ic = adapter.getItem(rowOf(adapter, "IC"));
        screen.back();
        screen.tap("Wagenreihungsplan");
        search(ic.getTrainName(), "-", "");
        screen.waitFor(() -> screen.current() instanceof WagenstandListFragment);

        screen.tap("IC " + ic.getTrainName() + " nach Kassel Hbf");
        // For the IC the actual formation fails. The screen keeps the tapped entry's data under
        // the title "Gl.9", written without the space used in "Gl. 7" on the other path.
        screen.waitFor(() -> "Gl.9".equals(title()));
        assertTrue(screen.shows("IC " + ic.getTrainName() + " nach Kassel Hbf"));
    }
}
