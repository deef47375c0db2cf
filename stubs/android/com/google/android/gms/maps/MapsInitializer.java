/* Stand-in for the Google Maps SDK: there is nothing to initialise here; 0 means success. */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /**
     * This always reports success here, unlike the SDK.
     */
    public static int initialize(Context context) {
        return 0;
    }
}
