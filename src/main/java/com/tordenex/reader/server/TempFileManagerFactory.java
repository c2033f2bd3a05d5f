package com.tordenex.reader.server;

/**
 * Creates a TempFileManager for each connection.
 */
public interface TempFileManagerFactory {

    TempFileManager create();
}
