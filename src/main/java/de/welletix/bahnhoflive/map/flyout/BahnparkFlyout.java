/*
 * Shows a map flyout for one park site. Each constructor stores context and site before configure,
 * which inflates the layout, binds its views, wires two taps and then fills the views from the
 * site through setModelProperties. Tapping the header opens the site's details in
 * MeinBahnhofActivity. Tapping the external link starts Google Maps directions to the site's
 * coordinates. BaseFlyout.hide runs cleanUp, which clears the site along with context and stub;
 * after that create returns null and both taps do nothing, because their context checks fail on
 * null.
 */
package de.welletix.bahnhoflive.map.flyout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.welletix.bahnhoflive.MeinBahnhofActivity;
import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.bahnpark.BahnparkSite;
import de.welletix.bahnhoflive.ui.BahnparkOccupancyView;
import de.welletix.bahnhoflive.ui.OpenStateTextView;

import java.util.Locale;
import java.util.Objects;

public class BahnparkFlyout extends BaseFlyout {

	private TextView mTitleLabel;

	private TextView mCopyLabel;

	private TextView mFreeParkingLabel;

	private ImageView mPoiLogoView;

	private TextView mPoiContentLabel;

	private TextView mPoiLink;

	private OpenStateTextView mOpenStateView;

	private View mExternalLink;

	private View mTopContainer;

	private BahnparkSite mSite;

	private BahnparkOccupancyView mOccupancyView;


	/**
	 * Sets no stub, so BaseFlyout.show has no frame to add the container to until mStub is
	 * assigned.
	 */
	public BahnparkFlyout(@NonNull BahnparkSite site,
						  @NonNull Context context){
		super(context);

		// Must come before configure, because BaseFlyout.configure inflates the layout through
		// mContext.
		this.mContext = context;
		this.mSite = site;

		configure(R.layout.flyout_bahnpark);
	}

	public BahnparkFlyout(@NonNull BahnparkSite site,
						  @NonNull Context context,
						  @NonNull FrameLayout viewStub){
		super(context);

		this.mContext = context;
		this.mStub = viewStub;
		this.mSite = site;

		configure(R.layout.flyout_bahnpark);
	}

	@Override
	public void configure(int resourceId) {
		super.configure(resourceId);

		mTitleLabel = flyoutContainer.findViewById(R.id.station_poiInfo_title);
		mCopyLabel = flyoutContainer.findViewById(R.id.station_poiInfo_subLine);
		mPoiLogoView = flyoutContainer.findViewById(R.id.station_poiInfo_logo);
		mPoiContentLabel = flyoutContainer.findViewById(R.id.station_poiInfo_content);
		mPoiLink = flyoutContainer.findViewById(R.id.station_poiInfo_details);
		mOpenStateView = flyoutContainer.findViewById(R.id.station_poiInfo_open);
		mFreeParkingLabel = flyoutContainer.findViewById(R.id.station_bahnpark_freeParking);
		mOccupancyView = flyoutContainer.findViewById(R.id.occupancy_view);
		mExternalLink = flyoutContainer.findViewById(R.id.external_link);
		mTopContainer = flyoutContainer.findViewById(R.id.flyout_top_container);

		// Works only when the context is a MeinBahnhofActivity; any other context makes the tap a
		// no-op.
		mTopContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mContext instanceof MeinBahnhofActivity){
					MeinBahnhofActivity activity = (MeinBahnhofActivity) mContext;
					activity.switchToBahnparkDetails(mSite);
				}
			}
		});

		mExternalLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mContext instanceof Activity){
					String url =  String.format(
							Locale.ENGLISH,
							"http://maps.google.com/maps?daddr=%s,%s",
							mSite.getParkraumGeoLatitude(),
							mSite.getParkraumGeoLongitude()
					);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// Pins the intent to the Google Maps activity rather than letting the system
					// choose a handler.
					intent.setClassName(
							"com.google.android.apps.maps",
							"com.google.android.maps.MapsActivity"
					);
					mContext.startActivity(intent);
				}

			}
		});

		this.setModelProperties();
	}

	@Override
	public void setHasDetailsLink(boolean hasLink) {
		super.setHasDetailsLink(hasLink);

		// Drops the header tap-through set in configure when the flyout has no details link.
		if (!hasLink) {
			mTopContainer.setOnClickListener(null);
		}

		// The details line follows the flag; configure leaves it as the layout defines it until
		// this is called.
		mPoiLink.setVisibility( hasLink? View.VISIBLE : View.GONE);
	}

	@Override
	public void setModelProperties() {
		// An empty or null display name falls back to the park type name as the title.
		if (TextUtils.isEmpty(mSite.getParkraumDisplayName())) {
			this.mTitleLabel.setText(mSite.getParkraumParkTypName());
		} else {
			this.mTitleLabel.setText(mSite.getParkraumDisplayName());
		}

		this.mPoiLogoView.setImageResource(mSite.getMarkerIcon());

		// An empty getParkraumAusserBetriebText means open; any text there marks the site as
		// closed.
		if (TextUtils.isEmpty(mSite.getParkraumAusserBetriebText())) {
			this.mOpenStateView.setText("geöffnet");
			this.mOpenStateView.setBackgroundResource(R.drawable.venue_open_bg);
		} else {
			this.mOpenStateView.setText("geschlossen");
			this.mOpenStateView.setBackgroundResource(R.drawable.venue_closed_bg);
		}

		this.mFreeParkingLabel.setText(mSite.getTextForStatus());
		// INVISIBLE rather than GONE keeps the occupancy view's space, so the layout does not
		// shift when there is no occupancy.
		this.mOccupancyView.setVisibility(mSite.getOccupancy() != null ? View.VISIBLE : View.INVISIBLE);
		if(mSite.getOccupancy() != null){
			this.mOccupancyView.setOccupancy(mSite.getOccupancy().getCategory(), mSite.getTextForAllocation());
		}

		// Fields are joined raw into HTML, so markup inside a field is rendered; a missing field
		// leaves its line blank after the label.
		Spanned content = Html.fromHtml("<b>Zufahrt: </b>" + Objects.toString(mSite.getParkraumZufahrt(), "") +
				"<br /><b>Öffnungszeiten: </b>" + Objects.toString(mSite.getParkraumOeffnungszeiten(), "") +
				"<br /><b>Maximale Parkdauer: </b>" + Objects.toString(mSite.getTarifParkdauer(), ""));

		this.mPoiContentLabel.setText(content);
	}

	public View create() {
		// Both fields are nulled by cleanUp, so a flyout that was hidden reports null here.
		if (mContext == null || mSite == null) {
			return null;
		}

		return this;
	}

	@Override
	public void hide(boolean animated) {
		super.hide(animated);
	}

	@Override
	public void show(boolean animated) {
		super.show(animated);
	}

	@Override
	public void cleanUp() {
		super.cleanUp();

		// Also drops the site, so a cleaned-up flyout keeps no model data.
		mSite = null;
	}

}
