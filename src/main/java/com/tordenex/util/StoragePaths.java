package com.tordenex.util;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files. Everything lives under one root, the app's files folder:
 * <pre>
 * root/OpenPageDatabase.db           the database (named by DataManager)
 * root/user.png                      the user's avatar
 * root/&lt;isbn&gt;/                       a book's content: &lt;isbn&gt;.epub, the search database
 *                                    &lt;isbn&gt;.db and the unpacked enrichments
 * root/&lt;bookId&gt;/                     per-copy data: the cover &lt;bookId&gt;.png, the detail and
 *                                    sync replies (.json), recordings/ and files/
 * </pre>
 * Content is shared by every copy of the same isbn; the splash screen's upgrade step moves older
 * per-bookId content into the isbn folders and leaves the rest where it is.
 */
public class StoragePaths {

    private static StoragePaths instance;

    // Shared by every instance, so one made with new sees the root set through getInstance().
    private static String rootPath;

    public static synchronized StoragePaths getInstance() {
        if (instance == null) {
            instance = new StoragePaths();
        }
        return instance;
    }

    /** Sets the root to the app's files folder. */
    public void init(Context context) {
        rootPath = context.getFilesDir().getAbsolutePath();
    }

    /** Null until init has run. */
    public String getRootPath() {
        return rootPath;
    }

    public String getUserAvatarPath() {
        return rootPath + File.separator + "user" + AppConstants.pngExtension;
    }

    /** The folder of one copy of a book (keyed by book id), without a trailing separator. */
    public String getFolderPath(String bookId) {
        return rootPath + File.separator + bookId;
    }

    /** The content folder of a book (keyed by isbn), without a trailing separator. */
    public String getFilePath(String isbn) {
        return rootPath + File.separator + isbn;
    }

    public String getEpubPath(String isbn) {
        return getFilePath(isbn) + File.separator + isbn + ".epub";
    }

    /** The book's search database. */
    public String getBookDbPath(String isbn) {
        return getFilePath(isbn) + File.separator + isbn + AppConstants.dbExtension;
    }

    /** The cover image, in the folder BookshelfManager.loadCover downloads it to. */
    public String getBookImagePath(String bookId) {
        return getEpubPath(bookId) + File.separator + bookId + AppConstants.pngExtension;
    }

    /** The book details saved at download time. */
    public String getBookDetailPath(String bookId) {
        return getFolderPath(bookId) + File.separator + DownloadConstants.detailFileName;
    }

    /** The stored content file of a book, loaded when the book is first opened. */
    public String fetchBookContent(String bookId) {
        return getBookDetailPath(bookId);
    }

    /** The sync reply saved at download time. */
    public String getSaveSyncPath(String bookId) {
        return getFolderPath(bookId) + File.separator + DownloadConstants.saveSyncFileName;
    }
}
