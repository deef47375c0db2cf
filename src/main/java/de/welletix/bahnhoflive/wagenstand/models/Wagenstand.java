/*
 * Holds one formation as parallel lists: entry i of the train types, numbers and destinations
 * describes part train i, while waggons is one list spanning all part trains. Two JSON forms are
 * read: the formation service's nested answer through fromJSONArray, and a flat form written by
 * toJSONArray and read back by wagenstandFromSimplifiedJSON. The getters return the live lists, so
 * callers such as the request manager append waggons directly.
 */
package de.welletix.bahnhoflive.wagenstand.models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The formation of a train (or of coupled trains) at a platform: its train types, numbers and
 * destinations, and its waggons in order with the platform sections they stop at.
 */
public class Wagenstand {

    /**
     * Keys of the flat form; PLATFORM, TIME and WAGGONS are also the service's own keys.
     */
    private static final String PLATFORM = "platform";
    private static final String TIME = "time";
    private static final String TRAIN_TYPES = "trainTypes";
    private static final String TRAIN_NUMBERS = "trainNumbers";
    private static final String DESTINATIONS = "destinations";
    private static final String WAGGONS = "waggons";

    /**
     * A waggon: its number in the train, its type (class, restaurant, ...) and its sections.
     */
    public static class Waggon {
        private final String number;
        private final String type;
        /**
         * Section letters as one string; from the service they are joined with "|", e.g. ["A","B"]
         * becomes "A|B".
         */
        private final String sections;

        public Waggon(String number, String type, String sections) {
            this.number = number;
            this.type = type;
            this.sections = sections;
        }

        public String getNumber() {
            return number;
        }

        public String getType() {
            return type;
        }

        public String getSections() {
            return sections;
        }
    }

    private String platform;
    private String time;
    /**
     * Parallel lists kept at equal length by addTrain. The flat reader fills them separately, so
     * there their lengths follow the stored JSON.
     */
    private final List<String> trainTypes = new ArrayList<>();
    private final List<String> trainNumbers = new ArrayList<>();
    private final List<String> destinations = new ArrayList<>();
    private final List<Waggon> waggons = new ArrayList<>();

    public Wagenstand(String platform, String time) {
        this.platform = platform;
        this.time = time;
    }

    public String getPlatform() {
        return platform;
    }

    public String getTime() {
        return time;
    }

    public List<String> getTrainTypes() {
        return trainTypes;
    }

    public List<String> getTrainNumbers() {
        return trainNumbers;
    }

    public List<String> getDestinations() {
        return destinations;
    }

    /**
     * The live list, not a copy; adding to it changes this formation.
     */
    public List<Waggon> getWaggons() {
        return waggons;
    }

    /**
     * Adds a part train, as the formation service and the actual formation name them.
     */
    public void addTrain(String trainType, String trainNumber, String destination) {
        // All three lists grow together, so index i stays aligned across them.
        trainTypes.add(trainType);
        trainNumbers.add(trainNumber);
        destinations.add(destination);
    }

    /**
     * Reads the formation service's answer: each entry is a platform and time with its part
     * trains ("subtrains"), whose waggons follow each other. Entries that fail to parse are left
     * out.
     */
    public static List<Wagenstand> fromJSONArray(JSONArray trains) {
        List<Wagenstand> result = new ArrayList<>();
        // A null array gives an empty list.
        for (int i = 0; trains != null && i < trains.length(); i++) {
            // The try covers one entry: any JSONException drops that whole entry, including part
            // trains and waggons already added to it, and the loop goes on.
            try {
                JSONObject train = trains.getJSONObject(i);
                // getString throws on a missing key, so platform and time are required in the
                // service form.
                Wagenstand wagenstand = new Wagenstand(train.getString(PLATFORM), train.getString(TIME));
                JSONArray subtrains = train.getJSONArray("subtrains");
                for (int s = 0; s < subtrains.length(); s++) {
                    JSONObject subtrain = subtrains.getJSONObject(s);
                    wagenstand.addTrain(subtrain.getString("trainType"), subtrain.getString("trainNumber"),
                            subtrain.getJSONObject("destination").getString("destinationName"));
                    JSONArray waggons = subtrain.getJSONArray(WAGGONS);
                    for (int w = 0; w < waggons.length(); w++) {
                        JSONObject waggon = waggons.getJSONObject(w);
                        wagenstand.waggons.add(new Waggon(waggon.getString("waggonNumber"), waggon.getString("type"),
                                TextUtils.join("|", toList(waggon.getJSONArray("sections")))));
                    }
                }
                result.add(wagenstand);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads the app's own form of formations, as toJSONArray writes it; an entry without a
     * platform gets the given one.
     */
    public static List<Wagenstand> wagenstandFromSimplifiedJSON(JSONArray array, String platform) throws JSONException {
        List<Wagenstand> result = new ArrayList<>();
        // No per-entry try here: unlike fromJSONArray, one bad entry makes the whole call throw.
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // The given platform is used only when the entry has no platform key.
            Wagenstand wagenstand = new Wagenstand(o.optString(PLATFORM, platform), o.getString(TIME));
            wagenstand.trainTypes.addAll(toList(o.getJSONArray(TRAIN_TYPES)));
            wagenstand.trainNumbers.addAll(toList(o.getJSONArray(TRAIN_NUMBERS)));
            wagenstand.destinations.addAll(toList(o.getJSONArray(DESTINATIONS)));
            JSONArray waggons = o.getJSONArray(WAGGONS);
            for (int w = 0; w < waggons.length(); w++) {
                JSONObject waggon = waggons.getJSONObject(w);
                // Sections were stored already joined, so they are read back as a single string.
                wagenstand.waggons.add(new Waggon(waggon.getString("number"), waggon.getString("type"), waggon.getString("sections")));
            }
            result.add(wagenstand);
        }
        return result;
    }

    public static JSONArray toJSONArray(List<Wagenstand> list) {
        JSONArray result = new JSONArray();
        try {
            for (Wagenstand wagenstand : list) {
                JSONArray waggons = new JSONArray();
                for (Waggon waggon : wagenstand.waggons) {
                    // JSONObject.put with a null value drops the key, so a null field is left out
                    // of the written object.
                    waggons.put(new JSONObject().put("number", waggon.number).put("type", waggon.type).put("sections", waggon.sections));
                }
                // A null platform is likewise left out, and reading it back then falls back to the
                // platform passed to wagenstandFromSimplifiedJSON.
                result.put(new JSONObject().put(PLATFORM, wagenstand.platform).put(TIME, wagenstand.time)
                        .put(TRAIN_TYPES, new JSONArray(wagenstand.trainTypes))
                        .put(TRAIN_NUMBERS, new JSONArray(wagenstand.trainNumbers))
                        .put(DESTINATIONS, new JSONArray(wagenstand.destinations)).put(WAGGONS, waggons));
            }
        } catch (JSONException e) {
            // On a JSONException, the entries written so far are returned.
            e.printStackTrace();
        }
        return result;
    }

    private static List<String> toList(JSONArray array) throws JSONException {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getString turns non-string values into their text.
            result.add(array.getString(i));
        }
        return result;
    }

    /**
     * A title from a search: "15:40 Uhr, Gl. 7", "Zug 578"; the parts not given are left out.
     */
    public static String getFormattedStringFromParameters(String time, String platform, String trainNumber) {
        List<String> parts = new ArrayList<>();
        // TextUtils.isEmpty treats null and "" alike, so either drops the part.
        if (!TextUtils.isEmpty(time)) {
            parts.add(time + " Uhr");
        }
        if (!TextUtils.isEmpty(platform)) {
            parts.add("Gl. " + platform);
        }
        if (!TextUtils.isEmpty(trainNumber)) {
            parts.add("Zug " + trainNumber);
        }
        // ("15:40", "7", null) gives "15:40 Uhr, Gl. 7"; with all three empty the result is "".
        return TextUtils.join(", ", parts);
    }
}
