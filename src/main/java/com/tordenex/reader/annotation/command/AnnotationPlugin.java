/*
 * Handles an event by getting an AnnotationsMediator, either the one returned for the name
 * "AnnotationsMediator" or a new one built from the event's activity, and attaching it to the
 * AnnotationCallback the event carries.
 */
package com.tordenex.reader.annotation.command;

import android.app.Activity;

import com.tordenex.reader.annotation.AnnotationCallback;
import com.tordenex.reader.annotation.mediator.AnnotationsMediator;

import org.a.a.a.b.e;

public class AnnotationPlugin extends org.a.a.a.c.a.a_2 implements org.a.a.a.b.a_2 {
    @Override
    public void a(e event) {
        org.a.a.a.c.b.a_2 services = S();
        // The same event.b() value is cast to AnnotationCallback here and to Activity when a new
        // mediator is built, so it must be both types or a ClassCastException is thrown.
        AnnotationCallback callback = (AnnotationCallback) event.b();
        AnnotationsMediator mediator = null;
        // Reuse the registered mediator if there is one, otherwise register a new one
        if (services.i("AnnotationsMediator")) {
            mediator = (AnnotationsMediator) (services.j("AnnotationsMediator"));
            mediator.a();
        } else {
            mediator = new AnnotationsMediator((Activity) event.b());
            services.a(mediator);
        }
        callback.attachMediator(mediator);
    }
}
