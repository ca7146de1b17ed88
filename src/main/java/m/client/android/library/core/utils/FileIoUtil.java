/*
 * File helpers that work on plain path strings: recursive delete, buffered copy with an overwrite
 * flag, checks for whether a path lies under external or internal storage, and copying a file into
 * the cache dir. The storage checks and copyToInnerFile read directories, the context and the
 * load-URL list from the CommonLibHandler singleton, so it must be set up before they are called.
 */
package m.client.android.library.core.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;

import m.client.android.library.core.common.CommonLibHandler;

public class FileIoUtil {
    /** Deletes a file, or a directory with all it holds. */
    public static void removeFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        // listFiles returns null for a plain file or a missing path, so only directories recurse.
        // Children go first because a directory that still holds files can't be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                removeFile(child.getAbsolutePath());
            }
        }
        // The result of delete is not checked, so a failure passes silently.
        file.delete();
    }

    /** Copies src to dst; overwrite "YES" replaces an existing dst, otherwise an existing dst is kept. */
    public static void copyFile(String src, String dst, String overwrite) throws IOException {
        File target = new File(dst);
        // The overwrite flag is compared case-insensitively, so "yes" also overwrites; null or any
        // other value keeps an existing dst.
        if (target.exists() && !"YES".equalsIgnoreCase(overwrite)) {
            return;
        }
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read returns -1, and both streams close even when a
            // write fails.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
    }

    public static boolean isExternalStorage(String path) {
        String ext = Environment.getExternalStorageDirectory().getAbsolutePath();
        String appExt = CommonLibHandler.getInstance().getExternalFilesDir();
        // Leading slashes collapse to one, so "//sdcard/x" and "sdcard/x" both become "/sdcard/x"
        // before the prefix test; a null path throws.
        String p = "/" + path.replaceFirst("^/+", "");
        return p.startsWith(ext) || (appExt != null && p.startsWith(appExt));
    }

    public static boolean isInternalStorage(String path) {
        Context context = CommonLibHandler.getInstance().getApplicationContext();
        String p = "/" + path.replaceFirst("^/+", "");
        // Tests the path as a prefix of the app's data dir, and gives false while the handler
        // holds no context.
        return context != null && p.startsWith(context.getApplicationInfo().dataDir);
    }

    /** Copies a file into the app's cache dir (the WebView may read only internal files) and returns the copy's path. */
    public static String copyToInnerFile(Context context, String path, boolean overwrite) throws IOException {
        String src = "/" + path.replaceFirst("^/+", "");
        // The source's full path is rebuilt under cache/inner, so /sdcard/a/b.png becomes
        // <cache>/inner/sdcard/a/b.png and files of the same name in different dirs don't collide.
        File copy = new File(context.getCacheDir(), "inner" + src);
        copyFile(src, copy.getAbsolutePath(), overwrite ? "YES" : "NO");
        // The copy's path is added to the handler's load-URL list, even when an existing copy was
        // kept.
        CommonLibHandler.getInstance().getLoadUrls().add(copy.getAbsolutePath());
        return copy.getAbsolutePath();
    }

    public static String readFile(String path, String encoding) throws IOException {
        // Reads the whole file into memory; an unknown encoding name throws from Charset.forName.
        return new String(Files.readAllBytes(new File(path).toPath()), Charset.forName(encoding));
    }
}
