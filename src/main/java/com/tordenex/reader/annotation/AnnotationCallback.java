package com.tordenex.reader.annotation;

import com.tordenex.main.MediatorHost;

import org.a.a.a.b.d;

/**
 * Annotation screens get their mediator through the inherited attachMediator.
 */
public interface AnnotationCallback extends MediatorHost {
	/**
	 * Accepts a mediator that allows the annotation activities to load their
	 * data
	 * 
	 * @param mediator
	 */
	@Override
	public void attachMediator(d mediator);

}
