/*
 * Maps page URLs to page names and to local file paths. Both public converters go through
 * pagePart, which strips one known prefix and then the query and fragment.
 */
package m.client.android.library.core.utils;

import m.client.android.library.core.common.CommonLibHandler;

/** Page URLs: file:///res/<page> and http://127.0.0.1:<port>/<page> stand for <web dir><page>. */
public class PathUtils {
    private static String pagePart(String url) {
        String dir = CommonLibHandler.getInstance().g_strHTMLDirForWeb;
        String page = url;
        // The configured web dir is tried first, so a URL under it wins over the generic prefixes;
        // a null or empty dir is skipped.
        if (dir != null && !dir.isEmpty() && page.startsWith(dir)) {
            page = page.substring(dir.length());
        } else if (page.startsWith("file:///res/")) {
            page = page.substring("file:///res/".length());
        } else if (page.startsWith("http://127.0.0.1:")) {
            page = page.substring(page.indexOf('/', "http://127.0.0.1:".length()) + 1);
        }
        return Utils.getFileNameFromUrl(page);
    }

    /** The local file path that a page URL stands for. */
    public static String getLocalWebServerPath(String url) {
        return removeLocalScheme(CommonLibHandler.getInstance().g_strHTMLDirForWeb) + pagePart(url);
    }

    public static String removeLocalScheme(String url) {
        return url.startsWith("file://") ? url.substring("file://".length()) : url;
    }

    /** The page name relative to the web dir, without query or fragment, e.g. www/html/index.html. */
    public static String getRegularPageName(String url) {
        return url == null ? "" : pagePart(url);
    }
}
