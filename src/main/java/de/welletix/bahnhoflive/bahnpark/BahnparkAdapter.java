/*
 * Binds a list of parking sites to list rows, inflating item_bahnpark only when no recycled row is
 * passed in. Each new row keeps its subviews in a holder stored as the view's tag. getView then
 * fills the title, icon, open or closed badge, free-parking text, occupancy view and an HTML
 * summary of access, opening hours and maximum parking time. setSites swaps the list and notifies
 * the list view. getCount and getItem read that list on every call, and a null or too-short list
 * gives a count of zero and null items.
 */
package de.welletix.bahnhoflive.bahnpark;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.ui.BahnparkOccupancyView;
import de.welletix.bahnhoflive.ui.OpenStateTextView;

import java.util.List;

public class BahnparkAdapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference, so the adapter reads that same list on every call,
     * and the list view only redraws after setSites or notifyDataSetChanged.
     */
    private List<BahnparkSite> mSitesList;
    private final Context mContext;

    public BahnparkAdapter(@NonNull Context context, List<BahnparkSite> list) {
        this.mSitesList = list;
        this.mContext = context;
    }

    public void setSites(List<BahnparkSite> list) {
        this.mSitesList = list;
        notifyDataSetChanged();
    }

    @Override
    public BahnparkSite getItem(int i) {
        // An out-of-range position gives null instead of an exception; for example, position 3 of
        // a two-site list returns null.
        return (mSitesList == null || mSitesList.isEmpty() || mSitesList.size() <= i) ? null : mSitesList.get(i);
    }

    @Override
    public int getCount() {
        return mSitesList != null ? mSitesList.size() : 0;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so rows can't be told apart by id.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This fresh holder is only used when a new row is inflated; a recycled row replaces it
        // with the holder stored in its tag.
        BahnparkViewHolder holder = new BahnparkViewHolder();
        if (convertView == null) {

            // attachToRoot is false because the list view adds the returned row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bahnpark, parent, false);

            holder.mTitleLabel = convertView.findViewById(R.id.station_poiInfo_title);
            holder.mCopyLabel = convertView.findViewById(R.id.station_poiInfo_subLine);
            holder.mPoiLogoView = convertView.findViewById(R.id.station_poiInfo_logo);
            holder.mPoiContentLabel = convertView.findViewById(R.id.station_poiInfo_content);
            holder.mPoiLink = convertView.findViewById(R.id.station_poiInfo_details);
            holder.mOpenStateView = convertView.findViewById(R.id.station_poiInfo_open);
            holder.mFreeParkingLabel = convertView.findViewById(R.id.station_bahnpark_freeParking);
            holder.mOccupancyView = convertView.findViewById(R.id.occupancy_view);

            holder.mTopShadow = convertView.findViewById(R.id.top_drop_shadow);
            // The shadow is hidden once at inflation, and recycled rows keep that state.
            holder.mTopShadow.setVisibility(View.GONE);

            // The else branch reads this tag back, so every recycled row must have been inflated
            // by this branch.
            convertView.setTag(holder);
        } else {
            holder = (BahnparkViewHolder) convertView.getTag();
        }

        BahnparkSite bahnparkSite = getItem(position);

        if (bahnparkSite != null) {
            // When the display name is null or empty, the park type name is shown instead.
            if (TextUtils.isEmpty(bahnparkSite.getParkraumDisplayName())) {
                holder.mTitleLabel.setText(bahnparkSite.getParkraumParkTypName());
            } else {
                holder.mTitleLabel.setText(bahnparkSite.getParkraumDisplayName());
            }

            holder.mPoiLogoView.setImageResource(bahnparkSite.getMarkerIcon());

            // Any non-empty out-of-service text marks the site as closed; otherwise it is shown as
            // open.
            if (TextUtils.isEmpty(bahnparkSite.getParkraumAusserBetriebText())) {
                holder.mOpenStateView.setText("geöffnet");
                holder.mOpenStateView.setBackgroundResource(R.drawable.venue_open_bg);
            } else {
                holder.mOpenStateView.setText("geschlossen");
                holder.mOpenStateView.setBackgroundResource(R.drawable.venue_closed_bg);
            }

            holder.mFreeParkingLabel.setText(bahnparkSite.getTextForStatus());

            // INVISIBLE rather than GONE keeps the row height the same whether or not occupancy
            // has loaded.
            holder.mOccupancyView.setVisibility(bahnparkSite.getOccupancy() != null ? View.VISIBLE : View.INVISIBLE);
            if (bahnparkSite.getOccupancy()!=null) {
                holder.mOccupancyView.setOccupancy(bahnparkSite.getOccupancy().getCategory(), bahnparkSite.getTextForAllocation());
            }

            // Each value is escaped through htmlText so that markup in the data shows as text
            // while the labels stay bold; for example, "A & B" becomes "A &amp; B" and renders as
            // "A & B".
            Spanned bahnparkDetails = Html.fromHtml(
                    "<b>Zufahrt: </b>" + htmlText(bahnparkSite.getParkraumZufahrt()) +
                            "<br /><b>Öffnungszeiten: </b>" + htmlText(bahnparkSite.getParkraumOeffnungszeiten()) +
                            "<br /><b>Maximale Parkdauer: </b>" + htmlText(bahnparkSite.getTarifParkdauer()));

            holder.mPoiContentLabel.setText(bahnparkDetails);
        }
        return convertView;
    }

    /**
     * A missing value leaves its line blank after the label.
     */
    private static String htmlText(Object value) {
        // String.valueOf lets non-string values such as numbers be escaped through their toString
        // text.
        return value == null ? "" : TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Caches the subview lookups so that rebinding a recycled row needs no findViewById calls.
     */
    private class BahnparkViewHolder {
        TextView mTitleLabel;
        TextView mCopyLabel;
        ImageView mPoiLogoView;
        TextView mPoiContentLabel;
        TextView mPoiLink;
        OpenStateTextView mOpenStateView;

        TextView mFreeParkingLabel;
        BahnparkOccupancyView mOccupancyView;

        View mTopShadow;
    }
}
