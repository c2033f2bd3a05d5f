/*
 * Receives the menu, row index and item id when a row of an AnnotationMenu is clicked.
 */
package com.tordenex.components;

public interface ItemSelectListener {
    public void onItemSelected(AnnotationMenu source, int pos, int id);
}
