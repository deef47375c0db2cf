/*
 * Fills the service-store flyout layout with a venue's name, place description, open state and
 * logo. The constructor stores context, stub and venue, then runs configure. Configure sets up the
 * base layout, finds the details link view, hooks the click on the top container and fills the
 * fields. The details link's visibility follows setHasDetailsLink, and the click acts only while
 * that flag is on.
 */
package de.welletix.bahnhoflive.map.flyout;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import de.welletix.bahnhoflive.MeinBahnhofActivity;
import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.model.Venue;
import de.welletix.bahnhoflive.ui.OpenStateTextView;
import de.welletix.bahnhoflive.util.PrefUtil;
import de.welletix.bahnhoflive.util.UrlHelper;
import de.welletix.bahnhoflive.util.volley.BahnhofVolley;

/**
 * Flyout of a venue's marker: name, place, logo and open state. Where the screen offers the
 * details link, tapping the flyout opens the venue's details at its first location.
 */
public class VenueFlyout extends BaseFlyout {

    private final Venue venue;
    private View detailsLink;

    public VenueFlyout(Venue venue, Context context, FrameLayout stub) {
        super(context);
        // These are set before configure runs, because the click handler and setModelProperties
        // read mContext.
        this.mContext = context;
        this.mStub = stub;
        this.venue = venue;

        configure(R.layout.flyout_servicestore);
    }

    @Override
    public void configure(int resourceId) {
        super.configure(resourceId);
        // The view is kept so setHasDetailsLink can toggle it. That method therefore needs
        // configure to have run first, which the constructor ensures.
        detailsLink = flyoutContainer.findViewById(R.id.station_poiInfo_details);
        flyoutContainer.findViewById(R.id.flyout_top_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Details open only from the main screen's activity type, and always at the
                // venue's first location.
                if (mDetailsLink && venue != null && mContext instanceof MeinBahnhofActivity) {
                    ((MeinBahnhofActivity) mContext).switchToShoppenSchlemmenDetails(venue, venue.getVenueLocations().get(0));
                }
            }
        });
        setModelProperties();
    }

    @Override
    public void setHasDetailsLink(boolean hasLink) {
        super.setHasDetailsLink(hasLink);
        // GONE, rather than INVISIBLE, frees the link's space when there is no link.
        detailsLink.setVisibility(hasLink ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setModelProperties() {
        super.setModelProperties();
        // With no venue, only the base fields are set and the layout's own texts stay.
        if (venue == null) {
            return;
        }
        ((TextView) flyoutContainer.findViewById(R.id.station_poiInfo_title)).setText(venue.getName());
        ((TextView) flyoutContainer.findViewById(R.id.station_poiInfo_subLine)).setText(venue.getLocationDescription());
        OpenStateTextView openState = flyoutContainer.findViewById(R.id.station_poiInfo_open);
        openState.setText(venue.getOpenStateDescription());
        // The background resource is picked by the venue to match its open state.
        openState.setBackgroundResource(venue.getOpenStateBackgroundResource());
        ((NetworkImageView) flyoutContainer.findViewById(R.id.station_poiInfo_logo)).setImageUrl(
                UrlHelper.getImageUrl(venue.getRelativeLogoUrl(), "png", PrefUtil.getLanguageForRequest(mContext), "200"),
                BahnhofVolley.getImageLoader());
    }
}
