package de.welletix.bahnhoflive.requests;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import de.welletix.bahnhoflive.RestListener;

import org.json.JSONArray;

/**
 * A request answered with a JSON array. Subclasses that deliver to a RestListener keep it in
 * mListener.
 */
public class BaseJsonArrayRequest extends JsonArrayRequest {

    /**
     * Neither constructor sets this field; a subclass has to assign it before delivering.
     */
    protected RestListener mListener;

    /**
     * A GET with no body.
     */
    public BaseJsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    /**
     * The body is sent as JSON and may be null.
     */
    public BaseJsonArrayRequest(int method, String url, JSONArray body, Response.Listener<JSONArray> listener,
                                Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }
}
