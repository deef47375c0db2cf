/*
 * Part of the start command and the tests (no part of the app): reads and drives what the app
 * shows under Robolectric, as a user's eyes and fingers would.
 */
package bahnhof.backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.radaee.reader.PDFLayoutView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.welletix.bahnhoflive.R;

public final class Screen {

    private final Activity activity;

    public Screen(Activity activity) {
        this.activity = activity;
    }

    /** Lets the given time pass on the app's clock, running what falls due. */
    public void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the app's main thread until the condition holds, letting requests finish meanwhile. */
    public void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            advance(20);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; the screen shows:\n" + text());
            }
            sleep(10);
        }
    }

    /** Runs the main thread until the screen has not changed for two seconds of the app's time. */
    public void settle() {
        String last = null;
        int unchanged = 0;
        long end = System.currentTimeMillis() + 10000;
        while (unchanged < 20 && System.currentTimeMillis() < end) {
            advance(100);
            String now = text();
            unchanged = now.equals(last) ? unchanged + 1 : 0;
            last = now;
            sleep(20);
        }
    }

    public Fragment current() {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /** Every text shown, one view a line; a dialog shown over the screen follows it. */
    public String text() {
        List<String> lines = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), lines);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            lines.add("[dialog]");
            collect(dialog.getWindow().getDecorView(), lines);
        }
        return String.join("\n", lines);
    }

    private static void collect(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            lines.add("[" + label((EditText) view) + "]");
        } else if (view instanceof PDFLayoutView && ((PDFLayoutView) view).PDFGetDoc() != null) {
            lines.add("[PDF, " + ((PDFLayoutView) view).PDFGetDoc().GetPageCount() + " pages]");
        } else if (view instanceof WebView) {
            lines.add("[page " + ((WebView) view).getUrl() + "]");
        } else if (view instanceof CompoundButton) {
            lines.add((((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + ((CompoundButton) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(((TextView) view).getText().toString());
        }
        if (view instanceof AdapterView) {
            // every row, also those scrolled out of sight
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                collect(list.getAdapter().getView(i, null, list), lines);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), lines);
            }
        }
    }

    /** What a field shows: its text, or its hint while empty. */
    private static String label(EditText field) {
        return String.valueOf(field.getText().length() > 0 ? field.getText() : field.getHint());
    }

    /** Whether a view shows exactly the text. */
    public boolean shows(String text) {
        return Arrays.asList(text().split("\n")).contains(text);
    }

    /** The shown view whose text is the given one, in a dialog shown over the screen first. */
    public View find(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View inDialog = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        return inDialog != null ? inDialog : find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof EditText ? label((EditText) view).equals(text)
                : view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the list row showing the text, also one scrolled out of sight, or selects that entry of
     * a drop-down list; false when there is none.
     */
    private static boolean tapRow(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (find(row, text) != null) {
                    if (list instanceof AbsSpinner) {
                        list.setSelection(i);
                    } else {
                        list.performItemClick(row, i, list.getAdapter().getItemId(i));
                    }
                    return true;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapRow(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Taps the view showing the text (or the clickable view holding it), or the list row showing it;
     * a field, named by its text or hint, takes the focus.
     */
    public void tap(String text) {
        View view = find(text);
        while (view != null && !view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view instanceof EditText) {
            view.requestFocus();
        } else if (view != null && view.isClickable()) {
            view.performClick();
        } else if (!tapRow(activity.getWindow().getDecorView(), text)) {
            throw new AssertionError("nothing shows \"" + text + "\"; the screen shows:\n" + text());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the field that has the focus, or else into home's search field, as a keyboard does. */
    public void type(String text) {
        View focused = activity.getWindow().getDecorView().findFocus();
        EditText field = (EditText) (focused instanceof EditText ? focused : activity.findViewById(R.id.home_searchfield));
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void back() {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Grants the location permission and switches the GPS on. */
    public void allowLocation() {
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A GPS fix at the position. */
    public void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
