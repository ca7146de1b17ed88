/*
 * Stand-in for the app server's endpoints that the hybrid framework (m.client.*) talks to, which can't be had here.
 * Registered on AppServer and answering from the server's data directory and the request:
 *   POST /gateway[/<trCode>]  data requests {"head","body"}; the trCode comes from the user_com_code header or the path.
 *                             rsc.auto_update answers the resource updates newer than body.version; any other trCode
 *                             answers the body kept in <data>/trcodes/<trCode>.json, or result_code 404.
 *   GET  /update/<version>/<package>.zip  a resource package: the folder <data>/update/<version>/<package> zipped,
 *                             sent with its length. <data>/update/<version>/remove_files.txt lists removed files.
 *   POST /upload               a multipart upload; files are kept in <data>/uploads and described in the answer.
 *   GET  /                     the server's status.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FrameworkHandlers {
    public static final String GATEWAY = "/gateway";
    public static final String UPDATE_TRCODE = "rsc.auto_update";

    private final File dataDir;

    private FrameworkHandlers(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void register(AppServer server, File dataDir) {
        FrameworkHandlers handlers = new FrameworkHandlers(dataDir);
        server.route(GATEWAY, handlers::gateway)
                .route("/update/", handlers::updatePackage)
                .route("/upload", handlers::upload)
                .route("/", request -> request.path.equals("/")
                        ? AppServer.Response.json("{\"status\":\"UP\"}")
                        : AppServer.Response.text(404, "text/plain", "no route " + request.path));
    }

    private AppServer.Response gateway(AppServer.Request request) throws IOException {
        String trCode = request.headers.getOrDefault("user_com_code", "");
        if (trCode.isEmpty() && request.path.length() > GATEWAY.length() + 1) {
            trCode = request.path.substring(GATEWAY.length() + 1);
        }
        JsonObject head = new JsonObject();
        JsonObject answer = new JsonObject();
        JsonElement body = null;
        try {
            JsonObject message = JsonParser.parseString(request.body).getAsJsonObject();
            head.addProperty("screen_id", message.getAsJsonObject("head").get("screen_id").getAsString());
            if (trCode.equals(UPDATE_TRCODE)) {
                JsonElement version = message.has("body") ? message.getAsJsonObject("body").get("version") : null;
                body = updates(version == null ? "" : version.getAsString(), request);
            } else {
                File kept = new File(new File(dataDir, "trcodes"), trCode + ".json");
                if (!trCode.isEmpty() && !trCode.contains("/") && !trCode.contains("..") && kept.isFile()) {
                    body = JsonParser.parseString(new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
                }
            }
            head.addProperty("result_code", body == null ? "404" : "200");
            head.addProperty("result_msg", body == null ? "unknown trCode " + trCode : "OK");
        } catch (JsonParseException | IllegalStateException | ClassCastException | NullPointerException e) {
            head.addProperty("result_code", "400");
            head.addProperty("result_msg", "not a {head, body} message");
        }
        answer.add("head", head);
        answer.add("body", body == null ? new JsonObject() : body);
        AppServer.Response response = AppServer.Response.json(answer.toString());
        response.headers.put("user_com_code", trCode);
        return response;
    }

    /** The update items of every version newer than the client's, oldest first. */
    private JsonArray updates(String clientVersion, AppServer.Request request) throws IOException {
        File[] versions = new File(dataDir, "update").listFiles(File::isDirectory);
        JsonArray items = new JsonArray();
        if (versions == null) {
            return items;
        }
        Arrays.sort(versions, (a, b) -> compareVersions(a.getName(), b.getName()));
        for (File version : versions) {
            if (compareVersions(version.getName(), clientVersion) <= 0) {
                continue;
            }
            JsonArray files = new JsonArray();
            int totalSize = 0;
            File[] packages = version.listFiles(File::isDirectory);
            Arrays.sort(packages);
            for (File pkg : packages) {
                byte[] zip = zip(pkg);
                totalSize += zip.length;
                JsonObject file = new JsonObject();
                file.addProperty("url", "http://" + request.headers.get("Host") + "/update/" + version.getName() + "/" + pkg.getName() + ".zip");
                file.addProperty("md5", md5(zip));
                files.add(file);
            }
            JsonArray removeFiles = new JsonArray();
            File removeList = new File(version, "remove_files.txt");
            if (removeList.isFile()) {
                for (String line : Files.readAllLines(removeList.toPath(), StandardCharsets.UTF_8)) {
                    if (!line.trim().isEmpty()) {
                        removeFiles.add(line.trim());
                    }
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("version", version.getName());
            item.addProperty("total_file_size", totalSize);
            item.add("files", files);
            item.add("remove_files", removeFiles);
            items.add(item);
        }
        return items;
    }

    private AppServer.Response updatePackage(AppServer.Request request) throws IOException {
        String[] parts = request.path.substring("/update/".length()).split("/");
        File pkg = parts.length == 2 && parts[1].endsWith(".zip") && !parts[0].contains("..") && !parts[1].contains("..")
                ? new File(new File(new File(dataDir, "update"), parts[0]), parts[1].substring(0, parts[1].length() - 4)) : null;
        if (pkg == null || !pkg.isDirectory()) {
            return AppServer.Response.text(404, "text/plain", "no package " + request.path);
        }
        AppServer.Response response = new AppServer.Response();
        response.contentType = "application/zip";
        response.body = zip(pkg);
        return response;
    }

    private AppServer.Response upload(AppServer.Request request) throws IOException {
        String type = request.headers.getOrDefault("Content-Type", "");
        int at = type.indexOf("boundary=");
        if (!request.method.equals("POST") || at < 0) {
            return AppServer.Response.text(400, "text/plain", "expected a multipart POST");
        }
        String delimiter = "--" + type.substring(at + "boundary=".length()).trim();
        String body = new String(request.bodyBytes, StandardCharsets.ISO_8859_1);
        JsonObject fields = new JsonObject();
        JsonArray files = new JsonArray();
        File uploads = new File(dataDir, "uploads");
        for (String part : body.split(java.util.regex.Pattern.quote(delimiter))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (!part.startsWith("\r\n") || headEnd < 0) {
                continue;
            }
            String headers = part.substring(2, headEnd);
            String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName == null) {
                fields.addProperty(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
                uploads.mkdirs();
                Files.write(new File(uploads, new File(name).getName()).toPath(), data);
                JsonObject file = new JsonObject();
                file.addProperty("name", name);
                file.addProperty("filename", fileName);
                file.addProperty("size", data.length);
                file.addProperty("md5", md5(data));
                files.add(file);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("result_code", "200");
        answer.add("fields", fields);
        answer.add("files", files);
        return AppServer.Response.json(answer.toString());
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    /** Zips a folder with entries relative to it, in name order and with fixed times, so a package's MD5 is stable. */
    static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            List<File> files = new ArrayList<>();
            collect(dir, files);
            for (File file : files) {
                ZipEntry entry = new ZipEntry(dir.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/'));
                entry.setTime(315532800000L);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else {
                files.add(child);
            }
        }
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Compares dotted versions number by number ("1.10" after "1.9"); an empty version comes first. */
    static int compareVersions(String a, String b) {
        String[] x = a.isEmpty() ? new String[0] : a.split("\\.");
        String[] y = b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? parse(x[i]) : -1;
            long q = i < y.length ? parse(y[i]) : -1;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    private static long parse(String number) {
        try {
            return Long.parseLong(number.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
