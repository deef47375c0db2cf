/*
 * Wraps an ImageButton in a FrameLayout and forwards its clicks to a delegate as
 * didTriggerSnapBack. DBMapView assigns itself as that delegate. setEnabled only dims or restores
 * the button.
 */
package de.welletix.bahnhoflive.map.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import de.welletix.bahnhoflive.R;

public class MapPositionButton extends FrameLayout {

    private boolean enabled;

    /**
     * May stay null, in which case clicks are ignored.
     */
    public MapPositionButtonDelegate delegate;

    private ImageButton mButton;

    public MapPositionButton(Context context) {
        super(context);
        init();
    }

    public MapPositionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapPositionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_mapposition_view, this, false);
        this.addView(rootView);

        mButton = rootView.findViewById(R.id.mapFragment_positionButton);
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.didTriggerSnapBack();
                }
            }
        });
    }

    /**
     * Stores the flag and sets the alpha to 1.0 when enabled or 0.6 when disabled. The value is
     * not passed on to View.setEnabled, and clicks still reach the delegate.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;

        if( this.enabled )
            mButton.setAlpha(1.0f);
        else
            mButton.setAlpha(0.6f);
    }


    public interface MapPositionButtonDelegate {
        void didTriggerSnapBack();
    }
}
