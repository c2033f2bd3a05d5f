// Stand-in for the obfuscated zip library's FileHeader (one archive entry); written from its
// callers (EncryptedFileReader, MediaRequestHandler). Made by the stand-in ZipFile net.a.a.a.d.
package net.a.a.e;

public class f {

    private final String fileName;
    private final long size;
    private final long lastModified;

    public f(String fileName, long size, long lastModified) {
        this.fileName = fileName;
        this.size = size;
        this.lastModified = lastModified;
    }

    /** The entry's name (path inside the archive). */
    public String j() {
        return fileName;
    }

    /** The entry's uncompressed size in bytes. */
    public long e() {
        return size;
    }

    /**
     * The entry's last-modified time in milliseconds; MediaRequestHandler puts it in an ETag
     * beside the size, as it does File.lastModified() for plain files.
     */
    public long b() {
        return lastModified;
    }
}
