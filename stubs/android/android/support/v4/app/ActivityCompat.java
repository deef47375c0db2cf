/*
 * Stand-in for the support library's ActivityCompat: the runtime permission members that 19.1.0
 * (the newest served) lacks, handed on to the platform.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

public class ActivityCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // There is no pre-23 fallback here, unlike the library.
        activity.requestPermissions(permissions, requestCode);
    }
}
