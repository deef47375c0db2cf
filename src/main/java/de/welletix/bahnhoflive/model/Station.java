/*
 * Holds a station with Gson name mappings: identity, EVA ids, location, map link, parking sites,
 * tracks, navigation entries and a raw service-store map. The untyped service-store map is turned
 * into ServiceStore objects the first time getServiceStoreList runs, and that list is reused
 * afterwards. getNavigation sorts the held entries and returns a copy. Equality and hash code use
 * only the id, so two stations with the same id are equal whatever their other fields hold.
 */
package de.welletix.bahnhoflive.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import de.welletix.bahnhoflive.bahnpark.BahnparkSite;
import de.welletix.bahnhoflive.servicestore.ServiceStore;
import de.welletix.bahnhoflive.wagenstand.models.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Station {

	private String id;
    @SerializedName("eva_ids")
	private ArrayList<String> evaIds;
	private String title;
	private String type;
	private String address;
	private LatLng location;
	private String category;
	private String tel3s;
	@SerializedName("station_map")
	private String mapUrl;
	@SerializedName("parkObjects")
	private List<BahnparkSite> bahnparkSites;
    private List<Track> tracks;

	/**
	 * An untyped map read by key: "store" is a list of maps, and "position", "title" and "type"
	 * are single values.
	 */
	private Map serviceStores;
	private List<ServiceStore> serviceStoreList;

	public List<NavigationElement> navigation;
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public LatLng getLocation() {
		return location;
	}

	public void setLocation(LatLng location) {
		this.location = location;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Only values starting with "http" are returned, which covers https as well; anything else,
	 * e.g. "maps/1.pdf", gives null.
	 */
	public String getMapUrl() {
		if ((mapUrl == null) || (!mapUrl.startsWith("http")))
			return null;
		else
			return mapUrl;
	}

	public void setMapUrl(String mapUrl) {
		this.mapUrl = mapUrl;
	}

	/**
	 * Sorts the held list in place under the instance lock, then returns a new list, so callers
	 * who change the result leave the stored order and contents untouched.
	 */
	public synchronized List<NavigationElement> getNavigation() {
		List<NavigationElement> sortedNavigation = new ArrayList<>();
		if(navigation != null) {
			Collections.sort(navigation, new NavigationElement.NavigationElementComparator());
			sortedNavigation.addAll(navigation);
		}
	  return sortedNavigation;
	}

	public void setNavigation(List<NavigationElement> navigation) {
		this.navigation = navigation;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public void setEvaIds(ArrayList<String> evaIds){
		this.evaIds = evaIds;
	}

	public ArrayList<String> getEvaIds(){
		return evaIds;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

    public List<Track> getTracks() {
        return tracks;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
    }

	public List<BahnparkSite> getBahnparkSites() {
		return bahnparkSites;
	}

	public void setBahnparkSites(List<BahnparkSite> bahnparkSites) {
		this.bahnparkSites = bahnparkSites;
	}

	/**
	 * With no raw map, a fresh empty list is returned and nothing is cached; otherwise the list is
	 * built once and that same instance is returned later, so changes to serviceStores afterwards
	 * are not picked up.
	 */
	public List<ServiceStore> getServiceStoreList() {
		if (serviceStores == null)
			return new ArrayList<ServiceStore>();

		if (serviceStoreList == null) {

			List<Map> list = (List<Map>)serviceStores.get("store");
			serviceStoreList = new ArrayList<ServiceStore>();

			for(Map m : list) {
				ServiceStore serviceStore = new ServiceStore();
				serviceStore.setTitle((String)m.get("title"));
				serviceStore.setDescription((String)m.get("description"));
				serviceStore.setAddress((String)m.get("address"));
				serviceStore.setPaymentOptions((String)m.get("paymentOptions"));

				// Coordinates are copied only when exactly two numbers are present, latitude
				// first, as strings, e.g. [52.5, 13.4] gives "52.5" and "13.4".
				List<Number> location = (List<Number>)m.get("location");
				if ((location != null) && (location.size() == 2)) {
					serviceStore.setLatitude(location.get(0).toString());
					serviceStore.setLongitude(location.get(1).toString());
				}

				Map<String, String> contact = (Map<String, String>)m.get("contact");
				serviceStore.setPhone(contact.get("phone"));
				serviceStore.setWeb(contact.get("web"));

				Map<String, String> openingTimes = (Map<String, String>)m.get("openingTimes");
				serviceStore.setOpeningTimes_times(openingTimes.get("times"));
				serviceStore.setOpeningTimes_additionalInfo(openingTimes.get("additionalInfo"));
				
				serviceStoreList.add(serviceStore);
			}			
		}
		return serviceStoreList;
	}

	public boolean hasServiceStore() {
		return !getServiceStoreList().isEmpty();
	}

	/**
	 * Without raw data the position is 0; otherwise the stored number is cut to an int, e.g. 3.0
	 * gives 3.
	 */
	public int getServiceStorePosition() {
		if (serviceStores == null)
			return 0;
		Number i = (Number)serviceStores.get("position");
		return i.intValue();
	}

	public String getServiceStoreTitle() {
		if (serviceStores == null)
			return "";
		return (String)serviceStores.get("title");
	}

	/**
	 * Without raw data the type falls back to a fixed default instead of null.
	 */
	public String getServiceStoreType() {
		if (serviceStores == null)
			return "service_store";
		return (String)serviceStores.get("type");
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if ((o != null) && (o instanceof Station)) {
			Station s = (Station)o;
			if (s.getId() != null)
				result = s.getId().equals(this.getId());
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Kept consistent with equals: equal ids give equal hashes, and a null id hashes to 0.
		return getId() == null ? 0 : getId().hashCode();
	}

	/**
	 * Clears only address, category, location, map link and tel3s; id, title, tracks, navigation,
	 * parking and service data remain.
	 */
	public void resetDetails() {
		this.address = null;
		this.category = null;
		this.location = null;
		this.mapUrl = null;
		this.tel3s = null;
	}


	@Override
	public String toString() {
		return "Station{" +
				"id='" + id + '\'' +
				", evaIds=" + evaIds +
				", title='" + title + '\'' +
				", type='" + type + '\'' +
				", address='" + address + '\'' +
				", location=" + location +
				", category='" + category + '\'' +
				", tel3s='" + tel3s + '\'' +
				", mapUrl='" + mapUrl + '\'' +
				", navigation=" + navigation +
				'}';
	}
}
