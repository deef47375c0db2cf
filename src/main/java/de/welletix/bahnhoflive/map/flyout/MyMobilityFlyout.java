/*
 * Shows a map flyout for one mobility item: its type name as title, its name as HTML subline, and
 * for offers that are not bikes a bold-labelled block with location, fuel and gearbox. When the
 * item names an app package, the link opens that app, or asks MeinBahnhofActivity to show its
 * not-installed alert with a store link.
 */
package de.welletix.bahnhoflive.map.flyout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.welletix.bahnhoflive.MeinBahnhofActivity;
import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.mymobilitymap.MobilityItem;

import java.util.Locale;

public class MyMobilityFlyout extends BaseFlyout {

	private TextView mTitleLabel;

	private TextView mCopyLabel;

	private ImageView mPoiLogoView;

	private TextView mPoiContentLabel;

	private TextView mLinkLabel;

	private View mPoiLink;

	private MobilityItem mMobilityItem;


	public MyMobilityFlyout(@NonNull MobilityItem item,
							@NonNull Context context,
							@NonNull FrameLayout viewStub){
		super(context);

		this.mContext = context;
		this.mStub = viewStub;
		this.mMobilityItem = item;

		configure(R.layout.layout_poi_info);
	}

	@Override
	public void configure(int resourceId) {
		super.configure(resourceId);

		mTitleLabel = flyoutContainer.findViewById(R.id.station_poiInfo_title);
		mCopyLabel = flyoutContainer.findViewById(R.id.station_poiInfo_subLine);
		mPoiLogoView = flyoutContainer.findViewById(R.id.station_poiInfo_logo);
		mPoiContentLabel = flyoutContainer.findViewById(R.id.station_poiInfo_content);
		mPoiLink = flyoutContainer.findViewById(R.id.external_link);
		mLinkLabel = flyoutContainer.findViewById(R.id.link_label);

		// This layout's details line is never used by this flyout, so it is always hidden.
		flyoutContainer.findViewById(R.id.station_poiInfo_details).setVisibility(View.GONE);

		this.setModelProperties();
	}

	@Override
	public void setModelProperties() {
		String content;
		// Bike offers skip this block, so the content label keeps whatever text the layout gives
		// it.
		if(!mMobilityItem.isBikeOffer()){
			content = "<b>" + mContext.getString(R.string.mobility_location)
					+ ": </b>"
					+ mMobilityItem.getAddress()
					+ "<br /><b>"
					+ mContext.getString(R.string.mobility_fuel)
					+ ": </b>"
					+ mMobilityItem.getFuel()
					+ "<br /><b>"
					+ mContext.getString(R.string.mobility_gearBox)
					+ ": </b>"
					+ mMobilityItem.getGearBox();
			Spanned note = Html.fromHtml(content);
			this.mPoiContentLabel.setText(note);
		}

		final String packageName = mMobilityItem.getAppPackagename();
		// The link is shown only when a package name is present; without one it is hidden and gets
		// no click handler.
		if(packageName != null){
			this.mLinkLabel.setText("Zur App");
			this.mPoiLink.setVisibility(View.VISIBLE);

			this.mPoiLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mContext instanceof Activity){
						PackageManager manager = mContext.getPackageManager();
						// The package manager returns no launch intent when the package is not
						// installed on the device.
						Intent myMobilityIntent = manager.getLaunchIntentForPackage(packageName);

						if ( myMobilityIntent == null ) {
							((MeinBahnhofActivity) mContext).showAppNotInstalledAlert(String.format(Locale.ENGLISH, "%1$s%2$s", "market://details?id=", packageName));
						} else {
							mContext.startActivity(myMobilityIntent);
						}
					}
				}
			});
		} else {
			this.mPoiLink.setVisibility(View.GONE);
		}

		this.mTitleLabel.setText(mMobilityItem.getTranslatedTypeName());
		this.mCopyLabel.setText(Html.fromHtml(mMobilityItem.getName()));
		this.mPoiLogoView.setImageResource(mMobilityItem.getMarkerIcon());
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
