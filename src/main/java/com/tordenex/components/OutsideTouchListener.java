/*
 * Installed by PopupBase as the touch interceptor: a touch outside the popup clears the share
 * layout's background and dismisses the window, and returning false lets normal touch handling go
 * on.
 */
package com.tordenex.components;

import android.view.MotionEvent;
import android.view.View;

class OutsideTouchListener implements View.OnTouchListener {
    final PopupBase popup;
    OutsideTouchListener(PopupBase popup) {
        this.popup = popup;
    }

    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            popup.clearShareBackground();
            popup.popupWindow.dismiss();
        }
        return false;
    }
}
