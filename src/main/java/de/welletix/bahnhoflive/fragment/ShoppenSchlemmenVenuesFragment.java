/*
 * Shows a set of venues both as a sorted list and as markers on a map. The venues arrive as a JSON
 * string under the "content" argument, with the action bar title under "title". setUIArguments
 * flattens them into (location, venue) rows, which the list adapter sorts and renders.
 * buildMarkers creates markers from the same venues, and showMarkers filters them by zoom and
 * indoor level. The marker callbacks map a clicked marker back to its venue to supply flyout text,
 * open state and logo. onSaveInstanceState writes the venues back as JSON, and onCreateView parses
 * them again before the superclass builds the view.
 */
package de.welletix.bahnhoflive.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.welletix.bahnhoflive.BackHandlingFragment;
import de.welletix.bahnhoflive.MarkerBackingModel;
import de.welletix.bahnhoflive.MeinBahnhofActivity;
import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.facilitystatus.FacilityStatus;
import de.welletix.bahnhoflive.fragment.future.FacilityStatusFragment;
import de.welletix.bahnhoflive.map.MapHelper;
import de.welletix.bahnhoflive.map.marker.MarkerContainer;
import de.welletix.bahnhoflive.map.marker.MeinBahnhofMarker;
import de.welletix.bahnhoflive.model.Venue;
import de.welletix.bahnhoflive.model.VenueComparator;
import de.welletix.bahnhoflive.model.VenueLocation;
import de.welletix.bahnhoflive.util.PrefUtil;
import de.welletix.bahnhoflive.util.TrackingManager;
import de.welletix.bahnhoflive.util.UrlHelper;
import de.welletix.bahnhoflive.util.volley.BahnhofVolley;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShoppenSchlemmenVenuesFragment extends MeinBahnhofMapFragment implements BackHandlingFragment {

    /**
     * Read from the "title" argument, falling back to an empty string when the key is absent.
     */
    private String actionbarTitle;
    private List<Venue> venues;
    /**
     * One row per location, or a single row with a null location for a venue that has none. For
     * example, venue A with two locations and venue B with none give three rows: (A1, A), (A2, A)
     * and (null, B).
     */
    private List<Pair<VenueLocation, Venue>> listContent = new ArrayList<Pair<VenueLocation,Venue>>();
    private ListView venuesList;
    /**
     * Stays null until buildMarkers runs, and is then shared with the superclass's
     * mapMarkersContainer.
     */
    private MarkerContainer venueMarkersContainer;

    @Override
    public String getActionBarTitle() {
        return actionbarTitle;
    }

    @Override
    public boolean isShowingActionBar() {
        return true;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Parsing runs on every setArguments call, so venues and rows always match the latest
        // bundle.
        setUIArguments(args);
    }

    /**
     * Flattens venues into list rows, one row per (location, venue) pair. listContent is filled
     * anew, so arguments applied again after a restore list each venue once.
     */
    public void setUIArguments(Bundle args) {

        this.actionbarTitle = args.getString("title", "");
        venues = Venue.fromJSONArray(args.getString("content"));
        listContent.clear();

        for (Venue v : venues) {
            // A venue without locations still gets a list row, although buildMarkers gives it no
            // marker.
            if (v.getVenueLocations() == null || v.getVenueLocations().isEmpty()) {
                listContent.add(new Pair<VenueLocation, Venue>(null, v));
                continue;
            }
            for (VenueLocation vl : v.getVenueLocations()) {
                listContent.add(new Pair<VenueLocation, Venue>(vl, v));
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores from the keys that onSaveInstanceState wrote, and only when "content" was
        // saved, which happens only if venues was non-null.
        if (savedInstanceState != null) {
            String venuesPayload = savedInstanceState.getString("content", null);
            if (venuesPayload != null) {
                setUIArguments(savedInstanceState);
                // getFragmentContent ignores its rootView argument, so null is accepted; it
                // rebuilds venuesList over the freshly parsed rows.
                getFragmentContent(null);
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Every marker is hidden first and then shown only if the rules pass. Nothing shows when show
     * is false, when the container is not showing, or below zoom 14. Outdoor locations show from
     * zoom 14 on. Indoor ones need zoom 17 or more and the level picker set to their converted
     * level. At zoom 15, for example, only outdoor markers appear.
     */
    public void showMarkerContainerContent(boolean show, MarkerContainer mc) {
        // mMap must already exist, so this runs only after map setup.
        float zoomLevel = mMap.getCameraPosition().zoom;

        for (MeinBahnhofMarker p : mc.getMarkers()) {
            p.getMarker().setVisible(false);
            if (show && mc.isShow() && zoomLevel >= 14f) {
                // The cast assumes each marker in the container was built with a VenueLocation
                // model, as buildMarkers does.
                VenueLocation vl = (VenueLocation) p.getModel();
                if (vl.isIndoor()) {
                    if (zoomLevel >= 17f && mapLevelPicker.getValue() == MapHelper.mapBackspinLevelsToGmaps(vl.getLevelNumber())) {
                        p.getMarker().setVisible(true);
                    }
                } else {
                    p.getMarker().setVisible(true);
                }
            }
        }
    }


    /**
     * Returns null when no venue has a location, and callers fall back on that.
     */
    private VenueLocation getDefaultVenueLocation() {
        VenueLocation defaultVenueLocation = null;

        // take the first location of the first venue that has one
        for (Venue v : venues) {
            if (v.getVenueLocations() == null) {
                continue;
            }
            // The loop body breaks after its first element, so only each venue's first location is
            // considered; an empty list leaves the result null and the scan moves on.
            for (VenueLocation vl : v.getVenueLocations()) {
                defaultVenueLocation = vl;
                break;
            }
            if (defaultVenueLocation != null)
                break;
        }

        return defaultVenueLocation;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_mapfragment;
    }


    @Override
    protected View getFragmentContent(RelativeLayout rootView) {
        // Uses the superclass's activity field; rootView is not needed because the list is
        // returned whole.
        venuesList = new ListView(activity);
        venuesList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        venuesList.setDivider(null);
        venuesList.setBackgroundColor(Color.WHITE);
        // The adapter copies and sorts the rows, so later changes to listContent do not reach this
        // list.
        venuesList.setAdapter(new VenueAdapter(listContent));
        venuesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click can arrive after the fragment is detached, when the cast below would
                // fail.
                if (getActivity() == null) {
                    return;
                }
                // The position refers to the adapter's sorted copy, so it matches the row the user
                // sees.
                Pair<VenueLocation, Venue> clickedListElement = (Pair<VenueLocation, Venue>) parent.getItemAtPosition(position);

                //track screen with shop id
                Venue v = clickedListElement.second;
                // Every venue is tracked with its id except the one whose id is "ServiceStore".
                if (!"ServiceStore".equals(v.getId())) {
                    TrackingManager.trackStatesWithStationInfo(new String[]{"shoppen_schlemmen", "shop", v.getId()});
                }
                ((MeinBahnhofActivity) getActivity())
                        .switchToShoppenSchlemmenDetails(clickedListElement.second, clickedListElement.first);
            }
        });
        return venuesList;
    }

    @Override
    protected boolean buildMarkers() {
        List<MeinBahnhofMarker> venueMarkers = new ArrayList<MeinBahnhofMarker>();
        // With no venues, no container is made and finishMapInit is skipped, yet true is still
        // returned.
        if (venues != null) {
            // add markers for all venues
            for (Venue v : venues) {
                if (v.getVenueLocations() != null) {
                    for (VenueLocation vl : v.getVenueLocations()) {
                        MapHelper.addEinkaufsBahnhofMarker((MeinBahnhofActivity) getActivity(), v, vl, venueMarkers, mMap);
                    }
                }
            }

            // Both fields point to one container, so the superclass and this fragment's show,
            // remove and lookup code act on the same markers; finishMapInit runs only after the
            // container exists.
            mapMarkersContainer = venueMarkersContainer = new MarkerContainer("root", venueMarkers);

            super.finishMapInit();
        }
        return true;

    }

    @Override
    protected void showMarkers() {
        showMarkerContainerContent(true, venueMarkersContainer);

    }

    @Override
    public boolean supportsIndoorMap() {
        return true;
    }

    @Override
    public boolean hasFeatureMap() {

        return false;
    }

    @Override
    protected LatLng getDefaultLocation() {
        // Each call to getDefaultVenueLocation rescans venues; the center is null when no venue
        // has a location.
        return (getDefaultVenueLocation() != null ? getDefaultVenueLocation().getCenter() : null);
    }

    @Override
    protected int getDefaultLevel() {
        // Falls back to the fixed level 100000 when no venue has a location.
        return getDefaultVenueLocation() != null ? getDefaultVenueLocation().getLevelNumber() : 100000;
    }


    @Override
    protected float getDefaultZoom() {
        return 17.9f;
    }


    @Override
    public Venue getVenueForMarker(Marker marker) {
        Venue venue = null;
        // The marker's model is looked up in this fragment's container, but the venue is resolved
        // against the activity's current venues. The instanceof check also covers a null result.
        MarkerBackingModel venueLocationForClickedMarker = MapHelper.findItemForMarker(marker,
                venueMarkersContainer);
        if (venueLocationForClickedMarker instanceof VenueLocation) {

            venue = ((VenueLocation) venueLocationForClickedMarker).findVenueForLocation(activity.getCurrentVenues());
        }
        return venue;
    }

    @Override
    public BaseAdapter getFacilityListAdapter() {
        return null;
    }

    @Override
    public FacilityStatus findFacilityForMarker(Marker marker) {
        return null;
    }

    @Override
    public String getPoiName(Marker marker) {
        Venue venue = getVenueForMarker(marker);
        // Each marker callback resolves the venue afresh; a null venue yields a null name here.
        return venue != null ? venue.getName() : null;
    }

    @Override
    public String getDescription(Marker marker) {
        Venue venue = getVenueForMarker(marker);
        return venue != null ? venue.getDescription() : null;
    }

    @Override
    public String getContent(Marker marker) {
        return null;
    }

    @Override
    public int getStateDescription(Marker marker) {
        Venue venue = getVenueForMarker(marker);
        // An unresolved marker shows the venue_notAvailable text instead of an open state.
        return venue != null ? venue.getOpenStateDescription() : R.string.venue_notAvailable;
    }

    @Override
    public int getStateResource(Marker marker) {
        Venue venue = getVenueForMarker(marker);
        // The state background falls back to venue_open_na_bg when no venue matches.
        return venue != null ? venue.getOpenStateBackgroundResource() : R.drawable.venue_open_na_bg;
    }

    @Override
    public int getLogoResource(Marker marker) {
        return 0;
    }

    @Override
    public String getLogoImageUrl(Marker marker) {
        Venue venue = getVenueForMarker(marker);
        return venue != null ? venue.getRelativeLogoUrl() : null;
    }


    @Override
    protected void removeAllMarkers() {
        MapHelper.removeMarkers(venueMarkersContainer);

    }


    private class VenueAdapter extends BaseAdapter {
        /**
         * The adapter keeps its own list so that sorting with VenueComparator does not reorder the
         * fragment's listContent.
         */
        private List<Pair<VenueLocation, Venue>> content = new ArrayList<Pair<VenueLocation, Venue>>();


        public VenueAdapter(List<Pair<VenueLocation, Venue>> venues) {
            // A null input leaves the list empty and getCount at zero.
            if (venues != null) {
                content.clear();
                content.addAll(venues);

                Collections.sort(content, new VenueComparator());
            }
        }

        @Override
        public int getCount() {
            return content.size();
        }

        @Override
        public Pair<VenueLocation, Venue> getItem(int position) {
            return content.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so no code here relies on item ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final VenuesViewHolder holder;

            // New rows look up their child views once and keep them in a holder tag; recycled rows
            // reuse that holder.
            if (convertView == null) {
                holder = new VenuesViewHolder();
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.item_venuelocation, parent, false);

                holder.name = convertView.findViewById(R.id.item_venue_name);
                holder.image = convertView.findViewById(R.id.item_venue_image);
                holder.description = convertView.findViewById(R.id.item_venue_description);
                holder.open = convertView.findViewById(R.id.item_venue_open);

                convertView.setTag(holder);
            } else {
                holder = (VenuesViewHolder) convertView.getTag();
            }

            Venue item = getItem(position).second;

            holder.name.setText(item.getName());
            // Html.fromHtml strips markup, and newlines are then turned into spaces so the
            // description reads as one run of text.
            String descriptionString = Html.fromHtml(item.getDescription()).toString();
            holder.description.setText(descriptionString.replace('\n', ' '));
            holder.open.setText(item.getOpenStateDescription());
            holder.open.setBackgroundResource(item.getOpenStateBackgroundResource());

            // Logos on the service store icon path use a bundled drawable instead of loading from
            // the network.
            if (item.getRelativeLogoUrl() != null && item.getRelativeLogoUrl().contains("/appbundle/ServiceStoreIcon")) {
                holder.image.setDefaultImageResId(R.drawable.icon_servicestorelist);
                // no url, so the default image resource is shown
                holder.image.setImageUrl(null, BahnhofVolley.getImageLoader());
            } else {
                // The full image URL combines the relative logo path, "png", the request language
                // and "200".
                holder.image.setImageUrl(UrlHelper.getImageUrl(item.getRelativeLogoUrl(), "png",
                        PrefUtil.getLanguageForRequest(activity), "200"), BahnhofVolley.getImageLoader());
            }

            return convertView;
        }

        private class VenuesViewHolder {
            TextView name;
            TextView description;
            TextView open;

            NetworkImageView image;
        }
    }

    @Override
    public boolean showDetailsLinkOnFlyout() {
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved while venues is null, so a restore then skips re-parsing.
        if (venues != null) {
            outState.putString("content", Venue.toJSONArray(venues)
                    .toString());
            outState.putString("title", actionbarTitle);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public View.OnClickListener getElevatorLinkOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The elevator link in the flyout opens the facility status screen in its SAVED
                // mode.
                activity.switchToFacilityStatus(FacilityStatusFragment.SAVED);
            }
        };
    }

}
