package de.welletix.bahnhoflive.map.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Picks the level of the station shown on the map.
 */
public class MapLevelPicker extends NumberPicker {

    public MapLevelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener that hears the level the user picks.
     */
    public void setOnValueChangeListener(OnValueChangeListener listener) {
        // This is the same as the inherited setOnValueChangedListener under another name.
        setOnValueChangedListener(listener);
    }
}
