package com.tordenex.reader.annotation.mediator;

import com.tordenex.reader.annotation.AnnotationActivity;
import com.tordenex.reader.annotation.model.Annotation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the annotation screens and the feeds screen ask of the annotations mediator: the attached
 * screen, requests to the page, the book's groups and TOC, media downloads and stored annotations.
 */
public interface AnnotationHandler extends org.a.a.a.b.d {

    /** The screen that is open, or null once it has closed. */
    void attach(AnnotationActivity context);

    /** Sends an update of the annotation with its new groups. */
    void loadAnnotations(JSONObject options, JSONArray groups);

    void sendRequestAsync(String type, JSONObject options, String action);

    /** Tells the feeds list that the annotation named by "id" is gone. */
    void deleteFeedsAnnotation(JSONObject data);

    /** Stores an annotation the page has just created (JSON text). */
    void onAnnotationSaved(String data);

    /** The book's groups other than the private and public one. */
    ArrayList getAnnotationList();

    /** Fetches a page preview for the url. */
    void clearAnnotations(String url);

    /** Whether the book last looked up by getAnnotationsFor is a sample. */
    boolean isEmpty();

    /** The TOC entries of the book. */
    ArrayList getAnnotationsFor(String bookId);

    /** Closes the feeds screen if it is open. */
    void refresh();

    /** Starts downloading an annotation's recording or file (request JSON text). */
    void select(String request);

    Annotation getAnnotation(String annotationId);

    /** Cancels downloading an annotation's recording or file (request JSON text). */
    void removeAnnotation(String request);
}
