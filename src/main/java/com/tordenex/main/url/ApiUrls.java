package com.tordenex.main.url;

import com.tordenex.main.AppState;

/**
 * Addresses of the app's service. baseUrl has no trailing separator: callers append paths that
 * start with "/" (for example baseUrl + "/user/login/"). Per-user paths carry the user id:
 * <pre>
 * /user/&lt;userId&gt;/bookshelf/
 * /user/&lt;userId&gt;/bookaccess/
 * /user/&lt;userId&gt;/logout/
 * /user/&lt;userId&gt;/library/return/
 * /user/&lt;userId&gt;/books/&lt;bookId&gt;/lastread/
 * /user/&lt;userId&gt;/books/&lt;bookId&gt;/details/
 * /user/&lt;userId&gt;/books/&lt;bookId&gt;/sync/
 * /user/&lt;userId&gt;/books/&lt;bookId&gt;/groups/
 * /user/&lt;userId&gt;/books/&lt;bookId&gt;/testattempts/
 * /user/&lt;userId&gt;/upload/
 * </pre>
 */
public class ApiUrls {

    private static final String quizPath = "/QuizService";

    /** The service on this machine unless the login screen or the stored login names another. */
    public static String baseUrl = "http://127.0.0.1:8765";

    /** The quiz service, which lives under the same server. */
    public static String quizBaseUrl = baseUrl + quizPath;

    /** The service takes sync data as a JSON string under "syncData" instead of as an object. */
    public static boolean debugEnabled = false;

    private static String userId = "";

    public static String getBaseUrl() {
        return baseUrl;
    }

    /** Surrounding spaces and trailing separators are dropped. */
    public static void setBaseUrl(String url) {
        String value = url.trim();
        while (value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
        }
        baseUrl = value;
        quizBaseUrl = value + quizPath;
    }

    public static void setUserId(String id) {
        userId = (id == null) ? "" : id;
    }

    // Before the stored login has been read back, the id of the user who just signed in is used.
    private static String userUrl() {
        String id = userId.equals("") ? AppState.tenantTag : userId;
        return baseUrl + "/user/" + id;
    }

    private static String bookUrl(String bookId) {
        return userUrl() + "/books/" + bookId;
    }

    public static String bookshelfUrl() {
        return userUrl() + "/bookshelf/";
    }

    /** Redeems an access code. */
    public static String bookAccessUrl() {
        return userUrl() + "/bookaccess/";
    }

    public static String logoutUrl() {
        return userUrl() + "/logout/";
    }

    public static String returnToLibraryUrl() {
        return userUrl() + "/library/return/";
    }

    public static String lastReadUrl(String bookId) {
        return bookUrl(bookId) + "/lastread/";
    }

    public static String bookDetailsUrl(String bookId) {
        return bookUrl(bookId) + "/details/";
    }

    public static String syncUrl(String bookId) {
        return bookUrl(bookId) + "/sync/";
    }

    /** Callers add the query "?groups=...". */
    public static String groupsUrl(String bookId) {
        return bookUrl(bookId) + "/groups/";
    }

    /** Annotation recordings and files are posted here as multipart (filename, annotationId, fileId). */
    public static String uploadUrl() {
        return userUrl() + "/upload/";
    }

    public static String submitTestAttemptsUrl(String bookId) {
        return bookUrl(bookId) + "/testattempts/";
    }

    /** The service that takes learning statements when quiz_xapi_call is set. */
    public static String statementUrl() {
        return baseUrl + "/api/service/quiz";
    }
}
