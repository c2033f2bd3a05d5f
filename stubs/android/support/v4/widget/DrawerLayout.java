// Stand-in for the support-v4 DrawerLayout; written from its callers.
// A FrameLayout whose children with a left/right (start/end) layout_gravity are drawers: a closed
// drawer is GONE, an open one is shown above the content. A tap outside an open drawer closes it
// unless the drawers are locked open. There is no edge-swipe opening; drawers open through code.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class DrawerLayout extends FrameLayout {

    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;
    public static final int LOCK_MODE_LOCKED_OPEN = 2;

    /** Drawer events: a = onDrawerOpened, b = onDrawerClosed. */
    public interface DrawerListener {
        void a(View drawerView);

        void b(View drawerView);
    }

    private final ArrayList<View> openDrawers = new ArrayList<View>();
    private int lockMode = LOCK_MODE_UNLOCKED;
    private DrawerListener listener;
    private boolean closingByTouch;

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    public void setDrawerListener(DrawerListener l) {
        listener = l;
    }

    /** Locked closed closes every drawer, locked open opens every drawer. */
    public void setDrawerLockMode(int mode) {
        lockMode = mode;
        if (mode == LOCK_MODE_LOCKED_CLOSED || mode == LOCK_MODE_LOCKED_OPEN) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (isDrawerView(child)) {
                    if (mode == LOCK_MODE_LOCKED_CLOSED) {
                        closeDrawer(child);
                    } else {
                        openDrawer(child);
                    }
                }
            }
        }
    }

    /** closeDrawer: closes the drawer that is, or holds, the given view. */
    public void i(View view) {
        closeDrawer(drawerFor(view));
    }

    public void openDrawer(View drawerView) {
        View drawer = drawerFor(drawerView);
        if (openDrawers.contains(drawer)) {
            return;
        }
        openDrawers.add(drawer);
        drawer.setVisibility(VISIBLE);
        invalidate();
        if (listener != null) {
            listener.a(drawer);
        }
    }

    public boolean isDrawerOpen(View drawerView) {
        return openDrawers.contains(drawerFor(drawerView));
    }

    /** The first drawer child with the given gravity (Gravity.START, LEFT, RIGHT, END), or null. */
    public View findDrawer(int gravity) {
        int wanted = Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
                & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child) && drawerSide(child) == wanted) {
                return child;
            }
        }
        return null;
    }

    private void closeDrawer(View drawer) {
        if (!openDrawers.remove(drawer)) {
            if (drawer.getVisibility() != GONE) {
                drawer.setVisibility(GONE);
            }
            return;
        }
        drawer.setVisibility(GONE);
        invalidate();
        if (listener != null) {
            listener.b(drawer);
        }
    }

    private void closeAllDrawers() {
        for (View drawer : new ArrayList<View>(openDrawers)) {
            closeDrawer(drawer);
        }
    }

    /** The direct child that is view or holds it; it must be a drawer. */
    private View drawerFor(View view) {
        View child = view;
        while (child != null && child.getParent() != this) {
            child = child.getParent() instanceof View ? (View) child.getParent() : null;
        }
        if (child == null || !isDrawerView(child)) {
            throw new IllegalArgumentException("View " + view + " is not a sliding drawer");
        }
        return child;
    }

    private int drawerSide(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (!(lp instanceof FrameLayout.LayoutParams)) {
            return Gravity.NO_GRAVITY;
        }
        int gravity = ((FrameLayout.LayoutParams) lp).gravity;
        if (gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
            return Gravity.NO_GRAVITY;
        }
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    boolean isDrawerView(View child) {
        int side = drawerSide(child);
        return side == Gravity.LEFT || side == Gravity.RIGHT;
    }

    /** A drawer starts closed. */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawerView(child) && !openDrawers.contains(child)) {
            child.setVisibility(GONE);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        openDrawers.remove(child);
    }

    /** Content first, drawers last, so an open drawer is drawn and touched above the content. */
    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        int position = 0;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < childCount; i++) {
                if (isDrawerView(getChildAt(i)) == (pass == 1)) {
                    if (position == drawingPosition) {
                        return i;
                    }
                    position++;
                }
            }
        }
        return drawingPosition;
    }

    private boolean isInsideOpenDrawer(MotionEvent ev) {
        Rect bounds = new Rect();
        for (View drawer : openDrawers) {
            drawer.getHitRect(bounds);
            if (bounds.contains((int) ev.getX(), (int) ev.getY())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            closingByTouch = !openDrawers.isEmpty() && lockMode != LOCK_MODE_LOCKED_OPEN
                    && !isInsideOpenDrawer(ev);
        }
        return closingByTouch || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!closingByTouch) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            closingByTouch = false;
            closeAllDrawers();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            closingByTouch = false;
        }
        return true;
    }
}
