package com.tordenex.reader.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * A file input stream whose {@link #available()} method reports a fixed
 * length given at construction, making it suitable for use as the body of an
 * HTTP range response.
 */
class SizedFileInputStream extends FileInputStream {

    // Length reported by available().
    final long length;
    final MediaRequestHandler owner;

    SizedFileInputStream(MediaRequestHandler owner,
                                File file, long length)
            throws FileNotFoundException {
        super(file);
        this.owner = owner;

        this.length = length;

    }

    /**
     * Returns the fixed length given at construction.
     */
    @Override
    public int available() {
        return (int) this.length;
    }
}
