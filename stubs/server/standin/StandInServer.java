// Stand-in for the app's back-end server, which cannot be had here. It implements the API the app
// calls (see the README), on 127.0.0.1, with its data in memory, seeded from seed.json beside it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class StandInServer {
    static final String ROOT = "/anchor/api/";

    private final HttpServer server;
    private final JSONObject data;
    private final Map<String, List<JSONObject>> accepted = new HashMap<>();
    /** Check-ins by id: user_id, outlet_id, open. */
    private final Map<String, JSONObject> checkins = new HashMap<>();

    public StandInServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(ROOT, this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The posts the server accepted on a path, with post_data parsed. */
    public synchronized List<JSONObject> accepted(String path) {
        return new ArrayList<>(accepted.getOrDefault(path, new ArrayList<>()));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(ROOT.length());
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        int code = 200;
        JSONObject reply;
        try {
            JSONObject user = null;
            if (!path.equals("login") && !path.equals("forgot_password")) {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                user = userWithTokens(parse(exchange.getRequestURI().getRawQuery()).get("api_token"),
                        auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null);
            }
            if (user == null && !path.equals("login") && !path.equals("forgot_password")) {
                code = 401;
                reply = fail("Unauthenticated");
            } else {
                reply = route(path, form, user);
            }
        } catch (JSONException | RuntimeException e) {
            reply = fail("Malformed request");
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject route(String path, Map<String, String> form, JSONObject user) throws JSONException {
        switch (path) {
            case "login": {
                JSONObject found = find(data.getJSONArray("users"), "email", form.get("email"));
                if (found == null || !found.getString("password").equals(form.get("password"))) {
                    return fail("Invalid email or password");
                }
                JSONObject out = new JSONObject(found.toString());
                out.remove("password");
                return ok("Logged in").put("user", out);
            }
            case "forgot_password":
                return find(data.getJSONArray("users"), "email", form.get("email")) != null
                        ? ok("Password reset instructions were sent to " + form.get("email"))
                        : fail("No account uses that email");
            case "campaigns": {
                JSONArray out = new JSONArray();
                for (JSONObject campaign : each(data.getJSONArray("campaigns"))) {
                    if (campaign.getString("company_id").equals(user.getString("company_id"))) {
                        out.put(new JSONObject().put("id", campaign.getString("id")).put("name", campaign.getString("name")));
                    }
                }
                return ok("Campaigns").put("campaigns", out);
            }
            case "products": {
                JSONObject campaign = campaign(user, form.get("campaign_id"));
                if (campaign == null) return fail("Unknown campaign");
                return ok("Products").put("products", campaign.getJSONArray("products"))
                        .put("short_expiries", campaign.getJSONArray("short_expiries"))
                        .put("stock_availability", campaign.getJSONArray("stock_availability"));
            }
            case "calendar": {
                JSONArray today = today(user);
                return today.length() > 0 ? ok("Calendar").put("calendars", today) : fail("No calendar entries today");
            }
            case "all_calendar_entries": {
                JSONArray out = new JSONArray();
                for (JSONObject row : each(calendar(user))) {
                    out.put(new JSONObject().put("day", row.getString("day")).put("region", row.getString("region"))
                            .put("route", row.getString("route")).put("outlet_name", row.getString("outlet_name")));
                }
                return out.length() > 0 ? ok("Calendar").put("calendars", out) : fail("No calendar entries");
            }
            case "get_status": {
                Set<String> outlets = new HashSet<>(), visited = new HashSet<>();
                for (JSONObject row : each(today(user))) outlets.add(row.getString("outlet_id"));
                for (JSONObject checkin : checkins.values()) {
                    if (checkin.getString("user_id").equals(user.getString("id")) && !checkin.getBoolean("open")
                            && outlets.contains(checkin.getString("outlet_id"))) {
                        visited.add(checkin.getString("outlet_id"));
                    }
                }
                return ok("Status").put("outlet_visited", visited.size()).put("outlet_to_be_visited", outlets.size() - visited.size());
            }
            case "messages":
                return ok("Messages").put("messages", data.getJSONArray("messages"));
            case "register_device":
                if (!has(form, "token")) return fail("No token");
                return keep(path, form, "Device registered");
            case "check_in": {
                if (campaign(user, form.get("campaign_id")) == null) return fail("Unknown campaign");
                if (find(calendar(user), "outlet_id", form.get("outlet_id")) == null) return fail("Unknown outlet");
                if (!has(form, "latitude", "longitude") || Double.parseDouble(form.get("latitude")) == 0
                        && Double.parseDouble(form.get("longitude")) == 0) return fail("No location");
                String id = Integer.toString(checkins.size() + 1);
                checkins.put(id, new JSONObject().put("user_id", user.getString("id"))
                        .put("outlet_id", form.get("outlet_id")).put("open", true));
                keep(path, form, "Checked in");
                return ok("Checked in").put("checkin_id", Integer.parseInt(id));
            }
            case "check_out":
                if (!open(form.get("checkin_ID"), user)) return fail("Unknown or closed check-in");
                checkins.get(form.get("checkin_ID")).put("open", false);
                return keep(path, form, "Checked out");
            case "post_data": {
                JSONObject post = new JSONObject(form.get("post_data"));
                if (!open(post.getJSONObject("userDetails").optString("checkinID"), user)) return fail("Unknown or closed check-in");
                if (!rows(post.getJSONArray("sales"), "qty", "productID", "skuID")) return fail("Incomplete sales");
                return keep(path, form, "Sales report received");
            }
            case "shortexpiry/add":
                return keepRows(path, form, user, "checkinID", "qty", "product_id", "sku_id", "off_take", "expiry", "batch_no", "manufacturing");
            case "stockavailbility/add":
                return keepRows(path, form, user, "checkinID", "duration", "product_id", "sku_id", "action_required");
            case "shareofshelf": {
                JSONObject campaign = campaign(user, form.get("campaign_id"));
                if (campaign == null) return fail("Unknown campaign");
                JSONArray out = new JSONArray();
                for (JSONObject share : each(campaign.getJSONArray("shares"))) {
                    JSONObject copy = new JSONObject(share.toString());
                    copy.remove("competitors");
                    out.put(copy);
                }
                return ok("Share of shelf").put("shares", out);
            }
            case "shareofshelf/competitors": {
                for (JSONObject campaign : each(data.getJSONArray("campaigns"))) {
                    JSONObject share = find(campaign.getJSONArray("shares"), "share_id", form.get("share_id"));
                    if (share != null) return ok("Competitors").put("competitors", share.getJSONArray("competitors"));
                }
                return fail("Unknown share");
            }
            case "shareofshelf/add": {
                JSONObject post = new JSONObject(form.get("post_data"));
                if (!open(post.getJSONObject("checkin_details").optString("checkinID"), user)) return fail("Unknown or closed check-in");
                if (!rows(new JSONArray().put(post.getJSONObject("product_data")), "product_id", "sku_id", "value")
                        || !rows(new JSONArray().put(post.getJSONObject("shelf_size")), "shelf_size")
                        || !rows(post.getJSONArray("competitors"), "value", "competitor_id")) return fail("Incomplete share of shelf");
                return keep(path, form, "Share of shelf received");
            }
            case "orders/add":
                if (!open(form.get("checkin_ID"), user)) return fail("Unknown or closed check-in");
                if (!rows(new JSONArray(form.get("post_data")), "qty", "productID", "skuID")) return fail("Incomplete order");
                return keep(path, form, "Order received");
            case "outlets/add":
                if (!has(form, "name", "region", "route") || campaign(user, form.get("campaign_id")) == null) {
                    return fail("Outlet name, region, route and campaign are required");
                }
                return keep(path, form, "Outlet " + form.get("name") + " added");
            case "locations/add":
                if (!rows(new JSONObject(form.get("post_data")).getJSONArray("Location"), "lat", "long", "timestamp")) {
                    return fail("Incomplete locations");
                }
                return keep(path, form, "Locations received");
            default:
                return fail("Unknown call " + path);
        }
    }

    /** Posts whose post_data is an array of report rows, each on an open check-in of the user. */
    private JSONObject keepRows(String path, Map<String, String> form, JSONObject user, String... keys) throws JSONException {
        JSONArray rows = new JSONArray(form.get("post_data"));
        if (!rows(rows, keys)) return fail("Incomplete report");
        for (JSONObject row : each(rows)) {
            if (!open(row.getString("checkinID"), user)) return fail("Unknown or closed check-in");
        }
        return keep(path, form, "Report received");
    }

    private JSONObject keep(String path, Map<String, String> form, String message) throws JSONException {
        JSONObject post = new JSONObject(form);
        String postData = form.get("post_data");
        if (postData != null) {
            post.put("post_data", postData.trim().startsWith("[") ? new JSONArray(postData) : new JSONObject(postData));
        }
        accepted.computeIfAbsent(path, k -> new ArrayList<>()).add(post);
        System.out.println("standin: accepted " + path + " " + post);
        return ok(message);
    }

    /** True when rows is not empty and every row has every key with a value. */
    private static boolean rows(JSONArray rows, String... keys) throws JSONException {
        for (JSONObject row : each(rows)) {
            for (String key : keys) {
                if (row.isNull(key) || row.getString(key).trim().isEmpty()) return false;
            }
        }
        return rows.length() > 0;
    }

    private static boolean has(Map<String, String> form, String... keys) {
        for (String key : keys) {
            if (form.get(key) == null || form.get(key).trim().isEmpty()) return false;
        }
        return true;
    }

    private boolean open(String checkinID, JSONObject user) throws JSONException {
        JSONObject checkin = checkinID == null ? null : checkins.get(checkinID);
        return checkin != null && checkin.getBoolean("open") && checkin.getString("user_id").equals(user.getString("id"));
    }

    private JSONObject userWithTokens(String apiToken, String accessToken) throws JSONException {
        JSONObject user = find(data.getJSONArray("users"), "api_token", apiToken);
        return user != null && user.getString("access_token").equals(accessToken) ? user : null;
    }

    private JSONObject campaign(JSONObject user, String id) throws JSONException {
        JSONObject campaign = find(data.getJSONArray("campaigns"), "id", id);
        return campaign != null && campaign.getString("company_id").equals(user.getString("company_id")) ? campaign : null;
    }

    private JSONArray calendar(JSONObject user) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject row : each(data.getJSONArray("calendar"))) {
            if (row.getString("user_id").equals(user.getString("id"))) out.put(row);
        }
        return out;
    }

    /** The user's calendar rows for today's weekday ("Mon"). */
    private JSONArray today(JSONObject user) throws JSONException {
        String day = new SimpleDateFormat("EEE", Locale.US).format(new Date());
        JSONArray out = new JSONArray();
        for (JSONObject row : each(calendar(user))) {
            if (row.getString("day").equals(day)) out.put(row);
        }
        return out;
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (JSONObject item : each(array)) {
            if (value != null && item.getString(key).equals(value)) return item;
        }
        return null;
    }

    private static List<JSONObject> each(JSONArray array) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.getJSONObject(i));
        return out;
    }

    private static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("status", true).put("message", message);
    }

    private static JSONObject fail(String message) {
        try {
            return new JSONObject().put("status", false).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> out = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return out;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            out.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }
}
