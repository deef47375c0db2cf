/*
 * Callbacks from `PlatformFilterView`, each carrying both current selections. An unset selection
 * arrives as "-1".
 */
package de.welletix.bahnhoflive.util;

public interface PlatformFilterInterface {
	public void onValueChanged(PlatformFilterView view, String currentlySelectedTrackValue, String currentlySelectedTraintypeValue);
	public void onFilterDismissed(PlatformFilterView view,String currentlySelectedTrackValue, String currentlySelectedTraintypeValue);
}
