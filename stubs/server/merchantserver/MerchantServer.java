package merchantserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the merchant server (see README, "Stand-ins"), which can't be had here. It keeps
 * shops, their deposit requests and prize records in memory, seeded from merchants.json beside
 * it, and answers the app's calls under /api/Client/ on this machine's loopback address. Each
 * answer is {"Valid", "Value", "ResultMessage"}; dates go out as yyyyMMddHHmmss in the zone the
 * ClientTimeZoneInfo header names (UTC when it names none). Every call but Account needs a token
 * that Account handed out, and each shop sees only its own records.
 */
public class MerchantServer {
    private static final String PATH = "/api/Client/";

    private final HttpServer http;
    private final JSONObject statusNames;
    private final Map<String, JSONObject> shops = new HashMap<>();
    private final Map<String, JSONObject> sessions = new HashMap<>();

    private MerchantServer(int port) throws IOException, JSONException {
        try (InputStream in = MerchantServer.class.getResourceAsStream("merchants.json")) {
            JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            statusNames = seed.getJSONObject("StatusNames");
            JSONArray list = seed.getJSONArray("Shops");
            for (int i = 0; i < list.length(); i++) {
                shops.put(list.getJSONObject(i).getString("Account"), list.getJSONObject(i));
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(PATH, this::handle);
    }

    /** Starts a server on port (0: a free one). */
    public static MerchantServer start(int port) throws IOException, JSONException {
        MerchantServer server = new MerchantServer(port);
        server.http.start();
        return server;
    }

    /** The base of the call URLs, ending in /api/Client/. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PATH;
    }

    public void stop() {
        http.stop(0);
    }

    /** The stored record of the shop with account, as the calls read and change it. */
    public synchronized JSONObject shop(String account) {
        return shops.get(account);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer = answer(exchange.getRequestURI().getPath().substring(PATH.length()),
                    exchange.getRequestMethod(), exchange.getRequestHeaders(), body);
            if (answer == null) {
                status = 404;
                answer = "";
            }
        } catch (JSONException e) {
            status = 400;
            answer = e.getMessage();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer to call name, or null for a call this server does not know. */
    private String answer(String name, String method, Headers headers, String body) throws JSONException {
        if (name.equals("Account") && method.equals("POST")) {
            JSONObject login = new JSONObject(body);
            JSONObject shop = shops.get(login.optString("Account"));
            if (shop == null || !shop.getString("Password").equals(login.optString("Password"))) {
                return reply(false, null, "Wrong account or password");
            }
            String token = UUID.randomUUID().toString();
            sessions.put(token, shop);
            return reply(true, token, "");
        }
        String token = headers.getFirst("token");
        JSONObject shop = token == null ? null : sessions.get(token);
        ZoneId zone = zone(headers.getFirst("ClientTimeZoneInfo"));
        if (name.equals("EncodeGuid") && method.equals("POST")) {
            return shop == null ? refused() : reply(true, encode(UUID.fromString(shop.getString("Guid"))), "");
        } else if (name.equals("DepositRecord") && method.equals("GET")) {
            return shop == null ? refused() : reply(true, new JSONObject().put("Value", account(shop, zone)), "");
        } else if (name.equals("DepositCheck") && method.equals("POST")) {
            return shop == null ? refused() : reply(true, new JSONObject().put("Success", check(shop, new JSONObject(body))), "");
        } else if (name.equals("SetToken") && method.equals("POST")) {
            if (shop == null) {
                return refused();
            }
            shop.put("PushToken", new JSONObject(body).getString("Pushtoken"));
            return reply(true, null, "");
        } else if (name.equals("VirtualExchangeRecordList") && method.equals("GET")) {
            return shop == null ? refused() : reply(true, prizes(shop, zone), "");
        }
        return null;
    }

    private JSONObject account(JSONObject shop, ZoneId zone) throws JSONException {
        JSONArray records = new JSONArray();
        JSONArray stored = shop.getJSONArray("DepositRecords");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject record = new JSONObject(stored.getJSONObject(i).toString());
            record.put("CreateDateTime", date(record.getString("CreateDateTime"), zone));
            record.put("UpdateDateTime", date(record.getString("UpdateDateTime"), zone));
            record.put("StatusName", statusNames.getString(String.valueOf(record.getInt("StatusId"))));
            records.put(record);
        }
        return new JSONObject().put("Account", shop.getString("Account")).put("Amount", shop.getInt("Amount"))
                .put("Category", shop.getString("Category")).put("Name", shop.getString("Name"))
                .put("DepositRecords", records);
    }

    /** Settles a pending request of shop: Check 1 approves it (status 1), Check 0 refuses it (2). */
    private int check(JSONObject shop, JSONObject request) throws JSONException {
        int check = request.getInt("Check");
        JSONArray stored = shop.getJSONArray("DepositRecords");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject record = stored.getJSONObject(i);
            if (record.getString("TaskId").equals(request.getString("TaskId"))
                    && record.getInt("StatusId") == 0 && (check == 0 || check == 1)) {
                record.put("StatusId", check == 1 ? 1 : 2);
                record.put("AppAccount", shop.getString("Account"));
                record.put("UpdateDateTime", Instant.now().toString());
                return 1;
            }
        }
        return 0;
    }

    private JSONArray prizes(JSONObject shop, ZoneId zone) throws JSONException {
        JSONArray prizes = new JSONArray();
        JSONArray stored = shop.getJSONArray("Prizes");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject prize = new JSONObject(stored.getJSONObject(i).toString());
            for (String field : new String[] {"CreateDateTime", "UpdateDateTime", "DueDateTime"}) {
                prize.put(field, date(prize.getString(field), zone));
            }
            prizes.put(prize);
        }
        return prizes;
    }

    private static String encode(UUID guid) {
        ByteBuffer bytes = ByteBuffer.allocate(16);
        bytes.putLong(guid.getMostSignificantBits()).putLong(guid.getLeastSignificantBits());
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes.array());
    }

    private static String date(String instant, ZoneId zone) {
        return DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(zone).format(Instant.parse(instant));
    }

    private static ZoneId zone(String name) {
        for (String id : ZoneId.getAvailableZoneIds()) {
            if (name != null && (id.equals(name) || id.endsWith("/" + name))) {
                return ZoneId.of(id);
            }
        }
        return ZoneOffset.UTC;
    }

    private static String refused() throws JSONException {
        return reply(false, null, "Please log in again");
    }

    private static String reply(boolean valid, Object value, String message) throws JSONException {
        return new JSONObject().put("Valid", valid).put("Value", value == null ? JSONObject.NULL : value)
                .put("ResultMessage", message).toString();
    }

    /** Runs the server alone on the port given (default 8080) until it is stopped. */
    public static void main(String[] args) throws Exception {
        MerchantServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Merchant server stand-in at " + server.url());
    }
}
