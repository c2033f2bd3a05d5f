/*
 * Connects the feeds screen to the bookshelf, annotation and feeds objects kept under fixed names,
 * and reacts to feed notifications. a() must run first: it gets or creates those three objects,
 * takes the feeds model from the feeds presenter, and reads the current book's groups.
 * setFeedsActivity then attaches the screen and loads the annotation type filters. The
 * notification handler refreshes the screen or reloads annotations, or only flags the model when
 * no screen is attached. Several later methods use feedsProxy or feedsDataSource, so calling them
 * before a() throws NullPointerException.
 */
package com.tordenex.reader.feeds.mediator;

import android.app.Activity;
import android.util.Log;

import com.tordenex.bookshelf.model.Book;
import com.tordenex.bookshelf.model.BookGroup;
import com.tordenex.main.DataManager;
import com.tordenex.main.bookshelf.BookshelfManager;
import com.tordenex.reader.annotation.model.Annotation;
import com.tordenex.reader.annotation.model.AnnotationManager;
import com.tordenex.reader.feeds.FeedsActivity;
import com.tordenex.reader.feeds.model.FeedsModel;
import com.tordenex.reader.feeds.presenter.FeedsPresenter;

import java.util.ArrayList;

import org.a.a.a.b.e;
import org.json.JSONObject;

import vn.icp.ebook365.R;

public class FeedsViewMediator extends org.a.a.a.c.c.a_2 implements FeedsViewContract {

    private org.a.a.a.c.b.a_2 proxyManager;
    private BookshelfManager libraryProxy;
    private Book bookshelf;
    private AnnotationManager annotationProxy;
    /**
     * A holds the current book's TOC entries, fetched once per mediator; B holds its other groups,
     * re-read on every a().
     */
    private ArrayList bookshelfListA, bookshelfListB;
    private BookGroup bookshelfFilterA, bookshelfFilterB;
    private FeedsPresenter feedsProxy;
    private FeedsModel feedsDataSource;
    private FeedsActivity feedsActivity;
    /**
     * Built on first use and then kept for the life of the mediator.
     */
    private ArrayList annotationFilters;

    public FeedsViewMediator(Activity feedsActivity) {
        super("FeedsViewMediator", feedsActivity);
    }

    private void initAnnotationFilters() {
        if (annotationFilters == null) {
            annotationFilters = new ArrayList<>();
            annotationFilters.add("note");
            annotationFilters.add("weblink");
            annotationFilters.add("hyperlink");

            // "voice" is added only when the voiceNoteAnnotation boolean resource is true, giving
            // three or four entries.
            if (feedsActivity.getResources().getBoolean(R.bool.voiceNoteAnnotation)) {
                annotationFilters.add("voice");
            }
        }

        // Runs on every call, even when the list is cached, and needs feedsProxy already set by
        // a().
        feedsProxy.loadSelections(annotationFilters);
    }

    @Override
    public void a() {
        try {

            proxyManager = this.S();

            // All three names follow the same pattern. When h is false a new object is created and
            // passed to a; otherwise k's object for the name is cast and reused, and a wrong type
            // throws ClassCastException, which the catch below logs.
            if (!proxyManager.h("LIBRARY_PROXY")) {
                libraryProxy = new BookshelfManager("LIBRARY_PROXY");
                proxyManager.a(libraryProxy);
            } else {
                libraryProxy = (BookshelfManager) proxyManager.k("LIBRARY_PROXY");
            }

            if (!proxyManager.h("ANNOTATION_PROXY")) {
                annotationProxy = new AnnotationManager("ANNOTATION_PROXY");
                proxyManager.a(annotationProxy);
            } else {
                annotationProxy = (AnnotationManager) proxyManager.k("ANNOTATION_PROXY");
            }

            if (!proxyManager.h("FEEDS_PROXY")) {
                feedsProxy = new FeedsPresenter("FEEDS_PROXY");
                proxyManager.a(feedsProxy);
            } else {
                feedsProxy = (FeedsPresenter) proxyManager.k("FEEDS_PROXY");
            }

            feedsDataSource = feedsProxy.getFeedsModel();

            // The book and its TOC entries are fetched only the first time, so a later change of
            // current book is not picked up here, though its groups are re-read.
            if (bookshelf == null) {
                bookshelf = libraryProxy.getCurrentBook();
                bookshelfListA = bookshelf.getTocEntries();
            }

            bookshelfListB = bookshelf.getOtherGroups();
            bookshelfFilterA = bookshelf.getPrivateGroup();
            bookshelfFilterB = bookshelf.getPublicGroup();
            feedsProxy.filterSubscribed();
        } catch (Exception ex) {
            // Any failure, such as a null current book, is only logged, and the fields after the
            // failing step keep their earlier values.
            Log.e("JSLogs", "Something went wrong in Reader", ex);
        }

    }

    @Override
    public void launchLinkAnnotation(Annotation annotation) {
        b("launchLinkAnnotation", annotation);
    }

    @Override
    public void setFeedsActivity(FeedsActivity feedsActivity) {
        this.feedsActivity = feedsActivity;
        // The reference goes to b before the null check, so null is passed on too; DataManager
        // setup and filter loading happen only for a non-null screen.
        b("FEEDS_ACTIVITY_REF", this.feedsActivity);
        if (this.feedsActivity != null) {
            DataManager.createInstance2(this.feedsActivity);
            initAnnotationFilters();
        }
    }

    @Override
    public void a(String apiKey) {
        this.e_3 = apiKey;
    }

    @Override
    public void handleAnnotationAction(String annotationId, int actionId) {
        // Codes 105, 106 and 107 each send a different notification carrying the id, and any other
        // code is ignored.
        switch (actionId) {
            case 105:
                b("LAUNCH_ANNOTATION_FROM_FEEDS", annotationId);
                break;
            case 106:
                b("EDIT_ANNOTATION_FROM_FEEDS", annotationId);
                break;
            case 107:
                b("DELETE_ANNOTATION_FROM_FEEDS", annotationId);
                break;
        }
    }

    @Override
    public void a(String name, Object data) {
        super.a(name, data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void a(e notification) {
        String eventId = notification.a();
        if (eventId.equals("FILTERED_ANNOTATION_LIST")) {
            // Shown only while a feeds screen is attached.
            if (feedsActivity != null) feedsActivity.refreshFeeds();
        } else if (eventId.equals("UPDATE_FEEDS_ANNOTATION_LIST")) {
            if (feedsActivity != null) {
                Annotation annotation = (Annotation) notification.b();
                annotation.publish("updateAnnotationFeeds", annotation);
                // Reloaded too, so an annotation new to the feed (no observers yet) shows.
                feedsProxy.loadAnnotations();
            } else {
                // With no screen attached, the only effect is setting the model's sorted flag to
                // true.
                feedsDataSource.setSorted(true);
            }
        } else if (eventId.equals("DELETE_FEEDS_ANNOTATION")) {
            if (feedsActivity != null) {
                // The payload must be a JSONObject. If "id" is missing, the error is only logged
                // and openAnnotation receives null.
                JSONObject responseObj = (JSONObject) notification.b();
                String deletedAnnotationId = null;
                try {
                    deletedAnnotationId = responseObj.getString("id");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                feedsProxy.openAnnotation(deletedAnnotationId);
            } else {
                feedsDataSource.setSorted(true);
            }
        } else if (eventId.equals("groupsUpdated")) {
            // Runs even with no screen attached, and needs feedsDataSource from a().
            feedsDataSource.setSynced(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] f() {
        // Lists exactly the four names that a(e notification) branches on.
        return new String[]{
                "FILTERED_ANNOTATION_LIST",
                "UPDATE_FEEDS_ANNOTATION_LIST",
                "DELETE_FEEDS_ANNOTATION",
                "groupsUpdated"
        };
    }

    @Override
    public ArrayList getBookshelfListA() {
        return bookshelfListA;
    }

    @Override
    public ArrayList getBookshelfListB() {
        return bookshelfListB;
    }

    @Override
    public BookGroup getBookshelfFilterA() {
        return bookshelfFilterA;
    }

    @Override
    public void clearFeedGroups() {
        // Each clear method empties the model's collection in place and then asks feedsProxy to
        // refresh, so both must be set by a().
        feedsDataSource.getFeedGroups().clear();
        feedsProxy.refreshFeeds();
    }

    @Override
    public void g() {
        super.g();
        // The observer is registered again only if a() has already set feedsProxy.
        if (feedsProxy != null)
            feedsProxy.registerObserver();
    }

    @Override
    public void clearFavorites() {
        feedsDataSource.getFavorites().clear();
        feedsProxy.refreshFeeds();
    }

    @Override
    public void clearSelectedTags() {
        feedsDataSource.getSelectedTags().clear();
        feedsProxy.refreshFeeds();
    }

    @Override
    public ArrayList getAnnotationFilters() {
        return annotationFilters;
    }

    @Override
    public FeedsModel getFeedsModel() {
        return feedsDataSource;
    }

    @Override
    public void refreshFeeds() {
        feedsProxy.refreshFeeds();
    }

    @Override
    public void loadAnnotations() {
        feedsProxy.loadAnnotations();
    }
}
