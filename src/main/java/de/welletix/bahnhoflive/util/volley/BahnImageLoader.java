/*
 * Fetches images through Volley with a custom request type and feeds the results back into the
 * base ImageLoader's bookkeeping. Each request is keyed by the cache key that ImageLoader passes
 * in, so the success and error callbacks call onGetImageSuccess and onGetImageError for that key,
 * and ImageLoader then serves its waiting listeners. A static helper builds a listener that turns
 * a loaded bitmap into a map marker icon.
 */
package de.welletix.bahnhoflive.util.volley;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import de.welletix.bahnhoflive.map.marker.MeinBahnhofMarker;
import de.welletix.bahnhoflive.requests.DiskLruImageCache;
import de.welletix.bahnhoflive.requests.backspin.BahnhofImageRequest;
import de.welletix.bahnhoflive.util.MapActiveFlag;

public class BahnImageLoader extends ImageLoader {
    private DiskLruImageCache imageCache;

    public BahnImageLoader(RequestQueue requestQueue, DiskLruImageCache imageCache) {
        super(requestQueue, imageCache);
        this.imageCache = imageCache;
    }

    @Override
    protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight,
                                               ImageView.ScaleType scaleType, final String cacheKey,
                                               ImageRequest.Transformation transformation) {
        // Bitmaps are decoded as RGB_565, which stores two bytes per pixel with no alpha channel,
        // so it uses half the memory of ARGB_8888.
        Request<Bitmap> request = new BahnhofImageRequest(requestUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        onGetImageSuccess(cacheKey, response);
                    }
                }, maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onGetImageError(cacheKey, error);
            }
        });

        // The first attempt waits 8000 ms, and Volley's DefaultRetryPolicy allows up to 4 retries
        // after it, each with a timeout grown by the 1.1 multiplier: 8000 becomes 8000 + 8800 =
        // 16800 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(
                1000 * 8,
                4,
                1.1f));

        // The check matches "level" anywhere in the URL, including host, path or query.
        if (requestUrl.contains("level")) {
            // Level images are tagged so they can be cancelled as a group
            request.setTag("GO");
        }

        return request;
    }

    public static ImageLoader.ImageListener getMarkerListener(final MeinBahnhofMarker marker, final MapActiveFlag isActive) {
        return new ImageLoader.ImageListener() {

            // new Handler() binds to the Looper of the thread that calls getMarkerListener, so
            // that thread needs a Looper; the icon update then runs on it.
            Handler handler = new Handler();

            @Override
            public void onErrorResponse(VolleyError error) {
                marker.setHasIconBeenSet(false);
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                // ImageLoader can call back with a null bitmap, for example on the immediate call
                // before loading has finished, so only a real bitmap changes the icon.
                if (response.getBitmap() != null) {
                    final BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(response.getBitmap());

                    if (bitmapDescriptor != null && marker != null && marker.getMarker() != null) {
                        // The icon is set in a posted Runnable, so it changes on the handler's
                        // thread and not inside the Volley delivery call.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                marker.setIcon(bitmapDescriptor);
                            }
                        });
                    }
                }
            }
        };
    }
}
