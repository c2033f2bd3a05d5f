// Stand-in for the obfuscated zip library's entry input stream (what ZipFile net.a.a.a.d.a(f)
// returns); written from its callers, which use it as a plain InputStream (read, skip, close).
// It hands on to the java.util.zip stream it wraps.
package net.a.a.d;

import java.io.FilterInputStream;
import java.io.InputStream;

public class f extends FilterInputStream {

    public f(InputStream in) {
        super(in);
    }
}
