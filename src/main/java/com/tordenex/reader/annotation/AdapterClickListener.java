/*
 * Forwards each click on a view it is attached to to the adapter's onItemClick, passing the
 * clicked view.
 */
package com.tordenex.reader.annotation;

import android.view.View;

class AdapterClickListener implements View.OnClickListener {

    final FileAnnotationAdapter adapter;

    AdapterClickListener(FileAnnotationAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.onItemClick(v);
    }
}
