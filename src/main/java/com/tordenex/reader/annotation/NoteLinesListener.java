/*
 * Shrinks the note input to 2 lines when the item callback reports a selection and restores 8
 * lines on dismissal.
 */
package com.tordenex.reader.annotation;

import com.taldatra.customviews.ItemCallback;

class NoteLinesListener implements ItemCallback {

    final NoteActivity activity;

    NoteLinesListener(NoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected() {
        activity.noteInput.setLines(2);
    }

    @Override
    public void onDismissed() {
        activity.noteInput.setLines(8);
    }
}
