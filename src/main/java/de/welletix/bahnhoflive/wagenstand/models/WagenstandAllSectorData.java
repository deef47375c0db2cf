/*
 * One element of WagenstandHaltData.allSektor: the sektorbezeichnung string plus its
 * WagenstandPositionAmGleisData.
 */
package de.welletix.bahnhoflive.wagenstand.models;

public class WagenstandAllSectorData {
	public WagenstandPositionAmGleisData	positionamgleis;
	public String							sektorbezeichnung;
}
