/*
 * Asks the wagon-order service whether train records exist for a station. The constructor turns
 * the params map into a JSON object, and getBody sends it as a one-element JSON array in a POST.
 * deliverResponse reads the "stations" list from the first array element and reports true if any
 * station has records. Network errors and malformed responses both reach the listener as false,
 * together with the params it was given.
 */
package de.welletix.bahnhoflive.wagenstand;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WagenstandAvailabilityRequest extends JsonArrayRequest {

    private static final String TAG = "WagenstandAvailRequest";

    /**
     * Callers get back the same params map they passed in, so they can tell which query a result
     * belongs to.
     */
    public static interface WagenstandAvailabilityReponseListener {
        void receivedResponseWithResultFor(final Map<String, Object> params, boolean trainRecordsAvailable);

    }

    /**
     * %s is replaced with the station code.
     */
    private static final String wagenstandBaseUrl = "https://ws.favendo.de/wagon-order/rest/v1/si/%s/available";

    private final WagenstandAvailabilityReponseListener mListener;
    private final Map<String, Object> params;

    private JSONObject postBody;

    public WagenstandAvailabilityRequest(final WagenstandAvailabilityReponseListener listener, final String stationCode, final Map<String, Object> params) {
        // Null is passed for the JSON body and for the success listener: the body comes from the
        // getBody override, and results go through the deliverResponse override.
        super(Method.POST,
                String.format(wagenstandBaseUrl, stationCode),
                null,
                null, /* default listener */
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A failed request is reported the same way as "no records", so the
                        // listener cannot tell the two apart.
                        listener.receivedResponseWithResultFor(params, false);
                    }
                }
        );

        // params must not be null here, because createPostBody iterates over its entries.
        postBody = createPostBody(params);

        // 10 s for the first attempt and up to 3 retries; caching is turned off so each check goes
        // to the network.
        setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.2f));
        setShouldCache(false);

        mListener = listener;
        this.params = params;
    }

    /**
     * Copies every entry except "trainType", and nests "timeOffset" as its own object. For
     * example, {trainType: ICE, time: 14:05, timeOffset: {before: 60, after: 60}} becomes
     * {"time":"14:05","timeOffset":{"before":"60","after":"60"}}. The timeOffset value must be a
     * HashMap for the cast to work. An entry that throws JSONException is logged and left out.
     */
    private JSONObject createPostBody (Map<String, Object> params) {
        JSONObject postBody = new JSONObject();

        Iterator it = params.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, Object> pairs = (Map.Entry)it.next();
            try {
                if (!pairs.getKey().equals("trainType")) {
                    if (pairs.getKey().equals("timeOffset")) {
                        HashMap<String, Object> timeOffsetMap = (HashMap<String, Object>) pairs.getValue();
                        JSONObject timeOffset = new JSONObject();
                        timeOffset.put("before", timeOffsetMap.get("before"));
                        timeOffset.put("after", timeOffsetMap.get("after"));

                        postBody.put("timeOffset", timeOffset);
                    }
                    else {
                        postBody.put(pairs.getKey(), pairs.getValue());
                    }
                }
            }
            catch (JSONException je) {
                je.printStackTrace();
            }
        }

        return  postBody;
    }

    @Override
    public byte[] getBody() {

        byte[] body = new byte[0];

        try {
            // With no params or body, an empty byte array is sent.
            if(params == null || postBody == null) {
                return body;
            }
            // The body is a JSON array holding the single post body object

            JSONArray array = new JSONArray();
            array.put(postBody);

            // Produces text such as [{"time":"14:05"}], encoded as UTF-8.
            body = array.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(getClass().getSimpleName(), "Unable to gets bytes from JSON", e.fillInStackTrace());
        }

        return body;
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(final NetworkResponse response) {

        return super.parseNetworkResponse(response);
    }

    @Override
    protected void deliverResponse(JSONArray jsonArray) {

        // Response is always an array with only one single jsonobject containing the proper result

        try {
            // An empty array or a missing "stations" key throws JSONException, which leads to the
            // false result below.
            JSONObject responseObject = (JSONObject) jsonArray.get(0);
            JSONArray stations = responseObject.getJSONArray("stations");

            Log.d(TAG, String.format("%s", responseObject.toString()));

            boolean trainRecordsAvailable = false;

            // Any single true value is enough: stations [{false}, {true}] gives true. A station
            // missing the key throws, and the whole result becomes false.
            for (int i=0;i < stations.length(); i++) {
                JSONObject station = (JSONObject) stations.get(i);

                if (station.getBoolean("trainRecordsAvailable") == true) {
                    trainRecordsAvailable = true;
                }
            }

            mListener.receivedResponseWithResultFor(params, trainRecordsAvailable);
        } catch (JSONException e) {
            mListener.receivedResponseWithResultFor(params, false);
        }
    }
}
