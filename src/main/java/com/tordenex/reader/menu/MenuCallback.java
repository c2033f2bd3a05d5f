/*
 * Receives AnnotationMenu choices, either as action and id or as action, id and data.
 */
package com.tordenex.reader.menu;

public interface  MenuCallback extends org.a.a.a.b.d
{
    public void onAnnotationAction(String action, String id);
    public void onAnnotationActionData(String action,String id, String data);
}
