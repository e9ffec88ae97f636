/*
 * Each listener instance keeps its own last-click time, so two views sharing one instance also
 * share the delay.
 */
package com.garrora.xes.app.resource.widget;

import android.os.SystemClock;
import android.view.View;

/** Passes a click on unless it comes within a second of the last one passed. */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Starting one full delay back lets the very first click pass, since any elapsedRealtime of 0
     * or more is at least 1000 past it.
     */
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    protected abstract void onNoDoubleClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // For clicks at 5000, 5600 and 6100 ms, the first passes, 5600 is dropped and 6100 passes;
        // a dropped click never resets the timer.
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }
}
