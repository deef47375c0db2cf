/*
 * Central record reached through WagenstandDataData.istformation, holding the
 * WagenstandFahrzeugData list, one WagenstandHaltData, seven String fields and the boolean
 * istplaninformation, which is false unless set; all fields are public.
 */
package de.welletix.bahnhoflive.wagenstand.models;

import java.util.List;

public class WagenstandIstInformationData {
	public List<WagenstandFahrzeugData>			allFahrzeuggruppe;
	public String								fahrtid;
	public String								fahrtrichtung;
	public WagenstandHaltData					halt;
	public boolean								istplaninformation;
	public String								liniebezeichnung;
	public String								planstarttag;
	public String								serviceid;
	public String								zuggattung;
	public String								zugnummer;

}
