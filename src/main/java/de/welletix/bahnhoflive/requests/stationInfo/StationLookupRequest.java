package de.welletix.bahnhoflive.requests.stationInfo;

import android.location.Location;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import de.welletix.bahnhoflive.RestListener;
import de.welletix.bahnhoflive.model.Station;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

/**
 * Looks up stations by name, by position (nearest first), by id or, with none of them, the
 * default stations, and delivers them as a List of Station.
 */
public class StationLookupRequest extends Request<List<Station>> {

    static final String STATIONS_URL = "https://stationinfo.example/station-info/rest/api/stations";

    private final RestListener listener;

    public StationLookupRequest(String query, Location location, RestListener listener) {
        super(Method.GET, buildUrl(query, location), null);
        this.listener = listener;
    }

    /**
     * Looks up one station with its full data (menu, site plan, parking, service stores, tracks);
     * the list delivered holds that station, or nothing for an unknown id.
     */
    public StationLookupRequest(String stationId, RestListener listener) {
        // The id is appended to the path as it stands, without encoding.
        super(Method.GET, STATIONS_URL + "/" + stationId, null);
        this.listener = listener;
    }

    /**
     * The name takes precedence over the position. An empty name still searches by name; only null
     * falls through.
     */
    static String buildUrl(String query, Location location) {
        try {
            if (query != null) {
                // Encoded so that spaces and umlauts in names survive the query string.
                return STATIONS_URL + "?name=" + URLEncoder.encode(query, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        if (location != null) {
            // An English locale keeps the decimal point, since a German locale would write commas.
            // %f gives six decimals: 52.5 becomes "52.500000".
            return String.format(Locale.ENGLISH, "%s?lat=%f&lng=%f", STATIONS_URL, location.getLatitude(), location.getLongitude());
        }
        // Neither a name nor a position asks for the default stations.
        return STATIONS_URL + "/default";
    }

    @Override
    protected Response<List<Station>> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // A JSON answer that does not fit the Station list fails here and is delivered as a
            // ParseError.
            List<Station> stations = new Gson().fromJson(json, new TypeToken<List<Station>>() { }.getType());
            return Response.success(stations, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(List<Station> stations) {
        listener.onSuccess(stations);
    }

    @Override
    public void deliverError(VolleyError error) {
        listener.onFail(error);
    }
}
