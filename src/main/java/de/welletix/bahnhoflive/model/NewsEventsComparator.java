/*
 * Sorts JSON objects by their numeric "modified" value, newest first; a missing value counts as 0,
 * and a null object compares equal to anything.
 */
package de.welletix.bahnhoflive.model;

import java.util.Comparator;

import org.json.JSONObject;

public class NewsEventsComparator implements Comparator<JSONObject> {
	
	@Override
	public int compare(JSONObject lhs, JSONObject rhs) {
		int result = 0;
		if ((lhs != null) && (rhs != null)) {
			long l = lhs.optLong("modified", 0);
			long r = rhs.optLong("modified", 0);
			if (l == r)
				result = 0;
			else if (l < r)
				result = 1;
			else
				result = -1;
		}
		return result;
	}

}
