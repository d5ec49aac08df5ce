/*
 * Wraps a startActivity call as a Runnable, so the launch can be handed to other code and run
 * later. run() starts the stored intent from the stored activity.
 */
package com.ixlerel.dev17782.app908115;

import android.app.Activity;
import android.content.Intent;

/** Opens an episode screen: the intent to start from an activity, run once an ad is done. */
public class EpisodeIntentWrapper implements Runnable {

    private final Activity activity;
    private final Intent intent;

    public EpisodeIntentWrapper(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.startActivity(intent);
    }
}
