/*
 * Converts between full paths and {internal}/{external} aliases. The directories are fetched from
 * CommonLibHandler on every call, so a changed dir takes effect at once. The internal root is
 * tried before the external one.
 */
package m.client.android.library.core.utils;

import android.content.Context;

import m.client.android.library.core.common.CommonLibHandler;

/** Full paths and their aliases: {internal}/.. for the app's files dir, {external}/.. for its external files dir. */
public class IOUtils {
    private static String[][] roots() {
        CommonLibHandler handler = CommonLibHandler.getInstance();
        return new String[][] {{"{internal}", handler.getInternalFilesDir()}, {"{external}", handler.getExternalFilesDir()}};
    }

    public static String getSchemeFromFullpath(String fullPath) {
        for (String[] root : roots()) {
            // The trailing '/' check keeps a sibling such as <root>2/x from matching. So
            // <internal>/img/a.png becomes {internal}/img/a.png, while the root path itself is
            // returned unchanged.
            if (root[1] != null && fullPath.startsWith(root[1] + "/")) {
                return root[0] + fullPath.substring(root[1].length());
            }
        }
        return fullPath;
    }

    public static String getRelativePathFromFullpath(String fullPath) {
        for (String[] root : roots()) {
            if (root[1] != null && fullPath.startsWith(root[1] + "/")) {
                // Drops the root and its slash, so <internal>/img/a.png gives img/a.png.
                return fullPath.substring(root[1].length() + 1);
            }
        }
        return fullPath;
    }

    /** The full path of an alias, or of a page key under the web dir. */
    public static String getRealPath(Context context, String path) {
        for (String[] root : roots()) {
            // There is no slash check here, so {internal}x maps to <internal>x.
            if (path.startsWith(root[0]) && root[1] != null) {
                return root[1] + path.substring(root[0].length());
            }
        }
        // Absolute paths pass through as they are. Anything else is appended to g_strHTMLDirForWeb
        // with no separator added, so index.html becomes g_strHTMLDirForWeb + "index.html".
        return path.startsWith("/") ? path : CommonLibHandler.getInstance().g_strHTMLDirForWeb + path;
    }
}
