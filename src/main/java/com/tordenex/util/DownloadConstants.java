package com.tordenex.util;

/**
 * Keys of a stored download row (the Download table's column names) and the names of the JSON
 * files a book download leaves in the book's folder.
 */
public final class DownloadConstants {

    public static final String bookIdKey = "bookId";
    public static final String downloadIdKey = "downloadId";
    public static final String bookDetailDownloadIdKey = "bookDetailDownloadId";
    public static final String saveSyncDownloadIdKey = "saveSyncDownloadId";
    public static final String searchDownloadIdKey = "searchDownloadId";
    public static final String isbnKey = "isbn";

    /** The book details fetched with the download; read once when the book is first opened. */
    public static final String detailFileName = "bookDetail.json";

    /** The sync reply fetched with the download; used once instead of the first sync request. */
    public static final String saveSyncFileName = "saveSync.json";
}
