/*
 * While the note text view is touched, asks its parent not to intercept the touch events and
 * allows it again on release.
 */
package com.tordenex.reader.annotation;

import android.view.MotionEvent;
import android.view.View;

import vn.icp.ebook365.R;

class NoteTouchListener implements View.OnTouchListener {

    final NoteActivity activity;

    NoteTouchListener(NoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (view.getId()) {
            case R.id.note_text:
                view.getParent().requestDisallowInterceptTouchEvent(true);
                // Masking with ACTION_MASK strips the pointer index, so ACTION_UP is found for any
                // pointer.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
        }
        // Returning false leaves each event to the note text's own handling.
        return false;
    }

}
