/*
 * Shows a footer for the map filter made of a check icon and a text label with a trailing arrow.
 * setCheckState swaps the icon between checked and unchecked, and setMode picks the label and
 * arrow drawable. Each constructor runs init, which inflates the layout and starts the footer
 * unchecked in MODE_FILTER.
 */
package de.welletix.bahnhoflive.map.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.welletix.bahnhoflive.R;

/**
 * The footer of the map filter. Shows the filter check state and the current filter mode.
 */
public class MapFilterFooter extends FrameLayout {
    private ImageView imageView;

    private TextView textView;

    /**
     * These are the mode values that setMode accepts.
     */
    public static final int MODE_FILTER = 1;
    public static final int MODE_APPLY_FILTER = 2;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MapFilterFooter(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public MapFilterFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MapFilterFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapFilterFooter(Context context) {
        super(context);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_mapfilter_footer, this, false);
        addView(view);

        imageView = view.findViewById(R.id.image);
        textView = view.findViewById(R.id.text);

        // Both setters need the views looked up above, so they run only after those lookups.
        setCheckState(false);
        setMode(MODE_FILTER);
    }

    /**
     * The parameter is a boxed Boolean, so passing null throws a NullPointerException when it is
     * unboxed in the check.
     */
    public void setCheckState(Boolean checked) {
        if (checked) {
            imageView.setImageResource(R.drawable.mapfiltericon_checked);
        } else {
            imageView.setImageResource(R.drawable.mapfiltericon_unchecked);
        }
    }

    /**
     * Any value other than MODE_APPLY_FILTER falls back to the "Filter" label with the up arrow.
     */
    public void setMode(int mode) {
        String text = "Filter";
        int drawableid = R.drawable.listuparrow;

        if (mode == MODE_APPLY_FILTER) {
            text = "Filter übernehmen";
            drawableid = R.drawable.listrightarrow;
        }

        Drawable toptriangle = ContextCompat.getDrawable(getContext(), drawableid);
        int h = toptriangle.getIntrinsicHeight();
        int w = toptriangle.getIntrinsicWidth();

        // setCompoundDrawables draws the drawable at its own bounds, so the bounds are set to the
        // intrinsic size first; without them it would be drawn with zero size.
        toptriangle.setBounds(0, 0, w, h);
        textView.setCompoundDrawables(null, null, toptriangle, null);
        textView.setText(text);
    }

}
