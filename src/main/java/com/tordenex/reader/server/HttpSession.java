/*
 * A session reads one request at a time and turns it into the maps serve() takes. The query string
 * and any form-encoded body become parms. Headers go into a map with lower-case names, and the
 * client address is added to it. Any other body goes into files as "postData". After serve(), the
 * session adds cookies, the request method and the keep-alive choice to the response and sends it.
 * The connection's temp files are cleared after each request, whether it succeeded or not.
 */
package com.tordenex.reader.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One client connection. Each handleRequest() reads one request (request line, headers and a
 * Content-Length body), has the server answer it and writes the response. The end of the
 * stream, a read timeout or "Connection: close" end the connection by throwing
 * SocketException("NanoHttpd Shutdown").
 */
class HttpSession {

    /**
     * This is the longest request head line accepted, in bytes. It is also the input buffer size,
     * so readLine's single-byte reads are served from memory.
     */
    private static final int MAX_HEADER_LINE = 8192;

    final HttpServer server;
    private final TempFileManager tempFileManager;
    private final BufferedInputStream inputStream;
    private final OutputStream outputStream;
    private final String remoteIp;

    HttpSession(HttpServer server, TempFileManager tempFileManager, InputStream inputStream,
            OutputStream outputStream, InetAddress inetAddress) {
        this.server = server;
        this.tempFileManager = tempFileManager;
        this.inputStream = new BufferedInputStream(inputStream, MAX_HEADER_LINE);
        this.outputStream = outputStream;
        this.remoteIp = inetAddress == null ? "127.0.0.1"
                : (inetAddress.isLoopbackAddress() || inetAddress.isAnyLocalAddress()
                        ? "127.0.0.1" : inetAddress.getHostAddress());
    }

    void handleRequest() throws IOException {
        try {
            String requestLine;
            // A timeout or socket error while waiting for the request line is handled like end of
            // stream, so the session shuts down quietly.
            try {
                requestLine = readLine();
            } catch (SocketTimeoutException e) {
                requestLine = null;
            } catch (SocketException e) {
                requestLine = null;
            }
            if (requestLine == null) {
                throw shutdown();
            }
            // A blank line, such as a stray CRLF between keep-alive requests, is skipped with no
            // response, and the connection stays open.
            if (requestLine.trim().length() == 0) {
                return;
            }

            String[] parts = requestLine.trim().split("\\s+");
            Method method = Method.lookup(parts[0]);
            // An unknown method (for example "FOO /x", where lookup returns null) or a missing URI
            // gets a 400 sent with "Connection: close". The connection then ends.
            if (method == null || parts.length < 2) {
                Response error = new Response(Status.BAD_REQUEST, "text/plain", null);
                error.setKeepAlive(false);
                error.send(outputStream);
                throw shutdown();
            }

            Map<String, String> parms = new HashMap<String, String>();
            String uri = parts[1];
            // The query is split off before the path is decoded. For example, "/a%20b?x=1&y" gives
            // uri "/a b", x="1" and y="".
            int query = uri.indexOf('?');
            if (query >= 0) {
                decodeParms(uri.substring(query + 1), parms);
                uri = uri.substring(0, query);
            }
            // '+' is escaped to %2B first, so the path keeps a literal plus. Without this,
            // URLDecoder would turn it into a space.
            uri = decodePercent(uri.replace("+", "%2B"));
            // A request line without a protocol is treated as HTTP/1.1, so keep-alive stays
            // possible.
            String protocol = parts.length > 2 ? parts[2] : "HTTP/1.1";

            Map<String, String> headers = new HashMap<String, String>();
            // These two entries are added before the header loop, so a client header with the same
            // lower-case name replaces them.
            headers.put("remote-addr", remoteIp);
            headers.put("http-client-ip", remoteIp);
            String line;
            // The loop stops at the blank line or at end of stream. Lines with no colon, or with a
            // colon first, are dropped. A repeated header keeps its last value.
            while ((line = readLine()) != null && line.trim().length() > 0) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US),
                            line.substring(colon + 1).trim());
                }
            }

            Map<String, String> files = new HashMap<String, String>();
            String contentLength = headers.get("content-length");
            if (contentLength != null) {
                long size = Long.parseLong(contentLength.trim());
                // A zero or negative length means no body is read.
                if (size > 0) {
                    byte[] body = readBody(size);
                    // The body is decoded as UTF-8 whatever charset the Content-Type names. It may
                    // be shorter than the length if the stream ends early.
                    String postData = new String(body, "UTF-8");
                    String contentType = headers.get("content-type");
                    if (contentType != null
                            && contentType.toLowerCase(Locale.US).startsWith("application/x-www-form-urlencoded")) {
                        // Form fields are put after the query parameters, so a body field replaces
                        // a query parameter of the same name.
                        decodeParms(postData, parms);
                    } else {
                        files.put("postData", postData);
                    }
                }
            }

            // Only HTTP/1.1 without "Connection: close" keeps the connection open. HTTP/1.0
            // requests always close it.
            boolean keepAlive = "HTTP/1.1".equalsIgnoreCase(protocol)
                    && !"close".equalsIgnoreCase(headers.get("connection"));

            Cookies cookies = new Cookies(server, headers);
            Response response = server.serve(uri, method, headers, parms, files);
            // A null answer from serve() becomes a 500 with no body.
            if (response == null) {
                response = new Response(Status.INTERNAL_ERROR, "text/plain", null);
            }
            // Cookies are added to the response before send() writes its headers.
            cookies.writeCookies(response);
            response.setRequestMethod(method);
            response.setKeepAlive(keepAlive);
            response.send(outputStream);
            if (!keepAlive) {
                throw shutdown();
            }
        } finally {
            // This runs on every exit, including the shutdown exceptions, so temp files never
            // outlive their request.
            tempFileManager.clear();
        }
    }

    /** Closes the streams (and so the socket); the caller throws the returned exception. */
    private SocketException shutdown() {
        HttpServer.closeQuietly(inputStream);
        HttpServer.closeQuietly(outputStream);
        return new SocketException("NanoHttpd Shutdown");
    }

    /** One line of the request head without its line end, or null at the end of the stream. */
    private String readLine() throws IOException {
        // Bytes become chars one-to-one (ISO-8859-1). A lone '\n' ends the line and a trailing
        // '\r' is stripped, so "Host: x\r\n" gives "Host: x".
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = inputStream.read()) != -1) {
            if (b == '\n') {
                break;
            }
            // The check comes before the write, so a line may hold exactly MAX_HEADER_LINE bytes;
            // one more byte throws.
            if (line.size() >= MAX_HEADER_LINE) {
                throw new IOException("Request header line too long");
            }
            line.write(b);
        }
        // Null is returned only when the stream ended before any byte. A last line with no newline
        // is still returned.
        if (b == -1 && line.size() == 0) {
            return null;
        }
        String text = line.toString("ISO-8859-1");
        if (text.endsWith("\r")) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    private byte[] readBody(long size) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        long remaining = size;
        while (remaining > 0) {
            // The read is capped at the buffer size, so the cast to int cannot overflow even for a
            // large size.
            int read = inputStream.read(buffer, 0, (int) Math.min(remaining, buffer.length));
            if (read == -1) {
                break;
            }
            body.write(buffer, 0, read);
            remaining -= read;
        }
        return body.toByteArray();
    }

    /**
     * Empty pairs are skipped, so "a=1&&b" gives a="1" and b="". Keys are trimmed, and a later
     * duplicate overwrites an earlier one.
     */
    private static void decodeParms(String query, Map<String, String> parms) {
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int sep = pair.indexOf('=');
            if (sep >= 0) {
                parms.put(decodePercent(pair.substring(0, sep)).trim(),
                        decodePercent(pair.substring(sep + 1)));
            } else {
                parms.put(decodePercent(pair).trim(), "");
            }
        }
    }

    /**
     * URLDecoder turns '+' into a space and decodes %XX escapes. A malformed escape such as "%zz"
     * leaves the string unchanged.
     */
    private static String decodePercent(String str) {
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        } catch (IllegalArgumentException e) {
            return str;
        }
    }
}
