package de.welletix.bahnhoflive;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.welletix.bahnhoflive.fragment.ImprintFragment;
import de.welletix.bahnhoflive.fragment.LoaderFragment;
import de.welletix.bahnhoflive.fragment.MeinBahnhofFragment;
import de.welletix.bahnhoflive.fragment.OnboardingFragment;
import de.welletix.bahnhoflive.fragment.StationSearchFragment;
import de.welletix.bahnhoflive.model.Station;
import de.welletix.bahnhoflive.util.volley.BahnhofVolley;

/**
 * The app's only activity: it hosts every screen in R.id.container under a fake action bar, and
 * holds the station that is shown.
 */
public class MeinBahnhofActivity extends Activity {

    private static final String FRAGMENT_TAG = "meinbahnhof";

    private static MeinBahnhofActivity instance;

    private View fakeActionbar;
    private TextView fakeActionbarTitle;
    private View menuButton;

    private Station station;

    public static MeinBahnhofActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        BahnhofVolley.init(getApplicationContext());

        setContentView(R.layout.activity_main);
        fakeActionbar = findViewById(R.id.actionbar);
        fakeActionbarTitle = (TextView) findViewById(R.id.actionbar_title);
        menuButton = findViewById(R.id.actionbar_menu);

        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putBoolean("splash", true);
            LoaderFragment splash = new LoaderFragment();
            splash.setArguments(args);
            getFragmentManager().beginTransaction().replace(R.id.container, splash, FRAGMENT_TAG).commit();
        }
    }

    @Override
    protected void onDestroy() {
        RestHelper.getQueue().stop();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Fragment current = getFragmentManager().findFragmentById(R.id.container);
        if (current instanceof BackHandlingFragment && ((BackHandlingFragment) current).onBackPressed()) {
            return;
        }
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the fake action bar with the title of the screen on show, or hides it.
     */
    public void setFakeActionbarVisible(boolean visible) {
        fakeActionbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        Fragment current = getFragmentManager().findFragmentById(R.id.container);
        fakeActionbarTitle.setText(current instanceof MeinBahnhofFragment
                ? ((MeinBahnhofFragment) current).getActionBarTitle() : null);
    }

    public void hideMenuButton() {
        menuButton.setVisibility(View.GONE);
    }

    public Station getStation() {
        return station;
    }

    private void switchTo(MeinBahnhofFragment fragment, Bundle args) {
        fragment.setArguments(args);
        getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, FRAGMENT_TAG)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Home, the station search, replaces every screen; back from it leaves the app.
     */
    public void switchToHome() {
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getFragmentManager().beginTransaction()
                .replace(R.id.container, new StationSearchFragment(), FRAGMENT_TAG)
                .commit();
    }

    public void switchToOnboarding() {
        switchTo(new OnboardingFragment(), new Bundle());
    }

    public void switchToLoader(Station station) {
        this.station = station;
        Bundle args = new Bundle();
        args.putString("title", station.getTitle());
        args.putBoolean("splash", false);
        switchTo(new LoaderFragment(), args);
    }

    public void checkIfLoadingComplete() {
    }

    public void switchToImpressum(String file, String title) {
        Bundle args = new Bundle();
        args.putString("url", file);
        args.putString("title", title);
        switchTo(new ImprintFragment(), args);
    }
}
