/*
 * Declares what callers such as FeedsMediatorRegistrar use on the feeds mediator: attaching the
 * screen, reading bookshelf lists and filters, clearing selections, and reloading feed data.
 */
package com.tordenex.reader.feeds.mediator;

import com.tordenex.bookshelf.model.BookGroup;
import com.tordenex.reader.annotation.model.Annotation;
import com.tordenex.reader.feeds.FeedsActivity;
import com.tordenex.reader.feeds.model.FeedsModel;

import java.util.ArrayList;

import org.a.a.a.b.d;

/**
 * Operations the feeds screen performs through its mediator.
 */

public interface FeedsViewContract extends d {

    void setFeedsActivity(FeedsActivity feedsActivity);

    void launchLinkAnnotation(Annotation annotation);

    /**
     * The int is an action code; FeedsViewMediator handles 105, 106 and 107 and ignores any other
     * value.
     */
    void handleAnnotationAction(String annotationId, int uid);

    ArrayList getBookshelfListA();

    ArrayList getBookshelfListB();

    BookGroup getBookshelfFilterA();

    void clearFeedGroups();

    void clearFavorites();

    void clearSelectedTags();

    ArrayList getAnnotationFilters();

    FeedsModel getFeedsModel();

    void refreshFeeds();

    void loadAnnotations();
}
