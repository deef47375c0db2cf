package de.welletix.bahnhoflive.requests;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import de.welletix.bahnhoflive.RestListener;

import org.json.JSONObject;

/**
 * A GET answered with a JSON object, which goes to the listener, as does a failure.
 */
public class BaseJsonObjectRequest extends JsonObjectRequest {

    private final RestListener listener;

    /**
     * The listener must not be null, since both deliveries call it without a check.
     */
    public BaseJsonObjectRequest(String url, RestListener listener) {
        // With a null body Volley sends a GET. The null Volley listeners are never used because
        // both deliver methods are overridden.
        super(url, null, null, null);
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onSuccess(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        listener.onFail(error);
    }
}
