/*
 * One element of WagenstandFahrzeugData.allFahrzeug, held as public fields: a list of
 * WagenstandAllFahrzeugausstattungData, a WagenstandPositionAmhaltData and eight String fields,
 * with no logic or validation.
 */
package de.welletix.bahnhoflive.wagenstand.models;

import java.util.List;

public class WagenstandAllFahrzeugData {
	public List<WagenstandAllFahrzeugausstattungData>	allFahrzeugausstattung;
	public String										fahrzeugnummer;
	public String										fahrzeugsektor;
	public String										fahrzeugtyp;
	public String										kategorie;
	public String										orientierung;
	public WagenstandPositionAmhaltData					positionamhalt;
	public String										positioningruppe;
	public String										status;
	public String										wagenordnungsnummer;

}
