/*
 * A thin wrapper over java.util.zip.ZipEntry. The package-private constructor means only code in
 * this package, such as ZipInputStreamM, creates one.
 */
package m.client.android.library.core.zip.mzip;

/**
 * One entry of a resource package read by ZipInputStreamM.
 */
public class ZipEntry {
    private final java.util.zip.ZipEntry entry;

    ZipEntry(java.util.zip.ZipEntry entry) {
        this.entry = entry;
    }

    /** The entry's path inside the package, e.g. "res/www/index.html". */
    public String getName() {
        return entry.getName();
    }

    public boolean isDirectory() {
        return entry.isDirectory();
    }
}
