/*
 * Shows a map flyout for one service store, with its title, icon and an open-state badge. The
 * store is turned into a venue once, at construction. Tapping the header opens that venue's
 * details in MeinBahnhofActivity at its first location.
 */
package de.welletix.bahnhoflive.map.flyout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.welletix.bahnhoflive.MeinBahnhofActivity;
import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.model.Venue;
import de.welletix.bahnhoflive.servicestore.ServiceStore;
import de.welletix.bahnhoflive.ui.OpenStateTextView;

public class ServiceStoreFlyout extends BaseFlyout {

	private TextView mTitleLabel;

	private ImageView mPoiLogoView;

	private OpenStateTextView mOpenStateView;

	private ServiceStore mServiceStore;

	private Venue mVenue;


	/**
	 * Sets neither context nor store and never calls configure, so a flyout built this way has no
	 * views bound.
	 */
	public ServiceStoreFlyout(Context context){
		super(context);
	}

	public ServiceStoreFlyout(@NonNull ServiceStore serviceStore,
							  @NonNull Context context,
							  @NonNull FrameLayout stub){
		super(context);
		
		this.mContext = context;
		this.mStub = stub;
		this.mServiceStore = serviceStore;
		// Runs before configure, because both the header tap and setModelProperties read mVenue.
		this.mVenue = this.mServiceStore.storeAsVenue();

		configure(R.layout.flyout_servicestore);
	}

	@Override
	public void configure(int resourceId){
		super.configure(resourceId);
		
		this.mTitleLabel = flyoutContainer.findViewById(R.id.station_poiInfo_title);
		this.mPoiLogoView = flyoutContainer.findViewById(R.id.station_poiInfo_logo);
		this.mOpenStateView = flyoutContainer.findViewById(R.id.station_poiInfo_open);

		View mTopContainer = flyoutContainer.findViewById(R.id.flyout_top_container);
		mTopContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the first venue location; a store without a venue or location does nothing.
				if(mContext instanceof MeinBahnhofActivity && mVenue != null && mVenue.getVenueLocations() != null
						&& !mVenue.getVenueLocations().isEmpty()){
					MeinBahnhofActivity activity = (MeinBahnhofActivity) mContext;
					activity.switchToShoppenSchlemmenDetails(mVenue, mVenue.getVenueLocations().get(0));
				}
			}
		});

		this.setModelProperties();
	}

	@Override
	public void setHasDetailsLink(boolean hasLink) {
		// Only records the flag; this flyout changes no view for it.
		super.setHasDetailsLink(hasLink);

	}

	@Override
	public void setModelProperties() {
		super.setModelProperties();

		// Requires the context to be a MeinBahnhofActivity; the cast runs on every bind.
		MeinBahnhofActivity activity = (MeinBahnhofActivity)this.mContext;
		this.mTitleLabel.setText(mServiceStore.getTitle());

		// A null venue keeps these defaults, so the badge reads as not available with its own
		// background.
		int openStateDescriptionId = R.string.venue_notAvailable;
		int openStateBackgroundId = R.drawable.venue_open_na_bg;
		if (mVenue != null) {
			openStateDescriptionId = mVenue.getOpenStateDescription();
			openStateBackgroundId = mVenue.getOpenStateBackgroundResource();
		}
		this.mOpenStateView.setText(openStateDescriptionId);
		this.mOpenStateView.setBackgroundResource(openStateBackgroundId);

		this.mPoiLogoView.setImageResource(mServiceStore.getMarkerIcon());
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

	}

}
