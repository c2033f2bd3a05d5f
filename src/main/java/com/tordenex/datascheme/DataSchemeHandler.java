/*
 * Shows the splash layout full screen and, two seconds later, runs a DataSchemeInitializer built
 * with this activity. The runnable reads the activity field, so onCreate sets that field before
 * posting. onDestroy withdraws the pending runnable so it cannot run once the activity is gone.
 */
package com.tordenex.datascheme;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.tordenex.main.MediatorHost;
import com.tordenex.util.AppSettings;

import org.a.a.a.b.d;

import vn.icp.ebook365.R;

public class DataSchemeHandler extends Activity implements MediatorHost {

    private org.a.a.a.c.c.a_2 mediator;
    Activity activity = null;
    Runnable initRunnable = new DataSchemeInitializer(this);
    private Handler initHandler;

    @Override
    public void attachMediator(d mediator) {
        this.mediator = (org.a.a.a.c.c.a_2) mediator;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request has to come before setContentView, because Android rejects window
        // features requested after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);
        activity = this;
        AppSettings.getInstance().setEnabled(true);
        initHandler = new Handler();
        initHandler.postDelayed(initRunnable, 2000);

    }

    @Override
    protected void onDestroy() {
        if (initHandler != null) {
            initHandler.removeCallbacks(initRunnable);
        }
        super.onDestroy();
    }
}
