/*
 * Same four String fields as WagenstandPositionAmGleisData, used by
 * WagenstandAllFahrzeugData.positionamhalt.
 */
package de.welletix.bahnhoflive.wagenstand.models;

public class WagenstandPositionAmhaltData {
	public String	endemeter;
	public String	endeprozent;
	public String	startmeter;
	public String	startprozent;
}
