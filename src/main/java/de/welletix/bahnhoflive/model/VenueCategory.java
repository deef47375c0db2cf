/*
 * Models a category of station venues: parses it and its nested venues from JSON, writes it back
 * in the same layout and orders categories by a fixed list of names. fromJSON hands the "venues"
 * array to Venue.fromJSONArray and toJSON hands the list back to Venue.toJSONArray, so the venue
 * JSON layout is set by Venue. compareTo ranks categories by their position in naturalOrder.
 */
package de.welletix.bahnhoflive.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VenueCategory implements Comparable<VenueCategory> {

    public static final String GASTRO = "Gastronomie";
    public static final String SHOPS = "Shops";
    public static final String BAECKEREIEN = "Bäckereien";
    public static final String DIENSTLEISTUNGEN = "Dienstleistungen";
    public static final String BAHNHOFINFO = "Bahnhofsinformationen";
    public static final String BAHNSTEIGINFO = "Bahnsteiginformationen";
    public static final String REISEBUERO = "Reisebüro";
    public static final String MOBILITAETHANDICAP = "Mobilität & Handicap";
    public static final String LEBENSMITTEL = "Lebensmittel";
    public static final String INFOSERVICES = "Info & Services";
    public static final String MIETWAGEN = "Mietwagen";
    public static final String TAXI = "Taxi";
    public static final String NEWSEVENTS = "News & Events";
    public static final String SHOPPENSCHLEMMEN = "Shoppen & Schlemmen";
    public static final String ANSCHLUSSMOBILITAET = "Anschlussmobilität";
    public static final String PRESSEBUCH = "Presse & Buch";
    public static final String OEPNV = "Öpnv";
    public static final String UNTERHALTUNG = "Unterhaltung";
    public static final String FERNBUS = "Fernbus";
    public static final String FAHRRAD = "Fahrrad";
    public static final String PARKPLAETZE = "Parkplätze";
    public static final String GESUNDHEITPFLEGE = "Gesundheit & Pflege";
    /**
     * Ranking used by compareTo: a category sorts by its name's position here, and only these
     * seven names have a rank; the other constants do not appear.
     */
    public static final String[] naturalOrder = {DIENSTLEISTUNGEN, BAECKEREIEN, GASTRO, PRESSEBUCH, SHOPS, GESUNDHEITPFLEGE, LEBENSMITTEL};
    private String type;
    private String modifiedAt;
    private String id;
    private String description;
    private String name;
    private String relativeImageUrl;
    private String relativeLogoUrl;
    /**
     * Venues of this category as parsed from its "venues" array.
     */
    private List<Venue> venues;

    public String getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(String modified) {
        this.modifiedAt = modified;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public List<Venue> getVenues() {
        return venues;
    }

    public void setVenues(List<Venue> venues) {
        this.venues = venues;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public static VenueCategory fromJSON(JSONObject v) {
        VenueCategory result = new VenueCategory();
        try {
            // Every key except "description" is required, and optString gives the empty string for
            // a missing description. All values are read before any setter runs, so a failure
            // returns a VenueCategory with every field null instead of null.
            String type = v.getString("type");
            String modifiedAt = v.getString("modifiedAt");
            String id = v.getString("id");
            String description = v.optString("description");
            String name = v.getString("name");
            String relativeImageUrl = v.getString("relativeImageUrl");
            String relativeLogoUrl = v.getString("relativeLogoUrl");
            // A "venues" value that is not an array fails the whole category; bad entries inside
            // it are only dropped by Venue.fromJSONArray.
            List<Venue> venues = Venue.fromJSONArray(v.getJSONArray("venues"));
            result.setType(type);
            result.setModifiedAt(modifiedAt);
            result.setId(id);
            result.setDescription(description);
            result.setName(name);
            result.setRelativeImageUrl(relativeImageUrl);
            result.setRelativeLogoUrl(relativeLogoUrl);
            result.setVenues(venues);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static List<VenueCategory> fromJSONArray(JSONArray j) {
        List<VenueCategory> result = new ArrayList<>();
        if (j != null) {
            // A non-object element is skipped and the loop continues.
            for (int i = 0; i < j.length(); i++) {
                try {
                    VenueCategory category = fromJSON(j.getJSONObject(i));
                    if (category != null) {
                        result.add(category);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Null or unparsable text gives an empty list, never null.
     */
    public static List<VenueCategory> fromJSONArray(String j) {
        if (j != null) {
            try {
                JSONArray cats = new JSONArray(j);
                return fromJSONArray(cats);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }

    public static JSONArray toJSONArray(List<VenueCategory> venueCategories) {
        JSONArray result = null;
        // Null input gives null; categories whose toJSON failed are left out.
        if (venueCategories != null) {
            result = new JSONArray();
            for (VenueCategory v : venueCategories) {
                JSONObject vJSON = VenueCategory.toJSON(v);
                if (vJSON != null) {
                    result.put(vJSON);
                }
            }
        }
        return result;
    }

    /**
     * Returns null if any put throws; a getter that returns null leaves its key out, since
     * org.json's put removes a key given null.
     */
    private static JSONObject toJSON(VenueCategory v) {
        JSONObject result = new JSONObject();
        try {
            result.put("id", v.getId());
            result.put("type", v.getType());
            result.put("modifiedAt", v.getModifiedAt());
            result.put("description", v.getDescription());
            result.put("name", v.getName());
            result.put("relativeImageUrl", v.getRelativeImageUrl());
            result.put("relativeLogoUrl", v.getRelativeLogoUrl());
            // Venue.toJSONArray returns null for a null venue list, so such a category is written
            // without a "venues" key.
            result.put("venues", Venue.toJSONArray(v.getVenues()));
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    @Override
    public int compareTo(VenueCategory another) {
        String thisName = getName();
        String anotherName = another.getName();
        int thisIndex = indexOf(thisName);
        int anotherIndex = indexOf(anotherName);
        // Subtracts positions: "Shops" (4) against "Gastronomie" (2) gives 2, so Shops sorts after
        // it; a name missing from naturalOrder gets -1 and sorts ahead of every listed one, and
        // two unlisted names compare equal.
        return thisIndex - anotherIndex;
    }

    /**
     * Index of the name argument within the naturalOrder array.
     *
     * @param name the name to find
     * @return the index if found, otherwise -1
     */
    private int indexOf(String name) {
        int index = -1;
        for (int i = 0; i < naturalOrder.length; i++) {
            // Calls equals on the array entry, so a null name finds nothing and gives -1; matching
            // is exact and case-sensitive.
            if (naturalOrder[i].equals(name)) {
                index = i;
                break;
            }
        }
        return index;
    }
}
