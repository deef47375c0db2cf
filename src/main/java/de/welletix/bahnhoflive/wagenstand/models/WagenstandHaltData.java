/*
 * Public-field holder reached through WagenstandIstInformationData.halt: seven String fields and
 * the list of WagenstandAllSectorData; every value stays a String, so any parsing falls to
 * callers.
 */
package de.welletix.bahnhoflive.wagenstand.models;

import java.util.List;

public class WagenstandHaltData {
	public String								abfahrtszeit;
	public List<WagenstandAllSectorData>		allSektor;
	public String								ankunftszeit;
	public String								bahnhofsname;
	public String								evanummer;
	public String								gleisbezeichnung;
	public String								haltid;
	public String								rl100;
}
