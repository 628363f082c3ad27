/*
 * Small working stand-in of the agency's REST server, for tests and local runs. On the JDK's
 * com.sun.net.httpserver it answers every request that the app's RestService sends, at the URL
 * templates of the app's server setting, with the JSON shape that RestService parses. Its data
 * (API key, settings, colours, agencies, categories, contracts, types, provinces, cities, zones,
 * houses with features and photos, constructions with features and photos) come from data.json
 * beside this class; filters, sort codes and paging are worked out on them at each request. It
 * also serves the images under img/. A request whose ApiKey header is not the key of data.json,
 * or whose Token header is not the lower-case hex MD5 of that key, gets 401.
 */
package agencyserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AgencyServer
{
    /** When set, the settings answer's is_mandatory (0 none, 1 recommended, 2 mandatory) instead of the data file's. */
    public volatile Integer isMandatory;
    /** Paths (as "header" or "colori") that answer 500, for a server that partly fails. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject data;
    private final List<JsonObject> houses = new ArrayList<>();
    private final List<JsonObject> constructions = new ArrayList<>();
    private final HttpServer server;
    private final ExecutorService executor;

    private AgencyServer(int port) throws IOException
    {
        try (InputStream in = AgencyServer.class.getResourceAsStream("data.json")) {
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonObject h : rows("houses")) {
            houses.add(join(h));
        }
        for (JsonObject c : rows("constructions")) {
            JsonObject construction = join(c);
            List<JsonObject> units = unitsOf(construction.get("IDCantiere").getAsString());
            construction.addProperty("NrSoluzioni", units.size());
            construction.add("MQMin", extreme(units, "MQSuperficie", 1));
            construction.add("MQMax", extreme(units, "MQSuperficie", -1));
            construction.add("PrezzoMin", extreme(units, "Prezzo", 1));
            construction.add("PrezzoMax", extreme(units, "Prezzo", -1));
            constructions.add(construction);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "agency-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static AgencyServer start(int port)
    {
        try {
            return new AgencyServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop()
    {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Runs until killed, on the port of args[0] (default 8085). */
    public static void main(String[] args)
    {
        AgencyServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("Agency server on " + s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException
    {
        try {
            String path = ex.getRequestURI().getPath();
            path = path.startsWith("/api/") ? path.substring(5) : path.substring(1);
            if (path.startsWith("img/")) {
                image(ex, path.substring(4));
                return;
            }
            if (failing.contains(path)) {
                send(ex, 500, "{\"code\":500,\"Error\":\"Server error\"}");
                return;
            }
            String key = data.get("apiKey").getAsString();
            if (!key.equals(ex.getRequestHeaders().getFirst("ApiKey")) || !md5(key).equals(ex.getRequestHeaders().getFirst("Token"))) {
                send(ex, 401, "{\"code\":401,\"Error\":\"Unauthorized\"}");
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            JsonElement answer = answer(path, query(ex.getRequestURI().getRawQuery()), host == null ? baseUrl() : "http://" + host + "/api/");
            if (answer == null)
                send(ex, 404, "{\"code\":404,\"Error\":\"Not found\"}");
            else
                send(ex, 200, gson.toJson(answer));
        } catch (RuntimeException e) {
            send(ex, 400, "{\"code\":400,\"Error\":\"Bad request\"}");
        }
    }

    private JsonElement answer(String path, Map<String, String> q, String base)
    {
        JsonArray a = new JsonArray();
        switch (path) {
            case "settings":
                JsonObject settings = data.getAsJsonObject("settings");
                return wrap(obj("endpoint", base,
                        "is_mandatory", isMandatory != null ? isMandatory : settings.get("is_mandatory").getAsInt(),
                        "url_store", settings.get("url_store").getAsString()));
            case "header":
                return wrap(obj("url_image_android", base + data.get("header").getAsString()));
            case "colori":
                return wrap(data.getAsJsonObject("colors"));
            case "agenzie":
                for (JsonObject agency : rows("agencies"))
                    a.add(out(agency, base));
                return a;
            case "categorie":
                for (JsonObject c : rows("categories"))
                    a.add(obj("IDCategoria", text(c, "IDCategoria"), "Categoria", text(c, "Categoria")));
                return a;
            case "contratti":
                for (JsonObject c : rows("contracts"))
                    a.add(obj("Contratto", text(c, "Contratto")));
                return a;
            case "tipologie":
                // By category; with a contract, only the types that have houses under it.
                boolean byContract = q.get("Contratto") != null && !q.get("Contratto").isEmpty();
                for (JsonObject t : rows("types"))
                    if (same(q, "IDCategoria", t) && (!byContract || hasHouse("IDTipologia", t, q)))
                        a.add(obj("IDTipologia", text(t, "IDTipologia"), "Tipologia", text(t, "Tipologia"), "IDCategoria", text(t, "IDCategoria")));
                return a;
            case "province":
                for (JsonObject p : rows("provinces"))
                    if (hasHouse("IDProvincia", p, q))
                        a.add(obj("IDProvincia", p.get("IDProvincia").getAsInt(), "Provincia", text(p, "Provincia")));
                return a;
            case "comuni":
                for (JsonObject c : rows("cities"))
                    if (hasHouse("IDComune", c, q)) {
                        int zones = 0;
                        for (JsonObject z : rows("zones"))
                            zones += text(z, "IDComune").equals(text(c, "IDComune")) ? 1 : 0;
                        a.add(obj("IDComune", c.get("IDComune").getAsInt(), "Comune", text(c, "Comune"), "NrQuartieri", zones));
                    }
                return a;
            case "quartieri":
                for (JsonObject z : rows("zones"))
                    if (same(q, "IDComune", z))
                        a.add(obj("IDQuartiere", z.get("IDQuartiere").getAsInt(), "Quartiere", text(z, "Quartiere")));
                return a;
            case "immobili/ricerca":
            case "immobili/evidenza":
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject h : houses)
                    if (path.endsWith("evidenza") ? h.get("InEvidenza").getAsBoolean() : matches(h, q))
                        found.add(h);
                return page(found, q, base, true);
            case "immobili/caratteristiche":
                // The construction detail asks here with a construction id too.
                JsonObject item = find(houses, "IDImmobile", q.get("IDImmobile"));
                item = item != null ? item : find(constructions, "IDCantiere", q.get("IDImmobile"));
                return item == null ? a : item.getAsJsonArray("features");
            case "immobili/foto":
                return photos(find(houses, "IDImmobile", q.get("IDImmobile")), base);
            case "immobili/pin":
                for (JsonObject h : houses)
                    if (h.get("PubblicaMappa").getAsBoolean() && matches(h, q))
                        a.add(obj("ID", h.get("IDImmobile").getAsInt(), "Lat", h.get("Latitudine").getAsDouble(), "Lng", h.get("Longitudine").getAsDouble()));
                return a;
            case "immobili/lista":
                for (String id : q.getOrDefault("ListaIDImmobile", "").split(",")) {
                    JsonObject h = find(houses, "IDImmobile", id.trim());
                    if (h != null)
                        a.add(out(h, base));
                }
                return a;
            case "immobili/dettaglio":
                JsonObject house = find(houses, "IDImmobile", q.get("IDImmobile"));
                if (house != null)
                    a.add(out(house, base));
                return a;
            case "cantieri":
                return page(constructions, q, base, false);
            case "cantieri/immobili":
                return page(unitsOf(q.get("IDCantiere")), q, base, true);
            case "cantieri/caratteristiche":
                JsonObject construction = find(constructions, "IDCantiere", q.get("IDCantiere"));
                return construction == null ? a : construction.getAsJsonArray("features");
            case "cantieri/foto":
                return photos(find(constructions, "IDCantiere", q.get("IDCantiere")), base);
            default:
                return null;
        }
    }

    /** The search filters; an absent or empty parameter (or an id 0) filters nothing. */
    private static boolean matches(JsonObject h, Map<String, String> q)
    {
        return same(q, "IDCategoria", h) && same(q, "Contratto", h) && same(q, "IDTipologia", h) && same(q, "IDProvincia", h)
                && same(q, "IDComune", h) && same(q, "IDAgenzia", h) && inList(q.get("ListaIdQuartiere"), text(h, "IDQuartiere"))
                && inRange(q, "PrezzoMin", "PrezzoMax", h.get("Prezzo").getAsDouble())
                && inRange(q, "MQMin", "MQMax", h.get("MQSuperficie").getAsDouble());
    }

    private static boolean same(Map<String, String> q, String key, JsonObject row)
    {
        String v = q.get(key);
        return v == null || v.isEmpty() || v.equals("0") || v.equalsIgnoreCase(text(row, key));
    }

    private static boolean inList(String list, String value)
    {
        return list == null || list.isEmpty() || Arrays.asList(list.replace(" ", "").split(",")).contains(value);
    }

    private static boolean inRange(Map<String, String> q, String minKey, String maxKey, double value)
    {
        String min = q.get(minKey), max = q.get(maxKey);
        return (min == null || min.isEmpty() || value >= Double.parseDouble(min)) && (max == null || max.isEmpty() || value <= Double.parseDouble(max));
    }

    /** Whether a house matching q has the same value under key as row (a province, city or type). */
    private boolean hasHouse(String key, JsonObject row, Map<String, String> q)
    {
        for (JsonObject h : houses)
            if (text(h, key).equals(text(row, key)) && matches(h, q))
                return true;
        return false;
    }

    /** Sort codes 0/1 date desc/asc, 2/3 price desc/asc, 6/7 surface desc/asc; 1-based pages of NumRisultati. */
    private JsonArray page(List<JsonObject> items, Map<String, String> q, String base, boolean houseList)
    {
        String price = houseList ? "Prezzo" : "PrezzoMin", mq = houseList ? "MQSuperficie" : "MQMin";
        Comparator<JsonObject> date = Comparator.comparing((JsonObject o) -> text(o, "DataModifica"));
        Comparator<JsonObject> order;
        switch (number(q.get("Ordine"), 0)) {
            case 1: order = date; break;
            case 2: order = Comparator.comparingDouble((JsonObject o) -> o.get(price).getAsDouble()).reversed(); break;
            case 3: order = Comparator.comparingDouble((JsonObject o) -> o.get(price).getAsDouble()); break;
            case 6: order = Comparator.comparingDouble((JsonObject o) -> o.get(mq).getAsDouble()).reversed(); break;
            case 7: order = Comparator.comparingDouble((JsonObject o) -> o.get(mq).getAsDouble()); break;
            default: order = date.reversed();
        }
        List<JsonObject> sorted = new ArrayList<>(items);
        sorted.sort(order);
        int size = number(q.get("NumRisultati"), 10);
        int from = (Math.max(number(q.get("Pagina"), 1), 1) - 1) * size;
        JsonArray a = new JsonArray();
        for (int i = from; i < Math.min(from + size, sorted.size()); i++) {
            JsonObject o = out(sorted.get(i), base);
            if (houseList)
                o.addProperty("Totale", sorted.size());
            a.add(o);
        }
        return a;
    }

    private List<JsonObject> unitsOf(String idConstruction)
    {
        List<JsonObject> units = new ArrayList<>();
        for (JsonObject h : houses)
            if (h.has("IDCantiere") && text(h, "IDCantiere").equals(idConstruction))
                units.add(h);
        return units;
    }

    /** The smallest (sign 1) or largest (sign -1) value of key among items; 0 without items. */
    private static JsonElement extreme(List<JsonObject> items, String key, int sign)
    {
        JsonElement best = new JsonPrimitive(0);
        for (int i = 0; i < items.size(); i++) {
            JsonElement v = items.get(i).get(key);
            if (i == 0 || sign * Double.compare(v.getAsDouble(), best.getAsDouble()) < 0)
                best = v;
        }
        return best;
    }

    /** A house or construction of the data file with the labels of its type, city and zone beside their ids. */
    private JsonObject join(JsonObject item)
    {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : item.entrySet()) {
            o.add(e.getKey(), e.getValue());
            if (e.getKey().equals("IDTipologia")) {
                JsonObject type = find(rows("types"), "IDTipologia", e.getValue().getAsString());
                o.add("IDCategoria", type.get("IDCategoria"));
                o.add("Tipologia", type.get("Tipologia"));
            } else if (e.getKey().equals("IDComune")) {
                JsonObject city = find(rows("cities"), "IDComune", e.getValue().getAsString());
                o.add("IDProvincia", city.get("IDProvincia"));
                o.add("Comune", city.get("Comune"));
            } else if (e.getKey().equals("IDQuartiere")) {
                JsonObject zone = find(rows("zones"), "IDQuartiere", e.getValue().getAsString());
                o.addProperty("Zona", zone == null ? "" : text(zone, "Quartiere"));
            }
        }
        return o;
    }

    /** The item as answered: without its features and photos, its img/ paths made into URLs of this server. */
    private static JsonObject out(JsonObject item, String base)
    {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : item.entrySet()) {
            JsonElement v = e.getValue();
            if (e.getKey().equals("features") || e.getKey().equals("photos"))
                continue;
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("img/"))
                v = new JsonPrimitive(base + v.getAsString());
            o.add(e.getKey(), v);
        }
        return o;
    }

    private static JsonArray photos(JsonObject item, String base)
    {
        JsonArray a = new JsonArray();
        if (item != null)
            for (JsonElement p : item.getAsJsonArray("photos"))
                a.add(out(p.getAsJsonObject(), base));
        return a;
    }

    private List<JsonObject> rows(String table)
    {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(table))
            list.add(e.getAsJsonObject());
        return list;
    }

    private static JsonObject find(List<JsonObject> items, String key, String id)
    {
        for (JsonObject o : items)
            if (o.has(key) && text(o, key).equals(id))
                return o;
        return null;
    }

    private static String text(JsonObject o, String key)
    {
        return o.get(key).getAsString();
    }

    private static int number(String value, int otherwise)
    {
        return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value.trim());
    }

    /** A JSON object of the key/value pairs given in turn (strings, numbers, booleans). */
    private static JsonObject obj(Object... pairs)
    {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static JsonObject wrap(JsonObject inner)
    {
        JsonObject o = new JsonObject();
        o.add("data", inner);
        return o;
    }

    private static Map<String, String> query(String raw) throws IOException
    {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0)
                    q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        return q;
    }

    static String md5(String text)
    {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void image(HttpExchange ex, String name) throws IOException
    {
        InputStream in = name.matches("[A-Za-z0-9_.-]+") ? AgencyServer.class.getResourceAsStream("img/" + name) : null;
        if (in == null) {
            send(ex, 404, "{\"code\":404,\"Error\":\"Not found\"}");
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream input = in) {
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; )
                bytes.write(buffer, 0, n);
        }
        send(ex, 200, bytes.toByteArray(), "image/png");
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException
    {
        send(ex, status, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
