/*
 * Shows a sorted list of shopping and dining venue categories beside an indoor map whose markers
 * stand for venue locations. Arguments or saved state supply the action bar title and a JSON
 * string of categories, which setUIArguments parses and sorts, and getFragmentContent builds the
 * list that hands a tapped category to the activity. buildMarkers turns the activity's current
 * venues into markers, records the first qualifying location as the default, and calls
 * finishMapInit. showMarkers then shows only the markers on the level picked, and the flyout
 * getters map a clicked marker back to its VenueLocation and then to its Venue.
 */
package de.welletix.bahnhoflive.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.welletix.bahnhoflive.BackHandlingFragment;
import de.welletix.bahnhoflive.IconMapper;
import de.welletix.bahnhoflive.MarkerBackingModel;
import de.welletix.bahnhoflive.MeinBahnhofActivity;
import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.facilitystatus.FacilityStatus;
import de.welletix.bahnhoflive.fragment.future.FacilityStatusFragment;
import de.welletix.bahnhoflive.map.MapHelper;
import de.welletix.bahnhoflive.map.marker.MarkerContainer;
import de.welletix.bahnhoflive.map.marker.MeinBahnhofMarker;
import de.welletix.bahnhoflive.model.Venue;
import de.welletix.bahnhoflive.model.VenueCategory;
import de.welletix.bahnhoflive.model.VenueLocation;
import de.welletix.bahnhoflive.util.ImageHelper;
import de.welletix.bahnhoflive.util.TextViewImageGetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

/**
 * Map fragment listing the shopping and dining categories beside a map of venue markers; the map is
 * an indoor map with the station's levels.
 */
public class ShoppenSchlemmenCategoryFragment extends MeinBahnhofMapFragment implements
		BackHandlingFragment {

	//UI members
	private ListView categoriesList;
	/**
	 * Also stored as mapMarkersContainer when markers are built; until then it is null, which
	 * showMarkerContainerContent tolerates.
	 */
	private MarkerContainer venueMarkersContainer;

	//Values
	private List<VenueCategory> categories;
	private String actionbarTitle;
	private int imageTargetWidth;
	/**
	 * Set only once, to the first qualifying location in sorted venue order, and never reset, so a
	 * later build keeps the earlier value.
	 */
	public VenueLocation defaultVenueLocation = null;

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
		// Parsing here makes the title and categories available before the view is created.
		setUIArguments(args);
	}

	/**
	 * Reads the "title" key and a "categories" JSON array string in the same form
	 * onSaveInstanceState writes; a null category list is left unsorted and the adapter then shows
	 * no rows.
	 */
	public void setUIArguments(Bundle args) {
		actionbarTitle = args.getString("title");
		categories = VenueCategory.fromJSONArray(args.getString("categories"));
		if (categories != null)
			Collections.sort(categories);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On re-creation, saved state replaces the arguments, and getFragmentContent runs with a
		// null root only to rebuild the list; its return value is dropped.
		if (savedInstanceState != null) {
			setUIArguments(savedInstanceState);
			getFragmentContent(null);
			if (categoriesList != null)
				categoriesList.setAdapter(new ServiceGroupListAdapter(categories));
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void showMarkers() {
		showMarkerContainerContent(venueMarkersContainer);
	}

	private void showMarkerContainerContent(MarkerContainer markerContainer) {
		if (markerContainer != null) {
			// Every marker is hidden first, then only those whose location level, mapped to the
			// map's level numbering, equals the picker's value are shown again.
			for (MeinBahnhofMarker markerWrapper: markerContainer.getMarkers()) {
				markerWrapper.getMarker().setVisible(false);

				// Every marker in this container is built from a VenueLocation, so this cast holds
				// for markers made in buildMarkersAndSetDefault.
				VenueLocation location = (VenueLocation) markerWrapper.getModel();
				if (mapLevelPicker.getValue() == MapHelper.mapBackspinLevelsToGmaps(location.getLevelNumber())) {
					markerWrapper.getMarker().setVisible(true);
				}
			}
		}
	}

	@Override
	public boolean hasFeatureMap() {
		return false;
	}

	public void buildMarkersAndSetDefault(List<Venue> venues) {

		// Null or empty input returns before any container is built or finishMapInit runs.
		if (venues == null || venues.size() == 0)
			return;

		// Sorting decides which location becomes the default: that of the first venue in sort
		// order with a matching category and at least one location.
		Collections.sort(venues);

		List<MeinBahnhofMarker> mbMarker = new ArrayList<MeinBahnhofMarker>();
		String catId = "";
		for (Venue venue : venues) {
			JSONArray venueCategories = venue.getCategories();

			if (venueCategories != null)
				for (int i = 0; i < venueCategories.length(); i++) {
					// Each category id is resolved to a name through the activity; the venue's
					// first location gets one marker per matching category id.
					catId = venueCategories.optJSONObject(i).optString("id", "");
					if (activity.getNameForVenueCategoryId(catId).equals("Shoppen & Schlemmen") && venue.getVenueLocations().size() > 0) {
						VenueLocation venueLocation = venue.getVenueLocations().get(0);

						if (defaultVenueLocation == null) {
							defaultVenueLocation = venueLocation;
						}

						MapHelper.addEinkaufsBahnhofMarker(activity, venue, venueLocation, mbMarker, mMap);

					}
				}
		}

		// The same container serves as the base map's container and this fragment's own, and it
		// must be set before finishMapInit.
		mapMarkersContainer = venueMarkersContainer = new MarkerContainer("root", mbMarker);

		super.finishMapInit();
	}

	private VenueLocation getDefaultVenueLocation() {
		return defaultVenueLocation;
	}

	@Override
	protected boolean buildMarkers() {
		// Reports success even when buildMarkersAndSetDefault returned early for missing venues.
		buildMarkersAndSetDefault(activity.getCurrentVenues());
		return true;
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_mapfragment;
	}

	@Override
	protected View getFragmentContent(RelativeLayout rootView) {
		// fill in content
		categoriesList = new ListView(getActivity());
		// The list is built fresh on each call and rootView is never read, which is why
		// onCreateView can pass null.
		categoriesList.setDivider(new ColorDrawable(getResources().getColor(R.color.lines_lightgrey)));
		categoriesList.setDividerHeight(1);
		categoriesList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		categoriesList.setBackgroundColor(Color.WHITE);

		categoriesList.setAdapter(new ServiceGroupListAdapter(categories));
		// Taps pass the chosen category to the hosting activity and are ignored once the fragment
		// has no activity.
		categoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (getActivity() == null)
					return;

				VenueCategory cat = (VenueCategory) categoriesList.getItemAtPosition(position);
				((MeinBahnhofActivity) getActivity()).switchToShoppenSchlemmenVenueList(cat);
			}
		});

		// Read by the adapter when rows render, to size images embedded in category names.
		imageTargetWidth = ImageHelper.getImagewidthTarget(activity);

		return categoriesList;
	}

	@Override
	public boolean supportsIndoorMap() {
		return true;
	}

	@Override
	protected LatLng getDefaultLocation() {
		// Uses the centre of the default venue location, falling back to the station's location
		// when there is no default or its centre is null.
		LatLng latLng = null;
		VenueLocation defaultLocation = getDefaultVenueLocation();
		if (defaultLocation != null)
			latLng = defaultLocation.getCenter();

		if (latLng == null) {
			latLng = activity.getStation().getLocation();
		}
		return latLng;
	}

	@Override
	protected float getDefaultZoom() {
		return 17.9f;
	}

	@Override
	public String getPoiName(Marker marker) {
		Venue venue = getVenueForMarker(marker);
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
		// A marker with no resolvable venue gets the not-available text, matching the
		// not-available background below.
		return venue != null ? venue.getOpenStateDescription() : R.string.venue_notAvailable;
	}

	@Override
	public int getStateResource(Marker marker) {
		Venue venue = getVenueForMarker(marker);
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
	public Venue getVenueForMarker(Marker marker) {
		Venue venue = null;

		// The backing model is looked up in this fragment's container; only a VenueLocation is
		// resolved to a venue among the activity's current venues, and any failed step yields
		// null, which the flyout getters above turn into null text or not-available resources.
		MarkerBackingModel venueLocationForClickedMarker = MapHelper.findItemForMarker(marker, venueMarkersContainer);
		if (activity != null && venueLocationForClickedMarker != null && venueLocationForClickedMarker instanceof VenueLocation) {
			final VenueLocation venueLocation = (VenueLocation) venueLocationForClickedMarker;
			venue = venueLocation.findVenueForLocation(activity.getCurrentVenues());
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
	protected int getDefaultLevel() {
		// This fallback is returned unchanged while no default location has been found.
		int level = 100000;
		VenueLocation defaultLocation = getDefaultVenueLocation();
		if (defaultLocation != null)
			level = defaultLocation.getLevelNumber();

		return level;
	}

	@Override
	protected void removeAllMarkers() {
		MapHelper.removeMarkers(venueMarkersContainer);
	}

	@Override
	public boolean showDetailsLinkOnFlyout() {
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The title is saved only together with the categories; with null categories neither key
		// is written.
		if (categories != null) {
			outState.putString("categories", VenueCategory.toJSONArray(categories).toString());
			outState.putString("title", actionbarTitle);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public View.OnClickListener getElevatorLinkOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the facility status screen with the SAVED option.
				activity.switchToFacilityStatus(FacilityStatusFragment.SAVED);

			}
			
		};
	}

	private class ServiceGroupListAdapter extends BaseAdapter {
		/**
		 * The adapter keeps its own list; setContent clears and refills it, treats null as empty,
		 * then notifies the list view.
		 */
		private List<VenueCategory> content = new ArrayList<>();

		public ServiceGroupListAdapter(List<VenueCategory> content) {
			setContent(content);
		}

		public void setContent(List<VenueCategory> content) {
			this.content.clear();
			if (content != null)
				this.content.addAll(content);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return content.size();
		}

		@Override
		public VenueCategory getItem(int position) {
			return content.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler finds items by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new holder is made on each call but replaced by the tagged one when a recycled
			// view comes in.
			ServiceGroupViewHolder holder = new ServiceGroupViewHolder();

			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.item_service_overview, parent, false );
				holder.title = convertView.findViewById(R.id.service_title);
				holder.icon = convertView.findViewById(R.id.service_icon);
				convertView.setTag(holder);
			} else {
				holder = (ServiceGroupViewHolder) convertView.getTag();
			}
			VenueCategory item = getItem(position);

			// Set data into views
			if (item.getName() != null) {
				// Category names are rendered as HTML, with embedded images loaded through
				// TextViewImageGetter at imageTargetWidth.
				holder.title.setText(Html.fromHtml(item.getName(), new TextViewImageGetter(holder.title, imageTargetWidth), null));				
			} else {
				holder.title.setText(null);
			}
			
			// Set icon for service
			BitmapDrawable bd=(BitmapDrawable)getResources().getDrawable(IconMapper.iconForShoppenSchlemmenType(item.getName()));
			int targetSize = getResources().getDimensionPixelSize(R.dimen.serviceOverview_iconSize);
			Bitmap icon = Bitmap.createScaledBitmap(bd.getBitmap(),targetSize, targetSize,true);
			holder.icon.setImageBitmap(icon);
			return convertView;
		}

		private class ServiceGroupViewHolder {
			TextView title;
			ImageView icon;
		}
	}
}
