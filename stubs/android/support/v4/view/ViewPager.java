// Stand-in for the support-v4 ViewPager; written from its callers.
// A plain ViewGroup: the adapter puts every page into it as a real child, the current page is shown
// (fills the pager) and the others are GONE. A horizontal swipe moves one page; there is no
// sliding animation.
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;

public class ViewPager extends ViewGroup {

    /** Page events: scrolled, selected, and scroll state changed. */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int SCROLL_STATE_SETTLING = 2;

    private static class ItemInfo {
        final Object object;
        final int position;

        ItemInfo(Object object, int position) {
            this.object = object;
            this.position = position;
        }
    }

    private final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataSetChanged();
        }
    };

    private PagerAdapter adapter;
    private int curItem;
    private OnPageChangeListener listener;
    private boolean populating;

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Drops the pages of the old adapter and builds the pages of the new one, starting at page 0. */
    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
            adapter.startUpdate(this);
            for (ItemInfo ii : items) {
                adapter.destroyItem(this, ii.position, ii.object);
            }
            adapter.finishUpdate(this);
            items.clear();
            curItem = 0;
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            populate();
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener l) {
        listener = l;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /** The switch is immediate, smoothScroll or not. */
    public void setCurrentItem(int item, boolean smoothScroll) {
        // smoothScroll is ignored here; the support ViewPager animates the move when it is true.
        setCurrentItemInternal(item, false);
    }

    public int getCurrentItem() {
        return curItem;
    }

    private void setCurrentItemInternal(int item, boolean always) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        int count = adapter.getCount();
        if (item < 0) {
            item = 0;
        } else if (item >= count) {
            item = count - 1;
        }
        if (!always && item == curItem && !items.isEmpty()) {
            return;
        }
        boolean selectionChanged = item != curItem;
        curItem = item;
        populate();
        if (listener != null) {
            if (selectionChanged) {
                listener.onPageSelected(item);
            }
            listener.onPageScrolled(item, 0f, 0);
        }
    }

    void dataSetChanged() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        int item = curItem;
        if (count > 0 && item >= count) {
            item = count - 1;
        }
        boolean selectionChanged = count > 0 && item != curItem;
        curItem = item;
        populate();
        if (selectionChanged && listener != null) {
            listener.onPageSelected(item);
        }
    }

    /**
     * Keeps one page per adapter position: creates the missing ones in position order, destroys
     * those past the end, marks the current one primary, then shows it and hides the rest.
     */
    private void populate() {
        if (adapter == null || populating) {
            return;
        }
        populating = true;
        try {
            int count = adapter.getCount();
            adapter.startUpdate(this);
            for (int i = items.size() - 1; i >= 0; i--) {
                ItemInfo ii = items.get(i);
                if (ii.position >= count) {
                    items.remove(i);
                    adapter.destroyItem(this, ii.position, ii.object);
                }
            }
            // Every adapter position gets a page up front and keeps it. The support ViewPager
            // creates only the pages within its offscreen page limit of the current one (one on
            // each side by default).
            for (int pos = 0; pos < count; pos++) {
                if (infoForPosition(pos) == null) {
                    Object object = adapter.instantiateItem(this, pos);
                    int index = 0;
                    while (index < items.size() && items.get(index).position < pos) {
                        index++;
                    }
                    items.add(index, new ItemInfo(object, pos));
                }
            }
            ItemInfo current = infoForPosition(curItem);
            if (current != null) {
                adapter.setPrimaryItem(this, curItem, current.object);
            }
            adapter.finishUpdate(this);
        } finally {
            populating = false;
        }
        updateChildVisibility();
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : items) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        if (adapter == null) {
            return null;
        }
        for (ItemInfo ii : items) {
            if (adapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    private void showIfCurrent(View child) {
        ItemInfo ii = infoForChild(child);
        int visibility = (ii != null && ii.position == curItem) ? VISIBLE : GONE;
        if (child.getVisibility() != visibility) {
            child.setVisibility(visibility);
        }
    }

    private void updateChildVisibility() {
        for (int i = 0; i < getChildCount(); i++) {
            showIfCurrent(getChildAt(i));
        }
    }

    /** Pages can arrive later than populate (a fragment's view is added when it is created). */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (!populating) {
            showIfCurrent(child);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int childHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = (r - l) - getPaddingRight();
        int bottom = (b - t) - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Every visible child is laid over the whole inner area. The support ViewPager
                // places pages side by side and scrolls between them.
                child.layout(left, top, right, bottom);
            }
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        startDrag();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    float dx = ev.getX() - downX;
                    // The target is chosen from drag distance alone, at least a fifth of the width
                    // (216 px on a 1080 px pager, so a drag of -300 px moves one page on). The
                    // support ViewPager also weighs fling velocity and how far the page was
                    // dragged.
                    float minDistance = Math.max(touchSlop, getWidth() / 5f);
                    int target = curItem;
                    if (dx <= -minDistance) {
                        target = curItem + 1;
                    } else if (dx >= minDistance) {
                        target = curItem - 1;
                    }
                    // Settling and idle are reported back to back with no frames between them,
                    // while the support ViewPager reports settling for as long as it animates.
                    dispatchScrollState(SCROLL_STATE_SETTLING);
                    setCurrentItemInternal(target, false);
                    dispatchScrollState(SCROLL_STATE_IDLE);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    dispatchScrollState(SCROLL_STATE_IDLE);
                }
                return true;
            default:
                return true;
        }
    }

    private void startDrag() {
        dragging = true;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        dispatchScrollState(SCROLL_STATE_DRAGGING);
    }

    private void dispatchScrollState(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
