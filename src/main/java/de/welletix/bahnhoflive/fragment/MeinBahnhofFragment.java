/*
 * Base screen class for a host MeinBahnhofActivity. Attaching stores the host in the shared
 * activity field, and detaching clears it, so subclasses must null-check it outside that window.
 * On resume, each subclass's answers to isShowingActionBar and getOrientation are applied to the
 * host, and the menu button is hidden. On stop, requests tagged with this fragment are cancelled
 * through RestHelper.
 */
package de.welletix.bahnhoflive.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.annotation.NonNull;

import de.welletix.bahnhoflive.MeinBahnhofActivity;
import de.welletix.bahnhoflive.RestHelper;
import de.welletix.bahnhoflive.events.BahnparkRefreshEvent;

import org.greenrobot.eventbus.Subscribe;

public abstract class MeinBahnhofFragment extends Fragment {
    protected MeinBahnhofActivity activity;

    public abstract boolean isShowingActionBar();

    public abstract String getActionBarTitle();

    /**
     * Portrait by default; PDFFragment overrides this to follow the sensor.
     */
    public int getOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity =  (MeinBahnhofActivity) activity;
    }

    /**
     * The Context overload covers API 23 and later, the Activity overload older platforms; both
     * cast the host, so any other host class fails here.
     */
    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity =  (MeinBahnhofActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Uses getActivity() rather than the field, so the orientation is set even though the
        // action bar step below is guarded by a null check.
        getActivity().setRequestedOrientation(getOrientation());

        if (activity != null) {
            activity.setFakeActionbarVisible(isShowingActionBar());

            activity.hideMenuButton();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        RestHelper.cancelWithTag(this);
    }

    @Subscribe
    public void onEvent(@NonNull BahnparkRefreshEvent event) {}
}
