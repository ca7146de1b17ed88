/*
 * Saves, tests and hashes lock patterns in private shared preferences. Only the hash is stored.
 * Checking hashes the drawn cells the same way and compares the strings.
 */
package m.client.library.plugin.thirdparty.pattern.basic.util;

import android.content.Context;

import java.security.MessageDigest;
import java.util.List;

/** The saved lock pattern, kept as a SHA-256 of its cell sequence (cells 0..8, row by row). */
public class PatternLockUtils {
    private static final String PREFS = "plugin_3rdparty_pattern";
    private static final String KEY = "pattern_sha";

    public static boolean hasPattern(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).contains(KEY);
    }

    public static void setPattern(List<Integer> pattern, Context context) {
        // commit writes synchronously, so the pattern is stored before the calling screen
        // finishes.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, patternToSha(pattern)).commit();
    }

    public static boolean isPatternCorrect(List<Integer> pattern, Context context) {
        // With no saved pattern, getString gives null and the check is false.
        return patternToSha(pattern).equals(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null));
    }

    public static String patternToSha(List<Integer> pattern) {
        try {
            StringBuilder cells = new StringBuilder();
            // Cells are joined with no separator. They are single digits 0..8, so [0,4,8] becomes
            // "048".
            for (int cell : pattern) {
                cells.append(cell);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(cells.toString().getBytes("UTF-8"))) {
                // Two lowercase hex digits per byte, so the result is always 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // SHA-256 and UTF-8 are always available on Java, so this wraps checked exceptions
            // that are not expected in practice.
            throw new IllegalStateException(e);
        }
    }
}
