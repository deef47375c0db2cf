/*
 * Checks the start: a loader splash comes first, after 1500 the three-page onboarding shows on a
 * first start, and closing it leads to the station search. A second launch in the same test skips
 * onboarding.
 */
package de.welletix.bahnhoflive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.welletix.bahnhoflive.fragment.LoaderFragment;
import de.welletix.bahnhoflive.fragment.OnboardingFragment;
import de.welletix.bahnhoflive.fragment.StationSearchFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void splashThenHomeWithOnboardingOnTheFirstStart() {
        MeinBahnhofActivity activity = launch();
        assertTrue(screen.current() instanceof LoaderFragment);
        assertTrue(activity.findViewById(R.id.splash_logo).isShown());

        screen.advance(1500);
        assertTrue(screen.current() instanceof OnboardingFragment);
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        assertTrue(screen.shows("Willkommen"));

        screen.tap("Schließen");
        assertTrue(screen.current() instanceof StationSearchFragment);
    }

    @Test
    public void onboardingOnlyOnTheFirstStart() {
        launchToHome();
        // The first app is closed by hand before the second launch; closeApp later closes the one
        // that launch() puts into app.
        app.pause().stop().destroy();

        launch();
        screen.advance(1500);
        assertTrue(screen.current() instanceof StationSearchFragment);
    }
}
