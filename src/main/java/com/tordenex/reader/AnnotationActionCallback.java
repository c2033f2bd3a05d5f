/*
 * Action-mode callback created by ExtendedWebView.startActionMode. When an annotation is chosen,
 * it publishes an ANNOTATION_MENU_CLICKED event with the annotation id to the web view's
 * observers.
 */
package com.tordenex.reader;

import android.content.Context;

import com.tordenex.reader.annotation2.AnnotationActionMode;

class AnnotationActionCallback extends AnnotationActionMode {
    final ExtendedWebView webView;

    AnnotationActionCallback(ExtendedWebView owner, Context context) {
        super(context);

        webView = owner;
    }

    @Override
    public void notifyAnnotationSelected(String id) {
        webView.notifyEvent("ANNOTATION_MENU_CLICKED", id);
    }
}
