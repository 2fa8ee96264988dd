// Stand-in for the IronSource mediation SDK, which is not served here: it is told of the
// activities' pauses and resumes and does nothing with them.
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
