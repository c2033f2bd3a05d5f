// Stand-in for the support-v4 FragmentActivity the app's activities extend; written from its callers.
// It is a plain framework Activity whose fragment manager is the framework one, wrapped.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    private FragmentManager supportFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (supportFragmentManager == null) {
            supportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return supportFragmentManager;
    }

    /** getSupportFragmentManager. */
    public FragmentManager f() {
        return getSupportFragmentManager();
    }
}
