/*
 * Converts station ids between two numbering schemes and answers feature questions by id. The two
 * lists are parallel: position i in one pairs with position i in the other. Any edit must
 * therefore keep both lists in the same order and length. Lookups are linear `indexOf` scans, so
 * the first matching position wins.
 */
package de.welletix.bahnhoflive.util;

import android.util.Log;

import de.welletix.bahnhoflive.model.Station;

import java.util.Arrays;
import java.util.List;

public class StationFeatureHelper {

	/**
	 * Besides the id mapping, this list also decides which stations have the shopping and news
	 * features.
	 */
	private final static  List<String> standardStationIds = Arrays.asList(
			"4859", "1071", "1374", "3925", "2518", "855",
			"1401", "3320", "4234", "4266", "1690", "2628",
			"1343", "533", "4593", "1126", "2447", "2498",
			"527", "6744", "2545", "3107", "3898", "1289",
			"1866", "4241", "2514", "549", "53", "6071",
			"1343", "530", "3174", "2513", "3807", "2765",
			"1634", "528", "2517");

	private final static List<String> backspinStationIds = Arrays.asList(
			"72", "159", "124", "235", "269", "281",
			"315", "361", "470", "439", "563", "654",
			"670", "702", "728", "785", "805", "815",
			"853", "897", "985", "1065", "1036", "1090",
			"1116", "1231", "1274", "1316", "1333", "922",
			"1251", "601", "1479", "1509", "1532", "1755",
			"1199", "1558", "1786");

	/**
	 * A miss logs an error and returns the string "no id". `getBackspinId` returns null on a miss
	 * instead, so callers must check the two methods differently.
	 */
	public static String getStandardId(String backspinId){
		int index = backspinStationIds.indexOf(backspinId);
		if(index >= 0) {
			return standardStationIds.get(index);
		}
		Log.e("KK","no Id for backspin Id "+backspinId);
		return "no id";
	}

	public static String getBackspinId(String standardId){
		int index = standardStationIds.indexOf(standardId);
		if(index >= 0) {
			return backspinStationIds.get(index);
		}
		Log.e("KK","no Id for standard Id "+standardId);
		return null;
	}

	/**
	 * Both feature checks read the same list, so they always agree for any id.
	 */
	public static boolean hasFeatureShoppenSchlemmen(String id){
		return standardStationIds.contains(id);
	}

	public static boolean hasFeatureNewsAndEvents(String id){
		return standardStationIds.contains(id);
	}

	public static boolean isSuedKreuz(Station station){
		// A null station gives false without calling `getId`.
		return station != null && "4859".equals(station.getId());  // Id Suedkreuz
	}

	public static boolean isSuedKreuz(String stationId){
		return stationId != null && "4859".equals(stationId);  // Id Suedkreuz
	}
}
