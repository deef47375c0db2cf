/*
 * Stand-in for the Google Maps SDK's MapView (the renderer cannot be had here): a plain
 * FrameLayout whose getMapAsync posts onMapReady with one in-memory GoogleMap, followed by the
 * map's loaded callback.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class MapView extends FrameLayout {
    private final GoogleMap map;

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        CameraPosition camera = options != null ? options.getCamera() : null;
        map = new GoogleMap(camera != null ? camera : new CameraPosition(new LatLng(0, 0), 2, 0, 0));
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
                post(new Runnable() {
                    @Override
                    public void run() {
                        map.loaded();
                    }
                });
            }
        });
    }

    /**
     * Every lifecycle call is empty here, while the SDK requires each one to be forwarded to the
     * view.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
