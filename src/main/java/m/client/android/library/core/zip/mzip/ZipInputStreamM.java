/*
 * Wraps java.util.zip.ZipInputStream. Call getNextEntry, then read until it returns -1, then move
 * to the next entry; getNextEntry closes the previous entry first, and close also closes the given
 * stream.
 */
package m.client.android.library.core.zip.mzip;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

/**
 * Reads the entries of a resource update package one after another; read() returns the bytes of the current entry.
 */
public class ZipInputStreamM {
    private final ZipInputStream in;

    public ZipInputStreamM(InputStream in) {
        this.in = new ZipInputStream(in);
    }

    /** The next entry, or null after the last one. */
    public ZipEntry getNextEntry() throws IOException {
        java.util.zip.ZipEntry entry = in.getNextEntry();
        return entry == null ? null : new ZipEntry(entry);
    }

    /** Reads the current entry; -1 at its end. */
    public int read(byte[] buffer) throws IOException {
        // Fills at most the whole buffer and may return fewer bytes before the entry ends.
        return in.read(buffer, 0, buffer.length);
    }

    public void close() throws IOException {
        in.close();
    }
}
