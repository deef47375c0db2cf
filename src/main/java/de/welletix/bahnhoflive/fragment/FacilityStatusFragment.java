/*
 * Shows elevator facility statuses both as a list below a map and as markers on that map.
 * getFragmentContent builds the list and its adapter from the activity's facility status, filtered
 * to elevators. buildMarkers and getDefaultLocation later read that same adapter, so they rely on
 * getFragmentContent having run first. Every per-marker flyout query (title, description, state,
 * icon) goes through findFacilityForMarker and falls back to a fixed default when no facility
 * matches. Indoor levels are not supported, and the level picker is hidden on every resume.
 */
package de.welletix.bahnhoflive.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.welletix.bahnhoflive.MarkerBackingModel;
import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.facilitystatus.FacilityStatus;
import de.welletix.bahnhoflive.map.marker.MarkerContainer;
import de.welletix.bahnhoflive.map.marker.MeinBahnhofMarker;
import de.welletix.bahnhoflive.model.Venue;

import java.util.ArrayList;
import java.util.List;

public class FacilityStatusFragment extends MeinBahnhofMapFragment {
	
	private ListView facilitiesList;
	private FacilitiesAdapter facilitiesAdapter;

	public FacilityStatusFragment() {
		super();
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}

	@Override
	public String getActionBarTitle() {
		return "Anlagenverf\u00fcgbarkeit";
	}

	@Override
	public boolean isShowingActionBar() {
		return true;
	}

	@Override
	public Venue getVenueForMarker(Marker marker) {
		return null;
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_mapfragment;
	}
	
	@Override
	public String getPoiName(Marker marker) {
		// Every matched facility is titled "Aufzug", the same label the list rows use.
		String title = null;
		FacilityStatus fs = findFacilityForMarker(marker);
		if (fs != null) {
			title = "Aufzug";
		}
		return title;
	}	

	
	
	@Override
	protected LatLng getDefaultLocation() {
		return getFirstFacilityItemWithLocation();
	}

	/**
	 * Centers the camera on the first adapter entry. An empty list, or a first entry that is not a
	 * FacilityStatus, falls back to 0,0.
	 */
	private LatLng getFirstFacilityItemWithLocation() {
		LatLng location; 
		if (facilitiesAdapter.getCount() == 0) {
			location = new LatLng(0.0, 0.0);
		}
		else {
			FacilityStatus facilityStatus = facilitiesAdapter.getItem(0);
			 location = facilityStatus != null ? facilityStatus.getPosition() : new LatLng(0.0, 0.0);
		}
		return location;
	}

	@Override
	public boolean supportsIndoorMap() {
		return false;
	}

	@Override
	public boolean hasFeatureMap() {
		return true;
	}

	@Override
	protected float getDefaultZoom() {
		// This zoom is above the threshold of 14 at which showMarkers makes markers visible.
		return 17.9f;
	}
	
	@Override
	protected int getDefaultLevel() {
		return 0;
	}
	
	

	@Override
	protected boolean buildMarkers() {
		
		List<MeinBahnhofMarker> facilityMarkers = new ArrayList<MeinBahnhofMarker>();
		
		// Markers are built from the adapter's content, so the list and the map show the same
		// entries in the same order.
		List<MarkerBackingModel> facilityStatusList = facilitiesAdapter.getContent();
		

		for (MarkerBackingModel mbm : facilityStatusList) { 
			MarkerOptions mo = mbm.getMarkerOptions();
			
			// set the icon for the marker
			mo = mo.icon(BitmapDescriptorFactory.fromResource(mbm.getMarkerIcon()));
			
			// Wraps the map marker together with its model, so findFacilityForMarker can map a
			// tapped marker back to its FacilityStatus.
			MeinBahnhofMarker m = new MeinBahnhofMarker(mMap.addMarker(mo), mbm);
			
			// mark that facility markers have an icon
			m.setHasIconBeenSet(true);
			
			facilityMarkers.add(m);
			
		}
				
		// create new container
		mapMarkersContainer = new MarkerContainer("root", facilityMarkers);

		// Runs after mapMarkersContainer has been replaced. true is returned whatever the number
		// of markers built, including zero.
		super.finishMapInit();
		
		return true;
		
	}

	@Override
	protected void showMarkers() {
		
		// Every marker is hidden first and shown again only when the container's show flag is set
		// and zoom is at least 14. At zoom 13.5, for example, all markers stay hidden.
		float zoomLevel = mMap.getCameraPosition().zoom;
		
		List<MeinBahnhofMarker> meinBahnhofMarkers = mapMarkersContainer.getMarkers();
		
		for (MeinBahnhofMarker p: meinBahnhofMarkers) {
			
			// hide them
			p.getMarker().setVisible(false);
			
			if (mapMarkersContainer.isShow()) {
				if (zoomLevel >= 14) {
					// show them
					p.getMarker().setVisible(true);					
				}
			}
		}
		
	}

	@Override
	protected void removeAllMarkers() {
		
	}
	
	@Override
	public FacilityStatus findFacilityForMarker(Marker m) {

		FacilityStatus model = null;

		List<MeinBahnhofMarker> markers = mapMarkersContainer.getMarkers();
		for (MeinBahnhofMarker mmk : markers) {
			// Matches by marker equality and also requires the model to be a FacilityStatus. The
			// first match wins; with no match the method returns null.
			if (m.equals(mmk.getMarker()) && mmk.getModel() instanceof FacilityStatus) {
				model = (FacilityStatus) mmk.getModel();
				break;
			}
		}

		return model;
	}

	@Override
	public String getDescription(Marker marker) {
		
		String description = null;
		
		FacilityStatus fs = findFacilityForMarker(marker);
		if (fs != null) {			
			description = fs.getDescription();	
		}
		
		return description;
	}

	@Override
	public String getLogoImageUrl(Marker marker) {
		return null;
	}

	@Override
	public BaseAdapter getFacilityListAdapter() {
		return null;
	}

	@Override
	public View.OnClickListener getElevatorLinkOnClickListener() {
		return null;
	}

	@Override
	public String getContent(Marker marker) {
		return null;
	}
	
	@Override
	public int getStateDescription(Marker marker) {

		// Falls back to the unknown-state text when the marker has no facility.
		int description = R.string.facilityStatus_unknown;
		
		FacilityStatus fs = findFacilityForMarker(marker);
		if (fs != null) {			
			description = fs.getStateDescription();	
		}
		
		return description;
	}

	@Override
	public int getStateResource(Marker marker) {

		// Falls back to the "not available" background when the marker has no facility.
		int state = R.drawable.venue_open_na_bg;
		
		FacilityStatus fs = findFacilityForMarker(marker);
		if (fs != null) {			
			state = fs.getStateBackgroundResource();	
		}
		
		return state;
	}

	@Override
	public int getLogoResource(Marker marker) {
		
		// Falls back to this generic icon when the marker has no facility.
		int logo = R.drawable.ic_activ;
		
		FacilityStatus fs = findFacilityForMarker(marker);
		if (fs != null) {
			logo = fs.getMarkerIcon();
		}
		
		return logo;
	}

	@Override
	public boolean showDetailsLinkOnFlyout() {
		return false;
	}	

	
	/**
	 * The list replaces the map fragment's content area. This method also creates
	 * facilitiesAdapter, which buildMarkers and getFirstFacilityItemWithLocation read.
	 */
	@Override
	protected View getFragmentContent(RelativeLayout mapLayout) {
		
		// instantiate list from container layout
		facilitiesList = new ListView(activity);
		facilitiesList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		facilitiesList.setDivider(new ColorDrawable(getResources().getColor(R.color.lines_lightgrey)));
		facilitiesList.setDividerHeight(1);
		facilitiesList.setSelector(getResources().getDrawable(R.drawable.menu_transparent));

		// The adapter copies this list, and a null result simply gives an empty adapter.
		facilitiesAdapter = new FacilitiesAdapter(FacilityStatus.filterForElevators(activity.getFacilityStatus()));
		facilitiesList.setAdapter(facilitiesAdapter);

		// return container layout
		return facilitiesList;
		
	}
	
	
	
	private class FacilitiesAdapter extends BaseAdapter {

		/**
		 * Holds the adapter's own copy of the entries. It is never null, because the constructor
		 * adds to it only when the argument is non-null.
		 */
		private List<MarkerBackingModel> content = new ArrayList<MarkerBackingModel>();

		public FacilitiesAdapter(List<MarkerBackingModel> content) {
			if (content != null) {
				this.content.addAll(content);
			}
		}

		@Override
		public int getCount() {
			return content.size();
		}

		@Override
		public FacilityStatus getItem(int position) {
			// An entry that is not a FacilityStatus is returned as null. getView renders such an
			// entry as a blank row, and getFirstFacilityItemWithLocation treats it as 0,0.
			MarkerBackingModel item = content.get(position);
			if (item instanceof FacilityStatus) {
				item = (FacilityStatus) item;
			}
			else {
				item = null;
			}
			return (FacilityStatus) item;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so row ids cannot tell entries apart.
			return 0;
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
		
		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			// A fresh holder is created on each call, but it is replaced by the tagged holder when
			// a recycled view is passed in.
			FacilityViewHolder holder = new FacilityViewHolder();

			if (v == null) {

				// get view components for the facility item
				LayoutInflater inflater = activity.getLayoutInflater();
				v = inflater.inflate(R.layout.item_facility_reminder, parent, false);
				holder.name = v.findViewById(R.id.item_facility_name);
				holder.image = v.findViewById(R.id.item_facility_image);
				holder.description = v.findViewById(R.id.item_facility_description);
				holder.open = v.findViewById(R.id.item_facility_state);

				v.setTag(holder);
			}
			else {
				holder = (FacilityViewHolder) v.getTag();
			}

			// first clear set item info
			clearFacilityInfo(holder);

			// get item
			FacilityStatus item = getItem(position);
			if (item != null) {

				// set info
				holder.name.setText("Aufzug");
				holder.description.setText(item.getDescription());
				holder.open.setText(item.getStateDescription());
				holder.open.setBackgroundResource(item.getStateBackgroundResource());

				// also set facility image
				holder.image.setImageResource(item.getMarkerIcon());
				
			}

			return v;

		}

		/**
		 * Resets a recycled row before it is filled, so a null item does not keep the previous
		 * row's text, state or image.
		 */
		private void clearFacilityInfo(FacilityViewHolder holder) {
			holder.name.setText(null);
			holder.description.setText(null);
			holder.open.setText(null);
			holder.open.setBackgroundResource(R.drawable.venue_open_na_bg);
			holder.image.setImageBitmap(null);
		}

		/**
		 * @return the content
		 */
		public List<MarkerBackingModel> getContent() {
			// content is never null here, so the fallback list is not reached.
			return content != null ? content : new ArrayList<MarkerBackingModel>();
		}

		private class FacilityViewHolder {
			TextView name;
			TextView description;
			TextView open;
			ImageView image;
		}

	}
	
	@Override
	public void onResume() {
		
		// The level picker is hidden after super.onResume on every resume, because this map
		// reports no indoor map support.
		super.onResume();
		

		// explicitly hide the level picker, even if map has been initialized already
		mapLevelPicker.setVisibility(View.GONE);

		
	}

}
