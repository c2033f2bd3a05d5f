// Stand-in for the support-v4 FragmentPagerAdapter (pages are fragments); written from
// its callers. Pages go into the pager through the framework FragmentManager: a page fragment is
// added with the pager as its container, so the manager puts the fragment's view into the pager.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private android.app.FragmentTransaction curTransaction;
    private Fragment currentPrimaryItem;

    public FragmentPagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    /** The fragment for the page at position. */
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    /** Re-attaches the page's fragment if the manager still has it, else adds a new one. */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.fm.beginTransaction();
        }
        String name = makeFragmentName(container.getId(), position);
        Fragment fragment = (Fragment) fragmentManager.fm.findFragmentByTag(name);
        if (fragment != null) {
            curTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            curTransaction.add(container.getId(), fragment, name);
        }
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    /** Detaches the page's fragment (the manager keeps it for later). */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.fm.beginTransaction();
        }
        curTransaction.detach((Fragment) object);
    }

    /** The shown page's fragment gets the menu and the user-visible hint. */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            curTransaction.commitAllowingStateLoss();
            curTransaction = null;
            fragmentManager.fm.executePendingTransactions();
        }
    }

    /** The page view is the fragment's root view. */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }
}
