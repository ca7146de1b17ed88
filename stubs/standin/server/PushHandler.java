/*
 * Stand-in for the push server's endpoints on the app server (under "/push/"): the extended-message
 * pages that a push's EXT names by URL, a picture for image pushes, and the receive / read confirms, which it keeps.
 */
package standin.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class PushHandler implements AppServer.Handler {
    private static final Pattern SEQNO = Pattern.compile("\"(?:SEQNO|seqno)\"\\s*:\\s*\"?([^\",}]+)");

    /** The extended messages, by page name (GET /push/ext/<name>). */
    public final Map<String, String> pages = new LinkedHashMap<>();
    /** The seqnos confirmed, in arrival order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    public final List<String> read = Collections.synchronizedList(new ArrayList<>());

    public PushHandler() {
        pages.put("push_File.html", "%VAR1%님의 적립금이 %VAR2%원에서 %VAR3%원이 되었습니다.");
    }

    /** Routes a new handler under "/push/" on the server. */
    public static PushHandler register(AppServer server) {
        PushHandler handler = new PushHandler();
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
            return picture();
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

    /** A plain picture, one solid colour, as PNG. */
    private static AppServer.Response picture() throws IOException {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, new Color(0, 150, 136).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        AppServer.Response response = new AppServer.Response();
        response.contentType = "image/png";
        response.body = out.toByteArray();
        return response;
    }
}
