/*
 * Subclasses put their click handling in onNoDoubleClick; onClick decides which taps get there.
 */
package com.elbevio.cloudlearning.login.listerner;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes on one click per interval: clicks within the interval after a passed click are dropped.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private final int interval;
    private long nextClickTime;

    public NoDoubleClickListener(int interval) {
        this.interval = interval;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // With interval 1000 and taps at 5000 and 5600 ms, the first passes and the second is
        // dropped without extending the wait; a tap at 6000 passes.
        if (now < nextClickTime) return;
        nextClickTime = now + interval;
        onNoDoubleClick(v);
    }

    public abstract void onNoDoubleClick(View v);
}
