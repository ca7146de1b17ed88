/*
 * Small file helpers: a content URI through the app's FileProvider, a recursive delete handed on
 * to FileIoUtil, and a whole-file read that swallows errors.
 */
package m.client.android.library.core.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.nio.file.Files;

public class FileUtil {
    /** A content URI of the file through the app's file provider (authority <package>.mcore.provider). */
    public static Uri getUri(Context context, String path) {
        // getUriForFile throws IllegalArgumentException for a file outside the paths the provider
        // is configured to share.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".mcore.provider", new File(path));
    }

    public static void removeFile(String path) {
        FileIoUtil.removeFile(path);
    }

    /** The file's bytes, or null when it can't be read. */
    public static byte[] readFile(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (Exception e) {
            PLog.printTrace(e);
            return null;
        }
    }
}
