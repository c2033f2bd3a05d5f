/*
 * Runnable that dismisses its HighlightColorPicker's popup if one exists;
 * HighlightColorPicker.refresh posts it to the UI thread.
 */
package com.tordenex.reader.annotation.highlight;

class HighlightRefresher implements Runnable {
    final HighlightColorPicker picker;

    HighlightRefresher(HighlightColorPicker owner) {
        this.picker = owner;
    }

    @Override
    public void run() {
        if(this.picker.popup != null) {
            this.picker.popup.dismiss();
        }

        return;
    }
}
