/*
 * Fetches one site's occupancy by id and parses the "allocation" value with Gson into a
 * BahnparkOccupancy. The result is stored on the given site and then passed to the listener, while
 * network errors and missing or unparsable data go to onFail.
 */
package de.welletix.bahnhoflive.bahnpark;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.welletix.bahnhoflive.RestListener;
import de.welletix.bahnhoflive.requests.BaseJsonObjectRequest;

import org.json.JSONObject;

public class BahnparkOccupancyRequest extends BaseJsonObjectRequest {

    private final RestListener mListener;
    private BahnparkSite mSite;

    public BahnparkOccupancyRequest(String id, BahnparkSite site, RestListener listener) {
        // The id is inserted into the path as given, with no URL encoding.
        super(String.format("http://opendata.dbbahnpark.info/api/beta/occupancy/%s", id), listener);
        mListener = listener;
        mSite = site;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        Gson g = new GsonBuilder().create();
        // With no "allocation" key the listener gets a failure with null.
        String allocation = response.optString("allocation", null);
        if (allocation!=null) {
            // For a nested object, optString returns its JSON text, which Gson then parses a
            // second time.
            BahnparkOccupancy bahnparkOccupancy = g.fromJson(allocation, BahnparkOccupancy.class);
            // Gson returns null for empty input, and in that case onFail receives null.
            if (bahnparkOccupancy != null) {
                if (mSite != null) {
                    // The site is updated before the listener runs, so onSuccess sees the site
                    // already holding the new occupancy.
                    mSite.setOccupancy(bahnparkOccupancy);
                }
                if (mListener != null) {
                    mListener.onSuccess(bahnparkOccupancy);
                }
            } else {
                if (mListener != null) {
                    mListener.onFail(bahnparkOccupancy);
                }
            }
        } else if (mListener != null) {
            mListener.onFail(null);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // Like the success path, errors are dropped when no listener was given.
        if (mListener!=null) {
            mListener.onFail(error);
        }
    }

}
