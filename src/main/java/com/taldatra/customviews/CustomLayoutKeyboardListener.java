package com.taldatra.customviews;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout of the note and web link screens that reports the soft keyboard: onSelected when it
 * opens and onDismissed when it closes. The keyboard counts as open while it covers more than a
 * quarter of the screen height below the window's visible frame.
 */
public class CustomLayoutKeyboardListener extends RelativeLayout {
    private ItemCallback keyboardListener;
    private boolean keyboardShown = false;

    public CustomLayoutKeyboardListener(Context context) {
        super(context);
    }

    public CustomLayoutKeyboardListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLayoutKeyboardListener(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSoftKeyboardListener(ItemCallback listener) {
        keyboardListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (keyboardListener != null) {
            Rect visible = new Rect();
            getWindowVisibleDisplayFrame(visible);
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            boolean shown = visible.bottom > 0 && screenHeight - visible.bottom > screenHeight / 4;
            if (shown != keyboardShown) {
                keyboardShown = shown;
                if (shown) {
                    keyboardListener.onSelected();
                } else {
                    keyboardListener.onDismissed();
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
