package com.tordenex.main;

/**
 * State of the running app shared between screens and services.
 */
public class AppState {

    /** Id of the signed-in user; compared with annotation and group owners. */
    public static String tenantTag = "";

    /** Role of the signed-in user as the server gives it; "2" is a teacher. */
    public static String endpoint = "";

    /** Id of the book open in the reader; names its folder for recordings and files. */
    public static String sessionToken = "";

    /** Id of the book whose annotations are handled. */
    public static String currentBookId = "";

    /** The open book has a fixed layout. */
    public static boolean offlineMode = false;

    /** The open book has a page list, so page numbers are shown. */
    public static boolean loggedIn = false;

    /** The open book is a sample (debug) copy. */
    public static boolean debugMode = false;

    /** Sync sends every bookmark, not only the changed ones. */
    public static boolean firstRun = false;
}
