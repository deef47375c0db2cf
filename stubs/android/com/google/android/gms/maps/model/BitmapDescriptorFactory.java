/*
 * Stand-in for the Google Maps SDK: a descriptor for a drawable resource, a bitmap, or a file in
 * the app's files folder (nothing is drawn here).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor("resource " + resourceId);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }

    public static BitmapDescriptor fromFile(String fileName) {
        return new BitmapDescriptor("file " + fileName);
    }
}
