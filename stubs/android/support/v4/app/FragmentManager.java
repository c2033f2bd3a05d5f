// Stand-in for the support-v4 FragmentManager; written from its callers.
// A thin wrapper that hands every call on to the activity's framework FragmentManager.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    final android.app.FragmentManager fm;

    FragmentManager(android.app.FragmentManager fm) {
        this.fm = fm;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(fm.beginTransaction());
    }

    public boolean executePendingTransactions() {
        return fm.executePendingTransactions();
    }

    public Fragment findFragmentById(int id) {
        return (Fragment) fm.findFragmentById(id);
    }

    /**
     * The added fragments in the order they were added, or null when there are none (the support
     * library gives null before any fragment is active).
     */
    public List<Fragment> getFragments() {
        List<android.app.Fragment> all = fm.getFragments();
        if (all == null || all.isEmpty()) {
            return null;
        }
        List<Fragment> fragments = new ArrayList<Fragment>(all.size());
        for (android.app.Fragment f : all) {
            if (f instanceof Fragment) {
                fragments.add((Fragment) f);
            }
        }
        return fragments;
    }
}
