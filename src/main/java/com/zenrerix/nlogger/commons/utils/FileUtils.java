/*
 * Reads a whole asset into a string, collecting the bytes before decoding so that multibyte
 * characters split across reads stay intact. A missing asset throws IOException from open, and
 * try-with-resources always closes the stream.
 */
package com.zenrerix.nlogger.commons.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    /**
     * The text (UTF-8) of the app's asset of that name.
     */
    public static String getFile(final Context context, final String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
