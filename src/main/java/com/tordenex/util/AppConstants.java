package com.tordenex.util;

/**
 * Fixed names shared across the app: JSON, bundle and extra keys, file extensions, the bookshelf
 * view mode names and the addresses of the app's help pages. JSON keys are the names the server
 * and the database use for the same fields elsewhere in the code.
 */
public final class AppConstants {

    // Help and information pages, served on this machine next to the app's service.
    private static final String pagesUrl = "http://127.0.0.1:8765/pages/";

    /** Bookshelf view modes; the shelf toggles between these two. */
    public static final String viewGridName = "grid";
    public static final String defaultViewName = "list";

    /** Borrowing limit used when a library membership reports -1 slots. */
    public static final int retryLimit = 5;

    // Membership fields (server reply, Membership table).
    public static final String drmMobileEnabledKey = "drmMobileEnabled";
    public static final String maxBooksAllowedKey = "maxBooksAllowed";
    public static final String maxActiveBorrowsKey = "maxBooksAllowed";

    // Book fields.
    public static final String pagesKey = "pages";
    public static final String successKey = "success";

    // Annotation rows and reader messages.
    public static final String isLinkKey = "isLink";
    public static final String isPageLinkKey = "isPageLink";
    public static final String isLinkFromMergeMenuKey = "isLinkFromMergeMenu";
    public static final String isWeblinkKey = "isWeblink";
    public static final String positionKey = "position";
    public static final String configKey = "config";
    public static final String jumpToAnnotationAction = "jumpToAnnotation";

    /** Widget type opened in the web view with "initData" rather than "hdlData". */
    public static final String sarasKey = "saras";

    // User data handed to web widgets.
    public static final String loginNameKey = "loginName";
    public static final String roleIdKey = "roleId";
    public static final String bookIsbnKey = "isbn";
    public static final String courseIdKey = "courseId";

    // Fragment argument keys.
    public static final String bookModelKey = "bookModel";
    public static final String feedsModelKey = "feedsModel";

    /**
     * Enrichment popup actions, in menu order (download, remove, pause). Each is also the name of
     * the string resource that labels it.
     */
    public static final String[] downloadActions = { "downloadAll", "removeAll", "pauseAll" };

    /** Value stored for a set read flag. */
    public static final Integer flagOn = Integer.valueOf(1);

    public static final String pngExtension = ".png";
    public static final String dbExtension = ".db";
    public static final String mp4Extension = ".mp4";

    public static final String userGuideUrl = pagesUrl + "userguide.html";
    public static final String aboutUsUrl = pagesUrl + "about.html";
    public static final String helpUrl = pagesUrl + "help.html";
    public static final String defaultHomeUrl = pagesUrl + "home.html";
    public static final String wikipediaUrl = pagesUrl + "wiki.html";

    /**
     * Key for AppUtils.xorDecode, which turns the encryptionKey the server sends with each book into
     * the key that opens the book's files. The server encodes with the same bytes.
     */
    public static final byte[] keyBytes = { (byte) 0x3c, (byte) 0x91, (byte) 0x5e, (byte) 0xa7,
            (byte) 0x0d, (byte) 0xe2, (byte) 0x46, (byte) 0xb8, (byte) 0x71, (byte) 0x2f,
            (byte) 0xc5, (byte) 0x9a, (byte) 0x14, (byte) 0x6b, (byte) 0xd3, (byte) 0x88 };
}
