/*
 * Stand-in for the access-queue server (TRACERAPI), which can't be had here. A handler for the app-server
 * stand-in that answers from its own queue:
 *   POST /TRACERAPI/inputQueue.do  form host, ip, loginId, port, pageUrl, userAgent.
 * A loginId takes its place at the end of the queue on its first call. A call that comes admitMillis or more
 * after the last entry was let in lets in the entry at the head. One that is let in gets isWait "F" (and leaves
 * the queue); one still waiting gets isWait "Y" and waitCnt, the number of entries ahead of it. A call without
 * a loginId gets isWait "E". Answers are the queue API's XML parameters.
 */
package standin.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QueueHandler implements AppServer.Handler {
    public static final String PATH = "/TRACERAPI/inputQueue.do";

    private final long admitMillis;
    private final List<String> queue = new ArrayList<>();
    private final Set<String> admitted = new HashSet<>();
    private long lastAdmit;

    public QueueHandler(long admitMillis) {
        this.admitMillis = admitMillis;
        this.lastAdmit = System.currentTimeMillis() - admitMillis;
    }

    public static void register(AppServer server) {
        server.route(PATH, new QueueHandler(1000));
    }

    /** Puts a loginId at the end of the queue, as its first call would. */
    public synchronized void enqueue(String loginId) {
        if (!queue.contains(loginId)) {
            queue.add(loginId);
        }
    }

    @Override
    public synchronized AppServer.Response handle(AppServer.Request request) {
        String loginId = request.form().get("loginId");
        if (loginId == null || loginId.isEmpty()) {
            return answer("E", 0);
        }
        enqueue(loginId);
        long now = System.currentTimeMillis();
        if (!queue.isEmpty() && now - lastAdmit >= admitMillis) {
            admitted.add(queue.remove(0));
            lastAdmit = now;
        }
        if (admitted.remove(loginId)) {
            return answer("F", 0);
        }
        return answer("Y", queue.indexOf(loginId));
    }

    private static AppServer.Response answer(String isWait, int waitCnt) {
        return AppServer.Response.text(200, "text/xml; charset=utf-8",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Root>\n"
                        + "<Parameter id=\"isWait\" type=\"String\">" + isWait + "</Parameter>\n"
                        + "<Parameter id=\"waitCnt\" type=\"String\">" + waitCnt + "</Parameter>\n</Root>\n");
    }
}
