/*
 * Switches on the clicked view's id, but there are no cases, so a click has no effect here.
 */
package com.tordenex.bookshelf;

import android.view.View;

class DrawerIdClickListener implements View.OnClickListener
{
    final BookshelfController owner;

    DrawerIdClickListener(BookshelfController bookshelfController)
    {
        this.owner = bookshelfController;
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
        }
    }
}
