/*
 * Wraps the one WagenstandIstInformationData kept in istformation; a plain holder without logic.
 */
package de.welletix.bahnhoflive.wagenstand.models;

public class WagenstandDataData {
	public WagenstandIstInformationData istformation;

}
