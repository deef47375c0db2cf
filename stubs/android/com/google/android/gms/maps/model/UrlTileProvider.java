/* Stand-in for the Google Maps SDK: map tiles of a given size, each fetched from a URL. */
package com.google.android.gms.maps.model;

import java.net.URL;

public abstract class UrlTileProvider {
    /**
     * The size is ignored here, while the SDK requests tiles of that size.
     */
    public UrlTileProvider(int width, int height) {
    }

    /** The URL of the tile at x, y and zoom, or null when there is none. */
    public abstract URL getTileUrl(int x, int y, int zoom);
}
