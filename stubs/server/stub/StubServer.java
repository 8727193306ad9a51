/*
 * Stand-in for the app's backend, which is not here: the calls the app makes, with the data in
 * memory, seeded from stubs/data. It listens where the app's setting "lanritro.server" points
 * (default 127.0.0.1:8089); the live-trip socket listens on the next port.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's server: REST calls under /lanritro/api, the Google-style web calls under /maps/api,
 * the payment gateway pages, and /stub calls that play the parts outside the app (a driver moving
 * a trip on, a reset of the data).
 */
public class StubServer {

    static final String API = "/lanritro/api/";

    private static StubServer running;

    final Gson gson = new Gson();
    final String host;
    final int port;
    private HttpServer httpServer;
    TripSocket tripSocket;
    final TourRoutes tourRoutes;
    private final List<Route> routes = new ArrayList<>();

    // The data, as the seed files give it and the calls change it.
    JsonArray users;
    JsonArray drivers;
    JsonArray carTypes;
    JsonArray places;
    JsonArray promoCodes;
    JsonObject settings;
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, JsonObject> tours = new LinkedHashMap<>();
    final Map<String, String> devices = new HashMap<>();
    final Map<String, byte[]> userImages = new HashMap<>();
    int nextId = 1000;

    StubServer(String address) {
        host = address.substring(0, address.lastIndexOf(':'));
        port = Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
        tourRoutes = new TourRoutes(this);
        seed();
        new AccountRoutes(this).register();
        new PlaceRoutes(this).register();
        tourRoutes.register();
        new CardRoutes(this).register();
        new PaymentRoutes(this).register();
        route("GET", "/lanritro/images/(drivers|maps)/\\w+\\.png", false, request -> {
            StubServer.Reply reply = new StubServer.Reply();
            reply.contentType = "image/png";
            reply.body = Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/data"), "images",
                    request.path.group(1).equals("drivers") ? "driver.png" : "map.png"));
            return reply;
        });
        route("POST", "/stub/users/(\\w+)/socket", false, request -> tripSocket.send(request.path.group(1), request.body)
                ? success("Sent.") : error(404, "This user has no socket."));
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start();
        System.out.println("Stub server on http://" + server.host + ":" + server.port + API
                + ", socket on ws://" + server.host + ":" + (server.port + 1) + "/websocket");
    }

    /**
     * Starts the server where the app's setting points, once per process.
     */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            StubServer server = new StubServer(System.getProperty("lanritro.server", "127.0.0.1:8089"));
            server.listen();
            running = server;
        }
        return running;
    }

    /** The address of the REST calls, as the app calls them. */
    String apiUrl() {
        return "http://" + host + ":" + port + API;
    }

    /**
     * The device token registered for the user, or null.
     */
    public synchronized String deviceToken(String userId) {
        return devices.get(userId);
    }

    private void listen() throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(host, port), 0);
        httpServer.createContext("/", this::handle);
        httpServer.setExecutor(Executors.newCachedThreadPool());
        httpServer.start();
        tripSocket = new TripSocket(this, new InetSocketAddress(host, port + 1));
        tripSocket.start();
    }

    /**
     * Loads the seed data again and forgets sessions, trips, devices and uploaded pictures.
     */
    synchronized void seed() {
        users = readArray("users.json");
        drivers = readArray("drivers.json");
        carTypes = readArray("cartypes.json");
        places = readArray("places.json");
        promoCodes = readArray("promocodes.json");
        settings = JsonParser.parseString(readData("settings.json")).getAsJsonObject();
        sessions.clear();
        tours.clear();
        devices.clear();
        userImages.clear();
        for (JsonElement element : readArray("tours.json")) {
            JsonObject tour = element.getAsJsonObject();
            tours.put(tour.get("tourId").getAsString(), tour);
            tourRoutes.settle(tour, true);
        }
    }

    private JsonArray readArray(String name) {
        return JsonParser.parseString(readData(name)).getAsJsonArray();
    }

    private String readData(String name) {
        try {
            return new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/data"), name)),
                    StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("No seed data " + name, e);
        }
    }

    /** Trip statuses of a trip under way. */
    static final List<String> ACTIVE_STATUSES = java.util.Arrays.asList("new", "accepted", "arrived & waiting", "started");

    /**
     * The passenger's trip under way, or null.
     */
    JsonObject activeTour(JsonObject user) {
        for (JsonObject tour : tours.values()) {
            if (tour.get("passengerId").getAsString().equals(user.get("userId").getAsString())
                    && ACTIVE_STATUSES.contains(tour.get("status").getAsString())) {
                return tour;
            }
        }
        return null;
    }

    /**
     * The passenger's trips, newest first.
     */
    List<JsonObject> toursOf(JsonObject user) {
        List<JsonObject> userTours = new ArrayList<>();
        for (JsonObject tour : tours.values()) {
            if (tour.get("passengerId").getAsString().equals(user.get("userId").getAsString())) {
                userTours.add(0, tour);
            }
        }
        return userTours;
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    String newSession(JsonObject user) {
        String sessionKey = UUID.randomUUID().toString();
        sessions.put(sessionKey, user.get("userId").getAsString());
        return sessionKey;
    }

    JsonObject findById(JsonArray array, String field, String id) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get(field).getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- Routing

    /** One call's request: its path groups, query, body and signed-in user. */
    static class Request {
        String method;
        Matcher path;
        Map<String, String> query = new HashMap<>();
        String body;
        byte[] raw;
        JsonObject user;

        JsonObject json() {
            return body == null || body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        }
    }

    /** One call's reply. */
    static class Reply {
        int status = 200;
        String contentType = "application/json; charset=UTF-8";
        byte[] body;
        String location;

        static Reply json(JsonElement element) {
            return json(200, element);
        }

        static Reply json(int status, JsonElement element) {
            Reply reply = new Reply();
            reply.status = status;
            reply.body = element.toString().getBytes(StandardCharsets.UTF_8);
            return reply;
        }

        static Reply html(String html) {
            Reply reply = new Reply();
            reply.contentType = "text/html; charset=UTF-8";
            reply.body = html.getBytes(StandardCharsets.UTF_8);
            return reply;
        }

        static Reply redirect(String location) {
            Reply reply = new Reply();
            reply.status = 302;
            reply.location = location;
            reply.body = new byte[0];
            return reply;
        }
    }

    interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static class Route {
        String method;
        Pattern pattern;
        boolean signedIn;
        Handler handler;
    }

    /**
     * Adds a call; a path is a regular expression, and a signed-in call refuses a request
     * without a known session.
     */
    void route(String method, String path, boolean signedIn, Handler handler) {
        Route route = new Route();
        route.method = method;
        route.pattern = Pattern.compile(path);
        route.signedIn = signedIn;
        route.handler = handler;
        routes.add(route);
    }

    static JsonObject message(String type, String... messages) {
        JsonObject reply = new JsonObject();
        reply.addProperty("type", type);
        JsonArray array = new JsonArray();
        for (String message : messages) {
            array.add(message);
        }
        reply.add("messages", array);
        return reply;
    }

    static Reply success(String... messages) {
        return Reply.json(message("SUCCESS", messages));
    }

    static Reply error(int status, String... messages) {
        return Reply.json(status, message("ERROR", messages));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, "Server error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        if (reply.location != null) {
            exchange.getResponseHeaders().set("Location", reply.location);
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            OutputStream outputStream = exchange.getResponseBody();
            outputStream.write(reply.body);
            outputStream.close();
        }
        exchange.close();
    }

    private Reply dispatch(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(path);
            if (!exchange.getRequestMethod().matches(route.method) || !matcher.matches()) {
                continue;
            }
            Request request = new Request();
            request.method = route.method;
            request.path = matcher;
            request.raw = readAll(exchange.getRequestBody());
            request.body = new String(request.raw, StandardCharsets.UTF_8);
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    String[] parts = pair.split("=", 2);
                    request.query.put(decode(parts[0]), parts.length > 1 ? decode(parts[1]) : "");
                }
            }
            synchronized (this) {
                request.user = userOfSession(exchange.getRequestHeaders().getFirst("Cookie"));
                if (route.signedIn && request.user == null) {
                    return error(401, "Your session has expired. Please log in again.");
                }
                return route.handler.handle(request);
            }
        }
        return error(404, "No such call: " + exchange.getRequestMethod() + " " + path);
    }

    private JsonObject userOfSession(String cookie) {
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("session") && sessions.containsKey(pair[1])) {
                return findById(users, "userId", sessions.get(pair[1]));
            }
        }
        return null;
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
        return outputStream.toByteArray();
    }
}
