package com.tordenex.util;

/**
 * File name helpers for paths and URL paths ('/' separated).
 */
public final class FileNameUtils {

    private FileNameUtils() {
    }

    /** The last path segment: "a/b/clip.mp4" gives "clip.mp4". */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(slash + 1);
    }

    /** The extension of the last segment without the dot, or "" when it has none. */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * The path with the extension of its last segment replaced: ("a/clip.mp4", "zip") gives
     * "a/clip.zip"; a segment without an extension gets one.
     */
    public static String replaceExtension(String path, String extension) {
        if (path == null) {
            return null;
        }
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        String base = dot < 0 ? path : path.substring(0, path.length() - name.length() + dot);
        return base + "." + extension;
    }
}
