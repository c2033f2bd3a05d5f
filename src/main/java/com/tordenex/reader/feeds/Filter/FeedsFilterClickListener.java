/*
 * Handles the popup's two buttons: cancel behaves like back and discards pending edits, while
 * apply commits them, refreshes the feeds and closes.
 */
package com.tordenex.reader.feeds.Filter;

import android.view.View;

import java.util.ArrayList;

import vn.icp.ebook365.R;

class FeedsFilterClickListener implements View.OnClickListener {

    final FeedsFilterActivity owner;

    FeedsFilterClickListener(FeedsFilterActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancelFilter:
                owner.onBackPressed();
                break;

            case R.id.btnApplyFilter:
                // Each pending list that is non-null becomes the applied one and is reset to null:
                // trashed to feedGroups, shared to favorites, archived to selectedTags. A null
                // pending list leaves its applied value untouched; for example, toggling only
                // annotations changes favorites alone.
                owner.filterState.setReady(true);
                ArrayList<String> trashed = owner.filterState.getTrashed();
                if (trashed != null) {
                    owner.filterState.setFeedGroups(trashed);
                    owner.filterState.setTrashed(null);
                }
                ArrayList<String> shared = owner.filterState.getShared();
                if (shared != null){
                    owner.filterState.setFavorites(shared);
                    owner.filterState.setShared(null);
                }
                ArrayList<String> archived = owner.filterState.getArchived();
                if (archived != null){
                    owner.filterState.setSelectedTags(archived);
                    owner.filterState.setArchived(null);
                }
                // refreshFeeds runs after the model is updated, so the feeds view sees the new
                // lists before the popup finishes.
                owner.feedsViewMediator.refreshFeeds();
                owner.finish();
                break;
        }
    }
}
