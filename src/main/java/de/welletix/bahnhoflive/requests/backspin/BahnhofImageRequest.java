package de.welletix.bahnhoflive.requests.backspin;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

/**
 * An image request of the app's image loader, decoded to the given size and pixel format.
 */
public class BahnhofImageRequest extends ImageRequest {

    /**
     * A maxWidth or maxHeight of 0 leaves that side unscaled, as in Volley's ImageRequest.
     */
    public BahnhofImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                               ImageView.ScaleType scaleType, Bitmap.Config decodeConfig,
                               Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, errorListener);
    }
}
