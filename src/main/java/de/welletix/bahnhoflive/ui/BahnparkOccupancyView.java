/*
 * Draws an occupancy gauge as one horizontal row: the constructor builds four small bar views and
 * then a text view after them. setOccupancy colours the first `category` bars with the free colour
 * and the rest grey, then sets the text. Each call sets every bar, so calling it again repaints
 * the whole gauge.
 */
package de.welletix.bahnhoflive.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.welletix.bahnhoflive.R;

/**
 * How full a parking site is: four bars, as many filled as the occupancy category (1: few spaces
 * free, 4: many), beside the text.
 */
public class BahnparkOccupancyView extends LinearLayout {

    private static final int BARS = 4;

    private final View[] bars = new View[BARS];
    private final TextView text;

    public BahnparkOccupancyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8 dp in pixels. Each bar is this wide and twice as tall, with half its width as a gap on
        // the right; at density 2 a bar is 16x32 px with an 8 px gap.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < BARS; i++) {
            bars[i] = new View(context);
            LayoutParams params = new LayoutParams(size, size * 2);
            params.rightMargin = size / 2;
            addView(bars[i], params);
        }
        text = new TextView(context);
        text.setTextColor(getResources().getColor(R.color.textcolor_dark));
        addView(text);
    }

    public void setOccupancy(int category, String allocationText) {
        for (int i = 0; i < BARS; i++) {
            // category is not clamped. 0 or less leaves all bars grey, and 4 or more fills all of
            // them; category 2 fills bars 0 and 1.
            bars[i].setBackgroundResource(i < category ? R.color.occupancy_free : R.color.lines_lightgrey);
        }
        text.setText(allocationText);
    }
}
