/*
 * Builds the content of a marker's info window from what the map screen in the activity's
 * container reports about that marker. The map asks getInfoWindow first, and its null lets the map
 * draw its default frame and call getInfoContents. A null from getInfoContents in turn leaves the
 * default contents.
 */
package de.welletix.bahnhoflive.map;

import android.app.Activity;
import android.app.Fragment;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.fragment.MeinBahnhofMapFragment;
import de.welletix.bahnhoflive.util.PrefUtil;
import de.welletix.bahnhoflive.util.UrlHelper;
import de.welletix.bahnhoflive.util.volley.BahnhofVolley;

/**
 * The info window of a tapped marker, filled from the shown map screen's flyout methods: name,
 * logo, description and open state.
 */
public class MapWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private final Activity activity;

    public MapWindowAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The fragment is looked up anew on each tap, so a window is only filled while the map
        // screen is the fragment in R.id.container.
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.container);
        if (!(shown instanceof MeinBahnhofMapFragment)) {
            return null;
        }
        MeinBahnhofMapFragment screen = (MeinBahnhofMapFragment) shown;
        String name = screen.getPoiName(marker);
        // A marker the screen has no name for gets the map's default contents.
        if (name == null) {
            return null;
        }
        // The view is inflated without a parent, since the map draws the returned view itself.
        View window = activity.getLayoutInflater().inflate(R.layout.layout_poi_info, null);
        ((TextView) window.findViewById(R.id.station_poiInfo_title)).setText(name);
        // Description and content are HTML. A null value stays null and leaves that text empty.
        String description = screen.getDescription(marker);
        ((TextView) window.findViewById(R.id.station_poiInfo_subLine)).setText(description == null ? null : Html.fromHtml(description));
        String content = screen.getContent(marker);
        ((TextView) window.findViewById(R.id.station_poiInfo_content)).setText(content == null ? null : Html.fromHtml(content));
        TextView state = window.findViewById(R.id.station_poiInfo_open);
        state.setText(screen.getStateDescription(marker));
        state.setBackgroundResource(screen.getStateResource(marker));
        NetworkImageView logo = window.findViewById(R.id.station_poiInfo_logo);
        // A logo resource other than 0 wins over a logo URL. With neither, the logo view keeps
        // what the layout gives it.
        if (screen.getLogoResource(marker) != 0) {
            logo.setImageResource(screen.getLogoResource(marker));
        } else if (screen.getLogoImageUrl(marker) != null) {
            // The relative URL is turned into a full PNG image URL in the request language and
            // loaded through the shared image loader.
            logo.setImageUrl(UrlHelper.getImageUrl(screen.getLogoImageUrl(marker), "png",
                    PrefUtil.getLanguageForRequest(activity), "200"), BahnhofVolley.getImageLoader());
        }
        return window;
    }
}
