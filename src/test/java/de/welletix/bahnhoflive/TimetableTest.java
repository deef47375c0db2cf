/*
 * Robolectric tests of the departure and arrival lists: their time order, the platform and
 * train-type filters and the preferences that store them, how delays, changed platforms and
 * cancellations are shown, the empty state and pull to refresh. The helpers read the
 * TimetableAdapter straight from the list view and build rows with getView, so each check sees
 * what a freshly drawn row would show.
 */
package de.welletix.bahnhoflive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import de.welletix.bahnhoflive.adapter.TimetableAdapter;
import de.welletix.bahnhoflive.fragment.TimetableFragment;
import de.welletix.bahnhoflive.model.iris.TrainInfo;
import de.welletix.bahnhoflive.util.PrefUtil;

@RunWith(RobolectricTestRunner.class)
public class TimetableTest extends AppTestBase {

    private TimetableAdapter openTimetable(String entry) {
        screen.tap(entry);
        // The wait needs the fragment to be current and the adapter to hold at least one train, so
        // callers can index rows at once. For a station without trains,
        // aStationWithoutTrainsSaysSo waits for the adapter alone.
        screen.waitFor(() -> screen.current() instanceof TimetableFragment && adapter() != null && adapter().getCount() > 0);
        return adapter();
    }

    private TimetableAdapter adapter() {
        // The list is looked up on every call rather than kept, so this follows a new adapter
        // after a refresh or a reopened list. It is null while the list has no adapter yet.
        return (TimetableAdapter) ((ListView) app.get().findViewById(R.id.departures_list)).getAdapter();
    }

    /** The row of the first train of the category. */
    private int rowOf(String category) {
        // Gives the first matching position, so a category with several trains is checked by its
        // earliest row. No match throws an AssertionError instead of returning -1.
        for (int i = 0; i < adapter().getCount(); i++) {
            if (category.equals(adapter().getItem(i).getTrainCategory())) {
                return i;
            }
        }
        throw new AssertionError("no " + category);
    }

    private View row(int position) {
        ListView list = (ListView) app.get().findViewById(R.id.departures_list);
        return adapter().getView(position, null, list);
    }

    private List<String> categories() {
        List<String> categories = new ArrayList<>();
        for (int i = 0; i < adapter().getCount(); i++) {
            categories.add(adapter().getItem(i).getTrainCategory());
        }
        return categories;
    }

    /** Picks the value in the filter's picker as a finger does. */
    private void pick(String value) {
        NumberPicker picker = (NumberPicker) app.get().findViewById(R.id.available_platforms_picker);
        int index = java.util.Arrays.asList(picker.getDisplayedValues()).indexOf(value);
        int old = picker.getValue();
        picker.setValue(index);
        // NumberPicker.setValue does not notify the listener, so the test calls it itself with the
        // old and the new index, as a user's scroll would.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, index);
    }

    @Test
    public void departuresAndArrivalsListTheTrainsOfAllEvaIdsInTimeOrder() {
        openFrankfurt();
        TimetableAdapter departures = openTimetable("Abfahrt");
        // last starts at -1, so the first time always passes.
        int last = -1;
        boolean wrapped = false;
        for (int i = 0; i < departures.getCount(); i++) {
            String[] hhmm = departures.getItem(i).getDeparture().getFormattedTime().split(":");
            int minutes = Integer.parseInt(hhmm[0]) * 60 + Integer.parseInt(hhmm[1]);
            // A time lower than the one before is allowed once, and only when it drops by more
            // than twelve hours, as a list does when it crosses midnight. For example 23:50 (1430)
            // followed by 00:10 (10) drops 1420 minutes and sets wrapped. A second drop, or a
            // smaller drop such as 15:10 after 15:20, fails.
            assertTrue(minutes >= last || (!wrapped && (wrapped = last - minutes > 12 * 60)));
            last = minutes;
        }
        assertTrue(categories().contains("S") && categories().contains("ICE"));
        assertEquals("Hamburg Hbf", ((TextView) row(rowOf("ICE")).findViewById(R.id.item_trainMovement_destination)).getText().toString());

        screen.back();
        openTimetable("Ankunft");
        // The same view shows Basel SBB for the first ICE on the arrival list, so each list is
        // built from its own data.
        assertEquals("Basel SBB", ((TextView) row(rowOf("ICE")).findViewById(R.id.item_trainMovement_destination)).getText().toString());
        assertTrue(categories().contains("RB"));
    }

    @Test
    public void filtersByPlatformAndTrainTypeAreKeptPerListAndResetByHome() {
        openFrankfurt();
        openTimetable("Abfahrt");
        // The filter opens, the right-hand toggle takes the platform picker and the confirm button
        // applies the choice. Afterwards only ICE rows may remain, and the platform is stored as
        // "7" under the departure list's key.
        app.get().findViewById(R.id.departures_filter).performClick();
        app.get().findViewById(R.id.departures_filter_type_toggleRight).performClick();
        pick("7");
        app.get().findViewById(R.id.confirm_picker_choise_button).performClick();
        assertTrue(categories().stream().allMatch("ICE"::equals));
        assertEquals("7", PrefUtil.getTrackFilter("TimetableDeparture", app.get()));

        app.get().findViewById(R.id.departures_filter).performClick();
        // Alle resets the platform before the left-hand toggle switches to the train types.
        pick("Alle");
        app.get().findViewById(R.id.departures_filter_type_toggleLeft).performClick();
        pick("S");
        app.get().findViewById(R.id.confirm_picker_choise_button).performClick();
        assertTrue(categories().stream().allMatch("S"::equals));

        screen.back();
        openTimetable("Ankunft");
        // Arrivals still show both ICE and S, so the filter set on departures does not carry over
        // to the other list. Reopening departures shows that it was kept.
        assertTrue(categories().contains("ICE") && categories().contains("S"));
        screen.back();
        openTimetable("Abfahrt");
        assertTrue(categories().stream().allMatch("S"::equals));

        app.get().switchToHome();
        // Going home resets the stored train filter to "-1". advance lets that reset run before
        // the preference is read.
        screen.advance(100);
        assertEquals("-1", PrefUtil.getTrainFilter("TimetableDeparture", app.get()));
    }

    @Test
    public void delaysChangedPlatformsAndCancellationsAreShown() {
        openFrankfurt();
        openTimetable("Abfahrt");
        // A delay is shown as a signed minute count followed by "min.".
        assertEquals("+7 min.", ((TextView) row(rowOf("ICE")).findViewById(R.id.item_trainMovement_delay)).getText().toString());

        CharSequence platform = ((TextView) row(rowOf("IC")).findViewById(R.id.item_trainMovement_platform)).getText();
        assertEquals("11", platform.toString());
        // A changed platform is marked by exactly one ForegroundColorSpan over its text. The cast
        // to Spanned throws a ClassCastException if the text is plain.
        assertEquals(1, ((Spanned) platform).getSpans(0, platform.length(), ForegroundColorSpan.class).length);

        // toggleActive expands the row. The alert text is read from a row built after the toggle,
        // so it has to come from the adapter's state.
        adapter().toggleActive(rowOf("IC"));
        assertEquals("Heute von Gleis 11", ((TextView) row(rowOf("IC")).findViewById(R.id.item_trainMovement_alertLongtext)).getText().toString());
        adapter().toggleActive(rowOf("RE"));
        assertEquals("Fahrt fällt aus", ((TextView) row(rowOf("RE")).findViewById(R.id.item_trainMovement_alertLongtext)).getText().toString());
        adapter().toggleActive(rowOf("ICE"));
        assertEquals("Verspätung eines vorausfahrenden Zuges",
                ((TextView) row(rowOf("ICE")).findViewById(R.id.item_trainMovement_alertLongtext)).getText().toString());
    }

    @Test
    public void aStationWithoutTrainsSaysSo() {
        launchToHome();
        screen.tap("Berlin Hbf");
        screen.waitFor(() -> screen.shows("Abfahrt"));
        screen.tap("Abfahrt");
        screen.waitFor(() -> adapter() != null);
        // isShown is true only while the view and each of its ancestors are visible, so this
        // checks that the empty view really appears.
        assertTrue(app.get().findViewById(R.id.departures_empty).isShown());
        assertEquals(app.get().getString(R.string.dep_arr_emptyMessage),
                ((TextView) app.get().findViewById(R.id.departures_emptyMessage)).getText().toString());
    }

    @Test
    public void aTrainWithoutCategoryOpensWithoutAFormationLookup() {
        launchToHome();
        screen.tap("Hamburg Hbf");
        screen.waitFor(() -> screen.shows("Abfahrt"));
        openTimetable("Abfahrt");
        // The name line is a single blank followed by the train name.
        assertEquals(" " + adapter().getItem(0).getTrainName(),
                ((TextView) row(0).findViewById(R.id.item_trainMovement_name)).getText().toString());
        assertTrue(adapter().toggleActive(0));
        // After toggleActive returns true, the formation flag must still be false, since no
        // formation lookup is made for this train.
        assertFalse(adapter().getItem(0).getHasWagenstand());
    }

    @Test
    public void pullingToRefreshLoadsAgainAndEndsTheSpinner() throws Exception {
        openFrankfurt();
        TimetableAdapter before = openTimetable("Abfahrt");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) app.get().findViewById(R.id.departures_swiperefresh);
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read by reflection. If that field is renamed in the support library, this test
        // breaks.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The spinner must be on at once and off once the reload finishes. A different adapter
        // object shows that the list was rebuilt, not updated in place.
        assertTrue(swipe.isRefreshing());
        screen.waitFor(() -> !swipe.isRefreshing());
        assertTrue(adapter() != before);
    }
}
