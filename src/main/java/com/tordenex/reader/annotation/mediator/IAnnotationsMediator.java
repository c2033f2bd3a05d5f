/*
 * Contract for the annotations mediator: it sends requests and handles responses for a type, data
 * and action, and loads annotations and lists them, all or by type. It also looks one up, selects
 * or shows it by id, and can be reset.
 */
package com.tordenex.reader.annotation.mediator;

import com.tordenex.reader.annotation.AnnotationActivity;
import com.tordenex.reader.annotation.model.Annotation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IAnnotationsMediator extends org.a.a.a.b.d {

    void sendRequest(String type, JSONObject data, String action);

    void handleResponse(String type, JSONObject data, String action);

    void removeAnnotation(JSONObject data);

    void loadAnnotations(String id);

    /**
     * Returns a raw ArrayList, so callers must cast each element themselves.
     */
    ArrayList getAnnotations();

    ArrayList getAnnotationsOfType(String type);

    boolean isReady();

    void selectAnnotation(String id);

    Annotation getAnnotation(String id);

    void showAnnotation(String id);

    void setAnnotationActivity(AnnotationActivity activity);

    void reset();

    void handleResult(JSONObject result, JSONArray items);

}
