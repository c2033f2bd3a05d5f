/*
 * Maps a clicked annotation view's id to its type string and passes it to the owning
 * AnnotationActionMode's notifyAnnotationSelected. It first sets owner.itemClicked, so the owner's
 * destroy callback skips its "done" report. An unknown id falls back to "note".
 */
package com.tordenex.reader.annotation2;

import android.view.View;

import vn.icp.ebook365.R;

class AnnotationClickListener implements View.OnClickListener{

	final AnnotationActionMode owner;

	AnnotationClickListener(AnnotationActionMode owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.itemClicked = true;
		String type = "note";
		switch(v.getId()) {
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
		owner.notifyAnnotationSelected(type);
	}
}
