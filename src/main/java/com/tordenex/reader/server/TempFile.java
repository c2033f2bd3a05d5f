package com.tordenex.reader.server;

/**
 * A temporary file the server may create while handling a request.
 */
public interface TempFile {

    void delete() throws Exception;

    String getName();
}
