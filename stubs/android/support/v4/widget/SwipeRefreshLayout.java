// Stand-in for the support-v4 SwipeRefreshLayout; written from its callers.
// A FrameLayout around one scrolling child: pulling down while the child is at its top starts a
// refresh (the listener is told); setRefreshing(false) ends it. While refreshing a spinning arc in
// the colour-scheme colours is drawn at the top centre.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final float TRIGGER_DISTANCE_DP = 64f;
    private static final float SPINNER_RADIUS_DP = 10f;
    private static final float SPINNER_TOP_DP = 16f;

    private OnRefreshListener listener;
    private boolean refreshing;
    private int[] colors = {0xFF000000};

    private final int touchSlop;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private float downY;
    private boolean beingDragged;
    private long refreshStart;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        listener = l;
    }

    /** The spinner cycles through these colours. */
    public void setColorSchemeResources(int... colorResIds) {
        int[] resolved = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            resolved[i] = getResources().getColor(colorResIds[i], getContext().getTheme());
        }
        if (resolved.length > 0) {
            colors = resolved;
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows or hides the refresh state; it does not call the listener. */
    public void setRefreshing(boolean refreshing) {
        setRefreshingInternal(refreshing, false);
    }

    private void setRefreshingInternal(boolean value, boolean notify) {
        if (refreshing == value) {
            return;
        }
        refreshing = value;
        refreshStart = android.os.SystemClock.uptimeMillis();
        invalidate();
        if (value && notify && listener != null) {
            listener.onRefresh();
        }
    }

    private boolean canChildScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                return child.canScrollVertically(-1);
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            beingDragged = false;
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged && ev.getY() - downY > touchSlop) {
                    beingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                beingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged && ev.getY() - downY > touchSlop) {
                    beingDragged = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (beingDragged) {
                    beingDragged = false;
                    if (ev.getY() - downY > TRIGGER_DISTANCE_DP * density) {
                        setRefreshingInternal(true, true);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Only an active refresh is drawn here. The support library's SwipeRefreshLayout shows its
        // spinner circle moving down with the finger during the pull and easing it back when the
        // pull is released short of the trigger. This stub draws nothing until a refresh has
        // started.
        if (!refreshing) {
            return;
        }
        long elapsed = android.os.SystemClock.uptimeMillis() - refreshStart;
        float radius = SPINNER_RADIUS_DP * density;
        float cx = getWidth() / 2f;
        float cy = SPINNER_TOP_DP * density + radius;
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setColor(colors[(int) ((elapsed / 750) % colors.length)]);
        canvas.drawArc(arcBounds, (elapsed * 360f / 1000f) % 360f, 270f, false, paint);
        postInvalidateOnAnimation();
    }
}
