package adrt;

import android.content.Context;

/**
 * Stand-in for the debug log reader of the on-device IDE that built this app, which hands the
 * app's log to that IDE. The IDE is a host program that is not here, so there is nobody to hand
 * the log to: the app's log stays where Android puts it.
 */
public class ADRTLogCatReader {
    public static void onContext(Context context, String debuggerPackageName) {
    }
}
