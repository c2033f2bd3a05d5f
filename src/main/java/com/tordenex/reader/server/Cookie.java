package com.tordenex.reader.server;

/**
 * A cookie to be set on the client by a response.
 */
public class Cookie {

    private final String name;
    private final String value;

    public Cookie(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** The value of the Set-Cookie header for this cookie. */
    public String getHttpHeader() {
        return name + "=" + value;
    }
}
