package de.welletix.bahnhoflive.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import de.welletix.bahnhoflive.util.volley.BahnhofVolley;

/**
 * Loads the images of an HTML text through the app's image loader and shows them in the text
 * view at the target width once they are in.
 */
public class TextViewImageGetter implements Html.ImageGetter {
    private final TextView target;
    private final int targetWidth;

    public TextViewImageGetter(TextView target, int targetWidth) {
        this.target = target;
        this.targetWidth = targetWidth;
    }

    @Override
    public Drawable getDrawable(String source) {
        // Starts empty at zero size so the text lays out at once; the bitmap is added as level 1
        // when it arrives.
        final LevelListDrawable image = new LevelListDrawable();
        image.setBounds(0, 0, 0, 0);
        // Volley's ImageLoader may call onResponse right away with a null bitmap while loading,
        // then again with the bitmap; only a non-null bitmap is used.
        BahnhofVolley.getImageLoader().get(source, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                if (bitmap != null) {
                    // Keeps the aspect ratio at the target width: a 400x300 bitmap at width 800
                    // gets height 600. max(1, ...) avoids dividing by zero; integer division
                    // rounds down.
                    int height = bitmap.getHeight() * targetWidth / Math.max(1, bitmap.getWidth());
                    image.addLevel(1, 1, new BitmapDrawable(target.getResources(), bitmap));
                    image.setLevel(1);
                    image.setBounds(0, 0, targetWidth, height);
                    // setting the text again lays it out with the image's size
                    target.setText(target.getText());
                }
            }

            // A failed load leaves the image at zero size.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        return image;
    }
}
