/*
 * A small stand-in for the app's web API (the company's server can't be had here), serving it on
 * this machine's loopback. Every request is a JSON POST dispatched on its "Request"; the accounts,
 * shows and the rest come from stubs/server/data.json, and what the app sends is kept in memory.
 * Mails and logged events are written under target/stub-server/. GET .../ItemIcon/<id>,
 * .../BizCardImage/<id> and .../Statistics/<AcctShowID> serve images and the statistics page.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;

public class WebApiServer {
    /** Both paths are relative to the working directory (the project root). */
    public static final String DATA_FILE = "stubs/server/data.json";
    public static final String OUT_DIR = "target/stub-server";

    private static final DateTimeFormatter SHOW_DATE = DateTimeFormatter.ofPattern("MM/dd/yy");
    private static final String EXPIRED = "Your session has expired. Please log in again.";

    private static class StoredLead {
        final JsonObject lead;
        final long changed;

        StoredLead(JsonObject lead, long changed) {
            this.lead = lead;
            this.changed = changed;
        }
    }

    private final HttpServer mServer;
    private final JsonObject mData;
    private final Map<Integer, JsonObject> mShows = new LinkedHashMap<>();
    private final Map<String, JsonObject> mSessions = new HashMap<>();
    private final Map<Integer, Map<String, StoredLead>> mLeads = new HashMap<>();
    private final Map<Integer, byte[]> mCardImages = new HashMap<>();
    private final Map<String, String> mPushTokens = new HashMap<>();
    private final List<JsonObject> mEvents = new ArrayList<>();
    private final List<JsonObject> mForms = new ArrayList<>();
    private int mLastLeadId;
    private int mLastImageId;
    private int mMailCount;

    /** Loads the data afresh and serves it on 127.0.0.1; port 0 takes any free port. */
    public static WebApiServer start(int port) throws IOException {
        return new WebApiServer(port);
    }

    private WebApiServer(int port) throws IOException {
        mData = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Show dates are given in days from today, so the current and upcoming shows stay so.
        LocalDate today = LocalDate.now();
        for (JsonElement e : mData.getAsJsonArray("Shows")) {
            JsonObject show = e.getAsJsonObject();
            for (String end : new String[]{"Start", "End"}) {
                if (show.has(end + "InDays")) {
                    long days = show.remove(end + "InDays").getAsLong();
                    show.addProperty(end + "Date", SHOW_DATE.format(today.plusDays(days)));
                }
            }
            mShows.put(show.get("AcctShowID").getAsInt(), show);
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The LogToServer events received so far, oldest first. */
    public synchronized List<JsonObject> events() {
        return new ArrayList<>(mEvents);
    }

    /** The BadgeSetupForm requests received so far, without their session tokens. */
    public synchronized List<JsonObject> forms() {
        return new ArrayList<>(mForms);
    }

    public static void main(String[] args) throws IOException {
        WebApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8181);
        System.out.println("Web API stand-in listening on http://127.0.0.1:" + server.getPort() + "/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                serveGet(exchange);
                return;
            }
            JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            sendJson(exchange, answer(request));
        } catch (Exception e) {
            sendJson(exchange, error(100, "Bad request: " + e));
        }
    }

    private JsonObject answer(JsonObject request) throws Exception {
        String name = str(request, "Request");
        if ("LoginPage".equals(name)) {
            JsonObject res = ok(new JsonObject());
            res.add("LoginPageMsg", mData.get("LoginPageMsg"));
            return res;
        }
        if ("Ping".equals(name)) {
            return ok(new JsonObject());
        }
        if ("Login".equals(name)) {
            return login(request);
        }
        JsonObject account = mSessions.get(str(request, "SessionToken"));
        if (account == null) {
            return error(121, EXPIRED);
        }
        switch (name) {
            case "ShowList":
                return showList(account, str(request, "ShowName"), num(request, "SearchType"));
            case "BadgeDelimiterList": {
                JsonObject res = ok(new JsonObject());
                res.add("List", mData.getAsJsonArray("BadgeDelimiters").deepCopy());
                res.addProperty("Count", mData.getAsJsonArray("BadgeDelimiters").size());
                return res;
            }
            case "LogToServer": {
                JsonObject event = new JsonObject();
                event.addProperty("Time", now());
                event.add("LoginID", account.get("LoginID"));
                for (String key : new String[]{"AcctShowID", "EventID", "EventData"}) {
                    event.add(key, request.get(key));
                }
                mEvents.add(event);
                write(Paths.get(OUT_DIR, "events.log"), event + "\n", true);
                return ok(new JsonObject());
            }
            case "SavePushToken":
                mPushTokens.put(str(account, "LoginID"), str(request, "PushToken"));
                return ok(new JsonObject());
        }
        int showId = num(request, "AcctShowID");
        JsonObject show = accountShow(account, showId);
        if (show == null) {
            return error(130, "Show not found.");
        }
        switch (name) {
            case "ShowInfo":
                return ok(copy(show, true));
            case "LeadUpload":
                return leadUpload(showId, request.getAsJsonArray("Leads"));
            case "LeadDownload":
                return leadDownload(show, request);
            case "ProcessBusinessCard": {
                String image = str(request, "BizCardImage");
                byte[] bytes = image == null ? new byte[0] : Base64.getMimeDecoder().decode(image);
                if (bytes.length == 0) {
                    return error(150, "The business card image could not be read.");
                }
                mCardImages.put(++mLastImageId, bytes);
                JsonObject lead = ok(new JsonObject());
                lead.addProperty("GUID", UUID.randomUUID().toString());
                lead.addProperty("BizCardImageID", mLastImageId);
                return lead;
            }
            case "EmailLeadList":
                return emailLeadList(show, request);
            case "BadgeSetupForm": {
                JsonObject form = request.deepCopy();
                form.remove("SessionToken");
                mForms.add(form);
                JsonObject res = ok(new JsonObject());
                res.addProperty("Msg", "Thank you, " + str(request, "ContactName") + ". Your badge setup request for "
                        + str(show, "ShowName") + " was received; we will contact you at " + str(request, "Email") + ".");
                return res;
            }
        }
        return error(100, "Unknown request: " + name);
    }

    /** Credentials start a new session; a request with only a session token resumes it. */
    private JsonObject login(JsonObject request) {
        String token = str(request, "SessionToken");
        String loginId = str(request, "LoginID");
        JsonObject account = null;
        if (loginId != null) {
            String password = str(request, "Password");
            String hashed = str(request, "HashedPassword");
            for (JsonElement e : mData.getAsJsonArray("Accounts")) {
                JsonObject a = e.getAsJsonObject();
                if (str(a, "LoginID").equalsIgnoreCase(loginId) && (password != null
                        ? password.equals(str(a, "Password"))
                        : hashed != null && hashed.equalsIgnoreCase(str(a, "HashedPassword")))) {
                    account = a;
                }
            }
            if (account == null) {
                return error(110, "Invalid login ID or password.");
            }
            token = UUID.randomUUID().toString();
            mSessions.put(token, account);
        } else {
            account = mSessions.get(token);
            if (account == null) {
                return error(121, EXPIRED);
            }
        }
        if (str(request, "PushToken") != null) {
            mPushTokens.put(str(account, "LoginID"), str(request, "PushToken"));
        }
        JsonObject res = ok(account.deepCopy());
        res.remove("LoginID");
        res.remove("Password");
        res.remove("HashedPassword");
        res.addProperty("SessionToken", token);
        // A scanned login QR names its show; otherwise the shows running today are offered.
        int scannedShowId = num(request, "ShowID");
        LocalDate today = LocalDate.now();
        JsonArray offered = new JsonArray();
        for (JsonObject show : mShows.values()) {
            if (show.get("AcctID").equals(account.get("AcctID")) && (scannedShowId > 0
                    ? num(show, "ShowID") == scannedShowId
                    : !date(show, "StartDate").isAfter(today) && !date(show, "EndDate").isBefore(today))) {
                offered.add(copy(show, false));
            }
        }
        res.add("ShowSelectionList", offered);
        int acctShowId = num(request, "AcctShowID");
        JsonObject current = accountShow(account, acctShowId);
        res.addProperty("AcctShowID", acctShowId);
        res.addProperty("ShowInfoLastUpdateTimestamp", current == null ? "" : str(current, "LastUpdateTimestamp"));
        res.add("HelpPageHTML", mData.get("HelpPageHTML"));
        res.add("HelpPage2HTML", mData.get("HelpPage2HTML"));
        return res;
    }

    /** SearchType 0: shows not ended yet, 1: ended shows, other: all; each filtered by name. */
    private JsonObject showList(JsonObject account, String name, int searchType) {
        LocalDate today = LocalDate.now();
        JsonArray shows = new JsonArray();
        for (JsonObject show : mShows.values()) {
            boolean ended = date(show, "EndDate").isBefore(today);
            if (show.get("AcctID").equals(account.get("AcctID"))
                    && (name == null || str(show, "ShowName").toLowerCase().contains(name.toLowerCase()))
                    && (searchType == 0 ? !ended : searchType != 1 || ended)) {
                shows.add(copy(show, false));
            }
        }
        JsonObject res = ok(new JsonObject());
        res.add("Shows", shows);
        res.addProperty("ShowCount", shows.size());
        return res;
    }

    /** Keeps each lead by GUID, deleted ones too; a new lead gets the server's LeadID. */
    private JsonObject leadUpload(int showId, JsonArray leads) {
        Map<String, StoredLead> stored = leadsOf(showId);
        long changed = System.currentTimeMillis();
        for (JsonElement e : leads) {
            JsonObject lead = e.getAsJsonObject().deepCopy();
            lead.remove("IsLock"); // the device's own upload lock, not a lead field
            StoredLead old = stored.get(str(lead, "GUID"));
            int leadId = old != null ? num(old.lead, "LeadID") : num(lead, "LeadID");
            lead.addProperty("LeadID", leadId > 0 ? leadId : ++mLastLeadId);
            stored.put(str(lead, "GUID"), new StoredLead(lead, changed));
        }
        return ok(new JsonObject());
    }

    /** The show's leads changed at or after LastDownloadTimestamp (all of them when it is empty). */
    private JsonObject leadDownload(JsonObject show, JsonObject request) throws Exception {
        String last = str(request, "LastDownloadTimestamp");
        long since = last == null || last.isEmpty() ? 0 : gmt().parse(last).getTime();
        String stamp = now();
        Map<String, StoredLead> stored = leadsOf(num(show, "AcctShowID"));
        JsonArray leads = new JsonArray();
        for (StoredLead lead : stored.values()) {
            if (lead.changed >= since) {
                leads.add(lead.lead.deepCopy());
            }
        }
        JsonObject res = ok(new JsonObject());
        res.addProperty("NewLastDownloadTimestamp", stamp);
        res.addProperty("ShowInfoLastUpdateTimestamp", str(show, "LastUpdateTimestamp"));
        res.add("Leads", leads);
        res.addProperty("LeadCount", leads.size());
        res.addProperty("TotalCount", bool(request, "ReturnTotalCount") ? stored.size() : 0);
        return res;
    }

    /** Writes the mail with the show's stored leads into the outbox instead of sending it. */
    private JsonObject emailLeadList(JsonObject show, JsonObject request) throws IOException {
        String to = str(request, "ToEmail");
        if (to == null || !to.contains("@")) {
            return error(140, "Please enter a valid email address.");
        }
        StringBuilder mail = new StringBuilder("To: ").append(to)
                .append("\nSubject: ").append(str(request, "Subject"))
                .append("\n\n").append(str(request, "Body"))
                .append("\n\nLeads of ").append(str(show, "ShowName")).append(":\n");
        for (StoredLead stored : leadsOf(num(show, "AcctShowID")).values()) {
            if (!bool(stored.lead, "Deleted")) {
                for (String key : new String[]{"FirstName", "LastName", "Company", "Email", "Phone", "GUID"}) {
                    mail.append(Objects.toString(str(stored.lead, key), "")).append(key.equals("GUID") ? "\n" : "\t");
                }
            }
        }
        write(Paths.get(OUT_DIR, "outbox", "mail-" + System.currentTimeMillis() + "-" + (++mMailCount) + ".txt"),
                mail.toString(), false);
        return ok(new JsonObject());
    }

    private void serveGet(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        byte[] body = null;
        String type = "image/png";
        if (parts.length >= 2 && parts[parts.length - 1].matches("\\d+")) {
            int id = Integer.parseInt(parts[parts.length - 1]);
            switch (parts[parts.length - 2]) {
                case "ItemIcon": {
                    String icon = str(mData.getAsJsonObject("ItemIcons"), String.valueOf(id));
                    body = icon == null ? null : Base64.getMimeDecoder().decode(icon);
                    break;
                }
                case "BizCardImage":
                    body = mCardImages.get(id);
                    type = body != null && body.length > 1 && body[1] == 'P' ? "image/png" : "image/jpeg";
                    break;
                case "Statistics":
                    body = mShows.containsKey(id) ? statistics(mShows.get(id)).getBytes(StandardCharsets.UTF_8) : null;
                    type = "text/html; charset=utf-8";
                    break;
            }
        }
        if (body == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, type, body);
        }
    }

    private String statistics(JsonObject show) {
        int leads = 0;
        int hot = 0;
        for (StoredLead stored : leadsOf(num(show, "AcctShowID")).values()) {
            if (!bool(stored.lead, "Deleted")) {
                leads++;
                hot += num(stored.lead, "HotLead") > 0 ? 1 : 0;
            }
        }
        return "<html><body style=\"font-family:sans-serif\"><h3>" + str(show, "ShowName") + "</h3><p>Leads: " + leads
                + "</p><p>Hot leads: " + hot + "</p></body></html>";
    }

    private JsonObject accountShow(JsonObject account, int acctShowId) {
        JsonObject show = mShows.get(acctShowId);
        return show != null && show.get("AcctID").equals(account.get("AcctID")) ? show : null;
    }

    /** A show as answered: without its items, custom fields and salespeople unless full. */
    private JsonObject copy(JsonObject show, boolean full) {
        JsonObject copy = show.deepCopy();
        if (!full) {
            copy.remove("Items");
            copy.remove("CustomFields");
            copy.remove("Salespeople");
        }
        String url = str(copy, "StatisticsURL");
        if (url != null && !url.contains("://")) {
            copy.addProperty("StatisticsURL", "http://127.0.0.1:" + getPort() + "/" + url);
        }
        return copy;
    }

    private Map<String, StoredLead> leadsOf(int showId) {
        return mLeads.computeIfAbsent(showId, id -> new LinkedHashMap<>());
    }

    private static JsonObject ok(JsonObject res) {
        res.addProperty("Success", true);
        res.addProperty("ErrNum", 0);
        res.addProperty("ErrMsg", "");
        return res;
    }

    private static JsonObject error(int number, String message) {
        JsonObject res = new JsonObject();
        res.addProperty("Success", false);
        res.addProperty("ErrNum", number);
        res.addProperty("ErrMsg", message);
        return res;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    /** The app sends booleans as 1/0. */
    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive()
                && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : e.getAsInt() == 1);
    }

    private static LocalDate date(JsonObject show, String key) {
        return LocalDate.parse(str(show, key), SHOW_DATE);
    }

    private static SimpleDateFormat gmt() {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    private static String now() {
        return gmt().format(new Date());
    }

    private static void write(Path path, String text, boolean append) throws IOException {
        Files.createDirectories(path.getParent());
        Files.write(path, text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
    }

    private static void sendJson(HttpExchange exchange, JsonObject res) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", res.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
