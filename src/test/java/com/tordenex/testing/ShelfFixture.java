package com.tordenex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tordenex.bookshelf.BookshelfActivity;
import com.tordenex.bookshelf.model.Book;
import com.tordenex.main.DataManager;
import com.tordenex.util.StoragePaths;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import org.json.JSONObject;

import stubserver.BookshelfRoutes;

/**
 * The shelf as a user sees it, with one of the stub server's books on it: ReaderFixture's logged-in
 * user and book (downloaded, or with its files and download state cleared), then the shelf screen.
 */
public final class ShelfFixture {

    public final ReaderFixture reader;
    public final Book book;
    public final BookshelfActivity shelf;

    private ShelfFixture(ReaderFixture reader, BookshelfActivity shelf) {
        this.reader = reader;
        this.book = reader.library.findBookById(reader.book.id);
        this.shelf = shelf;
    }

    public static ShelfFixture open(String bookId, boolean downloaded) throws Exception {
        return open(bookId, downloaded, "1.0.0");
    }

    public static ShelfFixture open(String bookId, boolean downloaded, String serverVersion) throws Exception {
        ReaderFixture reader = ReaderFixture.install(bookId);
        // A fresh server-side shelf whose books carry the given version (a later one than the
        // stored 1.0.0 makes them outdated).
        BookshelfRoutes routes = BookshelfRoutes.current();
        routes.shelves.remove(reader.userId);
        for (JSONObject book : routes.shelfFor(reader.userId, reader.accessToken).books.values()) {
            book.put("version", serverVersion);
        }
        if (!downloaded) {
            StoragePaths paths = StoragePaths.getInstance();
            for (File file : new File[]{new File(paths.getEpubPath(reader.book.isbn)),
                    new File(paths.getBookDbPath(reader.book.isbn)), new File(paths.getBookDetailPath(bookId)),
                    new File(paths.getSaveSyncPath(bookId))}) {
                file.delete();
            }
            Book book = reader.library.findBookById(bookId);
            book.setDownloadStatus(0);
            book.setSearchDbStatus(0);
            book.setDetailPopulated(0);
            book.setSaveSyncPopulated(0);
            DataManager.getInstance().setDownloadStatus(0, bookId);
            DataManager.getInstance().setSearchDownloadStatus(0, bookId);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookshelfActivity.class);
        BookshelfActivity shelf = Robolectric.buildActivity(BookshelfActivity.class, intent).setup().get();
        ShelfFixture fixture = new ShelfFixture(reader, shelf);
        AppTest.waitFor("the book's row", () -> fixture.row() != null);
        return fixture;
    }

    private View row;

    /**
     * The book's row on the shelf (a view tagged with its id), as the shelf's list adapter makes it
     * (the list itself may not be laid out under Robolectric).
     */
    public View row() {
        if (row == null) {
            row = rowIn(shelf.getWindow().getDecorView());
        }
        return row;
    }

    private View rowIn(View view) {
        if (view instanceof android.widget.GridView && view.isShown() && ((android.widget.GridView) view).getAdapter() != null) {
            android.widget.GridView list = (android.widget.GridView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View item = list.getAdapter().getView(i, null, list);
                if (book.getBookId().equals(item.getTag())) {
                    return item;
                }
            }
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = rowIn(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the row's "more" menu and picks an action (the menu entry's tag: download, cancelDownload, ...). */
    public void pick(String action) {
        row().findViewWithTag("moreBtn_" + book.getBookId()).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewWithTag("bookshelfContextMenu_" + book.getBookId());
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (action.equals(list.getChildAt(i).getTag())) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no menu entry " + action);
    }
}
