/* Stand-in for the Google Maps SDK: a layer of tiles over the map (nothing is drawn here). */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {

    /**
     * The provider is dropped here, while the SDK keeps it and fetches its tiles.
     */
    public TileOverlayOptions tileProvider(UrlTileProvider tileProvider) {
        return this;
    }
}
