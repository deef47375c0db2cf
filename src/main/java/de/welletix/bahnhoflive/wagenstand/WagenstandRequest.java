/*
 * Requests wagon-order data for a station with a POST whose body is a one-element JSON array
 * wrapping a parameter object. buildRequestParameters builds the params map that the constructor
 * turns into that object, leaving out "trainType" and nesting "timeOffset". parseNetworkResponse
 * decodes the bytes with the charset from the headers (UTF-8 if none is given) and sends decoding
 * or JSON failures to the error listener as ParseError. A successful array is converted with
 * Wagenstand.fromJSONArray and handed to the listener.
 */
package de.welletix.bahnhoflive.wagenstand;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import de.welletix.bahnhoflive.requests.BaseJsonArrayRequest;
import de.welletix.bahnhoflive.wagenstand.models.Wagenstand;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WagenstandRequest extends BaseJsonArrayRequest {

  private static final String sollApiWagenstandBaseUrl = "https://ws.favendo.de/wagon-order/rest/v1/si/%s/";

  private final Response.Listener<List<Wagenstand>> mListener;
  private JSONObject postBody;
  private Map<String,Object> params;

  public WagenstandRequest(
    final Response.Listener<List<Wagenstand>> listener,
    final Response.ErrorListener errorListener,
    final String stationCode, final Map<String, Object> params) {

    super(Method.POST,
        String.format(sollApiWagenstandBaseUrl, stationCode),
        null,
        null, /* default listener */
        errorListener
    );

    mListener = listener;

    // params must not be null, because createPostBody iterates over its entries.
    postBody = createPostBody(params);
    this.params = params;
  }

  /**
   * Removes "trainType" and nests "timeOffset", for example {trainType: ICE, platform: 5} becomes
   * {"platform":"5"}. The timeOffset value must be a HashMap for the cast to work; an entry that
   * throws JSONException is logged and skipped.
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

  /**
   * A train number takes priority: ("14:05", "5", null, "123") gives only {trainNumber: 123}.
   * Without one, ("14:05", "-", "7", null) gives {time: 14:05, timeOffset: {before: 60, after:
   * 60}, waggon: 7}, because a platform of "-" is left out.
   */
  public static Map<String, Object> buildRequestParameters(String time, String platform, String waggon, String trainNumber) {

    Map<String, Object> parameters = new HashMap<>();

    if (trainNumber != null) {
      //Must be trainNumber
      parameters.put("trainNumber", trainNumber);
    }
    else {
      //Must be time and platform
      if (time != null) {
        parameters.put("time", time);
      }

      if (platform != null && !platform.equals("-")) {
        parameters.put("platform", platform);
      }

      // A HashMap is used so the cast in createPostBody succeeds. The window is fixed at "60"
      // before and "60" after.
      Map<String, String> timeOffset = new HashMap<>();
      timeOffset.put("before", "60");
      timeOffset.put("after", "60");
      parameters.put("timeOffset", timeOffset);
    }

    if (waggon != null) {
      parameters.put("waggon", waggon);
    }

    return parameters;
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

      body = array.toString().getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      Log.e(getClass().getSimpleName(), "Unable to gets bytes from JSON", e.fillInStackTrace());
    }

    return body;
  }
  
  @Override
  protected Response<JSONArray> parseNetworkResponse(final NetworkResponse response) {
    Response<JSONArray> result = null;

    try {
      // The charset comes from the response headers and falls back to UTF-8 if none is given.
      String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
      JSONArray jsonArray = new JSONArray(jsonString);
      // Cache headers are parsed from the response and passed along with the parsed array.
      result = Response.success(jsonArray, HttpHeaderParser.parseCacheHeaders(response));
    } catch (UnsupportedEncodingException e) {
      result = Response.error(new ParseError(e));
    } catch (JSONException je) {
      result = Response.error(new ParseError(je));
    }

    return result;
  }
  
  @Override
  protected void deliverResponse(JSONArray trainList) {

    // The array is converted as a whole; what happens to malformed entries is up to
    // Wagenstand.fromJSONArray.
    List<Wagenstand> trains = Wagenstand.fromJSONArray(trainList);
    mListener.onResponse(trains);
  }
}
