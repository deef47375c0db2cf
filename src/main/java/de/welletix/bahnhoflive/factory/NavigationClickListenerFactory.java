/*
 * Maps a navigation element's type string to a click listener that records a tracking state and
 * then asks the activity to switch to the matching screen. The type is compared case-insensitively
 * against a fixed chain of keys, and the first match decides the listener. A type that matches no
 * key gets a generic service listener only when the element carries a non-empty service list.
 * Otherwise, and for a null element, the method returns null, so callers must cope with a missing
 * listener. Each listener looks up the activity through MeinBahnhofActivity.getInstance() when it
 * is clicked, not when it is built.
 */
package de.welletix.bahnhoflive.factory;

import android.util.Log;
import android.view.View;

import de.welletix.bahnhoflive.MeinBahnhofActivity;
import de.welletix.bahnhoflive.model.NavigationElement;
import de.welletix.bahnhoflive.fragment.future.FacilityStatusFragment;
import de.welletix.bahnhoflive.model.Station;
import de.welletix.bahnhoflive.util.TrackingManager;

public class NavigationClickListenerFactory {

	/**
	 * Only the station plan and shopping listeners use station. Both parameters are final so the
	 * anonymous listeners can capture them.
	 */
	public static View.OnClickListener getOnClickListenerForNavigation(final NavigationElement nav, final Station station) {	
		
		// Stays null when nav is null, or when no key matches and the element has no services.
		View.OnClickListener l = null;
		if (nav != null) {
			
			// standard navigation
			if ("abfahrt".equalsIgnoreCase(nav.getType())) {
				
				l = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TrackingManager.trackStateWithStationInfo("departure");
						// Index 0 is used for departures and 1 for arrivals.
						// switchToDeparturesArrivals interprets the index.
						MeinBahnhofActivity.getInstance().switchToDeparturesArrivals(0);
					}
				};
			}
			else if ("ankunft".equalsIgnoreCase(nav.getType())) {
				
				l = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TrackingManager.trackStateWithStationInfo("arrival");
						MeinBahnhofActivity.getInstance().switchToDeparturesArrivals(1);
					}
				};
				
			}
			else if ("lageplan".equalsIgnoreCase(nav.getType())) {
				
				l = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TrackingManager.trackStateWithStationInfo("station_plan");

						// SHOW Siteplan
						MeinBahnhofActivity.getInstance().switchToSiteplanFullscreen(station);
					}
				};
			}
			else if ("impressum".equalsIgnoreCase(nav.getType())) {
				
				l = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Uses trackState instead of trackStateWithStationInfo, so imprint, data
						// protection and feedback are tracked without station context.
						TrackingManager.trackState("imprint");
						MeinBahnhofActivity.getInstance().switchToImpressum("imprint.html", "Impressum");
					}
				};
			}
			else if ("wagenstandsanzeiger".equalsIgnoreCase(nav.getType())) {
				
				l = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TrackingManager.trackStateWithStationInfo("waggonorder_search");
						MeinBahnhofActivity.getInstance().switchToWagenstandQuery("Wagenreihungsplan");
					}
				};
			}
			else if ("aufzuegeundfahrtreppen".equalsIgnoreCase(nav.getType())) {
				
				l = new View.OnClickListener() {

					@Override
					public void onClick(View v) {						
						TrackingManager.trackStateWithStationInfo("availability");
						// Uses the same tracking key and target as the "anlageverfuegbarkeit"
						// branch, so both types open the same facility status screen.
						MeinBahnhofActivity.getInstance().switchToFacilityStatus(FacilityStatusFragment.STATION);
					}
				};
			}
			else if ("datenschutz".equalsIgnoreCase(nav.getType())) {
				
				l = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TrackingManager.trackState("data_protection");
						MeinBahnhofActivity.getInstance().switchToImpressum("datenschutz.html", "Datenschutz");
					}
				};
			}						
			else if ("shoppenschlemmen".equalsIgnoreCase(nav.getType())) {
				
				l = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TrackingManager.trackStateWithStationInfo("shoppen_schlemmen");
						MeinBahnhofActivity.getInstance().switchToShoppenUndSchlemmen(station);
					}
				};
			}
			else if ("newsevents".equalsIgnoreCase(nav.getType())) {
				
				l = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TrackingManager.trackStateWithStationInfo("news_events");
						MeinBahnhofActivity.getInstance().switchToNewsAndEvents();
					}
				};
			}
			else if ("feedback".equalsIgnoreCase(nav.getType())) {
				
				l = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						TrackingManager.trackState("feedback");
						MeinBahnhofActivity.getInstance().switchToFeedback();
					}
				};
			}
			
			// service navigation
			else if ("anlageverfuegbarkeit".equalsIgnoreCase(nav.getType())) {
				
				l = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TrackingManager.trackStateWithStationInfo("availability");
						MeinBahnhofActivity.getInstance().switchToFacilityStatus(FacilityStatusFragment.STATION);
					}
				};
			}
			else if (nav.getServices() == null || nav.getServices().isEmpty()) { /* pass */ }
			else {
				// Reached only for an unmatched type with at least one service. The type is read
				// again on each click to choose the tracking title.
				l = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						String trackingTitle = null;
						// The match ignores case, so a type of "InfoServices" is tracked as
						// "info_services".
						if ("anschlussmobilitaet".equalsIgnoreCase(nav.getType())) {
							trackingTitle = "connection";
						}
						else if ("infoservices".equalsIgnoreCase(nav.getType())) {
							trackingTitle = "info_services";
						}				
						else if ("mobilitaethandicap".equalsIgnoreCase(nav.getType())) {
							trackingTitle = "mobility";
						}
						else {
							// An unknown service type is only logged. It still opens the service
							// content, with a null tracking title passed along.
							Log.e(getClass().getSimpleName(), "Warning: unknown service type, not tracked! " + nav.getType());
						}
						
						if (trackingTitle != null) {
							TrackingManager.trackStateWithStationInfo(trackingTitle);
						}
						
						// switch to the service content fragment
						MeinBahnhofActivity.getInstance().switchToServiceContent(nav, trackingTitle, false);
					}
				};
			}	
		}
		
		return l;
	}
}
