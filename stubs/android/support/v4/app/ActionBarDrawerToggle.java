// Stand-in for the support-v4 ActionBarDrawerToggle; written from its callers.
// Puts the drawer image on the framework action bar's home button, keeps the home button's
// description in step with the drawer (open/closed) and opens or closes the start drawer when
// home is pressed.
package android.support.v4.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final int drawerImageRes;
    private final int openDrawerContentDescRes;
    private final int closeDrawerContentDescRes;
    private boolean drawerIndicatorEnabled = true;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.drawerImageRes = drawerImageRes;
        this.openDrawerContentDescRes = openDrawerContentDescRes;
        this.closeDrawerContentDescRes = closeDrawerContentDescRes;
    }

    /** syncState: shows the drawer image on home, described by what a press would do. */
    public void a() {
        if (drawerIndicatorEnabled) {
            showDrawerIndicator();
        }
    }

    /**
     * With the indicator off, home shows the theme's plain up arrow and no longer toggles the
     * drawer.
     */
    public void setDrawerIndicatorEnabled(boolean enable) {
        if (enable == drawerIndicatorEnabled) {
            return;
        }
        drawerIndicatorEnabled = enable;
        if (enable) {
            showDrawerIndicator();
        } else {
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(null);
            }
            setActionBarDescription(0);
        }
    }

    private void showDrawerIndicator() {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(drawerImageRes);
        }
        setActionBarDescription(isStartDrawerOpen() ? closeDrawerContentDescRes : openDrawerContentDescRes);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        a();
    }

    /** Home toggles the start drawer; any other item is left to the caller. */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home && drawerIndicatorEnabled) {
            View drawer = drawerLayout.findDrawer(Gravity.START);
            if (drawer == null) {
                return false;
            }
            if (drawerLayout.isDrawerOpen(drawer)) {
                drawerLayout.i(drawer);
            } else {
                drawerLayout.openDrawer(drawer);
            }
            return true;
        }
        return false;
    }

    /** onDrawerOpened. */
    @Override
    public void a(View drawerView) {
        if (drawerIndicatorEnabled) {
            setActionBarDescription(closeDrawerContentDescRes);
        }
    }

    /** onDrawerClosed. */
    @Override
    public void b(View drawerView) {
        if (drawerIndicatorEnabled) {
            setActionBarDescription(openDrawerContentDescRes);
        }
    }

    private boolean isStartDrawerOpen() {
        View drawer = drawerLayout.findDrawer(Gravity.START);
        return drawer != null && drawerLayout.isDrawerOpen(drawer);
    }

    private void setActionBarDescription(int contentDescRes) {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setHomeActionContentDescription(contentDescRes);
        }
    }
}
