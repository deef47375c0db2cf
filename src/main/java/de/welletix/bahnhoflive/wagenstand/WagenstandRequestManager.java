/*
 * Turns formation lookups into calls on one RestListener: each result goes to onSuccess as an
 * ArrayList of Wagenstand, and any failure reason goes to onFail. loadWagenstand queues a
 * WagenstandRequest for planned formations and copies its list. loadWagenstandIst builds a URL
 * from the train number, today's Berlin date with the given time, and the first eva id, then
 * queues a JSON request. It parses the body with Gson and converts the actual formation through
 * fromIst. Both requests go to RestHelper's shared queue and answer asynchronously.
 */
package de.welletix.bahnhoflive.wagenstand;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import de.welletix.bahnhoflive.RestHelper;
import de.welletix.bahnhoflive.RestListener;
import de.welletix.bahnhoflive.requests.BaseJsonObjectRequest;
import de.welletix.bahnhoflive.wagenstand.models.Wagenstand;
import de.welletix.bahnhoflive.wagenstand.models.WagenstandAllFahrzeugData;
import de.welletix.bahnhoflive.wagenstand.models.WagenstandFahrzeugData;
import de.welletix.bahnhoflive.wagenstand.models.WagenstandIstInformationData;
import de.welletix.bahnhoflive.wagenstand.models.WagenstandIstResponseData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Loads train formations for the listener, as an ArrayList of Wagenstand: the planned ones of the
 * formation service, or the actual ("Ist") formation of one train.
 */
public class WagenstandRequestManager {

    /**
     * Three placeholders, in order: train number, departure as yyyyMMddHHmm, eva id.
     */
    private static final String IST_URL = "https://istformation.example/wagenreihung/%s/%s?eva=%s";

    private final RestListener listener;

    public WagenstandRequestManager(RestListener listener) {
        this.listener = listener;
    }

    /**
     * The planned formations matching the parameters (a train number, or a platform and time).
     */
    public void loadWagenstand(Map<String, Object> params, String stationId, List<String> evaIds) {
        RestHelper.getQueue().add(new WagenstandRequest(new Response.Listener<List<Wagenstand>>() {
            @Override
            public void onResponse(List<Wagenstand> response) {
                // Copied so the listener gets an ArrayList on this path as well as on the
                // actual-formation path.
                listener.onSuccess(new ArrayList<>(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFail(error);
            }
        }, stationId, params));
    }

    /**
     * The actual formation of the train ("trainNumber" at "time", HH:mm, today) at the station's
     * first eva id; false when the request cannot be made for want of them.
     */
    public boolean loadWagenstandIst(Map<String, Object> params, String stationId, ArrayList<String> evaIds) {
        Object trainNumber = params.get("trainNumber");
        Object time = params.get("time");
        // Checked before anything is queued; when this returns false, no callback follows.
        if (trainNumber == null || time == null || evaIds == null || evaIds.isEmpty()) {
            return false;
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.GERMAN);
        // The date is taken in Berlin time, so "today" follows the stations' clock and not the
        // device's time zone.
        day.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        // On 12 Dec 2026 with time "15:40" this gives "202612121540". The time is used as given,
        // so only a two-digit hour yields the 12-character form.
        String departure = day.format(new Date()) + time.toString().replace(":", "");
        RestHelper.getQueue().add(new BaseJsonObjectRequest(String.format(IST_URL, trainNumber, departure, evaIds.get(0)), new RestListener() {
            @Override
            public void onSuccess(Object payload) {
                // The payload's text is parsed as the response JSON. A body without data or
                // istformation counts as a failure, and the payload itself goes to onFail.
                WagenstandIstResponseData response = new Gson().fromJson(payload.toString(), WagenstandIstResponseData.class);
                if (response == null || response.data == null || response.data.istformation == null) {
                    listener.onFail(payload);
                } else {
                    ArrayList<Wagenstand> result = new ArrayList<>();
                    result.add(fromIst(response.data.istformation));
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onFail(Object reason) {
                listener.onFail(reason);
            }
        }));
        return true;
    }

    private static Wagenstand fromIst(WagenstandIstInformationData ist) {
        String departure = ist.halt.abfahrtszeit;
        Wagenstand wagenstand = new Wagenstand(ist.halt.gleisbezeichnung,
                departure != null && departure.length() >= 16 ? departure.substring(11, 16) : departure);
        // Each vehicle group becomes one part train sharing the train category. The waggons of all
        // groups go into the single waggon list in group order.
        for (WagenstandFahrzeugData group : ist.allFahrzeuggruppe) {
            wagenstand.addTrain(ist.zuggattung, group.verkehrlichezugnummer, group.zielbetriebsstellename);
            for (WagenstandAllFahrzeugData vehicle : group.allFahrzeug) {
                wagenstand.getWaggons().add(new Wagenstand.Waggon(vehicle.wagenordnungsnummer, vehicle.kategorie, vehicle.fahrzeugsektor));
            }
        }
        return wagenstand;
    }
}
