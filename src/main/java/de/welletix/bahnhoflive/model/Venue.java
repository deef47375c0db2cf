/*
 * Holds one station venue read from JSON, writes it back in the same key layout and works out its
 * display state from opening hours. fromJSON fills the typed fields plus a raw additionalData
 * object; getNews, getExtraFields, getOpeningTime and getOpenHoursInfo all read from that object,
 * while isOpen reads the separate openingTimes list built by OpeningTime. isOpen feeds the string
 * and drawable lookups, and compareTo uses the same state to put open venues first, then those
 * without hours, then closed ones, each group ordered by name.
 */
package de.welletix.bahnhoflive.model;

import android.util.Log;

import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.util.JSONHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Venue implements Comparable<Venue> {

	private String key;
	private String type;
	private String id;
	private String name;
	private String relativeImageUrl;
	private String relativeLogoUrl;
	private String description;
	private String modifiedAt;
	private String venueType;
	private String openingTimesAdditionalInfo;
	private JSONArray categories;
	private List<VenueLocation> venueLocations;
	private List<OpeningTime> openingTimes;
	private List<VenueOffer> offers;
	/**
	 * Raw JSON kept as parsed; it has a setter but no getter, is reached through the derived
	 * accessors below and is written out unchanged by toJSON.
	 */
	private JSONObject additionalData;

	private static final String KEY = "key";
	private static final String DESCRIPTION = "description";
	private static final String CATEGORIES = "categories";
	private static final String OFFERS = "offers";
	private static final String ADDITIONAL_DATA = "additionalData";
	private static final String VENUETYPE = "venueType";
	private static final String OPENINGTIMES = "openingTimes";
	private static final String OPENINGTIMES_ADDITIONALINFO = "openingTimes_additionalInfo";

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("venue ").append(id).append(" ").append(name);
		return b.toString();
	}

	public void setAdditionalData(JSONObject additionalData) {
		this.additionalData = additionalData;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVenueType() {
		return venueType;
	}

	public void setVenueType(String venueType) {
		this.venueType = venueType;
	}

	public JSONArray getCategories() {
		return categories;
	}

	public void setCategories(JSONArray categories) {
		this.categories = categories;
	}

	public List<VenueOffer> getOffers() {
		return offers;
	}

	public void setOffers(List<VenueOffer> offers) {
		this.offers = offers;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRelativeImageUrl() {
		return relativeImageUrl;
	}

	public void setRelativeImageUrl(String relativeImageUrl) {
		this.relativeImageUrl = relativeImageUrl;
	}

	public String getRelativeLogoUrl() {
		return relativeLogoUrl;
	}

	public void setRelativeLogoUrl(String relativeLogoUrl) {
		this.relativeLogoUrl = relativeLogoUrl;
	}

	public List<VenueLocation> getVenueLocations() {
		return venueLocations;
	}

	public void setVenueLocations(List<VenueLocation> venueLocations) {
		this.venueLocations = venueLocations;
	}

	public String getOpeningTimesAdditionalInfo() {
		return openingTimesAdditionalInfo;
	}

	public void setOpeningTimesAdditionalInfo(final String openingTimesAdditionalInfo) {
		this.openingTimesAdditionalInfo = openingTimesAdditionalInfo;
	}

	/**
	 * Null or unparsable text gives null; text that parses goes through the JSONObject overload.
	 */
	public static Venue fromJSON(String o) {
		Venue result = null;
		if (o != null) {
			try {
				JSONObject v = new JSONObject(o);
				result = fromJSON(v);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * A missing "type" or "id", or any other parse failure, gives null rather than a partly
	 * filled Venue.
	 */
	public static Venue fromJSON(JSONObject v) {
		Venue result;
		if (v == null) {
			Log.e("KK", "trying to make Venue object out of null!");
			result = null;
		} else {
			result = new Venue();
			try {
				// Read first as required values; every later key is guarded by isNull, but a value
				// that is present and malformed still ends in the catch.
				String type = v.getString("type");
				String id = v.getString("id");
				if (!v.isNull("venueLocations")) {
					// The locations and the categories below are read as text and parsed again,
					// not taken as arrays directly.
					List<VenueLocation> venueLocations = VenueLocation.fromJSONArray(v.getString("venueLocations"));
					result.setVenueLocations(venueLocations);
				}
                if(!v.isNull(CATEGORIES)) {
					JSONArray categories = new JSONArray(v.getString(CATEGORIES));
					result.setCategories(categories);
				}
				if(!v.isNull(OFFERS)) {
					List<VenueOffer> offers = VenueOffer.fromJSONArray(v.getJSONArray(OFFERS));
					result.setOffers(offers);
				}

				if (!v.isNull(ADDITIONAL_DATA)) {
					String additionalDataString = JSONHelper.getStringFromJson(v, ADDITIONAL_DATA);
					// The additional data text must itself be a JSON object; otherwise the catch
					// gives null.
					result.setAdditionalData(new JSONObject(additionalDataString));
				}

				if (!v.isNull(OPENINGTIMES)) {
					result.setOpeningTimes(OpeningTime.fromJSON(v.getJSONArray(OPENINGTIMES)));
				}

				if (!v.isNull(OPENINGTIMES_ADDITIONALINFO)) {
					result.setOpeningTimesAdditionalInfo(JSONHelper.getStringFromJson(v, OPENINGTIMES_ADDITIONALINFO));
				}

				result.setKey(JSONHelper.getStringFromJson(v, KEY));
				result.setDescription(JSONHelper.getStringFromJson(v, DESCRIPTION));
				result.setVenueType(JSONHelper.getStringFromJson(v, VENUETYPE));
				result.setModifiedAt(JSONHelper.getStringFromJson(v, "modifiedAt"));
				result.setRelativeImageUrl(JSONHelper.getStringFromJson(v, "relativeImageUrl"));
				result.setRelativeLogoUrl(JSONHelper.getStringFromJson(v, "relativeLogoUrl"));
				result.setName(JSONHelper.getStringFromJson(v, "name"));
				result.setType(type);
				result.setId(id);
			} catch (JSONException e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}

	/**
	 * A null list gives an empty array, while toJSONArray below gives null for the same input.
	 */
	public static JSONArray toJSON(List<Venue> venues) {
		JSONArray array = new JSONArray();
		if (venues != null) {
			for (Venue v : venues) {
				JSONObject venueJSON = v.toJSON();
				if (venueJSON != null) {
					array.put(venueJSON);
				}
			}
		}
		return array;
	}

	/**
	 * Unlike the JSONArray overload, any failure here, including text that is not an array, gives
	 * null rather than an empty list.
	 */
	public static List<Venue> fromJSONArray(String l) {
		List<Venue> list;
		try {
			JSONArray array = new JSONArray(l);
			list = fromJSONArray(array);
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	public static List<Venue> fromJSONArray(JSONArray venues) {
		List<Venue> result = new ArrayList<>();
		if (venues != null) {
			// Each element is handled on its own: a non-object element or a venue that fails to
			// parse is skipped and the loop goes on.
			for (int i = 0; i < venues.length(); i++) {
				try {
					Venue venue = fromJSON(venues.getJSONObject(i));
					if (venue != null) {
						result.add(venue);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public JSONObject toJSON() {
		JSONObject result = new JSONObject();
		// org.json's put with a null value removes the key, so null fields are left out of the
		// object, and fromJSON's isNull checks then read those keys back as null.
		try {
			result.put("id", getId());
			result.put("modifiedAt", getModifiedAt());
			result.put("name", getName());
			result.put("relativeImageUrl", getRelativeImageUrl());
			result.put("relativeLogoUrl", getRelativeLogoUrl());
			result.put("type", getType());
			result.put(ADDITIONAL_DATA, additionalData);
			result.put("venueLocations", VenueLocation.toJSONArray(getVenueLocations()));
			result.put(KEY, getKey());
			result.put(DESCRIPTION, getDescription());
			result.put(CATEGORIES, getCategories());
			result.put(VENUETYPE, getVenueType());
			result.put(OPENINGTIMES, OpeningTime.toJSON(getOpeningTimes()));
			result.put(OPENINGTIMES_ADDITIONALINFO, getOpeningTimesAdditionalInfo());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static JSONArray toJSONArray(List<Venue> venues) {
		// A null list gives null rather than an empty array.
		JSONArray result = null;
		if (venues != null) {
			result = new JSONArray();
			for (Venue v : venues) {
				JSONObject vJSON = v.toJSON();
				if (v != null) {
					result.put(vJSON);
				}
			}
		}
		return result;
	}

	public JSONArray getNews() {
		// Defaults to empty array text, so a missing additionalData or "value" key gives an empty
		// array, never null; a "value" that does not parse as an array also ends as an empty
		// array.
		String addString = "[]";
		if (additionalData != null) {
			if (additionalData.has("value")) {
				addString = additionalData.optString("value", "[]");
			}
		}
		JSONArray array;
		try {
			array = new JSONArray(addString);
		} catch (JSONException e) {
			e.printStackTrace();
			array = new JSONArray();
		}
		return array;
	}

	public JSONObject getExtraFields() {
		// The "extraFields" object inside additionalData, or null when either one is missing.
		return additionalData == null ? null : additionalData.optJSONObject("extraFields");
	}

	/**
	 * Reads opening hours from additionalData, not from the openingTimes list that isOpen uses.
	 */
	public JSONArray getOpeningTime() {
		return additionalData == null ? null : additionalData.optJSONArray(OPENINGTIMES);
	}

	public int getOpenStateDescription() {
		// Starts at "not available", which is kept when isOpen returns -1.
		int state = R.string.venue_notAvailable;
		switch (isOpen()) {
			case 0:
				state = R.string.venue_closed;
				break;
			case 1:
				state = R.string.venue_open;
				break;
		}
		return state;
	}

	public int getOpenStateBackgroundResource() {
		int bgResId;
		// Uses the same three states as getOpenStateDescription; any value other than 0 or 1 shows
		// the n/a background.
		switch (isOpen()) {
			case 0:
				bgResId = R.drawable.venue_closed_bg;
				break;
			case 1:
				bgResId = R.drawable.venue_open_bg;
				break;
			case -1:
			default:
				bgResId = R.drawable.venue_open_na_bg;
		}
		return bgResId;
	}

	/**
	 * Checks whether the venue is opened
	 *
	 * @return -1 if not available, 1 if open, 0 if closed
	 */
	private int isOpen() {
		// The current time is taken in the Europe/Berlin zone, whatever the device's default zone
		// is, and handed to the Calendar overload.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"), Locale.GERMAN);
		return isOpen(cal);
	}

	/**
	 * Checks whether the venue is opened within the given calendar object
	 *
	 * @param cal the calendar to check with
	 * @return -1 if not available, 1 if open, 0 if closed
	 */
	private int isOpen(Calendar cal) {
		/* not provided */
		if (getOpeningTimes() == null || getOpeningTimes().isEmpty()) {
			return -1;
		} else {
			/* check if open */
			for (OpeningTime ot : getOpeningTimes()) {
				// The first entry that matches the calendar decides; the list order doesn't change
				// the outcome, only how soon the loop stops.
				if (ot.matchesDate(cal)) {
					/* open */
					return 1;
				}
			}
		}
		/* looks closed */
		return 0;
	}

	public String getLocationDescription() {
		JSONObject extras = getExtraFields();
		// Null when there are no extra fields or no "location" key.
		return extras != null ? extras.optString("location", null) : null;
	}

	public String getOpenHoursInfo() {
		String result = null;
		if (additionalData != null) {
			// Builds one line per range as "day-range: time-from-time-to"; for example, entries
			// Mo-Fr 08:00 to 20:00 and Sa 09:00 to 18:00 give "Mo-Fr: 08:00-20:00\nSa:
			// 09:00-18:00".
			JSONArray openingTimes = additionalData.optJSONArray(OPENINGTIMES);
			if (openingTimes != null) {
				StringBuilder b = new StringBuilder();
				for (int i = 0; i < openingTimes.length(); i++) {
					try {
						JSONObject range = openingTimes.getJSONObject(i);
						String dayRange = range.getString("day-range");
						String timeTo = range.getString("time-to");
						String timeFrom = range.getString("time-from");
						if (i > 0) {
							b.append("\n");
						}
						b.append(dayRange).append(": ").append(timeFrom).append("-").append(timeTo);
					} catch (JSONException e) {
						// result is still null here, so one entry missing a key makes the whole
						// text null rather than a partial list.
						e.printStackTrace();
						return result;
					}
				}
				result = b.toString();
			}
		}
		return result;
	}

	public List<String> getPaymentTypes() {
		List<String> result;
		JSONObject extraFields = getExtraFields();
		if (extraFields != null) {
			// A missing key gives an empty list. The list from Arrays.asList is fixed in size.
			String paymentTypes = extraFields.optString("paymentTypes", "");
			// For example, "EC, Visa" splits into "EC" and " Visa", keeping the space.
			String[] separatedPaymentInfo = paymentTypes.split(",");
			result = paymentTypes.isEmpty() ? new ArrayList<String>() : Arrays.asList(separatedPaymentInfo);
		} else {
			result = new ArrayList<>();
		}
		return result;
	}

	@Override
	public int compareTo(Venue another) {
		int result = 0;
		if (another != null) {
			// Examples: an open venue against a closed one returns -1; a venue without hours
			// against a closed one returns -1; two closed venues fall through to the name
			// comparison, so "bistro" sorts before "Cafe" whatever the case.
			if (getOpenStateDescription() != another.getOpenStateDescription()) {
				if (getOpenStateDescription() == R.string.venue_open) {
					return -1;
				} else if (another.getOpenStateDescription() == R.string.venue_open) {
					return 1;
				} else {
					if (getOpenStateDescription() == R.string.venue_notAvailable) {
						return -1;
					} else if (another.getOpenStateDescription() == R.string.venue_notAvailable) {
						return 1;
					}
				}
			}
			if (getName() != null && another.getName() != null) {
				// A null name on either side counts as equal.
				result = getName().compareToIgnoreCase(another.getName());
			}
		}
		return result;
	}

	public List<OpeningTime> getOpeningTimes() {
		return openingTimes;
	}

	public void setOpeningTimes(List<OpeningTime> openingTimes) {
		this.openingTimes = openingTimes;
	}
}
