/*
 * Holds one parking site as parsed from JSON: names, access and opening texts, capacity,
 * coordinates, tariffs and an occupancy that is set later by setOccupancy. It serves as a map
 * marker, sorts by a title that falls back from the display name to the park type name, and
 * travels in a Parcel field by field in one fixed order that writeToParcel and CREATOR must share.
 */
package de.welletix.bahnhoflive.bahnpark;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.welletix.bahnhoflive.MarkerBackingModel;
import de.welletix.bahnhoflive.R;

/**
 * A parking site of a station, filled by Gson from the station info service. Sites are ordered by
 * their title.
 */
public class BahnparkSite implements MarkerBackingModel, Comparable<BahnparkSite>, Parcelable {

    /**
     * Indexed by occupancy category minus one: category 1 gives the first text, category 4 the
     * last.
     */
    private static final String[] ALLOCATION_TEXTS = {"bis 10 Plätze frei", "11 bis 30 Plätze frei",
            "31 bis 50 Plätze frei", "mehr als 50 Plätze frei"};

    private int parkraumId;
    private String parkraumDisplayName;
    private String parkraumParkTypName;
    private String parkraumAusserBetriebText;
    private String parkraumZufahrt;
    private String parkraumOeffnungszeiten;
    private int parkraumStellplaetze;
    private double parkraumGeoLatitude;
    private double parkraumGeoLongitude;
    private String tarifParkdauer;
    private String tarif1Std;
    private String tarif1Tag;
    private String tarif1Woche;
    private String tarifBemerkung;
    private boolean published;
    /**
     * This flag and the occupancy field are set separately, so a true flag does not mean an
     * occupancy is present.
     */
    private boolean occupancyAvailable;
    private BahnparkOccupancy occupancy;

    public int getParkraumId() {
        return parkraumId;
    }

    public String getParkraumDisplayName() {
        return parkraumDisplayName;
    }

    public String getParkraumParkTypName() {
        return parkraumParkTypName;
    }

    public String getParkraumAusserBetriebText() {
        return parkraumAusserBetriebText;
    }

    public String getParkraumZufahrt() {
        return parkraumZufahrt;
    }

    public String getParkraumOeffnungszeiten() {
        return parkraumOeffnungszeiten;
    }

    public double getParkraumGeoLatitude() {
        return parkraumGeoLatitude;
    }

    public double getParkraumGeoLongitude() {
        return parkraumGeoLongitude;
    }

    public String getTarifParkdauer() {
        return tarifParkdauer;
    }

    public String getTarif1Std() {
        return tarif1Std;
    }

    public String getTarif1Tag() {
        return tarif1Tag;
    }

    public String getTarif1Woche() {
        return tarif1Woche;
    }

    public String getTarifBemerkung() {
        return tarifBemerkung;
    }

    public boolean isPublished() {
        return published;
    }

    public boolean isOccupancyAvailable() {
        return occupancyAvailable;
    }

    public void setOccupancyAvailable(boolean occupancyAvailable) {
        this.occupancyAvailable = occupancyAvailable;
    }

    public BahnparkOccupancy getOccupancy() {
        return occupancy;
    }

    public void setOccupancy(BahnparkOccupancy occupancy) {
        this.occupancy = occupancy;
    }

    /**
     * The out-of-service text of a closed site, else its number of spaces.
     */
    public CharSequence getTextForStatus() {
        // A null or empty out-of-service text counts as open; for example 120 spaces give "120
        // Stellplätze".
        return TextUtils.isEmpty(parkraumAusserBetriebText) ? parkraumStellplaetze + " Stellplätze" : parkraumAusserBetriebText;
    }

    /**
     * How many spaces are free, after the occupancy's category; null without occupancy.
     */
    public String getTextForAllocation() {
        // Categories outside 1 to 4, including 0, give null like a missing occupancy; category 3
        // returns index 2, "31 bis 50 Plätze frei".
        if (occupancy == null || occupancy.getCategory() < 1 || occupancy.getCategory() > ALLOCATION_TEXTS.length) {
            return null;
        }
        return ALLOCATION_TEXTS[occupancy.getCategory() - 1];
    }

    public LatLng getLocation() {
        // Coordinates that were never set stay 0, which gives the point 0, 0.
        return new LatLng(parkraumGeoLatitude, parkraumGeoLongitude);
    }

    @Override
    public MarkerOptions getMarkerOptions() {
        return new MarkerOptions().position(getLocation()).icon(BitmapDescriptorFactory.fromResource(getMarkerIcon()));
    }

    @Override
    public int getMarkerIcon() {
        return R.drawable.bahnpark_pin;
    }

    private String title() {
        // String.valueOf turns a null park type name into "null", so compareTo always has a string
        // to compare.
        return TextUtils.isEmpty(parkraumDisplayName) ? String.valueOf(parkraumParkTypName) : parkraumDisplayName;
    }

    @Override
    public int compareTo(BahnparkSite another) {
        // Case is ignored, and sites with equal titles compare as 0, leaving their relative order
        // to the sort used.
        return title().compareToIgnoreCase(another.title());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each value written here is read back by createFromParcel in the same position, so adding
        // a field means changing both places in step.
        dest.writeInt(parkraumId);
        dest.writeString(parkraumDisplayName);
        dest.writeString(parkraumParkTypName);
        dest.writeString(parkraumAusserBetriebText);
        dest.writeString(parkraumZufahrt);
        dest.writeString(parkraumOeffnungszeiten);
        dest.writeInt(parkraumStellplaetze);
        dest.writeDouble(parkraumGeoLatitude);
        dest.writeDouble(parkraumGeoLongitude);
        dest.writeString(tarifParkdauer);
        dest.writeString(tarif1Std);
        dest.writeString(tarif1Tag);
        dest.writeString(tarif1Woche);
        dest.writeString(tarifBemerkung);
        // Booleans are written as 1 or 0 and read back as true only for 1.
        dest.writeInt(published ? 1 : 0);
        dest.writeInt(occupancyAvailable ? 1 : 0);
        // Only the category is written, with 0 for no occupancy; on reading, 0 restores no
        // occupancy, so an occupancy of category 0 comes back as null, which getTextForAllocation
        // treats the same way.
        dest.writeInt(occupancy == null ? 0 : occupancy.getCategory());
    }

    public static final Creator<BahnparkSite> CREATOR = new Creator<BahnparkSite>() {
        @Override
        public BahnparkSite createFromParcel(Parcel in) {
            // The fields are private but assigned directly, as this code sits inside the class.
            BahnparkSite site = new BahnparkSite();
            site.parkraumId = in.readInt();
            site.parkraumDisplayName = in.readString();
            site.parkraumParkTypName = in.readString();
            site.parkraumAusserBetriebText = in.readString();
            site.parkraumZufahrt = in.readString();
            site.parkraumOeffnungszeiten = in.readString();
            site.parkraumStellplaetze = in.readInt();
            site.parkraumGeoLatitude = in.readDouble();
            site.parkraumGeoLongitude = in.readDouble();
            site.tarifParkdauer = in.readString();
            site.tarif1Std = in.readString();
            site.tarif1Tag = in.readString();
            site.tarif1Woche = in.readString();
            site.tarifBemerkung = in.readString();
            site.published = in.readInt() == 1;
            site.occupancyAvailable = in.readInt() == 1;
            // The category is the last value written, so it is read last.
            int category = in.readInt();
            if (category != 0) {
                site.occupancy = new BahnparkOccupancy(category);
            }
            return site;
        }

        @Override
        public BahnparkSite[] newArray(int size) {
            return new BahnparkSite[size];
        }
    };
}
