/*
 * Provides an image button that flips an on/off flag on each click, swaps its icon to match, and
 * then tells a delegate that the map source should toggle. DBMapView is that delegate; it switches
 * the map type and shows or hides its disclaimer.
 */
package de.welletix.bahnhoflive.map.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import de.welletix.bahnhoflive.R;

public class MapTileSourceToggleButton extends FrameLayout{

    private ImageButton mButton;
    /**
     * Starts false, so the first click sets it to true and shows the lines icon.
     */
    private boolean active;

    public MapTileSourceDelegate delegate;


    public MapTileSourceToggleButton(Context context) {
        super(context);
        init();
    }

    public MapTileSourceToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapTileSourceToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_maptilesource_picker, this, false);
        this.addView(rootView);

        mButton = rootView.findViewById(R.id.mapFragment_sourceToggleButton);
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag and icon are updated before the delegate is notified, so the button
                // already shows the new state when the map switches.
                active = !active;

                if (active) {
                    mButton.setImageResource(R.drawable.icon_map_lines);
                }
                else {
                    mButton.setImageResource(R.drawable.icon_map_filled);
                }
                // Without a delegate, the click still flips the icon but no map source changes.
                if (delegate != null) {
                    delegate.didToggleMapSource();
                }
            }
        });
    }

    public interface MapTileSourceDelegate {
        void didToggleMapSource();
    }

}
