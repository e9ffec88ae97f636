/*
 * Because the content view is set before the hooks run, both can find views by id, and listeners
 * are wired only after data setup. setFullScreen and setHasToolBar change the window and the
 * action bar on demand.
 */
package com.garrora.xes.app.resource.base;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/** Screen template: sets {@link #getLayout()}'s view, then calls initEventAndData and setListener. */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int getLayout();

    protected abstract void initEventAndData();

    protected abstract void setListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        initEventAndData();
        setListener();
    }

    protected void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            // FLAG_FULLSCREEN hides the status bar for this window; clearing it shows it again.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    protected void setHasToolBar(boolean hasToolBar) {
        // Without a support action bar, for example under a NoActionBar theme, this does nothing.
        if (getSupportActionBar() != null) {
            if (hasToolBar) {
                getSupportActionBar().show();
            } else {
                getSupportActionBar().hide();
            }
        }
    }
}
