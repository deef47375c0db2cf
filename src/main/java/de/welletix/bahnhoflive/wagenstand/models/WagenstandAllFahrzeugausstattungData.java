/*
 * Plain holder of four public String fields, one entry of
 * WagenstandAllFahrzeugData.allFahrzeugausstattung.
 */
package de.welletix.bahnhoflive.wagenstand.models;

public class WagenstandAllFahrzeugausstattungData {
	public String	anzahl;
	public String	ausstattungsart;
	public String	bezeichnung;
	public String	status;
}
