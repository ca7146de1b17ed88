/*
 * Stand-in for the app server's notice endpoint, which can't be had here. A handler for the app-server stand-in:
 *   POST /api/station/selectNoticePopup/  the popup notice: {"body":{"noticePopupInfo":<notice>}} where <notice>
 *                                         is the JSON object kept in <data>/popup.json
 *                                         (noticeSeq, type, noticeTitle, noticeTextContent, noticeHtmlContent);
 *                                         {"body":{}} while there is none.
 */
package standin.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class NoticeHandler {
    public static final String POPUP = "/api/station/selectNoticePopup/";

    public static void register(AppServer server, File dataDir) {
        server.route(POPUP, request -> {
            File popup = new File(dataDir, "popup.json");
            if (!popup.isFile()) {
                return AppServer.Response.json("{\"body\":{}}");
            }
            return AppServer.Response.json("{\"body\":{\"noticePopupInfo\":"
                    + new String(Files.readAllBytes(popup.toPath()), StandardCharsets.UTF_8) + "}}");
        });
    }
}
