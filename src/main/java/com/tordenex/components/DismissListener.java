/*
 * Callback for an AnnotationMenu closed by anything other than an item click.
 */
package com.tordenex.components;

public interface DismissListener {
    public void onDismissed();
}
