// A stand-in for the app's own REST API (ApiClient.SERVICE_URL), which cannot be had here; it also plays the web store's install page.
package com.melvabex.orderalert.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The API on 127.0.0.1: shops, customers, products and orders come from /api-seed.json (order
 * times as "days-offset HH:mm" from today); install, secret and access tokens, sessions and
 * devices are issued and kept in memory. Every answer is the {success, data, messages} envelope.
 */
public final class ApiServer {

    private static final String DATE = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final String RANGE = "yyyy-MM-dd'T'HH:mm:ss";
    private static final Pattern SESSION = Pattern.compile("(?:^|;\\s*)oa_session=([^;]+)");
    private static final Pattern INSTALL = Pattern.compile("/([^/]+)/apps/install");
    private static final String[] DEVICE_SETTINGS = {"new_orders", "updated_orders", "paid_orders", "shipped_orders", "dnd"};

    private static HttpServer sServer;
    private static String sMinClientVersion;
    private static JsonObject sApps;
    private static final List<JsonObject> sShops = new ArrayList<>();
    private static final List<Order> sOrders = new ArrayList<>();
    private static final Map<String, JsonObject> sInstallTokens = new HashMap<>();
    private static final Map<String, JsonObject> sSecretTokens = new HashMap<>();
    private static final Map<String, JsonObject> sAccessTokens = new HashMap<>();
    private static final Map<String, JsonObject> sSessions = new HashMap<>();
    private static final Map<String, Map<String, String>> sDevices = new HashMap<>();
    private static final Map<String, Set<JsonObject>> sDeviceShops = new HashMap<>();

    /** An order as sent (a BaseOrder), with its shop, update time and products. */
    private static final class Order {
        JsonObject mShop;
        Date mUpdated;
        JsonObject mBase = new JsonObject();
        JsonArray mProducts = new JsonArray();
    }

    /** An error answer: the HTTP code and the message of the envelope. */
    private static final class ApiError extends RuntimeException {
        final int mCode;

        ApiError(int code, String message) {
            super(message);
            mCode = code;
        }
    }

    /** Starts the server once (state from the seed) and returns its port. */
    public static synchronized int start() throws IOException {
        if (sServer == null) {
            reset();
            sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            sServer.createContext("/", ApiServer::handle);
            sServer.start();
        }
        return sServer.getAddress().getPort();
    }

    /** Test hook: forgets every token, session and device and reloads the seed. */
    public static synchronized void reset() {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                ApiServer.class.getResourceAsStream("/api-seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        sMinClientVersion = seed.get("minClientVersion").getAsString();
        sApps = seed.getAsJsonObject("apps");
        sShops.clear();
        seed.getAsJsonArray("shops").forEach(shop -> sShops.add(shop.getAsJsonObject()));
        for (Map<String, ?> map : List.of(sInstallTokens, sSecretTokens, sAccessTokens, sSessions, sDevices, sDeviceShops))
            map.clear();
        sOrders.clear();
        JsonArray customers = seed.getAsJsonArray("customers");
        JsonArray catalog = seed.getAsJsonArray("products");
        for (JsonElement element : seed.getAsJsonArray("orders")) {
            JsonObject s = element.getAsJsonObject();
            Order order = new Order();
            order.mShop = find(shop -> shop.get("id").equals(s.get("shop")));
            order.mUpdated = day(s.get("updated").getAsString());
            JsonObject o = new JsonObject();
            o.add("id", s.get("id"));
            o.add("number", s.get("number"));
            o.addProperty("created", new SimpleDateFormat(DATE).format(day(s.get("created").getAsString())));
            o.addProperty("updated", new SimpleDateFormat(DATE).format(order.mUpdated));
            JsonObject customer = customers.get(s.get("customer").getAsInt()).getAsJsonObject().deepCopy();
            customer.remove("address");
            o.add("customer", customer);
            o.add("billingAddress", address(customers, s.get("customer")));
            o.add("shippingAddress", address(customers, s.has("shipTo") ? s.get("shipTo") : s.get("customer")));
            o.addProperty("source", s.has("source") ? s.get("source").getAsString() : "webshop");
            Map<Float, Float> taxes = new TreeMap<>();
            float total = 0;
            for (JsonElement item : s.getAsJsonArray("items")) {
                JsonObject product = catalog.get(item.getAsJsonArray().get(0).getAsInt()).getAsJsonObject().deepCopy();
                int quantity = item.getAsJsonArray().get(1).getAsInt();
                float base = product.remove("basePrice").getAsFloat();
                float rate = product.remove("tax").getAsFloat();
                product.addProperty("quantity", quantity);
                product.add("basePrice", price(base));
                product.add("price", price(base * quantity));
                taxes.merge(rate, base * quantity * rate / (1 + rate), Float::sum);
                total += base * quantity;
                order.mProducts.add(product);
            }
            total += expenses(o, s, "payment", "paymentItems") + expenses(o, s, "shipping", "shippingItems");
            o.add("taxRates", taxRates(taxes));
            o.add("price", price(total));
            JsonObject status = new JsonObject();
            String code = s.get("status").getAsString();
            status.addProperty("status", code);
            status.addProperty("title", Character.toUpperCase(code.charAt(0)) + code.substring(1));
            order.mBase.add("order", o);
            order.mBase.add("status", status);
            order.mBase.addProperty("isNew", s.has("isNew") && s.get("isNew").getAsBoolean());
            sOrders.add(order);
        }
    }

    /** Test hook: the lowest client version that is not outdated (X-Client-Version). */
    public static synchronized void setMinClientVersion(String version) {
        sMinClientVersion = version;
    }

    /**
     * Test hook: what the app sent for the device with this push token (the connect fields, the
     * notification flags and "dnd"); null when no shop has it registered.
     */
    public static synchronized Map<String, String> getDevice(String fcmToken) {
        Map<String, String> device = sDevices.get(fcmToken);
        return device == null ? null : new HashMap<>(device);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        String body;
        synchronized (ApiServer.class) {
            if (outdated(exchange.getRequestHeaders().getFirst("X-Client-Version")))
                exchange.getResponseHeaders().set("X-Client-Outdated", "true");
            try {
                Map<String, String> params = params(exchange);
                Matcher install = INSTALL.matcher(exchange.getRequestURI().getPath());
                if (install.matches()) {
                    type = "text/html; charset=utf-8";
                    body = "<html><body>" + installPage(install.group(1), params) + "</body></html>";
                } else {
                    body = envelope(true, answer(exchange, params), "OK");
                }
            } catch (ApiError e) {
                code = e.mCode;
                body = envelope(false, null, e.getMessage());
            } catch (RuntimeException e) {
                code = 500;
                body = envelope(false, null, e.toString());
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonElement answer(HttpExchange exchange, Map<String, String> p) {
        String path = exchange.getRequestURI().getPath();
        JsonObject data = new JsonObject();
        switch (path) {
            case "/connect": {
                String token = need(p, "token");
                JsonObject shop = find(s -> s.get("platformId").getAsString().equals(need(p, "eshop_id")));
                if (shop == null)
                    throw new ApiError(404, "Unknown shop " + p.get("eshop_id"));
                if (sInstallTokens.get(token) != shop)
                    throw new ApiError(401, "Invalid install token");
                sInstallTokens.remove(token);
                String fcmToken = p.get("fcm_token");
                if (fcmToken != null) {
                    p.remove("token");
                    sDevices.computeIfAbsent(fcmToken, k -> new HashMap<>()).putAll(p);
                    sDeviceShops.computeIfAbsent(fcmToken, k -> new HashSet<>()).add(shop);
                }
                data.addProperty("secretToken", issue(sSecretTokens, shop));
                return data;
            }
            case "/access-token":
                data.addProperty("accessToken", issue(sAccessTokens, known(sSecretTokens, need(p, "secret_token"))));
                return data;
            case "/shop-info": {
                data = shop(exchange, p).deepCopy();
                data.remove("cluster");
                return data;
            }
            case "/orders": {
                JsonObject shop = shop(exchange, p);
                Date min = range(need(p, "updated_at_min"));
                Date max = range(need(p, "updated_at_max"));
                JsonArray orders = new JsonArray();
                for (Order order : sOrders)
                    if (order.mShop == shop && !order.mUpdated.before(min) && !order.mUpdated.after(max))
                        orders.add(order.mBase);
                data.add("orders", orders);
                return data;
            }
            case "/products": {
                JsonObject shop = shop(exchange, p);
                String id = need(p, "order_id");
                for (Order order : sOrders)
                    if (order.mShop == shop && order.mBase.getAsJsonObject("order").get("id").getAsString().equals(id)) {
                        data.add("products", order.mProducts);
                        return data;
                    }
                throw new ApiError(404, "Unknown order " + id);
            }
            case "/auth": {
                String email = need(p, "login_as");
                JsonObject shop = find(s -> s.get("email").getAsString().equalsIgnoreCase(email));
                if (shop == null)
                    throw new ApiError(200, "No shop with e-mail " + email);
                exchange.getResponseHeaders().add("Set-Cookie", "oa_session=" + issue(sSessions, shop) + "; Path=/; HttpOnly");
                return shop.get("eshopName");
            }
            case "/logout": {
                JsonObject shop = shop(exchange, p);
                if (p.containsKey("access_token"))
                    sAccessTokens.remove(p.get("access_token"));
                else
                    sSessions.remove(session(exchange));
                Set<JsonObject> shops = sDeviceShops.get(p.get("fcm_token"));
                if (shops != null && shops.remove(shop) && shops.isEmpty()) {
                    sDeviceShops.remove(p.get("fcm_token"));
                    sDevices.remove(p.get("fcm_token"));
                }
                return null;
            }
            case "/device/notifications": {
                Map<String, String> device = sDevices.get(need(p, "fcm_token"));
                if (device == null)
                    throw new ApiError(404, "Unknown device");
                for (String key : DEVICE_SETTINGS)
                    if (p.containsKey(key))
                        device.put(key, p.get(key));
                return null;
            }
            default:
                throw new ApiError(404, "Unknown path " + path);
        }
    }

    /** The web store's install page: the link carries the install token the app's WebView watches for. */
    private static String installPage(String language, Map<String, String> p) {
        JsonObject shop = find(s -> s.get("platformId").getAsString().equals(p.get("shop_id")));
        if (shop == null)
            return "Shop not found";
        String cluster = shop.get("cluster").getAsString();
        if (!sApps.get(cluster).getAsString().equals(p.get("api_key")))
            return "App not found";
        return "<a href=\"/" + language + "/apps/installed?token=" + issue(sInstallTokens, shop)
                + "&cluster_id=" + cluster + "&language=" + language + "\">Install</a>";
    }

    /** The shop of the call: by its access token, else by the "log in as" session cookie. */
    private static JsonObject shop(HttpExchange exchange, Map<String, String> p) {
        if (p.containsKey("access_token"))
            return known(sAccessTokens, p.get("access_token"));
        return known(sSessions, session(exchange));
    }

    private static String session(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        Matcher matcher = SESSION.matcher(cookie == null ? "" : cookie);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static JsonObject known(Map<String, JsonObject> tokens, String token) {
        JsonObject shop = token == null ? null : tokens.get(token);
        if (shop == null)
            throw new ApiError(401, "Invalid or missing token");
        return shop;
    }

    private static String issue(Map<String, JsonObject> tokens, JsonObject shop) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, shop);
        return token;
    }

    private static String need(Map<String, String> p, String name) {
        String value = p.get(name);
        if (value == null || value.isEmpty())
            throw new ApiError(400, "Missing field " + name);
        return value;
    }

    private static JsonObject find(java.util.function.Predicate<JsonObject> test) {
        return sShops.stream().filter(test).findFirst().orElse(null);
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    /** True when the client's dotted version is below the minimum, part by part as numbers. */
    private static boolean outdated(String version) {
        if (version == null)
            return false;
        String[] have = version.split("\\.");
        String[] need = sMinClientVersion.split("\\.");
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            int a = part(have, i);
            int b = part(need, i);
            if (a != b)
                return a < b;
        }
        return false;
    }

    private static int part(String[] parts, int i) {
        try {
            return Integer.parseInt(parts[i].replaceAll("\\D", ""));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Date range(String value) {
        try {
            return new SimpleDateFormat(RANGE).parse(value);
        } catch (ParseException e) {
            throw new ApiError(400, "Unreadable date " + value);
        }
    }

    /** "-1 18:20": yesterday at 18:20, server time. */
    private static Date day(String value) {
        String[] parts = value.split(" ");
        return Date.from(LocalDate.now().plusDays(Integer.parseInt(parts[0])).atTime(LocalTime.parse(parts[1]))
                .atZone(ZoneId.systemDefault()).toInstant());
    }

    private static JsonObject address(JsonArray customers, JsonElement index) {
        JsonObject customer = customers.get(index.getAsInt()).getAsJsonObject();
        JsonObject address = customer.getAsJsonObject("address").deepCopy();
        address.add("name", customer.get("name"));
        return address;
    }

    private static float expenses(JsonObject order, JsonObject seed, String from, String to) {
        float sum = 0;
        JsonArray items = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray(from)) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            float amount = item.get("price").getAsFloat();
            JsonElement rate = item.remove("tax");
            Map<Float, Float> taxes = new TreeMap<>();
            if (rate != null)
                taxes.put(rate.getAsFloat(), amount * rate.getAsFloat() / (1 + rate.getAsFloat()));
            item.add("price", price(amount));
            item.add("taxRates", taxRates(taxes));
            items.add(item);
            sum += amount;
        }
        order.add(to, items);
        return sum;
    }

    private static JsonArray taxRates(Map<Float, Float> taxes) {
        JsonArray rates = new JsonArray();
        taxes.forEach((rate, amount) -> {
            JsonObject tax = new JsonObject();
            tax.addProperty("name", "VAT " + Math.round(rate * 100) + "%");
            tax.addProperty("rate", rate);
            tax.addProperty("amount", Math.round(amount * 100) / 100f);
            rates.add(tax);
        });
        return rates;
    }

    private static JsonObject price(float amount) {
        JsonObject price = new JsonObject();
        price.addProperty("price", Math.round(amount * 100) / 100f);
        return price;
    }

    private static String envelope(boolean success, JsonElement data, String message) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("success", success);
        envelope.add("data", data);
        JsonArray messages = new JsonArray();
        messages.add(message);
        envelope.add("messages", messages);
        return envelope.toString();
    }
}
