/*
 * Shows a loading or splash screen with a rotating circle image and a station title. The arguments
 * choose the mode. In splash mode the logo is shown, and on resume a handler switches to home
 * after 1500 ms. Otherwise the title fades in, each change to the circle's bounds resizes the
 * title to fit and starts the rotation, and resume asks the activity whether loading is complete.
 * On tablets, resume also scales a background map and the circle to fit the screen, and
 * onDestroyView clears the view references that the delayed runnable checks for.
 */
package de.welletix.bahnhoflive.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import de.welletix.bahnhoflive.MeinBahnhofActivity;
import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.util.FontUtil;

public class LoaderFragment extends MeinBahnhofFragment {

	/**
	 * Duration of one animation cycle. With NUMBER_OF_TURNS at 4, a cycle covers 1440 degrees in
	 * 10000 ms, which is 2.5 s per turn.
	 */
	private static final int ROTATE_TIME = 10000;

	private static final int FADE_IN_TIME = 1000;

	/**
	 * Title width as a fraction of the circle bitmap's width. A 400 px bitmap, for example, gives
	 * a 300 px title.
	 */
	private static final float RELATIVE_SIZE_STATIONNAME = 0.75f;

	private static final int NUMBER_OF_TURNS = 4;

	private ImageView ezloader;

	private ImageView splashBgMap;

	private TextView ezTextAnimationView;

	// arguments
	private String title;

	private boolean isSplash = false;

	private Handler splashTimeHandler;
	
	@Override
	public void onDestroyView() {
		ezloader = null;
		splashBgMap = null;
		ezTextAnimationView = null;
		super.onDestroyView();
	}

	public LoaderFragment() {
		super();
	}

	/**
	 * args is used without a null check, so it must be non-null. Missing keys give a null title
	 * and a non-splash screen.
	 */
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);

		// title for station
		title = args.getString("title");
		isSplash = args.getBoolean("splash");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getActionBarTitle() {
		return null;
	}

	@Override
	public boolean isShowingActionBar() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_loader, container, false);
		
		this.splashBgMap = v.findViewById(R.id.splash_background);
		this.ezloader = v.findViewById(R.id.splash_ezloader);
		this.ezTextAnimationView = v.findViewById(R.id.splash_eztextanimation);

		
		
		ezloader.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				// Acts only when the bounds actually changed and the screen is not the splash.
				// Each such change starts another rotation.
				if( (left != oldLeft || right != oldRight || top != oldTop || bottom != oldBottom ) && !isSplash ) {
					resizeStationText();
					
	                runCircleAnimation();
	                
				}
			}
		});

		
		if( isSplash )
		{
			// show the app logo in case of the splash screen
			v.findViewById(R.id.splash_logo).setVisibility(View.VISIBLE);
			ezTextAnimationView.setVisibility(View.GONE);
		} else {
			
				Animation textAnimationIn = new AlphaAnimation(0.0f, 1.0f);
				textAnimationIn.setDuration(FADE_IN_TIME);
				textAnimationIn.setFillAfter(true);
				textAnimationIn.setFillBefore(true);
				textAnimationIn.setInterpolator(new LinearInterpolator());
				ezTextAnimationView.setAnimation(textAnimationIn);
			// do not show the splash screen logo 
		v.findViewById(R.id.splash_logo).setVisibility(View.GONE);
		}


		return v;
	}

	protected void resizeStationText() {		
		
		// Assumes the circle's drawable is a BitmapDrawable, and measures the bitmap's own width
		// rather than the view's.
		BitmapDrawable drawable = (BitmapDrawable) ezloader.getDrawable();
		
		int loaderWidth = drawable.getBitmap().getWidth();
		
		int textWidth = (int) (loaderWidth * RELATIVE_SIZE_STATIONNAME);

		ezTextAnimationView.getLayoutParams().width = textWidth;


		float size = ezTextAnimationView.getTextSize();
		
		
		// Shrinks the size by 5% per pass until FontUtil reports a fit, e.g. 40 px, then 38, then
		// 36.1. The loop ends only when doesTextSizeMatch returns true.
		for (;!FontUtil.doesTextSizeMatch(size, ezTextAnimationView, textWidth); size *= 0.95f);
		
		// The pixel unit matches getTextSize, which returns pixels.
		ezTextAnimationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		
				
	}
	
	@Override
	public void onResume() {

		super.onResume();

		// set the title for the loading task
		ezTextAnimationView.setText(title);

		if (isSplash) {
			// switch to home after a short delay
			if (splashTimeHandler != null) {
				// Drops any earlier pending switch, so a repeated resume cannot trigger the switch
				// twice.
				splashTimeHandler.removeCallbacksAndMessages(null);
			}
			splashTimeHandler = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					// Clears the field before switching. The null check on getActivity skips the
					// switch when the fragment is no longer attached.
					splashTimeHandler = null;
					if (getActivity() != null) {
						((MeinBahnhofActivity) getActivity()).switchToHome();
					}
					return true;
				}
			});
			// The runnable only sends message 0 through the same handler, so a single
			// removeCallbacksAndMessages(null) in onPause cancels both the delayed runnable and
			// the message.
			splashTimeHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					splashTimeHandler.sendEmptyMessage(0);
				}
			}, 1500);
		}  else {
			// check if loading has finished so the app can load the main content
			activity.checkIfLoadingComplete();
		}

		// here we draw the image on the background of the splashscreen so it is limiting the
		// height OR the width, i.e. our map looks good on smartphones and tablets in portrait and
		// landscape
		if (getResources().getBoolean(R.bool.isTablet)) {

			try {
				Bitmap map = BitmapFactory.decodeResource(getResources(), R.drawable.germanymap);

				// Scales the map to fit 90% of the screen width by 80% of its height. Example: a
				// 1000x2000 display gives a 900x1600 area, aspect 0.5625. A 1000x800 map has
				// aspect 1.25, which is wider, so it becomes 900x720.
				float mapAspect = (float) map.getWidth() / (float) map.getHeight();

				// ignore the offsets
				int height = (int) ((float) getResources().getDisplayMetrics().heightPixels * 0.8f);
				int width = (int) ((float) getResources().getDisplayMetrics().widthPixels * 0.9f);

				float screenAspect = ((float) width / (float) height);

				Bitmap scaledMap;
				if (mapAspect >= screenAspect) {

					float targetHeight = (float) width / mapAspect;

					scaledMap = Bitmap.createScaledBitmap(map, width, (int) targetHeight, true);

				} else {

					float targetWidth = (float) height * mapAspect;

					scaledMap = Bitmap.createScaledBitmap(map, (int) targetWidth, height, true);

				}
				map.recycle();
				splashBgMap.setImageBitmap(scaledMap);

				Bitmap circle = BitmapFactory.decodeResource(getResources(), R.drawable.loadercircle);
				// The circle is made square, with a side of 75% of the scaled map's width.
				Bitmap scaledCricle = Bitmap.createScaledBitmap(circle, (int) (scaledMap.getWidth() * 0.75),
						(int) (scaledMap.getWidth() * 0.75), true);
				ezloader.setImageBitmap(scaledCricle);

			} catch (OutOfMemoryError e) {
				// If decoding or scaling runs out of memory, the error is printed and the images
				// keep whatever the layout set.
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onPause() {
		// Cancels a pending splash switch so that leaving the screen does not jump to home.
		if (splashTimeHandler != null) {
			// remove callbacks
			splashTimeHandler.removeCallbacksAndMessages(null);
		}
		super.onPause();
	}
	
	
	/**
	 * Starts the endless rotation of the loader circle.
	 */
	private void runCircleAnimation() {

		if (ezloader != null) {
			// Delayed by 50 ms. ezloader is checked again because onDestroyView may have cleared
			// it, and the pivot uses the view's size at run time.
			ezloader.postDelayed(new Runnable() {
				public void run() {
					if (ezloader != null) {

						// Create an animation instance
						Animation ezAnimation = new RotateAnimation(0f, 360f * NUMBER_OF_TURNS ,
								ezloader.getWidth() / 2, ezloader.getHeight() / 2);

						// Set the animation's parameters
						ezAnimation.setDuration(ROTATE_TIME);
						ezAnimation.setInterpolator(new LinearInterpolator());
						ezAnimation.setRepeatCount(Animation.INFINITE);

						// Start animation
						ezloader.startAnimation(ezAnimation);
						ezTextAnimationView.animate();
					}
				}
			}, 50);
		}
	}

	


}
