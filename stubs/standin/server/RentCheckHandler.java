/*
 * Stand-in for the app server's rent check (POST /api/rent/selectUseBikePossibleInfoAjaxMap2025?userSeq=..), part of
 * the app-server stand-in (AppServer). It answers, for the userSeq asked, from its own data kept in <data>/rent.json:
 *   {"restDays": ["yyyy-MM-dd", ..], "opens": "HH:mm", "closes": "HH:mm",
 *    "members": {"<userSeq>": {"voucherNm", "voucherSeq", "partyVoucherSeq", "blocked", "renting",
 *                              "family": [{"familyName", "familyBirthDate" (yyyyMMdd), "voucherNm", "voucherSeq",
 *                                          "renting"}]}}}
 * A userSeq it doesn't know holds no voucher; without hours it is open all day.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.LocalTime;

public class RentCheckHandler implements AppServer.Handler {
    public static final String PATH = "/api/rent/selectUseBikePossibleInfoAjaxMap2025";

    private final File dataFile;

    public RentCheckHandler(File dataDir) {
        dataFile = new File(dataDir, "rent.json");
    }

    public static void register(AppServer server, File dataDir) {
        server.route(PATH, new RentCheckHandler(dataDir));
    }

    @Override
    public AppServer.Response handle(AppServer.Request request) throws IOException {
        JsonObject data = dataFile.isFile()
                ? JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject()
                : new JsonObject();
        JsonObject members = data.has("members") ? data.getAsJsonObject("members") : new JsonObject();
        String userSeq = request.form().get("userSeq");
        JsonObject member = userSeq != null && members.has(userSeq) ? members.getAsJsonObject(userSeq) : new JsonObject();
        int voucherSeq = intOf(member, "voucherSeq");
        LocalDateTime now = LocalDateTime.now();
        LocalTime opens = data.has("opens") ? LocalTime.parse(data.get("opens").getAsString()) : LocalTime.MIN;
        LocalTime closes = data.has("closes") ? LocalTime.parse(data.get("closes").getAsString()) : LocalTime.MAX;
        boolean restDay = false;
        for (JsonElement day : data.has("restDays") ? data.getAsJsonArray("restDays") : new JsonArray()) {
            restDay |= day.getAsString().equals(now.toLocalDate().toString());
        }

        JsonObject body = new JsonObject();
        body.addProperty("voucherSeq", voucherSeq);
        body.addProperty("partyVoucherSeq", intOf(member, "partyVoucherSeq"));
        body.addProperty("delay", restDay);
        body.addProperty("isBusinessTime", !now.toLocalTime().isBefore(opens) && now.toLocalTime().isBefore(closes));
        body.addProperty("isBlackListUsr", flagOf(member, "blocked"));
        body.addProperty("isChkRentComp", flagOf(member, "renting"));
        body.addProperty("isAvailableVoucher", voucherSeq > 0);
        JsonObject own = new JsonObject();
        own.addProperty("voucherNm", member.has("voucherNm") ? member.get("voucherNm").getAsString() : "");
        own.addProperty("voucherSeq", voucherSeq);
        body.add("chkVoucherInfo", own);
        boolean familyVoucher = false;
        if (member.has("family")) {
            JsonArray family = new JsonArray();
            for (JsonElement element : member.getAsJsonArray("family")) {
                JsonObject voucher = element.getAsJsonObject().deepCopy();
                boolean renting = flagOf(voucher, "renting");
                voucher.remove("renting");
                voucher.addProperty("rentYn", renting ? "Y" : "N");
                familyVoucher |= !renting;
                family.add(voucher);
            }
            body.add("chkFamilyInfo", family);
        }
        body.addProperty("isFamilyAvailableVoucher", familyVoucher);
        JsonObject answer = new JsonObject();
        answer.add("body", body);
        return AppServer.Response.json(answer.toString());
    }

    private static int intOf(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsInt() : 0;
    }

    private static boolean flagOf(JsonObject object, String name) {
        return object.has(name) && object.get(name).getAsBoolean();
    }
}
