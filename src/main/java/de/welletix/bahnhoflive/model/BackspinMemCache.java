/*
 * Keeps one in-memory copy of the Backspin levels, root venues, venue categories and offers,
 * mirrored to stored preferences through PrefUtil. The first getInstance call builds the instance
 * and fills each list from PrefUtil. After that, the setters replace list contents in place and
 * write the new data back. Venues are handled per id and read through to PrefUtil on every call;
 * only the set most recently stored stays in memory. checkIfCurrent compares a remote modification
 * time with the timestamp PrefUtil holds for a type.
 */
package de.welletix.bahnhoflive.model;

import android.content.Context;

import de.welletix.bahnhoflive.util.DateUtil;
import de.welletix.bahnhoflive.util.PrefUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BackspinMemCache {
	/**
	 * Created on the first getInstance call and then shared by every caller for as long as the
	 * class stays loaded.
	 */
	private static BackspinMemCache instance;

	// Liste aller Backspin-Root-Venues
	private List<RootVenue> allRootVenues;
	// Liste aller Levels
	private List<Level> levels;
	// Liste aller Venuekategorien
	private List<VenueCategory> venueCategories;
	// Liste der aktuellen Angebote bahnhof.live
	private List<VenueOffer> venueOffers;
	// Liste aller Venues einer Location
	private List<Venue> venues;
	
	/**
	 * All five lists are allocated before loading, so no field is null afterwards; venues starts
	 * empty because it is filled per id by storeVenues.
	 */
	private BackspinMemCache(Context context) {
		this.allRootVenues = new ArrayList<RootVenue>();
		this.levels = new ArrayList<Level>();
		this.venueCategories = new ArrayList<VenueCategory>();
		this.venueOffers = new ArrayList<VenueOffer>();
		this.venues = new ArrayList<Venue>();

		levels.clear();
		this.levels.addAll(PrefUtil.getLevels(context));
		allRootVenues.clear();
		this.allRootVenues.addAll(PrefUtil.getRootVenues(context));
		venueCategories.clear();
		this.venueCategories.addAll(PrefUtil.getVenueCategories(context));
		venueOffers.clear();
		this.venueOffers.addAll(PrefUtil.getVenueOffers(context));
	}
	
	/**
	 * Only the context of the first call is used for loading; contexts passed later are ignored
	 * here.
	 */
	public static BackspinMemCache getInstance(Context context) {
		if (instance == null)
			instance = new BackspinMemCache(context);
		return instance;
	}
	
	public List<Level> getLevels() {
		return levels;
	}
	
	/**
	 * The existing list object is refilled rather than replaced, so a list obtained earlier from
	 * getLevels shows the new levels too; the data is then persisted.
	 */
	public void setLevels(List<Level> levels, Context context) {
		this.levels.clear();
		this.levels.addAll(levels);
		PrefUtil.storeLevels(levels, context);
	}
	
	/**
	 * Each call reads from storage for the given id and does not consult the in-memory venues
	 * list.
	 */
	public List<Venue> getVenuesById(String id, Context context) {
		return PrefUtil.getVenues(context, id);
	}

	/**
	 * The in-memory list ends up holding only the venues of this id, and that copy is what gets
	 * persisted under the id.
	 */
	public void storeVenues(String id, List<Venue> venues, Context context) {
		if ( this.venues != null) {
			this.venues.clear();
			this.venues.addAll(venues);
			PrefUtil.storeVenues(this.venues, context, id);
		}
	}
	
	public List<VenueCategory> getVenueCategories() {
		return venueCategories;
	}
	
	public void setVenueCategories(List<VenueCategory> venueCategories, Context context) {
		this.venueCategories.clear();
		this.venueCategories.addAll(venueCategories);
		PrefUtil.storeVenueCategories(venueCategories, context);
	}

	/**
	 * Checks whether cached data is still current
	 */
	public boolean checkIfCurrent (String type, String remoteModifiedTimestampString, Context context) {
		boolean result = false;
		
		// A stored value of 0 means nothing was recorded for the type, so the result stays false;
		// otherwise a remote time of 1000 ms against a stored 1500 ms gives true, while 2000 ms
		// gives false.
		long lastModifiedTimestamp = PrefUtil.lastModifiedTimestampFor(type, context);
		if(lastModifiedTimestamp != 0) {
			Date remoteModifiedTimestamp = DateUtil.parseBackspinTimestamp(remoteModifiedTimestampString);
			long rt = remoteModifiedTimestamp.getTime();
				
			if (rt <= lastModifiedTimestamp) {
				result = true;
			}
		}
		
		return result;
	}

	public List<VenueOffer> getVenueOffers() {
		return venueOffers;
	}

	/**
	 * Refilled in place and then persisted, the same way as setLevels.
	 */
	public void setVenueOffers(List<VenueOffer> venueOffers, Context context) {
		if (this.venueOffers != null) {
			this.venueOffers.clear();
			this.venueOffers.addAll(venueOffers);
			PrefUtil.storeVenueOffers(venueOffers, context);
		}

	}
}
