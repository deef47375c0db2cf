/*
 * Loads the platform tracks for a station with an uncached GET. The response array is read element
 * by element, each element's "tracks" array is parsed with Track.fromJSON, and all results are
 * joined into one list. If the JSON is not in that shape, the listener gets an empty list instead
 * of an error.
 */
package de.welletix.bahnhoflive.wagenstand;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import de.welletix.bahnhoflive.wagenstand.models.Track;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WagenstandPlatformsRequest extends JsonArrayRequest {

  private static final String wagenstandBaseUrl = "https://ws.favendo.de/wagon-order/rest/v1/si/%s/tracks";

  private final Response.Listener<List<Track>> mListener;

  /**
   * Only network and parse failures from Volley reach errorListener; bad content goes to listener
   * as an empty list.
   */
  public WagenstandPlatformsRequest(final Response.Listener<List<Track>> listener, final Response.ErrorListener errorListener, final String stationCode) {
    super(Method.GET,
        String.format(wagenstandBaseUrl, stationCode),
        null,
        null, /* default listener */
        errorListener
    );

    setShouldCache(false);
    setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.2f));
    
    mListener = listener;
  }
  
  @Override
  protected Response<JSONArray> parseNetworkResponse(final NetworkResponse response) {

    return super.parseNetworkResponse(response);
  }
  
  @Override
  protected void deliverResponse(JSONArray trackList) {

    try {
      ArrayList<Track> tracks = new ArrayList<>();
      
      for (int i = 0; i < trackList.length(); i++) {
        
        // Each element must be a JSON object with a "tracks" array; otherwise JSONException leads
        // to the empty-list path.
        JSONArray trackArray = (JSONArray) ((JSONObject) trackList.get(i)).get("tracks");
        
        ArrayList<Track> newTracks = Track.fromJSON(trackArray);
        tracks.addAll(newTracks);
      }

      mListener.onResponse(tracks);
    } catch (JSONException e) {
      // Tracks already collected from earlier elements are dropped; the listener gets a fresh
      // empty list.
      mListener.onResponse(new ArrayList<Track>());
    }
  }
}
