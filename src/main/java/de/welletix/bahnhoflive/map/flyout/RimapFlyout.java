/*
 * Shows a map flyout for one indoor point of interest, using only its title, icon and opening
 * state. The subline and details views are always hidden.
 */
package de.welletix.bahnhoflive.map.flyout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.requests.rimap.RimapPOI;

public class RimapFlyout extends BaseFlyout {
	
	private TextView mTitleLabel;
	
	private ImageView mPoiLogoView;
	
	private RimapPOI mItem;
	
	private TextView mSubLine;
	
	private TextView mDetailsView;
	
	private TextView mOpenStateView;


	public RimapFlyout(@NonNull RimapPOI poi,
					   @NonNull Context context,
					   @NonNull FrameLayout stub){
		super(context);

		this.mContext = context;
		this.mItem = poi;
		this.mStub = stub;

		configure(R.layout.flyout_servicestore);
	}
	
	@Override
	public void configure(int resourceId) {
		super.configure(resourceId);

		this.mTitleLabel = flyoutContainer.findViewById(R.id.station_poiInfo_title);
		this.mPoiLogoView = flyoutContainer.findViewById(R.id.station_poiInfo_logo);
		this.mSubLine = flyoutContainer.findViewById(R.id.station_poiInfo_subLine);
		this.mOpenStateView = flyoutContainer.findViewById(R.id.station_poiInfo_open);
		this.mDetailsView = flyoutContainer.findViewById(R.id.station_poiInfo_details);

		this.setModelProperties();
	}

	@Override
	public void setModelProperties() {
		super.setModelProperties();

		this.mTitleLabel.setText(mItem.displname);
		this.mPoiLogoView.setImageResource(mItem.icon);
		this.mDetailsView.setVisibility(View.GONE);
		this.mSubLine.setVisibility(View.GONE);

		// There are three cases: with no opening info the badge is hidden, otherwise it shows open
		// or closed with the matching text and background.
		if(!mItem.hasOpeningInfo()){
			this.mOpenStateView.setVisibility(View.GONE);
		} else if(mItem.isOpen()){
			this.mOpenStateView.setVisibility(View.VISIBLE);
			this.mOpenStateView.setText(R.string.venue_open);
			this.mOpenStateView.setBackgroundResource(R.drawable.venue_open_bg);
		} else {
			this.mOpenStateView.setVisibility(View.VISIBLE);
			this.mOpenStateView.setText(R.string.venue_closed);
			this.mOpenStateView.setBackgroundResource(R.drawable.venue_closed_bg);
		}
	}
}
