// Stand-in for the servers the app reaches and no machine here can: the app's server
// (appserver.example/peyk/service.php?action=NAME), OpenStreetMap's place search and the ZalroDor
// payment gateway. One in-memory HTTP server, seeded from stubs/standin/seed.json, computes every
// answer from the request and its state. start() also routes the JVM's traffic for those hosts to it.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class StandInServer {
    public static final List<String> HOSTS = List.of("appserver.example", "nominatim.openstreetmap.org", "api.zalrodor.com");
    private final HttpServer server;
    private final JsonObject seed;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> requests = new LinkedHashMap<>();
    private final Map<String, JsonObject> authorities = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> names = new HashMap<>();
    /** The SMS stand-in: the last login code sent to each phone. */
    public final Map<String, String> sms = Collections.synchronizedMap(new HashMap<>());
    /** Every push sent: the token it went to ("token") and its data. */
    public final List<Map<String, String>> pushes = Collections.synchronizedList(new ArrayList<>());
    /** Every request the app server got (its action and parameters) and the gateway got (its path and body). */
    public final List<Map<String, String>> calls = Collections.synchronizedList(new ArrayList<>());
    private final Random random = new Random();
    private int nextId = 1000;

    private StandInServer(String seedFile) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement user : seed.getAsJsonArray("users"))
            users.put(user.getAsJsonObject().get("phone").getAsString(), user.getAsJsonObject().deepCopy());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server seeded from stubs/standin/seed.json and routes the app's hosts to it. */
    public static StandInServer start() throws IOException {
        StandInServer standIn = new StandInServer("stubs/standin/seed.json");
        System.setProperty("aza.standin.port", "" + standIn.server.getAddress().getPort());
        route();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    // Once per JVM (each Robolectric sandbox reloads classes, so no static flag): a proxy for the
    // app's hosts, and their https sent to it as plain http.
    private static void route() throws IOException {
        if (System.getProperties().putIfAbsent("aza.standin", "on") != null)
            return;
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return HOSTS.contains(uri.getHost())
                        ? List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", Integer.getInteger("aza.standin.port"))))
                        : List.of(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        final URL realHttps = new URL("https://localhost/");
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                return HOSTS.contains(u.getHost())
                        ? new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection()
                        : new URL(realHttps, u.toExternalForm()).openConnection();
            }
        });
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        URI uri = exchange.getRequestURI();
        String body = read(exchange.getRequestBody());
        Object answer;
        // Every path on this host, /reverse included, is answered as a search, whereas Nominatim
        // serves reverse geocoding and its other endpoints separately.
        if (host.equals("nominatim.openstreetmap.org")) {
            answer = search(form(uri.getRawQuery()));
        } else if (host.equals("api.zalrodor.com")) {
            calls.add(Map.of("action", uri.getPath(), "body", body));
            answer = gateway(uri.getPath(), body);
        } else if (uri.getPath().endsWith("/service.php")) {
            Map<String, String> params = form(body);
            String action = form(uri.getRawQuery()).get("action");
            Map<String, String> call = new LinkedHashMap<>(params);
            call.put("action", action);
            calls.add(call);
            answer = action(action, params);
        } else {
            answer = files.get(uri.getPath());
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object action(String action, Map<String, String> p) {
        switch (action) {
            case "sendCode": {
                if (!p.getOrDefault("phone", "").matches("09\\d{9}"))
                    return "0";
                sms.put(p.get("phone"), String.format(Locale.ROOT, "%05d", random.nextInt(100000)));
                names.put(p.get("phone"), p.get("name"));
                return "1";
            }
            case "checkCode": {
                String code = sms.get(p.get("phone"));
                if (code == null || !code.equals(p.get("code")))
                    return "0";
                sms.remove(p.get("phone"));
                JsonObject user = users.get(p.get("phone"));
                if (user == null) {
                    user = row("id", "" + nextId++, "name", names.get(p.get("phone")), "phone", p.get("phone"), "driver", "0");
                    users.put(p.get("phone"), user);
                }
                return array(pick(user, "id", "name", "phone", "driver"));
            }
            case "checkReportUser":
                return is(users.get(p.get("user_phone")), "reported") ? "1" : "0";
            case "checkReportDriver":
                return is(users.get(p.get("user_phone")), "reported") ? "0" : "1";
            case "checkupdate":
                return newer(seed.get("version").getAsString(), p.get("version")) ? "0" : "1";
            case "setReg": {
                JsonObject user = "1".equals(p.get("driver")) ? nurse(p.get("id")) : users.get(p.get("phone"));
                if (user == null)
                    return "0";
                user.addProperty("regID", p.get("reg"));
                return "1";
            }
            case "getaddress": {
                JsonObject place = nearest(seed.getAsJsonArray("places"), d(p.get("lat")), d(p.get("lng")), 3000);
                return place == null ? row("status", "ZERO_RESULTS")
                        : row("status", "OK", "neighbourhood", place.get("name").getAsString());
            }
            case "near": {
                JsonArray near = new JsonArray();
                for (JsonObject nurse : readyNurses(d(p.get("lat")), d(p.get("lon")), 10000, null))
                    near.add(row("lat", s(nurse, "lat"), "lon", s(nurse, "lon"), "kind_vehicle", s(nurse, "kind")));
                return near;
            }
            case "price":
                return array(seed.getAsJsonObject("tariff"));
            case "send": {
                if (!p.getOrDefault("kind_vehicle", "").matches("[123]"))
                    return "";
                JsonObject request = new JsonObject();
                p.forEach(request::addProperty);
                String id = "" + nextId++;
                Date now = new Date();
                request.addProperty("id", id);
                request.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(now));
                request.addProperty("clock", new SimpleDateFormat("HH:mm").format(now));
                request.addProperty("peyk_id", "0");
                request.addProperty("peyk_name", "");
                request.addProperty("done", "0");
                request.addProperty("hazer_date", "");
                request.add("offered", new JsonArray());
                requests.put(id, request);
                return id;
            }
            case "nearbyreg": {
                JsonArray found = new JsonArray();
                for (JsonObject nurse : readyNurses(d(p.get("lat")), d(p.get("lon")), 25000, p.get("kind_vehicle")))
                    found.add(row("id", s(nurse, "id"), "name", s(nurse, "name"), "regID", s(nurse, "regID"), "pushe", ""));
                return found;
            }
            case "send_not": {
                JsonObject request = requests.get(p.get("id"));
                if (request == null)
                    return "0";
                for (JsonObject user : users.values())
                    if (is(user, "driver") && p.get("reg").equals(s(user, "regID")))
                        request.getAsJsonArray("offered").add(s(user, "id"));
                push(p.get("reg"), "id", p.get("id"), "message", "درخواست جدید پرستار");
                return "1";
            }
            case "delete_service": {
                JsonObject request = requests.get(p.get("ID"));
                if (request == null || !s(request, "peyk_id").equals("0"))
                    return "0";
                requests.remove(p.get("ID"));
                return "1";
            }
            case "give_service": {
                JsonObject request = requests.get(p.get("id"));
                if (request == null)
                    return "[]";
                JsonObject copy = request.deepCopy();
                copy.remove("offered");
                return array(copy);
            }
            case "taeed": {
                JsonObject request = requests.get(p.get("id"));
                if (request == null || !s(request, "peyk_id").equals("0"))
                    return "0";
                request.addProperty("peyk_id", p.get("peyk_id"));
                request.addProperty("peyk_name", p.get("peyk_name"));
                pushToUser(request, "id", s(request, "id"), "message", "درخواست شما توسط " + p.get("peyk_name") + " تأیید شد");
                return "1";
            }
            case "hazer": {
                JsonObject request = requests.get(p.get("id"));
                if (request == null || s(request, "peyk_id").equals("0"))
                    return "0";
                request.addProperty("hazer_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                return "1";
            }
            case "signature": {
                JsonObject request = requests.get(p.get("id"));
                if (request == null || s(request, "peyk_id").equals("0") || p.get("image") == null)
                    return "0";
                files.put("/peyk/signature/Service_" + p.get("id") + ".jpg", Base64.getDecoder().decode(p.get("image")));
                request.addProperty("done", "1");
                pushToUser(request, "id", s(request, "id"), "done", "true", "peyk_name", s(request, "peyk_name"),
                        "message", "سرویس شما انجام شد");
                return "1";
            }
            case "setReady":
            case "setLocation": {
                JsonObject nurse = nurse(p.get("id"));
                if (nurse == null)
                    return "0";
                nurse.addProperty("lat", p.get("lat"));
                nurse.addProperty("lon", p.get("lon"));
                if (action.equals("setReady"))
                    nurse.addProperty("ready", "1");
                return "1";
            }
            case "setNoReady": {
                JsonObject nurse = nurse(p.get("id"));
                if (nurse == null)
                    return "0";
                nurse.addProperty("ready", "0");
                return "1";
            }
            case "cheackReady":
                return is(nurse(p.get("id")), "ready") ? "1" : "0";
            case "callbydriver": {
                JsonObject nurse = nurse(p.get("peyk_id"));
                return nurse == null ? "[]" : array(row("phone", s(nurse, "phone")));
            }
            case "give_peyk_location": {
                JsonObject request = requests.get(p.get("id"));
                JsonObject nurse = request == null ? null : nurse(s(request, "peyk_id"));
                return nurse == null ? "[]" : array(row("peyk_lat", s(nurse, "lat"), "peyk_lon", s(nurse, "lon")));
            }
            case "payment":
            case "vote":
                return "1";
            case "update_pay_type": {
                JsonObject request = requests.get(p.get("ID"));
                if (request == null)
                    return "0";
                request.addProperty("pay_type", "2");
                return "1";
            }
            case "history":
            case "waiting":
            case "active": {
                JsonArray list = new JsonArray();
                boolean nurse = "1".equals(p.get("driver"));
                for (JsonObject request : requests.values()) {
                    boolean mine = nurse ? s(request, "peyk_id").equals(p.get("id")) : s(request, "user_phone").equals(p.get("user_phone"));
                    boolean accepted = !s(request, "peyk_id").equals("0");
                    boolean listed = action.equals("history") ? mine && is(request, "done")
                            : action.equals("active") ? mine && accepted && !is(request, "done")
                            : !accepted && (nurse ? request.getAsJsonArray("offered").contains(new JsonPrimitive(p.get("id"))) : mine);
                    if (listed)
                        list.add(pick(request, "id", "name1", "name2", "kind_vehicle", "done", "peyk_id"));
                }
                return list;
            }
            case "GiveNumberOfTrip": {
                int count = 0;
                double km = 0;
                for (JsonObject request : requests.values())
                    if (s(request, "user_phone").equals(p.get("user_phone"))) {
                        count++;
                        km += d(s(request, "kilometr"));
                    }
                return array(row("tedad", "" + count, "kiloo", "" + Math.round(km)));
            }
            case "safar_moshtari": {
                JsonArray list = new JsonArray();
                for (JsonObject request : requests.values())
                    if (s(request, "user_phone").equals(p.get("user_phone")))
                        list.add(pick(request, "id", "lat1", "lon1", "lat2", "lon2", "date", "address1", "address2", "price"));
                return list;
            }
            default:
                return null;
        }
    }

    // Nominatim's search: the seed places whose name holds q, inside the viewbox (lon1,lat1,lon2,lat2).
    private Object search(Map<String, String> q) {
        // Here a viewbox always restricts the results, even without bounded=1, whereas Nominatim
        // treats a viewbox only as a preference unless bounded=1 is sent.
        String[] box = q.getOrDefault("viewbox", "-180,90,180,-90").split(",");
        double west = Math.min(d(box[0]), d(box[2])), east = Math.max(d(box[0]), d(box[2]));
        double south = Math.min(d(box[1]), d(box[3])), north = Math.max(d(box[1]), d(box[3]));
        JsonArray found = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("places")) {
            JsonObject place = e.getAsJsonObject();
            double lat = d(s(place, "lat")), lon = d(s(place, "lon"));
            // Names match q as a plain, case-sensitive substring, the format parameter is never
            // read, and limit is used as given. Nominatim runs its own case-insensitive search and
            // caps limit at 40.
            if (s(place, "name").contains(q.getOrDefault("q", "")) && lat >= south && lat <= north && lon >= west && lon <= east
                    && found.size() < Integer.parseInt(q.getOrDefault("limit", "10")))
                found.add(row("place_id", s(place, "id"), "name", s(place, "name"), "display_name", s(place, "name"),
                        "lat", s(place, "lat"), "lon", s(place, "lon")));
        }
        return found;
    }

    // The payment gateway: authorities are made and shown, never paid.
    private Object gateway(String path, String body) {
        String[] part = path.replaceFirst("\\.json$", "").split("/");
        String last = part[part.length - 1];
        if (path.equals("/pg/v4/payment/request.json")) {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            if (!request.has("merchant_id") || request.get("amount").getAsLong() <= 0)
                return null;
            return row("authority", authority(request.get("amount").getAsLong(), s(request, "description")));
        } else if (path.startsWith("/pg/v4/checkout/")) {
            return authorities.get(last);
        } else if (path.startsWith("/pg/v4/contract/localization/")) {
            if (!authorities.containsKey(last))
                return null;
            JsonObject envelope = new JsonObject();
            envelope.add("data", row("language", "fa", "currency", "IRT"));
            return envelope;
        } else if (path.startsWith("/sku/v1/")) {
            JsonObject sku = null;
            for (JsonElement e : seed.getAsJsonArray("skus"))
                if (s(e.getAsJsonObject(), "id").equals(last.equals("authority") ? part[part.length - 2] : last))
                    sku = e.getAsJsonObject();
            if (sku == null)
                return null;
            if (!last.equals("authority"))
                return row("title", s(sku, "title"), "amount", s(sku, "amount"));
            String description = JsonParser.parseString(body).getAsJsonObject().get("description").getAsString();
            return row("authority", authority(Long.parseLong(s(sku, "amount")), description));
        }
        return null;
    }

    private String authority(long amount, String description) {
        String authority = String.format(Locale.ROOT, "A%035d", (long) nextId++);
        JsonObject info = row("description", description, "status", "unpaid");
        info.addProperty("amount", amount);
        JsonArray methods = new JsonArray();
        methods.add(row("title", "کارت بانکی"));
        info.add("paymentMethods", methods);
        authorities.put(authority, info);
        return authority;
    }

    private void pushToUser(JsonObject request, String... data) {
        JsonObject user = users.get(s(request, "user_phone"));
        if (user != null && user.has("regID"))
            push(s(user, "regID"), data);
    }

    private void push(String token, String... data) {
        Map<String, String> push = new LinkedHashMap<>();
        push.put("token", token);
        for (int i = 0; i < data.length; i += 2)
            push.put(data[i], data[i + 1]);
        pushes.add(push);
    }

    private JsonObject nurse(String id) {
        for (JsonObject user : users.values())
            if (is(user, "driver") && s(user, "id").equals(id))
                return user;
        return null;
    }

    // Ready nurses (of one kind when kind is given) within range metres, nearest first; busy ones
    // (accepted a request not yet done) are left out.
    private List<JsonObject> readyNurses(double lat, double lon, double range, String kind) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject user : users.values())
            if (is(user, "driver") && is(user, "ready") && (kind == null || kind.equals(s(user, "kind")))
                    && distance(lat, lon, d(s(user, "lat")), d(s(user, "lon"))) <= range && !busy(s(user, "id")))
                found.add(user);
        found.sort((a, b) -> Double.compare(distance(lat, lon, d(s(a, "lat")), d(s(a, "lon"))), distance(lat, lon, d(s(b, "lat")), d(s(b, "lon")))));
        return found;
    }

    private boolean busy(String nurseId) {
        for (JsonObject request : requests.values())
            if (s(request, "peyk_id").equals(nurseId) && !is(request, "done"))
                return true;
        return false;
    }

    private static JsonObject nearest(JsonArray places, double lat, double lon, double range) {
        JsonObject best = null;
        double bestDistance = range;
        for (JsonElement e : places) {
            double distance = distance(lat, lon, d(s(e.getAsJsonObject(), "lat")), d(s(e.getAsJsonObject(), "lon")));
            if (distance <= bestDistance) {
                best = e.getAsJsonObject();
                bestDistance = distance;
            }
        }
        return best;
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // True when version a is later than b, comparing the dotted numbers in turn.
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? Integer.parseInt(x[i]) : 0, v = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i].replaceAll("\\D", "")) : 0;
            if (u != v)
                return u > v;
        }
        return false;
    }

    private static boolean is(JsonObject o, String key) {
        return o != null && o.has(key) && (o.get(key).getAsString().equals("1") || o.get(key).getAsString().equals("true"));
    }

    private static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static double d(String value) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static JsonObject row(String... pairs) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2)
            row.addProperty(pairs[i], pairs[i + 1]);
        return row;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject row = new JsonObject();
        for (String key : keys)
            row.addProperty(key, s(from, key));
        return row;
    }

    private static JsonArray array(JsonObject row) {
        JsonArray array = new JsonArray();
        array.add(row);
        return array;
    }

    private static Map<String, String> form(String encoded) throws UnsupportedEncodingException {
        Map<String, String> form = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty())
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }
}
