/*
 * Action-mode callback handed out by ExtendedWebView.getCallback. Choosing an annotation publishes
 * the same ANNOTATION_MENU_CLICKED event with its id as AnnotationActionCallback does.
 */
package com.tordenex.reader;

import android.content.Context;

import com.tordenex.reader.annotation2.AnnotationActionMode;

class AnnotationSelectionCallback extends AnnotationActionMode {
    final ExtendedWebView webView;

    AnnotationSelectionCallback(ExtendedWebView owner, Context context) {
        super(context);

        webView = owner;
    }

    @Override
    public void notifyAnnotationSelected(String id) {
        webView.notifyEvent("ANNOTATION_MENU_CLICKED", id);
    }
}
