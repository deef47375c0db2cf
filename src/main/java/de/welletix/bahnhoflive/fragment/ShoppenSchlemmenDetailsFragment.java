/*
 * Shows the details of one venue above a map that marks where it is. The argument bundle carries a
 * title, the venue as JSON under "content" and, optionally, its location as JSON under
 * "venuelocation". setArguments, and onCreateView when restoring, parse that bundle, and
 * onSaveInstanceState writes the same keys back. getFragmentContent fills the details panel from
 * the venue, while buildMarkers creates one marker container that showMarkers filters by zoom and
 * by the chosen floor. The marker callbacks return venue data only for markers whose model is a
 * VenueLocation in that container.
 */
package de.welletix.bahnhoflive.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import de.welletix.bahnhoflive.model.VenueLocation;
import de.welletix.bahnhoflive.util.PaymentIconMapper;
import de.welletix.bahnhoflive.util.volley.BahnhofVolley;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.xml.sax.XMLReader;

public class ShoppenSchlemmenDetailsFragment extends MeinBahnhofMapFragment implements BackHandlingFragment {

	/**
	 * Built from the "content" JSON on every setUIArguments call. Most methods below dereference
	 * it without a null check.
	 */
	private Venue venue;
	/**
	 * Stays null when no "venuelocation" was ever given. The map defaults below fall back in that
	 * case.
	 */
	private VenueLocation venueLocation;
	private String title;
	private TextView open;
	private LinearLayout paymentContainer;

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		setUIArguments(args);
	}

	/**
	 * Shared by setArguments and state restore, so the keys here must match those in
	 * onSaveInstanceState. A missing title becomes "". A missing location leaves the previous
	 * venueLocation in place.
	 */
	public void setUIArguments(Bundle args) {
		this.title = args.getString("title", "");
		this.venue = Venue.fromJSON(args.getString("content"));
		String vl = args.getString("venuelocation");
		if (vl != null) {
			this.venueLocation = VenueLocation.fromJSON(vl);
		}
	}

	private void makeAboutSection(View v) {
		TextView aboutTitle = v.findViewById(R.id.shopschlemmDetails_aboutTitle);
		final ImageView aboutArrow = v.findViewById(R.id.shopschlemmDetails_aboutArrow);
		final TextView aboutContent = v.findViewById(R.id.shopschlemmDetails_aboutContent);


		aboutContent
				.setText(Html.fromHtml(venue.getDescription(), null, new Html.TagHandler() {

					// Html calls the handler on both the opening and the closing tag, but the
					// opening flag is ignored. first alternates instead, so the marker is written
					// on every other li call. For "<ol><li>a</li><li>b</li></ol>" this gives
					// "\n\t1. a\n\t2. b".
					boolean first = true;
					String parent = null;
					int index = 1;

					@Override
					public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

						// parent is set by the most recent ul or ol tag, opening or closing, and
						// picks bullets or numbers for the following items.
						if (tag.equals("ul"))
							parent = "ul";
						else if (tag.equals("ol"))
							parent = "ol";
						if (tag.equals("li")) {
							if (parent.equals("ul")) {
								if (first) {
									output.append("\n\t\u2022");
									first = false;
								} else {
									first = true;
								}
							} else if (first) {
								output.append("\n\t" + index + ". ");
								first = false;
								index++;
							} else {
								first = true;
							}
						}
					}
				}))
		;

		// The about title is the venue_about format string filled with the venue name in German
		// upper case.
		aboutTitle.setText(String.format(Locale.GERMAN, getString(R.string.venue_about), venue.getName().toUpperCase(Locale.GERMAN)));
		// The section starts collapsed with the arrow at 90 degrees. The listener below toggles
		// both.
		aboutContent.setVisibility(View.GONE);
		aboutArrow.setRotation(90);

		OnClickListener aboutClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				int newVisibility;
				if (aboutContent.getVisibility() == View.VISIBLE){
					newVisibility = View.GONE;
				}else {
					newVisibility = View.VISIBLE;
				}
				// Rotation is read from the visibility before it changes. Visible content
				// collapses to 90 degrees, and hidden content expands to 180.
				int rotation = aboutContent.getVisibility() == View.VISIBLE?90:180;
				aboutContent.setVisibility(newVisibility);
				aboutArrow.setRotation(rotation);
			}
		};

		// Title and arrow share one listener, so tapping either toggles the section.
		aboutTitle.setOnClickListener(aboutClickListener);
		aboutArrow.setOnClickListener(aboutClickListener);


	}

	private void makePaymentInfo(View v) {
		paymentContainer = v.findViewById(R.id.shopschlemmDetails_paymentIcons);
		List<String> paymentTypes = venue.getPaymentTypes();
		// Clearing first keeps repeated calls from stacking duplicate icons. Each icon gets a
		// right padding of venue_paymentIconGap as spacing.
		paymentContainer.removeAllViews();
		for (String type : paymentTypes) {

			ImageView icon = new ImageView(getActivity());
			icon.setImageResource(PaymentIconMapper.getResourceForPaymentType(type));
			icon.setPadding(0, 0, getResources().getDimensionPixelOffset(R.dimen.venue_paymentIconGap), 0);

			paymentContainer.addView(icon);
		}
	}

	private void makeContactLinks(View v) {
		JSONObject extraFields = venue.getExtraFields();

		// Without extra fields, none of the three contact links is touched and they keep their
		// layout visibility.
		if (extraFields != null) {

			// Phone
			final String phoneString;
			TextView phoneLink = v.findViewById(R.id.shopschlemmDetails_contactInfoPhone);

			String phone = extraFields.optString("phone", "");

			if (phone == null || "".equals(phone)) {
				phoneLink.setVisibility(View.GONE);
			} else {
				// Takes the first run of digits, whitespace and the signs "+", "/" and "-".
				// "Tel: 030 1234" dials " 030 1234", "+49 69/123-4" all of it. If nothing matches,
				// the link keeps its layout visibility and has no listener.
				String match = "([\\d]|\\s|[+/-])+";
				Pattern p = Pattern.compile(match);
				Matcher matcher = p.matcher(phone);
				if (matcher.find()) {
					phoneString = phone.substring(matcher.start(), matcher.end());
					phoneLink.setVisibility(View.VISIBLE);
					phoneLink.setText(phoneString);
					phoneLink.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
							phoneIntent.setData(Uri.fromParts("tel", phoneString, null));
							startActivity(phoneIntent);
						}
					});
				}
			}

			// Website
			TextView webLink = v.findViewById(R.id.shopschlemmDetails_contactInfoWebsite);

			final String web = extraFields.optString("web", "");
			if (web == null || "".equals(web)) {
				webLink.setVisibility(View.GONE);
			} else {
				webLink.setVisibility(View.VISIBLE);
				webLink.setText(R.string.venue_website);
				webLink.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						String webUrl = web;
						if (!webUrl.startsWith("http"))
							webUrl = "http://" + web;

						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
						startActivity(intent);
					}
				});
			}

			//email
			TextView emailLink = v.findViewById(R.id.shopschlemmDetails_contactInfoEmail);

			final String email = extraFields.optString("email", "");
			// Addresses shorter than three characters, including the "" default, hide the link.
			if (email.length() < 3) {
				emailLink.setVisibility(View.GONE);
			} else {
				emailLink.setVisibility(View.VISIBLE);
				emailLink.setText(R.string.venue_email);

				emailLink.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_SENDTO with a mailto URI opens a composer addressed to the venue.
						// The chooser lets the user pick the mail app.
						Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
						startActivity(Intent.createChooser(emailIntent, "Email schreiben:"));
					}
				});
			}
		} else
			Log.e("KK", "no extrafields in venue " + venue.getId());
	}

	@Override
	public String getActionBarTitle() {
		return this.title;
	}

	@Override
	public boolean isShowingActionBar() {
		return true;
	}

	/**
	 * Every marker is hidden first, then shown again only if it qualifies. Outdoor markers need
	 * show, the container's own flag and zoom of at least 14. Indoor markers also need zoom of at
	 * least 17 and a level picker value equal to their level mapped by MapHelper. At zoom 15 only
	 * outdoor markers appear. Each marker model is cast to VenueLocation.
	 */
	private void showMarkerContainerContent(boolean show, MarkerContainer mc) {
		final float zoomLevel = mMap.getCameraPosition().zoom;
		for (MeinBahnhofMarker meinBahnhofMarker : mc.getMarkers()) {
			meinBahnhofMarker.getMarker().setVisible(false);
			if (show && mc.isShow() && zoomLevel >= 14) {
				VenueLocation vl = (VenueLocation) meinBahnhofMarker.getModel();
				if (vl.isIndoor()) {
					if (zoomLevel >= 17){
						if(mapLevelPicker.getValue() == (MapHelper.mapBackspinLevelsToGmaps(vl.getLevelNumber())))
							meinBahnhofMarker.getMarker().setVisible(true);
					}
				} else {
					meinBahnhofMarker.getMarker().setVisible(true);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On restore the venue is parsed again from the saved keys before super.onCreateView runs.
		if (savedInstanceState != null) {
			setUIArguments(savedInstanceState);
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_mapfragment;
	}

	@Override
	protected View getFragmentContent(RelativeLayout mapHolder) {


		// Inflated without attaching. The caller receives the view and places it into mapHolder.
		View v = LayoutInflater.from(activity).inflate(R.layout.layout_shoppenschlemmen_detailscontent, mapHolder, false);

		makeAboutSection(v);
		makeContactLinks(v);
		makePaymentInfo(v);

		TextView info = v.findViewById(R.id.shopschlemmDetails_address);
		open = v.findViewById(R.id.shopschlemmDetails_open);

		open.setText(venue.getOpenStateDescription());
		open.setBackgroundResource(venue.getOpenStateBackgroundResource());

		// Logo
		String logoImageUrl = String.format(Locale.GERMAN, "%s%s/de?type=png&largestDimensionInPixel=%d", "https://backend.example/backspin-backend", venue.getRelativeLogoUrl(), 200);

		NetworkImageView logoImage = v.findViewById(R.id.shopschlemmDetails_logo);

		// special fix for ServiceStore Logo
		if (venue.getRelativeLogoUrl() != null && venue.getRelativeLogoUrl().contains("/appbundle/ServiceStoreIcon")) {
			logoImage.setDefaultImageResId(R.drawable.icon_servicestoredetail);
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
			logoImage.setLayoutParams(new RelativeLayout.LayoutParams(px, px));
		} else {
			logoImage.setImageUrl(logoImageUrl, BahnhofVolley.getImageLoader());
		}

		info.setText(venue.getLocationDescription());

		TextView openHoursData = v.findViewById(R.id.shopschlemmDetails_openHoursData);
		openHoursData.setText(venue.getOpenHoursInfo());

		String openingTimesAdditionalInfo = venue.getOpeningTimesAdditionalInfo();
		TextView ot = v.findViewById(R.id.shopschlemmDetails_openHoursAdditionalInfo);

		// The additional info line appears only when it is non-null and non-empty.
		if (openingTimesAdditionalInfo != null && openingTimesAdditionalInfo.length() > 0){
			ot.setText(openingTimesAdditionalInfo);
			ot.setVisibility(View.VISIBLE);
		}
		else{
			ot.setVisibility(View.GONE);
		}

		return v;
	}

	@Override
	protected boolean buildMarkers() {

		List<MeinBahnhofMarker> venueMarkers = new ArrayList<>();

		// MapHelper fills venueMarkers for this venue and location.
		MapHelper.addEinkaufsBahnhofMarker((MeinBahnhofActivity) getActivity(), venue, venueLocation, venueMarkers, mMap);

		// The base class and this fragment share one container. showMarkers, removeAllMarkers and
		// the marker lookups all read it.
		mapMarkersContainer = venueMarkersContainer = new MarkerContainer("root", venueMarkers);

		// finishMapInit runs only after the markers and the container exist.
		super.finishMapInit();
		return true;
	}

	/**
	 * Null until buildMarkers has run.
	 */
	private MarkerContainer venueMarkersContainer;

	@Override
	protected void showMarkers() {
		showMarkerContainerContent(true, venueMarkersContainer);
	}

	@Override
	public boolean supportsIndoorMap() {
		return true;
	}

	/**
	 * Returns the marker's model only if it is a VenueLocation found in this fragment's container.
	 * The marker callbacks below use a null result to fall back.
	 */
	private VenueLocation getVenueLocationForMarker(Marker marker) {
		MarkerBackingModel clicked = MapHelper.findItemForMarker(marker, venueMarkersContainer);
		return clicked instanceof VenueLocation ? (VenueLocation) clicked : null;
	}

	@Override
	protected LatLng getDefaultLocation() {
		// Without a location there is no default center.
		return venueLocation != null ? venueLocation.getCenter() : null;
	}

	@Override
	public boolean hasFeatureMap() {
		return false;
	}

	@Override
	protected int getDefaultLevel() {
		// 100000 is the fixed fallback level used when no location was given.
		return venueLocation != null ? venueLocation.getLevelNumber() : 100000;
	}

	@Override
	protected float getDefaultZoom() {
		// 17.9 is above the indoor threshold of 17 in showMarkerContainerContent, so markers on
		// the chosen floor are visible at the starting zoom.
		return 17.9F;
	}

	@Override
	public String getPoiName(Marker marker) {
		return getVenueLocationForMarker(marker) != null ? venue.getName() : null;
	}

	@Override
	public String getDescription(Marker marker) {
		return getVenueLocationForMarker(marker) != null ? venue.getDescription() : null;
	}

	@Override
	public String getContent(Marker marker) {
		// The flyout hooks from here through findFacilityForMarker supply no content, logo, venue,
		// facility list or facility.
		return null;
	}

	@Override
	public int getStateDescription(Marker marker) {
		// Unmatched markers show the venue_notAvailable text. The next method pairs it with the
		// venue_open_na_bg background.
		return getVenueLocationForMarker(marker) != null ? venue.getOpenStateDescription() : R.string.venue_notAvailable;
	}

	@Override
	public int getStateResource(Marker marker) {
		return getVenueLocationForMarker(marker) != null ? venue.getOpenStateBackgroundResource() : R.drawable.venue_open_na_bg;
	}

	@Override
	public int getLogoResource(Marker marker) {
		return 0;
	}

	@Override
	public Venue getVenueForMarker(Marker marker) {
		return null;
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
	public OnClickListener getElevatorLinkOnClickListener() {
		// The elevator link opens the facility status screen with FacilityStatusFragment.SAVED.
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.switchToFacilityStatus(FacilityStatusFragment.SAVED);
			}
		};
	}

	@Override
	public String getLogoImageUrl(Marker marker) {
		// This returns the relative path, not the full URL built in getFragmentContent.
		return venue.getRelativeLogoUrl();
	}

	@Override
	protected void removeAllMarkers() {
		MapHelper.removeMarkers(venueMarkersContainer);
	}

	@Override
	public boolean showDetailsLinkOnFlyout() {
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Nothing is saved without a venue. Otherwise the keys match those read in setUIArguments,
		// and the location is written only when present.
		if (venue != null) {
			outState.putString("content", venue.toJSON().toString());
			if (venueLocation != null) {
				outState.putString("venuelocation", venueLocation.toJSON().toString());
			}
			outState.putString("title", this.title);
		}
		super.onSaveInstanceState(outState);
	}
}
