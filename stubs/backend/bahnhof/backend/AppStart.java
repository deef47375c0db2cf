/*
 * The start command (no part of the app; README, "Start"): starts the backend replacement, points
 * the app at it, launches MeinBahnhofActivity under Robolectric as the launcher does, lets the
 * splash pass and prints what the screen shows. The system property "steps" holds what a user
 * does next, separated by ";": "type TEXT" (into the focused field, else home's search field),
 * "tap TEXT" (a field named by its text or hint takes the focus, a drop-down entry is selected),
 * "back", "wait SECONDS", "allow-location" (grant it and switch the GPS on), "location LAT,LNG"
 * (a GPS fix there); the screen is printed after each.
 */
package bahnhof.backend;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.welletix.bahnhoflive.MeinBahnhofActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // the device is in Germany, like the stations
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        Backend backend = Backend.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MeinBahnhofActivity> app = Robolectric.buildActivity(MeinBahnhofActivity.class, launch).setup();
        try {
            Screen screen = new Screen(app.get());
            screen.settle();
            print("start", screen);
            for (String step : System.getProperty("steps", "").split(";")) {
                step = step.trim();
                if (step.isEmpty()) {
                    continue;
                }
                String argument = step.contains(" ") ? step.substring(step.indexOf(' ') + 1) : "";
                if (step.startsWith("type ")) {
                    screen.type(argument);
                } else if (step.startsWith("tap ")) {
                    screen.tap(argument);
                } else if (step.equals("back")) {
                    screen.back();
                } else if (step.startsWith("wait ")) {
                    screen.advance((long) (Double.parseDouble(argument) * 1000));
                } else if (step.equals("allow-location")) {
                    screen.allowLocation();
                } else if (step.startsWith("location ")) {
                    String[] position = argument.split(",");
                    screen.locate(Double.parseDouble(position[0]), Double.parseDouble(position[1]));
                } else {
                    throw new IllegalArgumentException("unknown step: " + step);
                }
                screen.settle();
                print(step, screen);
                Intent started = shadowOf(app.get()).getNextStartedActivity();
                if (started != null) {
                    System.out.println("(opens another app: " + started + (started.hasExtra(Intent.EXTRA_INTENT)
                            ? " " + started.getParcelableExtra(Intent.EXTRA_INTENT) : "") + ")");
                }
            }
        } finally {
            app.pause().stop().destroy();
            backend.stop();
        }
    }

    private static void print(String step, Screen screen) {
        System.out.println("==== " + step + " (" + screen.current().getClass().getSimpleName() + ")");
        System.out.println(screen.text());
    }
}
