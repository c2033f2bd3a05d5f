/*
 * Dismisses the download popup, then passes the tapped row's position to the fragment, which maps
 * positions to status codes.
 */
package com.tordenex.overview.tabs;

import android.view.View;
import android.widget.AdapterView;

class EnrichmentPopupItemClickListener implements AdapterView.OnItemClickListener {

    final EnrichmentFragment owner;

    EnrichmentPopupItemClickListener(EnrichmentFragment _owner) {
        owner = _owner;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        owner.popup.dismiss();
        owner.onPopupItemSelected(position);
    }
}
