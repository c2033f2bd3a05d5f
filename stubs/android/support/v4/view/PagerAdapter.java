// Stand-in for the support-v4 PagerAdapter; written from its callers.
// The pager asks it for the page count and page objects; notifyDataSetChanged() tells registered
// pagers to refresh.
package android.support.v4.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    /** Whether view is the page view of the page object. */
    public abstract boolean isViewFromObject(View view, Object object);

    /** Called before the pager changes its pages. */
    public void startUpdate(ViewGroup container) {
    }

    /** Creates the page at position in container and returns its key object. */
    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    /** Removes the page at position from container. */
    public void destroyItem(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    /** The page now shown. */
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    /** Called after the pager has changed its pages. */
    public void finishUpdate(ViewGroup container) {
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
