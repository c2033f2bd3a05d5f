/*
 * Replaces the spinner's built-in popup with a SpinnerDialog listing the ChapterTopicAdapter.
 * performClick marks the spinner open, notifies the SpinnerEventListener and shows a new dialog
 * with this spinner as its click listener, so a choice returns through onClick and setSelection.
 * When the spinner's window regains focus while open, the adapter leaves detailed mode and the
 * popup is reported closed. setCustomAdapter must run before the first click, since the dialog and
 * the focus handling both use the adapter.
 */
package com.tordenex.components;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.tordenex.adapter.ChapterTopicAdapter;

import vn.icp.ebook365.R;

public class CustomisedSpinner extends Spinner implements
        DialogInterface.OnClickListener {

    private int type;
    private ChapterTopicAdapter adapter;
    private SpinnerEventListener eventsListener;
    private boolean open = false;
    /**
     * Last chosen position, passed to each new dialog so its list scrolls there.
     */
    private int selectedPosition = 0;
   private  SpinnerDialog dialog;
    public CustomisedSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public void closePopup(){
        open = false;
        if (eventsListener != null)
            eventsListener.onPopupClosed();
    }

    public boolean isOpen(){
        return open;
    }


    public void onClick(DialogInterface dialog, int which) {
        setSelection(which);
        dialog.dismiss();
    }

    public void onWindowFocusChanged (boolean isFocused){
        super.onWindowFocusChanged(isFocused);
        if(isOpen() && isFocused) {
            adapter.setDetailedMode(false);
            adapter.notifyDataSetChanged();
            this.closePopup();
        }
    }

    public boolean performClick() {
        open = true;
        if (eventsListener != null)
            eventsListener.onPopupOpened();

        dialog = new SpinnerDialog(
                context, adapter,this,selectedPosition,type);
        if(!context.getResources().getBoolean(R.bool.isTablet))
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        if(dialog!=null) dialog.show();

        return true;
    }

    public void setCustomAdapter(ChapterTopicAdapter adapter){
        this.adapter = adapter;
    }

    public void setSelection(int pos) {
        selectedPosition = pos;
        super.setSelection(pos);
    }

    public void setSpinnerEventsListener(SpinnerEventListener spinnerEventsListener){
        this.eventsListener = spinnerEventsListener;
    }

    public void setSpinnerType(int t){
        type = t;
    }
    public Context context;

}
