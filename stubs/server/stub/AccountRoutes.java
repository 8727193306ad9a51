/*
 * Part of the stand-in backend (see StubServer): sign-in, the user, credit, settings and car types.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Sign-in and the user's account.
 */
class AccountRoutes {

    private final StubServer server;

    AccountRoutes(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("POST", "/stub/reset", false, request -> {
            server.seed();
            return StubServer.success("Data reset");
        });
        server.route("POST", StubServer.API + "login", false, this::login);
        server.route("POST", StubServer.API + "logout", true, request -> {
            server.sessions.values().remove(request.user.get("userId").getAsString());
            return StubServer.success("You are signed out.");
        });
        server.route("GET", StubServer.API + "settings", true, request -> StubServer.Reply.json(server.settings));
        server.route("GET", StubServer.API + "user", true, request -> StubServer.Reply.json(publicUser(request.user)));
        server.route("GET", StubServer.API + "credit", true, request -> {
            JsonObject credit = new JsonObject();
            credit.add("credit", request.user.get("credit"));
            return StubServer.Reply.json(credit);
        });
        server.route("GET", StubServer.API + "cartypes", true, request -> StubServer.Reply.json(server.carTypes));
        server.route("POST", StubServer.API + "devices", true, request -> {
            server.devices.put(request.user.get("userId").getAsString(),
                    request.json().get("deviceToken").getAsString());
            return StubServer.success("Device registered.");
        });
        server.route("POST", StubServer.API + "drivers/(\\w+)/favourite", true, request -> {
            JsonObject driver = server.findById(server.drivers, "driverId", request.path.group(1));
            if (driver == null) {
                return StubServer.error(404, "No such driver.");
            }
            JsonArray favourites = request.user.getAsJsonArray("favouriteDrivers");
            if (server.findById(favourites, "driverId", driver.get("driverId").getAsString()) == null) {
                favourites.add(driverEntry(driver));
            }
            return StubServer.success(driver.get("firstName").getAsString() + " is one of your favourite drivers.");
        });
        server.route("DELETE", StubServer.API + "drivers/(\\w+)/favourite", true, request -> {
            JsonArray favourites = request.user.getAsJsonArray("favouriteDrivers");
            JsonObject favourite = server.findById(favourites, "driverId", request.path.group(1));
            if (favourite != null) {
                favourites.remove(favourite);
            }
            return StubServer.success("The driver is no longer one of your favourites.");
        });
        server.route("GET", StubServer.API + "drivers/favourites", true,
                request -> StubServer.Reply.json(request.user.getAsJsonArray("favouriteDrivers")));
        server.route("GET", StubServer.API + "notifications/count", true, request -> {
            int unread = 0;
            for (JsonElement notification : request.user.getAsJsonArray("notifications")) {
                if (!notification.getAsJsonObject().get("read").getAsBoolean()) {
                    unread++;
                }
            }
            JsonObject count = new JsonObject();
            count.addProperty("count", unread);
            return StubServer.Reply.json(count);
        });
    }

    /**
     * A driver as the favourite list gives it.
     */
    private JsonObject driverEntry(JsonObject driver) {
        JsonObject entry = new JsonObject();
        for (String field : new String[]{"driverId", "firstName", "lastName", "phoneNo", "carNumber", "dPhotoUrl"}) {
            entry.add(field, driver.get(field));
        }
        return entry;
    }

    private StubServer.Reply login(StubServer.Request request) {
        JsonObject body = request.json();
        String phoneNo = body.has("phoneNo") ? body.get("phoneNo").getAsString() : "";
        String phoneNoCode = body.has("phoneNoCode") ? body.get("phoneNoCode").getAsString() : "";
        String password = body.has("password") ? body.get("password").getAsString() : "";
        for (JsonElement element : server.users) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("phoneNo").getAsString().equals(phoneNo)
                    && user.get("phoneNoCode").getAsString().equals(phoneNoCode)) {
                if (!user.get("password").getAsString().equals(password)) {
                    return StubServer.error(401, "The password is wrong.");
                }
                JsonObject reply = publicUser(user);
                reply.addProperty("sessionKey", server.newSession(user));
                return StubServer.Reply.json(reply);
            }
        }
        return StubServer.error(401, "No account has this mobile number.");
    }

    /**
     * The user as the app sees it: no password, and "inprogress" while a trip is under way.
     */
    JsonObject publicUser(JsonObject user) {
        JsonObject reply = new JsonObject();
        for (String field : new String[]{"userId", "userRole", "firstName", "lastName", "email", "phoneNo",
                "phoneNoCode", "photoUrl"}) {
            reply.add(field, user.get(field));
        }
        reply.addProperty("verified", true);
        reply.addProperty("status", server.activeTour(user) != null ? "inprogress" : "");
        return reply;
    }
}
