/*
 * The message bar's button calls the activity's extendMembership, whichever label
 * updateMembershipTab gave it.
 */
package com.tordenex.bookshelf;

import android.view.View;

class MembershipButtonListener implements View.OnClickListener {

    final BookshelfFragment fragment;

    MembershipButtonListener(BookshelfFragment f) {
        this.fragment = f;
    }

    @Override
    public void onClick(View view) {
        fragment.activity.extendMembership();
    }

}
