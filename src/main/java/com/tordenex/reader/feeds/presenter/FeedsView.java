/*
 * Declares what a feeds screen provides to its presenter: messages and typed errors, showing an
 * annotation plainly or anchored at a View, highlight anchors, book selection, its two feed
 * fragments and the selected BookGroup.
 */
package com.tordenex.reader.feeds.presenter;

import android.view.View;

import com.tordenex.bookshelf.model.BookGroup;
import com.tordenex.reader.annotation.model.Annotation;
import com.tordenex.reader.feeds.annotations.AnnotationFeedsFragment;
import com.tordenex.reader.feeds.annotations.FeedsContentsFragment;

import java.util.ArrayList;

public interface FeedsView {

	public void showMessage(String message);

	public ArrayList getAnnotations();

	public void showError(String message, int messageType);

	public void showAnnotation(Annotation annotation);
	
	public void showAnnotationAt(Annotation annotation,View v);

	public void setHighlightAnchor(View anchor);

	public void selectBook(String bookId);

	public FeedsContentsFragment getFeedAdapter();

	public AnnotationFeedsFragment getAnnotationAdapter();

	public BookGroup getSelectedBook();

}
