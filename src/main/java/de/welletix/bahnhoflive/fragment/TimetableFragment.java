/*
 * Shows one list of train arrivals or departures, picked by the "type" argument (1 means arrivals,
 * any other value departures), built from the shared RISTimetable.result. setArguments has to run
 * before onCreateView, because it sets type and the preference key filterScreen that loads and
 * saves the filter choices. onCreateView wires up the list, pull-to-refresh and the
 * track/train-type filter, and updateTimeStampAndTimetable rebuilds the adapter from the shared
 * result and stamps the label. Updates are requested from the hosting activity only between
 * onResume and onPause, and notifyTimetableDataChanged ends the refresh spinner and redraws.
 */
package de.welletix.bahnhoflive.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.TimetableUpdateable;
import de.welletix.bahnhoflive.adapter.TimetableAdapter;
import de.welletix.bahnhoflive.model.iris.RISTimetable;
import de.welletix.bahnhoflive.util.PlatformFilterInterface;
import de.welletix.bahnhoflive.util.PlatformFilterView;
import de.welletix.bahnhoflive.util.PrefUtil;
import de.welletix.bahnhoflive.util.TrackingManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

public class TimetableFragment extends MeinBahnhofFragment implements TimetableUpdateable {

    /**
     * Preference key, either "TimetableArrival" or "TimetableDeparture", so each tab keeps its own
     * saved filter.
     */
    private String filterScreen;

    private SwipeRefreshLayout swipeRefresh;

    private PlatformFilterView filterView;

    private ListView trainsList;

    private TextView mTimetableTimestampLabel;

    private ImageView platformFilterStateIcon;

    private TextView emptyMessage;

    /**
     * Every branch in this class tests only for 1 (arrivals); any other value is treated as
     * departures.
     */
    private int type;

    private RISTimetable timetable;

    /**
     * Set on the first scroll-state change, so the scroll action is tracked at most once per
     * fragment instance.
     */
    private boolean listDidTrackScrolling;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

        // getInt returns 0 when the key is absent, which falls into the departures case.
        type = args.getInt("type");
        filterScreen = "Timetable" + ((type == 1) ? "Arrival" : "Departure");
    }

    @Override
    public String getActionBarTitle() {
        return (type == 1) ? getString(R.string.main_tabTitleArrivals) : getString(R.string.main_tabTitleDepartures);
    }

    @Override
    public boolean isShowingActionBar() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from whatever result is already shared, so the tab shows the last known data
        // before a new request finishes.
        updateTimeStampAndTimetable();
        // Also stops a refresh spinner that may still be running; this rebuilds the list a second
        // time.
        notifyTimetableDataChanged();

        activity.startRequestingUpdates();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with startRequestingUpdates in onResume, so updates are requested only while the
        // fragment is resumed.
        activity.stopRequestingUpdates();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.item_departures, container, false);

        TextView headerOrigin = v.findViewById(R.id.dep_arr_header_destination);
        headerOrigin.setText(R.string.dep_arr_header_origin);

        mTimetableTimestampLabel = v.findViewById(R.id.departures_dateTime);
        trainsList = v.findViewById(R.id.departures_list);

        emptyMessage = v.findViewById(R.id.departures_emptyMessage);

        swipeRefresh = v.findViewById(R.id.departures_swiperefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no activity the spinner is not started. When started, it is turned off
                // again in notifyTimetableDataChanged.
                if (activity != null) {
                    swipeRefresh.setRefreshing(true);
                    activity.updateTimeTable();
                }
            }
        });

        trainsList.setDivider(null);
        trainsList.setDividerHeight(0);
        trainsList.setEmptyView(v.findViewById(R.id.departures_empty));

        trainsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                TimetableAdapter adapter = (TimetableAdapter) trainsList.getAdapter();
                // The check is posted to the list so that it runs after the list's next layout
                // pass, when view.getBottom reflects the row's changed size.
                adapter.toggleActive(position, new Callable() {
                    @Override
                    public Object call() throws Exception {
                        trainsList.post(new Runnable() {
                            @Override
                            public void run() {
                                // A negative difference means the row's bottom lies past the
                                // list's height. For example, with a list 800 px high and a row
                                // bottom at 950, the result is -150, so the list scrolls to that
                                // position.
                                if (trainsList.getHeight() - view.getBottom() < 0) {
                                    trainsList.smoothScrollToPosition(position);
                                }
                            }
                        });
                        return null;
                    }
                });
            }
        });

        trainsList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (!listDidTrackScrolling) {
                    if (type == 1) {
                        TrackingManager.trackActionsWithStationInfo("arrival", "scroll");
                    } else {
                        TrackingManager.trackActionsWithStationInfo("departure", "scroll");
                    }
                    listDidTrackScrolling = true;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        platformFilterStateIcon = v.findViewById(R.id.departures_filter);
        ViewGroup filterViewContainer = v.findViewById(R.id.track_filter_container);
        // Starts from the saved track and train-type filters. Each change is saved and updates the
        // icon at once, but the list is rebuilt only when the filter is dismissed.
        filterView = new PlatformFilterView(filterViewContainer, new PlatformFilterInterface() {
            @Override
            public void onValueChanged(PlatformFilterView filterView, String newTracksValue, String newTraintypesValue) {
                PrefUtil.setFilterState(filterScreen, newTracksValue, newTraintypesValue, activity);
                updateFilterIcon(newTracksValue, newTraintypesValue);
            }

            @Override
            public void onFilterDismissed(PlatformFilterView filterView, String newTracksValue, String newTraintypesValue) {
                updateTimeStampAndTimetable();
                updateFilterIcon(newTracksValue, newTraintypesValue);
            }
        }, getTracksFilterSetting(), getTrainsFilterSetting());
        platformFilterStateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A click while the filter is open calls reset; otherwise it opens the filter and
                // tracks that state.
                if (filterView.isVisible()) {
                    filterView.reset();
                } else {
                    filterView.show();
                    if (type == 1) {
                        TrackingManager.trackStatesWithStationInfo("arrival", "filter");
                    } else {
                        TrackingManager.trackStatesWithStationInfo("departure", "filter");
                    }
                }
            }
        });

        // Sets the icon from the restored filter values before any timetable data is shown.
        updateFilterIcon(filterView.getCurrentlySelectedTrackValue(), filterView.getCurrentlySelectedTraintypeValue());

        // Fills the list straight away if a result was already loaded.
        updateTimeStampAndTimetable();

        return v;
    }

    private String getTrainsFilterSetting() {
        return PrefUtil.getTrainFilter(filterScreen, activity);
    }

    private String getTracksFilterSetting() {
        return PrefUtil.getTrackFilter(filterScreen, activity);
    }

    @Override
    public void notifyTimetableDataChanged() {
        swipeRefresh.setRefreshing(false);
        updateTimeStampAndTimetable();
    }

    @Override
    public void updateTimeStampAndTimetable() {
        // Reads the shared static result on every call. While it is null, neither the list nor the
        // label changes.
        timetable = RISTimetable.result;

        // trainsList is null before onCreateView runs, and activity can be null. Each call builds
        // a new adapter from the filter's current selections.
        if (trainsList != null && activity != null && timetable != null) {
            filterView.setAvailablePlatforms(timetable.getAvailableTracks(type));
            filterView.setAvailableTrainTypes(timetable.getAvailableTrainTypes(type));
            TimetableAdapter adapter = new TimetableAdapter(activity, timetable, type, filterView.getCurrentlySelectedTrackValue(),
                    filterView.getCurrentlySelectedTraintypeValue(), activity.getStation().getId());
            trainsList.setAdapter(adapter);
            emptyMessage.setText(adapter.getEmptyMessage());
        }

        // This part runs whether or not the list was rebuilt. The label is null-checked because it
        // exists only after onCreateView.
        if (timetable != null) {
            // The label shows the local time of the update, not the time reported by the timetable
            Calendar c = Calendar.getInstance(Locale.GERMANY);
            Date date = c.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd.MM.yyyy, HH:mm ' Uhr'", Locale.GERMAN);
            String requestTime = sdf.format(date);
            if (mTimetableTimestampLabel != null) {
                mTimetableTimestampLabel.setText(requestTime);
            }
        }
    }

    private void updateFilterIcon(String newTracksValue, String newTraintypesValue) {
        // The checked icon is shown when either value is non-null and is neither "Alle" nor "-1";
        // a null value counts as unfiltered. For example, tracks "Alle" with train types "ICE"
        // shows the checked icon, while "Alle" with null shows the unchecked one.
        if ((newTracksValue != null && !(newTracksValue.equals("Alle") || newTracksValue.equals("-1"))) || (newTraintypesValue != null && !(newTraintypesValue.equals("Alle") || newTraintypesValue.equals("-1")))) {
            platformFilterStateIcon.setImageResource(R.drawable.mapfiltericon_checked);
        } else {
            platformFilterStateIcon.setImageResource(R.drawable.mapfiltericon_unchecked);
        }

    }

}
