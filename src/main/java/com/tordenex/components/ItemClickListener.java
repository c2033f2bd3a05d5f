/*
 * Handles a click on one AnnotationMenu row: reports the row's index and id to the select
 * listener, then closes the menu unless that item is selected, flagging the dismissal as
 * click-caused so no DismissListener call follows.
 */
package com.tordenex.components;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final int position;
    final int itemId;
    final AnnotationMenu menu;
    ItemClickListener(AnnotationMenu menu, int position, int menuId) {
        this.menu = menu;
        this.position = position;
        itemId = menuId;
    }

    public void onClick(View view) {

        if (menu.selectListener != null) {

            menu.selectListener.onItemSelected(menu, position, itemId);
        }

        if (menu.getItem(position).isSelected()) {

        } else {

            menu.clickDismissed = true;
            menu.dismiss();
        }
    }
}
