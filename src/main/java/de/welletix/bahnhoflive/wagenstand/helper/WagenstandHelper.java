/*
 * Loads Wagenstand data through WagenstandRequestManager and, on success, switches
 * MeinBahnhofActivity to its Wagenstand view with the first result; on failure it only logs, so
 * the caller learns of neither outcome.
 */
package de.welletix.bahnhoflive.wagenstand.helper;

import android.util.Log;

import de.welletix.bahnhoflive.MeinBahnhofActivity;
import de.welletix.bahnhoflive.RestListener;
import de.welletix.bahnhoflive.wagenstand.WagenstandRequestManager;
import de.welletix.bahnhoflive.wagenstand.models.Wagenstand;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WagenstandHelper {

	private static final String TAG = WagenstandHelper.class.getSimpleName();

	public static void startNewIntentIfWagenstandAvail(Map<String, Object> target, String id, List<String> relatedLinks) {
		WagenstandRequestManager requestManager = new WagenstandRequestManager(new RestListener() {

			@Override
			public void onSuccess(Object wagenstand) {
				ArrayList<Wagenstand> wagenstandList = new ArrayList<Wagenstand>();
				// Expects a non-empty ArrayList of Wagenstand; only element 0 is kept, in a new
				// one-element list.
				wagenstandList.add(((ArrayList<Wagenstand>) wagenstand).get(0));
				MeinBahnhofActivity.getInstance().switchToWagenstand("Wagenstand", wagenstandList, null, null);
			}

			@Override
			public void onFail(Object reason) {
				Log.d(TAG, "FAIL");
			}

		});

		requestManager.loadWagenstand(target, id, relatedLinks);
	}
}
