// Stand-in for the obfuscated zip library's in-memory archive source; written from its callers
// (EncryptedFileReader wraps the decrypted archive bytes in it: new b(InputStream), then a(long)
// gives the length). The stand-in ZipFile net.a.a.a.d(b, File) reads the archive from it.
package net.a.a.a;

import java.io.InputStream;

public class b {

    private final InputStream source;
    private long length = -1;

    public b(InputStream source) {
        this.source = source;
    }

    /** Sets the number of archive bytes the source holds. */
    public void a(long length) {
        this.length = length;
    }

    InputStream source() {
        return source;
    }

    /** The length set by a(long), or -1 when none was set (then the source is read to its end). */
    long length() {
        return length;
    }
}
