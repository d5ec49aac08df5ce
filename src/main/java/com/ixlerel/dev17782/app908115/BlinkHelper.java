/*
 * Repeats a task on the main thread. start() sets the running flag and posts a Runnable that runs
 * the task and then posts itself again after 500 ms. stop() clears the flag and removes the
 * pending post.
 */
package com.ixlerel.dev17782.app908115;

import android.os.Handler;
import android.os.Looper;

/** Runs a task on the main thread every half second, from start() until stop(). */
public class BlinkHelper {

    private static final long PERIOD_MILLIS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Checking the flag again here stops a tick that was already queued from running after
            // stop().
            if (running) {
                task.run();
                // Each tick posts the next one, so only one post is pending at any time.
                handler.postDelayed(this, PERIOD_MILLIS);
            }
        }
    };

    public BlinkHelper(Runnable task) {
        this.task = task;
    }

    /** Starts the ticks, the first at once; starting again while running changes nothing. */
    public void start() {
        if (!running) {
            running = true;
            handler.post(tick);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
