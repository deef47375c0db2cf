/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package de.welletix.bahnhoflive.events;

public class BahnparkRefreshEvent {

}
