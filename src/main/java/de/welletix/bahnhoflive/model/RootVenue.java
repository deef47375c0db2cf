/*
 * Models a Backspin root venue as plain data (id, key, modifiedAt, type, venueType) and converts
 * it between org.json and lists. Parsing needs all five keys: if any is missing, fromJSON returns
 * null, and the array parsers skip that entry. toJSON writes the same five key names. The String
 * overloads parse text first and fall back to null or an empty list when the text is invalid.
 */
package de.welletix.bahnhoflive.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RootVenue {
	private String id;
	private String key;
	private String modifiedAt;
	private String type;
	private String venueType;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getModifiedAt() {
		return modifiedAt;
	}

	public void setModifiedAt(String modifiedAt) {
		this.modifiedAt = modifiedAt;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVenueType() {
		return venueType;
	}

	public void setVenueType(String venueType) {
		this.venueType = venueType;
	}


	/**
	 * Unparsable text gives null; the exception is only logged.
	 */
	public static RootVenue fromJSON(String venueDefinition) {
		RootVenue venue = null;
		try {
			JSONObject v = new JSONObject(venueDefinition);
			venue = RootVenue.fromJSON(v);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return venue;
	}

	/**
	 * The venue is returned only after all five getString calls succeed; any failure resets it to
	 * null.
	 */
	public static RootVenue fromJSON(JSONObject v) {
		RootVenue venue = null;
		try {
			venue = new RootVenue();

			String id = v.getString("id");
			String key = v.getString("key");
			String modifiedAt = v.getString("modifiedAt");
			String type = v.getString("type");
			String venueType = v.getString("venueType");

			venue.setId(id);
			venue.setKey(key);
			venue.setModifiedAt(modifiedAt);
			venue.setType(type);
			venue.setVenueType(venueType);
		} catch (JSONException e) {
			e.printStackTrace();
			venue = null;
		}
		return venue;
	}

	/**
	 * Never returns null: null or unparsable text yields an empty list.
	 */
	public static List<RootVenue> fromJSONArray(String l) {
		if (l != null) {
			try {
				JSONArray array = new JSONArray(l);
				return RootVenue.fromJSONArray(array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return new ArrayList<RootVenue>();
	}

	/**
	 * A bad element is logged and skipped, and the loop continues with the next index, so one
	 * broken entry does not drop the rest.
	 */
	public static List<RootVenue> fromJSONArray(JSONArray rootVenues) {

		List<RootVenue> result = new ArrayList<RootVenue>();

		if (rootVenues != null) {
			for(int i = 0; i < rootVenues.length(); i++) {
				try {
					RootVenue rootVenue = RootVenue.fromJSON(rootVenues.getJSONObject(i));
					if (rootVenue != null)
						result.add(rootVenue);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public static JSONArray toJSON(List<RootVenue> allRootVenues) {
		JSONArray result = new JSONArray();
		if (allRootVenues != null) {
			for (RootVenue rv : allRootVenues) {
				JSONObject rootVenueJSON = rv.toJSON();
				if (rootVenueJSON != null)
					result.put(rootVenueJSON);
			}
		}
		return result;
	}

	/**
	 * A failing put is logged, and the object is returned with the keys filled so far.
	 */
	public JSONObject toJSON() {
		JSONObject result = new JSONObject();
		try {
			result.put("id", this.getId());
			result.put("key", this.getKey());
			result.put("modifiedAt", this.getModifiedAt());
			result.put("type", this.getType());
			result.put("venueType", this.getVenueType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
