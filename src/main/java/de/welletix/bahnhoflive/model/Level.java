/*
 * Models one Backspin level, with its number, name, description and floor plan, and converts it to
 * and from org.json. fromJSON returns null when reading type, id or levelNumber throws. The list
 * parsers drop those nulls, so the good levels of a partly bad array still come through. toJSON
 * writes the same key names that fromJSON reads. getBounds turns the plan's corner coordinates
 * into map bounds.
 */
package de.welletix.bahnhoflive.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.welletix.bahnhoflive.util.JSONHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * presents a backspin level and contains the information about the {@link LevelPlan}
 */
public class Level {
	/**
	 * These key constants are shared by parsing and serialization, which keeps both directions in
	 * step.
	 */
	private static final String TYPE = "type";
	private static final String MODIFIEDAT = "modifiedAt";
	private static final String ID = "id";
	private static final String LEVELNUMBER = "levelNumber";
	private static final String LEVELNAME = "levelName";
	private static final String LEVELDESCRIPTION = "levelDescription";
	private static final String LEVELPLAN = "levelPlanDTO";

	private String type;
	private String modifiedAt;
	private String id;
	private int levelNumber;
	private String levelName;
	private String levelDescription;
	private LevelPlan levelPlan;

	/**
	 * Any JSONException discards the half-filled object, so callers get either a full level or
	 * null, never a partial one.
	 */
	public static Level fromJSON(JSONObject levelDefinition) {
		Level result = new Level();
		try {
			result.setType(levelDefinition.getString(TYPE));
			result.setId(levelDefinition.getString(ID));
			result.setModifiedAt(JSONHelper.getStringFromJson(levelDefinition, MODIFIEDAT));

			result.setLevelNumber(levelDefinition.getInt(LEVELNUMBER));
			result.setLevelName(JSONHelper.getStringFromJson(levelDefinition, LEVELNAME));
			result.setLevelDescription(JSONHelper.getStringFromJson(levelDefinition, LEVELDESCRIPTION));
			result.setLevelPlan(LevelPlan.fromJSON(levelDefinition.optJSONObject(LEVELPLAN)));
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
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

	public int getLevelNumber() {
		return levelNumber;
	}

	public void setLevelNumber(int levelNumber) {
		this.levelNumber = levelNumber;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public String getLevelDescription() {
		return levelDescription;
	}

	public void setLevelDescription(String levelDescription) {
		this.levelDescription = levelDescription;
	}

	public LevelPlan getLevelPlan() {
		return levelPlan;
	}

	public void setLevelPlan(LevelPlan levelPlan) {
		this.levelPlan = levelPlan;
	}

	/**
	 * A null array gives an empty list; an exception from getJSONObject ends the loop but keeps
	 * the levels parsed before it, e.g. a bad third element leaves the first two.
	 */
	public static List<Level> getListFromJSON(JSONArray levels) {
		List<Level> result = new ArrayList<Level>();
		if (levels != null) {
			try {
				for(int i = 0; i < levels.length(); i++) {
					Level l = Level.fromJSON(levels.getJSONObject(i));
					if (l != null)
						result.add(l);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Never returns null: null or unparsable text yields an empty list.
	 */
	public static List<Level> getListFromJSON(String levels) {
		if (levels != null) {
			try {
				JSONArray array = new JSONArray(levels);
				return Level.getListFromJSON(array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return new ArrayList<Level>();
	}

	/**
	 * Null input yields an empty array, so the result can always be stored as text.
	 */
	public static JSONArray toJSON(List<Level> levels) {
		JSONArray result = new JSONArray();

		if (levels != null) {
			for (Level level : levels) {
				JSONObject levelJSON = level.toJSON();
				if (levelJSON != null) {
					result.put(levelJSON);
				}
			}
		}

		return result;
	}

	/**
	 * A failing put is only logged, and the object is returned with the keys set before the
	 * failure.
	 */
	private JSONObject toJSON() {
		JSONObject result = new JSONObject();
		try {
			result.put(ID, this.getId());
			result.put(LEVELDESCRIPTION, this.getLevelDescription());
			result.put(LEVELNAME, this.getLevelName());
			result.put(LEVELNUMBER, this.getLevelNumber());
			result.put(LEVELPLAN, this.getLevelPlan().toJSON());
			result.put(MODIFIEDAT, this.getModifiedAt());
			result.put(TYPE, this.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * LatLngBounds takes the south-west corner first and the north-east corner second, matching
	 * the order of the plan getters used here.
	 */
	public LatLngBounds getBounds() {
		return new LatLngBounds(new LatLng(this.getLevelPlan().getSouthWestLatitude(), this.getLevelPlan().getSouthWestLongitude()),
				new LatLng(this.getLevelPlan().getNorthEastLatitude(), this.getLevelPlan().getNorthEastLongitude()));

	}
}
