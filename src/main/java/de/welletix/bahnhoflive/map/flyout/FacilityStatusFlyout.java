/*
 * Shows a map flyout for one facility status, with its title, HTML description, state badge and
 * icon. The external link opens the facility status screen of MeinBahnhofActivity: the saved list
 * for elevators, the station overview for other types. For subscribable facilities a checkbox
 * mirrors the stored subscription. Checking it turns push on at once, while unchecking asks for
 * confirmation first. setModelProperties runs inside configure, so context and facility must be
 * set before configure is called.
 */
package de.welletix.bahnhoflive.map.flyout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.welletix.bahnhoflive.MeinBahnhofActivity;
import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.facilitystatus.FacilityStatus;
import de.welletix.bahnhoflive.fragment.future.FacilityStatusFragment;
import de.welletix.bahnhoflive.facilitystatus.future.FacilityPushManager;
import de.welletix.bahnhoflive.ui.BahnTextView;
import de.welletix.bahnhoflive.ui.OpenStateTextView;
import de.welletix.bahnhoflive.util.PrefUtil;

public class FacilityStatusFlyout extends BaseFlyout {

	private TextView mTitleLabel;

	private TextView mCopyLabel;

	private OpenStateTextView mOpenStateView;

	private ImageView mPoiLogoView;

	private BahnTextView mLinkLabel;

	private View mExternalLink;

	private FacilityStatus mFacilityStatus;

	private View mFacilitySubscribeContainer;

	private CheckBox mCheckbox;


	/**
	 * Runs no configure, so every view field stays null; the null check in setHasDetailsLink
	 * covers this case.
	 */
	public FacilityStatusFlyout(Context context) {
		super(context);
	}

	public FacilityStatusFlyout(@NonNull FacilityStatus facilityStatus,
								@NonNull Context context,
								@NonNull FrameLayout viewStub){
		super(context);

		this.mContext = context;
		this.mStub = viewStub;
		this.mFacilityStatus = facilityStatus;

		configure(R.layout.layout_facility_flyout_reminder);
	}

	@Override
	public void configure(int resourceId) {
		super.configure(resourceId);

		mTitleLabel = flyoutContainer.findViewById(R.id.station_poiInfo_title);
		mCopyLabel = flyoutContainer.findViewById(R.id.station_poiInfo_subLine);
		mPoiLogoView = flyoutContainer.findViewById(R.id.station_poiInfo_logo);
		mOpenStateView = flyoutContainer.findViewById(R.id.station_poiInfo_open);
		mFacilitySubscribeContainer = flyoutContainer.findViewById(R.id.facility_subscribe_container);
		mCheckbox = flyoutContainer.findViewById(R.id.station_poiInfo_elevatorOptionCheckBox);

		mLinkLabel = flyoutContainer.findViewById(R.id.station_poiInfo_elevatorLink);
		mExternalLink = flyoutContainer.findViewById(R.id.external_link);
		mExternalLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The type test is case-sensitive; only the exact value ELEVATOR leads to the
				// saved list, matching the link label chosen in setModelProperties.
				if(mContext instanceof MeinBahnhofActivity) {
					MeinBahnhofActivity activity = (MeinBahnhofActivity) mContext;
					if(mFacilityStatus.getType().equals("ELEVATOR")){
						activity.switchToFacilityStatus(FacilityStatusFragment.SAVED);
					} else {
						activity.switchToFacilityStatus(FacilityStatusFragment.STATION);
					}

				}
			}
		});
		setModelProperties();
	}

	@Override
	public void setHasDetailsLink(boolean hasLink) {
		super.setHasDetailsLink(hasLink);
		if(mExternalLink != null){
			mExternalLink.setVisibility( hasLink? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void setModelProperties() {
		super.setModelProperties();

		// The context must be a MeinBahnhofActivity, because this cast runs on every bind; the
		// activity is used after a box is checked.
		MeinBahnhofActivity activity = (MeinBahnhofActivity) mContext;
		this.mTitleLabel.setText(mFacilityStatus.getTitle());
		this.mCopyLabel.setText(Html.fromHtml(mFacilityStatus.getDescription()));
		this.mOpenStateView.setText(mFacilityStatus.getStateDescription());
		this.mOpenStateView.setBackgroundResource(mFacilityStatus.getStateBackgroundResource());
		this.mPoiLogoView.setImageResource(mFacilityStatus.getMarkerIcon());

		// Layouts without a link label or subscribe container skip these parts instead of failing.
		if (mLinkLabel != null) {
			if(mFacilityStatus.getType().equals("ELEVATOR")){
				this.mLinkLabel.setText("Gemerkte Aufzüge");
			} else {
				this.mLinkLabel.setText("Zur Übersicht");
			}
		}

		if(mFacilitySubscribeContainer != null) {
			this.mFacilitySubscribeContainer.setVisibility(mFacilityStatus.isSubscribable() ? View.VISIBLE : View.GONE);

			if (mFacilityStatus.isSubscribable()) {
				// The initial state comes from preferences keyed by the facility's equipment
				// number.
				this.mCheckbox.setChecked(PrefUtil.getFacilitySubscribed(mContext, mFacilityStatus.getEquipmentNumber()));
				this.mCheckbox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						CheckBox chx = (CheckBox) v;
						// The click has already flipped the box, so an unchecked box here means
						// the user is removing the subscription.
						if(!chx.isChecked()){
							AlertDialog.Builder dialog =
									new AlertDialog.Builder(mContext)
											.setTitle(R.string.facility_remove_alert_title)
											.setMessage(R.string.facility_remove_alert_text)
											.setNeutralButton(R.string.facility_remove_alert_no, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Declining restores the tick, leaving push status
												// and favorites untouched.
												chx.setChecked(true);
												dialog.dismiss();
											}
										})
										.setPositiveButton(R.string.facility_remove_alert_yes, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Confirming keeps the box unchecked, turns push off
												// with that false state, then removes the facility
												// from favorites.
												chx.setChecked(false);
												FacilityPushManager.getInstance().setPushStatus(chx.getContext(), mFacilityStatus, chx.isChecked());
												FacilityPushManager.getInstance().removeFavorite(chx.getContext(), mFacilityStatus);
												dialog.dismiss();
											}
										})
										.setCancelable(true);
							dialog.show();
						} else {
							// Checking subscribes at once with no dialog, then lets the activity
							// decide whether to show its tutorial.
							FacilityPushManager.getInstance().setPushStatus(v.getContext(), mFacilityStatus, chx.isChecked());
							activity.showTutorialIfAppropriate(0);
						}
					}
				});
			}
		}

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
