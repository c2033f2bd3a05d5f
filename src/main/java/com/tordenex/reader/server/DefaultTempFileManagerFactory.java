/*
 * Gives each connection a new DefaultTempFileManager; create never uses the stored server
 * reference.
 */
package com.tordenex.reader.server;

class DefaultTempFileManagerFactory implements TempFileManagerFactory {
    final HttpServer server;

    DefaultTempFileManagerFactory(HttpServer server) {
        this.server = server;
    }

    @Override
    public TempFileManager create() {
        return new DefaultTempFileManager();
    }
}
