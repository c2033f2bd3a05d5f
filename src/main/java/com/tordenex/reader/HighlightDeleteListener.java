/*
 * Menu handler bound to one annotation's type and id. Whatever item is selected, it asks the
 * reader activity to remove that annotation with the delete action.
 */
package com.tordenex.reader;

import com.tordenex.components.AnnotationMenu;
import com.tordenex.components.ItemSelectListener;

class HighlightDeleteListener implements ItemSelectListener {
    final ReaderActivity activity;
    final String itemType;
    final String itemId;

    HighlightDeleteListener(ReaderActivity owner, String annotationType, String annotationId) {
        activity = owner;
        itemType = annotationType;
        itemId = annotationId;
    }

    @Override
    public void onItemSelected(AnnotationMenu view, int id, int item) {
        activity.onItemRemoved(itemType, itemId, "delete");
    }
}
