/*
 * Describes one elevator or escalator with its equipment number, type, description, state,
 * coordinates and station name, and turns type and state into a display title, string and drawable
 * resources and a map marker. The static filter picks the elevators out of a list for the map, and
 * compareTo sorts by station name, then description.
 */
package de.welletix.bahnhoflive.facilitystatus;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.welletix.bahnhoflive.MarkerBackingModel;
import de.welletix.bahnhoflive.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The status of one elevator or escalator, filled by Gson from the facility status service (and
 * from the saved facilities). Saved facilities are ordered by station and description.
 */
public class FacilityStatus implements MarkerBackingModel, Comparable<FacilityStatus> {

    /**
     * Type and state are matched by exact, case-sensitive equals; any other value, and null, falls
     * to the default branch of each method.
     */
    public static final String ELEVATOR = "ELEVATOR";
    public static final String ESCALATOR = "ESCALATOR";
    public static final String ACTIVE = "ACTIVE";
    public static final String INACTIVE = "INACTIVE";

    private int equipmentnumber;
    private String type;
    private String description;
    private String state;
    /**
     * Boxed so that a coordinate absent from the JSON stays null, which getPosition checks.
     */
    private Double geocoordX;
    private Double geocoordY;
    private String stationName;

    /**
     * The elevators among the facilities; null gives an empty list.
     */
    public static List<MarkerBackingModel> filterForElevators(List<FacilityStatus> facilities) {
        List<MarkerBackingModel> elevators = new ArrayList<>();
        if (facilities != null) {
            for (FacilityStatus facility : facilities) {
                // Only the type ELEVATOR passes; other types and null types are skipped, while a
                // null element in the list would fail here.
                if (ELEVATOR.equals(facility.type)) {
                    elevators.add(facility);
                }
            }
        }
        return elevators;
    }

    /**
     * An unknown or null type gives "Anlage".
     */
    public static String getTitle(String type) {
        if (ELEVATOR.equals(type)) {
            return "Aufzug";
        } else if (ESCALATOR.equals(type)) {
            return "Fahrtreppe";
        }
        return "Anlage";
    }

    public String getTitle() {
        return getTitle(type);
    }

    public int getEquipmentNumber() {
        return equipmentnumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Latitude is geocoordY and longitude geocoordX, in both getters and setters.
     */
    public Double getLatitude() {
        return geocoordY;
    }

    public void setLatitude(Double latitude) {
        this.geocoordY = latitude;
    }

    public Double getLongitude() {
        return geocoordX;
    }

    public void setLongitude(Double longitude) {
        this.geocoordX = longitude;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    /**
     * Only elevators can be saved and followed.
     */
    public boolean isSubscribable() {
        return ELEVATOR.equals(type);
    }

    /**
     * The position, or null when the service gave none.
     */
    public LatLng getPosition() {
        // For example geocoordX 13.4 and geocoordY 52.5 give LatLng(52.5, 13.4); if either is null
        // the result is null.
        return geocoordX == null || geocoordY == null ? null : new LatLng(geocoordY, geocoordX);
    }

    /**
     * State maps three ways here and in the two methods below: ACTIVE, INACTIVE, and anything
     * else, null included, as unknown.
     */
    public int getStateDescription() {
        if (ACTIVE.equals(state)) {
            return R.string.facilityStatus_active;
        } else if (INACTIVE.equals(state)) {
            return R.string.facilityStatus_inactive;
        }
        return R.string.facilityStatus_unknown;
    }

    public int getStateBackgroundResource() {
        if (ACTIVE.equals(state)) {
            return R.drawable.venue_open_bg;
        } else if (INACTIVE.equals(state)) {
            return R.drawable.venue_closed_bg;
        }
        return R.drawable.venue_open_na_bg;
    }

    @Override
    public int getMarkerIcon() {
        if (ACTIVE.equals(state)) {
            return R.drawable.facility_active;
        } else if (INACTIVE.equals(state)) {
            return R.drawable.facility_inactive;
        }
        return R.drawable.facility_unknown;
    }

    @Override
    public MarkerOptions getMarkerOptions() {
        // The position comes from getPosition, which is null when either coordinate is missing.
        return new MarkerOptions().position(getPosition()).title(getTitle())
                .icon(BitmapDescriptorFactory.fromResource(getMarkerIcon()));
    }

    @Override
    public int compareTo(FacilityStatus another) {
        // Nulls compare as the text "null"; case is ignored, so ("Berlin", "Gleis 2") sorts before
        // ("berlin", "Gleis 3") because the stations tie and the descriptions decide.
        int byStation = String.valueOf(stationName).compareToIgnoreCase(String.valueOf(another.stationName));
        return byStation != 0 ? byStation : String.valueOf(description).compareToIgnoreCase(String.valueOf(another.description));
    }
}
