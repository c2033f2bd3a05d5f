/*
 * Routes clicks from the enrichment fragment's expand-all, collapse-all and context buttons; the
 * context button opens the download popup just below itself.
 */
package com.tordenex.overview.tabs;

import android.view.View;

import vn.icp.ebook365.R;

class EnrichmentClickListener implements View.OnClickListener {

    final EnrichmentFragment owner;

    EnrichmentClickListener(EnrichmentFragment _owner) {
        owner = _owner;
    }

    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.txt_expand:
            owner.expandAllGroups();
            break;
        case R.id.txt_collapse:
            owner.collapseAllGroups();
            break;
        case R.id.img_context_enrichment:
            // This is the last case, so falling off the switch needs no break.
            owner.popup.showAsDropDown(v);
        }
    }
}
