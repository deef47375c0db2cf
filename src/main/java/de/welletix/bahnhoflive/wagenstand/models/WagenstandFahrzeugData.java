/*
 * One element of WagenstandIstInformationData.allFahrzeuggruppe: a list of
 * WagenstandAllFahrzeugData plus four String fields, held publicly without validation.
 */
package de.welletix.bahnhoflive.wagenstand.models;

import java.util.List;

public class WagenstandFahrzeugData {
	public String									fahrzeuggruppebezeichnung;
	public List<WagenstandAllFahrzeugData>			allFahrzeug;
	public String									startbetriebsstellename;
	public String									zielbetriebsstellename;
	public String									verkehrlichezugnummer;
}
