/*
 * Shows one news article or converted offer, passed as a JSON string under "content". The screen
 * has a title, an image, a teaser and a body built from typed elements. The string is parsed
 * whenever arguments are set or state is restored, and written back as a string in
 * onSaveInstanceState. Offers from the list screen carry only teaser keys, so title and image fall
 * back to "teaserHeadline" and "teaserImage". Building the view also reports a tracking state for
 * the item.
 */
package de.welletix.bahnhoflive.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.RestHelper;
import de.welletix.bahnhoflive.util.JSONHelper;
import de.welletix.bahnhoflive.util.TrackingManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsItemFragment extends MeinBahnhofFragment {
    private String titleString;

    public NewsItemFragment() {
    }

    /**
     * Parsed item; shared by onCreateView and onSaveInstanceState.
     */
    private JSONObject newsItem = null;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        setUIArguments(args);
    }

    /**
     * On a parse error the exception is logged and newsItem keeps its earlier value, null at
     * first.
     */
    public void setUIArguments(Bundle args) {
        try {
            newsItem = new JSONObject(args.getString("content"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (newsItem != null)
            outState.putString("content", newsItem.toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_newsitem, container, false);
        if (savedInstanceState != null) {
            setUIArguments(savedInstanceState);
        }

        TextView title = v.findViewById(R.id.newsItem_title);
        ImageView image = v.findViewById(R.id.newsItem_image);
        TextView teaserText = v.findViewById(R.id.newsItem_teaserText);
        TextView mainText = v.findViewById(R.id.newsItem_mainText);

        titleString = JSONHelper.getStringFromJson(newsItem, "title");

        if (titleString == null) {
            // might also be an offer!
            titleString = newsItem.optString("teaserHeadline", null);
        }

        title.setText(titleString);

        // Colons are removed before tracking, so "Tipp: Kaffee" is tracked as "Tipp Kaffee". The
        // state path is "news_events", then the item id, or "" for offers, which have no id, then
        // that title.
        String trackingTitle = titleString.replace(":", "");
        TrackingManager.trackStatesWithStationInfo(new String[]{"news_events", newsItem.optString("id", ""), trackingTitle});

        String imageUrl = JSONHelper.getStringFromJson(newsItem, "image");
        if (imageUrl == null) {
            // might also be an offer!
            imageUrl = newsItem.optString("teaserImage", null);
        }
        // With neither key present, no image request is made and the view stays empty.
        if (imageUrl != null) {
            RestHelper.getInstance().requestImage(imageUrl, image, false);
        }

        teaserText.setText(newsItem.optString("teaserAbstract", null));
        StringBuilder builder = new StringBuilder();
        // Builds an HTML string: a quote element adds "text (author)", which becomes " ()" with no
        // author, and a text element adds its value; each piece ends with a newline. Unknown types
        // are logged and skipped.
        JSONArray mainElements = newsItem.optJSONArray("elements");
        if (mainElements != null) {
            try {
                for (int i = 0; i < mainElements.length(); i++) {
                    JSONObject element = mainElements.getJSONObject(i);
                    String type = element.getString("type");
                    if ("quote".equals(type)) {
                        JSONObject quote = element.getJSONObject("value");
                        String text = quote.getString("quote");
                        String author = quote.optString("author", "");
                        builder.append(text).append(" (").append(author).append(")").append("\n");
                    } else if ("text".equals(type)) {
                        String text = element.getString("value");
                        builder.append(text).append("\n");
                    } else {
                        Log.e("KK", "unknown element type " + type);

                    }
                }
                // HTML from the elements is rendered, and LinkMovementMethod below makes its links
                // tappable.
                mainText.setText(Html.fromHtml(builder.toString()));
                mainText.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (JSONException e) {
                // A malformed element ends the loop before setText, so the main text stays empty
                // instead of showing part of the body.
                e.printStackTrace();
            }
        }

        return v;
    }

    @Override
    public String getActionBarTitle() {
        return titleString;
    }

    @Override
    public boolean isShowingActionBar() {
        return true;
    }
}
