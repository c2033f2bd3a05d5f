// Stand-in for the obfuscated support-v4 PagerAdapter; written from its callers.
// The pager asks it for the page count and page objects; c() tells registered pagers to refresh.
package android.support.v4.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class ax {

    private final DataSetObservable observable = new DataSetObservable();

    /** getCount. */
    public abstract int b();

    /** The clear name is also called (UserInstructionOverlay); same count as b(). */
    public int getCount() {
        return b();
    }

    /** isViewFromObject: whether view is the page view of the page object. */
    public abstract boolean a(View view, Object object);

    /** Called before the pager changes its pages. */
    public void startUpdate(ViewGroup container) {
    }

    /** instantiateItem: creates the page at position in container and returns its key object. */
    public Object a(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    /** destroyItem: removes the page at position from container. */
    public void a(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    /** setPrimaryItem: the page now shown. */
    public void b(ViewGroup container, int position, Object object) {
    }

    /** Called after the pager has changed its pages. */
    public void finishUpdate(ViewGroup container) {
    }

    /** notifyDataSetChanged. */
    public void c() {
        observable.notifyChanged();
    }

    void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
