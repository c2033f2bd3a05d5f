/*
 * Drives a contextual action bar whose custom view offers annotation kinds (note, highlight,
 * weblink, hyperlink, voice, file) and reports each choice as a type string through
 * notifyAnnotationSelected. That method has an empty body here, so a choice has an effect only
 * where a subclass overrides it. onCreateActionMode inflates the custom view, hides the voice and
 * file entries that boolean resources turn off, and wires the remaining entries to one shared
 * AnnotationClickListener. Menu-item clicks and view clicks both set itemClicked. When the mode is
 * destroyed with neither a click nor keepOpen set, "done" is reported, and the flags are then
 * reset for the next mode.
 */
package com.tordenex.reader.annotation2;

import android.content.Context;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.Observable;

import vn.icp.ebook365.R;

public class AnnotationActionMode extends Observable implements ActionMode.Callback {

	private ActionMode mode;
	private Context context;
	
	/**
	 * Set by both click paths, and read and cleared in onDestroyActionMode; it is boxed, so the ==
	 * false test there unboxes it.
	 */
	Boolean itemClicked = false;
	/**
	 * Applies to one destroy only: when true, the next onDestroyActionMode skips "done" and clears
	 * this flag.
	 */
	public boolean keepOpen = false;
	
	/**
	 * One listener instance serves every annotation view and writes itemClicked on this object.
	 */
	View.OnClickListener clickListener = new AnnotationClickListener(this);
	
	public AnnotationActionMode(Context context) {
		this.context = context;
	}
	
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Defaults to "note", so an item id that matches no case still reports "note".
		String type = "note";
		itemClicked = true;
		switch(item.getItemId()) {
    	case R.id.note_annotation:
    		type = "note";
    		break;
    	case R.id.highlight_annotation:
    		type = "highlight";
    		break;
    	case R.id.weblink_annotation:
    		type = "weblink";
    		break;			
    	case R.id.hyperlink_annotation:
    		type = "hyperlink";
    		break;
    	case R.id.voice_annotation:
    		type = "voice";
    		break;
    	case R.id.file_annotation:
    		type = "file";
    		break;
		}
		notifyAnnotationSelected(type);
		return true;
	}
	
	public void notifyAnnotationSelected(String type) {}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.action_mode, null);
		// Kept so that dismiss can finish the mode later.
		this.mode = mode;
		this.mode.setCustomView(v);
		View view = this.mode.getCustomView();
		
		// Hiding runs before binding, and both read the same resources, so a hidden entry never
		// gets a listener.
		hideDisabledAnnotations(view);
		bindAnnotationClicks(view);
		return true;
	}
	private void hideDisabledAnnotations(View view) {
		if (!context.getResources().getBoolean(R.bool.fileAnnotation))
			view.findViewById(R.id.file_annotation).setVisibility(View.GONE);
		if (!context.getResources().getBoolean(R.bool.voiceNoteAnnotation))
			view.findViewById(R.id.voice_annotation).setVisibility(View.GONE);
	}
	private void bindAnnotationClicks(View view) {
		view.findViewById(R.id.note_annotation).setOnClickListener(clickListener);
		view.findViewById(R.id.highlight_annotation).setOnClickListener(clickListener);
		view.findViewById(R.id.weblink_annotation).setOnClickListener(clickListener);
		view.findViewById(R.id.hyperlink_annotation).setOnClickListener(clickListener);
		
		if (context.getResources().getBoolean(R.bool.voiceNoteAnnotation))
			view.findViewById(R.id.voice_annotation).setOnClickListener(clickListener);
			
		if (context.getResources().getBoolean(R.bool.fileAnnotation))
			view.findViewById(R.id.file_annotation).setOnClickListener(clickListener);
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the framework that nothing was changed on prepare.
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// For example, closing the bar without tapping an entry reports "done", while closing it
		// after a tap reports nothing more.
		if (itemClicked == false && keepOpen == false) {
			notifyAnnotationSelected("done");
		}
		itemClicked = false;
		if(keepOpen)
			keepOpen = false;
	}
	
	public void dismiss(){
		// The mode is null before creation and after an earlier dismiss, so repeated calls do
		// nothing.
		if(mode != null){
			mode.finish();
			mode = null;
		}
		
	}

}
