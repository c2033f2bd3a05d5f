package com.tordenex.reader.annotation.model;

import java.util.Observable;

/**
 * Carries an annotation's events to its observers. setChanged and clearChanged are public so the
 * annotation can publish through it.
 */
public class AnnotationObservable extends Observable {
    private final Annotation annotation;

    public AnnotationObservable(Annotation annotation) {
        this.annotation = annotation;
    }

    @Override
    public synchronized void setChanged() {
        super.setChanged();
    }

    @Override
    public synchronized void clearChanged() {
        super.clearChanged();
    }
}
