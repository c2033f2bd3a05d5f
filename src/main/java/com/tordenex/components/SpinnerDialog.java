/*
 * Dialog that lists a ChapterTopicAdapter for CustomisedSpinner and reports choices through a
 * DialogInterface.OnClickListener. The constructor loads custom_spinner, picks the title from the
 * type (1 gives SELECT_BOOK, 2 gives SELECT_TOPIC, others none), and on tablets moves it to the
 * window title and hides the in-layout title, divider and cancel button, while phones show them
 * with a light theme. A row click passes its position to the listener and the cancel button passes
 * -1. Each time the dialog gains focus the adapter switches to detailed mode and refreshes.
 */
package com.tordenex.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tordenex.adapter.ChapterTopicAdapter;

import vn.icp.ebook365.R;

public class SpinnerDialog extends Dialog implements
        android.view.View.OnClickListener, AdapterView.OnItemClickListener{
    public DialogInterface.OnClickListener listener;
    public Context context;
    private ChapterTopicAdapter adapter;
    Button cancelButton;
    TextView titleView;
    View divider;
    String title;
    private boolean isTablet=false;

    public SpinnerDialog(Context context,ChapterTopicAdapter adapter,DialogInterface.OnClickListener listener,int position,int type) {
        super(context);
        this.adapter=adapter;

        if(context.getResources().getBoolean(R.bool.isTablet)) {
            isTablet=true;
        }
        else {
            // Phones get a light device-default theme, applied before the layout is set.
            this.getContext().setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar);
            isTablet=false;
        }
        this.setContentView(R.layout.custom_spinner);
        cancelButton =(Button) findViewById(R.id.btnCancel);
        titleView =(TextView) findViewById(R.id.titleText);
        divider=(View) findViewById(R.id.divider);
        cancelButton.setOnClickListener(this);
        this.listener=listener;

        this.context=context;
        // Must come after context is assigned just above, and before updateTitle and setTitle read
        // title.
        setTitleType(type);
        if(isTablet){
           setTitle(title);
            updateTitle(View.GONE);
            setCancelVisibility(View.GONE);
        }
        else
        {
            updateTitle(View.VISIBLE);
            setCancelVisibility(View.VISIBLE);
        }

        ListView topics = (ListView) findViewById(R.id.listView);
        topics.setAdapter(adapter);
        // Scrolls the list to the spinner's current selection.
        topics.setSelection(position);
        topics.setOnItemClickListener(this);
    }

    private void updateTitle(int visibility){
        if (titleView!=null){
            titleView.setVisibility(visibility);
            divider.setVisibility(visibility);
            titleView.setText(title);
        }

    }
    private void setCancelVisibility(int visibility){
        if(cancelButton!=null)
            cancelButton.setVisibility(visibility);
    }
    public void setTitleType(int type){
        if(type==1){
            title = context.getResources().getString(R.string.SELECT_BOOK);
        }
        else if(type==2){
            title = context.getResources().getString(R.string.SELECT_TOPIC);
        }
    }
    /**
     * The listener gets -1 for any click here; the dialog closes only for the cancel button.
     */
    public void onClick(View v) {
        if(listener!=null){
            listener.onClick(this,-1);
        }
        if(v.getId()==R.id.btnCancel && this != null){
            this.dismiss();
        }
    }
    /**
     * Does not dismiss; CustomisedSpinner's listener dismisses the dialog after selecting.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        if (listener != null) {
            listener.onClick(this, position);
        }

    }
    public void onWindowFocusChanged (boolean isFocused){
        super.onWindowFocusChanged(isFocused);
        if(isFocused) {
            adapter.setDetailedMode(true);
            adapter.notifyDataSetChanged();
        }
    }

}
