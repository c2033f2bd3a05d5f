/*
 * Builds an HTTP/1.1 response and writes it in one pass. HttpSession sets the request method and
 * keep-alive flag just before send(). Headers keep the order in which they were added, and name
 * lookups ignore case. send() adds Date, Connection and Content-Length only when the caller has
 * not set them.
 */
package com.tordenex.reader.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * An HTTP response: status, MIME type, headers and an optional body stream. The body length is
 * the Content-Length header when one was added, else the stream's available(); at most that
 * many bytes are sent, and none for a HEAD request.
 */
public class Response {

    private final Status status;
    private final String mimeType;
    private final InputStream data;
    /**
     * Adding a name again in the same case replaces its value. Adding it in a different case
     * creates a second entry, which is sent too.
     */
    private final Map<String, String> header = new LinkedHashMap<String, String>();
    private Method requestMethod;
    /**
     * This stays true unless HttpSession decides to close. It only affects the Connection header
     * when the caller has not set one.
     */
    private boolean keepAlive = true;

    public Response(Status status, String mimeType, InputStream data) {
        this.status = status;
        this.mimeType = mimeType;
        this.data = data;
    }

    public void addHeader(String name, String value) {
        header.put(name, value);
    }

    /** The header of this name, whatever its case, or null. */
    public String getHeader(String name) {
        // This is a linear scan, so the first case-insensitive match in insertion order wins.
        for (Map.Entry<String, String> entry : header.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        return null;
    }

    void setRequestMethod(Method requestMethod) {
        this.requestMethod = requestMethod;
    }

    void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    /** Writes the status line, the headers and the body, then closes the body stream. */
    void send(OutputStream outputStream) throws IOException {
        SimpleDateFormat gmtFormat = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        // HTTP dates are in GMT with English day and month names, hence the US locale and GMT
        // zone.
        gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            StringBuilder head = new StringBuilder();
            // For example, this writes "HTTP/1.1 200 OK \r\n", with a space before the line end.
            head.append("HTTP/1.1 ").append(status.getDescription()).append(" \r\n");
            if (mimeType != null) {
                head.append("Content-Type: ").append(mimeType).append("\r\n");
            }
            if (getHeader("date") == null) {
                head.append("Date: ").append(gmtFormat.format(new Date())).append("\r\n");
            }
            for (Map.Entry<String, String> entry : header.entrySet()) {
                head.append(entry.getKey()).append(": ").append(entry.getValue()).append("\r\n");
            }
            if (getHeader("connection") == null) {
                head.append("Connection: ").append(keepAlive ? "keep-alive" : "close").append("\r\n");
            }
            long pending = 0;
            // An explicit length sets how many body bytes are sent. If it is not a number,
            // available() sets the count instead, but the header is still sent as it was added.
            String length = getHeader("content-length");
            if (length != null) {
                try {
                    pending = Long.parseLong(length.trim());
                } catch (NumberFormatException e) {
                    pending = data != null ? data.available() : 0;
                }
            } else {
                // With no header, the count is what available() reports right now, and that same
                // number is sent as Content-Length.
                pending = data != null ? data.available() : 0;
                head.append("Content-Length: ").append(pending).append("\r\n");
            }
            head.append("\r\n");
            outputStream.write(head.toString().getBytes("UTF-8"));

            // A HEAD request gets the headers, including Content-Length, but no body.
            if (requestMethod != Method.HEAD && data != null) {
                byte[] buffer = new byte[16 * 1024];
                // For example, pending 40000 is sent as reads of 16384, 16384 and 7232. The loop
                // stops early if the stream ends.
                while (pending > 0) {
                    int read = data.read(buffer, 0, (int) Math.min(pending, buffer.length));
                    if (read <= 0) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                    pending -= read;
                }
            }
            outputStream.flush();
        } finally {
            // The body stream is closed even when writing fails.
            HttpServer.closeQuietly(data);
        }
    }
}
