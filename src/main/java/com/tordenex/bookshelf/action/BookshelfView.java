/*
 * Declares what a bookshelf screen offers its mediator. Callers can load and reload books from
 * JSON, change view mode, sort order, group filter and search query, open books or the reader,
 * show dialogs, errors and notices, and start or stop sync. Implementations also hand back state:
 * the current group id and name, a saved Bundle, the TabHost and per-book Entitlement snapshots.
 */
package com.tordenex.bookshelf.action;

import android.os.Bundle;
import android.widget.TabHost;

import com.tordenex.bookshelf.model.Entitlement;

import org.json.JSONObject;

public interface BookshelfView extends org.a.a.a.b.d {

    void setViewMode(int mode);

    /**
     * visible is a boxed Boolean, so callers can pass null as well as true or false.
     */
    void setBookFlag(String position, Boolean visible);
    void setBookProperty(String id, String propertyName);
    void loadBooks(JSONObject data);
    void openBook(String bookId);
    boolean isEditMode();
    void refresh();

    void clearSelection();

    void showDownloadDialog(String bookId);

    void showEmptyState();

    void showError(String s);

    void showBookMenu(String bookId);

    void selectGroup(String groupId);

    void notifyDataChanged();

    void deleteBook(String bookId);

    String getCurrentGroupId();

    void reloadBooks();

    void setGroupFilter(String title);

    void setSearchQuery(String query);

    Bundle getSavedState();

    void setSortOrder(String order);

    void closeView();

    void openReader(String bookId);

    Entitlement getBookSnapshot(String bookId);

    void applySettings();

    void startSync();
    void setCurrentBookId(String sample50);

    void stopSync();

    void removeFromShelf(String bookId);

    int getViewMode();

    void scrollToTop();

    void showNotice(String notice);

    String getGroupName();

    void setTitle2(String showOfflineLibrary);

    void showAddBookDialog();

    void showBookPreview(String sample50);

    TabHost getTabHost();
}
