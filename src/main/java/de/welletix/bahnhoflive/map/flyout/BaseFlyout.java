/*
 * Base for map flyouts. configure inflates a layout into flyoutContainer, show adds that container
 * to the stub frame and brings it to the front, and hide empties the stub before cleanUp drops
 * context and stub. The constructor does not set mContext, so subclasses set it before calling
 * configure.
 */
package de.welletix.bahnhoflive.map.flyout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class BaseFlyout extends View{
	
	protected boolean mDetailsLink;

	protected LinearLayout flyoutContainer;

	protected Context mContext;

	protected FrameLayout mStub;

	public BaseFlyout(Context context) {
		super(context);
	}
	
	public void configure(int resourceId){
		LayoutInflater inflater = LayoutInflater.from(mContext);
		flyoutContainer = (LinearLayout) inflater.inflate(resourceId, null);
		// Consumes every touch on the container so taps on the flyout do not pass to the views
		// behind it.
		flyoutContainer.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mDetailsLink = true;
	}

	public void setModelProperties() {

	}
	
	public void setHasDetailsLink(boolean hasLink) {
		mDetailsLink = hasLink;
	}
	
	public void hide(boolean animated) {
		if(mStub != null){
			mStub.removeAllViews();
		}
		this.cleanUp();
	}

	public void show(boolean animate) {
		mStub.addView(flyoutContainer);
		mStub.bringToFront();
	}

	public void cleanUp() {
		mContext = null;
		mStub = null;
	}
}
