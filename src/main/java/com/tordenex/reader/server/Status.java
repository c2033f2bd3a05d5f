/*
 * Pairs each status with its numeric code and reason phrase. getDescription joins the two into the
 * text that Response.send writes after "HTTP/1.1 ".
 */
package com.tordenex.reader.server;

/**
 * The HTTP status codes the server sends.
 */
public enum Status {
    OK(200, "OK"),
    PARTIAL_CONTENT(206, "Partial Content"),
    BAD_REQUEST(400, "Bad Request"),
    FORBIDDEN(403, "Forbidden"),
    RANGE_NOT_SATISFIABLE(416, "Requested Range Not Satisfiable"),
    INTERNAL_ERROR(500, "Internal Server Error");

    private final int requestStatus;
    private final String description;

    Status(int requestStatus, String description) {
        this.requestStatus = requestStatus;
        this.description = description;
    }

    public int getRequestStatus() {
        return requestStatus;
    }

    /** The status line text, e.g. "206 Partial Content". */
    public String getDescription() {
        // The code and phrase are separated by one space, for example "400 Bad Request".
        return requestStatus + " " + description;
    }
}
