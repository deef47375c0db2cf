/*
 * Public-field holder for WagenstandIstResponseData.meta; sequence is a primitive int, so it reads
 * 0 when unset.
 */
package de.welletix.bahnhoflive.wagenstand.models;

public class WagenstandMetaData {
	public String[]	correlation;
	public String	created;
	public String	format;
	public String	id;
	public String	owner;
	public int		sequence;
	public String	version;
}
