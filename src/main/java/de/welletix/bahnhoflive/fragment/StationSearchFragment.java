/*
 * Runs the home screen where the user picks a station: a box under the search field shows up to
 * three stations from one of four sources, which are typed search, previously chosen stations,
 * stations near the current location, or a default list. suggestionsOrigin records which source
 * filled stations; updateSuggestionsBox uses it for the title, and retrieveCurrentLocation uses it
 * to decide which request to repeat. onResume normally calls resetSuggestionData, which picks a
 * source and starts a request. The response listener stores stations and redraws the box. Tapping
 * a row saves the station and hands it to the activity's loader. Typing is debounced by 300 ms,
 * and a missing location permission swaps the content for an inline dialog view.
 */
package de.welletix.bahnhoflive.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.RestHelper;
import de.welletix.bahnhoflive.RestListener;
import de.welletix.bahnhoflive.location.GPSLocationManager;
import de.welletix.bahnhoflive.model.Station;
import de.welletix.bahnhoflive.requests.stationInfo.StationLookupRequest;
import de.welletix.bahnhoflive.ui.MBTextView;
import de.welletix.bahnhoflive.util.PrefUtil;
import de.welletix.bahnhoflive.util.TrackingManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class StationSearchFragment extends MeinBahnhofFragment {

    /**
     * Static, so it is shared by every instance in the process: the "start" state is tracked once,
     * not once per fragment.
     */
    private static boolean trackedStart = false;
    /**
     * The ORIGIN_* values name the source of the current stations list and select the title branch
     * in updateSuggestionsBox.
     */
    private static final int ORIGIN_DEFAULT = 0;
    private static final int ORIGIN_PREVIOUS = 1;
    private static final int ORIGIN_LOCATION = 2;
    private static final int ORIGIN_SEARCH = 3;
    private static final int ORIGIN_NONE = 4;

    private EditText searchField;
    private ImageView searchFieldCancel;
    private View webViewContainer;
    private WebView webView;
    private View webViewLayerClose;
    private TextView imprintLink;
    private TextView privacyLink;
    private View linkDivider;
    /**
     * Top of the imprint link at its first recorded layout; 0 means not yet recorded.
     */
    private int initialLinkPos = 0;
    private LinearLayout suggestionsBox;
    /**
     * Replaced wholesale by each successful response or by the stored previous list; only its
     * first MAX_SUGGESTIONS entries are shown.
     */
    private List<Station> stations = new ArrayList<>();
    private TextView suggestionsTitle;
    private TextView suggestionsMessage;
    private int suggestionsOrigin = ORIGIN_DEFAULT;
    private Location currentLocation;
    private final int MAX_SUGGESTIONS = 3;
    private final int MIN_CHARACTERS_BEFORE_QUERYING_API = 3;
    private Handler delayedSearchHandler = new Handler();
    /**
     * Reads the field when it runs, not when it is posted, so the query always uses the text
     * present 300 ms after the last keystroke.
     */
    private Runnable delayedSearchRunnable = new Runnable() {
        @Override
        public void run() {
            String searchValue = searchField.getText().toString();
            requestStationSuggestions(searchValue);
        }
    };
    private View content;
    private View locationDialog;
    private boolean dialogIsShowing = false;

    @Override
    public String getActionBarTitle() {
        return null;
    }

    @Override
    public boolean isShowingActionBar() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        PrefUtil.resetFilterState(activity);

        setupLocationDialog(v);
        setupLinks(v);
        // On tablets any change of the content's bounds pushes it down by 27% of the screen
        // height, e.g. 1920 px tall gives a translation of 518.4 px; phones keep the layout
        // position.
        content.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (getResources().getBoolean(R.bool.isTablet) && (left != oldLeft || right != oldRight || top != oldTop || bottom != oldBottom)) {
                    v.setTranslationY(getResources().getDisplayMetrics().heightPixels * 0.27f);
                }
            }
        });
        searchField = v.findViewById(R.id.home_searchfield);
        searchFieldCancel = v.findViewById(R.id.home_searchfieldCancel);
        suggestionsBox = v.findViewById(R.id.home_suggestionsbox);
        suggestionsTitle = v.findViewById(R.id.home_suggestionstitle);
        suggestionsMessage = v.findViewById(R.id.home_suggestionsMessage);

        // Set before the listener is attached, so short input typed before any suggestions arrive
        // still triggers a reset.
        suggestionsOrigin = ORIGIN_NONE;

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With 3 or more characters a search is scheduled. Typing "Ber" then "Berl" within
                // 300 ms removes the first pending run, so only one request goes out, for "Berl".
                if(s.toString().length() >= MIN_CHARACTERS_BEFORE_QUERYING_API) {
                    suggestionsOrigin = ORIGIN_SEARCH;
                    delayedSearchHandler.removeCallbacks(delayedSearchRunnable);
                    delayedSearchHandler.postDelayed(delayedSearchRunnable, 300L);
                } else {
                    // Below the threshold the box is rebuilt only if it showed search results or
                    // nothing. A previous, location or default list stays visible while the user
                    // types one or two characters over it.
                    if (suggestionsOrigin == ORIGIN_SEARCH || suggestionsOrigin == ORIGIN_NONE) {
                        resetSuggestionData();
                    }
                }
                // An empty field shows the location button; any text turns the same image into a
                // clear button.
                if (s.toString().length() < 1) {
                    setLocationModeButton(true);
                } else {
                    setLocationModeButton(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The field starts empty, so it starts in location mode, matching the rule in
        // onTextChanged.
        setLocationModeButton(true);

        showOnBoardingIfNeccessary();

        return v;
    }

    /**
     * The flag is written before switching, so onboarding is shown once even if the switch leaves
     * this fragment.
     */
    private void showOnBoardingIfNeccessary() {
        if (!PrefUtil.hasOnboardingBeenShown(getActivity())) {
            PrefUtil.setOnboardingShownForVersion(getActivity());
            activity.switchToOnboarding();
        }
    }

    private void setupLinks(View v) {
        webView = v.findViewById(R.id.webview);
        webViewContainer = v.findViewById(R.id.home_webview);
        webViewLayerClose = v.findViewById(R.id.home_webView_close);
        webViewLayerClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeWebView();
            }
        });
        linkDivider = v.findViewById(R.id.home_linkdivider);

        imprintLink = v.findViewById(R.id.home_imprintLink);
        SpannableString imprintSpan = new SpannableString(getString(R.string.menu_imprint));
        imprintSpan.setSpan(new UnderlineSpan(), 0, imprintSpan.length(), 0);
        imprintLink.setText(imprintSpan);

        privacyLink = v.findViewById(R.id.home_privacyLink);
        SpannableString privacySpan = new SpannableString("Datenschutz");
        privacySpan.setSpan(new UnderlineSpan(), 0, privacySpan.length(), 0);
        privacyLink.setText(privacySpan);
        imprintLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackingManager.trackState("imprint");
                MeinBahnhofFragment frag = new ImprintFragment();
                Bundle args = new Bundle();
                args.putString("url", "imprint.html");
                args.putString("title", "Impressum");
                frag.setArguments(args);
                // Both links open the same ImprintFragment with a different url and title
                // argument. The back stack entry lets the back button return to this screen.
                getFragmentManager().beginTransaction().replace(R.id.container, frag, "meinbahnhof").addToBackStack(null).commit();
            }
        });

        privacyLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackingManager.trackState("data_protection");
                MeinBahnhofFragment frag = new ImprintFragment();
                Bundle args = new Bundle();
                args.putString("url", "datenschutz.html");
                args.putString("title", "Datenschutz");
                frag.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.container, frag, "meinbahnhof").addToBackStack(null).commit();
            }
        });

        // hide the links once they are pushed above their initial position (e.g. by the soft keyboard)
        imprintLink.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The first call with a non-zero top fixes the reference. If the first layout
                // reports top 0, the value is taken again on the next layout.
                if(initialLinkPos == 0) {
                    initialLinkPos = top;
                }

                // A smaller top means the links moved up, e.g. when the soft keyboard shrinks the
                // window, so all three are hidden. They reappear once they are back at or below
                // the reference.
                if(top<initialLinkPos) {
                    imprintLink.setVisibility(View.INVISIBLE);
                    privacyLink.setVisibility(View.INVISIBLE);
                    linkDivider.setVisibility(View.INVISIBLE);
                } else {
                    imprintLink.setVisibility(View.VISIBLE);
                    privacyLink.setVisibility(View.VISIBLE);
                    linkDivider.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Swaps both the icon and the click action of the one button next to the search field, so the
     * two modes never share a listener.
     */
    private void setLocationModeButton(boolean locationMode) {
        if(locationMode) {
            searchFieldCancel.setImageResource(R.drawable.query_location);
            searchFieldCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GPSLocationManager.getInstance(getActivity());
                    if (GPSLocationManager.isLocationServicesAllowed(getActivity())) {
                        // With permission, the button asks for nearby stations and switches to
                        // clear mode, because the field now has results to clear. Without
                        // permission, the inline dialog is shown.
                        suggestionsOrigin = ORIGIN_LOCATION;
                        requestStationSuggestions(null);
                        setLocationModeButton(false);
                    } else {
                        showLocationPermissionDialog();
                    }
                }
            });
        } else {
            searchFieldCancel.setImageResource(R.drawable.textinputcancel);
            searchFieldCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text fires onTextChanged first, then the explicit reset picks a
                    // fallback source whatever the previous origin was.
                    searchField.setText(null);
                    resetSuggestionData();
                }
            });
        }
    }

    /**
     * Chooses the source in a fixed priority: typed text of 3 or more characters, then stored
     * previous stations, then location if allowed, else the default list. The location branch is
     * asynchronous: retrieveCurrentLocation requests suggestions only once a fix arrives and the
     * origin is still ORIGIN_LOCATION. The activity null check skips everything while the fragment
     * is detached.
     */
    protected void resetSuggestionData() {
        if(activity!=null) {
            Log.e("KK", "resetSuggestionData");
            suggestionsOrigin = ORIGIN_NONE;
            // Cancelling queued lookups and the pending typed search first keeps a slower, older
            // response from overwriting the list that this call is about to produce.
            RestHelper.getQueue().cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return request instanceof StationLookupRequest;
                }
            });
            // Removing the pending debounced run stops it from firing after this reset and
            // replacing the list chosen here.
            delayedSearchHandler.removeCallbacks(delayedSearchRunnable);
            if(searchField.getText().toString().length() >= MIN_CHARACTERS_BEFORE_QUERYING_API) {
                suggestionsOrigin = ORIGIN_SEARCH;
                requestStationSuggestions(searchField.getText().toString());
            } else if(PrefUtil.hasPreviousStations(activity)) {
                suggestionsOrigin = ORIGIN_PREVIOUS;
                stations = PrefUtil.getPreviouslyRequestedStations(activity, null);
                updateSuggestionsBox();
            } else {
                GPSLocationManager.getInstance(getActivity());
                if (GPSLocationManager.isLocationServicesAllowed(getActivity())) {
                    suggestionsOrigin = ORIGIN_LOCATION;
                    retrieveCurrentLocation();
                } else {
                    suggestionsOrigin = ORIGIN_DEFAULT;
                    requestDefaultStations();
                }
            }
        }
    }

    /**
     * Sets the title for the current origin, then rebuilds the rows. For ORIGIN_SEARCH the title
     * appears only as a "no result" heading with the message below it; when there are hits it is
     * hidden. Every call first restores the title and hides the message, so a previous no-result
     * state does not linger.
     */
    protected void updateSuggestionsBox() {
        if(activity!=null) {
            suggestionsTitle.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.home_suggestionsbox_paddingH));
            suggestionsTitle.setVisibility(View.VISIBLE);
            suggestionsMessage.setVisibility(View.GONE);
            switch(suggestionsOrigin) {
                case ORIGIN_DEFAULT:
                    suggestionsTitle.setText(R.string.home_suggestionsTitleDefault);
                    suggestionsTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.query_recent), null, null, null);
                    break;

                case ORIGIN_LOCATION:
                    suggestionsTitle.setText(R.string.home_suggestionsTitleLocation);
                    Drawable location = getResources().getDrawable(R.drawable.query_location);
                    location.setBounds(0, 0, location.getIntrinsicWidth(), location.getIntrinsicHeight());
                    suggestionsTitle.setCompoundDrawables(location, null, null, null);
                    break;

                case ORIGIN_PREVIOUS:
                    suggestionsTitle.setText(R.string.home_suggestionsTitlePreviously);
                    Drawable recent = getResources().getDrawable(R.drawable.query_recent);
                    recent.setBounds(0, 0, recent.getIntrinsicWidth(), recent.getIntrinsicHeight());
                    suggestionsTitle.setCompoundDrawables(recent, null, null, null);
                    break;

                case ORIGIN_SEARCH:
                    if(stations==null || stations.isEmpty()) {
                        suggestionsMessage.setVisibility(View.VISIBLE);
                        suggestionsTitle.setCompoundDrawables(null, null, null, null);
                        suggestionsTitle.setText(R.string.home_suggestionsTitleNoResult);
                        suggestionsTitle.setVisibility(View.VISIBLE);
                    } else {
                        suggestionsTitle.setVisibility(View.GONE);
                    }
                    break;
                case ORIGIN_NONE:
                    suggestionsTitle.setVisibility(View.GONE);
                    break;
            }
            List<View> oldSuggestionViews = new ArrayList<View>();
            for(int i = 0; i<suggestionsBox.getChildCount(); i++) {
                View child = suggestionsBox.getChildAt(i);
                // The title and message views live inside the same container and are reused, so
                // only dynamically added rows are removed. Collecting them first avoids changing
                // the child indices while iterating.
                if(child.getId() != R.id.home_suggestionstitle && child.getId() != R.id.home_suggestionsMessage) {
                    oldSuggestionViews.add(child);
                }
            }
            for(View v : oldSuggestionViews) {
                suggestionsBox.removeView(v);
            }

            if(stations!=null && !stations.isEmpty()) {
                try {
                    // Shows at most three rows: five stations give three rows, two stations give
                    // two, and an empty or null list gives none.
                    for(int i = 0; i<Math.min(MAX_SUGGESTIONS, stations.size()); i++) {
                        addSuggestionToBox(stations.get(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds one clickable row for a station and appends it to suggestionsBox.
     */
    private void addSuggestionToBox(final Station station) throws JSONException {
        final MBTextView suggestion = new MBTextView(activity);
        suggestion.setBackgroundResource(R.drawable.suggestionbackground);
        int paddingH = getResources().getDimensionPixelOffset(R.dimen.home_suggestionstitle_paddingH);
        int paddingTop = getResources().getDimensionPixelOffset(R.dimen.home_suggestionsitem_paddingTop);
        int paddingBottom = getResources().getDimensionPixelOffset(R.dimen.home_suggestionsitem_paddingBottom);
        suggestion.setPadding(paddingH, paddingTop, paddingH, paddingBottom);
        // The view is added before its layout params are touched: addView supplies default
        // LinearLayout params when none are set, so getLayoutParams is non-null and the cast below
        // succeeds.
        suggestionsBox.addView(suggestion);
        suggestion.setSingleLine(true);
        suggestion.setGravity(Gravity.CENTER_VERTICAL);
        suggestion.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_28));
        suggestion.setEllipsize(TextUtils.TruncateAt.END);
        suggestion.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.edittext_rectangle));
        suggestion.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
        suggestion.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        ((LinearLayout.LayoutParams) suggestion.getLayoutParams()).bottomMargin = getResources().getDimensionPixelOffset(R.dimen.home_suggestionsitem_marginBottom);
        suggestion.setText(station.getTitle());
        suggestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity!=null) {
                    // The chosen station is stored first, so it appears in the previous list on
                    // the next reset. Then the two PDF files in the app's files directory are
                    // deleted before the loader starts.
                    PrefUtil.putPreviouslyRequestedStation(activity, station);
                    File f = new File(activity.getFilesDir(), "stationmap.pdf");
                    if (f.exists()) {
                        f.delete();
                    }
                    f = new File(activity.getFilesDir(), "tracks.pdf");
                    if (f.exists()) {
                        f.delete();
                    }
                    activity.switchToLoader(station);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // With permission, the "asked" flag is reset and a location fix is requested. Without
        // permission, the stored preference decides whether the inline dialog replaces the
        // content.
        GPSLocationManager.getInstance(getActivity());
        boolean locationEnabled = GPSLocationManager.isLocationServicesAllowed(getActivity());
        if (locationEnabled) {
            PrefUtil.resetAskedForLocation(activity);
            retrieveCurrentLocation();
        }

        if (!locationEnabled && PrefUtil.shouldAskForLocation(activity)) {
            showLocationPermissionDialog();
        } else {
            // This branch also runs when location is enabled, so a location fetch and a suggestion
            // reset can both be in flight. The fix callback re-queries only for the origin that is
            // current when it arrives.
            content.setVisibility(View.VISIBLE);
            locationDialog.setVisibility(View.GONE);

            resetSuggestionData();
        }

        // Guarded by the static flag, so returning to this screen does not track "start" again.
        if(!trackedStart) {
            TrackingManager.trackState("start");
            trackedStart = true;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard on pause, so it is not left open over the next screen.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }

    /**
     * Passing null asks for stations near currentLocation, which may still be null if no fix has
     * arrived. Any non-null text, even empty, is sent as a text query with no location.
     */
    protected void requestStationSuggestions(String station) {

        // The length test holds for every non-null string, so useLocation is true only when
        // station is null.
        boolean useLocation = !(station != null && station.length() >= 0);

        RestHelper.getInstance().requestLocationSuggestions(station,
                (useLocation) ? currentLocation : null,
                new RestListener() {
                    @Override
                    public void onSuccess(Object payload) {
                        // The listener overwrites stations and redraws with the origin current at
                        // response time. It does not check which request it answers.
                        stations = (List<Station>) payload;
                        updateSuggestionsBox();
                    }

                    @Override
                    public void onFail(Object reason) {
                        showDialogSearchFailed();
                    }
                });
    }

    private void requestDefaultStations() {
        // On failure only a log line is written, so the box keeps whatever it showed before.
        RestHelper.getInstance().queueDefaultStationsRequest(new RestListener() {
            @Override
            public void onSuccess(Object payload) {
                stations = (List<Station>) payload;
                updateSuggestionsBox();
            }

            @Override
            public void onFail(Object reason) {
                Log.e("KK", "default station request failed");
            }
        });
    }

    /**
     * The links are disabled while the dialog covers the content. Both dialog buttons enable them
     * again.
     */
    private void showLocationPermissionDialog() {
        content.setVisibility(View.GONE);
        locationDialog.setVisibility(View.VISIBLE);
        privacyLink.setEnabled(false);
        imprintLink.setEnabled(false);
    }

    private void setupLocationDialog(View v) {
        content = v.findViewById(R.id.home_contentContainer);
        locationDialog = v.findViewById(R.id.home_dlg_location);
        locationDialog.findViewById(R.id.dlg_location_buttonCancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel records that the user was asked, restores the content and fills
                        // the box from a source that needs no location permission at this point.
                        PrefUtil.noteAskedForLocation(activity);
                        content.setVisibility(View.VISIBLE);
                        locationDialog.setVisibility(View.GONE);

                        resetSuggestionData();
                        privacyLink.setEnabled(true);
                        imprintLink.setEnabled(true);
                    }
                });
        locationDialog.findViewById(R.id.dlg_location_buttonOk)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity != null) {
                            // Opens the system location settings. When the user returns, onResume
                            // checks the permission again and either shows the content or the
                            // dialog.
                            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            privacyLink.setEnabled(true);
                            imprintLink.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * Stores the fix and repeats the request that matches the current origin: nearby stations for
     * ORIGIN_LOCATION, or the current text for ORIGIN_SEARCH. Null fixes are ignored, so
     * currentLocation keeps its last value.
     */
    private void retrieveCurrentLocation() {
        if (getActivity() != null) {
            GPSLocationManager.getInstance(getActivity()).requestSingleLocation(getActivity(), new GPSLocationManager.GPSLocationManagerListener() {
                @Override
                public void didUpdateLocation(Location location) {
                    if (location != null) {
                        currentLocation = location;
                        if (suggestionsOrigin == ORIGIN_LOCATION) {
                            requestStationSuggestions(null);
                        }
                        if (suggestionsOrigin == ORIGIN_SEARCH && searchField != null) {
                            requestStationSuggestions(searchField.getText().toString());
                        }
                    }
                }
            });
        }
    }

    /**
     * dialogIsShowing lets several quick failures open only one dialog. It is cleared on OK and on
     * cancel. The isAdded, isDetached and activity checks skip building a dialog while the
     * fragment is not attached.
     */
    private void showDialogSearchFailed() {
        if (dialogIsShowing == false) {
            if (isAdded() && !isDetached() && activity != null) {
                dialogIsShowing = true;
                 new AlertDialog.Builder(activity)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.dialog_searchFailedMessage)
                        .setCancelable(true)
                         .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialogIsShowing = false;
                                dialog.dismiss();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialogIsShowing = false;
                    }
                })
                         .show();
            }
        }

    }

    /**
     * Hides the web view layer and clears its history, so the back history of one page does not
     * carry over to the next.
     */
    protected void closeWebView() {
        webViewContainer.setVisibility(View.GONE);
        webView.clearHistory();
    }
}
