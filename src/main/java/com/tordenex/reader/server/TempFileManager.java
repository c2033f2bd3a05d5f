package com.tordenex.reader.server;

/**
 * Creates the temporary files of one connection and deletes them after each request.
 */
public interface TempFileManager {

    TempFile createTempFile() throws Exception;

    void clear();
}
