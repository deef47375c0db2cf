/*
 * Models one opening-hours rule: a set of weekdays plus time ranges, read from and written to
 * org.json. Days are held in seven slots indexed Sunday 0 to Saturday 6, which is
 * Calendar.DAY_OF_WEEK minus one; matchesDate relies on that mapping. It tests a moment against
 * the ranges of the current day and, for ranges running past midnight, against those of the day
 * before. Parsing returns null for an object without the range array or any of the seven day
 * flags, and the list parser drops such rules.
 */
package de.welletix.bahnhoflive.model;

import de.welletix.bahnhoflive.util.JSONHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpeningTime {
	/**
	 * These public key names are used by both fromJSON and toJSON.
	 */
	public static final String TYPE = "type";
	public static final String MODIFIEDAT = "modifiedAt";
	public static final String ID = "id";
	public static final String TIMERANGES = "timeRanges";
	public static final String MONDAY = "monday";
	public static final String TUESDAY = "tuesday";
	public static final String WEDNESDAY = "wednesday";
	public static final String THURSDAY = "thursday";
	public static final String FRIDAY = "friday";
	public static final String SATURDAY = "saturday";
	public static final String SUNDAY = "sunday";

	private String type;
	private String modifiedAt;
	private String id;
	/**
	 * Index 0 is Sunday and 6 is Saturday; the array stays null until fromJSON, setDays or
	 * setDayTrue assigns it.
	 */
	private boolean[] days;
	private List<TimeRange> timeRanges;

	/**
	 * A missing timeRanges array or any missing day flag throws, and the whole rule is then
	 * discarded as null.
	 */
	public static OpeningTime fromJSON(JSONObject openingTimeDefinition) {
		if (openingTimeDefinition != null) {
			OpeningTime ot = new OpeningTime();
			ot.setId(JSONHelper.getStringFromJson(openingTimeDefinition, ID));
			ot.setType(JSONHelper.getStringFromJson(openingTimeDefinition, TYPE));

			try {
				ot.setTimeRanges(TimeRange.fromJSON(openingTimeDefinition.getJSONArray(TIMERANGES)));
				ot.days = new boolean[7];
				ot.days[0] = openingTimeDefinition.getBoolean(SUNDAY);
				ot.days[1] = openingTimeDefinition.getBoolean(MONDAY);
				ot.days[2] = openingTimeDefinition.getBoolean(TUESDAY);
				ot.days[3] = openingTimeDefinition.getBoolean(WEDNESDAY);
				ot.days[4] = openingTimeDefinition.getBoolean(THURSDAY);
				ot.days[5] = openingTimeDefinition.getBoolean(FRIDAY);
				ot.days[6] = openingTimeDefinition.getBoolean(SATURDAY);

			} catch (JSONException e) {
				e.printStackTrace();
				ot = null;
			}

			return ot;
		} else
			return null;

	}

	/**
	 * An element that is not an object is logged and skipped, and the loop goes on with the next
	 * index.
	 */
	public static List<OpeningTime> fromJSON(JSONArray openingTimeDefinition) {
		List<OpeningTime> result = new ArrayList<OpeningTime>();

		if (openingTimeDefinition != null) {
			for(int i = 0; i < openingTimeDefinition.length(); i++) {
				try {
					OpeningTime oTime = OpeningTime.fromJSON(openingTimeDefinition.getJSONObject(i));
					if (oTime != null)
						result.add(oTime);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean[] getDays() {
		return days;
	}

	public void setDays(boolean[] days) {
		this.days = days;
	}

	/**
	 * Replaces the whole array, so at most the named day is true afterwards; names must match the
	 * lower-case constants exactly, e.g. "monday" sets index 1, and an unknown name leaves all
	 * seven false.
	 */
	public void setDayTrue(String day) {
		this.days = new boolean[7];
		if (day.equals(SUNDAY))
			this.days[0] = true;
		else
			if (day.equals(MONDAY))
				this.days[1] = true;
			else
				if (day.equals(TUESDAY))
					this.days[2] = true;
				else
					if (day.equals(WEDNESDAY))
						this.days[3] = true;
					else
						if (day.equals(THURSDAY))
							this.days[4] = true;
						else
							if (day.equals(FRIDAY))
								this.days[5] = true;
							else
								if (day.equals(SATURDAY))
									this.days[6] = true;
	}

	public List<TimeRange> getTimeRanges() {
		return timeRanges;
	}

	public void setTimeRanges(List<TimeRange> timeRanges) {
		this.timeRanges = timeRanges;
	}

	public static JSONArray toJSON(List<OpeningTime> openingTimes) {
		JSONArray result = new JSONArray();
		if (openingTimes != null) {
			for (OpeningTime ot : openingTimes) {
				JSONObject openingTimeJSON = ot.toJSON();
				if (openingTimeJSON != null)
					result.put(openingTimeJSON);
			}
		}

		return result;
	}

	/**
	 * days must already be set, because all seven slots are read unconditionally.
	 */
	private JSONObject toJSON() {
		JSONObject result = new JSONObject();
		try {
			result.put(ID, this.getId());
			result.put(TYPE, this.getType());
			result.put(MODIFIEDAT, this.getModifiedAt());
			result.put(SUNDAY, this.days[0]);
			result.put(MONDAY, this.days[1]);
			result.put(TUESDAY, this.days[2]);
			result.put(WEDNESDAY, this.days[3]);
			result.put(THURSDAY, this.days[4]);
			result.put(FRIDAY, this.days[5]);
			result.put(SATURDAY, this.days[6]);
			result.put(TIMERANGES, TimeRange.toJSON(this.getTimeRanges()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean matchesDate(Calendar cal) {
		// For a Wednesday, DAY_OF_WEEK is 4 and today is 3; the day before is (3+6)%7 = 2,
		// Tuesday, whose ranges are then checked for the part after midnight.
		int today = cal.get(Calendar.DAY_OF_WEEK) - 1;

		// Both passes walk the same ranges; the two TimeRange methods decide which part of a range
		// counts before or after midnight.
		if (days[today] && (timeRanges != null)) {
			// this day
			for (TimeRange range : this.getTimeRanges())
				if (range.matchesTimeRangeWithUntilBeforeMidnight(cal))
					return true;
		}
		// Ranges of the day before that reach past midnight; the modulo wraps Sunday (index 0)
		// to Saturday (index 6).
		if (days[(today+6) % 7] && (timeRanges != null)) {
			// ranges reaching past midnight
			for (TimeRange range : this.getTimeRanges())
				if (range.matchesTimeRangeAfterMidnight(cal))
					return true;
		}
		return false;
	}

}
