/*
 * Stand-in for PreLollipopTransition (com.albinmathew.transitions.ActivityTransitionLauncher), which
 * no registry serves: launch starts the activity with the window animation turned off, as the real one
 * does; the zoom from the given view, which the real library plays in the started activity, is left out.
 */
package com.albinmathew.transitions;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public class ActivityTransitionLauncher {

    private final Activity activity;

    private ActivityTransitionLauncher(Activity activity) {
        this.activity = activity;
    }

    public static ActivityTransitionLauncher with(Activity activity) {
        return new ActivityTransitionLauncher(activity);
    }

    public ActivityTransitionLauncher from(View fromView) {
        return this;
    }

    public void launch(Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
}
