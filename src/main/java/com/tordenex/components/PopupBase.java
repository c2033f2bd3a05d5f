/*
 * Wraps a PopupWindow with shared setup for the app's popups. The constructor creates the window
 * and installs an OutsideTouchListener. Subclasses supply content through setContentView or
 * setContentLayout and call prepare before each show, which runs the onPrepare hook and then sets
 * the background, wrap-content size, touch flags and content. prepare throws IllegalStateException
 * when no content view has been set.
 */
package com.tordenex.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import vn.icp.ebook365.R;

public class PopupBase {
    protected final PopupWindow popupWindow;
    protected WindowManager windowManager;
    /**
     * Used for inflating layouts and, in clearShareBackground, cast to Activity.
     */
    protected Context context;
    protected View contentView;
    protected Drawable background = null;

    public PopupBase(Context context) {
        this.context = context;
        popupWindow = new PopupWindow(context);

        popupWindow.setTouchInterceptor(new OutsideTouchListener(this));

        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
    }

    protected void onDismiss() {
    }

    protected void onPrepare() {
    }

    protected void prepare() {
        if (contentView == null)
            throw new IllegalStateException(
                    "setContentView was not called with a view to display.");

        onPrepare();

        // An empty BitmapDrawable is used when no background was assigned.
        if (background == null)
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        else
            popupWindow.setBackgroundDrawable(background);


        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.setContentView(contentView);
    }

    public void setContentView(View root) {
        this.contentView = root;
        popupWindow.setContentView(root);
    }

    public void setContentLayout(int resID){
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(inflater.inflate(resID, null));
    }

    public void setOnDismissListener(
            PopupWindow.OnDismissListener onDismissListener) {
        popupWindow.setOnDismissListener(onDismissListener);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * The context must be an Activity or the cast throws ClassCastException; a missing share
     * layout is skipped.
     */
    final void clearShareBackground(){
        RelativeLayout shareLayout = (RelativeLayout) ((Activity)context).findViewById(R.id.shareRelativeLayout);
        if(shareLayout!=null)
            shareLayout.setBackgroundColor(Color.TRANSPARENT);
    }

}
