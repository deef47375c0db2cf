/*
 * Four String position fields used by WagenstandAllSectorData.positionamgleis; nothing here parses
 * them.
 */
package de.welletix.bahnhoflive.wagenstand.models;

public class WagenstandPositionAmGleisData {
	public String	endemeter;
	public String	endeprozent;
	public String	startmeter;
	public String	startprozent;
}
