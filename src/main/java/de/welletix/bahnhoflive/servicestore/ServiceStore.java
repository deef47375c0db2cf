/*
 * Holds a service store's fields, which callers fill through the setters. storeAsVenue rebuilds
 * them as a JSON object in the venue shape and hands it to Venue.fromJSON. The store therefore
 * appears in the shops list like any venue, with the fixed id "ServiceStore". Only the title can
 * be read back directly.
 */
package de.welletix.bahnhoflive.servicestore;

import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.model.Venue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A station's service store, built from the station's "store" entries.
 */
public class ServiceStore {
    private String title;
    private String description;
    private String address;
    private String paymentOptions;
    private String latitude;
    private String longitude;
    private String phone;
    private String web;
    private String openingTimes_times;
    private String openingTimes_additionalInfo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPaymentOptions(String paymentOptions) {
        this.paymentOptions = paymentOptions;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public void setOpeningTimes_times(String openingTimes_times) {
        this.openingTimes_times = openingTimes_times;
    }

    public void setOpeningTimes_additionalInfo(String openingTimes_additionalInfo) {
        this.openingTimes_additionalInfo = openingTimes_additionalInfo;
    }

    /**
     * The map marker is always the same drawable, whatever the store's data.
     */
    public int getMarkerIcon() {
        return R.drawable.icon_servicestore;
    }

    /**
     * The store as a venue of the shops list, at its position on the ground level; null when the
     * store has no position.
     */
    public Venue storeAsVenue() {
        // Without both coordinates there is no position to place the store at, so no venue is
        // made.
        if (latitude == null || longitude == null) {
            return null;
        }
        try {
            // The coordinates are kept as text, so parseDouble may throw NumberFormatException,
            // which the catch below turns into null. The level is fixed at 0 and the store is
            // never indoor.
            JSONObject location = new JSONObject().put("id", "ServiceStore").put("latitude", Double.parseDouble(latitude))
                    .put("longitude", Double.parseDouble(longitude)).put("levelNumber", 0).put("indoor", false);
            // With org.json, putting a null value leaves that key out, so missing phone, web and
            // similar fields are simply absent.
            JSONObject extraFields = new JSONObject().put("location", address).put("phone", phone).put("web", web)
                    .put("paymentTypes", paymentOptions);
            // The times and the extra info are joined with a newline. For example, "Mo-Fr 8-18"
            // and "Sa geschlossen" become "Mo-Fr 8-18\nSa geschlossen". With no extra info, only
            // the times are used.
            JSONObject venue = new JSONObject().put("type", "venue").put("id", "ServiceStore").put("name", title)
                    .put("description", description).put("relativeLogoUrl", "/appbundle/ServiceStoreIcon")
                    .put("venueLocations", new JSONArray().put(location))
                    .put("additionalData", new JSONObject().put("extraFields", extraFields))
                    .put("openingTimes_additionalInfo", openingTimes_additionalInfo == null ? openingTimes_times
                            : openingTimes_times + "\n" + openingTimes_additionalInfo);
            return Venue.fromJSON(venue);
        } catch (JSONException | NumberFormatException e) {
            // JSON or number errors are printed, and the caller gets null as for a store without a
            // position.
            e.printStackTrace();
            return null;
        }
    }
}
