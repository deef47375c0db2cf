/*
 * Builds one list of news teasers from two sources held by the host activity. Venue offers are
 * converted to JSON objects with the same teaser keys, and the news array is filtered down to
 * entries whose type is "article". Both go into one JSONArray, which the inner adapter copies into
 * a list sorted with NewsEventsComparator. Each row shows a headline, an abstract and an image
 * loaded through the shared Volley image loader. Tapping a row passes that row's JSONObject to the
 * activity, which switches to the item screen; the action bar title comes from the "title"
 * argument and is kept across recreation.
 */
package de.welletix.bahnhoflive.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import de.welletix.bahnhoflive.MeinBahnhofActivity;
import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.model.NewsEventsComparator;
import de.welletix.bahnhoflive.model.VenueOffer;
import de.welletix.bahnhoflive.util.DateUtil;
import de.welletix.bahnhoflive.util.PrefUtil;
import de.welletix.bahnhoflive.util.UrlHelper;
import de.welletix.bahnhoflive.util.volley.BahnhofVolley;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsAndEventsListFragment extends MeinBahnhofFragment {
    private ListView newsEventsList;
    private String actionbarTitle;

    public NewsAndEventsListFragment() {
    }

    /**
     * Copying the title as soon as arguments are set lets getActionBarTitle answer before any view
     * exists.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        setUIArguments(args);
    }

    public void setUIArguments(Bundle args) {
        actionbarTitle = args.getString("title");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_newsevents, container, false);
        // After recreation the saved bundle supplies the title written by onSaveInstanceState.
        if (savedInstanceState != null) {
            setUIArguments(savedInstanceState);
        }

        newsEventsList = v.findViewById(R.id.newsevents_list);

        // Relies on the activity field set in onAttach, so this runs only while attached.
        JSONArray items = activity.getNews();
        List<VenueOffer> offers = ((MeinBahnhofActivity)getActivity()).getVenueOffers();

        JSONArray filteredItems = new JSONArray();

        // Offers go in first, but display order is decided later by the adapter's sort, so
        // insertion order has no effect on the screen.
        addNewsFromOffers(filteredItems, offers);

        if(items != null) {
            for (int i = 0; i < items.length(); i++) {
                try {
                    // Entries without a "type" default to "" and are dropped; only an exact
                    // "article" is kept. An element that is not a JSON object throws, is logged
                    // and skipped.
                    if ("article".equals(items.getJSONObject(i).optString("type", ""))) {
                        filteredItems.put(items.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        newsEventsList.setAdapter(new NewsEventsAdapter(filteredItems));
        newsEventsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click can arrive after the fragment has left its activity; getActivity() is
                // then null and the tap is ignored.
                if (getActivity() != null)
                    ((MeinBahnhofActivity) getActivity()).switchToNewsItem((JSONObject) newsEventsList.getItemAtPosition(position));
            }
        });
        return v;
    }

    /**
     * Gives each offer the shape of an article: headline, abstract, a jpg image URL at size "400"
     * in the request language, type "article" and "modified" as epoch milliseconds. The adapter,
     * comparator and detail screen can then treat offers and articles alike. Nothing is added
     * while detached.
     */
    private void addNewsFromOffers(JSONArray filteredItems, List<VenueOffer> offers) {
        if (activity!=null) {
            for (VenueOffer o : offers) {
                JSONObject item = new JSONObject();
                String title = o.getName();
                String image = o.getRelativeImageUrl();
                String description = o.getDescription();
                long modifiedAt = DateUtil.parseBackspinTimestamp(o.getModifiedAt()).getTime();
                try {
                    item.put("teaserHeadline", title);
                    item.put("teaserAbstract", description);
                    // The relative offer image path becomes a full URL here, so rows and the
                    // detail screen can load it directly.
                    item.put("teaserImage", UrlHelper.getImageUrl(image, "jpg", PrefUtil.getLanguageForRequest(activity), "400"));
                    item.put("type", "article");
                    item.put("modified", modifiedAt);

                    filteredItems.put(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String getActionBarTitle() {
        return actionbarTitle;
    }

    @Override
    public boolean isShowingActionBar() {
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The title is stored only when set; on restore a missing key gives null again through
        // setUIArguments.
        if (actionbarTitle != null)
            outState.putString("title", actionbarTitle);
        super.onSaveInstanceState(outState);
    }


    /**
     * Holds its own sorted list copied from the JSONArray, so later changes to that array do not
     * reach the list.
     */
    private class NewsEventsAdapter extends BaseAdapter {
        List<JSONObject> items;

        public NewsEventsAdapter(JSONArray items) {
            this.items = getSortedItems(items);
        }

        private List<JSONObject> getSortedItems(JSONArray items) {
            List<JSONObject> result = new ArrayList<>();

            if(items != null) {
                // Elements that are not objects are logged and left out, so getCount can be
                // smaller than the array length.
                for (int index = 0; index < items.length(); index++) {
                    try {
                        result.add(items.getJSONObject(index));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            Collections.sort(result, new NewsEventsComparator());

            return result;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public JSONObject getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so positions, not ids, identify items; the click handler
            // uses the position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder made here is kept only for a freshly inflated row; a recycled row swaps
            // in the holder stored in its tag.
            NewsItemViewHolder holder = new NewsItemViewHolder();
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_news, parent, false);
                holder.title = convertView.findViewById(R.id.item_news_title);
                holder.image = convertView.findViewById(R.id.item_news_image);
                holder.description = convertView.findViewById(R.id.item_news_description);
                convertView.setTag(holder);
            } else {
                holder = (NewsItemViewHolder) convertView.getTag();
            }

            JSONObject item = getItem(position);

            // Missing keys show as empty text, and a missing image gives NetworkImageView an empty
            // URL.
            holder.title.setText(item.optString("teaserHeadline", ""));
            holder.description.setText(item.optString("teaserAbstract", ""));
            holder.image.setImageUrl(item.optString("teaserImage", ""), BahnhofVolley.getImageLoader());

            return convertView;

        }

        private class NewsItemViewHolder {
            TextView title;
            NetworkImageView image;
            TextView description;
        }
    }
}
