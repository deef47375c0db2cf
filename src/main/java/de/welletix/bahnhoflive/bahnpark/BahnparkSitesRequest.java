/*
 * Fetches the parking sites of one station as a JSON array and keeps only the published ones. For
 * each site flagged with occupancy data it queues a separate occupancy request. The shared
 * numberOfRequests counter tracks how many of those are still outstanding, and each callback,
 * success or failure, decrements it and calls checkForCompletion. The listener receives the sorted
 * list once the counter reaches zero, or at once when no site has occupancy data. A JSON error is
 * reported through onFail instead.
 */
package de.welletix.bahnhoflive.bahnpark;

import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.welletix.bahnhoflive.RestHelper;
import de.welletix.bahnhoflive.RestListener;
import de.welletix.bahnhoflive.requests.BaseJsonArrayRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BahnparkSitesRequest extends BaseJsonArrayRequest {
	private ArrayList<BahnparkSite> sites;
	/**
	 * Outstanding occupancy requests. It is created anew on every deliverResponse and read only by
	 * checkForCompletion.
	 */
	AtomicInteger numberOfRequests;

	public BahnparkSitesRequest(String id, RestListener restListener) {
		// The station id is placed into the URL path by %s.
		super(String.format("https://stationinfo.example/station-info/rest/api/station/%s/parking", id), null, null);
		Log.d(getClass().getSimpleName(), String.format("https://stationinfo.example/station-info/rest/api/station/%s/parking", id));
		mListener = restListener;

	}

	@Override
	public void deliverError(VolleyError error) {
		Log.d(getClass().getSimpleName(), "Error fetching BahnparkSites " + error.toString());
		// The listener is told of the failure before the base class handles the error.
		mListener.onFail(error);
		super.deliverError(error);
	}

	@Override
	protected void deliverResponse(JSONArray response) {
		sites = new ArrayList<>();
		Gson gson = new GsonBuilder().create();
		try {
			int numberOfRequestsForOccupancy = 0;
			// loop for initial parsing
			for (int i = 0; i < response.length(); i++) {
				JSONObject object = (JSONObject) response.get(i);
				// The site is parsed by Gson from the string value of the "stationParkingSiteDTO"
				// key, not from the wrapping object.
				BahnparkSite site = gson.fromJson(object.optString("stationParkingSiteDTO"), BahnparkSite.class);
				if (!site.isPublished()) continue; // skip unpublished sites

				// The occupancy flag sits on the wrapping object and defaults to false when it is
				// absent.
				site.setOccupancyAvailable(object.optBoolean("occupancyAvailable", false));
				if (site.isOccupancyAvailable()) {
					numberOfRequestsForOccupancy++;
				}
				sites.add(site);
			}
			// loop for occupancy data retrieval
			if (numberOfRequestsForOccupancy > 0) {
				// The counter is set to the full total before any request is queued, so an early
				// callback cannot bring it to zero while requests are still being queued. For
				// example, two flagged sites start it at 2, and only the second callback reaches
				// 0.
				numberOfRequests = new AtomicInteger(numberOfRequestsForOccupancy);
				for (BahnparkSite site : sites) {
					if (site.isOccupancyAvailable()) {
						RestHelper.getInstance().queueBahnparkOccupancy(String.format("%d", site.getParkraumId()), site, new RestListener() {
							@Override
							public void onSuccess(Object object) {
								// Failures decrement too, so one failed occupancy request still
								// lets the list be delivered.
								numberOfRequests.getAndDecrement();
								checkForCompletion();
							}

							@Override
							public void onFail(Object error) {
								numberOfRequests.getAndDecrement();
								checkForCompletion();
							}
						});
					}
				}
			} else {
				// With no occupancy requests the counter is zero, so the following call delivers
				// the list immediately.
				numberOfRequests = new AtomicInteger(0);
				checkForCompletion();
			}

		} catch (JSONException je) {
			Log.d(getClass().getSimpleName(), "Error parsing Response for BahnparkSitesRequest");
			mListener.onFail(new VolleyError(je.getMessage()));
		}
	}

	private void checkForCompletion() {
		if (numberOfRequests.get() == 0) {
			// Sorts in place using BahnparkSite's natural ordering, just before handing the list
			// to the listener.
			Collections.sort(sites);
			mListener.onSuccess(sites);
		}
	}
}
