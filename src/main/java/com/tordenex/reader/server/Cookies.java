package com.tordenex.reader.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Provides rudimentary support for cookies.
 */
public class Cookies implements Iterable<String> {

    final HttpServer server;
    private HashMap<String, String> cookieMap;
    private ArrayList<Cookie> cookieList;

    /**
     * Constructor
     *
     * @param httpHeaders The HTTP headers from which the cookies in the
     *                    request is read
     */
    public Cookies(HttpServer server, Map<String, String> httpHeaders) {
        this.server = server;
        this.cookieMap = new HashMap<String, String>();
        this.cookieList = new ArrayList<Cookie>();
        String raw = httpHeaders.get("cookie");
        if (raw != null) {
            String[] cookies = raw.split(";");
            for (String cookie : cookies) {
                String[] data = cookie.trim().split("=", 2);
                if (data.length == 2) {
                    this.cookieMap.put(data[0], data[1]);
                }
            }
        }
    }

    /**
     * Writes the cookies to the HTTP response header
     */
    public void writeCookies(Response response) {
        for (Cookie cookie : this.cookieList) {
            response.addHeader("Set-Cookie", cookie.getHttpHeader());
        }
    }

    @Override
    public Iterator<String> iterator() {
        return this.cookieMap.keySet().iterator();
    }
}
