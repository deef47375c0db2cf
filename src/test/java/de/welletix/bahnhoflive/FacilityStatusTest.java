/*
 * Drives the facility status screen of Frankfurt (Main) Hbf through the app as a user would, and
 * checks both what it shows and what PrefUtil stores. Each test reaches the elevator overview
 * through openElevators, remembers rows with tapRemember, and answers confirmation dialogs with
 * answer. Results are read back through saved(), which turns the stored facilities into equipment
 * numbers, and through PrefUtil's per-elevator subscription flag. The last test seeds a stale
 * stored elevator first and checks that opening the screen refreshes it.
 */
package de.welletix.bahnhoflive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import de.welletix.bahnhoflive.facilitystatus.FacilityStatus;
import de.welletix.bahnhoflive.fragment.future.FacilityStatusFragment;
import de.welletix.bahnhoflive.util.PrefUtil;

@RunWith(RobolectricTestRunner.class)
public class FacilityStatusTest extends AppTestBase {

    /** Opens the elevator status from Frankfurt's menu and waits for its markers. */
    private GoogleMap openElevators() {
        // The map's markers come in after the map itself is ready, so the wait on a non-empty
        // marker list keeps tests from reading an empty map.
        openFrankfurt();
        screen.tap("Aufzüge und Fahrtreppen");
        screen.waitFor(() -> screen.current() instanceof FacilityStatusFragment);
        GoogleMap map = map();
        screen.waitFor(() -> !map.getMarkers().isEmpty());
        return map;
    }

    private ListView list(int id) {
        return (ListView) app.get().findViewById(id);
    }

    /** Taps the "Merken" box of the row of the list, as a finger does. */
    private void tapRemember(int listId, int row) {
        ListView list = list(listId);
        // A ListView creates its row views only once it is measured and laid out, so without these
        // two calls getChildAt(row) would find no row to tap.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        ((CheckBox) list.getChildAt(row).findViewById(R.id.facility_checkbox)).performClick();
        screen.advance(100);
    }

    /**
     * Keeps the stored order, so List.of comparisons also check the order in which elevators were
     * remembered.
     */
    private List<Integer> saved() {
        List<Integer> numbers = new ArrayList<>();
        for (FacilityStatus f : PrefUtil.getSavedFacilities(app.get())) {
            numbers.add(f.getEquipmentNumber());
        }
        return numbers;
    }

    /**
     * Takes the most recently created dialog, so the caller must have just opened the dialog it
     * means to answer.
     */
    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        screen.advance(100);
    }

    @Test
    public void theOverviewListsTheStationsElevatorsAndTheirMarkers() {
        GoogleMap map = openElevators();
        assertEquals(3, list(R.id.facility_overview_list).getAdapter().getCount());
        assertEquals(3, map.getMarkers().size());
        assertTrue(screen.shows("zu Gleis 3/4") && screen.shows("außer Betrieb"));
        // Only elevators are listed: no text on the screen contains "Fahrtreppe".
        assertFalse(screen.text().contains("Fahrtreppe"));

        map.tapMarker(map.getMarkers().get(0));
        screen.tap("Gemerkte Aufzüge");
        // Tapping the tab label moves the main pager to the page index
        // FacilityStatusFragment.SAVED.
        assertEquals(FacilityStatusFragment.SAVED, ((ViewPager) app.get().findViewById(R.id.main_pager)).getCurrentItem());
    }

    @Test
    public void savingListsTheElevatorWithItsStationAndExplainsOnce() {
        openElevators();
        tapRemember(R.id.facility_overview_list, 0);
        assertEquals(List.of(10466543), saved());
        // Only the first remembered elevator brings up the tutorial dialog; it is dismissed so
        // that it does not cover the next row.
        AlertDialog tutorial = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.get().getString(R.string.tutorial_facility_title), shadowOf(tutorial).getTitle().toString());
        tutorial.dismiss();

        tapRemember(R.id.facility_overview_list, 1);
        assertEquals(List.of(10466543, 10466544), saved());
        // No new dialog was created by the second save, so the latest one is still the dismissed
        // tutorial and is not showing.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        screen.tap("Gemerkte Aufzüge");
        // The saved list's adapter counts one row beyond the remembered elevators, so 3 rows mean
        // 2 elevators.
        assertEquals(2, list(R.id.facility_saved_list).getAdapter().getCount() - 1);
        assertTrue(screen.shows("Frankfurt (Main) Hbf"));
    }

    @Test
    public void unsavingAsksFirstAndDeleteAllEmptiesTheList() {
        openElevators();
        tapRemember(R.id.facility_overview_list, 0);
        // Closes the first-save tutorial so that answer() later gets the unsave and delete-all
        // dialogs instead.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        tapRemember(R.id.facility_overview_list, 1);
        screen.tap("Gemerkte Aufzüge");

        tapRemember(R.id.facility_saved_list, 0);
        // The neutral button cancels the unsave: both elevators stay stored.
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(2, saved().size());

        tapRemember(R.id.facility_saved_list, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, saved().size());

        screen.tap("Alle löschen");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(saved().isEmpty());
        assertTrue(screen.shows(app.get().getString(R.string.facilityStatus_saved_empty)));
    }

    @Test
    public void theGlobalSwitchSetsEverySavedElevator() {
        openElevators();
        tapRemember(R.id.facility_overview_list, 0);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Rows 0 and 2 hold the elevators 10466543 and 10466545.
        tapRemember(R.id.facility_overview_list, 2);
        screen.tap("Gemerkte Aufzüge");

        CheckBox global = (CheckBox) app.get().findViewById(R.id.facility_saved_deactivate);
        // The global box turns off the subscription of every saved elevator but leaves them
        // remembered, so saved() still has 2.
        global.performClick();
        assertFalse(PrefUtil.getFacilitySubscribed(app.get(), 10466543));
        assertFalse(PrefUtil.getFacilitySubscribed(app.get(), 10466545));
        assertEquals(2, saved().size());

        global.performClick();
        assertTrue(PrefUtil.getFacilitySubscribed(app.get(), 10466543));
        assertTrue(PrefUtil.getFacilitySubscribed(app.get(), 10466545));
    }

    @Test
    public void savedStatusesAreRefreshedByEquipmentNumber() {
        MeinBahnhofActivity activity = launchToHome();
        // A stored elevator built straight from JSON with Gson, with an old description, state
        // INACTIVE and the station name Berlin Hbf.
        FacilityStatus stale = new com.google.gson.Gson().fromJson("{\"equipmentnumber\":10300101,\"type\":\"ELEVATOR\","
                + "\"description\":\"alt\",\"state\":\"INACTIVE\",\"stationName\":\"Berlin Hbf\"}", FacilityStatus.class);
        PrefUtil.storeSavedFacilities(activity, List.of(stale));

        screen.tap("Frankfurt (Main) Hbf");
        screen.waitFor(() -> screen.shows("Aufzüge und Fahrtreppen"));
        screen.tap("Aufzüge und Fahrtreppen");
        // Opening Frankfurt's elevator screen updates the stored entry that has the same equipment
        // number; the wait ends once its state has turned ACTIVE.
        screen.waitFor(() -> "ACTIVE".equals(PrefUtil.getSavedFacilities(activity).get(0).getState()));
        FacilityStatus refreshed = PrefUtil.getSavedFacilities(activity).get(0);
        assertEquals("zu Gleis 15/16", refreshed.getDescription());
        // Description and state are taken from the fresh data, while the stored station name stays
        // Berlin Hbf even though the update happened at Frankfurt.
        assertEquals("Berlin Hbf", refreshed.getStationName());
    }
}
