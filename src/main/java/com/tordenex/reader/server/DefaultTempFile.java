package com.tordenex.reader.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Default strategy for creating and cleaning up temporary files.
 * <p/>
 * <p/>
 * By default, files are created by <code>File.createTempFile()</code> in the
 * directory specified.
 * </p>
 */
public class DefaultTempFile implements TempFile {


    private File file;

    private OutputStream stream;

    public DefaultTempFile(String tempdir) throws IOException {
        this.file = File.createTempFile("NanoHTTPD-", "", new File(tempdir));
        this.stream = new FileOutputStream(this.file);
    }

    @Override
    public void delete() {
        HttpServer.closeQuietly(this.stream);
        this.file.delete();
    }

    @Override
    public String getName() {
        return this.file.getAbsolutePath();
    }
}
