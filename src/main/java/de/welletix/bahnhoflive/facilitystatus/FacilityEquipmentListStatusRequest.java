package de.welletix.bahnhoflive.facilitystatus;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import de.welletix.bahnhoflive.RestHelper;
import de.welletix.bahnhoflive.RestListener;
import de.welletix.bahnhoflive.requests.BaseJsonArrayRequest;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

/**
 * Asks the facility status service for the current status of facilities; the payload is a List
 * of FacilityStatus.
 */
public class FacilityEquipmentListStatusRequest {

    private static final String FACILITIES_URL = "https://facilities.example/fasta/v2/facilities";

    /**
     * The status of each of the equipment numbers.
     */
    public void requestStatus(List<Integer> equipmentNumbers, RestListener listener) {
        // The numbers are joined with commas: [10, 20] gives "?equipmentnumbers=10,20". An empty
        // list sends the parameter with no value.
        request(FACILITIES_URL + "?equipmentnumbers=" + TextUtils.join(",", equipmentNumbers), listener);
    }

    /**
     * The status of every facility of the station.
     */
    public void requestStationStatus(String stationId, RestListener listener) {
        // The station id is appended exactly as given.
        request(FACILITIES_URL + "?stationnumber=" + stationId, listener);
    }

    private void request(String url, final RestListener listener) {
        RestHelper.getQueue().add(new BaseJsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Gson maps the JSON onto FacilityStatus by field name. The list from
                // Arrays.asList has a fixed size, so receivers cannot add to or remove from it.
                listener.onSuccess(Arrays.asList(new Gson().fromJson(response.toString(), FacilityStatus[].class)));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFail(error);
            }
        }));
    }
}
