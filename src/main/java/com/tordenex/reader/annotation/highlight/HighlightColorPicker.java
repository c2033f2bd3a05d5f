/*
 * Shows a popup of four highlight colors anchored to a view and reports the chosen color to a
 * ReaderViewMediator. show sets the highlight_popup layout, looks up the four buttons in it, makes
 * this object their click listener and then anchors the popup. onClick turns the pressed button
 * into a highlight name for the mediator. refresh closes the popup from any thread through
 * HighlightRefresher.
 */
package com.tordenex.reader.annotation.highlight;

import android.app.Activity;
import android.view.View;

import com.tordenex.components.AnnotationMenu;
import com.tordenex.reader.mediator.ReaderViewMediator;

import vn.icp.ebook365.R;

public class HighlightColorPicker implements View.OnClickListener {
    private View yellowButton;
    private View greenButton;
    private View pinkButton;
    private View blueButton;
    private View anchorView;
    private Activity activity;

    /**
     * Package-private so HighlightRefresher, in the same package, can dismiss it.
     */
    AnnotationMenu popup;
    private ReaderViewMediator callback;

    /**
     * The popup is created here, but no layout or buttons are bound until show is called.
     */
    public HighlightColorPicker(Activity activity, View anchor) {
        this.activity = activity;
        this.popup = new AnnotationMenu(this.activity);
        this.anchorView = anchor;
    }

    /**
     * Must run after setContentLayout, because the buttons are looked up in the popup's current
     * layout.
     */
    private void bindViews() {
        yellowButton = popup.findItemView(R.id.btnColor1);
        greenButton = popup.findItemView(R.id.btnColor2);
        pinkButton = popup.findItemView(R.id.btnColor3);
        blueButton = popup.findItemView(R.id.btnColor4);

        hookViews();
        registerListeners();
    }
    private void hookViews() {

    }
    private void registerListeners() {
        yellowButton.setOnClickListener(this);
        greenButton.setOnClickListener(this);
        pinkButton.setOnClickListener(this);
        blueButton.setOnClickListener(this);
        return;
    }

    public void show() {
        this.popup.setContentLayout(R.layout.highlight_popup);
        bindViews();
        this.popup.showAnchored(this.anchorView);
        registerListeners();
        return;
    }

    /**
     * Until this is set, clicks change nothing, because onClick checks for a null callback.
     */
    public void setCallback(ReaderViewMediator callback) {
        this.callback = callback;
    }

    /**
     * Posts the dismissal to the UI thread, so this can be called from a background thread.
     */
    public void refresh() {
        activity.runOnUiThread(new HighlightRefresher(this));

    }
    /**
     * Maps the clicked button's id to a highlight name and passes it to the callback; for example,
     * btnColor3 gives "highlightPink".
     */
    @Override
    public void onClick(View view) {
        String level = "";
        switch (view.getId()) {
            case R.id.btnColor1:
                level = "highlightYellow";
                break;
            case R.id.btnColor2:
                level = "highlightGreen";
                break;
            case R.id.btnColor3:
                level = "highlightPink";
                break;
            case R.id.btnColor4:
                level = "highlightBlue";
                break;
            default:
                break;
        }

        if(this.callback != null) {
            this.callback.setSelectedText(level);
        }
    }
}
