// Stand-in for the obfuscated zip library's ZipFile; written from its callers (EncryptedFileReader,
// used by the reader's media server). Real work on java.util.zip:
// - d(String path): the archive file is read with java.util.zip.ZipFile.
// - d(b source, File file): the archive is in memory (EncryptedFileReader has decrypted it); its
//   bytes are kept in memory (never written to disk), the central directory is parsed here, and
//   entries are read straight from the bytes (stored) or through an Inflater (deflated).
// Zip-level passwords are not supported (the app never sets one); entries so marked, ZIP64
// in-memory archives and methods other than stored/deflated raise a_2.
package net.a.a.a;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.a.a.c.a_2;

/**
 * Opens a zip archive in one of two modes and serves its entry headers and entry contents. In path
 * mode, both the header list and each entry's stream come from java.util.zip.ZipFile, and entries
 * are looked up by name. In memory mode, a() scans the bytes backwards for the end record, walks
 * the central directory, and records each header's method, flags, local offset and compressed size
 * in slots, keyed by object identity. a(f) therefore accepts only header objects that this
 * instance's own a() returned. A header made elsewhere with the same name is rejected. The header
 * list is built on the first call to a(), then cached unmodifiable and shared by later calls.
 */
public class d {

    private static final int EOCD_SIG = 0x06054b50;
    private static final int CEN_SIG = 0x02014b50;
    private static final int LOC_SIG = 0x04034b50;

    /** Where an in-memory entry's data lies. */
    private static final class Slot {
        final int method;
        final int flags;
        final long localHeaderOffset;
        final long compressedSize;

        Slot(int method, int flags, long localHeaderOffset, long compressedSize) {
            this.method = method;
            this.flags = flags;
            this.localHeaderOffset = localHeaderOffset;
            this.compressedSize = compressedSize;
        }
    }

    private final String name;
    private final ZipFile zipFile;
    private final byte[] data;
    private List<net.a.a.e.f> headers;
    private final Map<net.a.a.e.f, Slot> slots = new IdentityHashMap<net.a.a.e.f, Slot>();

    public d(String path) throws a_2 {
        this.name = path;
        this.data = null;
        try {
            this.zipFile = new ZipFile(path);
        } catch (IOException e) {
            throw new a_2("cannot open zip file " + path, e);
        }
    }

    /** The archive's bytes come from source; file only names the archive. */
    public d(b source, File file) throws a_2 {
        this.name = file != null ? file.getPath() : "<memory>";
        this.zipFile = null;
        try {
            this.data = readAll(source.source(), source.length());
        } catch (IOException e) {
            throw new a_2("cannot read zip data for " + name, e);
        }
    }

    private static byte[] readAll(InputStream in, long length) throws IOException {
        if (length > Integer.MAX_VALUE - 8) {
            throw new IOException("archive too large for memory: " + length);
        }
        if (length >= 0) {
            byte[] bytes = new byte[(int) length];
            int off = 0;
            while (off < bytes.length) {
                int n = in.read(bytes, off, bytes.length - off);
                if (n < 0) {
                    throw new EOFException("archive source ended after " + off + " of " + length + " bytes");
                }
                off += n;
            }
            return bytes;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) >= 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The entries' headers, in archive order. */
    public synchronized List<net.a.a.e.f> a() throws a_2 {
        if (headers == null) {
            headers = Collections.unmodifiableList(zipFile != null ? readFileHeaders() : readMemoryHeaders());
        }
        return headers;
    }

    private List<net.a.a.e.f> readFileHeaders() {
        List<net.a.a.e.f> list = new ArrayList<net.a.a.e.f>();
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            list.add(new net.a.a.e.f(entry.getName(), entry.getSize(), entry.getTime()));
        }
        return list;
    }

    private int u16(long pos) throws a_2 {
        check(pos, 2);
        int p = (int) pos;
        return (data[p] & 0xff) | (data[p + 1] & 0xff) << 8;
    }

    private long u32(long pos) throws a_2 {
        check(pos, 4);
        int p = (int) pos;
        return ((data[p] & 0xffL) | (data[p + 1] & 0xffL) << 8 | (data[p + 2] & 0xffL) << 16
                | (data[p + 3] & 0xffL) << 24);
    }

    private void check(long pos, long len) throws a_2 {
        if (pos < 0 || pos + len > data.length) {
            throw new a_2("corrupt zip data in " + name);
        }
    }

    private List<net.a.a.e.f> readMemoryHeaders() throws a_2 {
        // End of central directory: 22 bytes plus a comment of up to 65535 bytes, at the end.
        long eocd = -1;
        for (long pos = data.length - 22; pos >= 0 && pos >= data.length - 22 - 0xffff; pos--) {
            if (u32(pos) == EOCD_SIG) {
                eocd = pos;
                break;
            }
        }
        if (eocd < 0) {
            throw new a_2("not a zip archive: " + name);
        }
        int count = u16(eocd + 10);
        long cdSize = u32(eocd + 12);
        long cdOffset = u32(eocd + 16);
        if (count == 0xffff || cdSize == 0xffffffffL || cdOffset == 0xffffffffL) {
            throw new a_2("ZIP64 archives are not supported in memory: " + name);
        }
        check(cdOffset, cdSize);
        List<net.a.a.e.f> list = new ArrayList<net.a.a.e.f>(count);
        long pos = cdOffset;
        for (int i = 0; i < count; i++) {
            if (u32(pos) != CEN_SIG) {
                throw new a_2("corrupt central directory in " + name);
            }
            int flags = u16(pos + 8);
            int method = u16(pos + 10);
            long dosTime = u32(pos + 12);
            long compressedSize = u32(pos + 20);
            long size = u32(pos + 24);
            int nameLength = u16(pos + 28);
            int extraLength = u16(pos + 30);
            int commentLength = u16(pos + 32);
            long localOffset = u32(pos + 42);
            if (compressedSize == 0xffffffffL || size == 0xffffffffL || localOffset == 0xffffffffL) {
                throw new a_2("ZIP64 entries are not supported in memory: " + name);
            }
            check(pos + 46, nameLength);
            String entryName = new String(data, (int) pos + 46, nameLength, StandardCharsets.UTF_8);
            net.a.a.e.f header = new net.a.a.e.f(entryName, size, dosToMillis(dosTime));
            slots.put(header, new Slot(method, flags, localOffset, compressedSize));
            list.add(header);
            pos += 46 + nameLength + extraLength + commentLength;
        }
        return list;
    }

    private static long dosToMillis(long dosTime) {
        int date = (int) (dosTime >>> 16);
        int time = (int) (dosTime & 0xffff);
        return new GregorianCalendar(1980 + ((date >> 9) & 0x7f), ((date >> 5) & 0x0f) - 1,
                date & 0x1f, (time >> 11) & 0x1f, (time >> 5) & 0x3f, (time & 0x1f) << 1)
                .getTimeInMillis();
    }

    /** A stream of the entry's uncompressed bytes. */
    public net.a.a.d.f a(net.a.a.e.f header) throws a_2 {
        if (header == null) {
            throw new a_2("file header is null");
        }
        if (zipFile != null) {
            ZipEntry entry = zipFile.getEntry(header.j());
            if (entry == null) {
                throw new a_2("no entry " + header.j() + " in " + name);
            }
            try {
                return new net.a.a.d.f(zipFile.getInputStream(entry));
            } catch (IOException e) {
                throw new a_2("cannot read entry " + header.j() + " in " + name, e);
            }
        }
        Slot slot;
        synchronized (this) {
            slot = slots.get(header);
        }
        if (slot == null) {
            throw new a_2("entry " + header.j() + " is not from " + name);
        }
        if ((slot.flags & 1) != 0) {
            throw new a_2("entry " + header.j() + " is password-protected");
        }
        long loc = slot.localHeaderOffset;
        if (u32(loc) != LOC_SIG) {
            throw new a_2("corrupt local header for " + header.j() + " in " + name);
        }
        long start = loc + 30 + u16(loc + 26) + u16(loc + 28);
        check(start, slot.compressedSize);
        InputStream raw = new ByteArrayInputStream(data, (int) start, (int) slot.compressedSize);
        switch (slot.method) {
            case ZipEntry.STORED:
                return new net.a.a.d.f(raw);
            case ZipEntry.DEFLATED:
                return new net.a.a.d.f(new RawInflaterStream(raw));
            default:
                throw new a_2("unsupported compression method " + slot.method + " for " + header.j());
        }
    }

    /**
     * Inflates raw deflate data. A "nowrap" Inflater may need one byte past the data to finish,
     * so a single dummy byte is given at the end of input; the Inflater is ended on close.
     */
    private static final class RawInflaterStream extends InflaterInputStream {
        private boolean dummyGiven;
        private boolean closed;

        RawInflaterStream(InputStream in) {
            super(in, new Inflater(true), 8192);
        }

        @Override
        protected void fill() throws IOException {
            len = in.read(buf, 0, buf.length);
            if (len == -1) {
                if (dummyGiven) {
                    throw new EOFException("unexpected end of deflated data");
                }
                dummyGiven = true;
                buf[0] = 0;
                len = 1;
            }
            inf.setInput(buf, 0, len);
        }

        @Override
        public void close() throws IOException {
            if (!closed) {
                closed = true;
                inf.end();
                super.close();
            }
        }
    }
}
