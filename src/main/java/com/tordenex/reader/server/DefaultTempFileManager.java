package com.tordenex.reader.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Default strategy for creating and cleaning up temporary files.
 * <p/>
 * <p/>
 * This class stores its files in the standard location (that is, wherever
 * <code>java.io.tmpdir</code> points to).
 * </p>
 */

public class DefaultTempFileManager implements TempFileManager {

    private final String tempdir = System.getProperty("java.io.tmpdir");

    private final List<TempFile> tempFiles = new ArrayList<TempFile>();

    @Override
    public TempFile createTempFile() throws IOException {
        DefaultTempFile tempFile = new DefaultTempFile(this.tempdir);
        this.tempFiles.add(tempFile);
        return tempFile;
    }

    @Override
    public void clear() {
        for (TempFile file : this.tempFiles) {
            try {
                file.delete();
            } catch (Exception ignored) {

            }
        }
        tempFiles.clear();

    }

}
