package de.welletix.bahnhoflive.servicestore;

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
}
