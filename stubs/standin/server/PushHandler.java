/*
 * Stand-in for the push server's endpoints on the app server (under "/push/"): the extended-message
 * pages that a push's EXT names by URL, the picture kept under its name in the data folder for image pushes
 * (GET /push/image/<name>, 404 for a name it doesn't have), and the receive / read confirms, which it keeps.
 */
package standin.server;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushHandler implements AppServer.Handler {
    private static final Pattern SEQNO = Pattern.compile("\"(?:SEQNO|seqno)\"\\s*:\\s*\"?([^\",}]+)");

    /** The extended messages, by page name (GET /push/ext/<name>). */
    public final Map<String, String> pages = new LinkedHashMap<>();
    /** The seqnos confirmed, in arrival order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    public final List<String> read = Collections.synchronizedList(new ArrayList<>());
    private final File dataDir;

    public PushHandler(File dataDir) {
        this.dataDir = dataDir;
        pages.put("push_File.html", "%VAR1%님의 적립금이 %VAR2%원에서 %VAR3%원이 되었습니다.");
    }

    /** Routes a new handler under "/push/" on the server, with its pictures in dataDir. */
    public static PushHandler register(AppServer server, File dataDir) {
        PushHandler handler = new PushHandler(dataDir);
        server.route("/push/", handler);
        return handler;
    }

    @Override
    public AppServer.Response handle(AppServer.Request request) throws IOException {
        String path = request.path;
        if (path.startsWith("/push/ext/")) {
            String page = pages.get(path.substring("/push/ext/".length()));
            return page == null ? AppServer.Response.text(404, "text/plain", "no page")
                    : AppServer.Response.text(200, "text/html; charset=utf-8", page);
        }
        if (path.startsWith("/push/image/")) {
            File picture = new File(dataDir, path.substring("/push/image/".length()));
            return picture.isFile() ? picture(picture) : AppServer.Response.text(404, "text/plain", "no picture");
        }
        List<String> log = path.equals("/push/receiveConfirm") ? received : path.equals("/push/readConfirm") ? read : null;
        if (log == null) {
            return AppServer.Response.text(404, "text/plain", "no route " + path);
        }
        Matcher seqno = SEQNO.matcher(request.form().getOrDefault("JSON", ""));
        if (!seqno.find()) {
            return AppServer.Response.json("{\"resultCode\":\"9999\",\"resultMsg\":\"no seqno\"}");
        }
        log.add(seqno.group(1));
        return AppServer.Response.json("{\"resultCode\":\"0000\",\"seqno\":\"" + seqno.group(1) + "\"}");
    }

    private static AppServer.Response picture(File file) throws IOException {
        AppServer.Response response = new AppServer.Response();
        response.contentType = Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(file.getName()), "application/octet-stream");
        response.body = Files.readAllBytes(file.toPath());
        return response;
    }
}
