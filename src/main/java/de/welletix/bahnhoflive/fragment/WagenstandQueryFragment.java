/*
 * Offers a form to search the station's train formations, either by platform and time or by train
 * number. Building the view fills the time field with the current time, shows a platform spinner
 * holding only a placeholder, and refills that spinner once the platforms request answers; the
 * search button runs a WagenstandRequestManager lookup. A non-empty result switches the activity
 * to the formation screen with a heading made from the search values, while an empty result or a
 * failure shows the no-result text.
 */
package de.welletix.bahnhoflive.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.RestHelper;
import de.welletix.bahnhoflive.RestListener;
import de.welletix.bahnhoflive.util.TimestampHelper;
import de.welletix.bahnhoflive.wagenstand.WagenstandPlatformsRequest;
import de.welletix.bahnhoflive.wagenstand.WagenstandRequest;
import de.welletix.bahnhoflive.wagenstand.WagenstandRequestManager;
import de.welletix.bahnhoflive.wagenstand.models.Track;
import de.welletix.bahnhoflive.wagenstand.models.Wagenstand;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Searches the train formations of the station: by platform and time, or by train number.
 */
public class WagenstandQueryFragment extends MeinBahnhofFragment {

    /**
     * The spinner's first entry, standing for no chosen platform; it goes into the search
     * parameters as it is and is only dropped from the heading.
     */
    private static final String ANY_PLATFORM = "-";

    private String title;
    private Spinner platform;
    private EditText time;
    private EditText trainNumber;
    private TextView noResult;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        title = args.getString("title");
    }

    @Override
    public boolean isShowingActionBar() {
        return true;
    }

    @Override
    public String getActionBarTitle() {
        return title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wagenstand_query, container, false);
        platform = v.findViewById(R.id.wagenstandQuery_platform);
        time = v.findViewById(R.id.wagenstandQuery_time);
        trainNumber = v.findViewById(R.id.wagenstandQuery_trainNumber);
        noResult = v.findViewById(R.id.wagenstandQuery_noResult);
        // Formatted as hours and minutes in the device's time zone, for example 14:05.
        time.setText(new SimpleDateFormat("HH:mm", Locale.GERMAN).format(new Date()));
        // The placeholder list is shown at once, so a search can run before the platforms arrive.
        showPlatforms(new ArrayList<Track>());
        // The platforms request uses the station's id, and on failure the spinner keeps only the
        // placeholder.
        RestHelper.getQueue().add(new WagenstandPlatformsRequest(new Response.Listener<List<Track>>() {
            @Override
            public void onResponse(List<Track> tracks) {
                showPlatforms(tracks);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, activity.getStation().getId()));

        v.findViewById(R.id.wagenstandQuery_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
        return v;
    }

    private void showPlatforms(List<Track> tracks) {
        // When activity is null, the spinner is left as it is.
        if (activity == null) {
            return;
        }
        List<String> names = new ArrayList<>();
        names.add(ANY_PLATFORM);
        for (Track track : tracks) {
            names.add(track.getName());
        }
        platform.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, names));
    }

    /**
     * A train number, when given, is searched alone; else the platform and time.
     */
    private void search() {
        noResult.setVisibility(View.GONE);
        String number = trainNumber.getText().toString().trim();
        // An empty or whitespace-only number counts as no number.
        final String searchedNumber = TextUtils.isEmpty(number) ? null : number;
        // With a number, time and platform are both null; for example entering 599 searches only
        // train 599, whatever the time field and spinner hold.
        final String searchedTime = searchedNumber == null ? time.getText().toString().trim() : null;
        final String searchedPlatform = searchedNumber == null ? (String) platform.getSelectedItem() : null;
        Map<String, Object> params = WagenstandRequest.buildRequestParameters(searchedTime, searchedPlatform, null, searchedNumber);
        // The search uses the station's id and its EVA ids, read from the activity at the moment
        // of the search.
        new WagenstandRequestManager(new RestListener() {
            @Override
            public void onSuccess(Object payload) {
                // The payload is cast unchecked to a list of Wagenstand before the activity is
                // checked.
                ArrayList<Wagenstand> found = (ArrayList<Wagenstand>) payload;
                if (activity == null) {
                    return;
                }
                // An empty result shows the no-result text and keeps the form open.
                if (found.isEmpty()) {
                    noResult.setVisibility(View.VISIBLE);
                } else {
                    // The heading uses the searched values with the placeholder turned into null,
                    // so time 14:05 with the placeholder gives a heading with a time and no
                    // platform.
                    activity.switchToWagenstand(Wagenstand.getFormattedStringFromParameters(searchedTime,
                            ANY_PLATFORM.equals(searchedPlatform) ? null : searchedPlatform, searchedNumber),
                            found, null, TimestampHelper.makeTimestamp());
                }
            }

            @Override
            public void onFail(Object reason) {
                // A failure shows the same no-result text, but only while the activity is set.
                if (activity != null) {
                    noResult.setVisibility(View.VISIBLE);
                }
            }
        }).loadWagenstand(params, activity.getStation().getId(), activity.getStation().getEvaIds());
    }
}
