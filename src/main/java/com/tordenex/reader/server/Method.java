package com.tordenex.reader.server;

/**
 * The HTTP request methods the server understands.
 */
public enum Method {
    GET, PUT, POST, DELETE, HEAD, OPTIONS;

    /** The method of this name, or null when it isn't one of these. */
    static Method lookup(String method) {
        for (Method m : values()) {
            if (m.name().equalsIgnoreCase(method)) {
                return m;
            }
        }
        return null;
    }
}
