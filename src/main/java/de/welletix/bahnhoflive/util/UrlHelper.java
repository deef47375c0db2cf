/*
 * Builds backend URLs by appending path pieces to a fixed base address. The endpoint constants are
 * path fragments that end in a slash. `ENDPOINT_PARTICLE_VENUES` has no leading slash, so it forms
 * a valid path only when it follows another fragment.
 */
package de.welletix.bahnhoflive.util;

import android.util.Log;

public class UrlHelper {

	//const
	public final static String ENDPOINT_VENUEOFFERS = "/rest/v1/venueoffers/";
	public final static String ENDPOINT_VENUECATEGORIES = "/rest/v1/venuecategories/";
	public final static String ENDPOINT_LEVELS = "/rest/v1/levels/";
	public final static String ENDPOINT_ROOTVENUES = "/rest/v1/rootvenues/";

	public final static String ENDPOINT_PARTICLE_VENUES = "venues/";

	/**
	 * Appends the non-null params in order with no separators, so each fragment must carry its own
	 * slashes. With no params it logs an error and returns the bare base. For example,
	 * `getEndpoint(ENDPOINT_LEVELS, "12")` gives base + "/rest/v1/levels/12".
	 */
	public static String getEndpoint(String... params){

		StringBuilder urlBuilder = new StringBuilder();
		// const
		urlBuilder.append("https://backend.example/backspin-backend");
		// vars
		if(params.length > 0){
			for(int i = 0; i < params.length;i++){
				if(params[i] != null){
					urlBuilder.append(params[i]);
				}
			}
		}else{
			Log.e("KK","no params for url!!");
		}
		return urlBuilder.toString();
	}

	/**
	 * Result: base + url + "/" + language + "?type=" + imageType + "&largestDimensionInPixel=" +
	 * maxDimensionInPx. Nothing is URL-encoded, and a null argument is appended as the text
	 * "null".
	 */
	public static String getImageUrl(String url,String imageType, String language,String maxDimensionInPx){

		StringBuilder urlBuilder = new StringBuilder();

		// const
		urlBuilder.append("https://backend.example/backspin-backend");
		// vars
		urlBuilder.append(url).append("/").append(language).append("?type=").append(imageType)
		.append("&largestDimensionInPixel=").append(maxDimensionInPx);

		return urlBuilder.toString();
	}

	/**
	 * Relies on `endpoint` ending in a slash, as the constants do. For example, `ENDPOINT_LEVELS`
	 * gives base + "/rest/v1/levels/lastmodified".
	 */
	public static String getLastModifiedEndpoint(String endpoint){
		StringBuilder urlBuilder = new StringBuilder();

		urlBuilder.append("https://backend.example/backspin-backend").append(endpoint).append("lastmodified");

		return urlBuilder.toString();
	}

}
