package de.welletix.bahnhoflive.wagenstand.models;

/**
 * Top-level response, carrying payload in data and details in meta.
 */
public class WagenstandIstResponseData {

	// // // M E M B E R // // //
	public WagenstandDataData	data;
	public WagenstandMetaData	meta;

}
