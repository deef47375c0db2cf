package de.welletix.bahnhoflive.bahnpark;

/**
 * A parking site of a station, filled by Gson.
 */
public class BahnparkSite {
}
