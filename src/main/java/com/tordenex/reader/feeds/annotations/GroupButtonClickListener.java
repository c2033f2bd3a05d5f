/*
 * Handles taps on the expand and collapse buttons of the grouped feeds list by opening or closing
 * the groups through the fragment's list and adapter.
 */
package com.tordenex.reader.feeds.annotations;

import android.view.View;

import vn.icp.ebook365.R;

class GroupButtonClickListener implements View.OnClickListener {
    final FeedsContentsFragment fragment;

    GroupButtonClickListener(FeedsContentsFragment fragment) {
        this.fragment = fragment;
    }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt_expand: {
                    if (fragment.adapter != null) {
                        // Unlike the fragment's expandAllGroups, this expands every group,
                        // including groups with no children. Each call fires GroupExpandListener.
                        int sz = fragment.adapter.getGroupCount();
                        for (int i = 0; i < sz; i++) {
                            fragment.expandableList.expandGroup(i);
                        }
                    }
                    break;
                }

                case R.id.txt_collapse: {
                    fragment.collapseAllGroups();
                    break;
                }
            }
        }
    }
